package com.evralio.vsl.hm550.interfaces.requests;

/**
 * Call control module requests. Every method returns the initialized HM550Message.
 */
public interface ICallControlRequests {
}
