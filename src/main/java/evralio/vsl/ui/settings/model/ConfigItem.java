package evralio.vsl.ui.settings.model;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemePasswordField;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.tools.PasswordValidater;
import evralio.vsl.ui.settings.view.LayoutInfo;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import old.etellicom.vsl.ui.components.LimitedTextField;
import old.etellicom.vsl.ui.components.SFGLabel;

/**
 * One setting: where its value lives (source and key) and how it is edited (uiType). Plain items
 * build a label and an editor and load and save the value themselves; UIType.OTHER items build
 * their own panel and storage.
 */
public class ConfigItem {

	/**
	 * TBLUSERCONFIG: the user's tbluserconfig entry numbered key; TBLUSERS: the tblusers column
	 * key; CLIENTSETTINGS: the ini key of the client settings; OTHER: the item stores itself.
	 */
	public enum ConfigSource {
		TBLUSERCONFIG, TBLUSERS, CLIENTSETTINGS, OTHER
	}

	/** READONLY shows the value only; a PASSWORD left empty keeps the password. */
	public enum UIType {
		TEXT, READONLY, PASSWORD, CHECKBOX, COMBO, OTHER
	}

	private final String name, text, key;
	private final ConfigSource source;
	private final UIType uiType;
	/** The value used while nothing is stored, and the combo's choices. */
	private String defaultValue = "";

	protected JTextField txt;
	protected String oldValue = "";
	private JCheckBox chk;
	private JComboBox<String> cbo;
	private JPanel pnl;
	private SFGLabel lblLocked;

	private final Vector<SetupError> errors = new Vector<SetupError>();
	private final Vector<ConfigChangedListener> listeners = new Vector<ConfigChangedListener>();

	public ConfigItem(String name, String text, ConfigSource source, String key, UIType uiType) {
		this.name = name;
		this.text = text;
		this.source = source;
		this.key = key;
		this.uiType = uiType;
		if (uiType == UIType.TEXT || uiType == UIType.READONLY || uiType == UIType.PASSWORD) {
			// A text field of the settings is a LimitedTextField: the renderers lock those.
			txt = uiType == UIType.PASSWORD ? new ThemePasswordField() : new LimitedTextField(50);
			txt.setEditable(uiType != UIType.READONLY);
			txt.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					fireChanged();
				}

				public void removeUpdate(DocumentEvent e) {
					fireChanged();
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
		} else if (uiType == UIType.CHECKBOX) {
			chk = new JCheckBox(text);
			chk.setOpaque(false);
		} else if (uiType == UIType.COMBO)
			cbo = new JComboBox<String>();
	}

	public ConfigItem(String name, String text, ConfigSource source, String key, UIType uiType, String defaultValue) {
		this(name, text, source, key, uiType);
		this.defaultValue = defaultValue;
	}

