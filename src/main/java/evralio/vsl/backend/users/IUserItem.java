package evralio.vsl.backend.users;

/**
 * Told when one user, the one it subscribed to, changes.
 */
public interface IUserItem {

	public void OnEventUserAgentStateChanged();

	public void OnEventUserDetailsChanged();

	public void OnEventUserDeviceStateChanged();

	public void OnEventUserPermissionsChanged();

	public void OnEventUserPresenceChanged();
}
