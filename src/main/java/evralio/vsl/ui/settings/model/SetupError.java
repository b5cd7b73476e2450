package evralio.vsl.ui.settings.model;

/**
 * A problem an item found in its values: severity 0 is an error that stops saving, 1 a warning.
 */
public class SetupError {
	private final int severity;
	private final String message;

	public SetupError(int severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}
}
