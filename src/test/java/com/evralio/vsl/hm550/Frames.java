package com.evralio.vsl.hm550;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;

import java.lang.reflect.Proxy;

/**
 * Test helper: builds server frames and a logger that prints to standard output.
 */
public class Frames {

	public static final ILoggingSystem LOG = (ILoggingSystem) Proxy.newProxyInstance(Frames.class.getClassLoader(),
			new Class<?>[] { ILoggingSystem.class }, (proxy, method, args) -> {
				if (method.getName().equals("getOutputStream"))
					return System.out;
				System.out.println(method.getName() + " " + java.util.Arrays.toString(args));
				return null;
			});

	/** A frame as the server sends it: the units are Strings, Booleans, byte arrays or numbers. */
	public static byte[] frame(long requestID, int code, Object... units) {
		HM550Message msg = new HM550Message(true, LOG);
		msg.PrepareForEncode(0, code >> 8, code & 0xFF);
		for (Object unit : units) {
			if (unit instanceof String)
				msg.appendString((String) unit);
			else if (unit instanceof Boolean)
				msg.appendBoolean((Boolean) unit);
			else if (unit instanceof byte[])
				msg.appendByteArray((byte[]) unit);
			else
				msg.appendLongNumber(((Number) unit).longValue());
		}
		msg.setRequestID(requestID);
		return msg.Encode().getBytes();
	}
}