	/** The choices of a COMBO item; the value stored is the choice's text. */
	public void setOptions(String[] options) {
		cbo.removeAllItems();
		for (String option : options)
			cbo.addItem(option);
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getKey() {
		return key;
	}

	public ConfigSource getSource() {
		return source;
	}

	public JTextField getTextField() {
		return txt;
	}

	public void addConfigChangedListener(ConfigChangedListener listener) {
		listeners.add(listener);
	}

	private void fireChanged() {
		for (ConfigChangedListener listener : listeners)
			listener.configChanged(this, oldValue, txt.getText());
	}

	/**
	 * Child 0 is the label (or the check box), child 1 the editor, child 2 the lock icon shown
	 * while the item is locked. The editor is disabled while locked.
	 */
	public JComponent getComponent(LayoutInfo layout, boolean locked) {
		if (pnl == null) {
			pnl = new JPanel(null);
			pnl.setOpaque(false);
			lblLocked = new SFGLabel();
			lblLocked.setIcon(ThemeIcons.getInstance().getLockedIcon());
			lblLocked.setToolTipText(Controller.getInstance().getDictionary().getPhrase("locked_options"));
			if (chk != null)
				pnl.add(chk);
			else
				pnl.add(new SFGLabel(text));
			if (chk == null)
				pnl.add(cbo != null ? cbo : txt);
			pnl.add(lblLocked);
		}
		int w = layout.getWidth(), h = layout.getHeight();
		int label = w * layout.getPercentage() / 100;
		if (chk != null) {
			chk.setBounds(0, 0, w - 20, h);
		} else {
			pnl.getComponent(0).setBounds(0, 0, label, h);
			pnl.getComponent(1).setBounds(label + layout.getGap(), 0, w - label - layout.getGap() - 20, h);
		}
		lblLocked.setBounds(w - 18, (h - 16) / 2, 16, 16);
		lblLocked.setVisible(locked);
		(chk != null ? chk : pnl.getComponent(1)).setEnabled(!locked);
		return pnl;
	}

	private int userID() {
		return (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
	}

	/** The stored value, or null when nothing is stored. */
	private String read() throws Exception {
		switch (source) {
		case TBLUSERCONFIG:
			return Controller.getInstance().getDatabase().getUserConfig(userID(), Integer.parseInt(key));
		case TBLUSERS:
			// key is a column name of this code, never typed by the user
			IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT " + key + " FROM tblusers WHERE user_id=?", userID());
			return rs.next() ? rs.getString(key) : null;
		case CLIENTSETTINGS:
			return Application.getInstance().getClientSettings().hasKey(key) ? Application.getInstance().getClientSettings().getString(key) : null;
		default:
			return null;
		}
	}

	private void write(String value) throws Exception {
		DBConnection db = Controller.getInstance().getDatabase();
		switch (source) {
		case TBLUSERCONFIG:
			db.setUserConfig(userID(), Integer.parseInt(key), value);
			Controller.getInstance().getUserManager().getUserSettings().putKey(Integer.parseInt(key), value);
			break;
		case TBLUSERS:
			db.execute("UPDATE tblusers SET " + key + "=? WHERE user_id=?", value, userID());
			break;
		case CLIENTSETTINGS:
			Application.getInstance().getClientSettings().setString(key, value);
			break;
		default:
		}
	}

	protected String value() {
		if (chk != null)
			return chk.isSelected() ? "1" : "0";
		if (cbo != null)
			return (String) cbo.getSelectedItem();
		return txt instanceof ThemePasswordField ? new String(((ThemePasswordField) txt).getPassword()) : txt.getText();
	}

	/** Shows the stored value; a password is not read and its field stays empty. */
	public void load() {
		try {
			String value = uiType == UIType.PASSWORD ? null : read();
			oldValue = value == null ? defaultValue : value;
			if (chk != null)
				chk.setSelected(oldValue.equals("1"));
			else if (cbo != null)
				cbo.setSelectedItem(oldValue);
			else
				txt.setText(oldValue);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/** Stores the value when it changed; nothing is stored for an empty password. */
	public void save() {
		String value = value();
		if (uiType == UIType.READONLY || value == null || (uiType == UIType.PASSWORD ? value.length() == 0 : value.equals(oldValue)))
			return;
		try {
			write(value);
			if (uiType != UIType.PASSWORD)
				oldValue = value;
			else
				txt.setText("");
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/** A new password must keep the server's password rules. */
	public boolean checkValid() {
		errors.clear();
		if (uiType == UIType.PASSWORD && value().length() > 0) {
			try {
				DBConnection db = Controller.getInstance().getDatabase();
				PasswordValidater.init(db);
				if (PasswordValidater.validatePassword(db, value(),
						Controller.getInstance().getUserManager().getLocalUser().getUserLogin()) != PasswordValidater.VALID)
					errors.add(new SetupError(0, Controller.getInstance().getDictionary().getPhrase("weakpass")));
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
		return errors.isEmpty();
	}

	public boolean isWarning() {
		return false;
	}

	/** The result of the last checkValid. */
	public boolean isError() {
		return !errors.isEmpty();
	}

	public Vector<SetupError> getSetupErrors() {
		return errors;
	}
}
