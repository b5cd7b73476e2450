package com.evralio.vsl.hm550;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class TCPHM550ConnectionTest {

	/** The far side's view of one request: id, message code, then the unit values. */
	private static List<Object> decode(long id, int code, Vector<Object> units) {
		List<Object> values = new ArrayList<Object>(List.of(id, code));
		for (Object o : units) {
			TVSProtocolMessageUnit unit = (TVSProtocolMessageUnit) o;
			values.add(unit.dataType == 3 ? unit.stringValue : unit.dataType == 5 ? unit.booleanValue : unit.longValue);
		}
		return values;
	}

	@Test
	void requestsAreDecodedOnTheFarSideWithTheirValues() throws Exception {
		BlockingQueue<List<Object>> received = new LinkedBlockingQueue<List<Object>>();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					OutputStream out = socket.getOutputStream();
					new HM550ResponseQueue(socket.getInputStream(), new ArrayList<>(), ServerStandIn.LOG) {
						@Override
						void dispatch(long id, int code, Vector<Object> units) {
							received.add(decode(id, code, units));
							try {
								if (code == HM550Declarations.Administration_ProtocolLogin)
									out.write(ServerStandIn.frame(id, code, 0, 3, "CONFIG;pwd_len=8", "x;1.0;db;u;p;false;z"));
							} catch (IOException ex) {
								throw new RuntimeException(ex);
							}
						}
					}.run();
				} catch (IOException ignore) {}
			}).start();

			TCPHM550Connection connection = new TCPHM550Connection();
			connection.setLogger(ServerStandIn.LOG);
			assertEquals(0, connection.connectToServer(InetAddress.getLoopbackAddress(), server.getLocalPort(), 2, "alice",
					"pw".toCharArray(), 6, "client", false));
			assertEquals(List.of("alice", "pw", 2L, "client"), received.take().subList(2, 6));
			assertEquals(8, connection.getMaxPasswordLength());
			assertEquals(3, connection.getAttemptsLeft());

			HM550Message msg = connection.Request_User_ChangeOfficeStatus(7, 2, "202612171500", 2);
			connection.SendData(msg);
			assertEquals(List.of(msg.getRequestID(), HM550Declarations.User_ChangeOfficeStatus, 7L, 2L, "202612171500", 2L),
					received.poll(5, TimeUnit.SECONDS));
			connection.disconnect();
		}
	}

	/** A server that takes the login and never answers leaves the client offline, its socket closed. */
	@Test
	void anUnansweredLoginClosesItsSocket() throws Exception {
		BlockingQueue<Socket> accepted = new LinkedBlockingQueue<Socket>();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					accepted.add(server.accept());
				} catch (IOException ignore) {}
			}).start();
			TCPHM550Connection connection = new TCPHM550Connection();
			connection.setLogger(ServerStandIn.LOG);
			assertEquals(TCPHM550Connection.SERVER_OFFLINE, connection.connectToServer(InetAddress.getLoopbackAddress(),
					server.getLocalPort(), 2, "alice", "pw".toCharArray(), 6, "client", false));
			try (Socket socket = accepted.take()) {
				socket.setSoTimeout(5000);
				InputStream in = socket.getInputStream();
				while (in.read() != -1)
					;
			}
		}
	}
}
