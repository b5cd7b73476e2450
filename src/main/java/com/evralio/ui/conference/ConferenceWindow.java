/*
 * Runs the conferences window: a header with an editable name and toolbar, a list of the user's
 * conferences and scheduled calls on the left, a connected-participants view with a status bar in
 * the centre, and a card panel for participants or information on the right. At most one of
 * selectedConference and selectedScheduledCall is set at a time, because loadConference clears the
 * scheduled call and loadScheduledCall clears the conference. The window registers with the
 * application and with the controller's conference, licensing, scheduled-call and user managers,
 * then reacts to their callbacks. Most callbacks update the list for any model but touch the rest
 * of the UI only when the model is the selected instance. After each state change,
 * updateActionButtons recomputes the toolbar, and a timer listener keeps the remaining-time label
 * current while a conference is selected.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.JTextFieldLimit;
import com.evralio.ui.conference.dialog.ConferenceInvitationDialog;
import com.evralio.ui.conference.dialog.ExtendTimeDialog;
import com.evralio.ui.conference.dialog.StopConferenceDialog;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.ITimmerListener;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.conference.IConferenceListener;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.licensing.LicenseInfo;
import evralio.vsl.backend.licensing.LicensingListener;
import evralio.vsl.backend.schedulecalls.IScheduledCall;
import evralio.vsl.backend.schedulecalls.ScheduleCallItem;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;
import evralio.vsl.backend.users.IUserEvent;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import old.etellicom.vsl.ui.traypop.handlers.ScheduleDialHandler;

/**
 * One instance receives conference, licensing, scheduled-call and user events through the four
 * listener interfaces; many scheduled-call and user callbacks are empty and only a few drive the
 * UI.
 */
public class ConferenceWindow  extends JFrame implements IConferenceListener, LicensingListener, IScheduledCall, IUserEvent{

	private static final long serialVersionUID = 1L;
	private JPanel statusPanel;
	private JLabel statusLabel;
	/**
	 * timeLabel shows the remaining time and opens the extend dialog on click; recordingLabel and
	 * collaborationLabel are indicators placed before it in the status bar.
	 */
	private JLabel timeLabel,recordingLabel, collaborationLabel;

	/**
	 * Uses a CardLayout holding the "participants", "information" and "schedules" cards; it is
	 * hidden until the participants or information toggle is selected.
	 */
	private JPanel rightMenuPanel;
	private ConferenceParticipantsPanel conferenceParticipantsPanel;
	private ConferenceInformationPanel conferenceInformationPanel;
	private MyConferencesPanel myConferencesPanel;
	/**
	 * Holds the last setup window opened; closeSetup disposes a visible one before each new
	 * instance is created, so normally only one is on screen.
	 */
	private SetupConferenceWindow setupConferenceWindow;

	/**
	 * At most one of these two selections is non-null; every loader and removal path below
	 * preserves that.
	 */
	private ScheduleCallItemNew selectedScheduledCall;
	private ConferenceModel selectedConference;
	private ConferenceOptionsMenu conferenceOptionsMenu;

	private JTextField conferenceNameField;
	private JLabel conferenceIcon;
	private ThemeLabel editButton,recordButton,collaborateButton;
	private ThemeLabel infoButton;
	private ThemeLabel participantsButton;
	private ConferenceConnectedParticipantsPanel conferenceConnectedParticipantsPanel;
	private ThemeButton startButton;

	/**
	 * The window registers itself with Application before any UI exists, then builds the panels,
	 * then sizes the frame in init. Each manager that is null is skipped, so the window then
	 * receives no events from that manager.
	 */
	public ConferenceWindow()
	{
		
		Application.getInstance().setConferenceWindow(this);
		this.add(createMainPanel());
		init();
		if (Controller.getInstance().getConferenceManagerNew() != null)
			Controller.getInstance().getConferenceManagerNew().addListener(this);
		if (Controller.getInstance().getLicensingManager() != null)
			Controller.getInstance().getLicensingManager().addLicensingListener(this);
		if (Controller.getInstance().getScheduleCallManager() != null)
			Controller.getInstance().getScheduleCallManager().addScheduledCallListener(this);
		if (Controller.getInstance().getUserManager() != null){
			Controller.getInstance().getUserManager().subscribe(this);
		}
	}


	/**
	 * Restores the frame bounds saved under "conferencewindow"; on first use it computes a screen
	 * rectangle and stores it, so later runs reuse the same bounds.
	 */
	public void init()
	{
		Controller.getInstance().getLogger().LogStandard(getClass(),"init()","start init conference frame");

		Rectangle rect = Application.getInstance().getClientSettings().getRect("conferencewindow");
		if(rect==null){
			rect = GraphicsTools.getScreenRectangle(this);
			Application.getInstance().getClientSettings().setRect("conferencewindow", rect);
		}else{
			// When GraphicsTools.checkLocation returns null for the saved location, the frame is
			// moved to the origin but keeps its saved width and height.
			Point point = GraphicsTools.checkLocation(rect.getLocation());
			if (point == null)
				rect.setLocation(0, 0);
		}

		setBounds(rect);

		// If the bounds are at least as wide or as tall as the default screen's display mode, for
		// example 1920x1080 bounds on a 1920x1080 screen, the frame starts maximized. Any
		// exception from the graphics queries is swallowed so that construction still finishes.
		try{
			final GraphicsDevice gd = 
					GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			int width = gd.getDisplayMode().getWidth();
			int height = gd.getDisplayMode().getHeight();
			if(rect.getWidth()>=width||rect.getHeight()>=height)
				setExtendedState(getExtendedState() | Frame.MAXIMIZED_BOTH);
		}catch (Exception e) {
		}

		ThemeIcons.getInstance().setFrameIcons(this, "Conference_Managed",ThemeColors.getInstance().getAccentColor());
		setTitle(Application.getPhrase("conferences","Conferences"));
		// The minimum of 1100x700 keeps room for the 320-pixel list, the 340-pixel side panel and
		// the centre view.
		setMinimumSize(new Dimension(1100, 700));
		// Only windowClosing does work: it asks the main window to hide the conference view. No
		// default close operation is set here, so JFrame's default of hiding the frame also
		// applies.
		addWindowListener(new WindowListener()
		{
			public void windowActivated(WindowEvent arg0){}
			public void windowClosed(WindowEvent arg0){}
			public void windowClosing(WindowEvent arg0)
			{
				if(!Application.getInstance().hasMainWindow())
					return;
				Application.getInstance().getMainWindow().hideConference();
			}
			public void windowDeactivated(WindowEvent arg0){}
			public void windowDeiconified(WindowEvent arg0){}
			public void windowIconified(WindowEvent arg0){}
			public void windowOpened(WindowEvent arg0){}
		});
		// The frame stays hidden after construction; updateActionButtons makes it visible when the
		// selected conference becomes active.
		setVisible(false);
	}

	
	
