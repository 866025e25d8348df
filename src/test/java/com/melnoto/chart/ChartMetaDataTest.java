/*
 * The first test builds a 3D bar chart with a line overlay through ChartMetaData and checks how
 * values land in the category dataset. It then renders the chart to a PNG and reads back its size.
 * The second test writes a performance chart and checks the file name and its default size. Both
 * write into one temporary directory, which tearDown empties and removes.
 */
package com.melnoto.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;
import org.junit.After;
import org.junit.Test;

import com.melnoto.chart.jfree.JfreeChart;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.chart.jfree.datasetobj.CategoryDataObj;

/**
 * Category chart data: each value goes to its series (row) and category (column), in the order
 * they come; a line series can be laid over the bars. Performance charts are written as PNG files.
 */
public class ChartMetaDataTest {

	private final File dir = new File(System.getProperty("java.io.tmpdir"), "test-charts");

	@After
	public void tearDown() {
		// listFiles returns null when the directory is missing, so each test has to create it
		// first.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void chartsCategoryDataBySeriesAndCategory() throws Exception {
		dir.mkdirs();
		JfreeChartInterface chart = ChartMetaData.getJFreeChart(JfreeChart.BAR_3D_WITH_LINE, "test-bar.png", dir.getPath());
		// Rows take first-seen order (Used, Free, Over), and so do columns (fs2 before fs1), even
		// though fs1 sorts lower.
		List<CategoryDataObj> bars = Arrays.asList(new CategoryDataObj(5, "Used", "fs2"), new CategoryDataObj(3, "Free", "fs2"),
				new CategoryDataObj(7, "Used", "fs1"), new CategoryDataObj(1, "Over", "fs1"));
		chart.setDataSource(bars);
		chart.addDataSource(Arrays.asList(new CategoryDataObj(2, "Clients", "fs2"), new CategoryDataObj(4, "Clients", "fs1")));
		chart.setChartSize(400, 200);

		CategoryDataset data = ((CategoryPlot) chart.getPlot()).getDataset();
		assertEquals(Arrays.asList("Used", "Free", "Over"), data.getRowKeys());
		assertEquals(Arrays.asList("fs2", "fs1"), data.getColumnKeys());
		assertEquals(7.0, data.getValue("Used", "fs1").doubleValue(), 0);
		// No Free value was given for fs1, so the cell is null rather than zero.
		assertEquals(null, data.getValue("Free", "fs1"));
		// Values from addDataSource form a second dataset at index 1, which feeds the line laid
		// over the bars.
		assertEquals(4.0, ((CategoryPlot) chart.getPlot()).getDataset(1).getValue("Clients", "fs1").doubleValue(), 0);

		ChartImage image = chart.renderChart();
		BufferedImage png = ImageIO.read(new File(dir, image.getImgName()));
		// The rendered image takes its size from setChartSize: 400 by 200.
		assertEquals(400, png.getWidth());
		assertEquals(200, png.getHeight());
	}

	@Test
	public void writesAPerformanceChartOfTheValuesOverThePeriod() throws Exception {
		dir.mkdirs();
		long t = 1700000000000L;
		// A null sits between two values, and the period runs from one minute before the first
		// sample to one minute after the last. The file name is the given name plus ".png", drawn
		// at 300 by 150 unless sized otherwise.
		String name = ChartMetaData.generatePerformanceChart(Arrays.asList(12.5, null, 80.0), Arrays.asList(t, t + 60000, t + 120000), true, t - 60000,
				t + 180000, "test-cpu", dir.getPath());
		assertEquals("test-cpu.png", name);
		BufferedImage png = ImageIO.read(new File(dir, name));
		assertEquals(300, png.getWidth());
		assertEquals(150, png.getHeight());
		assertTrue(new File(dir, name).length() > 0);
	}
}
