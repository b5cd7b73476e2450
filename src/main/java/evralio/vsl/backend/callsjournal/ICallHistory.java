package evralio.vsl.backend.callsjournal;

/**
 * Told by the CallHistoryManager of changes to the calls journal.
 */
public interface ICallHistory {

	public void newItemsLoaded(CallHistoryItem chi);

	/** The item's contact became known. */
	public void infoUpdatedForItem(CallHistoryItem chi);

	public void itemRemoved(CallHistoryItem chi);

	public void stateUpdatedForItem(CallHistoryItem chi);
}