	/**
	 * Creates every panel and label that the other methods use, so it must run before init and
	 * before any load or listener call. The layout places the header north, the conference list
	 * west, the side cards east and the connected participants in the centre.
	 */
	public JPanel createMainPanel()
	{
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setOpaque(true);
		topPanel.setBackground(ThemeColors.getInstance().getTitleHeaderBackground());
		topPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,ThemeColors.getInstance().getAppBorderColor()));
		JPanel conferenceNamePanel = new JPanel(new BorderLayout()); 
		conferenceNamePanel.setOpaque(false);
		conferenceNamePanel.setPreferredSize(new Dimension(500,50));
		conferenceIcon = new JLabel(ThemeIcons.getInstance().getThemeIcon("Conference_Managed",35, ThemeColors.getInstance().getTitleHeaderForeground()));
		// The original icon is kept as the disabled icon so that mouseExited can restore it after
		// mouseEntered swaps in the Edit icon.
		conferenceIcon.setDisabledIcon(conferenceIcon.getIcon());
		conferenceIcon.setPreferredSize(new Dimension(50,50));
		conferenceIcon.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
		conferenceNameField = new JTextField();
		conferenceNameField.setDocument(new JTextFieldLimit(100));
		conferenceNameField.setForeground(ThemeColors.getInstance().getTitleHeaderForeground());
		conferenceNameField.setDisabledTextColor(ThemeColors.getInstance().getTitleHeaderForeground().brighter());
		conferenceNameField.setFont(ThemeFonts.getFont16Bold());
		conferenceNameField.setBorder(null);
		conferenceNameField.setBackground(ThemeColors.getInstance().getTitleHeaderBackground());
		conferenceNameField.setCaretColor(ThemeColors.getInstance().getTitleHeaderForeground());
		// Stays disabled until loadConference or loadScheduledCall decides the selection's name
		// may be edited.
		conferenceNameField.setEnabled(false);
		conferenceNameField.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseExited(MouseEvent e) {
				// Restores the header icon only when the current icon is not already the kept
				// original, which is a reference comparison.
				if(conferenceIcon.getDisabledIcon()!=null && conferenceIcon.getDisabledIcon()!=conferenceIcon.getIcon()){
					conferenceIcon.setIcon(conferenceIcon.getDisabledIcon());
				}

			}
			@Override
			public void mouseEntered(MouseEvent e) {
				if(conferenceNameField.isEnabled()){
					conferenceIcon.setIcon(ThemeIcons.getInstance().getThemeIcon("Edit",25, ThemeColors.getInstance().getTitleHeaderForeground()));
				}
			}
		});
		
		// Pressing Enter saves the trimmed text as the name of the selected conference, or else of
		// the selected scheduled call. When neither is selected, nothing happens.
		conferenceNameField.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(selectedConference!=null){
					selectedConference.setConferenceName(conferenceNameField.getText().trim());
					Controller.getInstance().getConferenceManagerNew().saveConference(selectedConference);
					
				}else if (selectedScheduledCall != null) {
					selectedScheduledCall.setName(conferenceNameField.getText().trim());
					Controller.getInstance().getScheduleCallManager().updateScheduledCall(selectedScheduledCall);
				}
				
				
			}
		});

		// "Before", "Center" and "After" are the string values of BorderLayout's
		// BEFORE_LINE_BEGINS, CENTER and AFTER_LINE_ENDS constraints.
		conferenceNamePanel.add(conferenceIcon,"Before");
		conferenceNamePanel.add(conferenceNameField,"Center");
		topPanel.add(conferenceNamePanel,"Before");
		topPanel.add(createActionsMenu(),"After");

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);

		// The toolbar listener shows the cards by these exact names, so renaming a card requires
		// changing the matching show call.
		rightMenuPanel = new JPanel(new CardLayout());
		rightMenuPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0,ThemeColors.getInstance().getAppBorderColor()));
		rightMenuPanel.setOpaque(false);
		conferenceParticipantsPanel = new ConferenceParticipantsPanel(this);
		conferenceInformationPanel = new ConferenceInformationPanel(this);
		rightMenuPanel.add(conferenceParticipantsPanel, "participants");
		rightMenuPanel.add(conferenceInformationPanel, "information");
		rightMenuPanel.add(new ConferenceSchedulesPanel(), "schedules");

		statusPanel = createStatusPanel();
		// The status bar height is forced to 25 pixels. The bar stays hidden until setStatusText
		// receives non-empty text.
		statusPanel.setPreferredSize(new Dimension((int)statusPanel.getPreferredSize().getWidth(), 25));
		statusPanel.setVisible(false);
		
		conferenceConnectedParticipantsPanel=new ConferenceConnectedParticipantsPanel(this);

		mainPanel.add(conferenceConnectedParticipantsPanel, BorderLayout.CENTER);
		mainPanel.add(statusPanel, BorderLayout.SOUTH);

		myConferencesPanel = new MyConferencesPanel(this);
		myConferencesPanel.setVisible(true);
		myConferencesPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, ThemeColors.getInstance().getAppBorderColor()));
		// Side widths are fixed at 320 on the left and 340 on the right, with heights taken from
		// the centre panel's preferred height at build time.
		myConferencesPanel.setPreferredSize(new Dimension(320, (int)mainPanel.getPreferredSize().getHeight()));

		main.add(topPanel, BorderLayout.NORTH);
		main.add(myConferencesPanel, BorderLayout.WEST);
		main.add(rightMenuPanel, BorderLayout.EAST);
		main.add(mainPanel, BorderLayout.CENTER);
		
		// The right panel is hidden here and only shown when the participants or information
		// toggle is selected.
		rightMenuPanel.setPreferredSize(new Dimension(340, (int)mainPanel.getPreferredSize().getHeight()));
		rightMenuPanel.setVisible(false);
		topPanel.setPreferredSize(new Dimension((int)mainPanel.getPreferredSize().width, 50));
		return main;
	}
	/**
	 * Reloads the information card only when the object matches the current selection by value:
	 * scheduled calls by getId and conferences by getRoomID. For example, a ConferenceModel with
	 * room 7 is ignored while room 8 is selected, and any other object type is ignored.
	 */
	public void reloadConferenceInformation(Object object){

		if(object instanceof ScheduleCallItemNew && this.selectedScheduledCall !=null && selectedScheduledCall.getId()==((ScheduleCallItemNew) object).getId()){
			conferenceInformationPanel.loadConferenceInformation((ScheduleCallItemNew) object);
		}else if(object instanceof ConferenceModel && this.selectedConference !=null && selectedConference.getRoomID()==((ConferenceModel) object).getRoomID()){
			conferenceInformationPanel.loadConferenceInformation((ConferenceModel) object);
		}
	}



	/**
	 * Builds the bottom bar with statusLabel at the leading edge and the recording, collaboration
	 * and time labels right-aligned at the trailing edge, in that order.
	 */
	private JPanel createStatusPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
		panel.setBackground(ThemeColors.getInstance().getThemeColor("FavoritesGroupHeaderBackground"));
		panel.setOpaque(true);
	

		timeLabel = new JLabel("");
		timeLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

		timeLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// extendConferenceTime does its own checks, so clicks are ignored unless the
				// conference is active and the local user is its controller.
				extendConferenceTime();

			}
		});
		recordingLabel = new JLabel(Controller.getInstance().getDictionary().getPhrase("recording"));
		recordingLabel.setForeground(ThemeColors.getInstance().getTextColor());
		recordingLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("DEVICE_Record",16));
		recordingLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(0, 10, 0, 10)));
		recordingLabel.setVisible(false);
		recordingLabel.setHorizontalAlignment(SwingConstants.CENTER);

		collaborationLabel = new JLabel(Application.getPhrase("web_collaboration","Collaboration"));
		// collaborationLabel copies this border and colour, so recordingLabel must be configured
		// first.
		collaborationLabel.setBorder(recordingLabel.getBorder());
		collaborationLabel.setForeground(recordingLabel.getForeground());
		collaborationLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("Conference_Collaborate",16));
		collaborationLabel.setVisible(false);
		collaborationLabel.setHorizontalAlignment(SwingConstants.CENTER);

		statusLabel = new JLabel();	
		statusLabel.setHorizontalAlignment(JLabel.CENTER);
		statusLabel.setForeground(ThemeColors.getInstance().getTextColor());

		JPanel temp = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
		temp.setOpaque(false);
		temp.add(recordingLabel);
		temp.add(collaborationLabel);
		temp.add(timeLabel);
		panel.add(statusLabel,BorderLayout.BEFORE_LINE_BEGINS);
		panel.add(temp,BorderLayout.AFTER_LINE_ENDS);

		return panel;
	}

	public JLabel getTimeLabel()
	{
		return timeLabel;
	}
	
	public JLabel getStatusLabel()
	{
		return statusLabel;
	}


	/**
	 * Null or empty text hides the whole status bar and leaves the old label text in place. Any
	 * other text replaces the label and shows the bar.
	 */
	public void setStatusText(String status)
	{
		if(status!=null &&status.length()>0) {
			statusLabel.setText(status);
			statusPanel.setVisible(true);
		}else 
			statusPanel.setVisible(false);
	}
	/**
	 * Room status 2 or 3 counts as active. The timer, the start/stop button and the extend-time
	 * check all depend on this test.
	 */
	public boolean isConferenceActive(){
		if(this.selectedConference!=null && (selectedConference.getRoomStatus()==2|| selectedConference.getRoomStatus()==3))
			return true;
		return false;
	}
	/**
	 * Conference type 3 or 4 counts as permanent. For such conferences, updateActionButtons shows
	 * the start button only while participants are connected.
	 */
	public boolean isPermanentConference(){
		if(this.selectedConference!=null && (selectedConference.getConferenceType()==3|| selectedConference.getConferenceType()==4))
			return true;
		return false;
	}
	/**
	 * Any participant with a status from 1 through 5 counts as connected. The overload taking a
	 * model counts only status 3, so a participant at status 2 makes this method true but the
	 * overload false.
	 */
	public boolean hasConnectedParticipants(){
		if(this.selectedConference!=null && selectedConference.getParticipants()!=null){
			for(ConferenceParticipantModel part : selectedConference.getParticipants()){
				if(part.getStatus()>=1 && part.getStatus()<6)
					return true;
			}
		}
		return false;
	}
	
	

	/**
	 * Builds the header toolbar from left to right as list toggle, participants, information,
	 * edit, record, collaborate, start/stop and menu. All of these except the list toggle, the
	 * start button and the menu start hidden until a selection is loaded. A single mouse listener
	 * dispatches clicks by source.
	 */
	private Component createActionsMenu(){
		JPanel actionPanel = new JPanel();
		FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
		flowLayout.setHgap(13);
		actionPanel.setLayout(flowLayout);
		actionPanel.setOpaque(false);
		actionPanel.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
		// Both borders are 2 pixels high at the bottom, so the hover underline never shifts the
		// layout.
		Border borderHover = BorderFactory.createMatteBorder(0,0,2,0,ThemeColors.getInstance().getAccentColor());
		Border border = BorderFactory.createEmptyBorder(0,0,2,0);
		final ThemeLabel scheduledCallButton = new ThemeLabel(
				ThemeIcons.getInstance().getThemeIcon("Conference_Type_Manual", 22,ThemeColors.getInstance().getTitleHeaderForeground()));
		scheduledCallButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_menu_toobar"));
		scheduledCallButton.setPreferredSize(new Dimension(35,35));
		scheduledCallButton.setCursor(ThemeTools.getHandCursor());
		scheduledCallButton.setBorders(border,borderHover);
		actionPanel.add(scheduledCallButton);
		scheduledCallButton.setSelectable(true);
		// The list toggle starts selected to match myConferencesPanel, which is created visible.
		scheduledCallButton.setSelected(true);

		 participantsButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Conference_Participants", 22,ThemeColors.getInstance().getTitleHeaderForeground()));
		participantsButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_room_edit_participant"));
		participantsButton.setPreferredSize(new Dimension(35, 35));
		participantsButton.setCursor(ThemeTools.getHandCursor());
		participantsButton.setBorders(border,borderHover);
		participantsButton.setVisible(false);
		// Participants and information are selectable toggles; the shared listener keeps at most
		// one of them selected.
		participantsButton.setSelectable(true);
		actionPanel.add(participantsButton);

		infoButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Conference_Information", 20,ThemeColors.getInstance().getTitleHeaderForeground()));
		infoButton.setToolTipText(Application.getPhrase("information","Information"));
		infoButton.setPreferredSize(new Dimension(35, 35));
		infoButton.setCursor(ThemeTools.getHandCursor());
		infoButton.setBorders(border,borderHover);
		infoButton.setVisible(false);
		infoButton.setSelectable(true);
		actionPanel.add(infoButton);

		editButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Edit", 20,ThemeColors.getInstance().getTitleHeaderForeground()));
		editButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("generic_edit"));
		editButton.setPreferredSize(new Dimension(35, 35));
		editButton.setCursor(ThemeTools.getHandCursor());
		editButton.setBorders(border,borderHover);
		editButton.setVisible(false);
		actionPanel.add(editButton);
		
		recordButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("DEVICE_Record", 20));
		recordButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_record"));
		recordButton.setPreferredSize(new Dimension(35, 35));
		recordButton.setCursor(ThemeTools.getHandCursor());
		recordButton.setBorders(border,borderHover);
		recordButton.setVisible(false);
		actionPanel.add(recordButton);
		
		collaborateButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Conference_Collaborate", 20,ThemeColors.getInstance().getTitleHeaderForeground()));
		collaborateButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("start_collaboration"));
		collaborateButton.setPreferredSize(new Dimension(35, 35));
		collaborateButton.setCursor(ThemeTools.getHandCursor());
		collaborateButton.setBorders(border,borderHover);
		collaborateButton.setVisible(false);
		actionPanel.add(collaborateButton);
		
		
		startButton = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("table_headings_start"));
		startButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_infomation_start"));
		startButton.setPreferredSize(new Dimension(80, 35));
		startButton.setEnabled(true);
		startButton.setVisible(false);
		startButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The start/stop work is queued through Application.setTimeout with zero delay
				// instead of running inside the listener itself.
				Application.setTimeout(0, new Runnable() {
					
					@Override
					public void run() {
						// A selected scheduled call is started first. Because selectedConference
						// is then null, the method returns right after.
						if (selectedScheduledCall != null) {
							Application.getInstance().startScheduledCall(selectedScheduledCall, new ScheduleDialHandler(selectedScheduledCall));
						}
						if (selectedConference == null)
							return;
						// The same button both starts and stops: an active conference opens the
						// stop dialog, and any other state sends a start request.
						if(isConferenceActive()){
							try{
								StopConferenceDialog stopConferenceDialog =new StopConferenceDialog(ConferenceWindow.this, selectedConference);
								if (stopConferenceDialog.getReturnValue() == JOptionPane.OK_OPTION)
								{
									// The dialog's timeout is in minutes and the manager receives
									// seconds. For example, 5 becomes 300, while zero or a
									// negative value becomes 0.
									int timeout = stopConferenceDialog.getTimeout();
									if(timeout<=0)
										timeout=0;
									else
										timeout=timeout*60;
									Controller.getInstance().getLogger().LogDebug(ConferenceWindow.this.getClass(),"actionPerformed(stop)","Conference:"+selectedConference.getRoomID()
											+", name: "+selectedConference.getConferenceName()
											+", timeout:"+timeout);
									Controller.getInstance().getConferenceManagerNew().stopConference(selectedConference, timeout);
								}
							}catch (Exception ex) {
								Controller.getInstance().getLogger().LogException(ex );
							}

						}else{
							try
							{
								Controller.getInstance().getLogger().LogDebug(ConferenceWindow.this.getClass(),"actionPerformed(start)",
										"Conference:"+selectedConference.getRoomID()
										+", name: "+selectedConference.getConferenceName() );
								Controller.getInstance().getConferenceManagerNew().startConference(selectedConference);
							}catch (Exception ex)
							{	
								Controller.getInstance().getLogger().LogException(ex );
							}
						}
					
					}
				}, true);
				

			}
		});
		actionPanel.add(startButton);

		///MENU
		final ThemeLabel menuButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("BurgerMenu", 22,ThemeColors.getInstance().getTitleHeaderForeground()));
		menuButton.setPreferredSize(new Dimension(35, 35));
		menuButton.setCursor(ThemeTools.getHandCursor());
		menuButton.setBorders(border,borderHover);
		actionPanel.add(menuButton);
		conferenceOptionsMenu=new ConferenceOptionsMenu(this);
		// One adapter serves every toolbar label and picks the action by comparing the event
		// source against each field.
		MouseAdapter menusListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if(e.getSource()==menuButton){
					showMenu(menuButton);
				}else if(e.getSource()==participantsButton){
					// Selecting participants clears the information toggle, shows the participants
					// card and focuses its search. Deselecting it hides the whole right panel.
					if(participantsButton.isSelected()){
						if(infoButton.isSelected()){
							infoButton.setSelected(false);
						}
						((CardLayout)rightMenuPanel.getLayout()).show(rightMenuPanel, "participants");
						rightMenuPanel.setVisible(true);
						conferenceParticipantsPanel.requestSearchFocus();
					}else{
						rightMenuPanel.setVisible(false);
					}
				}else if(e.getSource()==scheduledCallButton){
					// The left list's visibility simply follows the toggle state.
					myConferencesPanel.setVisible(scheduledCallButton.isSelected());
				}else if(e.getSource()==editButton){
					// Editing prefers the scheduled call; only one selection can be set, so at
					// most one branch applies.
					if(selectedScheduledCall!=null){
						editConference(selectedScheduledCall);
					}else if(selectedConference!=null){
						editConference(selectedConference);
					}
				}else if(e.getSource()==infoButton){
					// Mirrors the participants branch: selecting information clears the
					// participants toggle and shows the information card.
					if(infoButton.isSelected()){
						if(participantsButton.isSelected()){
							participantsButton.setSelected(false);
						}
						((CardLayout)rightMenuPanel.getLayout()).show(rightMenuPanel, "information");
						rightMenuPanel.setVisible(true);
					}else{
						rightMenuPanel.setVisible(false);
					}
				}else if(e.getSource()==recordButton){
					// Recording and collaboration are delegated to the options menu with the
					// current conference, which may be null.
					conferenceOptionsMenu.startStopRecording(getConference());
				}else if(e.getSource()==collaborateButton){
					conferenceOptionsMenu.startStopCollaboration(getConference());
				}
			}

		};
		
		participantsButton.addMouseListener(menusListener);
		scheduledCallButton.addMouseListener(menusListener);
		editButton.addMouseListener(menusListener);
		infoButton.addMouseListener(menusListener);
		recordButton.addMouseListener(menusListener);
		collaborateButton.addMouseListener(menusListener);
		menuButton.addMouseListener(menusListener);

		return actionPanel;
	}


	/**
	 * A click while the popup is shown closes it. Otherwise the items are refreshed and the popup
	 * opens 6 pixels below the button, shifted so its right edge lands 16 pixels past the button's
	 * right edge. For example, a 35-pixel button and a 200-pixel popup give x = 35 - 200 + 16 =
	 * -149.
	 */
	protected void showMenu(Component menu)
	{
		if(conferenceOptionsMenu.isPopupShown()){
			conferenceOptionsMenu.setVisible(false);
			return;
		}
		conferenceOptionsMenu.updateMenus();
		conferenceOptionsMenu.show(menu, menu.getWidth()-conferenceOptionsMenu.getPreferredSize().width+16, menu.getHeight()+6);
	}


	/**
	 * These overloads differ by item type. A connected-panel item is removed from the centre only,
	 * while a participant-list item is removed from the centre and marked disconnected in the
	 * list.
	 */
	public void removeParticipant(ConferenceConnectedParticipantItem conferenceConnectedParticipantItem){
		this.conferenceConnectedParticipantsPanel.removeParticipant(conferenceConnectedParticipantItem);
	}
	public void removeParticipant(ConferenceParticipantItem conferencedParticipantItem){
		this.conferenceConnectedParticipantsPanel.removeParticipant(conferencedParticipantItem.getParticipant());
		this.conferenceParticipantsPanel.disconnectParticipant(conferencedParticipantItem);
	}
	/**
	 * Scheduled-call participant changes go straight to the schedule manager and require a
	 * selected scheduled call; the UI is refreshed later through callUpdated.
	 */
	public void removeParticipant(ScheduledCallParticipant participant){
		if(this.selectedScheduledCall==null)
			return;
		Controller.getInstance().getScheduleCallManager().removeParticipant(selectedScheduledCall, participant);
	}
	public void updateParticipant(ScheduledCallParticipant participant){
		if(this.selectedScheduledCall==null)
			return;
		Controller.getInstance().getScheduleCallManager().updateParticipant(selectedScheduledCall, participant);
	}
	/**
	 * Disconnecting marks the participant in both the centre panel and the list without removing
	 * it.
	 */
	public void disconnectParticipant(ConferenceParticipantItem conferenceParticipantItem){
		this.conferenceConnectedParticipantsPanel.disconnectParticipant(conferenceParticipantItem.getParticipant());
		this.conferenceParticipantsPanel.disconnectParticipant(conferenceParticipantItem);
	}
	/**
	 * Adds the participant to the centre panel and refreshes its phone state in the list.
	 */
	public void addParticipant(ConferenceParticipantItem conferenceParticipantItem){
		this.conferenceConnectedParticipantsPanel.addParticipant(conferenceParticipantItem.getParticipant());
		this.conferenceParticipantsPanel.updatePhoneState(conferenceParticipantItem);
	}
	/**
	 * Turns a contact into a participant of whichever item is selected. A conference gets a new
	 * participant model through Application, and a scheduled call is updated through its manager.
	 * With no selection, nothing happens.
	 */
	public void addParticipant(ContactItem contactItem){
		if(this.selectedConference!=null){
			ConferenceParticipantModel cp = ConferenceParticipantModel.createParticipant(selectedConference, contactItem);
			Application.getInstance().addConferenceParticipant(selectedConference, cp, true);
		}else if (this.selectedScheduledCall != null) {
			Controller.getInstance().getScheduleCallManager().addScheduledCallParticipant(selectedScheduledCall, contactItem);
		}
	}

	/*
	 * Loading conference data
	 */
	public void loadConference(ConferenceModel conference){
		// Central loader for a conference; null clears the view. The timer is re-registered first,
		// the scheduled-call selection is cleared, and every panel is reloaded before
		// updateActionButtons settles the toolbar.
		if(conference!=null)
			Controller.getInstance().getLogger().LogStandard(getClass(),"loadConference","["+conference.getRoomID()+"] name: "+ conference.getConferenceName());
		else
			Controller.getInstance().getLogger().LogStandard(getClass(),"loadConference","NONE");

		selectedConference=conference;
		// Registration happens even when the conference is null, because addConferenceTimer first
		// removes any existing registration; with no conference, the timer is left unregistered.
		addConferenceTimer();
		selectedScheduledCall=null;
		String confName="";
		if(selectedConference!=null){
			confName=selectedConference.getConferenceName();
		}else{
			// With nothing selected, the status and time texts are emptied and both indicators are
			// hidden.
			statusLabel.setText("");
			timeLabel.setText("");
			this.recordingLabel.setVisible(false);
			this.collaborationLabel.setVisible(false);
		}
		boolean myConference = isMyConference(selectedConference);
		participantsButton.setVisible(selectedConference!=null);
		editButton.setVisible(myConference);
		infoButton.setVisible(selectedConference!=null);
		conferenceNameField.setText(confName);
		// The name field is editable only by the owner or controller, and never for a conference
		// of TYPE_ADHOC.
		conferenceNameField.setEnabled(myConference && selectedConference!=null && selectedConference.getConferenceType() != ConferenceModel.TYPE_ADHOC);
		conferenceParticipantsPanel.loadParticipants(selectedConference);
		conferenceInformationPanel.loadConferenceInformation(selectedConference);
		loadConnectedParticipants();
		
		// Clearing the selection also closes the right panel and resets both toggles, so no stale
		// card stays open.
		if(selectedConference==null && rightMenuPanel.isVisible()){
			rightMenuPanel.setVisible(false);
			participantsButton.setSelected(false);
			infoButton.setSelected(false);
		}
		updateActionButtons();

	}
	/**
	 * Remembers which room or scheduled call the centre panel was last filled from; -1 means none
	 * yet. Conference room IDs and scheduled-call IDs share this field.
	 */
	private int loadedConnectedParticipantsRoomID=-1;
	/**
	 * Rebuilds the centre panel from the current selection. For a conference, the panel is emptied
	 * only when the room changed, so reloading the same room updates existing items in place. For
	 * a scheduled call, the panel is always emptied and refilled.
	 */
	private void loadConnectedParticipants(){
		if(this.selectedConference==null &&  this.selectedScheduledCall==null){
			this.conferenceConnectedParticipantsPanel.removeParticipants();
		}

		if(this.selectedConference!=null && selectedConference.getParticipants()!=null){
			if(this.selectedConference.getRoomID()!=loadedConnectedParticipantsRoomID){
				this.conferenceConnectedParticipantsPanel.removeParticipants();
			}
			conferenceConnectedParticipantsPanel.setDefaultConferenceStatus();
			loadedConnectedParticipantsRoomID=this.selectedConference.getRoomID();
			// While active, a participant with a status from 1 through 5 is updated and any other
			// is marked disconnected. In a type 3 room where nobody is connected, every
			// participant is still updated. When the room is inactive, every participant is
			// updated.
			boolean active = isConferenceActive();
			for(ConferenceParticipantModel part : selectedConference.getParticipants()){
				System.out.println("loadConnectedParticipants>>>  "+part+", active: "+active+", status: "+part.getStatus()+", conf: "+this.selectedConference.getConferenceType());
				if(active){
					if((part.getStatus()>=1 && part.getStatus()<6)
							||(selectedConference.getConferenceType() == 3 &&
								!hasConnectedParticipants())
							){
						conferenceConnectedParticipantsPanel.updateParticipant(part);
					}else
						conferenceConnectedParticipantsPanel.disconnectParticipant(part);
				}else
					conferenceConnectedParticipantsPanel.updateParticipant(part);
			}
		}
		if(this.selectedScheduledCall!=null && selectedScheduledCall.getParticipants()!=null){
			this.conferenceConnectedParticipantsPanel.removeParticipants();
			loadedConnectedParticipantsRoomID=this.selectedScheduledCall.getId();
			for(ScheduledCallParticipant part : selectedScheduledCall.getParticipants()){
				this.conferenceConnectedParticipantsPanel.updateParticipant(part);
			}
		}
	}
	/**
	 * Counterpart of loadConference for scheduled calls. Start and edit are always shown, the name
	 * is always editable, and record and collaborate are hidden. The timer is not touched, so each
	 * tick finds no conference and just clears the time label.
	 */
	public void loadScheduledCall(ScheduleCallItemNew scheduledCall){
		Controller.getInstance().getLogger().LogDebug(getClass(),"loadScheduledCall","["+scheduledCall.getId()+"] name: "+ scheduledCall.getName());
		selectedScheduledCall=scheduledCall;
		selectedConference=null;
		String confName="";
		if(selectedScheduledCall!=null){
			confName=selectedScheduledCall.getName();
		}
		participantsButton.setVisible(selectedScheduledCall!=null);
		startButton.setVisible(true);
		editButton.setVisible(true);
		infoButton.setVisible(selectedScheduledCall!=null);
		conferenceNameField.setText(confName);
		conferenceNameField.setEnabled(true);
		conferenceParticipantsPanel.loadParticipants(selectedScheduledCall);
		conferenceInformationPanel.loadConferenceInformation(selectedScheduledCall);
		loadConnectedParticipants();

		// Resets the start button to its start state, because a previously selected active
		// conference may have left it showing stop.
		startButton.setActionCommand("start");
		startButton.setText(Controller.getInstance().getDictionary().getPhrase("table_headings_start"));
		startButton.setToolTipText(null);
		this.recordButton.setVisible(false);
		this.collaborateButton.setVisible(false);
		statusLabel.setText("");
		timeLabel.setText("");
		recordingLabel.setVisible(false);
		collaborationLabel.setVisible(false);

	}

	/**
	 * Matches by room ID value rather than by instance. It clears the name and participant list,
	 * then loadConference(null) resets the rest of the view.
	 */
	public void removeConference(ConferenceModel conference){
		if(conference!=null&&selectedConference!=null && conference.getRoomID()==selectedConference.getRoomID()){
			conferenceNameField.setText("");
			conferenceParticipantsPanel.removeParticipants();
			loadConference(null);
		}
	}

	/*
	 * IConferenceListener methods 
	 */
	public void adhocConferenceAdded(ConferenceModel model){
		// When the local user owns the new ad hoc conference, it is selected in the list and
		// loaded. Otherwise it is only added to the list.
		Controller.getInstance().getLogger().LogStandard(getClass(),"adhocConferenceAdded","Conference["+model.getRoomID()+"]: "+model.getConferenceName());
		if(model.getOwner()!=null&& model.getOwner().getUserID()== Application.getInstance().getLocalUserId()){ //means local user is owner
			myConferencesPanel.addAndSelectConference(model);
			loadConference(model); //load conference if created by user
		}else{
			myConferencesPanel.addConference(model);
		}
	}
	public void adhocConferenceRemoved(ConferenceModel model){
		Controller.getInstance().getLogger().LogStandard(getClass(),"adhocConferenceRemoved","Conference["+model.getRoomID()+"]: "+model.getConferenceName());
		// The list entry is always removed, but the view is cleared only when the removed model is
		// the selected instance.
		myConferencesPanel.removeConference(model);
		if(this.selectedConference!=model)
			return;
		loadConference(null);
	}
	/**
	 * New conferences only enter the list; selecting one is left to the list panel.
	 */
	@Override
	public void conferenceAdded(ConferenceModel model){
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceAdded","Conference["+model.getRoomID()+"]: "+model.getConferenceName());
		myConferencesPanel.addConference(model);
	}
	@Override
	public void conferenceInfoUpdated(ConferenceModel model, int updateReason){
		// The list is updated for every conference. The participants, recording indicator, toolbar
		// and information card refresh only for the selected instance.
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceInfoUpdated","Conference:["+model.getRoomID()+"] "+model.getConferenceName());
		myConferencesPanel.conferenceInfoUpdated(model);
		if(this.selectedConference!=model)
			return;
		this.conferenceParticipantsPanel.loadParticipants(model);
		this.recordingLabel.setVisible(model.isRecording());
		updateActionButtons();
		reloadConferenceInformation(this.selectedConference);
	}
	/**
	 * Start is shown only when the local user owns or controls the conference, and for permanent
	 * types only while participants are connected. Record and collaborate need ownership, an
	 * active room and a visible start button. For example, an owned type 4 room with no
	 * participant at status 1 through 5 hides start and so hides record and collaborate too.
	 */
	public void updateActionButtons(){
		System.out.println("updateActionButtons> ");
		boolean myConference = isMyConference(getConference());
		if(myConference){
			if(isPermanentConference()){
				startButton.setVisible(hasConnectedParticipants());
			}else{
				startButton.setVisible(true);
			}
		}else{
			startButton.setVisible(false);
		}
		if(myConference && isConferenceActive() && startButton.isVisible()){
			// The record button is hidden when the system setting "conf_live_record" equals "0";
			// any other value shows it.
			recordButton.setVisible(!Controller.getInstance().getUserManager().getUserSettings().getSystemData("conf_live_record").equals("0"));
			collaborateButton.setVisible(true);
			if(recordButton.isVisible()){
				// The icon and tooltip follow the model's recording flag, switching between the
				// record and stop-record forms.
				boolean recording=this.selectedConference.isRecording();
				System.out.println("Update recording: "+recording);
				recordButton.setIcons(ThemeIcons.getInstance().getThemeIcon((recording?"DEVICE_StopRecord":"DEVICE_Record"), 20), null);
				recordButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase((recording?"toolbar_users_button_record_stop":"toolbar_users_button_record")));
			}
		}else{
			recordButton.setVisible(false);
			collaborateButton.setVisible(false);
		}
		// An active conference turns the button into stop, shows the frame and brings it to the
		// front. The frame is kept always on top only while some participant has status 3.
		if(isConferenceActive()){
			startButton.setActionCommand("stop");
			startButton.setText(Controller.getInstance().getDictionary().getPhrase("windows_traypop_voicemail_stop"));
			startButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_active_stopping_title"));
			setAlwaysOnTop(hasConnectedParticipants(selectedConference));
			if(!isVisible())
				setVisible(true);
			toFront();
		}else{
			// An inactive or absent conference releases always-on-top and restores the start label
			// and tooltip.
			setAlwaysOnTop(false);
			startButton.setActionCommand("start");
			startButton.setText(Controller.getInstance().getDictionary().getPhrase("table_headings_start"));
			startButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_infomation_start"));
		}
	}
	@Override
	public void conferenceRoomStatusUpdated(ConferenceModel model, int oldStatus, int newStatus){
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceRoomStatusUpdated","Conference:["+model.getRoomID()+"] "+model.getConferenceName()+", oldStatus:"+oldStatus+", newStatus:"+newStatus);
		// Every status change first passes the model to the list's addConference, then to
		// roomStatusUpdated.
		myConferencesPanel.addConference(model);
		myConferencesPanel.roomStatusUpdated(model);
		if(this.selectedConference!=model)
			return;
		// The centre panel is reloaded before updateActionButtons because the start button for
		// permanent rooms depends on connected participants.
		loadConnectedParticipants();
		conferenceParticipantsPanel.updatePhoneStates();
		updateActionButtons();
		// New status 2 or 3 posts a "has started" notification and status 1 posts "has stopped";
		// any other status posts nothing.
		if(newStatus==2 || newStatus==3){
			Application.getInstance().getNotificationsManager().showNotificationWindow(this, 
					Application.getPhrase("x_has_started", "*%1 has started", model.getConferenceName()));
		}else if(newStatus==1){
			Application.getInstance().getNotificationsManager().showNotificationWindow(this, 
					Application.getPhrase("x_has_stopped", "*%1 has stopped", model.getConferenceName()));
		}

	}
	/**
	 * Recurrence changes are only logged.
	 */
	@Override
	public void conferenceRecurrenceUpdated(ConferenceModel model){
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceRecurrenceUpdated","Conference["+model.getRoomID()+"]: "+model.getConferenceName());
	}
	@Override
	public void conferenceRecordingStatusUpdated(ConferenceModel model, boolean oldStatus, boolean newStatus){
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceRecordingStatusUpdated","Conference["+model.getRoomID()+"]: "+model.getConferenceName());
		// The indicator follows the event's new value, while updateActionButtons reads the model's
		// own recording flag for the button icon.
		if(this.selectedConference!=model)
			return;
		this.recordingLabel.setVisible(newStatus);
		updateActionButtons();

	}
	@Override
	public void conferenceRemoved(ConferenceModel model){
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceRemoved","Conference["+model.getRoomID()+"]: "+model.getConferenceName());
		// The selection is dropped before the list entry is removed, so the view never keeps
		// showing a deleted conference.
		if(this.selectedConference==model){
			selectedConference=null;
			loadConference(null);
		}
		myConferencesPanel.removeConference(model);
	}

	@Override
	public void conferenceParticipantAdded(ConferenceModel model, ConferenceParticipantModel part){
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceParticipantAdded","Conference["+model.getRoomID()+"]: "+model.getConferenceName()+", part: "+part+", room: "+part.getConf().getRoomID());
		// Only additions to the selected instance reach the panels, and each addition also
		// refreshes the centre view.
		if(this.selectedConference==model && part!=null){
			this.conferenceParticipantsPanel.addParticipant(part);
			loadConnectedParticipants();
		}
	}

	/**
	 * Contact changes refresh the participant's list entry and the centre view, for the selected
	 * instance only.
	 */
	public void conferenceParticipantContactUpdated(ConferenceModel model, ConferenceParticipantModel part){
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceParticipantContactUpdated","Conference["+model.getRoomID()+"]: "+model.getConferenceName()+", part: "+part+", status: "+part.getStatus());
		if(this.selectedConference==model && part!=null){
			this.conferenceParticipantsPanel.updateParticipant(part);
			loadConnectedParticipants();
		}
	}
	@Override
	public void conferenceParticipantStatusUpdated(ConferenceModel model, ConferenceParticipantModel part, int oldStatus,
			int newStatus){
		
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceParticipantStatusUpdated","Conference["
				+model.getRoomID()+"]: "+model.getConferenceName()
				+", part: "+part+", oldStatus:"+oldStatus+", newStatus:"+newStatus
				+", controller:"+part.isController() );
		// For type 4 rooms, the list entry is refreshed on any participant change, even when the
		// room is not selected.
		if(model.getConferenceType()==4){
			this.myConferencesPanel.roomStatusUpdated(model);
		}
		if(this.selectedConference==model && part!=null){
			loadConnectedParticipants();
			// In a type 4 room, a participant whose status is 0 is removed from the list; in other
			// rooms the entry is updated instead.
			if(model.getConferenceType()==4 && part.getStatus()==0){
				Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceParticipantStatusUpdated","Remove participant: "+part);
				this.conferenceParticipantsPanel.removeParticipant(part);
			}else{
				this.conferenceParticipantsPanel.updateParticipant(part);
			}
			updateActionButtons();
			// A change to status 3 posts a "joined" message in green, and a change to status 0
			// while active posts a "removed" message in red, both as a notification and in the
			// status label. When the participant has no contact, no message is shown.
			if(newStatus==3 ||( isConferenceActive() && newStatus==0)){
				ContactItem contact = part.getContactItem();
				if(contact==null)
					return;
				String msg =Controller.getInstance().getDictionary().getPhrase(newStatus==3?"u_have_been_joined":"u_have_been_removed",contact.getContactFullName());
				Application.getInstance().getNotificationsManager().showNotificationWindow(this, msg);
				getStatusLabel().setText(msg);
				getStatusLabel().setForeground(newStatus==3?ThemeColors.getInstance().getGreenColor():ThemeColors.getInstance().getErrorColor());

			}
		}
	}
	@Override
	public void conferenceParticipantRemoved(ConferenceModel model, ConferenceParticipantModel part){
		Controller.getInstance().getLogger().LogStandard(getClass(),"conferenceParticipantRemoved","Conference["+model.getRoomID()+"]: "+model.getConferenceName()+", part: "+part);
		// When someone else owns the room and the removed participant is the local user, the room
		// is dropped from the manager and removal is fired to listeners. The match uses contact
		// source 0 with an entry ID equal to the local user ID as text; for example, user 42
		// matches entry ID "42".
		if ((model != null)&&(model.getOwner() != null)&&(model.getOwner().getUserID() != Application.getInstance().getLocalUserId()))
		{
			if	((part!=null)
					&&(part.getContactItem()!=null)
					&&(part.getContactItem().getContactSource()==0)
					&&(part.getContactItem().getEntryID()!=null)
					&&(part.getContactItem().getEntryID().equals(""+Application.getInstance().getLocalUserId()))
				)
			{
				Controller.getInstance().getConferenceManagerNew().getConferences().remove(model);
				Controller.getInstance().getConferenceManagerNew().fireConferenceRemoved(model);
			}
		}
		
		// For the selected room, the participant leaves the centre panel, the list and any open
		// setup window. When the local user neither owns nor controls the room, the whole list is
		// reloaded.
		if(this.selectedConference==model && part!=null){
			this.conferenceConnectedParticipantsPanel.removeParticipant(part);
			this.conferenceParticipantsPanel.removeParticipant(part);
			if(this.setupConferenceWindow!=null){
				setupConferenceWindow.removeParticipant(part);
			}
			if(!isMyConference(selectedConference)){
				myConferencesPanel.load(); //reload the list if not my conference
			}
		}

	}
	

	/**
	 * True when the local user ID equals either the owner's or the controller user's ID; null
	 * conferences and missing users give false.
	 */
	public boolean isMyConference(ConferenceModel conference){
		if(conference != null && ((conference.getOwner()!=null && conference.getOwner().getUserID()== Application.getInstance().getLocalUserId())
				|| (conference.getControllerUser()!=null && conference.getControllerUser().getUserID()== Application.getInstance().getLocalUserId())))
			return true;
		return false;
	}
	/**
	 * Applies the same owner-or-controller test as isMyConference.
	 */
	public boolean showConferenceStartStopButton(ConferenceModel conference){
		if(conference != null && ((conference.getOwner()!=null && conference.getOwner().getUserID()== Application.getInstance().getLocalUserId())
				|| (conference.getControllerUser()!=null && conference.getControllerUser().getUserID()== Application.getInstance().getLocalUserId())))
			return true;
		return false;
		
	}
	
	public ConferenceModel getConference(){
		return selectedConference;
	}
	public ConferenceParticipantsPanel getConferenceParticipantsPanel(){
		return conferenceParticipantsPanel;
	}
	public ScheduleCallItemNew getScheduledCall(){
		return selectedScheduledCall;
	}

	/*
	 * Conference Window controls
	 */
	public void removeParticipant(ConferenceParticipantModel participant){
		// Asks the manager to remove the participant from the selected conference; the panels
		// update later through conferenceParticipantRemoved.
		if(selectedConference==null || participant==null)
			return;
		System.out.println("removeParticipant: conf: "+selectedConference+", part: "+participant);
		Controller.getInstance().getConferenceManagerNew().removeParticipant(selectedConference, participant, true);
	}

	/**
	 * Accepts either a conference or a scheduled call and passes it unchanged to the setup
	 * window's loadConference.
	 */
	public void editConference(Object conference){
		if(conference==null)
			return;
		closeSetup();
		setupConferenceWindow =new SetupConferenceWindow(this);
		setupConferenceWindow.loadConference(conference);
		setupConferenceWindow.setVisible(true);
	}

	public void newConference(){
		closeSetup();
		setupConferenceWindow =new SetupConferenceWindow(this);
		setupConferenceWindow.loadConference(null);
		setupConferenceWindow.setVisible(true);
	}

	/**
	 * Only a visible setup window is disposed and forgotten; callers assign a new instance right
	 * after calling this.
	 */
	private void closeSetup(){
		if(setupConferenceWindow!=null && setupConferenceWindow.isVisible()){
			setupConferenceWindow.dispose();
			setupConferenceWindow=null;
		}
	}

	public SetupConferenceWindow getSetupConferenceWindow() {
		return setupConferenceWindow;
	}
	/**
	 * The local user ID is cast to int for the license lookup. Any exception, including a missing
	 * manager or license, is logged and reported as false.
	 */
	public boolean isConferenceEnabled(){
		try{
			return  Controller.getInstance().getLicensingManager().getUserLicenseInfo(
					(int)Application.getInstance().getLocalUserId()).isConferenceEnabled();
		}catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
		return false;
	}
	//LicensingListener methods
	@Override
	public void licensingUpdated(UserItem ui, LicenseInfo info){
		// Ignores events with missing data and events for other users. For the local user, the new
		// license reaches the setup window, if any, and the list.
		if(ui==null || info==null)
			return;
		if(ui.getUserID()== Application.getInstance().getLocalUserId()){
			if(setupConferenceWindow!=null)
				setupConferenceWindow.licensingUpdated(info);
			myConferencesPanel.licensingUpdated(info);

		}
	}

	//IScheduledCall methods;
	@Override
	public void callAdded(ScheduleCallItem item) {
	}
	/**
	 * The ScheduleCallItem overloads and todayCallsUpdated do nothing; scheduled calls are handled
	 * by the ScheduleCallItemNew overloads.
	 */
	@Override
	public void callRemoved(ScheduleCallItem item) {
	}
	@Override
	public void callUpdated(ScheduleCallItem item) {
	}

	@Override
	public void callOnTime(ScheduleCallItem item) {
	}
	@Override
	public void todayCallsUpdated() {
	}
	@Override
	public void callAdded(ScheduleCallItemNew item) {
		// New scheduled calls only enter the list.
		Controller.getInstance().getLogger().LogStandard(getClass(),"callAdded","Schedule["+item.getId()+"]: "+item);
		this.myConferencesPanel.addScheduledCall(item);
	}
	@Override
	public void callRemoved(ScheduleCallItemNew item) {
		Controller.getInstance().getLogger().LogStandard(getClass(),"callRemoved","Schedule["+item.getId()+"]: "+item);
		this.myConferencesPanel.removeScheduledCall(item);
		// Removal of the selected call clears both selections through loadConference(null). The
		// extra loadConnectedParticipants then finds no selection and empties the centre panel
		// again.
		if(this.selectedScheduledCall !=item)
			return;
		selectedConference = null;
		this.loadConference(null);
		this.loadConnectedParticipants();
	}
	@Override
	public void callUpdated(ScheduleCallItemNew item) {
		Controller.getInstance().getLogger().LogStandard(getClass(),"callUpdated","Schedule["+item.getId()+"]: "+item);
		this.myConferencesPanel.callUpdated(item);
		// For the selected instance, the participants, centre panel, name field and information
		// card are reloaded from the updated item.
		if(this.selectedScheduledCall !=item)
			return;
		this.conferenceParticipantsPanel.loadParticipants(item);
		this.loadConnectedParticipants();
		this.conferenceNameField.setText(selectedScheduledCall.getName());
		this.reloadConferenceInformation(selectedScheduledCall);
	}
	@Override
	public void callOnTime(ScheduleCallItemNew item) {
	}
	
	/**
	 * Like the other setup entry points, it closes any visible setup window and opens a fresh one,
	 * here for a scheduled outbound call with this contact.
	 */
	public void newScheduleOutboundCall(ContactItem contact) {
		closeSetup();
		setupConferenceWindow=new SetupConferenceWindow(this);
		setupConferenceWindow.newScheduleOutboundCall(contact);
		setupConferenceWindow.setVisible(true);
		
	}


	/**
	 * Opens a fresh setup window prefilled to start a conference with one contact.
	 */
	public void startConferenceWithContact(ContactItem contact) {
		closeSetup();
		setupConferenceWindow=new SetupConferenceWindow(this);
		setupConferenceWindow.startConferenceWithContact(contact);
		setupConferenceWindow.setVisible(true);
		
	}


	/**
	 * Same as the single-contact variant, but for a list of contacts.
	 */
	public void startConferenceWithContacts(Vector<ContactItem> contacts) {
		closeSetup();
		setupConferenceWindow=new SetupConferenceWindow(this);
		setupConferenceWindow.startConferenceWithContacts(contacts);
		setupConferenceWindow.setVisible(true);
	}


	public void dropContact(ContactItem ci) {
	}


	/**
	 * b sets the collaboration indicator and icon. Owners see start or stop tooltips, and others
	 * see join or leave tooltips.
	 */
	public void showCollaborationIndication(boolean owner, boolean b) {
		this.collaborationLabel.setVisible(b);
		collaborateButton.setIcons(ThemeIcons.getInstance().getThemeIcon((b?"Conference_StopCollaboration":"Conference_Collaborate"), 20,
		ThemeColors.getInstance().getTitleHeaderForeground()), null);
		if(owner)
			collaborateButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase(b?"stop_collaboration":"start_collaboration"));
		else
			collaborateButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase(b?"leave_collaboration":"join_collaboration"));
	}

	/**
	 * Shows remaining time only for conferences of TYPE_ADHOC or type 0 or 1 that include the
	 * local user; otherwise the label is emptied. A matching room that is not active, or has no
	 * sync time, shows the stopped phrase.
	 */
	private void updateRemainTime(){
		ConferenceModel conferenceModel = getConference();
		if (conferenceModel != null && (conferenceModel.getConferenceType() == ConferenceModel.TYPE_ADHOC
				|| conferenceModel.getConferenceType() == 0
				|| conferenceModel.getConferenceType() == 1)
				&& conferenceModel.getParticipantByUser(Controller.getInstance().getUserManager().getLocalUser()) != null)
		{
			if (conferenceModel != null && conferenceModel.getSyncTime() != null && (conferenceModel.getRoomStatus() == 2 || conferenceModel.getRoomStatus() == 3))
			{
				String timeLeft = "";
				// The remaining seconds are syncTime plus remainTime seconds minus now. For
				// example, remainTime 4000 and 100 seconds elapsed give 3900, which is formatted
				// as "1h 5m 0s".
				int remaining = (int) ((conferenceModel.getSyncTime().getTime() + (conferenceModel.getRemainTime() * 1000L) - new Date().getTime())) / 1000;
				if (remaining > 3600)
				{
					int hrs = remaining / 3600;
					remaining = remaining - hrs * 3600;
					int min = remaining / 60;
					timeLeft = hrs + "h " + min + "m " + remaining % 60 + "s";
				} else if (remaining > 120)
				{
					int min = remaining / 60;
					timeLeft = min + "m " + remaining % 60 + "s";
				} else
					timeLeft = remaining + "s";
				if (remaining < 1)
					timeLeft = " - ";
				timeLabel.setText("  "	+ Controller.getInstance().getDictionary().getPhrase("conference_active_status_time_remaining", timeLeft) + "  ");
			} else
				timeLabel.setText(Controller.getInstance().getDictionary().getPhrase("conference_active_status_stopped"));
		} else
			timeLabel.setText("");
	}
	/**
	 * Timer listener that refreshes the remaining time on each tick, returns 1 as its interval and
	 * ignores date shifts.
	 */
	private class Timmer implements ITimmerListener{
		@Override
		public void timmerFired(){
			updateRemainTime();
		}
		@Override
		public void dateShifted(Date arg0,Date arg1)
		{
		}
		@Override
		public int getTimmerInterval(){
			return 1;
		}
	}
	/**
	 * Created on first use and reused, so removal can always find the same registered instance.
	 */
	private Timmer timmer;
	/**
	 * Removing before adding keeps the listener registered at most once. With no conference
	 * selected, it stays unregistered.
	 */
	private void addConferenceTimer(){
		removeConferenceTimer();
		if(selectedConference==null)
			return;
		if(timmer==null)
			timmer = new Timmer();
		Controller.getInstance().addTimmerListener(timmer);
	}
	/**
	 * Unregisters the listener but keeps the instance for the next addConferenceTimer.
	 */
	private void removeConferenceTimer(){
		if(timmer != null){
			Controller.getInstance().removeTimmerListener(timmer);
		}
	}
	/**
	 * Works only on an active conference controlled by the local user. The dialog returns minutes
	 * and the manager receives seconds, so 15 becomes 900. Zero or negative values are ignored,
	 * and manager failures are logged.
	 */
	public void extendConferenceTime(){

		if(!isConferenceActive()){
			Controller.getInstance().getLogger().LogWarning(getClass(),"extendConferenceTime","Inactive conference!");
			return;
		}
		if(!isMeController())
			return;
		ExtendTimeDialog extDialog=new ExtendTimeDialog(this);
		if(extDialog.getReturnValue()==JOptionPane.OK_OPTION){
			int end = extDialog.getExtendedTime();
			Controller.getInstance().getLogger().LogStandard(getClass(),"extendConferenceTime","Time: "+end+" minutes");
			if(end<=0)
				return;
			try{
				Controller.getInstance().getConferenceManagerNew().extendConference(selectedConference, (end*60));
			}catch (Exception e) {
				Controller.getInstance().getLogger().LogException(e);
			}
		}
	}

	/**
	 * Unlike isMyConference, only the controller user counts here, not the owner.
	 */
	public boolean isMeController() {
		if(selectedConference!=null && selectedConference.getControllerUser()!=null && selectedConference.getControllerUser().getUserID()==Application.getInstance().getLocalUserId())
			return true;
		return false;
	}
	/**
	 * Uses the controller's email by default. When the controller's contact has source 0, the user
	 * record found by its numeric entry ID supplies a non-empty email instead. Without any email,
	 * a warning is shown and no invitation dialog opens.
	 */
	public void sendEmailInvitations() {
		if(selectedConference!=null){
			String strMainEmail = "";
			if ((selectedConference != null)&&(selectedConference.getController() != null)&&(selectedConference.getController().getEmail()!=null)&&(selectedConference.getController().getEmail().length() > 0))
			{
				strMainEmail = selectedConference.getController().getEmail();
			}
			if ((selectedConference.getController() != null)&&(selectedConference.getController().getContactItem()!=null)&&(selectedConference.getController().getContactItem().getContactSource()==0))
			{

				UserItem ui = Controller.getInstance().getUserManager().getUser(Integer.parseInt(selectedConference.getController().getContactItem().getEntryID()));
				if ((ui.getUserEmail()!=null)&&(ui.getUserEmail().length() > 0))
					strMainEmail = ui.getUserEmail();
			}

			if ((strMainEmail == null)||(strMainEmail.length() <= 0)){
				ThemeDialog.showWarningPane(this, 
						Controller.getInstance().getDictionary().getPhrase("audioupload_warning"), 
						Controller.getInstance().getDictionary().getPhrase("warning_no_email"), -1);
				return;
			}
			ConferenceInvitationDialog invitationDialog =new ConferenceInvitationDialog(this, selectedConference);
			invitationDialog.setVisible(true);

		}
		
	}
	
	/**
	 * Only status 3 counts here, which is narrower than the no-argument hasConnectedParticipants;
	 * it decides always-on-top in updateActionButtons.
	 */
	public boolean hasConnectedParticipants(ConferenceModel model){
		if(model!=null && model.getParticipants()!=null){
			for(ConferenceParticipantModel part : model.getParticipants()){
				if(part.getStatus()==3)
					return true;
			}
		}
		return false;
	}


	/**
	 * Of the user events, only presence and device-state changes are used; both refresh that
	 * user's entry in the centre panel.
	 */
	@Override
	public void OnEventUsersCollectionReady(boolean ready) {
	}


	@Override
	public void OnEventUserDestroyed(long user_id) {
	}


	@Override
	public void OnEventUserLoaded(UserItem user) {
	}


	@Override
	public void OnEventUserReloaded(UserItem user) {
	}


	@Override
	public void OnEventUserPresenceChanged(UserItem user, int oldStatus,
			int newStatus) {
		// Presence changes update the user's entry in the connected-participants panel.
		conferenceConnectedParticipantsPanel.updateUserSate(user);
	}


	@Override
	public void OnEventUserDeviceStateChanged(UserItem user, int oldStatus,
			int newStatus) {
		conferenceConnectedParticipantsPanel.updateUserSate(user);
		
	}


	@Override
	public void OnEventAgentStateChanged(UserItem user) {
	}


	@Override
	public void OnEventUserDetailsChanged(UserItem user) {
	}


	@Override
	public void OnEventUserListedStatusChanged(UserItem user) {
	}


	@Override
	public void OnEventUserPermissionsChanged(UserItem user) {
	}


	@Override
	public void onEventUserAdded(UserItem user) {
	}


	@Override
	public void onEventUserRemoved(UserItem user) {
	}


	@Override
	public void onEventSystemDirectoryAdded(SystemDirectoryEntry se) {
	}


	@Override
	public void onEventSystemDirectoryUPdated(SystemDirectoryEntry se) {
	}


	@Override
	public void onEventSystemDirectoryRemoved(SystemDirectoryEntry se) {
	}


	@Override
	public void onEventUserStatTextChanged(UserItem user) {
	}


	@Override
	public void onUserImageLoaded(UserItem user) {
	}


	@Override
	public void onEventUserIdleSyatusChanged(UserItem user, boolean isIdle) {
	}


	@Override
	public void onEventUserCallAvailablityChanged(UserItem user,
			boolean conferenceAlowed) {
	}

}
