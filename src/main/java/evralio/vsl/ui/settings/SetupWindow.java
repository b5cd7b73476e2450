package evralio.vsl.ui.settings;

import com.evralio.application.Application;
import com.evralio.myportal.MyPortalMainWindow;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.tools.ThemeColors;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.tools.Language;
import evralio.vsl.ui.settings.model.ConfigItem;
import evralio.vsl.ui.settings.model.ConfigItem.ConfigSource;
import evralio.vsl.ui.settings.model.ConfigItem.UIType;
import evralio.vsl.ui.settings.model.KeyMappingConfigItem;
import evralio.vsl.ui.settings.model.LoginNameConfigItem;
import evralio.vsl.ui.settings.model.MissCallNotificationConfigItem;
import evralio.vsl.ui.settings.model.SetupError;
import evralio.vsl.ui.settings.model.SubModule;
import evralio.vsl.ui.settings.model.VMNofiticationConfigItem;
import evralio.vsl.ui.settings.model.VMProfileConfigItem;
import evralio.vsl.ui.settings.profile.Profile;
import evralio.vsl.ui.settings.view.LayoutInfo;
import evralio.vsl.ui.settings.view.renderers.NotificationsConfigPageRenderer;
import evralio.vsl.ui.settings.view.renderers.PersonalDetailsRenderer;
import evralio.vsl.ui.settings.view.renderers.SetupRenderer;
import evralio.vsl.ui.settings.view.renderers.SkninRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The user's settings: the pages in a tree on the left, the selected page on the right. reload
 * reads every item anew; OK and Apply check every item, store nothing while one reports an error,
 * then store them all and have the server reload the user. Voicemail pages need the voicemail
 * licence.
 */
public class SetupWindow extends JDialog {
	private static final long serialVersionUID = 1L;
	/** Client-settings keys of the skins, in the order ClientSettings.setClientSkin numbers them. */
	private static final String[] SKINS = { "Blue", "Orange", "Gray", "Evralio", "MiniWhite", "MiniBlack", "MiniCustomWhite", "MiniCustomBlack" };

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final JTree tree = new JTree(root);
	private final JPanel page = new JPanel(new BorderLayout());
	private final Vector<SubModule> modules = new Vector<SubModule>();
	private final LinkedHashSet<ConfigItem> items = new LinkedHashSet<ConfigItem>();

