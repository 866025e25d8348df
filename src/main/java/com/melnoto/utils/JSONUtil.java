/*
 * Serializes a map to JSON with json-lib and writes the text to the servlet response; the writer
 * is closed quietly in every case, so a failed close cannot mask an earlier error.
 */
package com.melnoto.utils;

import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

public class JSONUtil {

	public static String SUCCESS = "success";

	public static String ERROR = "error";

	public static void writeResponse(HttpServletResponse response,
			Map<String, Object> jsonResponse) throws Exception {

		JSONObject jsonObject = JSONObject.fromObject(jsonResponse);
		Writer writer = null;

		try {
			writer = response.getWriter();
			response.setContentType("text/txt");

			IOUtils.write(jsonObject.toString(), writer);
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}
}
