package evralio.vsl.ui.settings.model;

/**
 * How the user is told of a new, an urgent and a still unheard voicemail (notification type 2).
 */
public class VMNotificationTableModel extends NotificationTableModel {
	private static final long serialVersionUID = 1L;

	public VMNotificationTableModel(VMNofiticationConfigItem item) {
		super(item, 2, new String[] { "setup_notification_new_message", "setup_notification_urgent_message",
				"setup_notification_unheard_message" }, OUTBOUND, SMS, EMAIL);
	}
}
