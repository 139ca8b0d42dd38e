package com.valbevan.fusionreactor.config.convention;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Hashes and secrets for settings values.
 */
public final class Encoder {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int PBKDF2_ITERATIONS = 10000;

	private Encoder() {
	}

	/**
	 * @return the MD5 of the text, in hex
	 */
	public static String md5(String text) {
		return byteArrayToHexString(ConfigurationHandler.getDigest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @return the bytes as upper-case hex
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * @return a new random secret
	 */
	public static String getSecret() {
		return byteArrayToHexString(randomBytes(16));
	}

	/**
	 * @return a salted PBKDF2 hash of the password as "PBKDF2:iterations:salt:hash", with no comma
	 */
	public static String generatePBKDF2Password(String password) {
		byte[] salt = randomBytes(16);
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return "PBKDF2:" + PBKDF2_ITERATIONS + ":" + byteArrayToHexString(salt) + ":" + byteArrayToHexString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
