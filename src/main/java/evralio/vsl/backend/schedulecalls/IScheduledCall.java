package evralio.vsl.backend.schedulecalls;

/**
 * Told by the ScheduleCallManager of changes to the scheduled calls. Only the ScheduleCallItemNew
 * events are sent; the ScheduleCallItem ones belong to the older kind of item.
 */
public interface IScheduledCall {

	public void callAdded(ScheduleCallItem item);

	public void callRemoved(ScheduleCallItem item);

	public void callUpdated(ScheduleCallItem item);

	public void callOnTime(ScheduleCallItem item);

	/** The day changed, so the calls of today are others. */
	public void todayCallsUpdated();

	public void callAdded(ScheduleCallItemNew item);

	public void callRemoved(ScheduleCallItemNew item);

	public void callUpdated(ScheduleCallItemNew item);

	/** The time to make the call has come. */
	public void callOnTime(ScheduleCallItemNew item);
}
