package com.evralio.vsl.hm550.interfaces.requests;

/**
 * Collaboration module requests. Every method returns the initialized HM550Message.
 */
public interface ICollaborationRequests {
}
