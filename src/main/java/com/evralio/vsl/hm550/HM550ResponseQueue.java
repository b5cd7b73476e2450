package com.evralio.vsl.hm550;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;
import com.evralio.vsl.hm550.tools.ByteArray;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads the frames the server sends (the file stream form of HM550Message.Encode), splits their
 * units and hands each result or event to every listener, on its own thread.
 */
public class HM550ResponseQueue extends Thread {

	/** Set when the server reports that the client's licence is gone; the socket error follows. */
	public static boolean licenseLost = false;

	private static final Map<Integer, String> names = new HashMap<Integer, String>();

	static {
		for (Field field : HM550Declarations.class.getFields()) {
			try {
				names.put(field.getInt(null), field.getName());
			} catch (IllegalAccessException ignore) {}
		}
	}

	private final DataInputStream input;
	private final List<IHM550ResponseListener> listeners;
	private final ILoggingSystem logger;
	private volatile boolean closed = false;

	public HM550ResponseQueue(InputStream input, List<IHM550ResponseListener> listeners, ILoggingSystem logger) {
		super("HM550ResponseQueue");
		setDaemon(true);
		this.input = new DataInputStream(input);
		this.listeners = listeners;
		this.logger = logger;
	}

	/** Ends the thread without reporting a socket error. */
	public void close() {
		closed = true;
	}

	@Override
	public void run() {
		try {
			while (true)
				readFrame();
		} catch (IOException ex) {
			if (!closed)
				for (IHM550ResponseListener listener : listeners)
					listener.OnSocketError(String.valueOf(ex.getMessage()));
		}
	}

	private void readFrame() throws IOException {
		if (input.readUnsignedByte() != 'V' || input.readUnsignedByte() != 'S')
			return;
		int length = input.readUnsignedShort();
		byte[] frame = new byte[length];
		frame[0] = 'V';
		frame[1] = 'S';
		frame[2] = (byte) (length >> 8);
		frame[3] = (byte) length;
		input.readFully(frame, 4, length - 4);
		HM550Message message = new HM550Message(true, logger);
		if (message.CalculateLRC(frame, 0, length - 1) != frame[length - 1]) {
			logger.LogWarning(getClass(), "readFrame", "LRC mismatch, frame dropped");
			return;
		}
		// The units end before the LRC, so a unit that runs past them stops SplitDataIntoUnits.
		ByteArray data = new ByteArray(Arrays.copyOf(frame, length - 1));
		Vector<Object> units = new Vector<Object>();
		if (message.SplitDataIntoUnits(data, 9, length - 1, units) < length - 1) {
			logger.LogWarning(getClass(), "readFrame", "frame cut short, dropped");
			return;
		}
		dispatch(data.getInt(4, 5), (data.getByte(6) & 0xFF) << 8 | (data.getByte(7) & 0xFF), units);
	}

	void dispatch(long requestID, int code, Vector<Object> units) {
		if (code == HM550Declarations.Administration_LicenseLost) {
			licenseLost = true;
			return;
		}
		// A duplicated login ends the session: it has a callback of its own.
		String methodName = code == HM550Declarations.Administration_DuplicatedLogin ? "onDuplicatedLogin"
				: (requestID != 0 ? "OnResult_" : "OnEvent_") + names.get(code);
		// The callback takes the request id and one parameter a unit, or, for some events, the
		// units alone; the form with the id wins.
		Method method = null;
		int first = 0;
		for (Method m : IHM550ResponseListener.class.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(methodName))
				continue;
			if (types.length == units.size() + 1 && types[0] == long.class) {
				method = m;
				first = 1;
				break;
			}
			if (types.length == units.size())
				method = m;
		}
		if (method == null) {
			logger.LogWarning(getClass(), "dispatch", "no callback " + methodName + " for " + units.size() + " units");
			return;
		}
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		if (first == 1)
			args[0] = requestID;
		for (int i = first; i < types.length; i++)
			args[i] = value(types[i], (TVSProtocolMessageUnit) units.get(i - first));
		for (IHM550ResponseListener listener : listeners.toArray(new IHM550ResponseListener[0])) {
			try {
				method.invoke(listener, args);
			} catch (Exception ex) {
				logger.LogException(ex);
			}
		}
	}

	private static Object value(Class<?> type, TVSProtocolMessageUnit unit) {
		if (type == int.class)
			return (int) unit.longValue;
		if (type == long.class)
			return unit.longValue;
		if (type == boolean.class)
			return unit.booleanValue;
		if (type == String.class)
			return unit.stringValue;
		return unit.byteArrayValue;
	}
}
