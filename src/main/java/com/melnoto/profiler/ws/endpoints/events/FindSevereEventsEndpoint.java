/*
 * Returns trap records that TrapsManager.findSevereEventsAsArray selects from a requested severity
 * and result limit. invokeInternal parses maxResults and severity from the request and turns each
 * returned Trapsinfo into one ns:return element. That element has one child per property, each
 * produced by convertTrapsinfoPropertyToElement in the domain namespace under the tt prefix. The
 * response element is rebuilt on each request; only the xsi namespace and the two XPath
 * expressions are kept across calls.
 */
package com.melnoto.profiler.ws.endpoints.events;

import com.melnoto.profiler.domain.Trapsinfo;
import com.melnoto.profiler.managers.TrapsManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;
import org.springframework.ws.server.endpoint.AbstractJDomPayloadEndpoint;

public class FindSevereEventsEndpoint
    extends AbstractJDomPayloadEndpoint {

    public static final String NAMESPACE_URI =
        "http://traps/xsd/";
    public static final String RESPONSE_LOCAL_NAME =
        "findSevereEventsAsArrayResponse";
    /**
     * Namespace of the per-property child elements, declared once on the response element under
     * the tt prefix.
     */
    public static final String DOMAIN_NS_URI =
        "http://domain.profiler.melnoto.com/xsd";

    private static final Log LOG = LogFactory.getLog("profiler");

    private TrapsManager trapsManager;

    /**
     * xsi namespace reused by convertTrapsinfoPropertyToElement to mark null properties as nil.
     */
    private final Namespace XSI_NS;
    private final XPath maxResultsExpression;
    private final XPath severityExpression;

    /**
     * Only the manager is checked here; a failure to compile an XPath expression surfaces as
     * JDOMException from the constructor.
     */
    public FindSevereEventsEndpoint(TrapsManager tm)
        throws JDOMException {

        if (tm == null) {
            throw new IllegalArgumentException("TrapsManager constructor arg cannot be null.");
        }

        trapsManager = tm;

        XSI_NS = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

        Namespace namespace = Namespace.getNamespace("ns", NAMESPACE_URI);

        maxResultsExpression = XPath.newInstance("//ns:maxResults");
        maxResultsExpression.addNamespace(namespace);

        severityExpression = XPath.newInstance("//ns:severity");
        severityExpression.addNamespace(namespace);
    }

    @Override
    protected Element invokeInternal(Element requestElement) throws Exception {

        if (LOG.isInfoEnabled()) {
            LOG.info("Find severe events");
        }

        // Both parameters must be present and parse as ints. An absent element yields "", and
        // Integer.parseInt then throws NumberFormatException before the manager is queried.
        int maxResults = Integer.parseInt(maxResultsExpression.valueOf(requestElement));

        int severity = Integer.parseInt(severityExpression.valueOf(requestElement));

        Trapsinfo[] traps = trapsManager.findSevereEventsAsArray(maxResults, severity);

        Element responseElement = new Element(FindSevereEventsEndpoint.RESPONSE_LOCAL_NAME,
                                              "ns",
                                              FindSevereEventsEndpoint.NAMESPACE_URI);
        // Declared on the root so each tt property element inside every ns:return resolves without
        // its own declaration.
        responseElement.addNamespaceDeclaration(Namespace.getNamespace("tt", DOMAIN_NS_URI));

        // One timestamp is taken before the loop so every record's age is measured against the
        // same instant.
        long CURRENT_TIME_SNAPSHOT = System.currentTimeMillis();
        for (int i = 0; i < traps.length; i++) {
            Trapsinfo trap = traps[i];

            // Overwrites lastTimeStamp in place on the returned Trapsinfo with its difference from
            // the snapshot. For example, a stored 1000 with a snapshot of 5000 becomes 4000, and
            // that is what the lastTimeStamp element below carries.
            trap.setLastTimeStamp(CURRENT_TIME_SNAPSHOT - trap.getLastTimeStamp());

            Element returnElement = new Element("return", "ns",
                                                FindSevereEventsEndpoint.NAMESPACE_URI);
            // An unqualified type attribute naming the Trapsinfo class, in the same style as the
            // count endpoint uses for TrapCount.
            returnElement.setAttribute("type", "com.melnoto.profiler.domain.Trapsinfo");
            // The order of these calls is the order of the child elements in each ns:return.
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("ackTimeStamp", trap.getAckTimeStamp()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("clearedBy", trap.getClearedBy()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("clearedTimeStamp", trap.getClearedTimeStamp()));
            // Values wrapped in String.valueOf are never null, so these elements always get text.
            // Values passed directly may be null, and those become nil elements.
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("counter", String.valueOf(trap.getCounter())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("description", trap.getDescription()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("detailedDesc", trap.getDetailedDesc()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("deviceId", trap.getDeviceId()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("enterpriseName", trap.getEnterpriseName()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("enterpriseOid", trap.getEnterpriseOid()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("eventSource", trap.getEventSource()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("firstTimeStamp",
                                                  String.valueOf(trap.getFirstTimeStamp())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("genTrapType",
                                                  String.valueOf(trap.getGenTrapType())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("generatingAgentIp",
                                                  trap.getGeneratingAgentIp()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("hostName", trap.getHostName()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("lastTimeStamp",
                                                  String.valueOf(trap.getLastTimeStamp())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("originalTrap", trap.getOriginalTrap()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("overrideSnmptrapsDef",
                                                  String.valueOf(trap.isOverrideSnmptrapsDef())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("sendingAgentIp", trap.getSendingAgentIp()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("severity", String.valueOf(trap.getSeverity())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("spTrapType",
                                                  String.valueOf(trap.getSpTrapType())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("status", String.valueOf(trap.getStatus())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("suggCorrectiveAction",
                                                  trap.getSuggCorrectiveAction()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("takenCorrectiveAction",
                                                  trap.getTakenCorrectiveAction()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("trapEntryId", trap.getTrapEntryId()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("trapId", String.valueOf(trap.getTrapId())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("trapName", trap.getTrapName()));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("trapsummary", new String(trap.getTrapsummary())));
            returnElement.addContent(
                convertTrapsinfoPropertyToElement("varBindings", trap.getVarBindings()));

            // Each record adds one ns:return; an empty result array gives a response element with
            // no children.
            responseElement.addContent(returnElement);
        }

        return responseElement;
    }

    /**
     * Builds one tt-prefixed child named elemName. A non-null value becomes its toString text; for
     * example, ("counter", "5") gives <tt:counter>5</tt:counter>. A null value gives an empty
     * element carrying xsi:nil="true" with its own xsi declaration, so the client can tell a
     * missing value from an empty string.
     */
    private Element convertTrapsinfoPropertyToElement(String elemName, Object elemValue) {
        Element elem = new Element(elemName, "tt", DOMAIN_NS_URI);

        if (elemValue != null) {
            elem.setText(elemValue.toString());
        } else {
            elem.addNamespaceDeclaration(XSI_NS);
            elem.setAttribute("nil", "true", XSI_NS);
        }

        return elem;
    }

}
