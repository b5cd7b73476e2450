/*
 * Shows a grid of BLF buttons, one for each of the MyAttendantGroupModel.getNumberBLF() slots, and
 * keeps them current by calling updateButton on any button whose internal contact matches a user
 * named by a user, voicemail or LAN message event. Button and font sizes are static fields on
 * NewBlfButton and ButtonPanel, so scaleView sets them for every button, and componentResized
 * turns the available width into grid columns and rows. The buttons hand their mouse events to
 * this panel. It dials on a left click, moves a contact on a left press and release with modifiers
 * 18, and opens a popup menu on a right click.
 */
package com.evralio.myattendant.newpanel;

import com.evralio.application.Application;
import com.evralio.myattendant.EmptyButtonMenu;
import com.evralio.myattendant.ExternalContactMenu;
import com.evralio.myattendant.InternalContactMenu;
import com.evralio.myattendant.MyAttendantMainWindow;
import com.evralio.theme.components.ThemePanel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.fax.FaxEntry;
import evralio.vsl.backend.messaging.LanMessageListener;
import evralio.vsl.backend.myattendant.MyAttendantButtonModel;
import evralio.vsl.backend.myattendant.MyAttendantGroupModel;
import evralio.vsl.backend.users.IUserEvent;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.backend.voicemail.IVoiceMailListener;
import evralio.vsl.backend.voicemail.VoiceMailEntry;
import evralio.vsl.ui.components.buttonpanel.ButtonPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Acts as the listener for component resizes, user manager events, voicemail events and LAN
 * message counts, and most callbacks end in repaintUser.
 */
public class NewBlfPanel extends ThemePanel implements ComponentListener, IUserEvent, IVoiceMailListener, LanMessageListener
{
    private static final long serialVersionUID = 1L;
    /**
     * May be null; getButtonModel then gives every slot a null button model.
     */
    private MyAttendantGroupModel model;
    private GridLayout panelLayout;
    private JPanel mainPanel;
    private EmptyButtonMenu emptyMenu;
    private InternalContactMenu internalMenu;
    private ExternalContactMenu externalMenu;
    /**
     * Starts at construction time, so a click within the first 1000 ms after the panel is built
     * does not dial.
     */
    private Date lastMakecall = new Date();
    /**
     * Set by a left press or click with modifiers 18 and read by mouseReleased as the button whose
     * contact is moved.
     */
    private NewBlfButton srcButton;
    /**
     * True only when the setting show_user_pictures_blf, trimmed, equals "0"; a missing setting or
     * any other value gives false.
     */
    private boolean classicBlf = false;
    private int scaleFactor = 1;

