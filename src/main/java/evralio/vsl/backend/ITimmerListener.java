package evralio.vsl.backend;

import java.util.Date;

/**
 * A listener on the Controller's timer.
 */
public interface ITimmerListener {

	public void timmerFired();

	public void dateShifted(Date oldDate, Date newDate);

	/** Seconds between two calls of timmerFired. */
	public int getTimmerInterval();
}
