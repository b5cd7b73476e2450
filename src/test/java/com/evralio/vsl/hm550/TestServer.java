package com.evralio.vsl.hm550;

import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.IEngineStateListener;
import evralio.vsl.ui.tools.J2SEImageConveter;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	/** Logs the Controller in as the user and waits until every module is loaded. */
	public static void loginController(String user, String password) throws Exception {
		Controller.getInstance().stopEngine();
		CountDownLatch loaded = new CountDownLatch(1);
		int[] error = { -1 };
		Controller.getInstance().startEngine(user, password.toCharArray(), "", "127.0.0.1", port(), 0, "test", new J2SEImageConveter(),
				new IEngineStateListener() {
					public void loadStarted() {
					}

					public void loginComplete(int code, String host, char[] secret, int strikes) {
						error[0] = code;
						if (code != 0)
							loaded.countDown();
					}

					public void moduleLoaded(int moduleID) {
					}

					public void loadFinished() {
						loaded.countDown();
					}
				});
		if (!loaded.await(20, TimeUnit.SECONDS) || error[0] != 0)
			throw new IllegalStateException("login of " + user + " gave " + error[0]);
	}
}
