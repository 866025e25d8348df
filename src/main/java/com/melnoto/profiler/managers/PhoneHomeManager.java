package com.melnoto.profiler.managers;

import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.spring.SpringApplicationContext;

import java.util.UUID;

/**
 * The evaluation registration: the key that marks this server as registered and the e-mail address
 * of the evaluating user, both kept in server_setup.
 */
public class PhoneHomeManager {

	private static ServerSetupDao dao() {
		return (ServerSetupDao) SpringApplicationContext.getBean("serverSetupDao");
	}

	/**
	 * @return true when the server has a registration key
	 */
	public static boolean getPhoneHomeKeyValue() {
		ServerSetup key = dao().findById("phoneHomeKey");
		return key != null && key.getValue() != null && key.getValue().length() > 0;
	}

	public static void setPhoneHomeKey() {
		dao().saveValue("phoneHomeKey", UUID.randomUUID().toString());
	}

	public static void registerEvalUserInfo(String email) {
		dao().saveValue("phoneHomeEmail", email);
	}
}
