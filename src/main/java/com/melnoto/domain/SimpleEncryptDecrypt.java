package com.melnoto.domain;

import com.melnoto.utils.CryptUtils;

/**
 * Decrypts the password that a redirected login sends.
 */
public class SimpleEncryptDecrypt {

	public static String decrypt(String encrypted) {
		return CryptUtils.decrypt(encrypted);
	}
}
