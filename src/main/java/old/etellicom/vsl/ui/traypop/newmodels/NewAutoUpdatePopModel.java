package old.etellicom.vsl.ui.traypop.newmodels;

import old.etellicom.vsl.ui.traypop.model.TraypopModel;

/**
 * An auto-update pop of the newer kind. UserHandler looks for it among the open pops; this client opens none.
 */
public class NewAutoUpdatePopModel extends TraypopModel {
}
