/*
 * Shows a grid of attendant buttons, each bound to a contact, and turns mouse gestures on it into
 * calls, contact moves and context menus. The constructor reads the scale from the main window,
 * sizes the buttons, installs an AttendantDragDropTarget and subscribes to user, voicemail and
 * LAN-message events. Those events find buttons whose contact is internal (source 0) with a
 * matching entry ID and repaint them, and a removed user's buttons are deleted. A Ctrl+left press
 * records srcButton, which a later Ctrl+left release over an empty button uses to move the
 * contact. Sizing runs through scaleView and then componentResized.
 */
package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.myattendant.model.MyAttendantButton;
import com.evralio.myattendant.model.MyAttendantGroup;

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
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

public class AttendantButtonPanel extends ButtonPanel<MyAttendantGroupModel, MyAttendantButtonModel> implements
		MouseListener, IUserEvent, IVoiceMailListener, LanMessageListener
{
	private static final long serialVersionUID = 1L;
	private MyAttendantGroup model;
	private EmptyButtonMenu emptyMenu;
	private InternalContactMenu internalMenu;
	private ExternalContactMenu externalMenu;
	private MyAttendantButton srcButton;
	/**
	 * Starts at construction time, so clicks in the first second after the panel is built place no
	 * call; mousePressed resets it after each call it places.
	 */
	private Date lastMakecall = new Date();

	public AttendantButtonPanel(MyAttendantGroup model)
	{
		super(model);
		// Field initializers, including scaleFactor = 1, have already run once super returns, so
		// this assignment is the value that counts; scaleView must come after it so the base sizes
		// use it.
		this.scaleFactor = ((MyAttendantMainWindow) Application.getInstance().getMainWindow()).getBlfScaleFactor();
		Controller.getInstance().getLogger().LogDebug(this.getClass(), "AttendantButtonPanel", "blf_scale_factor: " + scaleFactor);
		scaleView();
		model.addButtonPanelListener(this);

		this.model = model;

		this.setOpaque(false);

		AttendantDragDropTarget dt = new AttendantDragDropTarget(this);
		this.setDropTarget(dt);

		try
		{
			// A failed subscription is only printed; the panel is still built but gets no user
			// events to repaint on.
			Controller.getInstance().getUserManager().subscribe(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			// Both registrations share one try block, so if the voicemail one throws, the LAN
			// listener is never added.
			Controller.getInstance().getVoiceMailManager().addVMListener(this);
			Controller.getInstance().getLanManager().addListener(this);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Built once and reused for every empty button, unlike the contact menus, which
		// mouseClicked builds anew on each right click.
		emptyMenu = new EmptyButtonMenu();
	}

	// ///////////////////////
	// ButtonPanel impl
	// ///////////////////////

	public void setModel(MyAttendantGroupModel g)
	{
		model.setDataModel(g);
	}

	public MyAttendantGroupModel getModel()
	{
		return model.getDataModel();
	}

	public MyAttendantGroup getPanelModel()
	{
		return model;
	}

	// MOUSE EVENTS

	@Override
	public void mousePressed(MouseEvent e)
	{
		Controller.getInstance().getLogger().LogStandard(this.getClass(), "mousePressed", "x:" + e.getX() + ",y:" + e.getY());
		super.mousePressed(e);

		Controller.getInstance().getLogger().LogStandard(this.getClass(), "mousePressed", "after supermethod called");
		// The button under the press point, or null when the press lands between buttons.
		MyAttendantButton button = (MyAttendantButton) getSelectedButton(e.getX(), e.getY());
		// The modifiers must differ from exactly Ctrl plus left button, so any other combination,
		// Shift+left for instance, still dials.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getModifiers() != (MouseEvent.CTRL_MASK + MouseEvent.BUTTON1_MASK))
		{
			Controller.getInstance().getLogger().LogStandard(this.getClass(), "mouseClicked", "clicked on button");
			if (button != null && button.getDataModel().getContact() != null && button.getDataModel().getContact().getDialNum() != null)
			{
				Date now = new Date();
				// Debounce on placed calls: clicks at 0 ms and 800 ms place one call, and a third
				// at 1200 ms places another, because only placed calls move lastMakecall.
				if (now.getTime() - lastMakecall.getTime() > 1000)
				{
					Controller.getInstance().getLogger().LogStandard(this.getClass(), "mouseClicked", "before make/transfer call");
					// An internal contact (source 0) whose dial number equals its extension is
					// dialled as "U" plus its canonical number with false; every other contact is
					// dialled by plain canonical number with true.
					if(button.getDataModel().getContact().getContactSource()==0
							&& button.getDataModel().getContact().getDialNum().equals(button.getDataModel().getContact().getContactPhoneExtension()))
						Controller.getInstance().getCallManager().makeCall("U"+button.getDataModel().getContact().getDialNum().getCanonicalNumber(),
							false, Application.getInstance().getMainWindow(), Application.getInstance().getMainWindow());
					else
						Controller.getInstance().getCallManager().makeCall(button.getDataModel().getContact().getDialNum().getCanonicalNumber(),
							true, Application.getInstance().getMainWindow(), Application.getInstance().getMainWindow());
					lastMakecall = now;
				}
			}
			else
				Controller.getInstance().getLogger().LogStandard(this.getClass(), "mouseClicked", "clicked on empty button");

		}
		else if (e.getButton() == MouseEvent.BUTTON1 && e.getModifiers() == (MouseEvent.CTRL_MASK + MouseEvent.BUTTON1_MASK))
		{
			// Remembers the drag source for mouseReleased; a Ctrl press on no button stores null,
			// which makes the release do nothing.
			srcButton = button;
			Controller.getInstance().getLogger().LogStandard(this.getClass(), "mouseClicked", "Ctrl key down");
		}

	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		super.mouseReleased(e);

		MyAttendantButton destButton = (MyAttendantButton) getSelectedButton(e.getX(), e.getY());
		// The move needs a source with a contact and an empty destination, so releasing on the
		// source itself fails the test because its contact is not null.
		if (e.getModifiers() == (MouseEvent.CTRL_MASK + MouseEvent.BUTTON1_MASK) && srcButton != null && srcButton.getDataModel() != null && srcButton.getDataModel().getContact() != null &&
				destButton != null && destButton.getDataModel() != null && destButton.getDataModel().getContact() == null)
		{
			destButton.getDataModel().setContact(srcButton.getDataModel().getContact());
			// The source is cleared only after its contact is copied to the destination, and both
			// buttons are saved so the move persists.
			srcButton.getDataModel().setContact(null);
			srcButton.getDataModel().save();
			destButton.getDataModel().save();
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		Controller.getInstance().getLogger().LogStandard(this.getClass(), "mouseClicked", "x:" + e.getX() + ",y:" + e.getY());
		MyAttendantButton button = (MyAttendantButton) getSelectedButton(e.getX(), e.getY());
		
		if (e.getButton() == MouseEvent.BUTTON1 && e.getModifiers() == (MouseEvent.CTRL_MASK + MouseEvent.BUTTON1_MASK))
		{
			// A Ctrl+left click also records the source, the same way mousePressed does.
			srcButton = button;
		}

		if (e.getButton() == MouseEvent.BUTTON3)
		{
			Application.getInstance().getMainWindow().hideContactTip();
			
			// An empty button gets the shared menu, an internal contact (source 0) the internal
			// menu, any other contact the external menu; with no button under the click no menu
			// opens.
			if (button != null && button.getDataModel() != null && button.getDataModel().getContact() == null)
			{
				emptyMenu.show(this, e.getX(), e.getY());
			}
			else if (button != null && button.getDataModel() != null && button.getDataModel().getContact().getContactSource() == 0)
			{
				internalMenu = new InternalContactMenu(button.getDataModel(), null);
				internalMenu.show(this, e.getX(), e.getY());
			}
			else if (button != null && button.getDataModel() != null)
			{
				externalMenu = new ExternalContactMenu(button.getDataModel(), null);
				externalMenu.show(this, e.getX(), e.getY());
			}

		}

	}

	public void mouseExited(MouseEvent e)
	{
		Application.getInstance().getMainWindow().hideContactTip();
	}

	public void mouseMoved(MouseEvent e)
	{
		super.mouseMoved(e);

		// Returns early while any context menu is visible, so hovering then neither shows nor
		// hides the tip.
		if ((emptyMenu != null && emptyMenu.isVisible()) || (internalMenu != null && internalMenu.isVisible()) || (externalMenu != null && externalMenu.isVisible()))
		{
			return;
		}

		if (getSelectedButton(e.getX(), e.getY()) != null)
		{
			MyAttendantButton model = (MyAttendantButton) getSelectedButton(e.getX(), e.getY());
			if (model.getDataModel().getContact() == null)
			{
				Application.getInstance().getMainWindow().hideContactTip();
			}
			else
			{
				int x = e.getX();
				int y = e.getY();
				if (e.getSource() instanceof Component)
				{
					Component w = (Component) e.getSource();
					// Adds the position of the source and of each ancestor, the top-level window
					// included, then places the tip 10 px right of and below that point.
					do
					{
						x += w.getX();
						y += w.getY();
						w = w.getParent();
					} while (w != null);
				}
				x = x + 10;
				y = y + 10;
				((MyAttendantMainWindow) Application.getInstance().getMainWindow()).showMyAttendantContactTip(model.getDataModel().getContact(), x, y);
			}
		}
		else
		{
			Application.getInstance().getMainWindow().hideContactTip();
		}

	}

	// IUserEvent

	public void OnEventAgentStateChanged(UserItem user)
	{

	}

	public void OnEventUserDestroyed(long user_id)
	{

	}

	public void OnEventUserLoaded(UserItem user)
	{
		repaintUser(user);

	}

	public void OnEventUserPermissionsChanged(UserItem user)
	{

	}

	public void OnEventUserReloaded(UserItem user)
	{
		repaintUser(user);
	}

	public void OnEventUsersCollectionReady(boolean ready)
	{

	}

	public void OnEventUserDetailsChanged(UserItem user)
	{
		repaintUser(user);

	}

	public void onEventSystemDirectoryAdded(SystemDirectoryEntry se)
	{

	}

	public void onEventSystemDirectoryUPdated(SystemDirectoryEntry se)
	{

	}

	public void onEventSystemDirectoryRemoved(SystemDirectoryEntry se)
	{

	}

	public void OnEventUserDeviceStateChanged(UserItem user, int oldStatus, int newStatus)
	{
		repaintUser(user);

	}

	public void OnEventUserPresenceChanged(UserItem user, int oldStatus, int newStatus)
	{
		repaintUser(user);

	}

	@Override
	public void onEventUserAdded(UserItem user)
	{
		repaintUser(user);
	}

	@Override
	public void onEventUserRemoved(UserItem user)
	{
		// Each button whose contact is internal and whose entry ID equals the user ID as text is
		// deleted through the attendant manager; the panel repaints once after the loop.
		for (int i = 0; i < model.getButtonCount(); i++)
		{
			MyAttendantButton btnModel = (MyAttendantButton) model.getButton(i);
			if (btnModel.getDataModel().getContact() != null
					&& btnModel.getDataModel().getContact().getContactSource() == 0
					&& btnModel.getDataModel().getContact().getEntryID().equals(Long.toString(user.getUserID())))
			{
				Controller.getInstance().getMyAttendantManager().deleteAttendantButton(btnModel.getDataModel());
			}
		}
		repaint();

	}
	
	public void OnEventNewVoiceMail(VoiceMailEntry vme)
	{
		
	}

	public void OnEventUserVoiceMailNumChanged(int userID, int[] numbers)
	{
		// Only internal contacts whose entry ID equals userID as text are refreshed, and only
		// while the user manager still returns that user.
		for (int i = 0; i < model.getButtonCount(); i++)
		{
			MyAttendantButton model = (MyAttendantButton) this.model.getButton(i);

			if (model.getDataModel().getContact() != null && model.getDataModel().getContact().getContactSource() == 0
					&& model.getDataModel().getContact().getEntryID().equals(Integer.toString(userID)))
			{
				UserItem ui = Controller.getInstance().getUserManager().getUser(userID);

				if (ui != null)
				{
					repaintUser(ui);

				}
			}
		}
	}

	public void OnResult_Messaging_VoicemailSkipToX(long request_id, int result)
	{

	}

	public void deleteVoiceMail(long vm_id, long userID)
	{
		for (int i = 0; i < model.getButtonCount(); i++)
		{
			MyAttendantButton model = (MyAttendantButton) this.model.getButton(i);

			if (model.getDataModel().getContact() != null && model.getDataModel().getContact().getContactSource() == 0
					&& model.getDataModel().getContact().getEntryID().equals(Long.toString(userID)))
			{
				UserItem ui = Controller.getInstance().getUserManager().getUser(userID);
				if (ui != null)
				{
					repaintUser(ui);

				}
			}
		}

	}

	public void newVioceMail(VoiceMailEntry entry)
	{
		// Repaints the whole panel once for each matching button, rather than just that button's
		// area.
		for (int i = 0; i < model.getButtonCount(); i++)
		{
			MyAttendantButton model = (MyAttendantButton) this.model.getButton(i);

			if (model.getDataModel().getContact() != null && model.getDataModel().getContact().getContactSource() == 0
					&& model.getDataModel().getContact().getEntryID().equals(Long.toString(entry.getUserID())))
			{
				repaint();
			}
		}
	}

	public void updateVoiceMail(long vm_id, int oldStatus, int newStatus, long userID)
	{
		// Like newVioceMail, matches internal contacts by entry ID and repaints the whole panel
		// for each match.
		for (int i = 0; i < model.getButtonCount(); i++)
		{
			MyAttendantButton model = (MyAttendantButton) this.model.getButton(i);

			if (model.getDataModel().getContact() != null && model.getDataModel().getContact().getContactSource() == 0
					&& model.getDataModel().getContact().getEntryID().equals(Long.toString(userID)))
			{
				repaint();
			}
		}
	}

	public void voiceMailContactInfoUpdated(VoiceMailEntry entry)
	{
	}

	public void contactInfoUpdated(FaxEntry entry)
	{

	}

	/**
	 * The local user's ID, not the ID of any button's contact.
	 */
	public long getUserID()
	{
		return Controller.getInstance().getUserManager().getLocalUser().getUserID();
	}
	
	public MyAttendantButton getButtonModelAtPos(int x,int y)
	{
		return (MyAttendantButton) getSelectedButton(x,y);
	}

	public void onEventUserStatTextChanged(UserItem user)
	{
		repaintUser(user);

	}

	public void lanMessageNumberChanged(int userid)
	{
		UserItem ui = Controller.getInstance().getUserManager().getUser(userid);
		if(ui!=null)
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


	@Override
	public void onUserImageLoaded(UserItem user)
	{
		repaintUser(user);
		
	}

	@Override
	public void onEventUserIdleSyatusChanged(UserItem user, boolean idle)
	{
		this.repaintUser(user);
		
	}
	
	@Override
	public void onEventUserCallAvailablityChanged(UserItem user, boolean available)
	{
		
	}

	public void repaintUser(UserItem ui)
	{
		// Repaints only the rectangles of buttons bound to this user; internal entry IDs go
		// through Integer.parseInt, so a non-numeric one throws NumberFormatException out of
		// whichever event handler called this.
		for (int i = 0; i < model.getButtons().size(); i++)
		{
			ContactItem ci = ((MyAttendantButtonModel) model.getButton(i).getDataModel()).getContact();
			if (ci != null && ci.getContactSource() == 0
					&& Integer.parseInt(ci.getEntryID()) == ui.getUserID())
			{
				repaint(model.getButton(i).getX(), model.getButton(i).getY(), model.getButton(i).getWidth(), model.getButton(i).getHeight());
			}
		}
	}

	private int scaleFactor = 1;
	
	@Override
	public void OnEventUserListedStatusChanged(UserItem user)
	{
		
	}
	
	@Override
	public void componentResized(ComponentEvent e)
	{
		super.componentResized(e);

		// A zero-sized panel, such as one not yet laid out, keeps its current button width.
		if (getWidth() == 0 || getHeight() == 0)
			return;

		int vMargin = 2;
		// Fits as many columns of baseButtonWidth plus gap as the width minus a 2 px margin on
		// each side allows, then widens buttonWidth so those columns fill that width; zero columns
		// keeps the previous width.
		int columnCount = (getWidth() - 2 * vMargin) / (baseButtonWidth + gap);
		if (columnCount == 0)
			return;

		buttonWidth = ((getWidth() - 2 * vMargin) / columnCount) - gap;

	}

	protected int minButtonWidth = 112;
	protected int minButtonHeight = 42;
	protected int minFontSize = 12;
	
	public void zoomIn(boolean in)
	{
		// Re-reads the factor from the main window, and scaleView followed by componentResized
		// then recomputes the sizes and the column width.
		scaleFactor = ((MyAttendantMainWindow) Application.getInstance().getMainWindow()).getBlfScaleFactor();
		Controller.getInstance().getLogger().LogDebug(this.getClass(), "zoomIn", "ZoomIn (" + in + ") factor:" + scaleFactor);
		scaleView();
		componentResized(null);
	}

	private void scaleView()
	{
		// Resets to the minimums before multiplying so repeated calls don't compound: factor 2
		// gives width 224, height 84 and font 24, while a factor of 0 or below keeps 112, 42 and
		// 12.
		baseFontSize = minFontSize;
		baseButtonWidth = minButtonWidth;
		buttonHeight = minButtonHeight;
		if (scaleFactor > 0)
		{
			baseButtonWidth *= scaleFactor;
			buttonHeight *= scaleFactor;
			baseFontSize *= scaleFactor;
		}
	}

}
