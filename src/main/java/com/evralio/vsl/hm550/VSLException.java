package com.evralio.vsl.hm550;

/**
 * Declared by the ByteArray appends for a unit that cannot be written.
 */
public class VSLException extends Exception {

	private static final long serialVersionUID = 1L;
}
