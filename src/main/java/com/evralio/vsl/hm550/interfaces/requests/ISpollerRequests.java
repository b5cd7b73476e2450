package com.evralio.vsl.hm550.interfaces.requests;

/**
 * Spooler module requests. Every method returns the initialized HM550Message.
 */
public interface ISpollerRequests {
}
