/*
 * Answers a server-version web-service request with a DOM payload. The request element's content
 * is never read. The version string comes from the injected GeneralManager and is returned as text
 * inside ns:return, which sits inside ns:getServerVersionResponse, both in NAMESPACE_URI.
 */
package com.melnoto.profiler.ws.endpoints;

import com.melnoto.profiler.managers.GeneralManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.ws.server.endpoint.AbstractDomPayloadEndpoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/** Returns the server version of the profiler. */
public class GetServerVersionEndpoint
    extends AbstractDomPayloadEndpoint {

    public static final String NAMESPACE_URI =
        "http://general/xsd/";
    public static final String RESPONSE_LOCAL_NAME =
        "getServerVersionResponse";

    private static final Log LOG = LogFactory.getLog("profiler");

    private GeneralManager generalManager;

    /**
     * Rejecting a null manager here means invokeInternal can call it without checking.
     */
    public GetServerVersionEndpoint(GeneralManager gm) {
        if (gm == null) {
            throw new IllegalArgumentException("GeneralManager constructor arg cannot be null.");
        }

        generalManager = gm;

    }

    @SuppressWarnings("unchecked")
    protected Element invokeInternal(Element requestElement, Document document)
        throws Exception {

        if (LOG.isInfoEnabled()) {
            LOG.info("Get server version.");
        }

        String version = generalManager.getServerVersion();

        // The prefix is part of the qualified name, so the element serialises as
        // ns:getServerVersionResponse bound to NAMESPACE_URI.
        Element responseElement = document.createElementNS(NAMESPACE_URI,
							   "ns:" + RESPONSE_LOCAL_NAME);

	Element returnElement = document.createElementNS(NAMESPACE_URI,
							 "ns:" + "return");
        // The text node holds the version exactly as the manager returned it.
        Text responseText = document.createTextNode(version);
	returnElement.appendChild(responseText);

	responseElement.appendChild(returnElement);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Returning server version " + version);
        }

        return responseElement;
    }
}
