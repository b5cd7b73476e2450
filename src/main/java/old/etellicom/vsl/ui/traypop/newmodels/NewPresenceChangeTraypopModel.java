package old.etellicom.vsl.ui.traypop.newmodels;

import old.etellicom.vsl.ui.traypop.model.TraypopModel;

/**
 * A presence pop of the newer kind. UserHandler looks for it among the open pops; this client opens none.
 */
public class NewPresenceChangeTraypopModel extends TraypopModel {
}
