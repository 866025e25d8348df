/*
 * Acknowledges a batch of trap events named in a web-service request. invokeInternal gets the ids
 * from extractIdArray, which runs a prebuilt XPath over the text nodes of the request's
 * ns:trapEntryIds elements. It hands the int array to TrapsManager.acknowledgeEvents and returns a
 * nil-valued response element that is built once in the constructor and shared by every call.
 */
package com.melnoto.profiler.ws.endpoints.events;

import com.melnoto.profiler.managers.TrapsManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.xpath.XPath;
import org.springframework.ws.server.endpoint.AbstractJDomPayloadEndpoint;

public class AcknowledgeEventsEndpoint
    extends AbstractJDomPayloadEndpoint {

    public static final String NAMESPACE_URI =
        "http://traps/xsd/";
    public static final String RESPONSE_LOCAL_NAME =
        "acknowledgeEventsResponse";

    private static final Log LOG = LogFactory.getLog("profiler");

    private TrapsManager trapsManager;

    private Element responseElement;

    private XPath trapEntryIdsExpression;

    public AcknowledgeEventsEndpoint(TrapsManager tm)
        throws JDOMException {

        if (tm == null) {
            throw new IllegalArgumentException("TrapsManager constructor arg cannot be null.");
        }

        trapsManager = tm;

        Namespace namespace = Namespace.getNamespace("ns", NAMESPACE_URI);

        // Selecting text() rather than the elements yields one Text node per non-empty
        // trapEntryIds element, so an element with no text contributes nothing.
        trapEntryIdsExpression = XPath.newInstance("//ns:trapEntryIds/text()");
        trapEntryIdsExpression.addNamespace(namespace);

        // The reply is constant: ns:acknowledgeEventsResponse wrapping an ns:return with
        // xsi:nil="true".
        responseElement = new Element(AcknowledgeEventsEndpoint.RESPONSE_LOCAL_NAME,
                                      "ns",
                                      AcknowledgeEventsEndpoint.NAMESPACE_URI);
        Element returnElement = new Element("return",
                                            "ns", AcknowledgeEventsEndpoint.NAMESPACE_URI);

        Namespace xsiNS = Namespace.getNamespace("xsi",
                                                 "http://www.w3.org/2001/XMLSchema-instance");
        returnElement.addNamespaceDeclaration(xsiNS);
        returnElement.setAttribute("nil", "true", xsiNS);
        responseElement.addContent(returnElement);
    }

    @Override
    protected Element invokeInternal(Element requestElement) throws Exception {

        if (LOG.isInfoEnabled()) {
            LOG.info("Acknowledge events");
        }

        int[] idArray = this.extractIdArray(requestElement);

        trapsManager.acknowledgeEvents(idArray);

        return responseElement;
    }

    /**
     * Converts every matched text node to an int, in document order. No matches gives a
     * zero-length array, which is still passed to the manager. Text is trimmed before parsing, so
     * " 42 " becomes 42. A non-numeric or out-of-int-range value makes Integer.parseInt throw
     * NumberFormatException, which ends the call before acknowledgeEvents runs.
     */
    private int[] extractIdArray(Element requestElement) throws JDOMException {
        List nodeList = trapEntryIdsExpression.selectNodes(requestElement);

        int[] idArray = new int[nodeList.size()];
        for (int i = 0; i < nodeList.size(); i++) {
            Text elem = (Text) nodeList.get(i);
            idArray[i] = Integer.parseInt(elem.getTextTrim());

            if (LOG.isDebugEnabled()) {
                LOG.debug("Trap Entry Id found: " + idArray[i]);
            }

        }

        return idArray;
    }
}
