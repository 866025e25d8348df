package com.melnoto.profiler.managers;

import com.melnoto.spring.SpringApplicationContext;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.KeyGenerator;

import org.apache.commons.codec.binary.Base64;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Key values of the Orion integration (orion_integration_dk_values).
 */
public class OrionIntegrationDkValuesManager {

	public static final String SHARED_ENCRYPTION_KEY = "sharedEncryptionKey";

	/**
	 * @return the base64 DESede key that the Orion password is stored encrypted with; made and
	 *         stored on first use
	 */
	public String getSharedEncryptionKey() throws NoSuchAlgorithmException {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		String sql = "SELECT dkValue FROM orion_integration_dk_values WHERE dkName = ?";
		List<String> keys = jt.queryForList(sql, String.class, SHARED_ENCRYPTION_KEY);
		if (keys.isEmpty()) {
			String key = new String(Base64.encodeBase64(KeyGenerator.getInstance("DESede").generateKey().getEncoded()));
			jt.update("INSERT IGNORE INTO orion_integration_dk_values (dkName, dkValue) VALUES (?, ?)", SHARED_ENCRYPTION_KEY, key);
			keys = jt.queryForList(sql, String.class, SHARED_ENCRYPTION_KEY);
		}
		return keys.get(0);
	}
}
