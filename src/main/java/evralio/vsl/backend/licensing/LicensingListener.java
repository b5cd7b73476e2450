package evralio.vsl.backend.licensing;

import evralio.vsl.backend.users.UserItem;

/**
 * Told when the server has said which licences a user has.
 */
public interface LicensingListener {

	public void licensingUpdated(UserItem ui, LicenseInfo info);
}
