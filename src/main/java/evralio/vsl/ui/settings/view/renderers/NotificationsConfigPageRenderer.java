package evralio.vsl.ui.settings.view.renderers;

import com.evralio.application.Application;
import com.evralio.myportal.MyPortalMainWindow;
import com.evralio.theme.tools.ThemeFonts;

import evralio.vsl.ui.settings.model.ConfigItem;
import evralio.vsl.ui.settings.model.SubModule;
import evralio.vsl.ui.settings.profile.Profile;
import evralio.vsl.ui.settings.view.LayoutInfo;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class NotificationsConfigPageRenderer extends JPanel implements
		SetupRenderer {

	private static final long serialVersionUID = 1L;

	protected SubModule sub;

	protected LayoutInfo info = new LayoutInfo(400, 20, 40, 40);

	/**
	 * Creates a new NotificationsConfigPageRenderer
	 */
	public NotificationsConfigPageRenderer() {
	}

	/**
	 * Creates a new NotificationsConfigPageRenderer with a custom layout
	 * 
	 * @param info
	 *            The new layout to use
	 */
	public NotificationsConfigPageRenderer(LayoutInfo info) {
		this.info = info;
	}

	/** {@inheritDoc} */
	public JPanel getConfigLayout() {
		return this;
	}

	/** {@inheritDoc} */
	public SubModule getData() {
		return sub;
	}

	/**
	 * {@inheritDoc} <br>
	 * <br>
	 * Note that the order of the config items inside the <tt>subModule</tt>
	 * is very important, as they are displayed by position.
	 */
	@SuppressWarnings("deprecation")
	public void setData(SubModule subModule, Profile profile) {

		this.sub = subModule;

		// reset this JPanel
		this.removeAll();
		// With a null layout every child is placed by its setBounds call alone. The removeAll
		// above lets repeated setData calls start from an empty panel.
		this.setLayout(null);
		this.setOpaque(false);

		// create a beautiful border for it using the information from subModule
		TitledBorder tb = null;

		if (UIManager.getBorder("Skin.preferencesBorder") != null)
			tb = new TitledBorder(UIManager
					.getBorder("Skin.preferencesBorder"), subModule.getText());
		else
			tb = new TitledBorder(subModule.getText());

		tb.setTitleColor(UIManager
				.getColor("Skin.preferencesBorderTitleColor"));
		// Label.font must be defined in the UIManager, as deriveFont is called on it directly.
		tb.setTitleFont(UIManager.getFont("Label.font").deriveFont(16f)
				.deriveFont(Font.BOLD));
		this.setBorder(tb);

		// Positions are absolute pixels. The first group label sits at y 40, each item row is 30
		// below the previous one, and 35 separates the last row from the next group label.
		int currentY = 40;
		int startX = 20;
		int diff = 30;

		addGroup(Application.getPhrase("setup_preferences_tray_pop",
				"Toast notifications (tray pop)"), startX, currentY);

		// get the number of config items
		int noConfigItems = subModule.getConfigItems().size();
		int currentItemId = 0;

		// Items are consumed by position, so the first seven entries of the submodule always
		// belong to the tray pop group. The list order must follow this exact sequence.
		for (int index = 0; index < 7; index++) {
			currentY += diff;
			addConfigItem(profile, currentItemId++, startX, currentY);
		}
		// The extra MyPortalMainWindow item shifts every later index by one. Without it the
		// messages window item is index 7 and miscellaneous is index 8. With it the messages
		// window items are 8 and 9 and miscellaneous is 10.
		if (Application.getInstance().getMainWindow() instanceof MyPortalMainWindow) {
			currentY += diff;
			addConfigItem(profile, currentItemId++, startX, currentY);
		}

		currentY += 35;
		addGroup(Application.getPhrase("setup_preferences_messages_window",
				"Messages Window"), startX, currentY);

		currentY += diff;
		addConfigItem(profile, currentItemId++, startX, currentY);
		if (Application.getInstance().getMainWindow() instanceof MyPortalMainWindow) {
			currentY += diff;
			addConfigItem(profile, currentItemId++, startX, currentY);
		}

		currentY += 35;
		addGroup(Application.getPhrase("setup_preferences_misc",
				"Miscellaneous"), startX, currentY);

		currentY += diff;
		addConfigItem(profile, currentItemId++, startX, currentY);

		// With logintype 3 the last two entries of the list are shown. They are picked from the
		// end rather than by currentItemId, so they must stay last whatever precedes them.
		if (Application.getInstance().getClientSettings().getInt("logintype") == 3) {
			currentY += diff;
			addConfigItem(profile, noConfigItems - 2, startX, currentY);
			currentY += diff;
			addConfigItem(profile, noConfigItems - 1, startX, currentY);
		}

	}

	/**
	 * Add the required ConfigItem to the specified rectangle inside the panel
	 * 
	 * @param profile
	 *            The profile
	 * @param currentItemId
	 *            The id of the ConfigItem inside the submodule
	 * @param startX
	 *            The left corner of the rectangle inside the panel in which the
	 *            object will be displayed
	 * @param currentY
	 *            The top corner of the rectangle inside the panel in which the
	 *            object will be displayed
	 */
	private void addConfigItem(Profile profile, int currentItemId, int startX,
			int currentY) {
		String itemKey = ((ConfigItem) (sub.getConfigItems()
				.get(currentItemId))).getKey();
		ConfigItem.ConfigSource source = ((ConfigItem) (sub.getConfigItems()
				.get(currentItemId))).getSource();
		boolean locked = profile.isKeyLocked(itemKey, source);

		JComponent comp = ((ConfigItem) (sub.getConfigItems()
				.get(currentItemId))).getComponent(info, locked);

		// A null component leaves its row empty, because the caller has already advanced currentY.
		if (comp != null) {
			comp.setBounds(startX, currentY, info.getWidth(), info.getHeight());

			this.add(comp);
		}
	}

	/**
	 * adds a groupName in our current panel
	 */
	private void addGroup(String groupName, int startX, int currentY) {
		JLabel lblGroup = new JLabel(groupName);

		lblGroup.setBounds(startX, currentY, info.getWidth(), 22);
		lblGroup.setFont(ThemeFonts.getFont11Bold());
		this.add(lblGroup);
	}
}
