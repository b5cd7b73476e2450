/*
 * Puts a dial-or-search field next to a button whose text follows the call state: dial, hang up or
 * answer. The button's current text decides what a press does. Hang up releases the first call
 * found in a fixed order of states; answer answers a ringing call; dial passes the typed text to
 * searchOrDial. searchOrDial dials phone numbers and contacts, and otherwise starts a contact
 * search in the main window. The panel subscribes to the call manager and the local user at
 * construction, and the call and device callbacks rewrite the button text. Comparing that text
 * with dictionary phrases is how the call state is carried between these methods.
 */
package com.evralio.ui.dial;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeRoundedButton;
import com.evralio.theme.components.ThemeSearchField;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.CallManager;
import evralio.vsl.backend.callmanager.ICallManager;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.IUserItem;
import evralio.vsl.backend.users.UserItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Entry box for User Command or Contact Search
 * 
 */
public class SearchOrDialPanel extends JPanel implements ActionListener, ICallManager, IUserItem {

	private static final long serialVersionUID = 1L;
    private ThemeSearchField searchBox;
    private SearchOrDialPopup contactsSearchPopup;
    private ThemeRoundedButton btnDial;

    /**
     * Default Constructor
     *
     */
    public SearchOrDialPanel() {
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
        // The placeholder joins the dictionary's dial phrase and search phrase with " / ".
        searchBox = new ThemeSearchField(new StringBuilder(String.valueOf(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial")))
        					.append(" / ")
        					.append(Controller.getInstance().getDictionary()
        			        		.getPhrase("components_directories_search")).toString());
        searchBox.setFont(ThemeFonts.getFont12());

        // Lets a contact dropped on the field fill in its phone number.
        searchBox.getTextField().setDropTarget(new DialBoxDropTarget()); // Add our Dial Box DropTarget

        // Add to RoundPanel to keep roond Style
        RoundedPanelWithPadding roundedPanel = new RoundedPanelWithPadding(35, 15);
        roundedPanel.setBackground(searchBox.getBackground());
        roundedPanel.add(searchBox, BorderLayout.CENTER);
        add(roundedPanel);

        // Add Dial Button
        btnDial = new ThemeRoundedButton(Controller.getInstance().getDictionary()
        		.getPhrase("toolbar_users_button_dial"), 35);
        btnDial.setPreferredSize(new Dimension(90, 35));
        btnDial.addActionListener(this);

        // The popup is bound to the field's text component and to this panel, then attached to the
        // search box, so typed text can offer matching contacts.
        contactsSearchPopup = new SearchOrDialPopup(Application.getInstance().getMainWindow(), searchBox.getTextField(), this);
        searchBox.attachSearchContactsPopup(contactsSearchPopup);
        add(btnDial);

        // Subscribe
        Controller.getInstance().getCallManager().subscribe(this);
        Controller.getInstance().getUserManager().getLocalUser().subscribe(this);
    }

    /**
     * This is setSize - the ability to make the dial box and the searchbox get bigger
     */

    public void setSearchBoxSize() {  
        // Only the width changes, from 201 to 281, while the height stays at 35. Revalidating this
        // panel as well lets the enclosing layout take the new size.
        searchBox.setPreferredSize(new Dimension(281, 35));
        searchBox.revalidate();
        this.revalidate();
    }
    
    /**
     * This is setSize - the ability to make the dial box and the searchbox get smaller
     */

    public void setMinSearchBoxSize() {
        searchBox.setPreferredSize(new Dimension(201, 35));
        searchBox.revalidate();
        this.revalidate();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Hang up looks for a call in a fixed order: STATE_ACTIVE, then 9, 4, STATE_RINGING, 8 and
        // 5. It releases the first one found and does nothing when none matches.
        if(btnDial.getText().equals(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_hangup"))) {
            CallEntry  call = Controller.getInstance().getCallManager().getCallByState(CallManager.STATE_ACTIVE);
            if (call == null) {
            	call = Controller.getInstance().getCallManager().getCallByState(9);
            }
            if (call == null) {
            	call = Controller.getInstance().getCallManager().getCallByState(4);
            }
            // DialRing
            if(call == null) {
                call = Controller.getInstance().getCallManager().getCallByState(CallManager.STATE_RINGING);
            }
            // DialMeetme
            if(call == null) {
                call = Controller.getInstance().getCallManager().getCallByState(8);
            }
            if(call == null) {
                call = Controller.getInstance().getCallManager().getCallByState(5);
            }
            if (call != null) {
                Controller.getInstance().getCallManager().releaseCall((call.getConnectionID()));
            }
        }
        else if(btnDial.getText().equals(Controller.getInstance().getDictionary()
        		.getPhrase("toolbar_users_button_answer"))) {
            // Answer prefers a ringing call and falls back to state 4.
            CallEntry call = Controller.getInstance().getCallManager().getCallByState(CallManager.STATE_RINGING);
            if (call == null) {
            	call = Controller.getInstance().getCallManager().getCallByState(4);
			}
            if (call != null) {
                Controller.getInstance().getCallManager().answerCall(Application.getInstance()
                		.getMainWindow(), call.getConnectionID());
			}
        }
        else {
            // With the button showing dial, the trimmed field text goes to searchOrDial.
            searchOrDial(searchBox.getValue().trim());
        }
    }
    
    /**
     * Search or dial method
     */
    public void searchOrDial(Object value) {
        Controller.getInstance().getLogger().LogDebug(getClass(), "searchOrDial", new StringBuilder("value: ").append(value).toString());
        String result = null;
        // Only a String or a ContactItem produces a result. Any other value, or a blank result,
        // returns without dialling or searching.
        if(value instanceof String) {
            result = value.toString();
        }
        else if(value instanceof ContactItem) {
            result = Application.getDisplayNumber(((ContactItem)value).getFirstAvailablePhone());
        }
        if(result == null  ||  result.trim().length() == 0) {
            return;
        }
        // A contact always takes the dial path. Text takes it only if TypeCasting.isPhoneNumber
        // accepts it; if "1234" is accepted, for example, makeCall receives "U1234". A contact is
        // dialled through its own makeCall overload, so the prefixed string is not used for it.
        if (TypeCasting.isPhoneNumber(result)  ||  value instanceof ContactItem){
			//---------------------------------
        	// Dial
			//---------------------------------
            result = new StringBuilder("U").append(result).toString();
            if (btnDial.getText().equals(Controller.getInstance().getDictionary()
            		.getPhrase("toolbar_users_button_dial"))) {
                if (value instanceof ContactItem) {
                    Application.getInstance().makeCall((ContactItem)value);
                }
                else {
                    Application.getInstance().makeCall(result);
                }
            }
            else if(btnDial.getText().equals(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_hangup"))) {
                // In the hang-up and answer states the newest call, the last one in getCalls, is
                // the one acted on.
                CallEntry call_entry =Controller.getInstance().getCallManager().getCalls().get(Controller.getInstance().getCallManager().getCalls().size() - 1);
                Controller.getInstance().getCallManager().releaseCall(call_entry.getConnectionID());
            }
            else if(btnDial.getText().equals(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_answer"))) {
                CallEntry call_entry =Controller.getInstance().getCallManager().getCalls().get(Controller.getInstance().getCallManager().getCalls().size() - 1);
                Controller.getInstance().getCallManager().answerCall(Application.getInstance(). getMainWindow(), call_entry.getConnectionID());
            }
        }
        else {
            //---------------------------------
        	// Serach
			//---------------------------------
            String s = searchBox.getValue().trim();
            if(s.length() > 0 &&  s.length() < 321) {
                Application.getInstance().getMainWindow().contactSearch(s);
            }
            else {
                searchBox.getTextField().setText("");
                searchBox.getTextField().requestFocus();
            }
        }
    }

    @Override
    public void OnEventCallStateChanged(CallEntry call, int oldStat, int newStat) {
        Controller.getInstance().getLogger().LogDebug(getClass(), "OnEventCallStateChanged",
            new StringBuilder("Call[").append(call).append("], oldStat:").append(oldStat).append(", newState:").append(newStat).toString());
        // The button text follows call.getCallState(), not newStat. These checks only move the
        // button to hang up or answer; it returns to dial only in OnEventCallDestroyed or
        // OnEventUserDeviceStateChanged.
        if(call.getCallState() ==  8) { // DialMeetme
            btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_hangup"));
        }
        if(call.getCallState() == CallManager.STATE_RINGING &&  call.isOutboundCall()) { // DialRing
            btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_hangup"));
        }
        if(call.getCallState() == CallManager.STATE_RINGING &&  !call.isOutboundCall()) { // DialRing
            btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_answer"));
        }
    }

    @Override
    public void OnEventCallInformationChanged(CallEntry call) {
    }

    @Override
    public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed) {
        // Only an empty call list resets the button to dial; with calls remaining, the current
        // text is kept.
        switch (Controller.getInstance().getCallManager().getCalls().size()) {
        case 0:
            btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"));
            break;
        case 1:
            break;
        default:
        }
    }

    @Override
    public void OnEventCallConnectionIDChanged(CallEntry call) {
    }

    @Override
    public void OnEventNewCall(CallEntry call) {
    }

    @Override
    public boolean RequestProceedCallTransfer(long connection_id) {
        // Always declines a transfer request.
        return false;
    }

    @Override
    public void OnEventOperationModeChanged(int mode) {

    }

    /**
     * After setting the text and waiting through Application.sleep(1000), doClick runs
     * actionPerformed, so the outcome depends on the current button text. If the button shows hang
     * up, the click hangs up a call instead of dialling the text.
     */
    public void dialOrSearch(String text){
        Controller.getInstance().getLogger().LogStandard(getClass(), "dialOrSearch", new StringBuilder("text: ").append(text).toString());
        // Set text and Start searching
        searchBox.setText(text);
        Application.sleep(1000);
        
        btnDial.setEnabled(true);
        btnDial.doClick();
    }

    @Override
    public void OnEventUserAgentStateChanged() {

    }

    @Override
    public void OnEventUserDetailsChanged() {

    }

    @Override
    public void OnEventUserDeviceStateChanged() {
        // With no calls the button shows dial. Otherwise the text is chosen from the active call,
        // or from the newest call when none is active. For state 4, an init reason of 0 gives hang
        // up and any other reason gives answer.
        if (Controller.getInstance().getCallManager().getCalls().size() == 0) {
            btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"));
        }
        else {
            CallEntry call = Controller.getInstance().getCallManager().getCallByState(CallManager.STATE_ACTIVE);
            if( call == null ) {
            	call = Controller.getInstance().getCallManager().getCalls().get(Controller.getInstance().getCallManager().getCalls().size() - 1);
			}
            if( call.getCallState() == CallManager.STATE_RINGING &&  call.isOutboundCall() ) {
                btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_hangup"));
            }
            else if(call.getCallState() == CallManager.STATE_RINGING && !call.isOutboundCall()){
                btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_answer"));
            }
            else if(call.getCallState() == CallManager.STATE_ACTIVE) { 
                btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_hangup"));
            }
            else if (call.getCallState() == 4) {
                if( call.getInitReason() == 0 ) {
                    btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_hangup"));
                } else {
                    btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_answer"));
				}
			}

            UserItem localUserItem = Controller.getInstance().getUserManager().getLocalUser();
            if (localUserItem == null) {
            	return;
            }

            // The local device status is checked last, so 25 forces dial and 6 forces answer
            // whatever the call state chose; any other status keeps that choice.
            switch (localUserItem.getUserStatusDevice()) {
            case 25:
                btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"));
                break;
            case 6:
                btnDial.setText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_answer"));
                break;
            default:
            }
        }
    }

    @Override
    public void OnEventUserPresenceChanged() {}

    @Override
    public void OnEventUserPermissionsChanged() {}
}
