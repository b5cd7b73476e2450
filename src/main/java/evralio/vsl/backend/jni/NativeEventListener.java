package evralio.vsl.backend.jni;

/**
 * Told of the desktop's input events that the native helper reports.
 */
public interface NativeEventListener {

	public void mouseMoved(int x, int y);

	public void keyPressed(String key, int flag, int keyCode);

	public void wordSelected(String text);
}
