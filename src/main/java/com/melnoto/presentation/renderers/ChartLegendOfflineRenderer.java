package com.melnoto.presentation.renderers;

import com.melnoto.profiler.web.support.LegendDepositoryUtils;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Renders a page's chart legend for offline use (a captured or mailed page): the legend the
 * browser deposited (request parameter legendId), a JSON array of series {"name": ..., "color":
 * "#rrggbb"}, becomes an HTML table of coloured markers and names.
 */
public class ChartLegendOfflineRenderer {

	/**
	 * The legend table, "" when no legend was deposited.
	 */
	public static String renderToHtml(HttpServletRequest request) {
		String json = LegendDepositoryUtils.withdrawJson(request);
		if (StringUtils.isBlank(json))
			return "";
		JSONArray series = JSONArray.fromObject(json);
		StringBuilder sb = new StringBuilder("<table border=\"0\" cellspacing=\"2\" cellpadding=\"0\">");
		for (int i = 0; i < series.size(); i++) {
			JSONObject s = series.getJSONObject(i);
			String color = s.optString("color", "");
			sb.append("<tr><td><img src=\"").append(LegendMarkersRenderer.renderToUrl(request.getContextPath(), color.matches("#?[0-9a-fA-F]{6}") ? color : null))
					.append("\" border=\"0\" /></td><td class=\"tabledata\">").append(StringEscapeUtils.escapeHtml(s.optString("name")))
					.append("</td></tr>");
		}
		return sb.append("</table>").toString();
	}
}
