package evralio.vsl.backend.fax;

/**
 * Told by FaxManager of changes to the local user's faxes.
 */
public interface IFaxListener {

	/** A fax arrived (or was forwarded) after login. */
	public void newFax(FaxEntry fax);

	/** A fax moved to another folder. */
	public void updateFax(FaxEntry fax, int oldStatus, int newStatus);

	/** A fax was erased. */
	public void deleteFax(FaxEntry fax);
}
