/*
 * Sends a JSON payload stored earlier under jsonId back to the client. It withdraws the payload
 * from the request's depository, wraps it as a JSONObject and writes its text to the response
 * stream as UTF-8.
 */
package com.melnoto.presentation.reports;

import com.melnoto.profiler.web.support.JsonDepositoryUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

public class ReportsJSON {

	public static void serveJson(HttpServletRequest request, HttpServletResponse response,
			String jsonId) throws Exception {
		
		Object json = JsonDepositoryUtils.withdrawJson(request, jsonId);
		JSONObject array = JSONObject.fromObject(json);
		
		IOUtils.write(array.toString(), response.getOutputStream(), "utf-8");
	}
}
