package com.evralio.application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClientSettingsTest {

	@Test
	void savedValueAndPasswordLoadAgain() {
		ClientSettings settings = new ClientSettings();
		settings.load();
		settings.setBoolean("savepassword", true);
		settings.setString("server", "127.0.0.1");
		settings.setPassword("password", "secret2".toCharArray());
		settings.save();
		ClientSettings loaded = new ClientSettings();
		loaded.load();
		assertEquals("127.0.0.1", loaded.getString("server"));
		assertArrayEquals("secret2".toCharArray(), loaded.getPassword("password"));
	}
}
