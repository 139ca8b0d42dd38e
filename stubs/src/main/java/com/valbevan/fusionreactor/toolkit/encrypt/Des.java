package com.valbevan.fusionreactor.toolkit.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the agent's DES helper (not served): DES of a settings value as Base64 text, with a
 * key of this stand-in's own.
 */
public final class Des {

	private static final SecretKeySpec KEY = new SecretKeySpec("standin!".getBytes(StandardCharsets.US_ASCII), "DES");

	private Des() {
	}

	public static String enc(String plain) {
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String dec(String encoded) {
		return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
	}

	private static byte[] run(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
