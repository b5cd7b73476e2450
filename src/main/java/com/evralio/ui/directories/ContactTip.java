/*
 * Shows a borderless, always-on-top popup window that describes one contact: an avatar circle with
 * initials or a picture on the left, and on the right the name, number, company, presence, an
 * active-call block, a status message, online state and call forwarding. Callers pass a favorite,
 * user, system directory entry or contact item to initContactPanel, which unwraps favorites, picks
 * the matching init method, packs the window and remembers the contact so that a repeat call is
 * skipped until resetContact clears it. For users, an event subscriber rebuilds the panel when the
 * shown user changes, and a timer listener refreshes the call duration on each tick. setLocation
 * keeps the tip inside the window under the mouse pointer.
 */
package com.evralio.ui.directories;

import com.evralio.application.Application;
import com.evralio.login.RoundedPanel;
import com.evralio.theme.ThemeController;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.ITimmerListener;
import evralio.vsl.backend.callmanager.CallManager;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.favorite.FavoriteItem;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserCallStatusEntry;
import evralio.vsl.backend.users.UserEventAdapter;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Diese Klasse führt ein TooltipWindows aus.
 */
public class ContactTip extends JWindow implements ITimmerListener{

	private static final long serialVersionUID = 1L;


	private RoundedPanel contactIconPanel;

	/**
	 * Shows either the contact's initials as text or a scaled profile picture as icon, never both;
	 * initContactIconPanel switches between the two.
	 */
	private JLabel contactInitialsAndPictureLabel;

	protected JLabel nameLabel;
	protected JLabel numberLabel;
	protected JLabel companyLabel;
	protected JLabel presenceLabel;
	protected JLabel presenceMessageLabel;
	protected JLabel onlineLabel;
	protected JLabel forwardLabel;

	/**
	 * Holds the contact last shown, after any FavoriteItem unwrapping; initContactPanel uses it to
	 * skip redrawing the same contact, and resetContact clears it.
	 */
	protected Object lastContact = null;
	/**
	 * Set only by initUserPanel and reset to null on each initContactPanel call, so it is non-null
	 * only while a user is shown; the event handler and timmerFired act only on this user.
	 */
	private UserItem userItem;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Holds two rows, the other party's name and number, then company and running duration; it is
	 * visible only while call details may be shown for a user in a call state.
	 */
	private JPanel activeCallContactPanel;
	private JLabel lblTalkToName;
	private JLabel lblTalkToNumber;
	private JLabel lblTalkToCompany;
	private JLabel lblTalkToDuration;

	/**
	 * Caches, per user ID, whether call details may be shown; allowUserCallDetails fills it and
	 * the reload event in CustomUserEventHandler removes entries.
	 */
	private HashMap<Long, Boolean> allowUserCallDetails;

	public ContactTip(Frame frame) {
		setType(Type.POPUP);
		setFocusableWindowState(false);		// prevents focus from moving to the tool tip
		// The labels are built here, before the user event handler and timer listener are
		// registered, because both write to these labels.
		getContentPane().add(createMainPanel());

		setMinimumSize(new Dimension(200, 72));
		// register defaultevent handler
		Controller.getInstance().getUserManager().subscribe(new CustomUserEventHandler());
		Controller.getInstance().addTimmerListener(this);
		setAlwaysOnTop(true);
		allowUserCallDetails = new HashMap<Long, Boolean>();
	}

	
	
