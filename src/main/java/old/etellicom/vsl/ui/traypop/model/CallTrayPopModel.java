/*
 * Builds and runs a tray popup for one call: the constructor creates the button models (ten when
 * Versions.newFeatures is set, eight otherwise), gives the fixed buttons their labels, icons and
 * ActionListener callbacks, creates a hidden search field with a transfer label, and then calls
 * updateData. updateData reads the entry's numeric call state and the local user's settings,
 * rewrites the labels, icons and enabled flags of the buttons, calls setContact to settle the
 * contact name, and ends with updateUI. When clicked, each action class reads the same entry again
 * and calls the call manager, the main window or another controller manager. Btn1Action compares
 * button 0's label with the hangup phrase, so its effect depends on updateData having run first.
 * setView adds the components this model owns to the view, and setButtonPos lays every button out
 * in a grid.
 */
package old.etellicom.vsl.ui.traypop.model;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.directories.internal.ComponentTransferDirectory;
import com.evralio.ui.directories.internal.IContactSelected;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.CallManager;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.collaboration.CollaborationSession;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.jni.EmailSender;
import evralio.vsl.backend.users.UserItem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import old.etellicom.vsl.ui.components.SFGLabel;
import old.etellicom.vsl.ui.traypop.ITraypopView;
import old.etellicom.vsl.ui.traypop.TrayPopPanel;
import old.etellicom.vsl.ui.traypop.TraypopDialog;
import old.etellicom.vsl.ui.traypop.TraypopFrame;

/**
 * Tray popup model showing a single call and the actions available for it.
 */
public class CallTrayPopModel extends TraypopModel {
	
	/**
	 * The single call this popup follows, fixed at construction. Every action and each updateData
	 * pass read its current state from this object, so the popup tracks changes to this CallEntry
	 * rather than a copy of its state.
	 */
	private final CallEntry entry;
	
	/**
	 * Text field for a number or a search term. Only the state 2 and 9 branches of updateData show
	 * it, and the conference, call-me and voicemail checks that come later can hide it again.
	 */
	private ThemeTextField txtSearch;
	/**
	 * Clickable label beside txtSearch that triggers a transfer or a search. It is enabled only
	 * while the field holds text, and its icon switches between imgTransferTo and imgSearch as
	 * described in updateData and the key listener.
	 */
	private SFGLabel btnSearch;
	/**
	 * The icons are static, so they are loaded once when the class is initialised and shared by
	 * every popup. imgTransferTo and imgSearch are the two faces of btnSearch.
	 */
	private static ImageIcon imgTransferTo = ThemeIcons.getInstance().getThemeIcon("DEVICE_Transfer", 16);
	private static ImageIcon imgSearch = ThemeIcons.getInstance().getThemeIcon("Search", 16);
	private static ImageIcon imgRejectWithReason = ThemeIcons.getInstance().getThemeIcon("RejectWithReason", 20);
	private static ImageIcon imgLanmsg = ThemeIcons.getInstance().getThemeIcon("Mask_Chat", 20);
	private static ImageIcon imgAddeditschedulecall = ThemeIcons.getInstance().getThemeIcon("Conference_Type_Manual", 20);
	private static ImageIcon imgStartColloration = ThemeIcons.getInstance().getThemeIcon("Conference_Collaborate", 20);
	private static ImageIcon imgStopColloration = ThemeIcons.getInstance().getThemeIcon("Conference_StopCollaboration", 20);
	
	private static ImageIcon imgDisconnect_call = ThemeIcons.getInstance().getThemeIcon("DEVICE_Release", 20);
	private static ImageIcon imgCall_forward = ThemeIcons.getInstance().getThemeIcon("DEVICE_Transfer", 20);
	/**
	 * Header icons. updateData sets imgTalking first, and the state 1 and 5 branch replaces it
	 * with imgRinging. Btn1Action also sets imgRinging when it is clicked in state 1.
	 */
	private static ImageIcon imgRinging = ThemeIcons.getInstance().getUserAbsoluteStateImage(11, 18);
	private static ImageIcon imgTalking = ThemeIcons.getInstance().getUserAbsoluteStateImage(12, 18);
	
	/**
	 * Icon used on button 0 whenever its label is the answer phrase, as opposed to
	 * imgDisconnect_call for hangup.
	 */
	private static ImageIcon imgTalking2 = ThemeIcons.getInstance().getThemeIcon("DEVICE_Offhook", 20);
	private static ImageIcon imgHold = ThemeIcons.getInstance().getThemeIcon("DEVICE_Hold", 20);
	
	private static ImageIcon imgVMLive = ThemeIcons.getInstance().getThemeIcon("DEVICE_Record", 20);
	
	private static ImageIcon imgConference = ThemeIcons.getInstance().getThemeIcon("Conference_Managed", 20);
	
	/**
	 * Shown on button 2 for states 6, 7 and 10, where that button resumes or unparks the call
	 * instead of holding it.
	 */
	private static ImageIcon imgUnhold = ThemeIcons.getInstance().getThemeIcon("DEVICE_Unhold", 20);
	
	private static ImageIcon imgRedirectToVm = ThemeIcons.getInstance().getThemeIcon("DEVICE_Redirect", 20);
	
