package com.melnoto.presentation.renderers;

import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Draws the coloured square that marks a series in a chart legend.
 */
public class LegendMarkersRenderer {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final int SIZE = 10;

	/**
	 * Writes the marker of the colour (#rrggbb or rrggbb) to the output directory once.
	 * @return the URL of the marker image
	 */
	public static String renderToUrl(String contextPath, String color) {
		String hex = color == null ? "000000" : color.replace("#", "");
		String name = "legend_" + hex + ".png";
		File file = new File(PathUtils.getOutputPath(), name);
		if (!file.exists()) {
			BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.decode("#" + hex));
			g.fillRect(0, 0, SIZE, SIZE);
			g.dispose();
			try {
				ImageIO.write(img, "png", file);
			} catch (IOException e) {
				LOG.error("Could not write legend marker " + file, e);
			}
		}
		return contextPath + "/output/" + name;
	}
}
