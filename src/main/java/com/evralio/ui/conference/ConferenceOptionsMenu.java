/*
 * Popup menu of actions on the conference shown in a ConferenceWindow: new, delete, extend time,
 * start or stop recording, and start or stop collaboration. updateMenus decides which items appear
 * from ownership and active state, and actionPerformed sends each click to the window, the
 * conference manager or the collaboration manager. The constructor registers the menu as a
 * collaboration listener, and the session callbacks swap the start and stop items and relabel them
 * as start/stop for the session owner or join/leave for others. Those labels double as state:
 * startCollaboration and stopCollaboration compare the current item text with a dictionary phrase
 * to choose between acting on the session and only running or stopping the local client.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.collaboration.CollaborationEventListener;
import evralio.vsl.backend.collaboration.CollaborationSession;
import evralio.vsl.backend.conference.ConferenceModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

public class ConferenceOptionsMenu extends ThemePopupMenu implements ActionListener, CollaborationEventListener
{
	private static final long					serialVersionUID	= 1L;

	private ThemeMenuItem						menuStartCollaboration;
	private ThemeMenuItem						menuStopCollaboration;
	private ThemeMenuItem						recordConference;
	private ThemeMenuItem						newConference;
	private ThemeMenuItem						deleteConference;
	private ThemeMenuItem						extendConferenceTime;

	/**
	 * Supplies the current conference and its ownership and active state; every action reads the
	 * conference from it at click time rather than storing one here.
	 */
	private ConferenceWindow					conferenceWindow;

	private JSeparator separator;

	public ConferenceOptionsMenu(ConferenceWindow conferenceWindow)
	{
		this.conferenceWindow = conferenceWindow;

		newConference = createMenuItem(Application.getPhrase("generic_new", "New Conference"));
		deleteConference = createMenuItem(Application.getPhrase("delete", "Delete"));
		separator = ThemeTools.createSeparator();
		menuStartCollaboration = createMenuItem(Controller.getInstance().getDictionary().getPhrase("start_collaboration"));
		menuStopCollaboration = createMenuItem(Controller.getInstance().getDictionary().getPhrase("stop_collaboration"));
		// Start and stop are shown one at a time; stop stays hidden until a session callback or a
		// start or stop action reveals it.
		menuStopCollaboration.setVisible(false);
		recordConference = createMenuItem(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_record"));
		extendConferenceTime = createMenuItem(Controller.getInstance().getDictionary().getPhrase("conference_menu_conference_extend"));
		

		add(newConference);
		add(deleteConference);
		add(separator);
		add(extendConferenceTime);
		add(recordConference);
		add(menuStartCollaboration);
		add(menuStopCollaboration);

		
		// Minimum width is 150, with the height taken from the items just added.
		setMinimumSize(new Dimension(150, (int) getPreferredSize().getHeight()));

		// From here on, the session callbacks below can change item texts and visibility at any
		// time, independent of updateMenus.
		Controller.getInstance().getCollaborationManager().addCollaborationListener(this);
	}

	/**
	 * Delete is shown for any owned conference. The separator, extend, record and start items
	 * appear only when the conference is also active, and record is also hidden when the system
	 * setting conf_live_record is "0". The stop item is not touched here.
	 */
	public void updateMenus()
	{
		boolean myConference = conferenceWindow.isMyConference(conferenceWindow.getConference());
		deleteConference.setVisible(myConference);

		boolean myActiveConference = myConference && 
				conferenceWindow.isConferenceActive();
		separator.setVisible(myActiveConference);

		extendConferenceTime.setVisible(myActiveConference);

		recordConference.setVisible(myActiveConference && !Controller.getInstance().getUserManager().getUserSettings().getSystemData("conf_live_record").equals("0"));
		menuStartCollaboration.setVisible(myActiveConference);

		// The record label follows the current recording flag, so one item both starts and stops;
		// with no conference it shows the start label.
		boolean recording = conferenceWindow.getConference() != null && conferenceWindow.getConference().isRecording();
		recordConference.setText(recording ? Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_record_stop") : Controller
				.getInstance().getDictionary().getPhrase("toolbar_users_button_record"));
	}

	private ThemeMenuItem createMenuItem(String title)
	{
		ThemeMenuItem menu = new ThemeMenuItem(title);
		menu.addActionListener(this);
		return menu;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		// Items are matched by reference to the fields, so each created item reaches exactly one
		// branch.
		if (actionEvent.getSource() instanceof JMenuItem)
		{
			if (actionEvent.getSource() == (menuStartCollaboration))
			{
				startCollaboration(conferenceWindow.getConference());
			}
			else if (actionEvent.getSource() == (menuStopCollaboration))
			{
				stopCollaboration(conferenceWindow.getConference());
			}
			else if (actionEvent.getSource() == (recordConference))
			{
				startStopRecording(conferenceWindow.getConference());
			}
			else if (actionEvent.getSource() == (newConference))
			{
				conferenceWindow.newConference();
			}
			else if (actionEvent.getSource() == (deleteConference))
			{
				// Deleting needs a conference, and removal happens only after the user confirms
				// with OK; any other answer leaves the conference in place.
				if (conferenceWindow.getConference() == null)
				{
					return;
				}

				int result = ThemeDialog.showConfirmPane(conferenceWindow, Controller.getInstance().getDictionary().getPhrase("delete")
						+ "?", Controller.getInstance().getDictionary().getPhrase("delete_confirm"));

				if (result == JOptionPane.OK_OPTION)
				{
					Application.getInstance().removeConference(conferenceWindow.getConference());
				}
			}
			else if (actionEvent.getSource() == (extendConferenceTime))
			{
				conferenceWindow.extendConferenceTime();
			}
		}
	}

	/**
	 * The recording flag decides the direction, so a click while recording stops it. Manager
	 * exceptions are logged and not rethrown.
	 */
	public void startStopRecording(ConferenceModel conference)
	{
		if(conference == null) return;
		
		Controller.getInstance().getLogger().LogStandard(getClass(), "startStopRecording",
			"Conference[" + conference.getRoomID() + "] " + conference.getConferenceName());
		
		try
		{
			if(conference.isRecording())
				Controller.getInstance().getConferenceManagerNew().stopRecordConference(conference);
			else
				Controller.getInstance().getConferenceManagerNew().startRecordConference(conference);
		}
		catch(Exception e)
		{
			Controller.getInstance().getLogger().LogException(e);
		}
	}

	/**
	 * Menus are refreshed first; then an active session for the conference means stop, and its
	 * absence means start.
	 */
	public void startStopCollaboration(ConferenceModel conference)
	{
		if(conference == null) return;

		updateMenus();

		CollaborationSession session = Controller.getInstance().getCollaborationManager().getActiveSession(conference);
		
		if (session != null)
		{
			stopCollaboration(conference);
		}
		else
		{
			startCollaboration(conference);
		}
	}

	private void startCollaboration(ConferenceModel conference)
	{
		if(conference == null) return;

		Controller.getInstance().getLogger().LogStandard(getClass(), "startCollaboration",
				"Conference[" + conference.getRoomID() + "] " + conference.getConferenceName());
		
		try
		{
			// Text equal to the start phrase means the item carries the owner's label; the join
			// label leads to the else branch, which only starts the local client and swaps the
			// items.
			if (menuStartCollaboration.getText().equals(
					Controller.getInstance().getDictionary().getPhrase("start_collaboration")))
			{
				// Room ID 0 takes the ad hoc path: a conference is created without starting and
				// flagged, and no collaboration is started in this call.
				if (conference.getRoomID() == 0)
				{
					Controller.getInstance().getConferenceManagerNew().createAdhocConfNoStart(conference);
					conference.setOddAdhocCollBeforeHandProcess(true);
				}
				else
				{					
					CollaborationSession session = Controller.getInstance().getCollaborationManager().getActiveSession(conference);
					// With auto collaboration, only the client of the active session is restarted,
					// and only when it is not running. Otherwise a new collaboration starts only
					// when there is no session or its status is neither 1 nor 2; with status 2,
					// for example, nothing is started.
					if (conference.isAutoCollaboration()){
						if(!Controller.getInstance().getCollaborationManager().getActiveSession(conference).isClientRunning()){
							Controller.getInstance().getLogger().LogStandard(getClass(), "startclientAgain", "auto start sfg, start download");
							Controller.getInstance().getCollaborationManager().getDownloader().startclientAgain();
							Controller.getInstance().getLogger().LogStandard(getClass(), "startclientAgain", "auto start sfg, start download done");
						}
						
					}else if (session== null||session.getStatus() != 2&&session.getStatus() != 1)
				    {
						Controller.getInstance().getCollaborationManager().startCollaboration(conference.getRoomID());
				    }
				}
			}
			else
			{
				Controller.getInstance().getCollaborationManager().getDownloader().startClient();
				menuStartCollaboration.setVisible(false);
				menuStopCollaboration.setVisible(true);
			}
		}
		catch(Exception e)
		{
			Controller.getInstance().getLogger().LogException(e);
		}
	}

	private void stopCollaboration(ConferenceModel conference)
	{
		if(conference == null) return;
		
		Controller.getInstance().getLogger().LogStandard(getClass(), "stopCollaboration",
				"Conference[" + conference.getRoomID() + "] " + conference.getConferenceName());
		
		// Auto collaboration stops both the download and the client and swaps the items at once.
		// Otherwise the stop label chooses: the owner's stop phrase ends the active session by its
		// ID, leaving the swap to sessionDestoryed, or only swaps the items when no session
		// exists; the leave label just stops the local client.
		try{
			if (conference.isAutoCollaboration())
			{
				Controller.getInstance().getCollaborationManager().stopDownload();
				Controller.getInstance().getCollaborationManager().getDownloader().stopClient();
				menuStartCollaboration.setVisible(true);
				menuStopCollaboration.setVisible(false);
			}
			else
			{
			if (menuStopCollaboration.getText().equals(Controller.getInstance().getDictionary().getPhrase("stop_collaboration")))
			{
				CollaborationSession session = Controller.getInstance().getCollaborationManager().getActiveSession(conference);
				if (session != null)
				{
					Controller.getInstance().getCollaborationManager().stopCollaboration(session.getId());
				}
				else
				{
					menuStartCollaboration.setVisible(true);
					menuStopCollaboration.setVisible(false);
				}
			}
			else
			{
				Controller.getInstance().getCollaborationManager().getDownloader().stopClient();
				menuStartCollaboration.setVisible(true);
				menuStopCollaboration.setVisible(false);
			}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ownership compares the session owner with the local user by reference, not by ID. The chosen
	 * labels decide which branch startCollaboration and stopCollaboration take later; item
	 * visibility is left as it is.
	 */
	public void sessionCreated(CollaborationSession session)
	{
		boolean owner = session.getOwner() != null && session.getOwner() == Controller.getInstance().getUserManager().getLocalUser();

		if (owner){
			menuStartCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("start_collaboration"));
			menuStopCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("stop_collaboration"));
		}else{
			menuStartCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("join_collaboration"));
			menuStopCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("leave_collaboration"));			
		}

		conferenceWindow.showCollaborationIndication(owner, true);
	}

	/**
	 * Whatever the cause, start is shown again and the indicator is turned off.
	 */
	public void sessionDestoryed(CollaborationSession session)
	{
		menuStartCollaboration.setVisible(true);
		menuStopCollaboration.setVisible(false);

		conferenceWindow.showCollaborationIndication(session.getOwner() != null && session.getOwner() == Controller.getInstance().getUserManager().getLocalUser(), false);
	}
	
	public void sessionStatusChanged(CollaborationSession session)
	{
		// The indicator is turned on before the status is checked, and the final else turns it off
		// again.
		conferenceWindow.showCollaborationIndication(session.getOwner() != null && session.getOwner() == Controller.getInstance().getUserManager().getLocalUser(), true);
		
		// Status 2 only relabels, and for the owner shows stop. Statuses other than 1 and 2 reach
		// the final else below. That branch hides the indicator and shows start again.
		if(session.getStatus() == 2)
		{
			if ((session.getOwner() != null && session.getOwner() == Controller.getInstance().getUserManager().getLocalUser()))
			{
				menuStartCollaboration.setVisible(false);
				menuStopCollaboration.setVisible(true);

				menuStartCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("start_collaboration"));
				menuStopCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("stop_collaboration"));
			}
			else
			{
				menuStartCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("join_collaboration"));
				menuStopCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("leave_collaboration"));
			}
		}

		else if (session.getStatus() == 1)
		{
			// Status 1 shows stop for owner and others alike; only the labels differ.
			menuStartCollaboration.setVisible(false);
			menuStopCollaboration.setVisible(true);
			
			if ((session.getOwner() != null && session.getOwner() == Controller.getInstance().getUserManager().getLocalUser()))
			{
				menuStartCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("start_collaboration"));
				menuStopCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("stop_collaboration"));
			}
			else
			{
				menuStartCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("join_collaboration"));
				menuStopCollaboration.setText(Controller.getInstance().getDictionary().getPhrase("leave_collaboration"));
			}
		}
		else
		{
			conferenceWindow.showCollaborationIndication(session.getOwner() != null && session.getOwner() == Controller.getInstance().getUserManager().getLocalUser(), false);
			
			menuStartCollaboration.setVisible(true);
			menuStopCollaboration.setVisible(false);
		}
	}

	public void collaborationStatusChanged(boolean online)
	{
		boolean visible = false;
		// The items are shown one at a time, stop only with an active session. Type 4 conferences
		// never show them, and otherwise they follow collaboration availability.
		if((conferenceWindow.getConference() != null) && (conferenceWindow.getConference().getConferenceType() != 4))
		{
			if(Controller.getInstance().getCollaborationManager().isCollaborationAvailable())
				visible = true;
		}
		else
			visible = false;
		
		// active is checked only when visible is true, so the session lookup never runs with a
		// null conference.
		boolean active = visible && Controller.getInstance().getCollaborationManager().getActiveSession(conferenceWindow.getConference()) != null;
		menuStartCollaboration.setVisible(visible && !active);
		menuStopCollaboration.setVisible(active);
	}

	/**
	 * Download events leave the menu unchanged.
	 */
	public void collaborationClientDownloadStarted(CollaborationSession session)
	{
	}

	public void collaborationClientDownloadProgress(CollaborationSession session, int sizeByte)
	{
	}

	public void collaborationClientDownloadStopped(CollaborationSession session, int code)
	{
	}
	
}
