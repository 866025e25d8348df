/*
 * Renders the file system history tag from a two-point history and checks the image file that its
 * img tag points to. draw builds arrays of a BigInteger millisecond time and a size for the day
 * before yesterday and for yesterday, then sets the target type. The second test reads the PNG
 * back and counts pixels of the series colour. Each test switches to a scratch webapp, which
 * tearDown restores.
 */
package com.melnoto.tags;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melnoto.servlets.ServerConstants;

/**
 * The 30 day size history of a file analysis target, drawn as a chart image.
 */
public class FileSystemHistoryTagTest {

	private File output;

	@Before
	public void setUp() throws Exception {
		output = TagHarness.useScratchWebapp();
	}

	@After
	public void tearDown() throws Exception {
		TagHarness.restoreWebapp(output);
	}

	/**
	 * The pattern captures the file name after /app/output/; that file must have content and is
	 * returned so its pixels can be read.
	 */
	private File assertImageWritten(String html) {
		Matcher m = Pattern.compile("<img src=\"/app/output/([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		assertTrue(html, new File(output, m.group(1)).length() > 0);
		return new File(output, m.group(1));
	}

	/** The page of the tag drawing the sizes of the day before yesterday and of yesterday. */
	private String draw(Object dayBeforeSize, Object yesterdaySize, int targetType) throws Exception {
		long now = System.currentTimeMillis();
		List history = new ArrayList();
		history.add(new Object[] { BigInteger.valueOf(now - 2 * 86400000L), dayBeforeSize });
		history.add(new Object[] { BigInteger.valueOf(now - 86400000L), yesterdaySize });
		TagHarness page = new TagHarness();
		FileSystemHistoryTag tag = page.attach(new FileSystemHistoryTag());
		tag.setHistoryDetails(history);
		tag.setTargetType(Integer.valueOf(targetType));
		tag.doStartTag();
		return page.output();
	}

	@Test
	public void drawsTheHistoryOfAFileSystem() throws Exception {
		// Double sizes with target type 0.
		assertImageWritten(draw(Double.valueOf(512), Double.valueOf(640), 0));
	}

	@Test
	public void drawsTheSizesOfATargetUnderOneKilobyte() throws Exception {
		// BigInteger sizes of 100 and 200 with target type 1, so the tag is also tested on a
		// second value type.
		BufferedImage chart = ImageIO.read(assertImageWritten(draw(BigInteger.valueOf(100), BigInteger.valueOf(200), 1)));
		int seriesPixels = 0;
		// Every pixel is compared with ServerConstants.COLOR_DARK_BLUE. At least one match shows
		// the small sizes still leave a visible series.
		for (int x = 0; x < chart.getWidth(); x++)
			for (int y = 0; y < chart.getHeight(); y++)
				seriesPixels += chart.getRGB(x, y) == ServerConstants.COLOR_DARK_BLUE.getRGB() ? 1 : 0;
		assertTrue(seriesPixels > 0);
	}
}
