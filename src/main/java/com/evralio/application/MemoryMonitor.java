package com.evralio.application;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.ITimmerListener;

import java.util.Date;

/**
 * Writes the heap in use to the log every five minutes, to follow the memory of a long session.
 */
public class MemoryMonitor implements ITimmerListener {

	public void timmerFired() {
		Runtime rt = Runtime.getRuntime();
		Controller.getInstance().getLogger().LogStandard(getClass(), "timmerFired", "Memory used: " + ((rt.totalMemory() - rt.freeMemory()) >> 20)
				+ " MB, allocated: " + (rt.totalMemory() >> 20) + " MB, max: " + (rt.maxMemory() >> 20) + " MB");
	}

	public void dateShifted(Date oldDate, Date newDate) {
	}

	public int getTimmerInterval() {
		return 300;
	}
}
