/*
 * Renders a JSP custom tag that turns a set of slice values into a small pie chart image and
 * writes an img element, optionally wrapped in a link, to the page. Color names given by the page
 * are matched against the parallel ServerConstants tables. The slice values are then checked for
 * any positive first column, and the tag references either a stock no-data image or a freshly
 * rendered JFreeChart PNG under the output folder. The container calls the setters before
 * doStartTag, which does all the work; doEndTag only lets the rest of the page continue.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartConstants;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.util.Rotation;

public class SimplePieChartTag extends TagSupport {

    private String title;
	private String link;
    private String alt;
    private String fileName = null;
    /**
     * Slice values. Only column 0 of each row is tested for data, and the whole array goes to
     * JfreeChartConstants.convertYdata.
     */
    private double[][] yData;
    /**
     * Color names from the page. doStartTag overwrites each entry in place with the matching
     * spacer image name.
     */
    private String colorSpacers[];
    private String div;
    private int width = 160;
    private int height = 100;
    private String mrep = null;

    /**
     * Records whether setAlt ran, so doStartTag can clear alt when the attribute was not given.
     */
    private boolean altSet = false;

    public SimplePieChartTag() {
        super();
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    public void setyData(double[][] yData) {
        this.yData = yData;
    }

    public void setColors(String[] colorSpacers){
        this.colorSpacers = colorSpacers;
    }

    public void setAlt(String alt) {
        this.alt = alt;
        this.altSet = true;
    }

    public void setTitle(String t) {
        this.title = t;
    }

	public void setLink(String link) {
		this.link = link;
	}

    public void setDiv(String div) {
        this.div = div;
    }

    public void setWidth(int w){
        this.width = w;
    }

    public void setHeight(int h){
        this.height = h;
    }

    public int doStartTag() throws JspTagException {

        if(!altSet){
            alt = null;
        }

        //get the 'mrep' attribute
        HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
        // The "mrep" request attribute is optional; when it is missing, the exception is swallowed
        // and mrep is cleared.
        try {
            mrep = req.getAttribute("mrep").toString();
        }catch(Exception e) {
            mrep = null;
        }
        //set the colour and colourName
        Color colors[] = new Color[colorSpacers.length];
        int colorIndex;
        // Each requested name is matched case-insensitively against COLOR_NAMES. With duplicate
        // names in that table the last match wins, and an unknown name falls back to index 9 of
        // the COLORS and COLOR_SPACERS tables.
        for(int l = 0; l < colorSpacers.length; l++){
            colorIndex = 9;
            for(int c = 0; c < ServerConstants.COLOR_NAMES.length; c++){
                if(ServerConstants.COLOR_NAMES[c].equalsIgnoreCase(colorSpacers[l])){
                    colorIndex = c;
                }
            }
            colors[l] = ServerConstants.COLORS[colorIndex];
            colorSpacers[l] = ServerConstants.COLOR_SPACERS[colorIndex];
        }


        // Data counts as present when any row has a first value above zero. An empty array, or
        // rows whose first values are all zero or negative, lead to the no-data image.
        boolean noData = true;
        for(int u = 0; yData != null && u < yData.length; u++) {
            if(yData[u][0] > 0) {
                noData = false;
            }
        }


        String path = "";

        if(yData == null){
            path = ((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/images/pie_no_data.png";
        }else if(noData) {
            path = ((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/images/pie_no_data.png";
        } else {
            // The timestamp name is kept in a local, so the fileName field stays as it was set.
            String chartName = fileName;
            if(chartName == null){ chartName = "simplePieChart_"+ChartMetaData.nextChartTime(); }

            // One null label per row, sized to match the data passed to setDataSource.
            String[] sectionLabels = new String[yData.length];
            double[] pieData = JfreeChartConstants.convertYdata(yData);

            JfreeChartInterface pieChart = ChartMetaData.getJFreeChart(4,chartName+".png",PathUtils.getOutputPath());

            pieChart.includeLegend(false);
            pieChart.setDataSource(pieData,sectionLabels);
            pieChart.setPieDirection(Rotation.ANTICLOCKWISE);

            // Link labels appear only when the chart name starts with host and the request's mrep
            // ends in -7. The {2} pattern of StandardPieSectionLabelGenerator shows each slice's
            // percentage on white label boxes around a circular plot.
            if(chartName.startsWith("host") && mrep != null && mrep.endsWith("-7")) {
                pieChart.setPieStartAngle(45);
                pieChart.setPieLinkLabelsVisible(true);
                pieChart.setPieSectionColors(colors);
                pieChart.setChartSize(width,height);
                pieChart.setInsets(-5,-40,-5,-40);

                PiePlot plot = (PiePlot) pieChart.getPlot();
                plot.setCircular(true);
                plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{2}"));
                plot.setLabelBackgroundPaint(Color.WHITE);
                plot.setLabelOutlinePaint(Color.WHITE);
                plot.setLabelShadowPaint(Color.WHITE);

            } else {
                pieChart.setPieStartAngle(45);
                pieChart.setPieLinkLabelsVisible(false);
                pieChart.setPieSectionColors(colors);
                pieChart.setChartSize(width,height);
                pieChart.setInsets(-5,-40,-5,-40);
            }

            ChartImage chartImg = pieChart.renderChart();

            path = chartImg.getImgName();

            // The rendered file is addressed relative to the web application's context path, so
            // the page resolves it under /output/.
            path = ((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/output/"+path;
        }

        StringBuffer sb = new StringBuffer();
        String img = "";

        String alt = this.alt;
        // A missing alt or title still yields an empty attribute, so the img tag always carries
        // both.
        if(alt != null){ alt = " alt=\""+alt+"\" "; }
        else { alt = " alt=\"\" "; }

		String title = this.title;
		if(title != null) { title = "title=\"" + title + "\" "; }
		else { title = "title=\"\" ";}

		if(link != null) {
			img = "<a href=\"" + link + "\"><img src=\"" + path + "\" height=\"" + height + "\" width=\"" + width
                    + "\" border=\"0\" " + alt + " " + title + "></a>";
		} else {
			img = "<img src=\"" + path + "\" height=\"" + height + "\" width=\"" + width
					+ "\" border=\"0\" " + alt + " " + title + ">";
		}

        try {
            JspWriter out = pageContext.getOut();
            out.write(img);
        } catch(IOException e) {
            throw new JspTagException("JspWriter not there: " + e);
        }

        // The tag's body, if any, is never evaluated.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspTagException {
        return EVAL_PAGE;
    }
};
