package old.etellicom.vsl.ui.traypop.newmodels;

import old.etellicom.vsl.ui.traypop.model.TraypopModel;

/**
 * A voicemail pop of the newer kind. UserHandler looks for it among the open pops; this client opens none.
 */
public class NewVoiceMailTraypopModel extends TraypopModel {
}
