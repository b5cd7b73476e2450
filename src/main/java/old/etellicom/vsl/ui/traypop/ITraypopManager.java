package old.etellicom.vsl.ui.traypop;

import evralio.vsl.backend.fax.SpoolJob;
import evralio.vsl.backend.users.UserItem;

/**
 * What the tray pop handlers ask of the pop manager.
 */
public interface ITraypopManager {

	void showSpoolJobTraypop(SpoolJob job);

	void showPresenceChangeTraypop();

	void showCallAvailabiltyTraypop(UserItem user, boolean available);

	/** The first open pop of the type, or null. */
	ITraypopModel getTraypop(Class<?> type);

	/** The open pops of the type (all pops for null); never null. */
	ITraypopModel[] getTraypops(Class<?> type);

	void updateTraypop(ITraypopModel model);

	void updateTraypop(ITraypopModel model, int presence);
}
