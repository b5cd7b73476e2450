package evralio.vsl.backend.voicemail;

/**
 * Told by VoiceMailManager of changes to voicemails. The entry events reach only the listeners
 * whose getUserID is the entry's owner; the counts reach every listener.
 */
public interface IVoiceMailListener {

	/** The server reported a voicemail that was just left. */
	public void OnEventNewVoiceMail(VoiceMailEntry vme);

	/** The counts of a user changed (as VoiceMailManager.getVmNum gives them). */
	public void OnEventUserVoiceMailNumChanged(int userID, int[] numbers);

	/** An entry joined the user's list. */
	public void newVioceMail(VoiceMailEntry entry);

	/** An entry moved to another folder. */
	public void updateVoiceMail(VoiceMailEntry entry, int oldStatus, int newStatus);

	/** An entry was erased. */
	public void deleteVoiceMail(VoiceMailEntry entry);

	/** The owner whose entries this listener wants. */
	public long getUserID();
}