	public SetupWindow() {
		super(Application.getInstance().getMainWindow(), Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_setup"));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(false);
		// a page with an error or a warning is shown in the error colour
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
				setIcon(null);
				Object module = ((DefaultMutableTreeNode) value).getUserObject();
				if (module instanceof SubModule)
					for (ConfigItem item : ((SubModule) module).getConfigItems())
						if (item.isError() || item.isWarning())
							setForeground(ThemeColors.getInstance().getErrorColor());
				return this;
			}
		});
		tree.addTreeSelectionListener(e -> show(selected()));
		page.setOpaque(false);

		ThemeButton ok = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
		ThemeButton apply = new ThemeButton(Application.getPhrase("generic_apply", "Apply"));
		ThemeButton cancel = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));
		ok.addActionListener(e -> {
			if (store())
				close();
		});
		apply.addActionListener(e -> store());
		cancel.addActionListener(e -> close());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(apply);
		buttons.add(cancel);

		JScrollPane pages = new JScrollPane(tree);
		pages.setPreferredSize(new Dimension(200, 0));
		getContentPane().add(pages, BorderLayout.WEST);
		getContentPane().add(page, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		setSize(960, 620);
	}

	/** Builds the pages the first time, then reads every item anew and shows the first page. */
	public void reload() throws Exception {
		if (modules.isEmpty())
			build();
		for (ConfigItem item : items)
			item.load();
		SwingUtilities.invokeLater(() -> {
			if (tree.getSelectionCount() == 0)
				tree.setSelectionRow(0);
			else
				show(selected());
		});
	}

	private SubModule selected() {
		TreePath path = tree.getSelectionPath();
		return path == null ? null : (SubModule) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	private void show(SubModule module) {
		page.removeAll();
		if (module != null) {
			Profile profile = Application.getInstance().getProfile();
			module.getRenderer().setData(module, profile != null ? profile : new Profile(-1));
			page.add(module.getRenderer().getConfigLayout(), BorderLayout.CENTER);
		}
		page.revalidate();
		page.repaint();
	}

	private static ConfigItem item(String name, String text, ConfigSource source, String key, UIType type, String defaultValue) {
		return new ConfigItem(name, text, source, key, type, defaultValue);
	}

	private static ConfigItem text(String name, String text, String column) {
		return item(name, text, ConfigSource.TBLUSERS, column, UIType.TEXT, "");
	}

	/** A check box stored as "1" or "0" in the client settings. */
	private static ConfigItem option(String key, String text, String defaultValue) {
		return item(key, Application.getPhrase("setup_preferences_" + key, text), ConfigSource.CLIENTSETTINGS, key, UIType.CHECKBOX, defaultValue);
	}

	private void add(SubModule module) {
		modules.add(module);
		items.addAll(module.getConfigItems());
		root.add(new DefaultMutableTreeNode(module));
	}

	private void build() {
		boolean attendant = Application.getInstance().getClientSettings().getInt("logintype") == 3;
		boolean portal = Application.getInstance().getMainWindow() instanceof MyPortalMainWindow;

		ConfigItem mobile = text("mobile", Controller.getInstance().getDictionary().getPhrase("table_headings_mobile"), "user_mobile");
		ConfigItem email = text("email", Controller.getInstance().getDictionary().getPhrase("setup_notification_type_email"), "user_email");
		String visible = Application.getPhrase("setup_personalDetails_visible", "Visible");
		add(new SubModule(Application.getPhrase("setup_personalDetails", "Personal details"), new PersonalDetailsRenderer(),
				new LoginNameConfigItem("username", Controller.getInstance().getDictionary().getPhrase("windows_login_label_username"),
						ConfigSource.TBLUSERS, "user_login", UIType.TEXT),
				item("extension", Controller.getInstance().getDictionary().getPhrase("table_headings_extension"), ConfigSource.TBLUSERS,
						"user_extension", UIType.READONLY, ""),
				item("password", Controller.getInstance().getDictionary().getPhrase("windows_login_label_password"), ConfigSource.TBLUSERS,
						"user_password", UIType.PASSWORD, ""),
				text("firstname", Application.getPhrase("setup_personalDetails_firstname", "First name"), "user_firstname"),
				text("lastname", Application.getPhrase("setup_personalDetails_lastname", "Last name"), "user_surname"),
				text("voicemail", Controller.getInstance().getDictionary().getPhrase("setup_forwarding_destinationVoiceMail"), "user_voicemail"),
				mobile,
				text("external1", Controller.getInstance().getDictionary().getPhrase("setup_forwarding_destinationExternal"), "user_external1"),
				text("external2", Controller.getInstance().getDictionary().getPhrase("setup_forwarding_destinationExternal2"), "user_external2"),
				text("home", Controller.getInstance().getDictionary().getPhrase("table_headings_home1"), "user_home"),
				text("fax", Controller.getInstance().getDictionary().getPhrase("office_fax"), "user_fax"),
				text("assistant", Controller.getInstance().getDictionary().getPhrase("setup_forwarding_destinationAssistant"), "user_assistant"),
				// user entries 125 to 128: whether colleagues see the number
				item("mobilevisibility", visible, ConfigSource.TBLUSERCONFIG, "125", UIType.CHECKBOX, "1"),
				item("external1visibility", visible, ConfigSource.TBLUSERCONFIG, "126", UIType.CHECKBOX, "1"),
				item("external2visibility", visible, ConfigSource.TBLUSERCONFIG, "127", UIType.CHECKBOX, "1"),
				item("homevisibility", visible, ConfigSource.TBLUSERCONFIG, "128", UIType.CHECKBOX, "1"),
				email));

		ConfigItem skin = item("skin", Application.getPhrase("setup_skin", "Skin"), ConfigSource.CLIENTSETTINGS, "theme", UIType.COMBO, SKINS[0]);
		skin.setOptions(SKINS);
		// the language is the client's and the user's on the server
		ConfigItem language = new ConfigItem("language", Application.getPhrase("setup_language", "Language"), ConfigSource.CLIENTSETTINGS,
				"language", UIType.COMBO) {
			public void save() {
				if (value() == null || value().equals(oldValue))
					return;
				try {
					Language lang = Application.getInstance().getDictionary().getLanguageByDisplayName(value());
					Application.getInstance().changeLanguage(lang.getShortname(), lang.getDisplayname());
					Controller.getInstance().getUserManager().setUserLanguage(lang.getShortname());
					oldValue = value();
				} catch (Exception ex) {
					Controller.getInstance().getLogger().LogException(ex);
				}
			}
		};
		Vector<String> languages = new Vector<String>();
		for (Language lang : Application.getInstance().getDictionary().getLanguages())
			languages.add(lang.getDisplayname());
		language.setOptions(languages.toArray(new String[0]));
		ConfigItem pictures = option("show_user_pictures_blf", "Show user pictures on the BLF", "1");
		// SkninRenderer takes the items by position
		if (attendant)
			add(new SubModule(Application.getPhrase("setup_appearance", "Appearance"), new SkninRenderer(), skin, language, pictures));
		else {
			ConfigItem recent = item("recentcontacts", Application.getPhrase("setup_preferences_recent_contacts", "Show recent contacts"),
					ConfigSource.TBLUSERCONFIG, "36000", UIType.CHECKBOX, "0");
			add(new SubModule(Application.getPhrase("setup_appearance", "Appearance"), new SkninRenderer(), skin, language, recent,
					option("email_detailed_view", "Show the email address in the detailed view", "0"), pictures, recent));
		}

		// NotificationsConfigPageRenderer takes the items by position: 7 tray pop items (one more
		// in myPortal), the messages window (two in myPortal), miscellaneous, and for myAttendant
		// its own two last
		Vector<ConfigItem> notifications = new Vector<ConfigItem>();
		notifications.add(option("traypop_calls", "Show a pop for calls", "1"));
		notifications.add(option("traypop_voicemail", "Show a pop for new voicemails", "1"));
		notifications.add(option("traypop_fax", "Show a pop for new faxes", "1"));
		notifications.add(item("presencepop", Application.getPhrase("setup_preferences_traypop_presence", "Show a pop when my status changes"),
				ConfigSource.TBLUSERCONFIG, "110", UIType.CHECKBOX, "0"));
		notifications.add(option("traypop_schedulecalls", "Show a pop for scheduled calls", "1"));
		notifications.add(option("traypop_availability", "Show a pop when a colleague becomes available", "1"));
		notifications.add(option("desktop_dial_enabled", "Dial numbers selected on the desktop", "1"));
		if (portal)
			notifications.add(option("traypop_overview", "Show an overview after login", "1"));
		notifications.add(option("chat_open_on_message", "Open the messages window on a new message", "1"));
		if (portal)
			notifications.add(option("chat_sound", "Play a sound on a new message", "1"));
		notifications.add(item("calldetails", Application.getPhrase("setup_preferences_call_details", "Colleagues may see who I am talking to"),
				ConfigSource.TBLUSERCONFIG, "35008", UIType.CHECKBOX, "0"));
		if (attendant) {
			notifications.add(option("fasttransfer", "Open the dial box on an incoming call", "0"));
			notifications.add(option("misscall_traypop", "Show a pop for missed calls", "0"));
		}
		add(new SubModule(Application.getPhrase("setup_notifications", "Notifications"), new NotificationsConfigPageRenderer(),
				notifications.toArray(new ConfigItem[0])));

		if (Controller.getInstance().getLicensingManager().getUserLicenseInfo((int) Application.getInstance().getLocalUserId()).isVmEnabled()) {
			String[] statuses = { "busy", "noAnswer", "meeting", "sick", "break", "goneOut", "holiday", "lunch", "home" };
			for (int status = 0; status < statuses.length; status++)
				add(new SubModule(Controller.getInstance().getDictionary().getPhrase("setup_profile_status_" + statuses[status]), new ItemRenderer(),
						new VMProfileConfigItem(tree, "vmprofile" + status, status)));
			VMNofiticationConfigItem vm = new VMNofiticationConfigItem(tree, "notification", mobile, email);
			mobile.addConfigChangedListener(vm);
			email.addConfigChangedListener(vm);
			add(new SubModule(Application.getPhrase("setup_notification", "Voicemail notification"), new ItemRenderer(), vm));
		}
		MissCallNotificationConfigItem missed = new MissCallNotificationConfigItem(tree, "misscall_notification", email);
		email.addConfigChangedListener(missed);
		add(new SubModule(Application.getPhrase("setup_misscall_notification", "Missed call notification"), new ItemRenderer(), missed));
		if (attendant) {
			KeyMappingConfigItem keys = new KeyMappingConfigItem();
			add(new SubModule(keys.getText(), new ItemRenderer(), keys));
		}
		((DefaultTreeModel) tree.getModel()).reload();
	}

	/**
	 * Checks every item. An error (or an item that refuses without saying why) stops the storing
	 * and shows its page; otherwise every item is stored, the server reloads the user and the
	 * warnings are shown.
	 */
	private boolean store() {
		StringBuilder errors = new StringBuilder(), warnings = new StringBuilder();
		SubModule failed = null;
		for (SubModule module : modules)
			for (ConfigItem item : module.getConfigItems()) {
				boolean refused = !item.checkValid() && item.getSetupErrors().isEmpty();
				for (SetupError error : item.getSetupErrors()) {
					(error.getSeverity() == 0 ? errors : warnings).append(error.getMessage()).append('\n');
					refused |= error.getSeverity() == 0;
				}
				if (refused && failed == null)
					failed = module;
			}
		tree.repaint();
		if (failed != null) {
			tree.setSelectionRow(modules.indexOf(failed));
			if (errors.length() > 0)
				ThemeDialog.showErrorPane(this, Controller.getInstance().getDictionary().getPhrase("generic_error"), errors.toString());
			return false;
		}
		for (ConfigItem item : items)
			item.save();
		Application.getInstance().getClientSettings().save();
		try {
			Controller.getInstance().getConnection().SendData(
					Controller.getInstance().getConnection().Request_User_ReloadUser(Application.getInstance().getLocalUserId()));
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
		if (warnings.length() > 0)
			ThemeDialog.showWarningPane(this, Application.getPhrase("generic_warning", "Warning"), warnings.toString(), -1);
		return true;
	}

	private void close() {
		Application.getInstance().getClientSettings().setRect("setwindow", getBounds());
		setVisible(false);
	}

	/** A page of one item that lays itself out (voicemail profiles and notification, key mapping). */
	private static class ItemRenderer extends JPanel implements SetupRenderer {
		private static final long serialVersionUID = 1L;
		private SubModule sub;

		public JPanel getConfigLayout() {
			return this;
		}

		public SubModule getData() {
			return sub;
		}

		public void setData(SubModule subModule, Profile profile) {
			sub = subModule;
			removeAll();
			setLayout(null);
			setOpaque(false);
			setBorder(new TitledBorder(subModule.getText()));
			ConfigItem item = subModule.getConfigItems().get(0);
			JComponent comp = item.getComponent(new LayoutInfo(700, 480, 10, 30), profile.isKeyLocked(item.getKey(), item.getSource()));
			comp.setBounds(15, 30, 700, 480);
			add(comp);
		}
	}
}