    public NewBlfPanel( MyAttendantGroupModel model )
    {
        super();
        // Zero gaps and leading alignment keep mainPanel at the top left edge of this panel.
        setLayout(new FlowLayout(FlowLayout.LEADING,0,0));

        // The cast requires the main window to be a MyAttendantMainWindow, otherwise construction
        // fails with a ClassCastException.
        scaleFactor = ((MyAttendantMainWindow)Application.getInstance().getMainWindow()).getBlfScaleFactor();
        Controller.getInstance().getLogger().LogDebug(getClass(),"AttendantButtonPanel","blf_scale_factor: " + scaleFactor);
        // Runs before any button is built, so the shared static sizes already match the current
        // factor.
        scaleView();
        mainPanel = new JPanel();
        mainPanel.setOpaque(false);
        panelLayout = new GridLayout();
        mainPanel.setLayout(panelLayout);
        // Must be assigned before initBlfButtons, which reads it through getButtonModel.
        this.model = model;
        String showUserImages = Application.getInstance().getClientSettings().getString("show_user_pictures_blf");
        classicBlf = showUserImages != null && showUserImages.trim().equals("0");
        initBlfButtons();
        add(mainPanel);

        NewAttendantDragDropTarget dt = new NewAttendantDragDropTarget(this);
        setDropTarget(dt);
        // subscribe to user manager events to repaint button if needed.
        try
        {
            // A failed subscription is only printed; the panel is still built but gets no user
            // events.
            Controller.getInstance().getUserManager().subscribe(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Both registrations share one try block, so if the voicemail registration throws, the
            // LAN listener is not added either.
            Controller.getInstance().getVoiceMailManager().addVMListener(this);
            Controller.getInstance().getLanManager().addListener(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // This menu is built once and reused for every empty button, while the contact menus are
        // built anew on each right click.
        emptyMenu = new EmptyButtonMenu();
        // Registers for its own resize events so that componentResized recomputes the grid.
        addComponentListener(this);
    }

    public boolean classicBlf()
    {
        return classicBlf;
    }

    private void initBlfButtons()
    {
        // The number of buttons comes from the static count, not from the model, and slots past
        // the end of the model's button list get a null model.
        int numberBlf = MyAttendantGroupModel.getNumberBLF();
        for (int i = 0; i < numberBlf; i++)
        {
            NewBlfButton button = new NewBlfButton(this, getButtonModel(i));
            button.setIndex(i);
            mainPanel.add(button);
        }

    }

    /**
     * Rebuilds all buttons for the new model; the grid rows and columns stay as they were until
     * componentResized runs again.
     */
    public void setModel(MyAttendantGroupModel newModel)
    {
        model = newModel;
        mainPanel.removeAll();
        initBlfButtons();
    }

    private MyAttendantButtonModel getButtonModel(int i)
    {
        // For example, with 8 slots and a model holding 5 buttons, indexes 5 to 7 return null, as
        // does any negative index.
        if (i <= -1 || model == null || model.getButtons().size() <= i)
        {
            return null;
        }
        else
        {
            return this.model.getButton(i);
        }
    }

    public int getScaleFacotor()
    {
        return scaleFactor;
    }

    /**
     * The zoom argument is only logged; the new size always comes from the factor the main window
     * now reports.
     */
    public void zoomIn(boolean zoom)
    {
        scaleFactor = ((MyAttendantMainWindow)Application.getInstance().getMainWindow()).getBlfScaleFactor();
        Controller.getInstance().getLogger().LogDebug(getClass(),"zoomIn","ZoomIn (" + zoom + ") factor:" + scaleFactor);
        scaleView();
        // A null event makes componentResized also call updateButton on every button after the
        // layout is recomputed.
        componentResized(null);//repaint all buttons
    }


    private void scaleView()
    {
        // Resetting to the minimum first keeps scaling from compounding: factor 2 applied twice
        // gives twice the minimum, not four times.
        ButtonPanel.baseFontSize = ButtonPanel.minFontSize;
        NewBlfButton.buttonWidth = NewBlfButton.minButtonWidth;
        NewBlfButton.buttonHeight = NewBlfButton.minButtonHeight;

        // A factor of zero or less leaves the minimum sizes in place.
        if (scaleFactor > 0)
        {
            NewBlfButton.buttonWidth *= scaleFactor;
            NewBlfButton.buttonHeight *= scaleFactor;
            ButtonPanel.baseFontSize *= scaleFactor;
        }
    }

    public int getButtonHeight()
    {
        return NewBlfButton.buttonHeight;
    }

    public int getButtonWidth()
    {
        return NewBlfButton.buttonWidth;
    }

    public MyAttendantGroupModel getModel()
    {
        return model;
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e)
    {
        int width = getPreferredSize().width;
        // Falls back to the parent's width when the parent is wider than one button and the
        // preferred width exceeds the parent's width by more than one button height.
        if (getParent().getSize().width > getButtonWidth() && width > getParent().getSize().width + getButtonHeight())
        {
            width = getParent().getSize().width;
        }

        // For example, width 500 with buttons 120 wide gives 4 columns.
        int bCount  = (width / getButtonWidth());
        float rows = (float) MyAttendantGroupModel.getNumberBLF() / bCount;

        // Rounds a fractional row count up: 10 buttons in 4 columns gives 2.5, which becomes 3.5
        // and is cut to 3 rows at the cast below.
        if((int) rows < rows)
            rows +=1;

        panelLayout.setColumns(bCount);
        panelLayout.setRows((int)rows);
        // The grid takes the parent's width and exactly enough height for the computed rows.
        mainPanel.setPreferredSize(new Dimension(getParent().getWidth(), (int) (getButtonHeight() * (rows))));
        // The outer panel's preferred height only ever grows here, never shrinks, when the grid
        // needs more room.
        if (mainPanel.getPreferredSize().height > getPreferredSize().height)
        {
            setPreferredSize(new Dimension(getPreferredSize().width, mainPanel.getPreferredSize().height));
        }
        // The new rows and columns take effect only with a new layout.
        mainPanel.revalidate();
        // The cast below holds because initBlfButtons adds only NewBlfButton instances to
        // mainPanel.
        if (e == null)
        {
            for (int i = 0; i < mainPanel.getComponentCount(); i++)
            {
                ((NewBlfButton) mainPanel.getComponent(i)).updateButton();
            }
        }
    }

    public void componentShown(ComponentEvent e) {
    }

    public void OnEventAgentStateChanged(UserItem user) {
    }

    public void OnEventUserDestroyed(long user_id) {
    }

    public void OnEventUserLoaded(UserItem user) {
        repaintUser(user);
    }

    public void OnEventUserPermissionsChanged(UserItem user) {
    }

    public void OnEventUserReloaded(UserItem user) {
        repaintUser(user);
    }

    public void OnEventUsersCollectionReady(boolean everLoggedIn) {
    }

    public void OnEventUserDetailsChanged(UserItem user) {
        repaintUser(user);
    }

    public void onEventSystemDirectoryAdded(SystemDirectoryEntry se) {
    }

    public void onEventSystemDirectoryUPdated(SystemDirectoryEntry se) {
    }

    public void onEventSystemDirectoryRemoved(SystemDirectoryEntry se) {
    }

    public void OnEventUserDeviceStateChanged(UserItem user, int oldStatus, int newStatus) {
        repaintUser(user);
    }

    public void OnEventUserPresenceChanged(UserItem user, int oldStatus, int newStatus) {
        repaintUser(user);
    }

    public void onEventUserAdded(UserItem user) {
        repaintUser(user);
    }

    /**
     * Deletes the attendant button of every slot whose internal contact matches the removed user,
     * so a user placed on several buttons loses all of them.
     */
    public void onEventUserRemoved(UserItem user) {
        ContactItem ci;
        for (int i = 0; i < mainPanel.getComponentCount(); i++)
        {
            if (mainPanel.getComponent(i) instanceof NewBlfButton &&
                    ((NewBlfButton) mainPanel.getComponent(i)).getButtonModel() != null)
            {
                ci = ((NewBlfButton) mainPanel.getComponent(i)).getButtonModel().getContact();
                // contact source 0: internal user
                if (ci != null && ci.getContactSource() == 0)
                {
                    if (Integer.parseInt(ci.getEntryID()) == user.getUserID())
                    {
                        Controller.getInstance().getMyAttendantManager().deleteAttendantButton(((NewBlfButton) mainPanel.getComponent(i)).getButtonModel());
                    }
                }
            }
        }
        // Only the panel is repainted; the individual buttons are not updated here.
        repaint();
    }

    public void OnEventNewVoiceMail(VoiceMailEntry vme)
    {
    }

    public void OnEventUserVoiceMailNumChanged(int userID, int[] numbers)
    {
        // An unknown user ID gives null and the event is ignored; the other voicemail and LAN
        // callbacks follow the same pattern.
        UserItem ui = Controller.getInstance().getUserManager().getUser(userID);
        if (ui != null)
        {
            repaintUser(ui);
        }
    }

    public void OnResult_Messaging_VoicemailSkipToX(long request_id, int result)
    {
    }

    /**
     * Matches buttons by contact source 0 and by the entry ID parsed as an integer against the
     * user's ID; external contacts and empty buttons are never updated here.
     */
    public void repaintUser(UserItem ui)
    {
        for (int i = 0; i < mainPanel.getComponentCount(); i++)
        {
            if (mainPanel.getComponent(i) instanceof NewBlfButton &&
                    ((NewBlfButton) mainPanel.getComponent(i)).getButtonModel() != null)
            {
                ContactItem ci = ((NewBlfButton) mainPanel.getComponent(i)).getButtonModel().getContact();
                if (ci != null && ci.getContactSource() == 0)
                {
                    if (Integer.parseInt(ci.getEntryID()) == ui.getUserID())
                    {
                        ((NewBlfButton) mainPanel.getComponent(i)).updateButton();
                    }
                }
            }
        }
    }

    public void deleteVoiceMail(long vm_id, long userID)
    {
        UserItem ui = Controller.getInstance().getUserManager().getUser(userID);
        if (ui != null)
        {
            repaintUser(ui);
        }
    }

    public void newVioceMail(VoiceMailEntry entry)
    {
        UserItem ui = Controller.getInstance().getUserManager().getUser(entry.getUserID());
        if (ui != null)
        {
            repaintUser(ui);
        }
    }

    public void updateVoiceMail(long vm_id, int old_status, int new_status, long userID)
    {
        UserItem ui = Controller.getInstance().getUserManager().getUser(userID);
        if (ui != null)
        {
            repaintUser(ui);
        }
    }

    public void voiceMailContactInfoUpdated(VoiceMailEntry entry)
    {
    }

    public void contactInfoUpdated(FaxEntry entry)
    {
    }

    /**
     * Returns the ID of the local user from the user manager.
     */
    public long getUserID()
    {
        return Controller.getInstance().getUserManager().getLocalUser().getUserID();
    }

    public void onEventUserStatTextChanged(UserItem user)
    {
        repaintUser(user);
    }

    public void lanMessageNumberChanged(int userid)
    {
        UserItem ui = Controller.getInstance().getUserManager().getUser(userid);
        if (ui != null)
        {
            repaintUser(ui);
        }
    }

    public void updateVoiceMail(VoiceMailEntry entry, int oldStatus, int newStatus)
    {
    }

    public void deleteVoiceMail(VoiceMailEntry entry)
    {
    }

    public void onUserImageLoaded(UserItem user) {
        repaintUser(user);
    }

    public void onEventUserIdleSyatusChanged(UserItem user, boolean bIdle) {
        repaintUser(user);
    }

    public void onEventUserCallAvailablityChanged(UserItem user, boolean callAvailable) {
    }

    public void OnEventUserListedStatusChanged(UserItem user) {
    }

    /**
     * Component.contains tests p in each button's own coordinate space, and the first match in
     * grid order is returned, or null if none matches.
     */
    public NewBlfButton getButtonAt(Point p)
    {
        for (int i = 0; i < mainPanel.getComponentCount(); i++)
        {
            if (mainPanel.getComponent(i) instanceof NewBlfButton &&
                    ((NewBlfButton) mainPanel.getComponent(i)).contains(p))
            {
                return (NewBlfButton)mainPanel.getComponent(i);
            }
        }
        return null;
    }

    /**
     * Dialling happens on press, not click, and only for a button whose model, contact and dial
     * number are all present.
     */
    public void mousePressed(NewBlfButton button, MouseEvent e) {
        Controller.getInstance().getLogger().LogStandard(this.getClass(),"mousePressed","x:" + e.getX() + ",y:" + e.getY());

        // modifiers 18: ctrl held with left button
        if (e.getButton() == MouseEvent.BUTTON1 && e.getModifiers() != 18)
        {
            Controller.getInstance().getLogger().LogStandard(this.getClass(),"mouseClicked","clicked on button");
            if (button != null && button.getButtonModel() != null && button.getButtonModel().getContact() != null &&
                    button.getButtonModel().getContact().getDialNum() != null)
            {
                Date now = new Date();
                // Throttles dialling to one call per 1000 ms: a second press 600 ms after a dial
                // is ignored, and lastMakecall keeps the time of the earlier dial.
                if (now.getTime() - lastMakecall.getTime() > 1000)
                {
                    Controller.getInstance().getLogger().LogStandard(this.getClass(),"mouseClicked","before make/transfer call");
                    // An internal contact whose dial number equals its extension is dialled as "U"
                    // plus the canonical number with false as the flag, and every other contact is
                    // dialled by its canonical number with true.
                    if (button.getButtonModel().getContact().getContactSource() == 0 &&
                            button.getButtonModel().getContact().getDialNum().equals
                                    (button.getButtonModel().getContact().getContactPhoneExtension()))
                    {
                        Controller.getInstance().getCallManager().makeCall("U" + button.getButtonModel().getContact().
                                getDialNum().getCanonicalNumber(), false,
                                Application.getInstance().getMainWindow(),
                                Application.getInstance().getMainWindow());
                    }
                    else
                    {
                        Controller.getInstance().getCallManager().makeCall(
                                button.getButtonModel().getContact().getDialNum().getCanonicalNumber(),
                                true,
                                Application.getInstance().getMainWindow(),
                                Application.getInstance().getMainWindow());
                    }
                    // Updated only after a dial attempt, so ignored or empty presses do not
                    // restart the one-second window.
                    lastMakecall = now;
                }
            }
            else
            {
                Controller.getInstance().getLogger().LogStandard(this.getClass(),"mouseClicked","clicked on empty button");
            }
        }
        else if (e.getButton() == MouseEvent.BUTTON1 && e.getModifiers() == 18)
        {
            // The move cursor stays until mouseReleased clears it.
            this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
            srcButton = button;
            Controller.getInstance().getLogger().LogStandard(this.getClass(),"mouseClicked","Ctrl key down");
        }
    }

    public void mouseReleased(NewBlfButton destButton, MouseEvent e)
    {
        this.setCursor(null);
        if (e.getModifiers() == 18 && srcButton != null && srcButton.getButtonModel()
                != null && srcButton.getButtonModel().getContact() != null)
        {
            // The button passed in is dropped, and the target is taken from whatever component of
            // mainPanel is under the mouse at release.
            destButton = null;
            Point mousePos = mainPanel.getMousePosition();
            Component comp = mousePos != null ? mainPanel.getComponentAt(mousePos) : null;
            if (comp != null && comp instanceof NewBlfButton)
            {
                destButton = (NewBlfButton) comp;
            }

            // move the contact onto an empty button under the mouse
            if (destButton != null && destButton.getButtonModel() != null && destButton.getButtonModel().getContact() == null)
            {
                // The contact moves only onto a button that has a model but no contact, so
                // releasing over an occupied button changes nothing.
                destButton.getButtonModel().setContact(srcButton.getButtonModel().getContact());
                srcButton.getButtonModel().setContact(null);

                // Both models are saved after the move, and then both buttons are rebuilt and
                // repainted to show their new contacts.
                srcButton.getButtonModel().save();
                destButton.getButtonModel().save();

                srcButton.initAndUpdate();
                destButton.initAndUpdate();
                // Calls the target's mouseEntered handler with a null event once the contact has
                // landed.
                destButton.mouseEntered(null);
                srcButton.repaint();
                destButton.repaint();
            }
        }

    }

    public void mouseClicked(NewBlfButton button, MouseEvent e)
    {
        System.out.println("mouseClicked: " + button);
        // Popups are placed at the mouse position relative to this panel, not relative to the
        // clicked button.
        Point position = getMousePosition();
        // A click with modifiers 18 also records the source button, just as mousePressed does.
        if(e.getButton() == MouseEvent.BUTTON1 && e.getModifiers() == 18)
        {
        	srcButton = button;
        }
        // A right click hides the contact tip first; internal contacts (source 0) get
        // InternalContactMenu, other contacts get ExternalContactMenu, and buttons without a
        // contact or model get the shared empty-button menu.
        if (Application.isRightClickEvent(e))
        {
            Application.getInstance().getMainWindow().hideContactTip();
            if(button != null && button.getButtonModel() != null && button.getButtonModel().getContact() != null)
            {

                if(button == null || button.getButtonModel() == null)
                    return;

                if (button.getButtonModel().getContact() != null &&
                        button.getButtonModel().getContact().getContactSource() == 0)
                {
                    internalMenu = new InternalContactMenu((button.getButtonModel()), button);
                    internalMenu.show(NewBlfPanel.this, position.x, position.y);
                }
                else if (button.getButtonModel() != null )
                {
                    externalMenu = new ExternalContactMenu((button.getButtonModel()), button);
                    externalMenu.show(NewBlfPanel.this, position.x, position.y);
                }
            }
            else
            {
                emptyMenu.setButton(button);
                emptyMenu.show(NewBlfPanel.this, position.x, position.y);
            }
        }
    }

    public void mouseExited(NewBlfButton button, MouseEvent e) {
        Application.getInstance().getMainWindow().hideContactTip();
    }

    /**
     * Returns false while any of the three menus is visible, and true otherwise.
     */
    public boolean canShowPopup()
    {
        if ( (emptyMenu != null && emptyMenu.isVisible()) ||
            (internalMenu != null  && internalMenu.isVisible()) ||
            (externalMenu != null && externalMenu.isVisible()) )
            return false;
        else
            return true;
    }

    /**
     * Re-reads the picture setting with the same rule as the constructor, then calls updateButton
     * on every button.
     */
    public void updateBlfButtons()
    {
        String showUserImages = Application.getInstance().getClientSettings().getString("show_user_pictures_blf");
        classicBlf = showUserImages != null && showUserImages.trim().equals("0");
        for (int i = 0; i < mainPanel.getComponentCount(); i++)
        {
            ((NewBlfButton) mainPanel.getComponent(i)).updateButton();
        }
    }
}
