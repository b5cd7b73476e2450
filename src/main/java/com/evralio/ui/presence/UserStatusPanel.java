/*
 * Shows the local user's avatar (a picture, or initials on a color derived from the name, with a
 * presence badge), name and a drop-down arrow, and opens a presence-status menu when they are
 * clicked. The menu is built with a reference to this panel; setPresenceStatus picks a dialog by
 * status code and passes the result to doPresenceChange, which sends a change-office-status
 * request over the controller connection. The panel listens to the local user's events and to the
 * user manager's image-loaded event, refreshing name, avatar and badge and hiding any contact tip
 * it opened. businessTime is filled first in the constructor and drives the day-based return times
 * from getReturnTime.
 */
package com.evralio.ui.presence;

import com.evralio.application.Application;
import com.evralio.login.RoundedPanel;
import com.evralio.theme.components.ThemeInputDialog;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.vsl.hm550.HM550Message;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.users.IUserItem;
import evralio.vsl.backend.users.UserEventAdapter;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UserStatusPanel extends JPanel implements IUserItem {

	private static final long serialVersionUID = 1L;

	private JLabel userNameLabel;
	private JLabel userInitialsAndPictureLabel;
	private JLabel presenceStatusIcon;

	private ImageIcon userProfilePicture = null;

	private RoundedPanel userIconPanel;

	private SelectPresenceStatusMenu selectPresenceStatusMenu;

	/**
	 * Business start time as {hour, minute}; it defaults to {7, 0} and is read only by
	 * getReturnTime for day-based offsets.
	 */
	private int[] businessTime;

	/**
	 * Set when this panel shows the contact tip on hover and cleared when it is hidden, so event
	 * handlers hide the tip only if it is showing.
	 */
	boolean contactTipIsShowing = false;

	private static final int IMAGE_SIZE = 40;

	public UserStatusPanel() {

		setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		setOpaque(false);

		// Runs before anything else so businessTime is never null when getReturnTime is called
		// later.
		checkBusinessStartTime();

		setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		
		// The menu must exist before the hover listener below is installed, because mouseEntered
		// checks its visibility.
		selectPresenceStatusMenu = new SelectPresenceStatusMenu(this);

		//creates the user profile picture
		JPanel iconPanel = createUserIconPanel();
		iconPanel.setCursor(ThemeTools.getHandCursor());
		add(iconPanel, BorderLayout.LINE_START);

		iconPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showMenu();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				Application.getInstance().getMainWindow().hideContactTip();
				contactTipIsShowing = false;
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				// No hover tip while the status menu is open, so the two popups do not overlap.
				if (selectPresenceStatusMenu.isVisible()) {
					return;
				}
				
				Point location = getLocationOnScreen();
				int h = getSize().height;
				if (Versions.mac && Application.getInstance().getMainWindow().getSelectedView() == 3) {
					h = getPreferredSize().height+12;
				}
				// Anchors the tip at this panel's bottom-right corner; for example, a panel at
				// screen (800, 10) sized 300x45 puts the tip at (1100, 55).
				int x = location.x + getSize().width;
				int y = location.y + h;
				
				Application.getInstance().getMainWindow()
						.showContactTipCheckSize(
								Controller.getInstance().getUserManager().getLocalUser(), x, y);
				contactTipIsShowing = true;
			}
		});

		//creates the user name label
		userNameLabel = new JLabel();
		userNameLabel.setForeground(ThemeColors.getInstance().getTextColor());
		userNameLabel.setFont(ThemeFonts.getFont16());
		userNameLabel.setCursor(ThemeTools.getHandCursor());

		// false keeps the startup name out of client settings; only detail-change events persist
		// it.
		updateUserName(false);
		add(userNameLabel, BorderLayout.CENTER);

		//creates the drop down arrow icon
		ThemeLabel arrowDown = new ThemeLabel(ThemeIcons.getInstance()
				.getThemeIcon("ArrowDown", 11,
						ThemeColors.getInstance().getTextColor()), ThemeIcons
				.getInstance().getThemeIconHover("ArrowDown", 11));

		arrowDown.setCursor(ThemeTools.getHandCursor());
		arrowDown.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		arrowDown.setPreferredSize(new Dimension(15, 15));
		add(arrowDown, BorderLayout.EAST);

		MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showMenu();
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}
		};

		arrowDown.addMouseListener(mouseAdapter);
		// The same adapter goes on the arrow and on the panel itself, so a press on the arrow, or
		// on the name label (which has no listener of its own), toggles the menu.
		addMouseListener(mouseAdapter);

		// Registers this panel for the IUserItem callbacks below, so name, avatar and badge follow
		// the local user's changes.
		Controller.getInstance().getUserManager().getLocalUser().subscribe(this);

		
		//listens for local user's profile picture changes
		Controller.getInstance().getUserManager().subscribe(new UserEventAdapter(){
			@Override
			public void onUserImageLoaded(UserItem user) {
				// The user manager reports image loads for every user; only the local user's id
				// triggers an avatar refresh, which is also saved.
				if (user  != null && user.getUserID() == (Application.getInstance().getLocalUserId())
						) {
					Controller.getInstance().getLogger().LogDebug(getClass(), "onUserImageLoaded", "uid:"+user.getUserID());
					updateUserIcon(true);
				}
			}
		});
	}

	/**
	 * Resizes the user name label so it fits the name.
	 */
	private void updateNameLabelSize() {
		AffineTransform transform = new AffineTransform();
		FontRenderContext frc = new FontRenderContext(transform, true, true);
		int textwidth = (int) userNameLabel.getFont().getStringBounds(
				userNameLabel.getText(), frc).getWidth();

		// Adds 5 px of slack to the measured text and caps the result at 200; text measuring 120
		// px gives 125, and 240 px gives 200. The height is always 30.
		textwidth = textwidth + 5;

		if (textwidth > 200) {
			textwidth = 200;
		}

		userNameLabel.setPreferredSize(new Dimension(textwidth, 30));
	}

	/**
	 * Shows the menu on the bottom of the UserStatusPanel.
	 */
	protected void showMenu() {
		// Acts as a toggle: a second press while the popup is shown closes it.
		if (selectPresenceStatusMenu.isPopupShown()) {
			selectPresenceStatusMenu.setVisible(false);
		} else {
			// Hides the hover tip before opening the menu so both are never on screen together.
			contactTipIsShowing = false;
			Application.getInstance().getMainWindow().hideContactTip();
			selectPresenceStatusMenu.update();
			int h = getHeight();
			if (Versions.mac && Application.getInstance().getMainWindow().getSelectedView() == 3) {
				h = getPreferredSize().height+2;
			}
			// Right-aligns the menu to this panel, treating it as at least 150 px wide. With a
			// panel 300 px wide and a menu preferred at 180, x is 120; with a menu preferred at
			// 120, x is still 150.
			selectPresenceStatusMenu
					.show(this,
							getWidth()- Math.max(selectPresenceStatusMenu.getPreferredSize().width, 150), h);
		}
	}

	/**
	 * Creates the panel for the profile icon.
	 */
	private JPanel createUserIconPanel() {

		// creates the rounded panel holding the user icon
		userIconPanel = new RoundedPanel(41, ThemeColors.getInstance()
				.getTransparentColor());
		userIconPanel.setHasBorder(false);
		userIconPanel.setOpaque(false);

		// creates the user initial label
		userInitialsAndPictureLabel = new JLabel("");
		userInitialsAndPictureLabel.setHorizontalAlignment(JLabel.CENTER);
		userInitialsAndPictureLabel
				.setHorizontalTextPosition(JLabel.CENTER);
		userInitialsAndPictureLabel.setForeground(Color.WHITE);
		userInitialsAndPictureLabel.setFont(ThemeFonts.getFont20());

		updateUserIcon(false);

		//sets the bounds for the user icon panel
		userIconPanel.setBounds(0, 0, IMAGE_SIZE, IMAGE_SIZE);

		//sets the bounds for the user icon label
		userInitialsAndPictureLabel.setBounds(0, 0, IMAGE_SIZE, IMAGE_SIZE);

		presenceStatusIcon = new JLabel();
		presenceStatusIcon.setIcon(GraphicsTools.getUserAbsoluteStateImage(
				Controller.getInstance().getUserManager()
				.getLocalUser(), 20));
		presenceStatusIcon.setBounds(24, 22, 20, 20);

		// Start adding all the components for the iconpanel
		userIconPanel.add(userInitialsAndPictureLabel);

		// sets the preferred size for the user icon panel
		userIconPanel.setPreferredSize(new Dimension(41, 41));

		// Null layout, so the absolute bounds set above and below decide where the picture and the
		// badge appear.
		JPanel iconPanel = new JPanel(null);
		iconPanel.setPreferredSize(new Dimension(45, 42));
		iconPanel.setOpaque(false);

		// adds 1px to the width and height of the user icon panel
		userIconPanel.setBounds(0, 0, userIconPanel.getWidth() + 1,
				userIconPanel.getHeight() + 1);

		// Added before the picture panel so the 20 px badge at (24, 22) is painted over the
		// picture's bottom-right corner.
		iconPanel.add(presenceStatusIcon);
		iconPanel.add(userIconPanel);

		return iconPanel;
	}

	/**
	 * Helper method that changes user status.
	 * 
	 * @param presenceStatus
	 *            presence status
	 */
	public void setPresenceStatus(int presenceStatus) {

		System.out.println("setPresenceStatus: " + presenceStatus);

		// Status 0 opens the call-me dialog, 99 edits only the status text, and any other code
		// opens the return-date dialog.
		if (presenceStatus == 0) {
			CallMeDialog dialog = new CallMeDialog(this);
			dialog.setVisible(true);
		} else if (presenceStatus == 99) {
			String input = ThemeInputDialog.showInputDialog(
							Application.getPhrase("set_status_message",
							"Set status message"), Controller.getInstance()
							.getUserManager().getLocalUser()
							.getOfficeStatusText(), Application
							.getPhrase("set_status_message",
									"Set status message"));
			// Keeps the current presence and return time and sends only the new text entered in
			// the prompt.
			doPresenceChange(Controller.getInstance().getUserManager().getLocalUser().getUserPresence(), Controller.getInstance().getUserManager()
					.getLocalUser().getUserStatusReturn(), input);
		} else {
			// Default

			ReturnDateDialog dialog = new ReturnDateDialog(presenceStatus, this);
			dialog.setVisible(true);
			// The return date is read as soon as setVisible returns; when no return date is set,
			// nothing is sent.
			if (dialog.getReturnDate() != null) {
				doPresenceChange(presenceStatus, dialog.getReturnDate(), dialog
						.getStatusMessage());
			}
		}
	}

	public void doOfficePresenceChange(PhoneNumber phoneNumber,
			String statusText) {
		// A null number is ignored, so the local user's ONS is left as it was.
		if (phoneNumber != null) {
			Controller.getInstance().getUserManager().getLocalUser()
					.setONS(phoneNumber, statusText);
		}
	}

	public void doPresenceChange(int presenceStatus, Date returnTime,
			String statusText) {
		try {
			String returnDate = "";

			if (returnTime != null) {
				// A return time of 1 Feb 2024 09:30 becomes "202402010930"; with no return time,
				// an empty string is sent instead.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
				returnDate = sdf.format(returnTime);
			}

			long userid = Controller.getInstance().getUserManager()
					.getLocalUser().getUserID();

			// A null text leaves the stored status text as it is, but the status change is still
			// sent.
			if (statusText != null) {
				Controller.getInstance().getUserManager().setUserStatusText(
						(int) userid, presenceStatus, statusText);
			}

			HM550Message msg = Controller.getInstance().getConnection()
					.Request_User_ChangeOfficeStatus(userid, presenceStatus,
							returnDate, 2);
			Controller.getInstance().getConnection().SendData(msg);
			Controller.getInstance().getLogger().LogStandard(getClass(),
							"doPresenceChange",
							"[" + presenceStatus + "] returnTime:" + returnDate);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	public Date getReturnTime(int field, int amount) {
		Calendar cal = Calendar.getInstance();
		// Day offsets start from today's business start time. With 07:00 and amount 1, the result
		// is tomorrow at 07:00:00. Other fields offset the current time, so Calendar.HOUR_OF_DAY
		// with 2 gives two hours from now, seconds included.
		if (field == Calendar.DATE) {
			try {
				cal.set(Calendar.HOUR_OF_DAY, businessTime[0]);
				cal.set(Calendar.MINUTE, businessTime[1]);
				cal.set(Calendar.SECOND, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		cal.add(field, amount);

		return cal.getTime();
	}

	/**
	 * Reads the business start time (hhmm) from the system settings,
	 * defaulting to 07:00.
	 */
	private void checkBusinessStartTime() {
		businessTime = new int[] { 07, 00 };
		try {
			// If there is no user manager, return
			if (Controller.getInstance().getUserManager() == null) {
				return;
			}
			String str = Controller.getInstance().getUserManager()
					.getUserSettings().getSystemData("switch_office_start");
			// The value must be exactly four characters (hhmm); anything else keeps the 07:00
			// default.
			if (str == null || str.length() != 4) {
				return;
			}
			int hour = Application.parseInt(str.substring(0, 2));
			int min = Application.parseInt(str.substring(2, 4));
			// Out-of-range parts are reset one at a time: "2575" gives hour 25, reset to 7, and
			// minute 75, reset to 0, so 07:00; "0830" gives 08:30.
			if (hour < 0 || hour > 23) {
				hour = 07;
			}
			if (min < 0 || min > 59) {
				min = 0;
			}

			businessTime[0] = hour;
			businessTime[1] = min;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Update the user name shown.
	 * 
	 * @param save
	 *            Whether to save to settings
	 */
	private void updateUserName(boolean save) {
		if (Controller.getInstance().getUserManager().getLocalUser() == null) {
			return;
		}
		String userString = Controller.getInstance().getUserManager()
				.getLocalUser().getUserFullname();

		// Falls back to the login name when no full name is set.
		if (userString == null || userString.length() == 0) {
			userString = Controller.getInstance().getUserManager()
			.getLocalUser().getUserLogin();
		}

		if (save) {
			Application.getInstance().getClientSettings().setString("name",
					userString);
		}
		// The comparison ignores case, so a name that differs only in case leaves the label and
		// its size unchanged.
		if (!userNameLabel.getText().equalsIgnoreCase(userString.trim())) {
			userNameLabel.setText(userString.trim());
			updateNameLabelSize();
		}
	}

	/**
	 * Updates the user icon shown.
	 * 
	 * @param save
	 *            Whether to save to settings
	 */
	private void updateUserIcon(boolean save) {
		if (Controller.getInstance().getUserManager().getLocalUser() == null) {
			return;
		}
		String contactName = Controller.getInstance().getUserManager()
		.getLocalUser().getUserFullname();

		//gets a color based on the name
		userIconPanel.setBgColor(Application.getInstance().getColors()
				.nameToColor(contactName));

		//parses out the initials of the name
		String initial = Application.getInstance().getColors()
				.nameToLetters(contactName);

		// Clears the previous state so switching between picture and initials leaves no stale icon
		// or name behind.
		userInitialsAndPictureLabel.setIcon(null);
		userInitialsAndPictureLabel.setDisabledIcon(null);
		userInitialsAndPictureLabel.setName(null);

		Object userImage = null;
		// Errors while loading the image are only printed, and the avatar then falls back to
		// initials.
		try {

			userImage = Controller.getInstance().getUserManager()
					.getLocalUser().getUserImage(
							Application.getInstance().getImageConverter());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (userImage != null) {
			userProfilePicture = (ImageIcon) userImage;
			// When saving, the picture is stored in client settings as Base64; an empty string is
			// stored when there is none.
			if (save) {
				Application.getInstance().getClientSettings().setString(
						"user_profile_picture",
						ThemeTools.imageIconToBase64(userProfilePicture));
			}
		} else {
			userProfilePicture = null;
			if (save) {
				Application.getInstance().getClientSettings().setString(
						"user_profile_picture", "");
			}
		}

		//sets the initials and icon for the current local user
		System.out.println("userProfilePicture: " + userProfilePicture);

		//if the user profile picture exists sets the Profile Picture to the user
		if (userProfilePicture != null) {
			// The component name marks which mode the label is in: "user_picture" or
			// "user_initials".
			userInitialsAndPictureLabel.setName("user_picture");
			userInitialsAndPictureLabel.setText("");
			userInitialsAndPictureLabel.setIcon(ThemeTools.scaleImage(
					userProfilePicture, 41));

			//if a user has an image it should not have a background color
			userIconPanel.setBgColor(null);
		} else {
			//if user does not have a profile picture we set only the initials
			userInitialsAndPictureLabel.setText(initial);
			userInitialsAndPictureLabel.setName("user_initials");

			// When the name yields no initials, a generic unknown-contact icon is shown instead of
			// empty text.
			if (initial.length() == 0) {
				userInitialsAndPictureLabel.setIcon(ThemeIcons.getInstance()
						.getThemeIcon("ContactSource_Unknown", 41));
			} else {
				userInitialsAndPictureLabel.setIcon(null);
			}
		}
	}

	/******************************************************
	 * Events handling
	 ******************************************************/

	@Override
	public void OnEventUserAgentStateChanged() {

		System.out.println("OnEventUserAgentStateChanged");
	}

	@Override
	public void OnEventUserDetailsChanged() {
		Controller.getInstance().getLogger().LogDebug(getClass(), "OnEventUserDetailsChanged", "");
		// Detail changes persist both name and picture to client settings, and the open tip is
		// hidden so outdated details are not left on screen.
		updateUserName(true);
		if (contactTipIsShowing) {
			contactTipIsShowing = false;
			Application.getInstance().getMainWindow().hideContactTip();
		}
		updateUserIcon(true);
	}

	@Override
	public void OnEventUserDeviceStateChanged() {
		System.out.println("OnEventUserDeviceStateChanged");

		// Refreshes only the presence badge; the picture and the name are left as they are.
		presenceStatusIcon.setIcon(GraphicsTools.getUserAbsoluteStateImage(
				Controller.getInstance().getUserManager()
				.getLocalUser(), 20));
		if (contactTipIsShowing) {
			contactTipIsShowing = false;
			Application.getInstance().getMainWindow().hideContactTip();
		}
	}

	@Override
	public void OnEventUserPermissionsChanged() {

		System.out.println("OnEventUserPermissionsChanged");
	}

	@Override
	public void OnEventUserPresenceChanged() {
		System.out.println("OnEventUserPresenceChanged");
		try {
			// Rebuilds the tip for the local user, reloads the ONS number and refreshes the badge;
			// any error is logged and not rethrown.
			Application.getInstance().getMainWindow().resetContactTip(
					Controller.getInstance().getUserManager().getLocalUser());
			Controller.getInstance().getUserManager().getLocalUser()
					.reloadONSNumber();
			presenceStatusIcon.setIcon(GraphicsTools
					.getUserAbsoluteStateImage(Controller.getInstance().getUserManager()
							.getLocalUser(), 20));
			if (contactTipIsShowing) {
				contactTipIsShowing = false;
				Application.getInstance().getMainWindow().hideContactTip();
			}
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
	}
	
	/**
	 * Hides or shows only the name label; the avatar and the arrow stay visible either way.
	 */
	public void showUserName(boolean show) {
		userNameLabel.setVisible(show);
	}
	
	public boolean isUserNameVisible() {
		return userNameLabel.isVisible();
	}
}
