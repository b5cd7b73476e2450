package old.etellicom.vsl.ui.traypop.model;

/**
 * A pop for a ScheduleCallItem. UserHandler looks for it among the open pops; this client opens none.
 */
public class ScheduleCallTraypopModel extends TraypopModel {
}
