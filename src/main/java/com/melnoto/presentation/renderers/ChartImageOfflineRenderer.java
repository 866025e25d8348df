package com.melnoto.presentation.renderers;

import com.melnoto.profiler.web.support.SvgDepositoryUtils;
import com.melnoto.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renders a page's chart for offline use (a captured or mailed page): the chart's SVG the browser
 * deposited (request parameter svgId) becomes a PNG in the output directory.
 */
public class ChartImageOfflineRenderer {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * The image tag of the chart, "" when no chart was deposited or it cannot be rendered.
	 */
	public static String renderToHtml(HttpServletRequest request) {
		String svg = SvgDepositoryUtils.withdrawSvg(request);
		if (StringUtils.isBlank(svg))
			return "";
		// the name EmailableReportModel.setSvgId links to
		String name = new File(request.getParameter("svgId") + ".png").getName();
		File file = new File(PathUtils.getOutputPath(), name);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				new PNGTranscoder().transcode(new TranscoderInput(new StringReader(svg)), new TranscoderOutput(out));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LOG.error("Could not render the chart image " + file, e);
			return "";
		}
		return "<img src=\"" + request.getContextPath() + "/output/" + StringEscapeUtils.escapeHtml(name) + "\" border=\"0\" />";
	}
}
