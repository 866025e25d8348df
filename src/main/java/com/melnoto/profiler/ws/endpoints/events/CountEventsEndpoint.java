/*
 * Reports trap event counts per severity. Each call asks TrapsManager.countEvents for a TrapCount
 * and builds a fresh response. That response is ns:countEventsResponse wrapping one ns:return,
 * whose tt-prefixed children carry the critical, debug, error, information and warning totals in
 * that order. The request payload is never read.
 */
package com.melnoto.profiler.ws.endpoints.events;

import com.melnoto.profiler.managers.TrapsManager;
import com.melnoto.profiler.managers.support.TrapCount;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.springframework.ws.server.endpoint.AbstractJDomPayloadEndpoint;

public class CountEventsEndpoint
    extends AbstractJDomPayloadEndpoint {

    public static final String NAMESPACE_URI =
        "http://traps/xsd/";
    public static final String RESPONSE_LOCAL_NAME =
        "countEventsResponse";
    /**
     * Namespace for the count fields inside ns:return, where it is declared under the tt prefix.
     */
    public static final String TRAP_COUNT_NS_URI =
        "http://support.managers.profiler.melnoto.com/xsd";

    private static final Log LOG = LogFactory.getLog("profiler");

    private TrapsManager trapsManager;

    private Element responseElement;

    /**
     * The request is never read, so only the manager needs to be kept.
     */
    public CountEventsEndpoint(TrapsManager tm)
        throws JDOMException {
        if (tm == null) {
            throw new IllegalArgumentException("TrapsManager constructor arg cannot be null.");
        }

        trapsManager = tm;
    }

    @Override
    protected Element invokeInternal(Element requestElement) throws Exception {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Counting events");
        }

        TrapCount tc = trapsManager.countEvents();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Traps count complete. Num critical = " + tc.getCritical());
        }

        // This local element is built on each call, so each response reflects the counts at the
        // time of that request.
        Element responseElement = new Element(CountEventsEndpoint.RESPONSE_LOCAL_NAME,
                                           "ns",
                                           CountEventsEndpoint.NAMESPACE_URI);
        Element returnElement = new Element("return",
                                            "ns", CountEventsEndpoint.NAMESPACE_URI);

        // Declaring tt on ns:return lets every child element below use the prefix without
        // repeating the declaration. The unqualified type attribute names the TrapCount class.
        returnElement.addNamespaceDeclaration(Namespace.getNamespace("tt", TRAP_COUNT_NS_URI));
        returnElement.setAttribute("type", "com.melnoto.profiler.managers.support.TrapCount");

        // Each count is written as its String.valueOf text; for example, a critical count of 3
        // yields <tt:critical>3</tt:critical>.
        Element critical = new Element("critical", "tt", TRAP_COUNT_NS_URI);
        critical.setText(String.valueOf(tc.getCritical()));
        returnElement.addContent(critical);

        Element debug = new Element("debug", "tt", TRAP_COUNT_NS_URI);
        debug.setText(String.valueOf(tc.getDebug()));
        returnElement.addContent(debug);

        Element error = new Element("error", "tt", TRAP_COUNT_NS_URI);
        error.setText(String.valueOf(tc.getError()));
        returnElement.addContent(error);

        Element info = new Element("information", "tt", TRAP_COUNT_NS_URI);
        info.setText(String.valueOf(tc.getInformation()));
        returnElement.addContent(info);

        Element warning = new Element("warning", "tt", TRAP_COUNT_NS_URI);
        warning.setText(String.valueOf(tc.getWarning()));
        returnElement.addContent(warning);

        responseElement.addContent(returnElement);

        return responseElement;
    }
}
