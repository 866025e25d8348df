/*
 * Renders a JSP custom tag that draws a pie chart image with an HTML legend beneath it. The
 * setters store the tag attributes, and doStartTag does the rest in one pass. It reads data rows,
 * series strings and color names from the PieChartable object and maps each color name to a chart
 * color and a swatch image. If any row has a positive value, it renders a 160 by 100 PNG through
 * the JFree chart wrapper; otherwise it points at a fixed no-data image. It then writes a table
 * holding the image, one legend row per series and a total row, escaping text through escapeHtml,
 * and skips the tag body.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.PieChartable;
import com.melnoto.chart.jfree.JfreeChartConstants;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.jfree.util.Rotation;

/**
 * Each attribute set through a setter stays in a field until doStartTag builds and writes the
 * markup in one pass; doEndTag only lets the page continue.
 */
public class PieChartTag
	extends TagSupport
{
    private static final long serialVersionUID = 1L;
    //link (optional attribute)
    private String link;
    //alt (optional attribute)
    private String alt;
    //chartObj (optional attribute)
    private PieChartable chartObj;
    //div (optional attribute)
    private String div;
    
    /**
     * Written into the outer table's cellspacing attribute.
     */
    private int cellSpacing = 0;
    /**
     * Used as the anchor's target when a link is given; setTarget maps blank values back to this
     * default.
     */
    private String target = "text";
    /**
     * doStartTag replaces this with a unique chart file name on every call, so a value from
     * setImgName never reaches the output.
     */
    private String imgName = "";
    /**
     * When false, the total shows exactly two fraction digits.
     */
    private boolean disableDecimal = false;
    /**
     * When non-null, added to the image as a title attribute.
     */
    private String title;

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDisableDecimal() {
		return disableDecimal;
	}

	public void setDisableDecimal(boolean disableDecimal) {
		this.disableDecimal = disableDecimal;
	}

	/**
	 *     Default Constructor for PieChartTag.
	 */
    public PieChartTag(){
        super( );
    }

    public void setChartObj(PieChartable chartObj) {
        this.chartObj = chartObj;
    }
    
    public void setAlt(String alt) {
        this.alt = alt;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDiv(String div) {
        this.div = div;
    }
    
    public void setCellSpacing(int cellSpacing) {
        this.cellSpacing = cellSpacing;
    }

    /**
     * A null, the literal string "null" or an empty string all fall back to "text", so the
     * anchor's target attribute is never empty.
     */
    public void setTarget(String target) {
        this.target = target;
        if (this.target == null) {
            this.target = "text";
        } else if (this.target.equals("null")) {
            this.target = "text";
        } else if (this.target.equals("")) {
            this.target = "text";
        }
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public int doStartTag()
            throws JspTagException
    {
        // Both stay null when no chartObj is set, and a null yData leads to the no-data image
        // below.
        double[][] yData = null;
        String[] series = null;
        if (chartObj != null) {
            yData = chartObj.getData();
            series = chartObj.getSeries();
        }

        double total = 0.0;
        if (yData != null) {
            // Only the first column of each row counts, so rows {{3,9},{2,0}} give a total of 5;
            // every row needs at least one value.
            for (int i = 0; i < yData.length; i++) {
                total = total + yData[i][0];
            }
        }
        
        // The file name comes from ChartMetaData.nextChartTime(), the current millisecond time
        // raised past the last value given, such as pieChart_123.png, so two renders never share a
        // file. It replaces any value set through setImgName.
        imgName = "pieChart_" + ChartMetaData.nextChartTime();
        
        String[] colorSpacers = null;
        java.awt.Color[] colors = null;
        
        if (chartObj != null) {
            colorSpacers = chartObj.getColors();
            // When chartObj is set, getColors must return an array, since its length is read here
            // before any null check.
            colors = new java.awt.Color[colorSpacers.length];
        }

        if ((colorSpacers != null)) {
            for (int l = 0; l < colorSpacers.length; l++) {
                // A name that matches no entry of COLOR_NAMES falls back to index 0, and if
                // several entries match, the last one wins. The match ignores case, so "RED" and
                // "red" pick the same color.
                int colorIndex = 0;
                for (int c = 0; c < ServerConstants.COLOR_NAMES.length; c++) {
                    if (ServerConstants.COLOR_NAMES[c].equalsIgnoreCase(colorSpacers[l])) {
                        colorIndex = c;
                    }
                }
                colors[l] = ServerConstants.COLORS[colorIndex];
                // The color name is overwritten in place by its swatch image name, which the
                // legend rows use later as colorSpacers[k].
                colorSpacers[l] = ServerConstants.COLOR_SPACERS[colorIndex];
            }
        }
        
        String path = null;
        if (yData == null) {
            path = ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pie_no_data.png";
        } else {
            // Starts from the no-data image and clears path at the first row whose first value is
            // positive, which also ends the loop. Rows such as {{0},{-1}} therefore keep the
            // placeholder.
            path = ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pie_no_data.png";
            for (int x = 0; x < yData.length && path != null; x++) {
                if (yData[x][0] > 0) {
                    path = null;
                }
            }
        }

        if (path == null) {
            // The section labels are left null because the legend is drawn as HTML below rather
            // than inside the image.
            String[] sectionLabels = new String[yData.length];
            double[] yData1 = JfreeChartConstants.convertYdata(yData);
            // The PNG is written under the unique name to PathUtils.getOutputPath(), and the page
            // serves it from the /output/ folder of the context path.
            JfreeChartInterface pieChart = ChartMetaData.getJFreeChart(4, imgName + ".png", com.melnoto.utils.PathUtils.getOutputPath());

            pieChart.includeLegend(false);
            pieChart.setDataSource(yData1, sectionLabels);
            pieChart.setPieDirection(Rotation.ANTICLOCKWISE);
            pieChart.setPieStartAngle(45);
            pieChart.setPieLinkLabelsVisible(false);
            pieChart.setPieSectionColors(colors);
            // The 160 by 100 size matches the width and height written into the img tag, so the
            // image is shown unscaled.
            pieChart.setChartSize(160, 100);
            pieChart.setInsets(-5, -40.0, -5, -40.0);
            pieChart.setInteriorGap(0.1);
            pieChart.setChartSize(160, 100);
            ChartImage chartImg = pieChart.renderChart();
            path = ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/output/" + chartImg.getImgName();
        }
        
        StringBuffer sb = new StringBuffer();        
        String img = "";
        
        // An empty or "null" alt still emits an empty alt attribute. The alt and title values are
        // turned into ready-made attribute fragments.
        String altAttr;
        String titleAttr;
        if ((alt != null) && (alt.length() > 0) && (!alt.equalsIgnoreCase("null"))){
            altAttr = " alt=\"" + escapeHtml(alt) + "\" ";            
        } else {
            altAttr = " alt=\"\" ";
        }
        
        // An empty title still produces an empty title attribute; only a null title leaves it out.
        if (title != null) {
            titleAttr = " title=\"" + escapeHtml(title) + "\" ";            
        } else {
            titleAttr = " ";
        }
        
        // A link wraps the image in an anchor with border 0; without a link, the bare image is
        // written.
        if (link != null) {
            img = "<a href=\"" + escapeHtml(link) + "\" target=\"" + escapeHtml(target) + "\"><img src=\"" + path + "\" width=\"160\" height=\"100\" border=\"0\" " + altAttr + titleAttr + "></a>";
        } else if(div != null){
            img  = "<img src=\"" + path + "\" width=\"160\" height=\"100\" " + altAttr + titleAttr + ">";
        } else {
            img  = "<img src=\"" + path + "\" width=\"160\" height=\"100\" " + altAttr + titleAttr + ">";
        }
        
        if (chartObj != null) {
            series = chartObj.getSeries();
        }

        // cellSpacing feeds only this outer table; the legend rows go into the innermost table
        // opened below.
        sb.append("<table cellpadding=\"2\" cellspacing=\""+ cellSpacing +"\" border=\"0\" bgcolor=\"" + "#E2E1D4" + "\" width=\"100%\" summary=\"\">");
        sb.append("<tr>"); 
        sb.append("<td align=\"center\" class=\"tabledata\">" + img + "</td>");  
        sb.append("</tr>");
            sb.append("<tr>");
            sb.append("\n<td class=\"tabledata\" align=\"center\" nowrap width=\"100%\">");
                sb.append("\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" summary=\"\">");
                    sb.append("\n<tr><td class=\"tabledata\" nowrap>");
                        sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" summary=\"\">");
        String units = "";
        if (series != null) {
            for (int k = 0; k < series.length; k++) {
                String seriesStr = series[k];
                // Each series entry is split on whitespace into label, amount and units, as in
                // "Disk 12.5 GB". Extra tokens are ignored, and an entry with fewer than three
                // makes nextToken throw NoSuchElementException.
                StringTokenizer st = new StringTokenizer(seriesStr);
                
                String value = st.nextToken();
                String amount = st.nextToken();
                // units keeps the last entry's value for the Total row to reuse; with no series,
                // it stays empty.
                units = st.nextToken();
                
                sb.append("<tr>");
                // The swatch comes from the color at the same index, so colorSpacers needs at
                // least as many entries as series.
                sb.append("<td class=\"tabledata\" nowrap><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/" + colorSpacers[k] + "\" height=\"8\" width=\"8\" align=\"top\" border=\"1\" alt=\"\"></td>");
                sb.append("<th scope=\"row\" class=\"tabledata\" nowrap align=\"left\">&nbsp;" + escapeHtml(value) + "</th><td class=\"tabledata\" align=\"right\" nowrap>&nbsp;" + escapeHtml(amount) + "&nbsp;" + escapeHtml(units) + "</td>");
                sb.append("</tr>");
            }
        }
                            // The format follows the server's default locale. With decimals
                            // enabled, a total of 12.5 prints as "12.50" in an English locale;
                            // with disableDecimal set, the format's defaults print "12.5".
                            java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
                            if (!this.disableDecimal) {
                            	nf.setMaximumFractionDigits(2);
                            	nf.setMinimumFractionDigits(2);
                            }
                            sb.append("<tr>");
                            sb.append("<td class=\"tabledata\" nowrap>&nbsp;</td>");
                            // The total comes from the summed data rows, not from the amounts in
                            // the series strings.
                            sb.append("<th scope=\"row\" class=\"tabledata\" nowrap align=\"left\">&nbsp;Total</th><td class=\"tabledata\" align=\"right\" nowrap>&nbsp;" + nf.format(total) + "&nbsp;" + escapeHtml(units) + "</td>");
                            sb.append("</tr>");
                        sb.append("\n</table>");
                    sb.append("\n</td></tr>");
                sb.append("\n</table>");
            sb.append("</td></tr></table>");
        
        try{            
            JspWriter out = pageContext.getOut();
            // All the markup goes out in a single write, and an IOException is rethrown as a
            // JspTagException that carries its message.
            out.write(sb.toString());                
            //Skip the tag's body and continue processing the page
            return SKIP_BODY;
        } catch( IOException e ) {
            throw new JspTagException( "JspWriter not there: " + e );
        }

    } // doStartTag( )


    /**
     * Nothing happens at the end tag; returning EVAL_PAGE lets the rest of the JSP run.
     */
    public int doEndTag( ) throws JspTagException {
        return EVAL_PAGE;
    } // doEndTag()

    /**
     * A null input is returned unchanged. The five HTML-special characters are replaced, so "a<b"
     * becomes "a&lt;b", which fits inside double-quoted attributes and element text.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return s;
        }
        // The builder starts at the input length, which is enough when no characters need
        // replacing.
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

	
} // PieChartTag class
