package com.melnoto.utils.net;

/**
 * A failed XML-RPC call to an agent: a fault the agent returned (code and message) or a failure
 * to reach it.
 */
public class XmlRpcException extends org.apache.xmlrpc.XmlRpcException {

	private static final long serialVersionUID = 1L;

	public XmlRpcException(int code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
