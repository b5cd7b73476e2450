package evralio.vsl.backend;

/**
 * Told by the Controller how a login and the module loading go. The Controller calls it from its
 * own thread, never from the thread that started the engine.
 */
public interface IEngineStateListener {

	public void loadStarted();

	/**
	 * error 0 is a good login; code holds the password characters and strikes the attempts left.
	 */
	public void loginComplete(int error, String host, char[] code, int strikes);

	public void moduleLoaded(int moduleID);

	public void loadFinished();
}
