/*
 * Draws a 3D bar chart of backed-up amounts per period, overlays a line of summed client counts on
 * a second axis, saves the chart as an image file and writes an <img> tag that points at it. All
 * the work happens in doStartTag. It finds the largest bar value, builds date labels for each
 * period from backup_Type ("Daily", "Weekly" or "Monthly"), and sums device counts from
 * ManagementReportsMetaData over every id in id_List. It then sets up the data sources, renderers
 * and axes before calling renderChart. chartValues, id_List and backup_Type must be set before the
 * tag starts, because doStartTag reads them without checking for null.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.chart.jfree.datasetobj.CategoryDataObj;
import com.melnoto.domain.ManagementReportsMetaData;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.utils.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.ui.TextAnchor;

public class BarChartTag extends TagSupport {

    /**
     * One bar value per period, oldest first; its length sets how many categories and date labels
     * the chart gets.
     */
    private float chartValues[];
    /**
     * Each element is cast to Integer and used as a device id whose backed-up counts are added
     * into the client-count line.
     */
    private List id_List;
    /**
     * Chooses the period length, the label dates, the number of count periods (30, 12 or 6) and
     * the footer text; any other value leaves the count period number at 0.
     */
    private String backup_Type;
    private List deviceListing;
    private String link;
    /**
     * Width and height default to 100 pixels and are used both for the rendered chart size and for
     * the <img> attributes.
     */
    private int height = 100;
    private int width = 100;
    /**
     * When alt is null, a fixed default text is used in the <img> tag.
     */
    private String alt;
    private NumberFormat nf;

    public BarChartTag() {
        super();
    }

    public void setChartValues(float[] chartValues) {
        this.chartValues = chartValues;
    }

    public void setId_List(List id_List) {
        this.id_List = id_List;
    }

    public void setBackup_Type(String backup_Type) {
        this.backup_Type = backup_Type;
    }

    public void setDeviceListing(List deviceListing) {
        this.deviceListing = deviceListing;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int doStartTag() throws JspTagException {
        int xMin = 0;
        int xMax = chartValues.length + 1;
        int yMax = 0;

        int ticks = 0;
        int bigNum = 0;

        // bigNum ends as the largest value rounded to an int, or 0 when the array is empty or
        // holds no positive value, because the search starts from 0.
        if (chartValues.length > 0) {
            for (int i = 0; i < chartValues.length; i++) {
                if (chartValues[i] > bigNum) {
                    if (backup_Type != "Weekly" && backup_Type != "Monthly") {
                        bigNum = Math.round(chartValues[i]);
                    } else {
                        bigNum = Math.round(chartValues[i]);
                    }
                }
            }
        }

        // ticks is the headroom above the largest value, bigNum divided by 8 to 16 depending on
        // its size. For example, bigNum 1200 gives 1200 / 12 = 100, so yMax is 1300.
        if (bigNum >= 300000) {
            ticks = ((bigNum * 1) / 14);
        } else if (bigNum >= 200000) {
            ticks = ((bigNum * 1) / 14);
        } else if (bigNum >= 100000) {
            ticks = ((bigNum * 1) / 16);
        } else if (bigNum >= 50000) {
            ticks = ((bigNum * 1) / 16);
        } else if (bigNum >= 10000) {
            ticks = ((bigNum * 1) / 14);
        } else if (bigNum >= 5000) {
            ticks = ((bigNum * 1) / 14);
        } else if (bigNum >= 2500) {
            ticks = ((bigNum * 1) / 14);
        } else if (bigNum >= 1000) {
            ticks = ((bigNum * 1) / 12);
        } else {
            ticks = ((bigNum * 1) / 8);
        }

        // Integer division gives 0 for maxima under 8, for example 5 / 8. Forcing 1 keeps yMax
        // above bigNum, so 5 gives yMax 6.
        if (ticks == 0) {
            ticks = 1;
        }

        yMax = bigNum + ticks;

        StringBuffer barChartDataSource = new StringBuffer();

        String this_current_value = new String();
        String final_value = new String();

        barChartDataSource.append("ARRAY '' 1 " + chartValues.length + "\n");

        Date now = new Date();
        float total = 0;

        long setDate = 0;
        long startDate = 0;
        long endDate = 0;

        Date formattedStart = new Date();
        Date formattedEnd = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd");

        double l_barXvalue[] = new double[chartValues.length];
        double l_barYvalue[] = new double[chartValues.length];
        String l_XTickvalue[] = new String[chartValues.length];

        boolean l_boolAllBarZeroes = true;
        boolean l_boolAllLineZeroes = true;

        // Category data source for the bar chart
        List CategoryDatasourceBar = new ArrayList();
        // Category data source for the line chart
        List CategoryDatasourceLine = new ArrayList();
        // y values of the line chart
        double l_lineYvalue[] = new double[chartValues.length];

        // loop to assign values to TICK marks of chart
        for (int k = 0; k < chartValues.length + 1; k++) {
            if ("Daily".equals(backup_Type)) {
                // Daily labels start 29 days before now, so label k is the date now minus (29 - k)
                // days. For example, k = 29 is today, and it is formatted as "MMM-dd".
                setDate = now.getTime() - 29 * 86400000L;
                startDate = setDate + 86400000L * k;
                endDate = setDate + 86400000L * (k + 1);
                formattedStart = new Date(startDate);
                formattedEnd = new Date(endDate);
                String format_start = formatter.format(formattedStart);
                String format_end = formatter.format(formattedEnd);

                this_current_value = "" + format_start + "";

            }

            if ("Weekly".equals(backup_Type)) {
                // Weekly labels step by 604800000 ms (one week) from 12 weeks back, so label k is
                // now minus (12 - k) weeks.
                setDate = now.getTime() - 12 * 604800000L;
                startDate = setDate + 604800000L * k;
                endDate = setDate + 604800000L * (k + 1);
                formattedStart = new Date(startDate);
                formattedEnd = new Date(endDate);
                String format_start = formatter.format(formattedStart);
                String format_end = formatter.format(formattedEnd);

                this_current_value = "" + format_start + "";

            }

            if ("Monthly".equals(backup_Type)) {
                // Monthly labels step by 2592000000 ms, which is 30 days, so a month is counted as
                // a 30-day block and label k is now minus (6 - k) * 30 days.
                setDate = now.getTime() - 6 * 2592000000L;
                startDate = setDate + 2592000000L * k;
                endDate = setDate + 2592000000L * (k + 1);
                formattedStart = new Date(startDate);
                formattedEnd = new Date(endDate);
                String format_start = formatter.format(formattedStart);
                String format_end = formatter.format(formattedEnd);

                this_current_value = "" + format_start + "";

            }

            // set value to be displayed
            final_value = this_current_value;

            barChartDataSource.append("'");
            barChartDataSource.append(final_value);
            barChartDataSource.append("'");
            //Check to make sure last value is NOT added
            if (k != chartValues.length) {
                // Each CategoryDataObj pairs a value with its series name and its category label,
                // here the date string.
                CategoryDatasourceBar.add(new CategoryDataObj(chartValues[k],
                        "Backed Up Amount", final_value));
                l_XTickvalue[k] = final_value;
            }
        }

        StringBuffer lineChartDataSource = new StringBuffer();
        lineChartDataSource.append("ARRAY '' 1 " + chartValues.length + "\n");
        for (int k = 0; k < chartValues.length; k++) {
            lineChartDataSource.append((k + 1 + " "));
        }
        lineChartDataSource.append("\n");
        lineChartDataSource.append("'Number of Clients    '");

        // Generate data for the line
        int thisDevice = 0;
        float thisFloat[] = null;

        float devicesBkUp[] = null;
        float devicesTemp[] = null;
        int num = 0, deviceID = 0;

        // num is how many periods getDevicesBackedUp returns per id; a null backup_Type throws
        // NullPointerException here.
        if (backup_Type.equals("Daily")) {
            num = 30;
        }

        if (backup_Type.equals("Weekly")) {
            num = 12;
        }

        if (backup_Type.equals("Monthly")) {
            num = 6;
        }

        // devicesBkUp is replaced by the array returned for each id, while devicesTemp keeps the
        // running per-period sum across all ids, starting from zeros.
        devicesBkUp = new float[num];
        for (int p = 0; p < num; p++) {
            devicesBkUp[p] = 0;
        }
        devicesTemp = new float[num];
        for (int p = 0; p < num; p++) {
            devicesTemp[p] = 0;
        }

        float thisBigNum = 0;
        float extraNum = 0;
        float xMinimum = 0;

        // Sum the backed up device counts of all ids, period by period
        for (int k = 0; k < id_List.size(); k++) {
            // A non-Integer element throws ClassCastException and a null throws
            // NullPointerException; both happen outside the try below, so they are not wrapped.
            deviceID = (Integer) id_List.get(k);

            try {
                // Any exception from this call or from reading its result, such as an array
                // shorter than num, is rethrown as a JspTagException carrying the exception text.
                devicesBkUp = ManagementReportsMetaData.getDevicesBackedUp(deviceID, backup_Type, num);

                float thisTotal = 0;
                for (int r = 0; r < num; r++) {

                    // With non-negative counts, every branch gives devicesBkUp[r] +
                    // devicesTemp[r]. When the running total is not positive, only the new count
                    // is kept.
                    if (devicesBkUp[r] > 0) {
                        if (devicesTemp[r] > 0) {
                            // Adding devicesBkUp[r] + devicesTemp[r]
                            thisTotal = devicesBkUp[r] + devicesTemp[r];
                        } else {
                            thisTotal = devicesBkUp[r];
                        }
                    } else {
                        if (devicesTemp[r] > 0) {
                            thisTotal = devicesBkUp[r] + devicesTemp[r];
                        } else {
                            thisTotal = devicesBkUp[r];
                        }
                    }

                    // Big num is the max value
                    if (thisBigNum < thisTotal) {
                        // The new maximum is padded by 1/14, 1/12 or 1/10 of itself. For example,
                        // a total of 4000 gets extraNum 400, so thisBigNum becomes 4400. Later
                        // totals are compared against this padded value.
                        thisBigNum = thisTotal;

                        if (thisBigNum >= 10000) { // 10000 and over
                            extraNum = (float) ((thisBigNum * 1) / 14);
                        } else if (thisBigNum >= 5000) { // 5000 - 10000
                            extraNum = (float) ((thisBigNum * 1) / 12);
                        } else { // below 5000
                            extraNum = (float) ((thisBigNum * 1) / 10);
                        }

                        thisBigNum += extraNum;
                        xMinimum = extraNum;
                        // xMinimum is the padding amount, raised to at least 1.
                        if (xMinimum < 1) {
                            xMinimum = 1;
                        }
                    }

                    // The summed value is stored back so the next id adds onto it.
                    devicesTemp[r] = thisTotal;
                }

            } catch (Exception e) {
                throw new JspTagException("" + e);
            }

        }

        // This is all of the Line Values for the graph
        l_lineYvalue = new double[devicesTemp.length];
        for (int q = 0; q < devicesTemp.length; q++) {
            lineChartDataSource.append(devicesTemp[q] + " ");
            l_lineYvalue[q] = (double) devicesTemp[q];
            if (l_boolAllLineZeroes && l_lineYvalue[q] > 0) {
                l_boolAllLineZeroes = false;
            }

        }
        lineChartDataSource.append("\n");

        // Domain axis footer text
        String footerText = "Past 30 Days";
        if ("Weekly".equals(backup_Type)) {
            footerText = "Past 12 Weeks";
        } else if ("Monthly".equals(backup_Type)) {
            footerText = "Past 6 Months";
        }


        // loop to assign values to the bars in the chart
        for (int k = 0; k < chartValues.length + 1; k++) {
            if ("Daily".equals(backup_Type)) {

                setDate = now.getTime() - 29 * 86400000L;
                startDate = setDate + 86400000L * k;
                endDate = setDate + 86400000L * (k + 1);
                formattedStart = new Date(startDate);
                formattedEnd = new Date(endDate);
                String format_start = formatter.format(formattedStart);
                String format_end = formatter.format(formattedEnd);

                this_current_value = "" + format_start + "";

            }

            if ("Weekly".equals(backup_Type)) {
                setDate = now.getTime() - 12 * 604800000L;
                startDate = setDate + 604800000L * k;
                endDate = setDate + 604800000L * (k + 1);
                formattedStart = new Date(startDate);
                formattedEnd = new Date(endDate);
                String format_start = formatter.format(formattedStart);
                String format_end = formatter.format(formattedEnd);

                this_current_value = "" + format_start + "";

            }

            if ("Monthly".equals(backup_Type)) {
                setDate = now.getTime() - 6 * 2592000000L;
                startDate = setDate + 2592000000L * k;
                endDate = setDate + 2592000000L * (k + 1);
                formattedStart = new Date(startDate);
                formattedEnd = new Date(endDate);
                String format_start = formatter.format(formattedStart);
                String format_end = formatter.format(formattedEnd);

                this_current_value = "" + format_start + "";

            }
            // set value to be displayed
            final_value = this_current_value;

            barChartDataSource.append("'");
            barChartDataSource.append(final_value);
            barChartDataSource.append("'");
            //Warning: Check to make sure last value is NOT added
            if (k != chartValues.length) {
                CategoryDatasourceBar.add(new CategoryDataObj(chartValues[k],
                        "Backed Up Amount", final_value));
                CategoryDatasourceLine.add(new CategoryDataObj(devicesTemp[k],
                        "Number of Clients", final_value));
                // The bar flag stays true only while every bar value is zero or less; it later
                // decides the fixed 0 to 1 range and the no-data note.
                if (l_boolAllBarZeroes && chartValues[k] > 0) {
                    l_boolAllBarZeroes = false;
                }

                if (l_boolAllLineZeroes && devicesTemp[k] > 0) {
                    l_boolAllBarZeroes = false;
                }

            }
        }
        FileOutputStream outStream = null;

        // this path has to be accessible for the webapp
        String path = "barChart_" + ChartMetaData.nextChartTime() +
                ServerSetupMetaData.getSSPValue("stChartImageFormat");

        // The object returned for this path and output directory is cast to JfreeChartInterface;
        // everything below configures it.
        JfreeChartInterface xyChart = (JfreeChartInterface) ChartMetaData.getJFreeChart(6, path, PathUtils.getOutputPath());
        xyChart.includeLegend(true);

        xyChart.setDomainAxisLabel(footerText);
        xyChart.setRangeAxisLabel("Total MB");

        xyChart.setPlotOrientation(PlotOrientation.VERTICAL);
        // The bar list is the first data source and is drawn by renderer 0.
        xyChart.setDataSource(CategoryDatasourceBar);

        xyChart.setChartSize(width, height);

        Paint[] paint = {java.awt.Color.red};
        String l_strRangeAnnotation = "";
        String l_strDomainAnnotation = "";
        double AnnotationValue = 0;

        // Bar chart on the first axis
        BarRenderer3D renderer = new BarRenderer3D();
        renderer.setSeriesPaint(0, java.awt.Color.red);
        xyChart.setRenderer(0, renderer);

        // With no positive bar value, the range axis is fixed to 0 to 1 with 0.5 ticks so the
        // empty chart still has a scale. This requires the range axis to be a NumberAxis.
        if (l_boolAllBarZeroes) {
            NumberAxis rangeAxis = (NumberAxis) xyChart.getRangeAxis();
            rangeAxis.setTickUnit(new NumberTickUnit(.5));
            rangeAxis.setRange(0, 1);
        }

        // The "No Data Available" note sits at y 0.5 and is tied to the first date label. When
        // there are no categories, "Total MB" is used as its category key.
        if (l_boolAllBarZeroes && l_boolAllLineZeroes) {
            l_strRangeAnnotation = "No Data Available";
            AnnotationValue = .5;
            CategoryTextAnnotation annotation = new CategoryTextAnnotation(l_strRangeAnnotation,
                    l_XTickvalue.length > 0 ? l_XTickvalue[0] : "Total MB", AnnotationValue);
            annotation.setCategoryAnchor(CategoryAnchor.START);
            annotation.setFont(new Font("Dialog", Font.BOLD, 15));
            annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
            xyChart.addAnnontation(annotation);

        }
        // constructs the right hand value axis.
        ValueAxis axis2 = new NumberAxis3D("Number Of Clients");
        axis2.setLabelFont(new Font("Verdana", Font.BOLD, 11));
        if (l_boolAllLineZeroes) {
            axis2.setRange(0, 1);
        }
        // The axis at index 1, the data source added second and renderer 1 go together, so the
        // client-count line is drawn against this right-hand axis.
        xyChart.setRangeDualAxis(1, axis2);
        xyChart.setRangeAxisLabel("Number Of Clients");
        xyChart.addDataSource(CategoryDatasourceLine);
        // Add line chart to right axis
        LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();

        // The line is drawn as a plain yellow 4-pixel stroke with no point markers.
        renderer2.setSeriesShapesVisible(0, false);

        renderer2.setStroke(new BasicStroke(4));
        renderer2.setSeriesPaint(0, java.awt.Color.yellow);

        xyChart.setRenderer(1, renderer2);
        xyChart.setChartBackgroundPaint(java.awt.Color.white);
        xyChart.setPlotBackgroundPaint(java.awt.Color.white);
        // Date labels are rotated 90 degrees downward so that many periods fit; this requires the
        // domain axis to be a CategoryAxis.
        CategoryAxis catAxis = (CategoryAxis) xyChart.getDomainAxis();
        catAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);
        catAxis.setAxisLineVisible(false);
        // Rendering comes last, after every data source, renderer and axis has been set.
        xyChart.renderChart();

        String img = "";
        String altStr = (alt != null) ? alt : "this is the sample Chart";
        // The src joins the request's context path, "/output/" and the generated file name, and
        // the size matches the size the chart was rendered at.
        img = "<img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/output/" + path +
                "\" height=\"" + this.height + "\" " +
                "width=\"" + this.width + "\" " +
                "border=\"" + "0" + "\" alt=\"" + altStr + "\">";

        try {
            JspWriter out = pageContext.getOut();
            out.write(img);
        } catch (IOException e) {
            throw new JspTagException("JspWriter not there: " + e);
        }

        // Any tag body is ignored; only the <img> tag is written.
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspTagException {
        return EVAL_PAGE;
    }
}
