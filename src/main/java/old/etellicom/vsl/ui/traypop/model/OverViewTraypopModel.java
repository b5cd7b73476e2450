package old.etellicom.vsl.ui.traypop.model;

/**
 * An overview pop. UserHandler looks for it among the open pops; this client opens none.
 */
public class OverViewTraypopModel extends TraypopModel {
}
