/*
 * Wraps a missed-call notification table in a fixed-size scrolling panel that is built once in the
 * constructor, while load and save pass straight through to the table model. The model is given
 * this item, which is its ConfigChangedListener, and configChanged re-runs checkValid. checkValid
 * reports an error when the model has email selected while the separate email item's text field is
 * empty. isWarning applies the same test without touching the error list.
 */
package evralio.vsl.ui.settings.model;

import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.components.table.CustomTableCellRenderer;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.settings.view.LayoutInfo;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;

public class MissCallNotificationConfigItem extends ConfigItem implements ConfigChangedListener
{
	
	private JPanel pnl = new JPanel();
	
	private MissCallNotificationTableModel miscallNotificationTblModel = null;
	private CustomTable miscallTableNotifications = null;
	
	private JTree tree;
	
	private Vector<SetupError> errors = new Vector<SetupError>();
	
	private ConfigItem email;
	
	public MissCallNotificationConfigItem(JTree tree, String name,  ConfigItem email)
	{
		super(name, "", ConfigSource.TBLUSERCONFIG, "misscall_notification", UIType.OTHER);
		
		this.tree = tree;
		this.email = email;
		
		miscallNotificationTblModel = new MissCallNotificationTableModel(this);
		
		miscallTableNotifications = new CustomTable();
		
		miscallTableNotifications.setDefaultRenderer(Object.class, new CustomTableCellRenderer());
		miscallTableNotifications.setDefaultRenderer(Boolean.class, new CustomBooleanRenderer());
		
		miscallTableNotifications.getTableHeader().setResizingAllowed(true);
		miscallTableNotifications.getTableHeader().setReorderingAllowed(false);
		
		miscallTableNotifications.setModel(miscallNotificationTblModel);
		miscallTableNotifications.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		miscallTableNotifications.setShowGrid(true);
		
		miscallTableNotifications.getTableHeader().setFont(miscallTableNotifications.getTableHeader().getFont().deriveFont(10f));
		
		miscallTableNotifications.setCustomHeader();
		
		CustomTable.packColumns(miscallTableNotifications, 24);
		
		miscallTableNotifications.getTableHeader().setPreferredSize(new Dimension(miscallTableNotifications.getPreferredSize().width, 35));
		
		final JScrollPane spFax = new JScrollPane(miscallTableNotifications);
		spFax.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// The scroll pane is 72 pixels plus the horizontal scrollbar's preferred height, so there
		// is room for the scrollbar below the header and rows; a look and feel that reports under
		// 1 pixel falls back to 17, giving 89 in all.
		int scrollbarHeight = spFax.getHorizontalScrollBar().getPreferredSize().height;
		
		System.out.println("Missed Call Horizontal scrollbar height: " + scrollbarHeight);
		
		if (scrollbarHeight < 1)
			scrollbarHeight = 17;
		
		spFax.setBounds(0, 0, 670, 72 + scrollbarHeight);
		
		spFax.setOpaque(false);
		
		spFax.getViewport().setOpaque(false);
		
		pnl.setLayout(null);
		pnl.setOpaque(false);
		
		pnl.add(spFax);
		
		
	}
	
	
	/**
	 * Returns the single panel built in the constructor on every call; the table is enabled only
	 * when not locked.
	 */
	public JComponent getComponent(LayoutInfo layout, boolean lockedNotiMissCall)
	{
		
		miscallTableNotifications.setEnabled(true);
		
		if (lockedNotiMissCall)
		{
			miscallTableNotifications.setEnabled(false);
		}
		else
			miscallTableNotifications.setEnabled(true);
		
		return pnl;
		
	}
	
	public void load()
	{
		miscallNotificationTblModel.load();
		
	}
	
	public void save()
	{
		miscallNotificationTblModel.save();
		
	}
	
	@Override
	public boolean checkValid()
	{
		errors.clear();
		
		if (miscallNotificationTblModel.isEmailSelected())
		{
			// Adds an error at level 1 when email is chosen but the email item is blank; a null
			// text counts as blank.
			if (email.getTextField().getText() == null || email.getTextField().getText().length() == 0)
			{
				errors.add(new SetupError(1, 
										  Controller.getInstance().getDictionary().getPhrase("notierr_email")));
			}
		}
		
		// Refreshes the tree's UI so it can reflect the new validation state.
		tree.updateUI();
		
		if (errors.size() > 0)
		{
			return false;
		}
		
		return true;
		
	}
	
	@Override
	public boolean isWarning()
	{
		// Uses the same condition as checkValid but leaves errors and the tree untouched.
		boolean result = false;
		
		if (miscallNotificationTblModel.isEmailSelected())
		{
			if (email.getTextField().getText() == null || email.getTextField().getText().length() == 0)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public Vector<SetupError> getSetupErrors()
	{
		return errors;
	}
	
	public void configChanged(ConfigItem src, String oldValue, String newValue)
	{
		// Revalidates on every change reported to this listener; the boolean result is dropped,
		// and the outcome is read through getSetupErrors.
		checkValid();
	}


}
