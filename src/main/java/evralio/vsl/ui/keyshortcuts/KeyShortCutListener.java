package evralio.vsl.ui.keyshortcuts;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.myattendant.MyAttendantMainWindow;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.ui.directories.ComponentDirectories;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.CallManager;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The attendant's function keys, registered with the Toolkit so they work in every window of the
 * application, and the dial box used for fast transfers. As an ActionListener it runs the
 * function whose index is the action command (the KeyButtonBar buttons).
 */
public class KeyShortCutListener implements AWTEventListener, ActionListener {

	/**
	 * Functions in the order of the key mapping setup (KeyMappingConfigItem): phrase and icon keys.
	 */
	public static final String[] FUNCTIONS = { "toolbar_users_button_help", "caller_notice", "components_internal_directory",
			"components_company_directory", "components_directories_search", "answer_release_call", "hold_unhold",
			"transfer_directory_transfer", "park", "attendant_message_center", "toolbar_users_button_dial", "toolbar_users_button_record" };
	public static final String[] ICONS = { "Help", "Email", "ContactSource_Internal", "ContactSource_External", "Search", "DEVICE_Answer",
			"DEVICE_Hold", "DEVICE_Transfer", "DEVICE_Parked", "Messages_MessageCenter", "DEVICE_Dial", "DEVICE_Record" };
	// pad keys 1..15 of the key mapping setup; 0 there means unassigned
	private static final int[] PAD_KEYS = { KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD3,
			KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD5, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD8, KeyEvent.VK_NUMPAD9,
			KeyEvent.VK_DIVIDE, KeyEvent.VK_SUBTRACT, KeyEvent.VK_ADD, KeyEvent.VK_DECIMAL, KeyEvent.VK_MULTIPLY };
	private static final int[] DEFAULT_MAPPING = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 0, 0, 0, 0, 0, 12, 13, 0, 11, 15, 0 };

	private static JDialog dialBox;
	private static JTextField dialField;

	/**
	 * User config 124: entries 0-11 are the F key of each function (1 = F1), 12-23 its pad key.
	 */
	private int[] mapping = DEFAULT_MAPPING;

	public KeyShortCutListener() {
		loadMapping();
	}

	private void loadMapping() {
		try {
			Vector<String> values = Controller.getInstance().getDatabase().getUserConfigVector((int) Application.getInstance().getLocalUserId(), 124, ">>>>");
			if (values.size() == 24) {
				int[] newMapping = new int[24];
				for (int i = 0; i < 24; i++)
					newMapping[i] = Integer.parseInt(values.get(i));
				mapping = newMapping;
			}
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/**
	 * The keys of a function, for example "F8 / NumPad -"; empty when none is assigned.
	 */
	public String getKeyText(int function) {
		String text = mapping[function] > 0 ? KeyEvent.getKeyText(KeyEvent.VK_F1 + mapping[function] - 1) : "";
		if (mapping[function + 12] > 0)
			text += (text.length() > 0 ? " / " : "") + KeyEvent.getKeyText(PAD_KEYS[mapping[function + 12] - 1]);
		return text;
	}

	/**
	 * Key presses without Ctrl or Alt run the function mapped to the key. The mapping is read again
	 * for every F key or pad key, so a changed setup applies at once.
	 */
	public void eventDispatched(AWTEvent event) {
		KeyEvent e = (KeyEvent) event;
		int code = e.getKeyCode();
		if (e.getID() != KeyEvent.KEY_PRESSED || e.isControlDown() || e.isAltDown()
				|| !((code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) || e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD))
			return;
		// A main window replaced after a new login leaves its listener behind: only the current one acts.
		if (!Application.getInstance().hasMainWindow() || Application.getInstance().getMainWindow().getKeyListener() != this)
			return;
		loadMapping();
		for (int i = 0; i < 12; i++) {
			if ((mapping[i] > 0 && code == KeyEvent.VK_F1 + mapping[i] - 1) || (mapping[i + 12] > 0 && code == PAD_KEYS[mapping[i + 12] - 1])) {
				execute(i);
				return;
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		execute(Integer.parseInt(e.getActionCommand()));
	}

	private void execute(int function) {
		MainWindow mw = Application.getInstance().getMainWindow();
		CallManager cm = Controller.getInstance().getCallManager();
		CallEntry call;
		switch (function) {
			case 0:
				Application.getInstance().showHelp();
				break;
			case 1:
				// e-mail with the caller's name and number, for the user the caller asked for
				call = findCall(2, 9, 1, 5);
				if (call != null)
					Application.getInstance().showEmail("", Controller.getInstance().getDictionary().getPhrase("callback_required"),
							Controller.getInstance().getDictionary().getPhrase("contact_name") + ":  "
									+ (call.getAssociatedContact() != null ? call.getAssociatedContact().getContactFullName() : "") + "\r\n"
									+ Controller.getInstance().getDictionary().getPhrase(call.isOutboundCall() ? "called_number" : "calling_number") + ":  "
									+ Application.getDisplayNumber(call.isOutboundCall() ? call.getCalledNumber() : call.getCallingNumber()) + "\r\n");
				break;
			case 2:
			case 3:
			case 4:
				ComponentDirectories directories = (ComponentDirectories) mw.getDirectories(false);
				if (directories != null) {
					// contactSearch brings the directories to the front, on the search menu
					mw.contactSearch("");
					directories.setSelectedMenu(function == 2 ? 0 : function == 3 ? 2 : ComponentDirectories.CONTACT_DIRECTORY_SEARCH);
				}
				break;
			case 5:
				// an own outgoing call that rings is hung up, as the call pop does
				if ((call = findCall(1, 5)) != null && !call.isOutboundCall())
					cm.answerCall(mw, call.getConnectionID());
				else if (call != null || (call = findCall(2, 9, 4, 8)) != null)
					cm.releaseCall(call.getConnectionID());
				break;
			case 6:
				if ((call = findCall(2, 9)) != null)
					cm.holdCall(call.getConnectionID());
				else if ((call = findCall(7)) != null)
					cm.reconnectCall(call.getConnectionID());
				break;
			case 7:
			case 10:
				showDialBox();
				break;
			case 8:
				if ((call = findCall(2, 9)) != null)
					cm.parkCall(call.getConnectionID());
				break;
			case 9:
				if (mw instanceof MyAttendantMainWindow)
					((MyAttendantMainWindow) mw).getMessageCenter().setVisible(true);
				break;
			case 11:
				if ((call = findCall(2, 9)) != null) {
					if (cm.isRecording())
						cm.stopRecordCall(call);
					else
						cm.startRecordCall(call);
				}
				break;
		}
	}

	/**
	 * The first call found in the given states, tried in order.
	 */
	private static CallEntry findCall(int... states) {
		for (int state : states) {
			CallEntry call = Controller.getInstance().getCallManager().getCallByState(state);
			if (call != null)
				return call;
		}
		return null;
	}

	/**
	 * Shows the dial box. Enter transfers the talking call to the typed number, or dials it when
	 * there is none; text that is no number starts a contact search. Escape closes the box.
	 */
	public static void showDialBox() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (dialBox == null) {
					dialBox = new JDialog(Application.getInstance().getMainWindow(), Controller.getInstance().getDictionary().getPhrase("please_dial"));
					dialField = new JTextField(20);
					dialField.setFont(ThemeFonts.getFont20());
					dialField.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							dial(dialField.getText().trim());
						}
					});
					dialField.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
								dialBox.setVisible(false);
						}
					});
					dialBox.add(dialField);
					dialBox.pack();
				}
				dialField.setText("");
				dialBox.setLocationRelativeTo(Application.getInstance().getMainWindow());
				dialBox.setVisible(true);
				dialField.requestFocusInWindow();
			}
		});
	}

	public static void hideDialBox() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (dialBox != null)
					dialBox.setVisible(false);
			}
		});
	}

	private static void dial(String text) {
		dialBox.setVisible(false);
		if (text.length() == 0)
			return;
		MainWindow mw = Application.getInstance().getMainWindow();
		CallEntry call = findCall(2, 9);
		if (!TypeCasting.isPhoneNumber(text))
			mw.contactSearch(text);
		else if (call != null)
			Controller.getInstance().getCallManager().transferCall(call.getConnectionID(), "U" + text,
					Controller.getInstance().getCallManager().getTransferMode(), true, mw);
		else
			Application.getInstance().makeCall("U" + text);
	}
}
