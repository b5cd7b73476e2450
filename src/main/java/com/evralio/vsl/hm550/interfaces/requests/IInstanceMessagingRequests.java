package com.evralio.vsl.hm550.interfaces.requests;

/**
 * Instant messaging module requests. Every method returns the initialized HM550Message.
 */
public interface IInstanceMessagingRequests {
}
