package com.melnoto.domain.rule.file;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlrpc.AsyncCallback;

/**
 * Callback handler for async file action calls
 */
public class FileActionCallback implements AsyncCallback
{

	
	private static final Log LOG = LogFactory.getLog("profiler");

			
	/**
	 * Async result handler
	 * @param result Result returned by the remote function
	 * @param con URL of agent executing this remote function
	 * @param method Remote method name
	 */
	public void handleResult(Object result, URL con, String method) 
	{
		// Only logs the result; nothing is handed back to the caller.
		LOG.info("Received result from " + con.toString() + ". Result = " + result.toString());

	}
	
	/**
	 * Error handler
	 * @param error Error returned
	 * @param con Agent from which error was received
	 * @param method Name of remote method
	 */
	public void handleError(Exception error, URL con, String method)
	{
		// The stack trace is logged and the call is not retried.
		LOG.error("Received error from " + con.toString() + ". Exception Details = ", error);
	}
}
