/*
 * Stand-in for the maker's authentication tools (not served by any package registry): decrypts
 * text encrypted with a shared DESede (triple DES) key, given base64-encoded, as is the text.
 */
package com.solarwinds.common.auth.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

public class DESedeEncryptionUtil {

	private final SecretKey key;

	public DESedeEncryptionUtil(String base64Key) throws GeneralSecurityException {
		key = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(Base64.decodeBase64(base64Key.getBytes())));
	}

	public String decrypt(String base64Text) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decodeBase64(base64Text.getBytes())), StandardCharsets.UTF_8);
	}
}
