package com.melnoto.spring;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Holds the Spring application context (declared as a bean in applicationContext.xml) so that
 * code outside Spring can look beans up by name.
 */
public class SpringApplicationContext implements ApplicationContextAware {

	private static ApplicationContext CONTEXT;

	public void setApplicationContext(ApplicationContext context) throws BeansException {
		CONTEXT = context;
	}

	public static Object getBean(String beanName) {
		return CONTEXT.getBean(beanName);
	}

	public static JdbcTemplate createJdbcTemplate() {
		return new JdbcTemplate((DataSource) getBean("dataSource"));
	}
}
