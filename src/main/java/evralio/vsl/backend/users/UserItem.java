package evralio.vsl.backend.users;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.tools.ImageConveter;

import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One user of the server: the details of tblusers and the state the server reports (presence,
 * device, call). UserManager hands out one instance per user.
 */
public class UserItem {

	/** Device states, as the server reports them. */
	public static final int DEVICE_IDLE = 0, DEVICE_CONNECTED = 3, DEVICE_RINGING = 6, DEVICE_HELD = 7, DEVICE_DIALING = 1;
	/** Absolute states beyond the presence states 0 to 8. */
	public static final int STATE_RINGING = 11, STATE_TALKING = 12, STATE_DIALING = 13, STATE_HELD = 14,
			STATE_OFFLINE = 15;
	/** The theme icon of each absolute state. */
	public static final String[] UserAbsoluteStateStringNew = { "Presence_Office", "Presence_Meeting", "Presence_Sick",
			"Presence_Break", "Presence_GoneOut", "Presence_Holiday", "Presence_Lunch", "Presence_Home", "Presence_Other",
			"Presence_Unknown", "Presence_UserOnline", "Presence_Ringing", "Presence_Talking", "Presence_Dialing", "Presence_Held",
			"Presence_UserOffline" };

	private final long userID;
	String login, firstname, surname, email, department, picture;
	PhoneNumber extension, voicemail, mobile, external, external2, home, fax, assistant;
	int presence;
	Date statusReturn;
	String officeStatusText = "";
	int onlineStatus;
	int deviceState;
	int extStatus;
	PhoneNumber ons = new PhoneNumber("");
	PhoneNumber forwardedNum = new PhoneNumber("");
	String activeDevice;
	Date idleTimeStamp;
	UserCallStatusEntry activeCallStatus;
	private Object image;
	private boolean loading;
	private final List<IUserItem> subscribers = new CopyOnWriteArrayList<IUserItem>();

	UserItem(long userID) {
		this.userID = userID;
	}

	public void subscribe(IUserItem listener) {
		subscribers.add(listener);
	}

	List<IUserItem> getSubscribers() {
		return subscribers;
	}

	public long getUserID() {
		return userID;
	}

	public String getUserLogin() {
		return login;
	}

	public String getUserFirstname() {
		return firstname;
	}

	public String getUserSurname() {
		return surname;
	}

	public String getUserFullname() {
		return (firstname + " " + surname).trim();
	}

	public String getUserEmail() {
		return email;
	}

	public String getDepartmentName() {
		return department;
	}

	public PhoneNumber getUserExtension() {
		return extension;
	}

	public PhoneNumber getUserContactVoiceMail() {
		return voicemail;
	}

	public PhoneNumber getUserContactMobile() {
		return mobile;
	}

	public PhoneNumber getUserContactExternal() {
		return external;
	}

	public PhoneNumber getUserContactExternal2() {
		return external2;
	}

	public PhoneNumber getUserContactHome() {
		return home;
	}

	public PhoneNumber getUserContactFax() {
		return fax;
	}

	public PhoneNumber getUserContactAssistant() {
		return assistant;
	}

	/** The office presence, 0 (in the office) to 8. */
	public int getUserPresence() {
		return presence;
	}

	/** When the user said to be back, or null. */
	public Date getUserStatusReturn() {
		return statusReturn;
	}

	public String getOfficeStatusText() {
		return officeStatusText;
	}

	/** 1 while the user's client is logged in. */
	public int getUserOnlineStatus() {
		return onlineStatus;
	}

	public int getUserStatusDevice() {
		return deviceState;
	}

	/** The mobile's state: 2 ringing, 1 talking, 0 none. */
	public int getExtStatus() {
		return extStatus;
	}

	/** The one number service number the user's calls go to, empty when off. */
	public PhoneNumber getONS() {
		return ons;
	}

	public PhoneNumber getForwardedNum() {
		return forwardedNum;
	}

	/** The device the user phones from: the one number service number, else the extension. */
	public String getStrActiveDevice() {
		return activeDevice != null ? activeDevice : extension.getCanonicalNumber();
	}

	/** Since when the user's keyboard is idle, or null while in use. */
	public Date getIdleTimeStamp() {
		return idleTimeStamp;
	}

	/** The call the user is in, or null. */
	public UserCallStatusEntry getActiveCallStatus() {
		return activeCallStatus;
	}

	/**
	 * The presence the user shows: 15 offline, the call states 11 to 14 while the device is busy,
	 * else the office presence.
	 */
	public int getUserAbsolouteState() {
		if (onlineStatus != 1)
			return STATE_OFFLINE;
		switch (deviceState) {
		case DEVICE_RINGING:
			return STATE_RINGING;
		case DEVICE_CONNECTED:
			return STATE_TALKING;
		case DEVICE_DIALING:
			return STATE_DIALING;
		case DEVICE_HELD:
			return STATE_HELD;
		default:
			return presence;
		}
	}

	/** Turns the one number service on (a number) or off (empty), through the server. */
	public void setONS(PhoneNumber number, String statusText) {
		try {
			Controller.getInstance().getConnection().SendData(
					Controller.getInstance().getConnection().Request_User_SetONS(userID, number.getCanonicalNumber(), statusText));
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/** Asks the server for the user's state again; the answer comes as events. */
	public void reloadONSNumber() {
		try {
			Controller.getInstance().getConnection().SendData(Controller.getInstance().getConnection().Request_User_ReloadUser(userID));
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/** The picture, converted on first use; null when the user has none. */
	public synchronized Object getUserImage(ImageConveter converter) {
		if (image == null && picture != null && picture.length() > 0)
			image = converter.convertImage(Base64.getDecoder().decode(picture));
		return image;
	}

	/**
	 * The picture when it is converted already; else null, and the first call converts it on
	 * another thread and tells the user listeners when it is ready.
	 */
	public synchronized Object getUserImageAsyn(final ImageConveter converter) {
		if (image != null || loading || picture == null || picture.isEmpty())
			return image;
		loading = true;
		new Thread("UserImage" + userID) {
			public void run() {
				if (getUserImage(converter) != null)
					Controller.getInstance().getUserManager().fireUserImageLoaded(UserItem.this);
			}
		}.start();
		return null;
	}

	@Override
	public String toString() {
		return getUserFullname();
	}
}
