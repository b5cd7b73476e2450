package old.etellicom.vsl.ui.traypop.model;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.UserItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import old.etellicom.vsl.ui.traypop.ITraypopModel;
import old.etellicom.vsl.ui.traypop.ITraypopView;
import old.etellicom.vsl.ui.traypop.TrayPopPanel;

/**
 * Base of the tray pop models. A model holds what its pop shows (heading, contact, date, icons and
 * buttons) and updateUI copies it into the view. Until the manager gives the model a view,
 * updateUI does nothing.
 */
public abstract class TraypopModel implements ITraypopModel {

	public static int POP_WIDTH = 350;

	private static ImageIcon imgUnknown = ThemeIcons.getInstance().getThemeIcon("ContactSource_Unknown", 60);

	protected List<TraypopButtonModel> buttons = new ArrayList<TraypopButtonModel>();
	protected ITraypopView view;
	protected ContactItem item;
	protected String contactName = "";
	protected String strDate = "";
	protected String strHeader = "";
	protected String strTitle = "";
	protected ImageIcon mainIcon;
	protected ImageIcon headerIcon;
	protected DateFormat sdFormater = Application.getInstance().getDateTimeFormat();

	/** Gives the model its window, and the window one button per button model, in model order. */
	public void setView(ITraypopView view) {
		this.view = view;
		for (TraypopButtonModel button : buttons) {
			view.getRootPanel().addButton(button.getActionCallBack());
		}
	}

	public Object getEntry() {
		return null;
	}

	/**
	 * Keeps the contact and shows its name and picture. An internal contact (source 0) shows its
	 * user's picture; while that is still loading, the unknown-contact icon is shown and
	 * UserHandler updates the pop when the picture arrives.
	 */
	public void setContact(ContactItem item) {
		this.item = item;
		if (item == null) {
			return;
		}
		contactName = item.getContactFullName();
		Object picture = null;
		if (item.getContactSource() == 0) {
			UserItem ui = Controller.getInstance().getUserManager().getUser(Integer.parseInt(item.getEntryID()));
			if (ui != null) {
				picture = ui.getUserImageAsyn(Application.getInstance().getImageConverter());
			}
		}
		mainIcon = picture != null ? ThemeTools.scaleImage((ImageIcon) picture, 60) : imgUnknown;
	}

	/**
	 * Places the close button and sizes the pop to the controls placed so far, so a subclass
	 * places its own controls first.
	 */
	public void setButtonPos(TrayPopPanel pnl) {
		pnl.getBtnClose().setBounds(POP_WIDTH - 26, 6, 20, 20);
		int bottom = 0;
		for (Component c : pnl.getComponents()) {
			bottom = Math.max(bottom, c.getY() + c.getHeight());
		}
		pnl.setPreferredSize(new Dimension(POP_WIDTH, bottom + 8));
	}

	public void updateData() {
		updateUI();
	}

	/** Adds a button; the text is its tooltip. */
	protected TraypopButtonModel addButton(String text, ImageIcon icon, ActionListener action) {
		TraypopButtonModel button = new TraypopButtonModel();
		button.setText(text);
		button.setIcon(icon);
		button.setActionCallBack(action);
		buttons.add(button);
		return button;
	}

	/**
	 * Copies the texts, icons and button states to the view, gives everything the plain layout
	 * (heading; icon on the left; name, company, date and one row of buttons beside it) and then
	 * lets setButtonPos place it.
	 */
	protected void updateUI() {
		if (view == null) {
			return;
		}
		TrayPopPanel pnl = view.getRootPanel();
		view.setTitle(strTitle);
		pnl.getLblHeading().setText(strHeader);
		pnl.getLblHeading().setIcon(headerIcon);
		pnl.getLblContactName().setText(contactName);
		pnl.getLblContactCompany().setText(item != null ? item.getContactCompany() : "");
		pnl.getLblDate().setText(strDate);
		pnl.getLblIcon().setIcon(mainIcon);
		pnl.getLblHeading().setBounds(10, 5, POP_WIDTH - 40, 25);
		pnl.getLblIcon().setBounds(10, 32, 60, 60);
		pnl.getLblContactName().setBounds(80, 32, POP_WIDTH - 90, 16);
		pnl.getLblContactCompany().setBounds(80, 48, POP_WIDTH - 90, 16);
		pnl.getLblDate().setBounds(80, 64, POP_WIDTH - 90, 16);
		for (int i = 0; i < buttons.size(); i++) {
			TraypopButtonModel model = buttons.get(i);
			JButton button = pnl.getButtons().get(i);
			button.setIcon(model.getIcon());
			button.setToolTipText(model.getText());
			button.setEnabled(model.isEnabled());
			button.setVisible(model.isVisible());
			button.setBounds(80 + 37 * i, 84, 32, 32);
		}
		setButtonPos(pnl);
		pnl.repaint();
	}
}
