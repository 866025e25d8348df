/*
 * Renders one daily backup metric from a summary template as a chart image inside an HTML frame,
 * and writes it to the JSP output when the tag starts. The state attribute picks the metric, the
 * renderer, the title and the annotation texts, and startTime fixes the date labels. doStartTag
 * turns the values into category data, works out the average and the peak, and passes everything
 * to a chart built by ChartMetaData. It then renders that chart to a PNG and emits an img tag.
 * Unless no value is above zero, it also emits a two-row legend for the peak and the average. The
 * setters must run before doStartTag, because state and template are read without null checks.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.chart.jfree.bargenerator.CustomBarRenderer3D;
import com.melnoto.chart.jfree.bargenerator.CustomLineRenderer3D;
import com.melnoto.chart.jfree.datasetobj.CategoryDataObj;
import com.melnoto.domain.enterpriseReports.BUSummaryTemplate;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.axis.CategoryAnchor;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.ui.Layer;
import org.jfree.ui.TextAnchor;
import org.springframework.context.MessageSource;

public class EnterpriseBackupChartTag extends TagSupport
{
    /**
     * Supplies the per-day arrays; which of its three arrays is read depends on state.
     */
    private BUSummaryTemplate template;
    /**
     * "amount" and "throughput" select those metrics, and any other value draws the success ratio
     * on a fixed 0 to 100 axis. Only "successRatio" also switches the title to Success Percentage.
     */
    private String state;

    /**
     * Epoch milliseconds, moved forward by 86400000 ms (one day) before it is used for the first
     * label.
     */
    private long startTime;
    private long endTime;

    public void setTemplate(BUSummaryTemplate template)
    {
        this.template = template;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    /**
     * Builds and writes all of the chart markup here and returns SKIP_BODY, so any tag body is
     * ignored.
     */
    public int doStartTag() throws JspTagException
    {
        float[] values;

        // The array is chosen by exact string match, so a null state throws NullPointerException
        // here.
        if (state.equals("amount"))
            values = template.getAmountBackedUp();
        else if (state.equals("throughput"))
            values = template.getThroughput(); 
        else
            values = template.getSuccessRatio();

        //add an extra day
        long shiftedStart=startTime+86400000l;
        long xMin= shiftedStart - ((long) 86400000);
        long xMax= this.endTime + ((long)86400000);
        
        String altStr="";
        
        String alt="";

        if (alt != null && !alt.equals(""))
            altStr = " alt='" + alt + "'";
        else
            altStr = " alt=''";
            
        String img = "";
        String link = null;
        String FileName = "enterpriseBackupChart" + ChartMetaData.nextChartTime() + ".png";
        // These match the setChartSize(550, 150) call below; changing one without the other
        // stretches the image in the page.
        int ht = 150;
        int wt = 550;
        double[] yValues = new double[values.length];
        double yPeak = 0, yAvg;
        int yPeakIndex = 0;
        boolean l_boolAllZeroes = true;
        double cum_yValue = 0;
        double count = 0;

        // Labels start from the shifted start time, so the first category is labelled one day
        // after the startTime passed in. Each later value adds one calendar day.
        long tempTime = shiftedStart;
        // Labels use the default locale, e.g. a shifted start on March 2 gives "Mar 2", "Mar 3"
        // and so on. Later days advance by one calendar date through Calendar rather than a fixed
        // 24 hours.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d");
        Calendar l_cal = Calendar.getInstance();

        List CategoryDataSource = new ArrayList();
        String[] xTickLabels = new String[values.length];

        //create the chart
        for (int i = 0; i < values.length; i++)
        {
            // Single pass: sums the values for the average, clears the all-zero flag at the first
            // value above zero, and builds the tick label and chart row for each day. It tracks
            // the peak with a strict comparison, so ties keep the earliest day: {2, 5, 5} gives a
            // peak of 5 at index 1. Input that is empty or holds no positive value leaves the peak
            // at 0 and index 0.
            yValues[i] = (double)values[i];
            cum_yValue+=(double)values[i];

            if (l_boolAllZeroes && values[i] > 0)
                l_boolAllZeroes = false;

            if (yPeak < values[i])
            {
                yPeak = values[i];
                yPeakIndex = i;
            }

            xTickLabels[i] = (formatter.format(new Date(tempTime)));
            CategoryDataSource.add(new CategoryDataObj(values[i], "", formatter.format(new Date(tempTime))));
            l_cal.setTimeInMillis(tempTime);
            l_cal.add(Calendar.DATE, 1);
            tempTime = l_cal.getTimeInMillis();
        }
        
        // Both the average and the peak are shown with exactly two decimals, so 12.5 prints as
        // 12.50, with grouping by the default locale.
        NumberFormat l_numberFormat = NumberFormat.getNumberInstance();
        l_numberFormat.setMaximumFractionDigits(2);
        l_numberFormat.setMinimumFractionDigits(2);
        
        // {2, 4, 0} gives 6 / 3 = 2.0. With no values this is 0 / 0, which is NaN. In that case
        // the all-zero flag is still true, so the no-data branch replaces the text and the peak
        // label array is never indexed.
        yAvg = (double)cum_yValue / (double)yValues.length;
                    
        double[] xValues = new double[values.length];
        // The requested file name includes ChartMetaData.nextChartTime(), so each render asks for
        // its own PNG under the output path.
        JfreeChartInterface xyChart = ChartMetaData.getJFreeChart(3, FileName, PathUtils.getOutputPath());
        
        xyChart.includeLegend(false);
        xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
        xyChart.setDataSource(CategoryDataSource);
        xyChart.setCategoryBarColor(Color.green);
        xyChart.setChartSize(550, 150);
        Paint[] paint = { Color.red };

        String l_strRangeAnnotation = "";
        String l_strDomainAnnotation ="";
        double AnnotationValue = 0;
        
        AnnotationValue = yAvg;

        // Only the amount chart gets bars, with a red to forest-green gradient; the other states
        // draw lines. Each range annotation text embeds the formatted average.
        if (state.equals("amount"))
        {
            CustomBarRenderer3D renderer = new CustomBarRenderer3D(paint, yValues);
            renderer.setSeriesPaint(0, new GradientPaint(0f, 0f, Color.red, 0f, 0f, ServerConstants.COLOR_FOREST_GREEN));
            xyChart.setRenderer(0, renderer);
            l_strRangeAnnotation = "Average Backed Up Amount("+l_numberFormat.format(AnnotationValue)+")";
            l_strDomainAnnotation = "Highest Backed Up Amount";
        }
        else if (state.equals("throughput"))
        {
            CustomLineRenderer3D renderer = new CustomLineRenderer3D(paint, yValues);
            xyChart.setRenderer(0, renderer);
            l_strRangeAnnotation = "Average Throughput("+l_numberFormat.format(AnnotationValue)+")";
            l_strDomainAnnotation = "Highest Throughput";
        }
        else
        {
            l_strRangeAnnotation = "Average Success Ratio("+l_numberFormat.format(AnnotationValue)+")";
            l_strDomainAnnotation = "Highest Success Ratio";
            CustomLineRenderer3D renderer = new CustomLineRenderer3D(paint, yValues);
            
            xyChart.setRenderer(0, renderer);
            // The cast expects the chart's range axis to be a NumberAxis; pinning it to 0..100
            // suits a percentage.
            NumberAxis va = (NumberAxis)(xyChart.getRangeAxis());
            va.setRange(0,100); 
        }
        

        Font AnnotationFont = new Font("Dialog", Font.BOLD, 15);
        TextAnchor AnnotationAnchor = TextAnchor.BOTTOM_LEFT;
        CategoryAnchor categoryAnchor = CategoryAnchor.END;

        if (l_boolAllZeroes)
        {
            l_strRangeAnnotation = "No Data Available";
            NumberAxis va = (NumberAxis)(xyChart.getRangeAxis());
            // With the axis forced to 0..1 and AnnotationValue at -0.5, the annotation below sits
            // at -0.5 + 1 = 0.5, the middle of the empty plot.
            va.setRange(0,1);
			AnnotationValue = -0.5;
        }
        else
        {
            // Background markers: a yellow line at the average and a shaded column on the peak
            // day. The peak day is found by its label text, because categories are keyed by the
            // formatted date.
            ValueMarker marker = new ValueMarker(yAvg, ServerConstants.COLOR_LIGHT_YELLOW, new BasicStroke(2.0f),
                                        ServerConstants.COLOR_LIGHT_YELLOW, new BasicStroke(2.0f), 0.75f); 
            marker.setOutlinePaint(Color.black);
            xyChart.addRangeMarker(marker, Layer.BACKGROUND);
            
            CategoryMarker catMarker = new CategoryMarker(xTickLabels[yPeakIndex], ServerConstants.COLOR_LIGHT_PURPLE, new BasicStroke(2.0f),
                                        ServerConstants.COLOR_LIGHT_PURPLE, new BasicStroke(2.0f), 0.75f); 
            catMarker.setOutlinePaint(Color.black);
            catMarker.setDrawAsLine(false);
            xyChart.addDomainMarker(catMarker, Layer.BACKGROUND);
        }

        CategoryTextAnnotation a;
          
        // The literal "No Data Available" also serves as the no-data signal in the legend check
        // further down, so changing the text in one place breaks the other.
        if(l_strRangeAnnotation.equals("No Data Available"))
        {
            a = new CategoryTextAnnotation(l_strRangeAnnotation , xyChart.getRangeAxis().getLabel() , AnnotationValue+1);
	        a.setFont(AnnotationFont);
	        a.setCategoryAnchor(categoryAnchor);
	        a.setTextAnchor(AnnotationAnchor);
        }
        else
        {
	        // When there is data, the annotation carries no text; the average and the peak are
	        // described in the HTML legend instead.
	        a = new CategoryTextAnnotation("" , xyChart.getRangeAxis().getLabel() , AnnotationValue+1);
        }
        xyChart.addAnnontation(a);

        xyChart.setChartBackgroundPaint(Color.white);
        xyChart.setPlotBackgroundPaint(Color.white);

        CategoryAxis catAxis = (CategoryAxis)xyChart.getDomainAxis();
        // Vertical tick labels keep the daily labels readable within the 550-pixel width.
        catAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);
        catAxis.setAxisLineVisible(true);

        //render the chart to an image
        ChartImage chartImg = xyChart.renderChart();

        //get the path (png)
        FileName = chartImg.getImgName();

        String contextPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();

        // FileName now holds the name reported by the rendered image, not the one that was
        // requested.
        img = "<img src=\"" + contextPath + "/output/" + FileName + "\" height=\"" + ht + "\" width=\"" + wt + "\" border=\"0\" " + altStr + ">";

        String link1 = "";
        String link2 = "";

        if (link != null)
        {
            link1 = "<a href=\"" + link + "\">";
            link2 = "</a>";
        }

        // The default title covers "amount" and any state not matched below.
        String title = "Total GB Backed Up";

        if (state.equals("throughput"))
            title = "Average Client Throughput MB/Min";
        else if(state.equals("successRatio"))
            title = "Success Percentage";

        StringBuffer sb = new StringBuffer();

        MessageSource messages = (MessageSource) SpringApplicationContext.getBean("messageSource");

        sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" summary=\"\">");
        sb.append(" <tr align=\"center\">");
        sb.append(" <td class=\"titlewhitemed\" nowrap>&nbsp;" + title + "&nbsp;</td>");
        sb.append(" </tr><tr><td bgcolor=\"#000000\">");
        sb.append(" <table cellpadding=\"0\" cellspacing=\"1\" border=\"0\" bgcolor=\"#E2E1D4\" width=\"100%\" summary=\"\">");
        sb.append("  <tr><td>");
        sb.append("  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" bgcolor=\"#000000\" width=\"100%\" summary=\"\"><tr><td class=\"tabledata\" nowrap align=\"center\">" + link1 + img + link2 + "</td></tr>");
        sb.append("  </table>");
        sb.append("  </td></tr>");

        // The legend is omitted when there is no data. Its first row gives the peak with its
        // two-decimal value, and its second repeats the range annotation with the average.
        if(!l_strRangeAnnotation.equals("No Data Available"))
        {
        	sb.append("<tr><td bgcolor=\"white\">");
			sb.append("<table align =\"center\" summary=\"\">");
			sb.append("<tr><td align=\"right\" nowrap><img src=\"" + contextPath + "/images/spacer_light_blue.gif\" width=8 align=top border=0 height=\"8\"></td>");
			sb.append("<td align=\"left\"><font face=\"verdana\" size=\"1\"><b>"+l_strDomainAnnotation+"("+l_numberFormat.format(yPeak)+")</b></font></td></tr>");
			sb.append("<tr><td align=\"right\" nowrap><img src=\"" + contextPath + "/images/spacer_yellow.gif\" width=8 align=top border=0 height=\"8\"></td>");
			sb.append("<td align=\"left\"><font face=\"verdana\" size=\"1\"><b>"+l_strRangeAnnotation+"</b></font></td></tr>");
			sb.append("</table></td></tr>");
        }
        
        sb.append(" </table>");
        sb.append(" </td></tr>");
        sb.append("</table>");

        try
        {
            JspWriter out = pageContext.getOut();
            out.write(sb.toString());
        }
        catch (IOException e)
        {
            // An IOException from the page writer surfaces as a JspTagException carrying its text.
            throw new JspTagException("JspWriter not there: " + e);
        }

        return SKIP_BODY;
    }

    /**
     * EVAL_PAGE lets the rest of the JSP page run after the tag.
     */
    public int doEndTag() throws JspTagException
    {
        return EVAL_PAGE;
    } 
}
