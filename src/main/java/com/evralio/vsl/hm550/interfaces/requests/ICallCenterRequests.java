package com.evralio.vsl.hm550.interfaces.requests;

/**
 * Call center module requests. Every method returns the initialized HM550Message.
 */
public interface ICallCenterRequests {
}
