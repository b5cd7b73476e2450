package evralio.vsl.backend.fax;

/**
 * Told by FaxManager of the spool jobs of the user its getUserID names.
 */
public interface ISpoolListener {

	public void jobAdded(SpoolJob job);

	public void jobStateChanged(SpoolJob job, int oldstatus, int status);

	public void jobDeleted(SpoolJob job);

	public void documentAdded(SpoolJob job, SpoolDocument document);

	public void documentStateChanged(SpoolJob job, SpoolDocument document, int oldstatus, int status);

	public void documentDeleted(SpoolJob job, SpoolDocument document);

	public void contactInfoUpdated(SpoolDocument document);

	public void contactInfoUpdated(SpoolJob job);

	public long getUserID();
}
