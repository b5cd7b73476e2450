package evralio.vsl.backend.users;

/**
 * Told of every change to the users and the system directory that UserManager keeps.
 */
public interface IUserEvent {

	public void OnEventUsersCollectionReady(boolean ready);

	public void OnEventUserDestroyed(long user_id);

	public void OnEventUserLoaded(UserItem user);

	public void OnEventUserReloaded(UserItem user);

	public void OnEventUserPresenceChanged(UserItem user, int oldStatus, int newStatus);

	public void OnEventUserDeviceStateChanged(UserItem user, int oldStatus, int newStatus);

	public void OnEventAgentStateChanged(UserItem user);

	public void OnEventUserDetailsChanged(UserItem user);

	public void OnEventUserListedStatusChanged(UserItem user);

	public void OnEventUserPermissionsChanged(UserItem user);

	public void onEventUserAdded(UserItem user);

	public void onEventUserRemoved(UserItem user);

	public void onEventSystemDirectoryAdded(SystemDirectoryEntry se);

	public void onEventSystemDirectoryUPdated(SystemDirectoryEntry se);

	public void onEventSystemDirectoryRemoved(SystemDirectoryEntry se);

	public void onEventUserStatTextChanged(UserItem user);

	public void onUserImageLoaded(UserItem user);

	public void onEventUserIdleSyatusChanged(UserItem user, boolean idle);

	public void onEventUserCallAvailablityChanged(UserItem user, boolean available);
}
