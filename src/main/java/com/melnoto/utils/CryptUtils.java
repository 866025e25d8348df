package com.melnoto.utils;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the passwords the server stores (LDAP manager, devices, discovery):
 * AES, Base64 encoded.
 */
public class CryptUtils {

	private static final SecretKeySpec KEY = new SecretKeySpec("profiler-storage".getBytes(), "AES");

	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes()));
	}

	/**
	 * @return the plain text; "" for an empty value
	 */
	public static String decrypt(String encrypted) {
		if (encrypted == null || encrypted.length() == 0) {
			return encrypted;
		}
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted)));
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(mode, KEY);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
