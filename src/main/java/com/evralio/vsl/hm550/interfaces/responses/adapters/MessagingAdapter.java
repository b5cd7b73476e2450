package com.evralio.vsl.hm550.interfaces.responses.adapters;

import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

/**
 * Base for listeners that override only some of the callbacks.
 */
public class MessagingAdapter implements IHM550ResponseListener {
}
