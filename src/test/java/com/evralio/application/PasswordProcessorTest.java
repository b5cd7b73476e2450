package com.evralio.application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class PasswordProcessorTest {

	@Test
	void encryptedPasswordIsHiddenAndDecryptsBack() throws Exception {
		PasswordProcessor processor = new PasswordProcessor();
		String first = processor.encrypt("s3cret-Pässword".toCharArray());
		String second = processor.encrypt("s3cret-Pässword".toCharArray());
		assertFalse(first.contains("s3cret"));
		assertNotEquals(first, second);
		assertArrayEquals("s3cret-Pässword".toCharArray(), processor.decryptToChars(first));
		assertArrayEquals("s3cret-Pässword".toCharArray(), new PasswordProcessor().decryptToChars(second));
	}
}
