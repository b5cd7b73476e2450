package old.etellicom.vsl.ui.traypop;

/**
 * What a tray pop shows: its entry (call, voicemail, user, ...) and the data read from it.
 */
public interface ITraypopModel {

	Object getEntry();

	/** Reads the entry again and shows the result. */
	void updateData();
}
