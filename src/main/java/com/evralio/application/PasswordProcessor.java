package com.evralio.application;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved password with AES-GCM. The key is derived by PBKDF2 from a random secret made
 * once per installation in ~/.myPortal/myPortal.key, with a fresh salt for each encryption. The
 * result is one Base64 line: salt, IV, cipher text and tag.
 */
public class PasswordProcessor {

	private static final Path SECRET = Paths.get(System.getProperty("user.home"), ".myPortal", "myPortal.key");
	private static final int SALT = 16, IV = 12, ITERATIONS = 65536;

	private final SecureRandom random = new SecureRandom();

	public String encrypt(char[] password) throws Exception {
		byte[] salt = new byte[SALT], iv = new byte[IV];
		random.nextBytes(salt);
		random.nextBytes(iv);
		ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
		byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(plain.array(), 0, plain.limit());
		Arrays.fill(plain.array(), (byte) 0);
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(SALT + IV + cipherText.length).put(salt).put(iv).put(cipherText).array());
	}

	public char[] decryptToChars(String text) throws Exception {
		byte[] data = Base64.getDecoder().decode(text);
		byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, SALT), Arrays.copyOfRange(data, SALT, SALT + IV))
				.doFinal(data, SALT + IV, data.length - SALT - IV);
		CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
		char[] password = Arrays.copyOf(chars.array(), chars.limit());
		Arrays.fill(plain, (byte) 0);
		Arrays.fill(chars.array(), '\0');
		return password;
	}

	private Cipher cipher(int mode, byte[] salt, byte[] iv) throws Exception {
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(secret(), salt, ITERATIONS, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	/** The installation's secret, made on first use. */
	private char[] secret() throws Exception {
		if (!Files.exists(SECRET)) {
			byte[] bytes = new byte[32];
			random.nextBytes(bytes);
			Files.createDirectories(SECRET.getParent());
			Files.writeString(SECRET, Base64.getEncoder().encodeToString(bytes));
		}
		return Files.readString(SECRET).trim().toCharArray();
	}
}