	private JPanel createMainPanel(){
	        ThemePanel main = new ThemePanel();
	        main.setLayout(new BorderLayout());
	        // The background and border come from the theme; if the theme has no tooltip border, a
	        // 1 px gray line is used, and a 7 px empty margin always surrounds the content.
	        main.setBackground(ThemeController.getThemeConfiguration().getComponentColor("ToolTipBackground"));
	        Border border = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("ToolTipBorder"));
	        if(border == null)
	            border = BorderFactory.createLineBorder(Color.gray, 1);
	        main.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(7, 7, 7, 7)));

	        main.add(createContactIconPanel(), BorderLayout.WEST);

	        main.add(createContactPanel(), BorderLayout.CENTER);
	        return main;
	}
	
	/**
	 * Builds the text column as a GridBagLayout with one full-width row per item, rows 0 to 6 in
	 * order: name and number, company, presence, active call, status message, online state,
	 * forwarding.
	 */
	private JPanel createContactPanel()
	{
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        panel.setOpaque(false);
        JPanel namePanel = new JPanel(new BorderLayout());
        namePanel.setOpaque(false);
        nameLabel = new JLabel();
        numberLabel = new JLabel();
        companyLabel = new JLabel();
        presenceLabel = new JLabel();
        presenceMessageLabel = new JLabel();
        onlineLabel = new JLabel();
        forwardLabel = new JLabel();
		
        // Hidden until initUserPanel finds an active call that the user allows to be shown; the 23
        // px left inset lines it up under the presence text beside its 16 px icon.
        activeCallContactPanel = new JPanel(new GridLayout(2,1));
        activeCallContactPanel.setVisible(false);
        activeCallContactPanel.setOpaque(false);
        activeCallContactPanel.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));

        JPanel contactNamePanel = new JPanel(new BorderLayout());
        contactNamePanel.setOpaque(false);
        
        JPanel contactCompanyNamePanel = new JPanel(new BorderLayout());
        contactCompanyNamePanel.setOpaque(false);
        
        lblTalkToName = new JLabel();
        lblTalkToNumber = new JLabel();
        lblTalkToCompany = new JLabel();

        // Starts at 00:00:00; timmerFired overwrites it while a call is active.
        lblTalkToDuration = new JLabel("00:00:00");
        lblTalkToDuration.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        
        companyLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 0));

        
        // Every label shares the theme text color, except the other party's company, which is
        // gray.
        nameLabel.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
        numberLabel.setForeground(nameLabel.getForeground());
        companyLabel.setForeground(nameLabel.getForeground());
        presenceLabel.setForeground(nameLabel.getForeground());
        onlineLabel.setForeground(nameLabel.getForeground());
        forwardLabel.setForeground(nameLabel.getForeground());
        presenceMessageLabel.setForeground(nameLabel.getForeground());

        lblTalkToName.setForeground(nameLabel.getForeground());
        lblTalkToNumber.setForeground(nameLabel.getForeground());
        lblTalkToCompany.setForeground(Color.GRAY);
        lblTalkToDuration.setForeground(nameLabel.getForeground());
        
        nameLabel.setFont(ThemeFonts.getFont13Bold());
        numberLabel.setFont(ThemeFonts.getFont13());
        companyLabel.setFont(ThemeFonts.getFont13());
        presenceLabel.setFont(ThemeFonts.getFont12());
        onlineLabel.setFont(ThemeFonts.getFont12());
        forwardLabel.setFont(ThemeFonts.getFont12());

        
        lblTalkToName.setFont(ThemeFonts.getFont12());
        lblTalkToNumber.setFont(ThemeFonts.getFont12());
        lblTalkToCompany.setFont(ThemeFonts.getFont12());
        lblTalkToDuration.setFont(ThemeFonts.getFont12());
        
        
        presenceMessageLabel.setFont(ThemeFonts.getFont12Italic());
        presenceMessageLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 0));
        nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        onlineLabel.setIconTextGap(5);
        forwardLabel.setIconTextGap(5);

        onlineLabel.setBorder(BorderFactory.createEmptyBorder(5, 2, 0, 0));
        presenceLabel.setBorder(BorderFactory.createEmptyBorder(5, 2, 0, 0));
        forwardLabel.setBorder(BorderFactory.createEmptyBorder(5, 2, 0, 0));
        namePanel.add(nameLabel, BorderLayout.CENTER);
        namePanel.add(numberLabel, BorderLayout.EAST);

        contactNamePanel.add(lblTalkToName, BorderLayout.CENTER);
        contactNamePanel.add(lblTalkToNumber, BorderLayout.EAST);

        contactCompanyNamePanel.add(lblTalkToCompany, BorderLayout.CENTER);
        contactCompanyNamePanel.add(lblTalkToDuration, BorderLayout.EAST);
        
        activeCallContactPanel.add(contactNamePanel);
        activeCallContactPanel.add(contactCompanyNamePanel);
       
        
        
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        panel.add(namePanel, c);
        c.gridy = 1;
        panel.add(companyLabel, c);
        c.gridy = 2;
        panel.add(presenceLabel, c);
        c.gridy = 3;
        panel.add(activeCallContactPanel, c);
        c.gridy = 4;
        panel.add(presenceMessageLabel, c);
        c.gridy = 5;
        panel.add(onlineLabel, c);
        c.gridy = 6;
        panel.add(forwardLabel, c);
        
        // The constraints arrive with gridy still at 6, so a subclass adding rows should continue
        // from gridy 7 to place them below forwarding.
        addAttendantProperties(panel, c);

        return panel;
	}
	
	/**
	 * Hook for subclasses to add further rows to the contact panel; it adds nothing here.
	 */
	protected void addAttendantProperties(JPanel panel, GridBagConstraints c) {
	
 	}

	private Component createContactIconPanel(){
		
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        // The icon panel is fixed at 60 by 60 px; that width is also the target size for scaled
        // pictures and the fallback icon in initContactIconPanel.
        contactIconPanel = new RoundedPanel(60, null);
        contactIconPanel.setBackground(ThemeController.getThemeConfiguration().getComponentColor("ToolTipBackground"));
        contactIconPanel.setLayout(new BorderLayout());
        contactIconPanel.setPreferredSize(new Dimension(60, 60));

        contactInitialsAndPictureLabel = new JLabel();
        contactInitialsAndPictureLabel.setFont(ThemeFonts.getFont30());
        contactInitialsAndPictureLabel.setHorizontalAlignment(SwingConstants.CENTER);
        contactInitialsAndPictureLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        contactInitialsAndPictureLabel.setForeground(Color.WHITE);
        
    	contactIconPanel.add(contactInitialsAndPictureLabel);
        // Placed NORTH so the avatar stays at the top when the text column grows taller than 60
        // px.
        panel.add(contactIconPanel, BorderLayout.NORTH);
		
        return panel;
	}
	
	
	/**
	 * Fills the tip with the given contact; returns false if there is nothing to show or it is already shown
	 */
	public boolean initContactPanel(Object contact) {
		if(contact==null)
			return(false);
		if(lastContact!=null) {
			if (lastContact.equals(contact)) {
				return false;
			}
		}

		// Stays -1 unless the contact is a favorite with a preferred phone index;
		// initContactItemPanel then falls back to the first available phone.
		int phoneIndex = -1;

		if(contact instanceof FavoriteItem)
		{
			phoneIndex = ((FavoriteItem)contact).getPrefredPhoneIndex();
			// The comparison is repeated after unwrapping: the first check catches the same
			// favorite passed again, and this one catches a favorite whose wrapped contact is
			// already shown, since lastContact holds the unwrapped value.
			contact = ((FavoriteItem)contact).getCi();
		}

		if (lastContact!=null) {
			if (lastContact.equals(contact)) {
				return false;
			}
		}
		// Cleared so the timer and user events stop acting on a user who is no longer shown; only
		// initUserPanel sets it again.
		userItem = null;
		if(contact instanceof UserItem)
		{
			UserItem ui = (UserItem)contact;
			initUserPanel(ui);

		} else if(contact instanceof SystemDirectoryEntry)
		{
			SystemDirectoryEntry si = (SystemDirectoryEntry)contact;
			initSystemUserPanel(si);
		}
		else if(contact instanceof ContactItem)
		{
	        ContactItem ci = (ContactItem)contact;
			// A contact item with source 0 is shown as a user: its entry ID is parsed as a user ID
			// and the user is looked up in the user manager.
			if(ci.getContactSource() == 0){
				UserItem ui = Controller.getInstance().getUserManager().getUser(Application.parseInt(ci.getEntryID()));
				initUserPanel(ui);
			}
			else
				initContactItemPanel(ci, phoneIndex);
		}
		// The window is packed and the contact remembered even when the object matches none of the
		// handled types, so the call still returns true.
		this.pack();
		lastContact = contact;
		return true;
	}

	/**
	 * Clears the remembered contact only if it equals the given one, so the next initContactPanel
	 * call with it redraws the tip instead of returning false.
	 */
	public void resetContact(Object contact){
		if (lastContact!=null && contact!=null)				
			if(lastContact.equals(contact))
				lastContact = null;
	}


	/**
	 * Rebuilds every user-related label; the event handler calls it again for the shown user, so
	 * it must reset every label it can change, as each branch below does.
	 */
	private void initUserPanel(UserItem ui) {

		if(ui == null)
			return;
		userItem = ui;
		// The image may not be loaded yet and come back null, so initials are shown at first; the
		// onUserImageLoaded event then re-runs this method and the picture replaces them.
		Object userImage = ui.getUserImageAsyn(Application.getInstance().getImageConverter());     
    	initContactIconPanel(ui.getUserFullname(), (userImage!=null) ? (ImageIcon)userImage : null);
    	setContactName(ui.getUserFullname());
    	numberLabel.setText(ui.getUserExtension().getDisplayNumber());
    	companyLabel.setText(ui.getDepartmentName());
    	// Offline is the default; only an online status of exactly 1 switches the label to online.
    	onlineLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("Presence_UserOffline", 16));
    	
    	onlineLabel.setText(Controller.getInstance().getDictionary().getPhrase("offline"));

    	
    	if(ui.getUserOnlineStatus() == 1)
    	{
    		onlineLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("Presence_UserOnline", 16));
        	onlineLabel.setText(Controller.getInstance().getDictionary().getPhrase("online"));
    	}
    	forwardLabel.setText("");
    	forwardLabel.setIcon(null);
    	// Forwarding is shown only for a non-null forwarded number whose display text is not
    	// blank; a voicemail destination shows a phrase instead of the number.
    	if (ui.getForwardedNum() != null && ui.getForwardedNum().getDisplayNumber().trim().length() > 0) {
    		forwardLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("DEVICE_Redirect", 16));
    		if (CallManager.isVoicemailNumber(ui.getForwardedNum()))
    			forwardLabel.setText(Controller.getInstance().getDictionary().getPhrase("setup_forwarding_destinationVoiceMail"));
    		else
    			forwardLabel.setText(ui.getForwardedNum().getDisplayNumber());
    	}    

    	presenceLabel.setIcon(GraphicsTools.getUserAbsoluteStateImage(ui, 16));
    	
    	if(userItem!=null) {
    		// states 11 to 14 are the call related states
    		if(
    				userItem.getUserAbsolouteState() == UserItem.STATE_TALKING ||
    				userItem.getUserAbsolouteState() == UserItem.STATE_HELD ||
    				userItem.getUserAbsolouteState() == UserItem.STATE_DIALING ||
    				userItem.getUserAbsolouteState() == UserItem.STATE_RINGING
    				) {
    			// Call details need both the per-user permission from the database and an active
    			// call status; otherwise the branch below shows plain presence, as for users not
    			// in a call.
    			if (allowUserCallDetails(userItem) && hasCallDetails(userItem.getActiveCallStatus())) {
		    		activeCallContactPanel.setVisible(true);
		    		// While call details are shown the status message is hidden so that the call
		    		// block takes its place.
		    		presenceMessageLabel.setVisible(false);
		    		// The inbound or outbound text set here is replaced below by a more specific
		    		// phrase while dialing or ringing, so it remains only for talking and held.
		    		presenceLabel.setText((userItem.getActiveCallStatus().isOutbound()?
		    				Controller.getInstance().getDictionary().getPhrase("windows_traypop_outboundCall") :
		    				Controller.getInstance().getDictionary().getPhrase("windows_traypop_inboundCall")));
		    		lblTalkToNumber.setText(userItem.getActiveCallStatus().getTalkToNumber().getDisplayNumber());
		    		ContactItem ci = userItem.getActiveCallStatus().getCi();
		    		lblTalkToName.setText("");
		    		lblTalkToCompany.setText("");
		    		if (ci != null) {
		    			lblTalkToName.setText(ci.getContactFullName());
		    			lblTalkToCompany.setText(ci.getContactCompany());
		    			// If the other party's contact has no company and source 0, its entry ID
		    			// is treated as a user ID and that user's department fills the company
		    			// line.
		    			if ((ci.getContactCompany().length() == 0) && (ci.getContactSource() == 0)) {
		    				UserItem cui = Controller.getInstance().getUserManager().getUser(Application.parseInt(ci.getEntryID()));
		    				if (cui != null)
		    					lblTalkToCompany.setText(cui.getDepartmentName());
		    			}
		    		}
		    		if (userItem.getUserAbsolouteState() == UserItem.STATE_DIALING)
		    			presenceLabel.setText(Application.getPhrase("call_status_making_call", "*Making a call"));
		    		else if (userItem.getUserAbsolouteState() == UserItem.STATE_RINGING)
		    			presenceLabel.setText(Controller.getInstance().getDictionary().getPhrase("call_status_ringing"));

		    	} else {
		    		activeCallContactPanel.setVisible(false);
		    		lblTalkToName.setText("");
		    		lblTalkToNumber.setText("");
		    		lblTalkToCompany.setText("");
		    		lblTalkToDuration.setText("00:00:00");
		    		presenceLabel.setText(GraphicsTools.getUserAbsoluteStateTextShortAndONS(ui));
		    		setPresenceMessage(ui.getOfficeStatusText());
		    	}
    			
    		} else {
	    		activeCallContactPanel.setVisible(false);
	    		lblTalkToName.setText("");
	    		lblTalkToNumber.setText("");
	    		lblTalkToCompany.setText("");
	    		lblTalkToDuration.setText("00:00:00");
	    		presenceLabel.setText(GraphicsTools.getUserAbsoluteStateTextShortAndONS(ui));
	    		setPresenceMessage(ui.getOfficeStatusText());
	    	}
    	} else {
    		activeCallContactPanel.setVisible(false);
    		lblTalkToName.setText("");
    		lblTalkToNumber.setText("");
    		lblTalkToCompany.setText("");
    		lblTalkToDuration.setText("00:00:00");
    		presenceLabel.setText(GraphicsTools.getUserAbsoluteStateTextShortAndONS(ui));
    		setPresenceMessage(ui.getOfficeStatusText());
		}

    	
    	// Packing again lets the window fit the new content when an event rebuilds the panel
    	// outside initContactPanel.
    	pack();
	}
	
	/**
	 * True only for a non-null status whose isActive reports true.
	 */
	private boolean hasCallDetails(UserCallStatusEntry activeCallStatus) {
		if (activeCallStatus!=null && activeCallStatus.isActive())
			return true;
		return false;
	}



	private void initSystemUserPanel(SystemDirectoryEntry si)
	{
		if(si==null)
			return;
		// Missing names become empty strings before joining, so a first name alone gives no
		// trailing space after trim.
		String name = (Application.notNull(si.getFirstname()) + " " + Application.notNull(si.getLastname())).trim();	
		// The avatar is built from the joined name before the extension fallback below, so the
		// extension only replaces the name label.
		initContactIconPanel(name, null);
    	if(name.length()==0)
    		name = Application.notNull(si.getExtension());
    	
    	setContactName(name);
    	numberLabel.setText(Application.notNull(si.getExtension()));
    	// The system directory type picks the icon; presence, online, forwarding and the status
    	// message are cleared because the user panel may have set them.
    	presenceLabel.setIcon(ThemeIcons.getInstance().getSystemDirectoryIcon(si.getType()));
    	companyLabel.setText("");
    	
    	presenceLabel.setText("");
    	onlineLabel.setText("");
    	onlineLabel.setIcon(null);
    	forwardLabel.setText("");
    	forwardLabel.setIcon(null);
    	setPresenceMessage(null);
	}
	/**
	 * initialize the contactitem display panel
	 * @param ci
	 * @param phoneIndex 
	 */
	public void initContactItemPanel(ContactItem ci, int phoneIndex)
	{
    	if(ci==null)
    		return;

    	
    	String name = ci.getContactFullName().trim();   	
    	String number = "";
		initContactIconPanel(name, null);
    	setContactName(name);
    	PhoneNumber phone = null ;
    	// A preferred index from a favorite is tried first; if it gives no phone, the first
    	// available phone is used, then the email, and otherwise the number label stays empty.
    	if (phoneIndex > -1)
    		phone = ci.getPhoneNumByIndex(phoneIndex);
		if (phone == null)
			phone = ci.getFirstAvailablePhone();
    	if(phone != null)
    	{
    		number = phone.getDisplayNumber();
    	}
    	else if(ci.getContactEmail() != null)
    		number = ci.getContactEmail();
    	
    	numberLabel.setText(number);
    	companyLabel.setText("");
    	// For source 32 the company line stays empty and the icon comes from the system type; when
    	// getContactSystemType returns -1, the company text is parsed as the type instead.
    	if(ci.getContactSource()==32)
    	{
    		int systemType = ci.getContactSystemType();
    		if(systemType==-1)
    			systemType = Application.parseInt(ci.getContactCompany());
        	presenceLabel.setIcon(ThemeIcons.getInstance().getSystemDirectoryIcon(systemType));
    	}
    	else
    	{
    		companyLabel.setText(ci.getContactCompany());
    		presenceLabel.setIcon(ThemeIcons.getInstance().getContactDirectoryIcon(ci.getContactSource()));
    	}
    	presenceLabel.setText("");
    	onlineLabel.setText("");
    	onlineLabel.setIcon(null);
    	forwardLabel.setText("");
    	forwardLabel.setIcon(null);
    	setPresenceMessage(null);
	}
	
	/**
	 * Names longer than 100 characters are cut to their first 50 characters plus "..."; a
	 * 120-character name shows as 53 characters.
	 */
	private void setContactName(String name){
		if(name.length()>100)
			name = name.substring(0, 50)+"...";
		nameLabel.setText(name);
	}
	
	/**
	 * A null or blank message hides the label so its row takes no space; otherwise up to 100
	 * characters plus "..." are shown as wrapping HTML.
	 */
	private void setPresenceMessage(String statusMessage)
	{
		if(statusMessage==null || statusMessage.trim().length()==0)
		{
			presenceMessageLabel.setText("");
			presenceMessageLabel.setVisible(false);
			return;
		}
		presenceMessageLabel.setVisible(true);
		if(statusMessage.length()>100)
			statusMessage = statusMessage.substring(0, 100)+"...";
		// The text is escaped before being wrapped in HTML tags, so characters such as < and & in
		// a status message are shown as typed and not read as markup.
		presenceMessageLabel.setText("<html><body>"+escapeHtml(statusMessage)+"</body></html>");
		// The width is capped at 300 px with a fixed 40 px height, so a long message wraps; a
		// preferred width of 450 gives 300 by 40, while 120 gives 120 by 40.
		presenceMessageLabel.setPreferredSize(new Dimension(Math.min(300, presenceMessageLabel.getPreferredSize().width), 40));
	}

	/**
	 * Replaces the five HTML special characters with entities and copies every other character
	 * unchanged; "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Shows the contact's initials or profile picture in the contact icon panel
	 */
	protected void initContactIconPanel(String contactName, ImageIcon userProfilePicture) {
		
	    	// The background color is derived from the name, so the same name always gets the same
	    	// circle color; a picture later removes it.
	    	contactIconPanel.setBgColor(Application.getInstance().getColors().nameToColor(contactName));
	    	
	    	
	    	String initial = Application.getInstance().getColors().nameToLetters(contactName);
	    	// Icon, disabled icon and component name are cleared first, so nothing from the
	    	// previously shown contact remains when neither initials nor a picture apply.
	    	contactInitialsAndPictureLabel.setIcon(null);
	    	contactInitialsAndPictureLabel.setDisabledIcon(null);
	    	contactInitialsAndPictureLabel.setName(null);
	    	if (initial.length() > 0)
	    	{
		    	contactInitialsAndPictureLabel.setText(initial);
		    	contactInitialsAndPictureLabel.setName("user_initials");
	    	}
	    	// A picture takes precedence over initials, clears their text and background, and is
	    	// scaled to the 60 px panel width; without both, the unknown-source icon is shown
	    	// instead.
	    	if(userProfilePicture != null)
	    	{
	    		contactInitialsAndPictureLabel.setName("user_picture");
	    		contactInitialsAndPictureLabel.setText("");
	    		contactInitialsAndPictureLabel.setIcon(ThemeTools.scaleImage(userProfilePicture, contactIconPanel.getPreferredSize().width));
	    		contactIconPanel.setBgColor(null);
	    	}
			else if(initial.length()==0)
			{
				contactInitialsAndPictureLabel.setText("");
				contactInitialsAndPictureLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("ContactSource_Unknown", contactIconPanel.getPreferredSize().width));
			}
	}

	@Override
	public void timmerFired() {
		if(userItem != null && userItem.getActiveCallStatus()!=null && userItem.getActiveCallStatus().getStartTime()!=null && userItem.getActiveCallStatus().isActive())
		{
			String txtDur = getDuration(userItem.getActiveCallStatus().getStartTime());
			lblTalkToDuration.setText(txtDur);
		} else if(activeCallContactPanel.isVisible())
			lblTalkToDuration.setText("00:00:00");
	}

	@Override
	public void dateShifted(Date oldDate, Date newDate) {
	
	}

	@Override
	public int getTimmerInterval() {
		return 1;
	}
	
	/**
	 * Creates the HH:mm:ss formatter on first use and reuses it for each timer tick.
	 */
	private SimpleDateFormat getTimeFormat() {
		if (this.simpleDateFormat==null)
			this.simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
		return(this.simpleDateFormat);
	}
	
	/**
	 * Turns the seconds elapsed since the start into HH:mm:ss by parsing midnight with the same
	 * formatter, adding the seconds and formatting again; 3725 seconds give 01:02:05, and only
	 * hours of the day are shown, so 25 hours give 01:00:00.
	 */
	private String getDuration(Date dtStart) {

		Date now = new Date();
		// Whole seconds are used, so a call under one second old gives 0 and shows 00:00:00.
		int _talkTime = (int)((now.getTime() - dtStart.getTime())/1000);		
		if(_talkTime == -1){
			return ("00:00:00");
		}
			
		if(_talkTime == 0) {		
			return ("00:00:00");
		}
		else {	

			Date t;
			try {
				t = getTimeFormat().parse("00:00:00");
				
			  // Parse and format use the same pattern and time zone, so the base time is local
			  // midnight and the time zone offset cancels out.
			  return getTimeFormat().format(new Date(t.getTime()+_talkTime*1000));		
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return ("00:00:00");
	}
	
	
	/**
	 * Every event compares with == against the shown userItem, so only that same UserItem instance
	 * triggers a rebuild; events for other users are ignored.
	 */
	private class CustomUserEventHandler extends UserEventAdapter {
		
		@Override
		public void OnEventUserReloaded(UserItem user) {
			System.err.println("OnEventUserReloaded: "+user);
			if (user!=null)
				if (allowUserCallDetails.containsKey(user.getUserID()))
					allowUserCallDetails.remove(user.getUserID());
		}

		@Override
		public void onUserImageLoaded(UserItem user) {
			if (userItem!=null) {
				if (user == userItem) {
					initUserPanel(user);
				}
			}
		}

		@Override
		public void OnEventUserLoaded(UserItem user) {
			if (userItem!=null) {
				if (user == userItem) {
					initUserPanel(user);
				}
			}
		}
		
		@Override
		public void OnEventUserPresenceChanged(UserItem user, int oldStatus, int newStatus) {
			if (userItem!=null) {
				if (user == userItem) {
					initUserPanel(user);
				}
			}
		}
		
		@Override
		public void OnEventUserDeviceStateChanged(UserItem user, int oldStatus, int newStatus) {
			if (userItem!=null) {
				if (user == userItem) {
					initUserPanel(user);
				}
			}
		}
		
		@Override
		public void OnEventUserDetailsChanged(UserItem user) {
			if (userItem!=null) {
				if (user == userItem) {
					initUserPanel(user);
				}
			}
		}

		@Override
		public void onEventUserStatTextChanged(UserItem user) {
			if (userItem!=null) {
				if (user == userItem) {
					initUserPanel(user);
				}
			}
		}
	}
	
	/**
	 * The result is cached per user ID, including false when the query finds no row. A failed
	 * query returns false without caching, so it is retried the next time.
	 * Only a stored value of exactly "1" allows the call details. The cache entry is dropped only
	 * when that user is reloaded.
	 */
	private boolean allowUserCallDetails(UserItem ui) {
		if (ui==null)
			return(false);
		
		if (allowUserCallDetails.containsKey(ui.getUserID()))
			return (allowUserCallDetails.get(ui.getUserID()));
		
		String val = null;
		
		try {
			String sql = "SELECT uc_value FROM tbluserconfig where uc_user_id="+
			ui.getUserID()+" AND uc_entry_type="+35008;
			IResultSet rs = Controller.getInstance().getDatabase().getRS(sql);
			if (rs.next()) {
				val = rs.getString("uc_value");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return(false);
		}
				
		allowUserCallDetails.put(ui.getUserID(), (val!=null && val.equals("1")));
		
		return(allowUserCallDetails.get(ui.getUserID()));
	}
	
	/**
	 * Returns the first screen whose bounds contain the point, with both edges inclusive, or the
	 * default screen when none does.
	 */
	private GraphicsDevice getCurrentScreen(int x, int y) {

		GraphicsDevice screens[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();


		for (GraphicsDevice screen : screens) {

			Rectangle rect = screen.getDefaultConfiguration().getBounds();

			if (x >= rect.x && y >= rect.y && x <= rect.x + rect.width && y <= rect.y + rect.height) {
				return screen;
			}
		}
		return(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice());
	}

	/**
	 * Looks at JFrames first and then at all windows, each from the end of the list backwards,
	 * returning the first whose bounds contain the pointer, or null.
	 */
	private static Window getFrameAtMousePosition() {

		Point mouseLocation = MouseInfo.getPointerInfo().getLocation();

		Frame[] frames = Frame.getFrames();
		for (int i=frames.length-1;i>=0;i--) {
			Frame frame = frames[i];
			if (frame instanceof JFrame) {
				Rectangle bounds = frame.getBounds();
				if (bounds.contains(mouseLocation)) {
					return((JFrame)frame);
				}
			}
		}

		Window[] windows = Dialog.getWindows();
		for (int i=windows.length-1;i>=0;i--) {
			Window window = windows[i];
			if (window instanceof Window) {
				Rectangle bounds = window.getBounds();
				if (bounds.contains(mouseLocation)) {
					return(window);
				}
			}
		}


		return(null);
	}

	/**
	 * Keeps the tip horizontally inside the window under the mouse, or the main window when none
	 * is found or the lookup throws, with a 10 px right margin when gap is set and 1 px otherwise.
	 */
	public void setLocation(int x, int y,boolean gap)
	{
		Rectangle frameBounds = Application.getInstance().getMainWindow().getBounds();
		try {
			Window f = getFrameAtMousePosition();
			if (f!=null)
				frameBounds = f.getBounds();
		} catch(Exception _e) {

		}
		int width = getPreferredSize().width;
		int height = getPreferredSize().height;
		// The current width is used when it exceeds the preferred width, so a tip that was sized
		// larger is not pushed past the right edge.
		if(getSize().width>width)
			width = getSize().width;

		int g = gap ? 10 : 1;

		if(x<frameBounds.x)
			x = frameBounds.x;

		// For a window at x 0 with width 800, a 250 px tip asked at x 700 without gap moves to 800
		// - 250 - 1 = 549; with gap it moves to 540.
		if(x + width>frameBounds.x + frameBounds.width - g)
			x = (frameBounds.x + frameBounds.width) - width - g;

		// When y lies below frame top + frame height/2, the tip is placed above the point, with
		// its bottom 15 px above y.
		if(y > frameBounds.y + frameBounds.height/2)
			y = y-height-15;
		super.setLocation(x, y);
	}

	/**
	 * Plain setLocation calls are routed through the clamping version with the 1 px margin.
	 */
	@Override
	public void setLocation(int x, int y)
	{
		setLocation(x, y, false);
	}
	
	/**
	 * Places the tip exactly at the given point, without the clamping or flipping done by
	 * setLocation.
	 */
	public void setStaticLocation(int x,int y) {
		super.setLocation(x,y);
	}
}
