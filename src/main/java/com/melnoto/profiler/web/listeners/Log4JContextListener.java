/*
 * On web application startup, reloads log4j from the classpath properties file and then sets the
 * web log level to the value of the server setup record "stWebServerLogLevel", which is read
 * through the "serverSetupDao" bean from the Spring context. When that record is absent, the level
 * is "0". Any failure during startup is printed to standard error and swallowed, so the
 * application still starts. Shutdown does nothing.
 */
package com.melnoto.profiler.web.listeners;

import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ServerLogUtils;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class Log4JContextListener implements ServletContextListener {
    public void contextDestroyed(ServletContextEvent contextEvent) {
    }

    /**
     * log4j must be configured before ServerLogUtils changes the level, or the reload would reset
     * the level that was just set.
     */
    public void contextInitialized(ServletContextEvent contextEvent) {
        try {
            // reopen the log file under context.dir, which PathUtils has set by now
            PropertyConfigurator.configure(getClass().getResource("/log4j.properties"));
            // initialize webapp log level
            ServerLogUtils.setLoggingLevel(getWebLogLevel());

            // log up that the log level was successfully initialized
            Log log = LogFactory.getLog("profiler");
            log.info("Log level successfully initialized from database.");
        } catch (Exception e) {
            System.err.println("Error setting log level.");
            e.printStackTrace(System.err);
        }
    }

    /**
     * Needs the Spring context to be reachable through SpringApplicationContext when the listener
     * runs. If the lookup throws, the catch in contextInitialized reports it.
     */
    private String getWebLogLevel() {
        ServerSetupDao serverSetupDao = (ServerSetupDao) SpringApplicationContext
        .getBean("serverSetupDao");
        ServerSetup ssWebLogLevel = serverSetupDao.findById("stWebServerLogLevel");
        if (ssWebLogLevel != null) {
            return ssWebLogLevel.getValue();
        } else {
            // With no setup record, the level passed on is the string "0".
            int webLogLevel = 0;
            return String.valueOf(webLogLevel);
        }
    }
}
