package old.etellicom.vsl.ui.traypop;

/**
 * The window of a tray pop.
 */
public interface ITraypopView {

	TrayPopPanel getRootPanel();

	void setTitle(String title);
}
