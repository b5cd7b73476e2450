package com.evralio.vsl.hm550;

import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Test helper: one server stand-in for the whole run, on a free port, against the test database
 * (db/start.sh src/test/resources/db/testdata.sql).
 */
public class TestServer {

	public static final Properties PROPERTIES = new Properties();
	private static ServerStandIn standIn;
	private static int port;

	public static synchronized ServerStandIn get() throws Exception {
		if (standIn == null) {
			try (FileInputStream in = new FileInputStream("stubs/server.properties")) {
				PROPERTIES.load(in);
			}
			PROPERTIES.setProperty("port", "0");
			standIn = new ServerStandIn(PROPERTIES);
			port = standIn.start();
		}
		return standIn;
	}

	public static int port() throws Exception {
		get();
		return port;
	}

	/** A new connection logged in (or refused) with the given result. */
	public static TCPHM550Connection connect(String user, String password, int[] result) throws Exception {
		TCPHM550Connection connection = new TCPHM550Connection();
		connection.setLogger(ServerStandIn.LOG);
		result[0] = connection.connectToServer(InetAddress.getLoopbackAddress(), port(), 1, user, password.toCharArray(), 6,
				"test", false);
		return connection;
	}
}
