package evralio.vsl.backend.tools;

/**
 * Turns image data into an image of the user interface's toolkit.
 */
public interface ImageConveter {

	/** The image, or null when the data is empty or not an image. */
	public Object convertImage(byte[] data);
}