	private static ImageIcon imgMakingCall = ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 18);
	private static ImageIcon imgStopRec = ThemeIcons.getInstance().getThemeIcon("DEVICE_StopRecord", 20);
	
	private static ImageIcon imgMsgOnline = ThemeIcons.getInstance().getThemeIcon("Messages_Chat", 20);
	
	private static ImageIcon imgEmailReminder = ThemeIcons.getInstance().getThemeIcon("Email", 20);
	
	/**
	 * Large icon set as mainIcon when setContact receives a null contact.
	 */
	private static ImageIcon imgDefaultIcon = ThemeIcons.getInstance().getThemeIcon("ContactSource_Unknown", 60);
	
	/**
	 * Number of columns in the setButtonPos grid. It is 5 with ten buttons and 4 with eight, so
	 * both layouts come out as exactly two rows.
	 */
	private int buttonsPerLine = 4;
	
	/**
	 * Right-aligned label showing the forwarding source. checkForwardedToInfo sets its text,
	 * setView adds it to the root panel and setButtonPos positions it.
	 */
	private SFGLabel lblForwardedFrom;
	
	/**
	 * Creates the button models before anything indexes this.buttons. Indices 0 to 3 are the
	 * call-control buttons that updateData relabels, indices 4 to 7 get fixed labels here, and
	 * indices 8 and 9 exist only with newFeatures.
	 */
	public CallTrayPopModel(final CallEntry entry) {
		
		// The number of models must match the indices used later. Without newFeatures there are
		// only eight models, so every access to index 8 or 9 in this class is guarded by the same
		// flag to avoid an IndexOutOfBoundsException.
		if (Versions.newFeatures == true) {
			for (int i = 0; i < 10; i++) {
				TraypopButtonModel btnModel = new TraypopButtonModel();
				this.buttons.add(btnModel);
			}
			buttonsPerLine = 5;
		} else {
			for (int i = 0; i < 8; i++) {
				TraypopButtonModel btnModel = new TraypopButtonModel();
				this.buttons.add(btnModel);
			}
			buttonsPerLine = 4;
		}
		
		this.entry = entry;
		
		// Starts empty. checkForwardedToInfo, which updateData calls, sets its text and
		// visibility.
		lblForwardedFrom = new SFGLabel("");
		lblForwardedFrom.setForeground(ThemeColors.getInstance().getThemeColor(
				"TextBlockForeground"));
		lblForwardedFrom.setIcon(ThemeIcons.getInstance().getThemeIconNoChanges(
				"Journal_Forward", 16));
		lblForwardedFrom.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.txtSearch = new ThemeTextField("", Controller.getInstance().getDictionary().getPhrase(
				"contacts_phone_number"));
		this.btnSearch = new SFGLabel(CallTrayPopModel.imgTransferTo);
		btnSearch.setToolTipText(Controller.getInstance().getDictionary().getPhrase("transfer_directory_transfer"));
		this.btnSearch.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Both search controls start hidden and btnSearch starts disabled. updateData reveals them
		// only in the states where typing a target applies, and the key listener enables btnSearch
		// once the field holds text.
		this.btnSearch.setVisible(false);
		this.txtSearch.setVisible(false);
		this.btnSearch.setEnabled(false);
		
		// Keeps an already attached dialog from taking keyboard focus when it pops up. instanceof
		// is false for a null view, so nothing happens if no view is set yet.
		if (this.view instanceof TraypopDialog) {
			((TraypopDialog) this.view).setFocusableWindowState(false);
		}
		
		// Clicking into the field makes the popup window focusable so that keystrokes reach
		// txtSearch. Dialog and frame views are separate window classes, so each needs its own
		// cast.
		this.txtSearch.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(final MouseEvent arg0) {
				if (CallTrayPopModel.this.view instanceof TraypopDialog) {
					((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
				} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
					((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
				}
				
			}
			
		});
		this.txtSearch.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(final KeyEvent evt) {
				// Enables btnSearch only when the field has text, and picks its icon from the text
				// and the entry's state.
				CallTrayPopModel.this.btnSearch.setEnabled(CallTrayPopModel.this.txtSearch.getText().length() > 0);
				if (CallTrayPopModel.this.txtSearch.getText().length() > 0) {
					// In state 2, text that TypeCasting accepts as a phone number gets the
					// transfer icon and any other text gets the search icon. In every other state
					// the search icon is used, because the Enter path below only transfers when no
					// state 6 or 7 call exists.
					if (entry.getCallState() == 2) {
						if (TypeCasting.isPhoneNumber(CallTrayPopModel.this.txtSearch.getText())
								|| CallTrayPopModel.this.txtSearch.getText().length() == 0) {
							CallTrayPopModel.this.btnSearch.setIcon(CallTrayPopModel.imgTransferTo);
						} else {
							CallTrayPopModel.this.btnSearch.setIcon(CallTrayPopModel.imgSearch);
						}
					} else {
						CallTrayPopModel.this.btnSearch.setIcon(CallTrayPopModel.imgSearch);
					}
				}
			}
			
			@Override
			public void keyPressed(final KeyEvent evt) {
				// Pressing Enter with text does exactly what clicking btnSearch does. When the
				// call manager has no call in state 6 or 7 and the text passes
				// TypeCasting.isPhoneNumber, this entry's connection is transferred to "U"
				// followed by the text, using the manager's current transfer mode. If 204 is
				// accepted as a number, the target becomes U204. Any other text, or any case where
				// a state 6 or 7 call exists, opens a contact search in the main window instead.
				if (evt.getKeyCode() == KeyEvent.VK_ENTER
						&& CallTrayPopModel.this.txtSearch.getText().length() > 0) {
					if (Controller.getInstance().getCallManager().getCallByState(6) == null
							&& Controller.getInstance().getCallManager().getCallByState(
									7) == null) {
						if (TypeCasting.isPhoneNumber(CallTrayPopModel.this.txtSearch.getText())) {
							Controller.getInstance().getCallManager().transferCall(
									entry.getConnectionID(),
									"U" + CallTrayPopModel.this.txtSearch.getText(),
									Controller.getInstance().getCallManager().getTransferMode(), true,
									Application.getInstance().getMainWindow());
						} else {
							Application.getInstance().getMainWindow().contactSearch(
									CallTrayPopModel.this.txtSearch.getText());
						}
					} else {
						Application.getInstance().getMainWindow().contactSearch(
								CallTrayPopModel.this.txtSearch.getText());
					}
				}
				
			}
			
		});
		// Mirrors the Enter-key handler above line for line. A change to the transfer rule must be
		// made in both places, or the key and the click will behave differently.
		this.btnSearch.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(final MouseEvent evt) {
				if (CallTrayPopModel.this.txtSearch.getText().length() > 0) {
					if (Controller.getInstance().getCallManager().getCallByState(6) == null
							&& Controller.getInstance().getCallManager().getCallByState(
									7) == null) {
						if (TypeCasting.isPhoneNumber(CallTrayPopModel.this.txtSearch.getText())) {
							Controller.getInstance().getCallManager().transferCall(
									entry.getConnectionID(),
									"U" + CallTrayPopModel.this.txtSearch.getText(),
									Controller.getInstance().getCallManager().getTransferMode(), true,
									Application.getInstance().getMainWindow());
						} else {
							Application.getInstance().getMainWindow().contactSearch(
									CallTrayPopModel.this.txtSearch.getText());
						}
					} else {
						Application.getInstance().getMainWindow().contactSearch(
								CallTrayPopModel.this.txtSearch.getText());
					}
				}
				
			}
			
		});
		// Button 4 keeps the same icon and the same Btn5Action email callback under both flags.
		// Only its label changes with newFeatures.
		if (Versions.newFeatures == true) {
			this.buttons.get(4).setText(
					Controller.getInstance().getDictionary().getPhrase("answer_with_message"));
		} else {
			this.buttons.get(4).setText(
					Controller.getInstance().getDictionary().getPhrase(
							"setup_notification_type_email"));
		}
		this.buttons.get(4).setIcon(CallTrayPopModel.imgRejectWithReason);
		this.buttons.get(4).setEnabled(true);
		this.buttons.get(4).setVisible(true);
		
		// Only the label, icon and visibility are set here. Whether the button is enabled is
		// decided later by the IM licence checks in setContact and updateData.
		this.buttons.get(5).setText(
				Controller.getInstance().getDictionary().getPhrase("lanmessage_title"));
		this.buttons.get(5).setIcon(CallTrayPopModel.imgLanmsg);
		this.buttons.get(5).setVisible(true);
		
		// The schedule-callback button starts enabled, but updateData later enables it only when
		// the other party has a non-empty canonical number.
		this.buttons.get(6).setText(
				Controller.getInstance().getDictionary().getPhrase("schedule_callback"));
		
		this.buttons.get(6).setIcon(CallTrayPopModel.imgAddeditschedulecall);
		this.buttons.get(6).setEnabled(true);
		this.buttons.get(6).setVisible(true);
		
		this.buttons.get(7).setIcon(CallTrayPopModel.imgStartColloration);
		this.buttons.get(7).setText(
				Controller.getInstance().getDictionary().getPhrase("collaboration"));
		this.buttons.get(7).setEnabled(true);
		this.buttons.get(7).setVisible(true);
		
		// Each BtnNAction class is bound to index N-1. updateData labels these indices by state,
		// so moving a callback to another index here also means moving its labels and icons in
		// updateData.
		this.buttons.get(0).setActionCallBack(new Btn1Action());
		this.buttons.get(1).setActionCallBack(new Btn2Action());
		this.buttons.get(2).setActionCallBack(new Btn3Action());
		this.buttons.get(3).setActionCallBack(new Btn4Action());
		this.buttons.get(4).setActionCallBack(new Btn5Action());
		this.buttons.get(5).setActionCallBack(new Btn6Action());
		this.buttons.get(6).setActionCallBack(new Btn7Action());
		this.buttons.get(7).setActionCallBack(new Btn8Action());
		
		// The conference and caller-notice buttons exist only in the ten-button layout. Their
		// actions ignore the entry's state.
		if (Versions.newFeatures == true) {
			this.buttons.get(8).setText(
					Controller.getInstance().getDictionary().getPhrase("conference_menu_toobar"));
			this.buttons.get(8).setIcon(CallTrayPopModel.imgConference);
			this.buttons.get(8).setEnabled(true);
			this.buttons.get(8).setVisible(true);
			
			this.buttons.get(9).setIcon(CallTrayPopModel.imgEmailReminder);
			this.buttons.get(9).setText(
					Controller.getInstance().getDictionary().getPhrase("caller_notice"));
			this.buttons.get(9).setEnabled(true);
			this.buttons.get(9).setVisible(true);
			
			this.buttons.get(8).setActionCallBack(new BtnConferenceAction());
			this.buttons.get(9).setActionCallBack(new BtnCallerNoticeAction());
		}
		
		// The contact name starts as the unknown-contact phrase. updateData, called next, replaces
		// it through setContact and then through the number fallback.
		this.contactName = Controller.getInstance().getDictionary().getPhrase(
				"windows_traypop_unknownContact");
		
		// Runs the full state mapping once, so the first render already shows the entry's current
		// state.
		updateData();
	}
	
	/**
	 * After the superclass attaches the view, adds the three components this model creates itself
	 * to the view's root panel. setButtonPos positions them later.
	 */
	@Override
	public void setView(final ITraypopView view)
	{
		super.setView(view);
		view.getRootPanel().add(this.btnSearch);
		view.getRootPanel().add(this.txtSearch);
		view.getRootPanel().add(lblForwardedFrom);
	}
	
	/**
	 * Primary button. Its effect depends on the entry's state, and in some states on button 0's
	 * current label or on the call-me check, so that it matches what updateData displayed.
	 */
	private class Btn1Action implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent evt) {
			
			// Each action first makes the popup window focusable, undoing the non-focusable state
			// the constructor set for dialogs.
			if (CallTrayPopModel.this.view instanceof TraypopDialog) {
				((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
			} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
				((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
			}
			
			Controller.getInstance().getLogger().LogStandard(getClass(), "Btn1Action",
					"entry: " + CallTrayPopModel.this.entry);
			switch (CallTrayPopModel.this.entry.getCallState()) {
			case 1:
				CallTrayPopModel.this.headerIcon = CallTrayPopModel.imgRinging;
				// True when the local user has an ONS whose canonical number is non-empty, or when
				// the active device string differs from the canonical number of the user's
				// extension. Example: with no ONS and the active device equal to the extension,
				// the result is false, so an inbound call is answered. If the value is true, or
				// the call is outbound, the button releases the call.
				boolean callMeStatus = (Controller.getInstance().getUserManager().getLocalUser().getONS() != null && Controller
						.getInstance().getUserManager().getLocalUser().getONS().getCanonicalNumber()
						.length() > 0)
						|| !Controller.getInstance().getUserManager().getLocalUser()
								.getStrActiveDevice().equals(
										Controller.getInstance().getUserManager().getLocalUser()
												.getUserExtension().getCanonicalNumber());
				if (CallTrayPopModel.this.entry.isOutboundCall() || callMeStatus) {
					Controller.getInstance().getCallManager().releaseCall(
							CallTrayPopModel.this.entry.getConnectionID());
					
				} else {
					Controller.getInstance().getLogger().LogStandard(CallTrayPopModel.class,
							"btn1Clicked", "AAAAAAAAANSSSSSSS");
					
					Controller.getInstance().getCallManager().answerCall(
							Application.getInstance().getMainWindow(),
							CallTrayPopModel.this.entry.getConnectionID());
				}
				break;
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
				// Decides by the label rather than by the state. If updateData put the hangup
				// phrase on button 0, the call is released; otherwise a new call is placed to the
				// other party. In state 3 updateData sets the dial phrase, so clicking there
				// redials.
				if ((CallTrayPopModel.this.buttons.get(0).getText().equals(Controller
						.getInstance().getDictionary().getPhrase("toolbar_users_button_hangup")))) {
					Controller.getInstance().getCallManager().releaseCall(
							CallTrayPopModel.this.entry.getConnectionID());
				} else {
					PhoneNumber number;
					// Picks the other party's number: the called number for an outbound call, the
					// calling number for an inbound one.
					if (CallTrayPopModel.this.entry.isOutboundCall()) {
						number = CallTrayPopModel.this.entry.getCalledNumber();
					} else {
						number = CallTrayPopModel.this.entry.getCallingNumber();
					}
					// A raw number starting with N is dialled unchanged. Anything else is dialled
					// as "T" followed by the pure number, so a pure number 5551234 becomes
					// T5551234.
					if (number.getRawNumber().startsWith("N")) {
						Controller.getInstance().getCallManager().makeCall(number.getRawNumber(),
								false, Application.getInstance().getMainWindow(),
								Application.getInstance().getMainWindow());
					} else {
						Controller.getInstance().getCallManager().makeCall(
								"T" + number.getPureNumber(), false,
								Application.getInstance().getMainWindow(),
								Application.getInstance().getMainWindow());
					}
				}
				break;
			case 4:
				// In state 4 an initReason of 0 releases the call and any other value answers it.
				// updateData shows the answer label for initReason 1 and the hangup label
				// otherwise.
				if (CallTrayPopModel.this.entry.getInitReason() == 0) {
					Controller.getInstance().getCallManager().releaseCall(
							CallTrayPopModel.this.entry.getConnectionID());
				} else {
					Controller.getInstance().getCallManager().answerCall(
							Application.getInstance().getMainWindow(),
							CallTrayPopModel.this.entry.getConnectionID());
				}
				break;
			case 5:
				// Same callMeStatus formula as in case 1, so the action matches the label set by
				// updateData.
				if (CallTrayPopModel.this.entry.isOutboundCall()
						|| (Controller.getInstance().getUserManager().getLocalUser().getONS() != null && Controller
								.getInstance().getUserManager().getLocalUser().getONS().getCanonicalNumber()
								.length() > 0)
						|| !Controller.getInstance().getUserManager().getLocalUser()
								.getStrActiveDevice().equals(
										Controller.getInstance().getUserManager().getLocalUser()
												.getUserExtension().getCanonicalNumber())) {
					Controller.getInstance().getCallManager().releaseCall(
							CallTrayPopModel.this.entry.getConnectionID());
				} else {
					Controller.getInstance().getCallManager().answerCall(
							Application.getInstance().getMainWindow(),
							CallTrayPopModel.this.entry.getConnectionID());
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Transfer or redirect button. _transfer carries the number chosen in the directory from the
	 * selection callback to the transferCall request.
	 */
	private class Btn2Action implements ActionListener {
		
		private String _transfer;
		
		@Override
		public void actionPerformed(final ActionEvent evt) {
			Controller
					.getInstance()
					.getLogger()
					.LogStandard(getClass(), "Btn2Action(transfer)",
							"entry: " + CallTrayPopModel.this.entry);
			if (CallTrayPopModel.this.view instanceof TraypopDialog) {
				((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
			} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
				((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
			}
			// In states 1 and 5, asks the entry to redirect to voicemail. On success this entry's
			// popup is removed from the tray pop manager. On failure only a warning is logged and
			// the popup stays.
			switch (CallTrayPopModel.this.entry.getCallState()) {
			case 1:
			case 5:
				if (!CallTrayPopModel.this.entry.redirectVoiceMail()) {
					Controller.getInstance().getLogger().LogWarning(getClass(),
							"Btn2Action(transfer)",
							"Failed to redirect call: " + CallTrayPopModel.this.entry.getConnectionID());
				} else {
					Application.getInstance().getMainWindow().getTrayPopManager()
							.removeCallTraypop(CallTrayPopModel.this.entry);
				}
				break;
			case 2:
			case 7:
			case 9:
				// Open transfer dialog
				IContactSelected selected = new IContactSelected() {
					
					@Override
					public void ContactSelected(final ContactItem ci) {
						// A phone whose raw number starts with U is passed through raw; otherwise
						// the canonical number is used. A contact with no phone gives null, and
						// nothing is transferred.
						if (ci.getFirstAvailablePhone() != null
								&& ci.getFirstAvailablePhone().getRawNumber().startsWith("U")) {
							Btn2Action.this._transfer = ci.getFirstAvailablePhone().getRawNumber();
						} else {
							Btn2Action.this._transfer = ci.getFirstAvailablePhone() != null
									? ci.getFirstAvailablePhone().getCanonicalNumber() : null;
						}
						if (Btn2Action.this._transfer != null) {
							Controller.getInstance().getCallManager().transferCall(
									CallTrayPopModel.this.entry.getConnectionID(),
									Btn2Action.this._transfer,
									Controller.getInstance().getCallManager().getTransferMode(),
									true, Application.getInstance().getMainWindow());
						}
					}
					
				};
				// A single directory window held in Application.transferWindow is shared by all
				// popups. The first click creates it with this callback. Later clicks reset its
				// texts, callback and selection, so that a selection made there transfers this
				// popup's entry and not the entry of whichever popup opened the window last.
				if (Application.transferWindow == null) {
					Application.transferWindow = new ComponentTransferDirectory(Application
							.getInstance().getMainWindow(), (Controller.getInstance().getDictionary()
							.getPhrase("transfer_directory_title")), Controller.getInstance()
							.getDictionary().getPhrase("setup_profile_action_transfer"),
							7, selected, true);
				} else {
					Application.transferWindow.setText(Controller.getInstance().getDictionary()
							.getPhrase("transfer_directory_title"), Controller.getInstance()
							.getDictionary().getPhrase("setup_profile_action_transfer"), true);
					Application.transferWindow.setCallback(selected);
					Application.transferWindow.clearSelection();
				}
				// Shows the window only if it is hidden, so a window that is already open is
				// reused with the new callback in place.
				if (!Application.transferWindow.isVisible()) {
					Application.transferWindow.setVisible(true);
				}
				
				break;
			default:
				break;
			
			}
		}
		
	}
	
	/**
	 * Unparks, swaps, holds or resumes, depending on the entry's state and on which other calls
	 * the call manager reports.
	 */
	private class Btn3Action implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent evt) {
			if (CallTrayPopModel.this.view instanceof TraypopDialog) {
				((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
			} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
				((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
			}
			
			// Check if call is parked and if so take call off park.
			if (CallTrayPopModel.this.entry.getCallState() == 10) {
				Controller.getInstance().getCallManager().unparkCall(
						CallTrayPopModel.this.entry.getConnectionID(),
						CallTrayPopModel.this.entry.getParkSlot());
				
				return;
			}
			
			// Find the call pair to swap between active and held
			CallEntry heldCall;
			CallEntry activeCall;
			
			// If this entry is in state 6 or 7 it is the held side, and its partner is the
			// manager's state 2 call. Otherwise this entry is taken as the active side, and the
			// manager is asked for a partner in state 7, then 6, then 5; the first non-null result
			// wins.
			if (CallTrayPopModel.this.entry.getCallState() == 6
					|| CallTrayPopModel.this.entry.getCallState() == 7) {
				heldCall = CallTrayPopModel.this.entry;
				activeCall = Controller.getInstance().getCallManager().getCallByState(
						2);
			} else {
				activeCall = CallTrayPopModel.this.entry;
				heldCall = Controller.getInstance().getCallManager().getCallByState(
						7);
				if (heldCall == null) {
					heldCall = Controller.getInstance().getCallManager().getCallByState(
							6);
				}
				if (heldCall == null) {
					heldCall = Controller.getInstance().getCallManager().getCallByState(
							5);
				}
			}
			
			// The swap runs only when both calls exist and this popup's own entry is the held one.
			// The active call is held first, the thread sleeps 500 ms, and then the held call is
			// reconnected, so the two requests reach the call manager in that order and half a
			// second apart.
			if (heldCall != null && activeCall != null
					&& CallTrayPopModel.this.getEntry() == heldCall) {
				Controller.getInstance().getCallManager().holdCall(activeCall.getConnectionID());
				
				try {
					Thread.sleep(500);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				Controller.getInstance().getCallManager().reconnectCall(heldCall.getConnectionID());
			} else {
				
				// Without a swap, states 2 and 9 hold this call and state 7 reconnects it. Any
				// other state does nothing. Failures are only printed to standard output.
				switch (CallTrayPopModel.this.entry.getCallState()) {
				case 2:
				case 9:
					// Put the call on hold
					if (!Controller.getInstance().getCallManager().holdCall(
							CallTrayPopModel.this.entry.getConnectionID())) {
						System.out.println("Failed to hold call: "
								+ CallTrayPopModel.this.entry.getConnectionID());
					}
					break;
				
				case 7:
					// Reconnect call (resume)
					if (!Controller.getInstance().getCallManager().reconnectCall(
							CallTrayPopModel.this.entry.getConnectionID())) {
						System.out.println("Failed to reconnect held call: "
								+ CallTrayPopModel.this.entry.getConnectionID());
					}
					break;
				
				default:
					break;
				}
			}
			
		}
	}
	
	/**
	 * Toggles live recording, and only in states 2 and 9. isRecording is asked of the call manager
	 * rather than of this entry, so whenever the manager reports a recording, this click stops
	 * recording for this entry instead of starting one.
	 */
	private class Btn4Action implements ActionListener {
		
		public Btn4Action() {
			
		}
		
		@Override
		public void actionPerformed(final ActionEvent evt) {
			
			if (CallTrayPopModel.this.view instanceof TraypopDialog) {
				((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
			} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
				((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
			}
			
			// Toggle live recording of the call
			if (entry.getCallState() == 2 || entry.getCallState() == 9) {
				if (Controller.getInstance().getCallManager().isRecording()) {
					Controller.getInstance().getCallManager().stopRecordCall(entry);
				} else {
					if (!Controller.getInstance().getCallManager().startRecordCall(entry)) {
						// If starting fails, an error dialog is shown over the main window, with
						// the configured branding text inserted into the phrase. An exception
						// while reading the configuration or showing the dialog is only printed.
						JFrame mw = Application.getInstance().getMainWindow();
						
						try {
							String branding = Controller.getInstance().getDatabase()
									.getConfigurationParameter("system_branding_text");
							JOptionPane
									.showMessageDialog(
											mw,
											Controller
													.getInstance()
													.getDictionary()
													.getPhrase(
															"mediaprocessing_message_error_general_start_liverecord",
															branding),
											Controller.getInstance().getDictionary().getPhrase(
													"generic_error"), JOptionPane.ERROR_MESSAGE);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				System.out.println(("Is recording:" + Controller.getInstance().getCallManager()
						.isRecording()));
			}
		}
	}
	
	/**
	 * Opens an email draft whose subject is always the callback_later phrase. The body is user
	 * data 152 when that is non-blank, and the same phrase otherwise. The recipient is the
	 * contact's email when this.item has a non-empty one, and an empty string otherwise.
	 */
	private class Btn5Action implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent evt) {
			try {
				if (CallTrayPopModel.this.view instanceof TraypopDialog) {
					((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
				} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
					((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
				}
				
				EmailSender sender = new EmailSender();
				String strBody = Controller.getInstance().getUserManager().getUserSettings()
						.getUserData(152);
				if (strBody == null || strBody.trim().length() == 0) {
					strBody = Controller.getInstance().getDictionary().getPhrase("callback_later");
				}
				if (CallTrayPopModel.this.item != null
						&& CallTrayPopModel.this.item.getContactEmail() != null
						&& CallTrayPopModel.this.item.getContactEmail().length() > 0) {
					sender.showEmail(CallTrayPopModel.this.item.getContactEmail(), Controller
							.getInstance().getDictionary().getPhrase("callback_later"), strBody);
				} else {
					sender.showEmail("", Controller.getInstance().getDictionary().getPhrase(
							"callback_later"), strBody);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Opens a message session only for a contact with source 0 or a non-empty XMPP ID. With no
	 * contact set, the click does nothing.
	 */
	private class Btn6Action implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent evt) {
			
			if (CallTrayPopModel.this.view instanceof TraypopDialog) {
				((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
			} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
				((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
			}
			
			if (CallTrayPopModel.this.item != null
					&& (CallTrayPopModel.this.item.getContactSource() == 0 || CallTrayPopModel.this.item
							.getXMPPID().length() > 0)) {
				Application.getInstance().getMainWindow().addMessageSession(
						CallTrayPopModel.this.item);
			}
		}
		
	}
	
	/**
	 * Hands the entry's associated contact to Application.scheduleOutboundCall. The contact may be
	 * null for an unknown caller.
	 */
	private class Btn7Action implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			
			if (CallTrayPopModel.this.view instanceof TraypopDialog) {
				((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
			} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
				((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
			}
			Application.getInstance().scheduleOutboundCall(
					CallTrayPopModel.this.entry.getAssociatedContact());
		}
	}
	
	/**
	 * Toggles collaboration for this call. If the collaboration manager has an active session for
	 * the entry, that session is stopped by its id; otherwise a session is started from the
	 * entry's connection ID. Any exception is logged, not rethrown.
	 */
	private class Btn8Action implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			try {
				if (CallTrayPopModel.this.view instanceof TraypopDialog) {
					((TraypopDialog) CallTrayPopModel.this.view).setFocusableWindowState(true);
				} else if (CallTrayPopModel.this.view instanceof TraypopFrame) {
					((TraypopFrame) CallTrayPopModel.this.view).setFocusableWindowState(true);
				}
				if (Controller.getInstance().getCollaborationManager().getActiveSession(
						CallTrayPopModel.this.entry) != null) {
					Controller.getInstance().getCollaborationManager().stopCollaboration(
							(Controller.getInstance().getCollaborationManager().getActiveSession(
									CallTrayPopModel.this.entry)).getId());
				} else {
					Controller.getInstance().getCollaborationManager().startCollaborationByCall(
							CallTrayPopModel.this.entry.getConnectionID());
				}
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
	}
	
	/**
	 * Shows the conference window and creates the default ad hoc conference without starting it.
	 * Neither the entry nor its state is used.
	 */
	private class BtnConferenceAction implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			try {
				
				Application.getInstance().getMainWindow().showConference();
				ConferenceModel confModel = Controller.getInstance().getConferenceManagerNew()
						.getDefaultAdhocConferenceModel();
				Controller.getInstance().getConferenceManagerNew().createAdhocConfNoStart(confModel);
				
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
	}
	
	/**
	 * Builds a five-line notice in the form "label:  value", joined by CRLF: contact name or the
	 * unknown phrase, the other party's display number, today's date, the current time and the
	 * contact's email. The date and time come from new Date() at click time, not from the call.
	 * The draft opens with an empty recipient and the callback_required subject.
	 */
	private class BtnCallerNoticeAction implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			try {
				if (CallTrayPopModel.this.entry != null) {
					String strName = Controller.getInstance().getDictionary()
							.getPhrase("contact_name")
							+ ":  ";
					
					if (CallTrayPopModel.this.entry.getAssociatedContact() != null) {
						strName += CallTrayPopModel.this.entry.getAssociatedContact()
								.getContactFullName();
					} else {
						strName += Controller.getInstance().getDictionary().getPhrase(
								"windows_traypop_unknownContact");
					}
					String strNumber = "";
					if (CallTrayPopModel.this.entry.isOutboundCall()) {
						strNumber = Controller.getInstance().getDictionary().getPhrase(
								"called_number")
								+ ":  ";
						strNumber += (CallTrayPopModel.this.entry.getCalledNumber() != null) ? CallTrayPopModel.this.entry
								.getCalledNumber().getDisplayNumber() : "";
					} else {
						strNumber = Controller.getInstance().getDictionary().getPhrase(
								"calling_number")
								+ ":  ";
						strNumber += (CallTrayPopModel.this.entry.getCallingNumber() != null) ? CallTrayPopModel.this.entry
								.getCallingNumber().getDisplayNumber() : "";
					}
					String strDate = Controller.getInstance().getDictionary().getPhrase(
							"original_date_time")
							+ ":  ";
					strDate += Controller.getInstance().getDictionary().getDateString(new Date());
					
					String strTime = Controller.getInstance().getDictionary().getPhrase(
							"table_headings_time")
							+ ":  ";
					strTime += Controller.getInstance().getDictionary().getTimeString(new Date());
					
					String strEmail = Controller.getInstance().getDictionary().getPhrase(
							"setup_notification_type_email")
							+ ":  ";
					if (CallTrayPopModel.this.entry.getAssociatedContact() != null
							&& CallTrayPopModel.this.entry.getAssociatedContact().getContactEmail() != null) {
						strEmail += CallTrayPopModel.this.entry.getAssociatedContact()
								.getContactEmail();
					}
					
					String strContent = strName + "\r\n" + strNumber + "\r\n" + strDate + "\r\n"
							+ strTime + "\r\n" + strEmail + "\r\n";
					
					EmailSender sender = new EmailSender();
					sender.showEmail("", Controller.getInstance().getDictionary().getPhrase(
							"callback_required"), strContent);
				}
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
	}
	
	/**
	 * Btn3Action compares the call manager's results with this value by reference.
	 */
	@Override
	public CallEntry getEntry() {
		return this.entry;
	}
	
	/**
	 * Sets the contact and the name and icon derived from it, enables the IM button, and ends with
	 * updateUI. updateData calls it, so one updateData pass can refresh the UI more than once.
	 */
	@Override
	public void setContact(final ContactItem item) {
		Controller.getInstance().getLogger().LogDebug(getClass(),
				"setContact(" + contactName + ")", "Contact:" + item);
		super.setContact(item);
		
		// When a contact with source 3 arrives while this.item is already set, the method returns
		// after the superclass call and leaves the name, icon and IM button as they were.
		if (this.item != null && item != null && item.getContactSource() == 3) {
			return;
		}
		// For a null contact, the name becomes the other party's display number and the large icon
		// becomes the default one.
		if (item == null) {
			this.contactName = this.entry.isOutboundCall() ? this.entry.getCalledNumber()
					.getDisplayNumber() : this.entry.getCallingNumber().getDisplayNumber();
			this.mainIcon = CallTrayPopModel.imgDefaultIcon;
			updateUI();
			return;
		}
		super.setContact(item);
		// The IM checks use the entry's associated contact, not the item argument. Only source 0
		// contacts qualify, and their entry ID is parsed as a user ID. Integer.parseInt runs
		// outside the try, so a non-numeric ID throws NumberFormatException to the caller.
		if (this.entry.getAssociatedContact() != null
				&& this.entry.getAssociatedContact().getContactSource() == 0) {
			
			UserItem ui = Controller.getInstance().getUserManager().getUser(
					Integer.parseInt(this.entry.getAssociatedContact().getEntryID()));
			int localUserID = (int) Controller.getInstance().getUserManager().getLocalUser()
					.getUserID();
			int userID = Integer.parseInt(this.entry.getAssociatedContact().getEntryID());
			// Chooses the online or the plain message icon from the user's online status.
			if (ui.getUserOnlineStatus() == 1) {
				buttons.get(5).setIcon(imgMsgOnline);
			} else {
				buttons.get(5).setIcon(imgLanmsg);
			}
			
			try {
				// The system flag disabled_IM equal to "1" disables the button. Otherwise both
				// this user's licence and the local user's licence must have IM enabled.
				if (Controller.getInstance().getUserManager().getUserSettings().getSystemData(
						"disabled_IM").equals("1")) {
					Controller.getInstance().getLogger().LogStandard(getClass(), "setContact",
							"disable IM disabled_IM is 1");
					buttons.get(5).setEnabled(false);
				} else {
					if (Controller.getInstance().getLicensingManager().getUserLicenseInfo(userID)
							.isImEnabled()
							&& Controller.getInstance().getLicensingManager().getUserLicenseInfo(
									localUserID).isImEnabled()) {
						Controller.getInstance().getLogger().LogStandard(getClass(), "setContact",
								"enable IM ImEnabled is 1");
						buttons.get(5).setEnabled(true);
					} else {
						Controller.getInstance().getLogger().LogStandard(getClass(), "setContact",
								"enable IM ImEnabled is 0");
						buttons.get(5).setEnabled(false);
					}
				}
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		} else {
			Controller.getInstance().getLogger().LogStandard(getClass(), "setContact",
					"disable IM , not internal user");
			buttons.get(5).setEnabled(false);
		}
		// Name fallbacks, applied in order. A blank name becomes the other party's display number.
		// A contact with source -1 always shows the number, even if it has a name. A name still
		// null or empty becomes the private-number phrase.
		if (this.entry != null && this.contactName.trim().length() == 0) {
			this.contactName = this.entry.isOutboundCall() ? this.entry.getCalledNumber()
					.getDisplayNumber() : this.entry.getCallingNumber().getDisplayNumber();
		}
		if (item != null && item.getContactSource() == -1) {
			this.contactName = this.entry.isOutboundCall() ? this.entry.getCalledNumber()
					.getDisplayNumber() : this.entry.getCallingNumber().getDisplayNumber();
		}
		if (this.contactName == null || this.contactName.length() == 0) {
			this.contactName = Controller.getInstance().getDictionary().getPhrase(
					"windows_traypop_privateNumber");
		}
		updateUI();
		
	}
	
	/**
	 * Positions the header labels, the button grid and the search row. When the company label is
	 * empty it moves to x = POP_WIDTH with width 0, and the contact name takes the freed width.
	 */
	@Override
	public void setButtonPos(final TrayPopPanel pnl) {
		pnl.getLblHeading().setBounds(10, 5, POP_WIDTH - 50, 25);
		if (pnl.getLblContactCompany() != null && pnl.getLblContactCompany().getText() != null
				&& pnl.getLblContactCompany().getText().length() != 0) {
			pnl.getLblContactName().setBounds(33, 26, POP_WIDTH - 138, 15);
			pnl.getLblContactCompany().setBounds(POP_WIDTH - 106, 26, 100, 15);
		} else {
			pnl.getLblContactName().setBounds(33, 26, POP_WIDTH - 35, 15);
			pnl.getLblContactCompany().setBounds(POP_WIDTH, 25, 0, 15);
		}
		pnl.getLblContactCompany().setHorizontalAlignment(SwingConstants.RIGHT);
		pnl.getLblContactCompany().setHorizontalTextPosition(SwingConstants.LEFT);
		pnl.getLblDate().setBounds(33, 40, POP_WIDTH - 156, 16);
		lblForwardedFrom.setBounds(POP_WIDTH - 126, 40, 120, 16);
		pnl.getLblIcon().setBounds(10, 60, 60, 60);
		// place is the column pitch, (POP_WIDTH - 90) / buttonsPerLine, and the grid starts at x =
		// 80. Cells are 32 by 32, and rows are 37 apart starting at y = 61.
		final int place = (POP_WIDTH - 90) / this.buttonsPerLine;
		final int start = 80;
		JButton[] arrButtons;
		// With newFeatures the visual order differs from the model order. The first row is 0, 1,
		// 2, 3 and 8 (conference), and the second row is 4, 9 (caller notice), 5, 6 and 7.
		if (Versions.newFeatures == true) {
			arrButtons = new JButton[] {
					pnl.getButtons().get(0),
					pnl.getButtons().get(1),
					pnl.getButtons().get(2),
					pnl.getButtons().get(3),
					pnl.getButtons().get(8),
					pnl.getButtons().get(4),
					pnl.getButtons().get(9),
					pnl.getButtons().get(5),
					pnl.getButtons().get(6),
					pnl.getButtons().get(7), };
		} else {
			arrButtons = new JButton[] { pnl.getButtons().get(0), pnl.getButtons().get(1),
					pnl.getButtons().get(2), pnl.getButtons().get(3), pnl.getButtons().get(4),
					pnl.getButtons().get(5), pnl.getButtons().get(6), pnl.getButtons().get(7), };
		}
		// Position i goes to column i % buttonsPerLine and row i / buttonsPerLine. With five per
		// line, i = 7 lands in column 2 of row 1, at x = 80 + 2 * place and y = 61 + 37 = 98.
		for (int i = 0; i < arrButtons.length; i++) {
			arrButtons[i].setBounds(start + place * (i % this.buttonsPerLine), 61 + 37
					* (i / this.buttonsPerLine), 32, 32);
		}
		// The search row sits at y = 134, below the second button row, which ends at 98 + 32 =
		// 130.
		this.txtSearch.setBounds(10, 134, CallTrayPopModel.POP_WIDTH - 65, 24);
		this.btnSearch.setBounds(CallTrayPopModel.POP_WIDTH - 15 - 27, 132, 24, 24);
		// The superclass layout runs after these bounds are set.
		super.setButtonPos(pnl);
	}

	/**
	 * Disables every button model but leaves txtSearch and btnSearch alone. The next updateData
	 * pass enables buttons again according to the state.
	 */
	public void disableButtons() {
		for (int i = 0; i < this.buttons.size(); i++) {
			this.buttons.get(i).setEnabled(false);
		}
		updateUI();
	}

	/**
	 * Maps the entry onto the popup. It sets date and name, then handles conference calls with an
	 * early return. Otherwise it sets titles and the collaboration button, then applies the
	 * per-state switch for buttons 0 to 3. Finally it applies overrides in a fixed order:
	 * recording, IM, call-me, schedule, voicemail, conference licence. A later override wins over
	 * earlier settings, so changing this order changes which buttons end up enabled.
	 */
	@Override
	public void updateData() {
		// Update display for entry
		this.buttons.get(0).setVisible(true);
		this.buttons.get(1).setVisible(true);
		this.buttons.get(2).setVisible(true);
		this.buttons.get(3).setVisible(true);
		if (entry != null) {
			// The date shown is the entry's active date, formatted with the superclass formatter.
			this.strDate = sdFormater.format(entry.getActiveDate());
			
			this.headerIcon = CallTrayPopModel.imgTalking;
			// name feeds the title below. It is the contact's full name unless there is no contact
			// or the contact's source is -1, in which case it is empty and later falls back to the
			// number and then to the unknown phrase.
			String name = Controller.getInstance().getDictionary().getPhrase(
					"windows_traypop_unknownContact");
			if (entry.getAssociatedContact() != null
					&& entry.getAssociatedContact().getContactSource() != -1) {
				name = entry.getAssociatedContact().getContactFullName();
			} else {
				name = "";
			}
			
			if (this.entry != null) {
				setContact(entry.getAssociatedContact());
			}
			// If setContact left the name empty or equal to the unknown-contact phrase, the other
			// party's display number is used. For example, an unknown inbound caller whose display
			// number is 0123 is shown as 0123. If that number is also empty, the unknown phrase
			// stays.
			if ((this.contactName == null || this.contactName.length() == 0 || this.contactName
					.equals(Controller.getInstance().getDictionary().getPhrase(
							"windows_traypop_unknownContact")))
					&& this.entry != null) {
				
				PhoneNumber num = this.entry.isOutboundCall() ? this.entry.getCalledNumber() : this.entry
						.getCallingNumber();
				Controller.getInstance().getLogger().LogDebug(getClass(), "updateData",
						"Contact number:" + num);
				if (num != null && num.getDisplayNumber() != null
						&& num.getDisplayNumber().length() > 0) {
					this.contactName = num.getDisplayNumber();
				}
				
				if (this.contactName == null || this.contactName.length() == 0) {
					this.contactName = Controller.getInstance().getDictionary().getPhrase(
							"windows_traypop_unknownContact");
				}
			}
			Controller.getInstance().getLogger().LogDebug(getClass(), "updateData",
					"Contact(2):" + this.contactName);
			checkForwardedToInfo(this.entry);
			
			// Conference calls are handled entirely here. Button 0 shows hangup for an outbound
			// call, or for an inbound call in state 2 or 9, and answer otherwise. All other
			// buttons are disabled. The early return skips the state switch and every later
			// override.
			if (this.entry.isConferenceCall()) {
				if (this.entry.isOutboundCall()) {
					this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
					(this.buttons.get(0)).setText(Controller.getInstance().getDictionary()
							.getPhrase("toolbar_users_button_hangup"));
					
					this.strHeader = Controller.getInstance().getDictionary().getPhrase(
							"windows_traypop_outboundCallFrom",
							Controller.getInstance().getDictionary().getPhrase("conference_menu_toobar"));
				} else {
					if (this.entry.getCallState() == 2
							|| this.entry.getCallState() == 9) {
						this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
						(this.buttons.get(0)).setText(Controller.getInstance().getDictionary()
								.getPhrase("toolbar_users_button_hangup"));
					} else {
						this.buttons.get(0).setIcon(CallTrayPopModel.imgTalking2);
						this.buttons.get(0).setText(
								Controller.getInstance().getDictionary().getPhrase(
										"toolbar_users_button_answer"));
					}
					
					this.strHeader = Controller.getInstance().getDictionary().getPhrase(
							"windows_traypop_inboundCallFrom",
							Controller.getInstance().getDictionary().getPhrase("conference_menu_toobar"));
				}
				this.buttons.get(0).setEnabled(true);
				
				this.buttons.get(1).setText(
						Controller.getInstance().getDictionary().getPhrase(
								"transfer_directory_transfer"));
				this.buttons.get(2).setText(
						Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_hold"));
				this.buttons.get(3).setText(
						Controller.getInstance().getDictionary().getPhrase(
								"toolbar_users_button_record"));
				
				this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
				this.buttons.get(2).setIcon(CallTrayPopModel.imgHold);
				this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
				
				this.strTitle = Controller.getInstance().getDictionary().getPhrase(
						"conference_menu_toobar");
				// When the conference window is visible and the active conference has an owner,
				// the owner's user ID is looked up as a source 0 contact. That contact becomes the
				// entry's associated contact and is passed to setContact.
				if (Application.getInstance().getConferenceWindow().isVisible()) {
					ConferenceModel activeConference = Controller.getInstance()
							.getConferenceManagerNew().getActiveConference();
					if (activeConference != null && activeConference.getOwner() != null) {
						int id = (int) Controller.getInstance().getConferenceManagerNew()
								.getActiveConference().getOwner().getUserID();
						ContactItem ci = Controller.getInstance().getContactManager().getContactItem(
								0, Integer.toString(id));
						Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
								"set conference ci:" + ci);
						this.entry.setAssociatedContact(ci);
						setContact(ci);
					}
				}
				
				this.buttons.get(1).setEnabled(false);
				this.buttons.get(2).setEnabled(false);
				this.buttons.get(3).setEnabled(false);
				this.buttons.get(4).setEnabled(false);
				Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
						"disable IM , conference");
				this.buttons.get(5).setEnabled(false);
				this.buttons.get(6).setEnabled(false);
				this.buttons.get(7).setEnabled(false);
				if (Versions.newFeatures == true) {
					this.buttons.get(8).setEnabled(false);
					this.buttons.get(9).setEnabled(false);
				}
				// A local user whose licence lacks conferencing gets the conference button both
				// disabled and hidden.
				if (!Controller
						.getInstance()
						.getLicensingManager()
						.getUserLicenseInfo(
								(int) Controller.getInstance().getUserManager().getLocalUser()
										.getUserID()).isConferenceEnabled()) {
					if (Versions.newFeatures == true) {
						this.buttons.get(8).setEnabled(false);
						this.buttons.get(8).setVisible(false);
					} else {
						if (Versions.newFeatures) {
							this.buttons.get(8).setVisible(true);
						}
					}
				}
				updateUI();
				return;
			}
			
			// The title embeds the resolved name. The header uses the same phrase with an empty
			// argument.
			if (this.entry.isOutboundCall()) {
				if (name.length() == 0) {
					name = this.entry.getCalledNumber().getDisplayNumber() == null ? ""
							: this.entry.getCalledNumber().getDisplayNumber();
				}
				if (name.length() == 0) {
					name = Controller.getInstance().getDictionary().getPhrase(
							"windows_traypop_unknownContact");
				}
				this.strTitle = Controller.getInstance().getDictionary().getPhrase(
						"windows_traypop_outboundCallFrom", name);
				this.strHeader = Controller.getInstance().getDictionary().getPhrase(
						"windows_traypop_outboundCallFrom", "");
			} else {
				if (name.length() == 0) {
					name = this.entry.getCallingNumber().getDisplayNumber() == null ? ""
							: this.entry.getCallingNumber().getDisplayNumber();
				}
				if (name.length() == 0) {
					name = Controller.getInstance().getDictionary().getPhrase(
							"windows_traypop_unknownContact");
				}
				
				this.strTitle = Controller.getInstance().getDictionary().getPhrase(
						"windows_traypop_inboundCallFrom", name);
				this.strHeader = Controller.getInstance().getDictionary().getPhrase(
						"windows_traypop_inboundCallFrom", "");
			}
			// show collaboration button
			if (Controller.getInstance().getCollaborationManager().isCollaborationAvailable()) {
				if (CallManager.isVoicemailNumber(this.entry.getCalledNumber())
						|| CallManager.isVoicemailNumber(this.entry.getCallingNumber())) {
					Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
							"disable collaboration, calling or called number is VM!");
					this.buttons.get(7).setEnabled(false);
				} else {
					if (Controller.getInstance().getCollaborationManager().getActiveSession(this.entry) == null) {
						this.buttons.get(7).setIcon(CallTrayPopModel.imgStartColloration);
						this.buttons.get(7).setEnabled(true);
					} else {
						this.buttons.get(7).setIcon(CallTrayPopModel.imgStopColloration);
						CollaborationSession session = Controller.getInstance()
								.getCollaborationManager().getActiveSession(this.entry);
						if (session.getOwner() != null
								&& session.getOwner() == Controller.getInstance().getUserManager()
										.getLocalUser()) {
							this.buttons.get(7).setEnabled(true);
						} else {
							Controller
									.getInstance()
									.getLogger()
									.LogStandard(getClass(), "updateData",
											"disable collaboration, active collaboration session and owner!=localUser");
							this.buttons.get(7).setEnabled(false);
						}
					}
				}
			} else {
				Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
						"disable collaboration, collaboration is not available!");
				this.buttons.get(7).setEnabled(false);
			}
		}
		
		// The same call-me formula as in Btn1Action. It is computed here so that the label shown
		// and the action taken agree.
		boolean callMeStatus = (Controller.getInstance().getUserManager().getLocalUser().getONS() != null && Controller
				.getInstance().getUserManager().getLocalUser().getONS().getCanonicalNumber()
				.length() > 0)
				|| !Controller.getInstance().getUserManager().getLocalUser().getStrActiveDevice()
						.equals(
								Controller.getInstance().getUserManager().getLocalUser()
										.getUserExtension().getCanonicalNumber());
		// Dynamically map icons and text labels to buttons
		switch (this.entry.getCallState()) {
		case 1:
		case 5:
			// In states 1 and 5, button 0 reads answer only for an inbound call without call-me,
			// and hangup otherwise.
			if (!(entry.isOutboundCall()) && !callMeStatus) {
				(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_answer"));
			} else {
				(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_hangup"));
			}
			
			(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_redirect"));
			(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hold"));
			(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_record"));
			
			if (!(entry.isOutboundCall()) && !callMeStatus) {
				this.buttons.get(0).setIcon(CallTrayPopModel.imgTalking2);
			} else {
				this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
			}
			this.buttons.get(1).setIcon(CallTrayPopModel.imgRedirectToVm);
			this.buttons.get(2).setIcon(CallTrayPopModel.imgHold);
			this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
			
			this.buttons.get(0).setEnabled(true);
			
			// Redirect is enabled only when voicemail is enabled in the main window, the call is
			// inbound, and the caller is not itself a voicemail number.
			if (Application.getInstance().getMainWindow().isVmEnabled()) {
				try {
					if (!entry.isOutboundCall()) {
						this.buttons.get(1).setEnabled(
								!CallManager.isVoicemailNumber(entry.getCallingNumber()));
					} else {
						this.buttons.get(1).setEnabled(false);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				this.buttons.get(1).setEnabled(false);
			}
			// In states 1 and 5, hold, record, collaboration and conference are disabled, and the
			// search row is hidden.
			this.buttons.get(2).setEnabled(false);
			this.buttons.get(3).setEnabled(false);
			this.buttons.get(7).setEnabled(false);
			if (Versions.newFeatures == true) {
				this.buttons.get(8).setEnabled(false);
			}
			this.btnSearch.setVisible(false);
			this.txtSearch.setVisible(false);
			
			this.headerIcon = CallTrayPopModel.imgRinging;
			break;
		// State 2 is the only state that enables all four call-control buttons together with the
		// conference button, and it shows the search row.
		case 2:
			(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hangup"));
			(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
					"transfer_directory_transfer"));
			(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hold"));
			(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_record"));
			
			this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
			this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
			this.buttons.get(2).setIcon(CallTrayPopModel.imgHold);
			this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
			
			this.buttons.get(0).setEnabled(true);
			this.buttons.get(1).setEnabled(true);
			this.buttons.get(2).setEnabled(true);
			this.buttons.get(3).setEnabled(true);
			if (Versions.newFeatures == true) {
				this.buttons.get(8).setEnabled(true);
			}
			this.btnSearch.setVisible(true);
			this.txtSearch.setVisible(true);
			
			break;
		// State 3 relabels button 0 as dial, which Btn1Action turns into a redial. Every other
		// control is off.
		case 3:
			(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_dial"));
			(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
					"transfer_directory_transfer"));
			(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hold"));
			(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_record"));
			
			this.buttons.get(0).setIcon(CallTrayPopModel.imgMakingCall);
			this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
			this.buttons.get(2).setIcon(CallTrayPopModel.imgHold);
			this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
			
			this.buttons.get(0).setEnabled(true);
			this.buttons.get(1).setEnabled(false);
			this.buttons.get(2).setEnabled(false);
			this.buttons.get(3).setEnabled(false);
			Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
					"disable collaboration, CALL_STATE.TERMINATED");
			this.buttons.get(7).setEnabled(false);
			if (Versions.newFeatures == true) {
				this.buttons.get(8).setEnabled(false);
			}
			this.btnSearch.setVisible(false);
			this.txtSearch.setVisible(false);
			
			break;
		case 4:
			// In state 4 with initReason 1, the popup is titled as a callback and offers answer.
			// Any other initReason shows the please-dial title and offers hangup. Both branches
			// clear contactName.
			if (this.entry != null && this.entry.getInitReason() == 1) {
				this.strTitle = Controller.getInstance().getDictionary().getPhrase("callback_call");
				this.strHeader = Controller.getInstance().getDictionary()
						.getPhrase("callback_call");
				this.contactName = "";
				(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_answer"));
				(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
						"transfer_directory_transfer"));
				(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_hold"));
				(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_record"));
				
				this.buttons.get(0).setIcon(CallTrayPopModel.imgTalking2);
				this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
				this.buttons.get(2).setIcon(CallTrayPopModel.imgHold);
				this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
				
				this.buttons.get(0).setEnabled(true);
				this.buttons.get(1).setEnabled(false);
				this.buttons.get(2).setEnabled(false);
				this.buttons.get(3).setEnabled(false);
				if (Versions.newFeatures == true) {
					this.buttons.get(8).setEnabled(false);
				}
				this.btnSearch.setVisible(false);
				this.txtSearch.setVisible(false);
			} else {
				this.strTitle = Controller.getInstance().getDictionary()
						.getPhrase("please_dial");
				this.strHeader = Controller.getInstance().getDictionary().getPhrase("please_dial");
				this.contactName = "";
				
				(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_hangup"));
				(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
						"transfer_directory_transfer"));
				(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_hold"));
				(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_record"));
				
				this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
				this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
				this.buttons.get(2).setIcon(CallTrayPopModel.imgHold);
				this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
				
				this.buttons.get(0).setEnabled(true);
				this.buttons.get(1).setEnabled(false);
				this.buttons.get(2).setEnabled(false);
				this.buttons.get(3).setEnabled(false);
				if (Versions.newFeatures == true) {
					this.buttons.get(8).setEnabled(false);
				}
				this.btnSearch.setVisible(false);
				this.txtSearch.setVisible(false);
			}
			Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
					"disable collaboration, CALL_STATE.INIT");
			this.buttons.get(7).setEnabled(false);
			break;
		// In state 6 every call-control button is disabled, button 0 included. Button 2 shows the
		// unhold icon but keeps the hold label.
		case 6:
			(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hangup"));
			(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
					"transfer_directory_transfer"));
			(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hold"));
			(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_record"));
			
			this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
			this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
			this.buttons.get(2).setIcon(CallTrayPopModel.imgUnhold);
			this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
			
			this.buttons.get(0).setEnabled(false);
			this.buttons.get(1).setEnabled(false);
			this.buttons.get(2).setEnabled(false);
			this.buttons.get(3).setEnabled(false);
			if (Versions.newFeatures == true) {
				this.buttons.get(8).setEnabled(false);
			}
			this.btnSearch.setVisible(false);
			this.txtSearch.setVisible(false);
			break;
		// In state 7 only button 2 is enabled, labelled unhold, which Btn3Action handles by
		// reconnecting or swapping.
		case 7:
			(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hangup"));
			(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
					"transfer_directory_transfer"));
			(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_unhold"));
			(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_record"));
			
			this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
			this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
			this.buttons.get(2).setIcon(CallTrayPopModel.imgUnhold);
			this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
			
			this.buttons.get(0).setEnabled(false);
			this.buttons.get(1).setEnabled(false);
			this.buttons.get(2).setEnabled(true);
			this.buttons.get(3).setEnabled(false);
			if (Versions.newFeatures == true) {
				this.buttons.get(8).setEnabled(false);
			}
			this.btnSearch.setVisible(false);
			this.txtSearch.setVisible(false);
			
			break;
		// In state 8 only hangup is enabled.
		case 8:
			(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hangup"));
			(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
					"transfer_directory_transfer"));
			(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hold"));
			(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_record"));
			
			this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
			this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
			this.buttons.get(2).setIcon(CallTrayPopModel.imgHold);
			this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
			
			this.buttons.get(0).setEnabled(true);
			this.buttons.get(1).setEnabled(false);
			this.buttons.get(2).setEnabled(false);
			this.buttons.get(3).setEnabled(false);
			if (Versions.newFeatures == true) {
				this.buttons.get(8).setEnabled(false);
			}
			this.btnSearch.setVisible(false);
			this.txtSearch.setVisible(false);
			break;
		// In state 9 hangup and record are enabled, and the record label and icon follow the call
		// manager's recording flag. The search row is shown, as in state 2.
		case 9:
			(this.buttons.get(0)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hangup"));
			(this.buttons.get(1)).setText(Controller.getInstance().getDictionary().getPhrase(
					"transfer_directory_transfer"));
			(this.buttons.get(2)).setText(Controller.getInstance().getDictionary().getPhrase(
					"toolbar_users_button_hold"));
			if (Controller.getInstance().getCallManager().isRecording()) {
				(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_record_stop"));
			} else {
				(this.buttons.get(3)).setText(Controller.getInstance().getDictionary().getPhrase(
						"toolbar_users_button_record"));
			}
			
			this.buttons.get(0).setIcon(CallTrayPopModel.imgDisconnect_call);
			this.buttons.get(1).setIcon(CallTrayPopModel.imgCall_forward);
			this.buttons.get(2).setIcon(CallTrayPopModel.imgHold);
			if (Controller.getInstance().getCallManager().isRecording()) {
				this.buttons.get(3).setIcon(CallTrayPopModel.imgStopRec);
			} else {
				this.buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
			}
			
			this.buttons.get(0).setEnabled(true);
			this.buttons.get(1).setEnabled(false);
			this.buttons.get(2).setEnabled(false);
			this.buttons.get(3).setEnabled(true);
			if (Versions.newFeatures == true) {
				this.buttons.get(8).setEnabled(false);
			}
			this.btnSearch.setVisible(true);
			this.txtSearch.setVisible(true);
			break;
		// State 10 relabels only button 2, as unpark, which Btn3Action handles before any swap
		// logic. Buttons 0, 1 and 3 keep the labels and icons they already had.
		case 10:
			this.buttons.get(0).setEnabled(true);
			this.buttons.get(1).setEnabled(false);
			this.buttons.get(2).setEnabled(true);
			this.buttons.get(3).setEnabled(false);
			
			this.buttons.get(2).setText(
					Controller.getInstance().getDictionary().getPhrase("unparkcall"));
			this.buttons.get(2).setIcon(CallTrayPopModel.imgUnhold);
			this.btnSearch.setVisible(false);
			this.txtSearch.setVisible(false);
			if (Versions.newFeatures == true) {
				this.buttons.get(8).setEnabled(false);
			}
			
			break;
		
		// An unknown state leaves the buttons as they were and only prints the state.
		default:
			System.out
					.println(("**** TrayPopItem: Associated call state changed to UNHANDLED STATE! " + this.entry
							.getCallState()));
			break;
		
		}
		
		// Sets btnSearch's icon with the same rule as the key listener, so the icon is right even
		// before the user types.
		if (this.entry.getCallState() == 2) {
			if (!TypeCasting.isPhoneNumber(this.txtSearch.getText())
					&& this.txtSearch.getText().length() != 0) {
				this.btnSearch.setIcon(CallTrayPopModel.imgSearch);
			} else {
				this.btnSearch.setIcon(CallTrayPopModel.imgTransferTo);
			}
		} else {
			this.btnSearch.setIcon(CallTrayPopModel.imgSearch);
		}
		
		if (this.entry.isConferenceCall()) {
			buttons.get(0).setEnabled(true);
			buttons.get(1).setEnabled(false);
			buttons.get(2).setEnabled(false);
			buttons.get(3).setEnabled(false);
			buttons.get(4).setEnabled(false);
			Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
					"disable IM , conference");
			buttons.get(5).setEnabled(false);
			buttons.get(6).setEnabled(false);
			if (Versions.newFeatures == true) {
				buttons.get(8).setEnabled(false);
			}
			btnSearch.setVisible(false);
			txtSearch.setVisible(false);
		}
		
		// Overrides the record label and icon in every state according to the call manager's
		// global recording flag.
		if (Controller.getInstance().getCallManager().isRecording()) {
			buttons.get(3).setText(
					Controller.getInstance().getDictionary().getPhrase(
							"toolbar_users_button_record_stop"));
			buttons.get(3).setIcon(CallTrayPopModel.imgStopRec);
		} else {
			buttons.get(3).setText(
					Controller.getInstance().getDictionary().getPhrase(
							"toolbar_users_button_record"));
			buttons.get(3).setIcon(CallTrayPopModel.imgVMLive);
		}
		// live recording can be disabled system-wide
		try {
			// The system flag live_record_disabled equal to "1" disables recording, whatever the
			// state allowed. Any exception while reading the flag is printed, and the button keeps
			// its earlier setting.
			if (Controller.getInstance().getUserManager().getUserSettings().getSystemData(
					"live_record_disabled").equals("1")) {
				buttons.get(3).setEnabled(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// The same IM rule as in setContact, applied again after the switch so that the state
		// handling can't leave the message button in a stale state.
		if (this.entry.getAssociatedContact() != null
				&& this.entry.getAssociatedContact().getContactSource() == 0) {
			
			UserItem ui = Controller.getInstance().getUserManager().getUser(
					Integer.parseInt(this.entry.getAssociatedContact().getEntryID()));
			int localUserID = (int) Controller.getInstance().getUserManager().getLocalUser()
					.getUserID();
			int userID = Integer.parseInt(this.entry.getAssociatedContact().getEntryID());
			if (ui.getUserOnlineStatus() == 1) {
				buttons.get(5).setIcon(imgMsgOnline);
			} else {
				buttons.get(5).setIcon(imgLanmsg);
			}
			
			try {
				if (Controller.getInstance().getUserManager().getUserSettings().getSystemData(
						"disabled_IM").equals("1")) {
					Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
							"disable IM , disabled_IM is 1");
					buttons.get(5).setEnabled(false);
				} else {
					if (Controller.getInstance().getLicensingManager().getUserLicenseInfo(userID)
							.isImEnabled()
							&& Controller.getInstance().getLicensingManager().getUserLicenseInfo(
									localUserID).isImEnabled()) {
						Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
								"enable IM , isImEnabled is 1");
						buttons.get(5).setEnabled(true);
					} else {
						Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
								"disable IM , isImEnabled is 0");
						buttons.get(5).setEnabled(false);
					}
				}
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		} else {
			Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
					"disable IM , not internal user");
			buttons.get(5).setEnabled(false);
		}
		
		// With call-me active, only button 0 and buttons 4 to 6 stay usable, and the search row is
		// hidden.
		if (callMeStatus) {
			if (this.entry.getCallState() == 2) {
				buttons.get(0).setEnabled(true);
			} else {
				buttons.get(0).setEnabled(true);
			}
			buttons.get(1).setEnabled(false);
			buttons.get(2).setEnabled(false);
			buttons.get(3).setEnabled(false);
			buttons.get(4).setEnabled(true);
			Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
					"enable IM , ons");
			buttons.get(5).setEnabled(true);
			buttons.get(6).setEnabled(true);
			this.txtSearch.setVisible(false);
			this.btnSearch.setVisible(false);
		}
		// The schedule button depends only on whether the other party's canonical number is
		// non-empty. This runs after the call-me block, so it can disable button 6 there.
		if (this.entry.isOutboundCall() && this.entry.getCalledNumber().getCanonicalNumber().length() > 0) {
			System.out.println("enable schedule call");
			buttons.get(6).setEnabled(true);
		} else if (!this.entry.isOutboundCall() && this.entry.getCallingNumber().getCanonicalNumber().length() > 0) {
			System.out.println("enable schedule call");
			buttons.get(6).setEnabled(true);
		} else {
			System.out.println("disable schedule call");
			buttons.get(6).setEnabled(false);
		}
		// A call to or from a voicemail number disables buttons 1 to 6 and hides the search row.
		// This runs after the schedule check, so the voicemail rule wins.
		if (this.entry.isOutboundCall() && CallManager.isVoicemailNumber(this.entry.getCalledNumber())) {
			buttons.get(1).setEnabled(false);
			buttons.get(2).setEnabled(false);
			buttons.get(3).setEnabled(false);
			buttons.get(4).setEnabled(false);
			Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
					"disable IM , called vm");
			buttons.get(5).setEnabled(false);
			buttons.get(6).setEnabled(false);
			this.txtSearch.setVisible(false);
			this.btnSearch.setVisible(false);
		}
		if (!this.entry.isOutboundCall() && CallManager.isVoicemailNumber(this.entry.getCallingNumber())) {
			buttons.get(1).setEnabled(false);
			buttons.get(2).setEnabled(false);
			buttons.get(3).setEnabled(false);
			buttons.get(4).setEnabled(false);
			Controller.getInstance().getLogger().LogStandard(getClass(), "updateData",
					"disable IM , calling vm");
			buttons.get(5).setEnabled(false);
			buttons.get(6).setEnabled(false);
			this.txtSearch.setVisible(false);
			this.btnSearch.setVisible(false);
		}
		// Same licence rule as in the conference branch, now applied to ordinary calls.
		if (!Controller
				.getInstance()
				.getLicensingManager()
				.getUserLicenseInfo(
						(int) Controller.getInstance().getUserManager().getLocalUser().getUserID())
				.isConferenceEnabled()) {
			if (Versions.newFeatures == true) {
				buttons.get(8).setEnabled(false);
				buttons.get(8).setVisible(false);
			} else {
				if (Versions.newFeatures) {
					buttons.get(8).setVisible(true);
				}
			}
		}
		// Pushes all the model changes to the view in one pass.
		updateUI();
	}
	
	// Shows where the call was forwarded from, if known
	private void checkForwardedToInfo(final CallEntry entry) {
		// Starts from the original number's display text when it is non-blank. A non-blank
		// originalFor replaces it. For example, an original number shown as 100 together with
		// originalFor Sales gives Sales.
		String strForwardedFrom = "";
		if (entry != null && entry.getOriginalNumber() != null
				&& entry.getOriginalNumber().getDisplayNumber() != null
				&& entry.getOriginalNumber().getDisplayNumber().trim().length() > 0) {
			strForwardedFrom = entry.getOriginalNumber().getDisplayNumber();
		}
		if (entry != null && entry.getOriginalFor() != null
				&& entry.getOriginalFor().trim().length() > 0) {
			strForwardedFrom = entry.getOriginalFor();
		}
		if (strForwardedFrom == null) {
			strForwardedFrom = "";
		}
		lblForwardedFrom.setText(strForwardedFrom);
		// The label and its tooltip appear only when there is a non-blank value. Otherwise both
		// are cleared so that a stale source isn't shown after a state change.
		lblForwardedFrom.setVisible(strForwardedFrom.trim().length() > 0);
		
		if (lblForwardedFrom.isVisible()) {
			lblForwardedFrom.setToolTipText(Controller.getInstance().getDictionary().getPhrase(
					"forwarded_from")
					+ ": " + strForwardedFrom);
		} else {
			lblForwardedFrom.setToolTipText(null);
		}
	}
}
