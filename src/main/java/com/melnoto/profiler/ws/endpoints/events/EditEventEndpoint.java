/*
 * Edits a single trap event from a web-service request. Six XPath expressions compiled in the
 * constructor read trapEntryId, severity, description, detailedDescription, suggCorrectiveAction
 * and takenCorrectiveAction from the request. invokeInternal parses the first two as ints, passes
 * all six to TrapsManager.edit, and returns a nil-valued response element shared across calls.
 */
package com.melnoto.profiler.ws.endpoints.events;

import com.melnoto.profiler.managers.TrapsManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;
import org.springframework.ws.server.endpoint.AbstractJDomPayloadEndpoint;

public class EditEventEndpoint
    extends AbstractJDomPayloadEndpoint {

    public static final String NAMESPACE_URI =
        "http://traps/xsd/";
    public static final String RESPONSE_LOCAL_NAME =
        "editResponse";

    private static final Log LOG = LogFactory.getLog("profiler");

    private TrapsManager trapsManager;

    private Element responseElement;

    /**
     * Each expression uses //, so it matches the named element at any depth under the request, and
     * valueOf takes only the first match.
     */
    private XPath trapEntryIdExpression;
    private XPath severityExpression;
    private XPath descriptionExpression;
    private XPath detailedDescriptionExpression;
    private XPath suggCorrectiveActionExpression;
    private XPath takenCorrectiveActionExpression;

    public EditEventEndpoint(TrapsManager tm)
        throws JDOMException {

        if (tm == null) {
            throw new IllegalArgumentException("TrapsManager constructor arg cannot be null.");
        }

        trapsManager = tm;

        // All six expressions share this ns binding to NAMESPACE_URI, so request fields must be in
        // that namespace to be found.
        Namespace namespace = Namespace.getNamespace("ns", NAMESPACE_URI);

        trapEntryIdExpression = XPath.newInstance("//ns:trapEntryId");
        trapEntryIdExpression.addNamespace(namespace);

        severityExpression = XPath.newInstance("//ns:severity");
        severityExpression.addNamespace(namespace);

        descriptionExpression = XPath.newInstance("//ns:description");
        descriptionExpression.addNamespace(namespace);

        detailedDescriptionExpression = XPath.newInstance("//ns:detailedDescription");
        detailedDescriptionExpression.addNamespace(namespace);

        suggCorrectiveActionExpression = XPath.newInstance("//ns:suggCorrectiveAction");
        suggCorrectiveActionExpression.addNamespace(namespace);

        takenCorrectiveActionExpression = XPath.newInstance("//ns:takenCorrectiveAction");
        takenCorrectiveActionExpression.addNamespace(namespace);

        // The constant reply, built once here, is ns:editResponse with a single ns:return marked
        // xsi:nil="true".
        responseElement = new Element(EditEventEndpoint.RESPONSE_LOCAL_NAME,
                                      "ns",
                                      EditEventEndpoint.NAMESPACE_URI);
        Element returnElement = new Element("return",
                                            "ns", EditEventEndpoint.NAMESPACE_URI);

        Namespace xsiNS = Namespace.getNamespace("xsi",
                                                 "http://www.w3.org/2001/XMLSchema-instance");
        returnElement.addNamespaceDeclaration(xsiNS);
        returnElement.setAttribute("nil", "true", xsiNS);
        responseElement.addContent(returnElement);
    }

    @Override
    protected Element invokeInternal(Element requestElement) throws Exception {

        // Kept as a string so it can be logged before parsing; an absent element gives "" here.
        String trapEntryId = trapEntryIdExpression.valueOf(requestElement);

        if (LOG.isInfoEnabled()) {
            LOG.info("Edit event. TrapEntryId: " + trapEntryId);
        }

        // Arguments are evaluated left to right, so an unparsable trapEntryId or severity (for
        // example "" or "high") throws NumberFormatException before edit is called. The four text
        // fields are passed through as they are, and are empty when absent.
        trapsManager.edit(Integer.parseInt(trapEntryId),
                          Integer.parseInt(severityExpression.valueOf(requestElement)),
                          descriptionExpression.valueOf(requestElement),
                          detailedDescriptionExpression.valueOf(requestElement),
                          suggCorrectiveActionExpression.valueOf(requestElement),
                          takenCorrectiveActionExpression.valueOf(requestElement));

        // The same response instance is returned for every successful edit.
        return responseElement;
    }

}
