package old.etellicom.vsl.ui.traypop.model;

/**
 * A desktop-dial pop. UserHandler looks for it among the open pops; this client opens none.
 */
public class DesktopDialPopModel extends TraypopModel {
}
