package evralio.vsl.ui.settings.model;

/**
 * Whether the user is told of a missed call by email (notification type 1).
 */
public class MissCallNotificationTableModel extends NotificationTableModel {
	private static final long serialVersionUID = 1L;

	public MissCallNotificationTableModel(MissCallNotificationConfigItem item) {
		super(item, 1, new String[] { "setup_notification_missed_call" }, EMAIL);
	}
}
