package com.melnoto.discover;

import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.utils.cmd.Command;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DiscoveryContextListener class is a servlet listener that manages discovery class.
 *
 */
public class DiscoveryContextListener implements ServletContextListener {

    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * This method is used to shutdown the DiscoveryContextListener
     * when the servlet context is being stopped.
     *
     * @param cevent - Object that contains the servlet context  
     */
    public void contextDestroyed(ServletContextEvent cevent) {
        ServletContext sc = cevent.getServletContext();

        // Pick up the discovery command from the context
        if (sc.getAttribute("discoveryCommand") != null) {
            // The attribute is cast to Command outside the try, so a value of another type throws
            // ClassCastException from shutdown.
            Command discoveryCommand = (Command) sc.getAttribute("discoveryCommand");
            try {
                // Shutdown the discovery command
                discoveryCommand.stop();
            } catch (Exception exe) {
                // A failed stop is logged, not rethrown, so the rest of context shutdown still
                // runs.
                LOG.error("Unable to stop the discovery command.", exe);
            }
        }
    }

    /**
     * This method is used to initialize the DiscoveryContextListener
     * when the servlet context is being started.
     *
     * @param cevent - Object that contains the servlet context  
     */
    public void contextInitialized(ServletContextEvent cevent) {

        // new Integer(String) throws NumberFormatException if the setting is not a decimal
        // integer, and that exception escapes context startup.
        int hostDiscoveryConfigValue = new Integer(ServerSetupMetaData.getSSPValue("hostDiscoveryConfig")).intValue();

        boolean doHostDiscovery = false;

        // Only the exact value 1 turns discovery on; 0, 2 or any other integer leaves it off
        // without any log message.
        if (hostDiscoveryConfigValue == 1) {
            doHostDiscovery = true;
        }

        if (doHostDiscovery) {
            HostDiscovery hostDisc = new HostDiscovery();
            hostDisc.startHostDiscoveryThread();
        }
    }
}
