/*
 * Builds a settings page on a null layout from the named config items of a SubModule: a first
 * column of account and name fields, a second of contact numbers, a third of visibility choices
 * aligned with some of those numbers, and a wide email row underneath. Each item is locked
 * according to the Profile. Name fields are also controlled by a database parameter, and the email
 * field by a system setting. The email lock state and component kept by setData are reused when a
 * preferences-reload event arrives, so setData must have run before updateEmailComponent can act
 * on emailcomp.
 */
package evralio.vsl.ui.settings.view.renderers;

import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.vsl.hm550.interfaces.responses.adapters.AdministrationAdapter;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.settings.model.ConfigItem;
import evralio.vsl.ui.settings.model.SubModule;
import evralio.vsl.ui.settings.profile.Profile;
import evralio.vsl.ui.settings.view.LayoutInfo;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import old.etellicom.vsl.ui.components.LimitedTextField;
import old.etellicom.vsl.ui.components.SFGLabel;

/**
 * Understands how to render a SubModule Model and how to extract the data out
 * of the controls
 */
public class PersonalDetailsRenderer extends JPanel implements SetupRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by setData and returned by getData.
	 */
	private SubModule subModule;

	/**
	 * Effective email lock: true if the profile locks it or the system setting
	 * disable_email_editing is "1".
	 */
	private boolean emailLocked;
	/**
	 * The profile-only part of the email lock, kept so a reload can recompute the effective lock
	 * without losing it.
	 */
	private boolean emailProfileLocked;
	private JComponent emailcomp;

	/**
	 * Shared LayoutInfo values for the first two columns and the email row; the visibility column
	 * uses width 120 instead.
	 */
	private static final int itemWidth = 260;
	private static final int itemHeight = 30;
	private static final int gap = -10;
	private static final int percentage = 50;

	/**
	 * Every instance registers its own listener on the connection, and only reload events with
	 * preferenceType 0 re-evaluate the email lock.
	 */
	public PersonalDetailsRenderer() {
		Controller.getInstance().getConnection().addListener(
				new AdministrationAdapter() {
					public void OnEvent_Administration_ReloadPreferences(
							int preferenceType) {
						Controller.getInstance().getLogger().LogStandard(
								PersonalDetailsRenderer.this.getClass(),
								"OnEvent_Administration_ReloadPreferences",
								"preferenceType:" + preferenceType);
						if (preferenceType == 0)
							PersonalDetailsRenderer.this.updateEmailComponent();
					}
				});
	}

	public JPanel getConfigLayout() {
		return this;
	}

	public SubModule getData() {
		return subModule;
	}

	@SuppressWarnings("deprecation")
	public void setData(SubModule subModule, Profile profile) {

		this.subModule = subModule;

		// Clearing first lets a repeated setData rebuild the page instead of stacking components;
		// the null layout makes the setBounds positions below take effect.
		this.removeAll();
		this.setLayout(null);
		this.setOpaque(false);
		TitledBorder tb = null;
		if (UIManager.getBorder("Skin.preferencesBorder") != null)
			tb = new TitledBorder(UIManager
					.getBorder("Skin.preferencesBorder"), subModule.getText());
		else
			tb = new TitledBorder(subModule.getText());

		tb.setTitleColor(UIManager
				.getColor("Skin.preferencesBorderTitleColor"));
		tb.setTitleFont(UIManager.getFont("Label.font").deriveFont(16f)
				.deriveFont(Font.BOLD));
		this.setBorder(tb);

		String[] arrColumn1 = new String[] { "username", "extension",
				"password", "firstname", "lastname" };

		int column1Y = 70;
		ConfigItem lc;

		boolean allow = true;
		// Only the exact value "1" disables name editing; any exception during the lookup leaves
		// editing allowed.
		try {
			allow = !Controller.getInstance().getDatabase()
					.getConfigurationParameter("disable_name_editing").equals(
							"1");
		} catch (Exception ex) {
		}

		// Rows are at y = 70 + itemId * 40, so username sits at 70 and lastname at 230. Each name
		// must exist in the subModule, because the looked-up item is used without a null check.
		for (int itemId = 0; itemId < arrColumn1.length; itemId++) {
			lc = subModule.getItemByName(arrColumn1[itemId]);
			String itemKey = lc.getKey();
			ConfigItem.ConfigSource source = lc.getSource();
			boolean locked = profile.isKeyLocked(itemKey, source);

			LayoutInfo info = new LayoutInfo(itemWidth, itemHeight, gap,
					percentage);

			JComponent comp = lc.getComponent(info, locked);
			comp.setBounds(20, column1Y + itemId * 40, info.getWidth(), info
					.getHeight());

			// if its name related value we must display based on configuration
			if (arrColumn1[itemId].equals("firstname")
					|| arrColumn1[itemId].equals("lastname")) {
				// When name editing is off, the text field is narrowed by 20 px and a 30x30 lock
				// icon is placed at x = layout width on the same row.
				if (!allow) {
					// name editing is disabled: shrink the text field and
					// show a lock icon next to it
					for (Component com : comp.getComponents()) {
						if (com instanceof LimitedTextField) {
							Rectangle rt = com.getBounds();
							rt.width = rt.width - 20;
							com.setBounds(rt);
							((LimitedTextField) com)
									.setToolTipText(Controller.getInstance()
											.getDictionary().getPhrase(
													"locked_options"));

							JLabel lblImage = new JLabel(ThemeIcons
									.getInstance().getLockedIcon());
							lblImage.setBounds(info.getWidth(), column1Y
									+ itemId * 40, 30, 30);
							lblImage
									.setToolTipText(Controller.getInstance()
											.getDictionary().getPhrase(
													"locked_options"));

							this.add(lblImage);
						}
					}
				}
			}

			if (arrColumn1[itemId].equals("firstname")
					|| arrColumn1[itemId].equals("lastname")) {
				// Assumes child 1 of a name item's component is its editable control.
				comp.getComponent(1).setEnabled(allow);
			}

			this.add(comp);

		}

		SFGLabel lblContactNumbers;
		lblContactNumbers = new SFGLabel();
		lblContactNumbers.setBounds(new Rectangle(280, 20, 200, 20));
		lblContactNumbers.setText(Controller.getInstance().getDictionary().getPhrase(
				"setup_personalDetails_MyContactDetails"));
		lblContactNumbers.setFont(UIManager.getFont("Label.font").deriveFont(12f)
				.deriveFont(Font.BOLD));

		String[] arrColumn2 = new String[] { "voicemail", "mobile",
				"external1", "external2", "home", "fax", "assistant" };

		int column2Y = 70;

		// The second column is at x = 300, with rows from 70 down to 70 + 6 * 40 = 310.
		for (int itemId = 0; itemId < arrColumn2.length; itemId++) {
			lc = subModule.getItemByName(arrColumn2[itemId]);
			LayoutInfo info = new LayoutInfo(itemWidth, itemHeight, gap,
					percentage);
			String itemKey = lc.getKey();
			ConfigItem.ConfigSource source = lc.getSource();
			boolean locked = profile.isKeyLocked(itemKey, source);
			JComponent comp = lc.getComponent(info, locked);
			comp.setBounds(300, column2Y + itemId * 40, info.getWidth(), info
					.getHeight());

			this.add(comp);

		}

		// --- - Add the visibility part-----

		String[] arrColumn3 = new String[] { "mobilevisibility",
				"external1visibility", "external2visibility", "homevisibility" };

		int column3Y = 110;

		// Starting at 110 with a 40 px step, the four visibility items line up with mobile,
		// external1, external2 and home in the second column.
		for (int itemId = 0; itemId < arrColumn3.length; itemId++) {
			lc = subModule.getItemByName(arrColumn3[itemId]);
			LayoutInfo info = new LayoutInfo(120, itemHeight, gap, percentage);
			String itemKey = lc.getKey();
			ConfigItem.ConfigSource source = lc.getSource();
			boolean locked = profile.isKeyLocked(itemKey, source);
			JComponent comp = lc.getComponent(info, locked);
			comp.setBounds(570, column3Y + itemId * 40, 140, info.getHeight());

			this.add(comp);

		}

		// EMAIL-------------------------

		int itemWidthTemp = 570;

		// The email row goes at y = 70 + 7 * 40 = 350, one step below the last second-column row
		// at 310.
		lc = subModule.getItemByName("email");

		LayoutInfo info = new LayoutInfo(itemWidthTemp, itemHeight, gap,
				percentage);
		String itemKey = lc.getKey();
		ConfigItem.ConfigSource source = lc.getSource();
		emailLocked = profile.isKeyLocked(itemKey, source);
		emailProfileLocked = emailLocked;

		// The system setting is only consulted when the profile does not lock the field; a failed
		// lookup keeps the profile result.
		if (!emailLocked) {
			try {
				emailLocked = Controller.getInstance().getUserManager()
						.getUserSettings().getSystemData("disable_email_editing")
						.equals("1");
			} catch (Exception ex) {
			}
		}
		emailcomp = lc.getComponent(info, emailLocked);
		emailcomp.setBounds(20, column2Y + 7 * 40, info.getWidth(), info
				.getHeight());
		// Child 0 of the email component is narrowed to 105 px, and child 1 is moved to x = 125
		// with width 415.
		Component com = emailcomp.getComponent(0);

		com.setBounds(com.getX(), com.getY(), 105, com.getHeight());
		com = emailcomp.getComponent(1);
		com.setBounds(125, com.getY(), 415, com.getHeight());

		this.add(emailcomp);

	}

	/**
	 * Set the component state related to the profile status. That is if email
	 * address editing is disabled then it cannot be edited. This method is
	 * invoked when the preferences are reloaded by the administration.
	 */
	protected void updateEmailComponent() {
		// A profile lock is kept, otherwise disable_email_editing decides the new state, and a
		// failing lookup keeps the profile result.
		boolean newEmailLocked = emailProfileLocked;
		try {
			// If the profile already locks the field, short-circuiting skips the system-setting
			// lookup.
			newEmailLocked = newEmailLocked || Controller.getInstance().getUserManager()
					.getUserSettings().getSystemData("disable_email_editing")
					.equals("1");
		} catch (Exception ex) {
		}

		Controller.getInstance().getLogger().LogDebug(getClass(),
				"updateEmailComponent",
				"Email locked:" + newEmailLocked + ", old: " + emailLocked);
		// Controls are changed only when the lock actually flips. A null tooltip clears the locked
		// message.
		if (newEmailLocked != emailLocked) {
			emailLocked = newEmailLocked;

			((ThemeTextField) emailcomp.getComponent(1))
					.setEnabled(!emailLocked);
			((ThemeTextField) emailcomp.getComponent(1))
					.setToolTipText(emailLocked ? Controller.getInstance()
							.getDictionary().getPhrase("locked_options") : null);
			((ThemeTextField) emailcomp.getComponent(1)).repaint();
			// A third child, treated as an SFGLabel, is shown only while the field is locked.
			if (emailcomp.getComponentCount() > 2)
				((SFGLabel) emailcomp.getComponent(2)).setVisible(emailLocked);
			emailcomp.revalidate();
			emailcomp.repaint();
		}
	}
}
