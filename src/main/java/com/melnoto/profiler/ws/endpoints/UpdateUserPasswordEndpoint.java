/*
 * Handles a password-change web-service request. Two XPath expressions pull the username and
 * password text out of the JDOM request, and the UserManager applies the change before a fixed
 * response is returned. Both expressions and the response element are built once in the
 * constructor and reused on every call, so invokeInternal only reads the request and calls the
 * manager.
 */
package com.melnoto.profiler.ws.endpoints;

import com.melnoto.profiler.managers.UserManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;
import org.springframework.ws.server.endpoint.AbstractJDomPayloadEndpoint;

public class UpdateUserPasswordEndpoint
    extends AbstractJDomPayloadEndpoint {

    public static final String NAMESPACE_URI =
        "http://user/xsd/";
    public static final String RESPONSE_LOCAL_NAME =
        "updatePasswordResponse";

    private static final Log LOG = LogFactory.getLog("profiler");

    private UserManager userManager;

    private XPath loginNameExpression;
    private XPath passwordExpression;

    private Element responseElement;

    public UpdateUserPasswordEndpoint(UserManager um)
        throws JDOMException {
        if (um == null) {
            throw new IllegalArgumentException("UserManager constructor arg cannot be null.");
        }

        userManager = um;

        // Binding the ns prefix to NAMESPACE_URI lets the //ns:... expressions match request
        // elements in that namespace, whatever prefix the client used.
        Namespace namespace = Namespace.getNamespace("ns", NAMESPACE_URI);

        loginNameExpression = XPath.newInstance("//ns:username");
        loginNameExpression.addNamespace(namespace);

        passwordExpression = XPath.newInstance("//ns:password");
        passwordExpression.addNamespace(namespace);

        // The response is ns:updatePasswordResponse holding one ns:return marked xsi:nil="true",
        // which is a reply with no value.
        responseElement = new Element(UpdateUserPasswordEndpoint.RESPONSE_LOCAL_NAME,
                                      "ns",
                                      UpdateUserPasswordEndpoint.NAMESPACE_URI);
        Element returnElement = new Element("return", "ns",
                                            UpdateUserPasswordEndpoint.NAMESPACE_URI);

        Namespace xsiNS = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        returnElement.addNamespaceDeclaration(xsiNS);
        returnElement.setAttribute("nil", "true", xsiNS);
        responseElement.addContent(returnElement);
    }

    @Override
    protected Element invokeInternal(Element requestElement) throws Exception {

        // valueOf yields the string value of the first matching node, or an empty string if the
        // request has no username element.
        String loginName = loginNameExpression.valueOf(requestElement);

        if (LOG.isInfoEnabled()) {
            LOG.info("Update user password for: " + loginName);
        }

        userManager.updatePassword(loginName, passwordExpression.valueOf(requestElement));

        if (LOG.isDebugEnabled()) {
            LOG.debug("Password updated successfully: " + loginName);
        }

        return responseElement;
    }
}
