/*
 * Renders a JSP tag that groups file-system capacity forecasts into percentage bands and writes
 * them as an HTML table. doStartTag fetches the forecast templates for the configured devices and
 * sorts them by current usage. For each band row it counts the templates that fall in the band in
 * each of three columns: current usage, thirty-day forecast and six-month forecast. A nonzero
 * count becomes a link through addDiv, which also appends a hidden popup table listing those file
 * systems to a second buffer; that buffer is left in page scope under "divBuffer". The shared
 * NumberFormat field is set up in doStartTag before any addDiv call, and escapeHtml and
 * encodeParam prepare the file-system and host values that addDiv places in the popup markup.
 */
package com.melnoto.tags;

import com.melnoto.domain.ConsoleForecastTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.spring.SpringApplicationContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.context.MessageSource;

public class PioneerConsoleForecastTableTag extends TagSupport {
    /**
     * Passed unchanged to ReporterMetaData.getConsoleTemplates, which decides what its elements
     * must be.
     */
    private List devices;
    /**
     * When true (the default), the data grid is nested inside an outer table that adds a localized
     * title row and a black cell behind the grid; false emits only the inner table.
     */
    private boolean border = true;
    /**
     * Set in each doStartTag run before any addDiv call, which reads it to format percentages and
     * rates with exactly two fraction digits.
     */
    private NumberFormat nf;

    /**
     * Called by the JSP container from the tag attribute before doStartTag runs.
     */
    public void setDevices(List devices) {
        this.devices = devices;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public int doStartTag() throws JspTagException {
        // Spring message source for the localized labels; every label below is resolved with the
        // current request's locale.
        MessageSource messages = (MessageSource) SpringApplicationContext.getBean("messageSource");
        List consoleTemplates;

        try {
            consoleTemplates = ReporterMetaData.getConsoleTemplates(devices);
        } catch (Exception e) {
            // The failure is rethrown with only the exception's string form, so its stack trace
            // and cause are not carried into the JspTagException.
            throw new JspTagException(e + "");
        }
        // Orders templates by current usage, highest first: 95, 40, 88 come out as 95, 88, 40.
        // Every popup built with the "Usage" title keeps this order, because addDiv re-sorts only
        // for the two forecast titles.
        Collections.sort(consoleTemplates, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ConsoleForecastTemplate templateA = (ConsoleForecastTemplate) o1;
                ConsoleForecastTemplate templateB = (ConsoleForecastTemplate) o2;
                Float valueA,valueB;
                valueA = new Float(templateA.getCurSize());
                valueB = new Float(templateB.getCurSize());
                // Comparing B against A, rather than A against B, is what makes the order
                // descending.
                return valueB.compareTo(valueA);
            }
        });
        StringBuffer sb = new StringBuffer(), sbdiv = new StringBuffer();
        // Default-locale format fixed at two decimals, so 3 prints as "3.00" and 12.5 as "12.50".
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        String link1, link2;

        Iterator it = consoleTemplates.iterator();
        if (border) {
            sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" width=\"100%\" summary=\"\">\n");
            sb.append("<tr align=\"center\">\n");
            sb.append("<td class=\"titlewhite\" nowrap>&nbsp;").append(messages.getMessage("tags.filesyscapforecast", null, pageContext.getRequest().getLocale())).append("&nbsp;</td>\n");
            sb.append("</tr>\n");
            sb.append("<tr>\n<td bgcolor=\"#000000\">\n");
        }
        // Inner grid has a header row, five band rows and a no-prediction row, each with a label
        // followed by the current, thirty-day and six-month cells.
        sb.append("<table cellpadding=\"3\" cellspacing=\"1\" border=\"0\" bgcolor=\"#BDD3EF\" width=\"100%\" summary=\"\">\n");
        sb.append("<tr align=\"center\">\n");
        sb.append("<td class=\"tabledataemph\" nowrap> ").append(messages.getMessage("tags.filesystem", null, pageContext.getRequest().getLocale())).append(" </td>\n");
        sb.append("<td class=\"tabledataemph\" nowrap> &nbsp;").append(messages.getMessage("run.report.range.today", null, pageContext.getRequest().getLocale())).append("&nbsp;</td>\n");
        sb.append("<td class=\"tabledataemph\" nowrap>&nbsp;").append(messages.getMessage("tags.30days", null, pageContext.getRequest().getLocale())).append("&nbsp;</td>\n");
        sb.append("<td class=\"tabledataemph\" nowrap>&nbsp;").append(messages.getMessage("tags.sixmon", null, pageContext.getRequest().getLocale())).append("&nbsp;</td>\n");
        sb.append("</tr>\n<tr>\n<td class=\"tabledata\" nowrap><font color=\"#000000\">").append(messages.getMessage("tags.greater60", null, pageContext.getRequest().getLocale())).append("%</font></td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        ConsoleForecastTemplate cft = null;
        List fileSystems = new ArrayList();
        it = consoleTemplates.iterator();
        int count = 0;
        String rateStr = "";
        // Band rows are half-open ranges: >= 90, [80, 90), [70, 80), [20, 70) and < 20. Every
        // non-null value therefore lands in exactly one row of its column; 89.99 counts in the 80
        // to 90 row and 90.0 in the top row.
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if (cft.getCurSize() >= 90) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        // A zero count is printed plainly; otherwise addDiv writes the count as a popup link. The
        // name (fsa, fsb or fsc for the column, plus the row number) must stay unique, since it
        // becomes the link id and, with "div" appended, the popup id.
        if (count > 0) {
            addDiv("fsa1", sb, sbdiv, count, fileSystems, "Usage");
        } else {
            sb.append(count);
        }
        sb.append("</td>\n");

        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            // Forecasts can be null, so the null check must come first to keep the unboxing
            // comparison from seeing null. Templates with a null thirty-day value skip every band
            // and are counted only in the no-prediction row.
            if ((cft.getThirtyDays() != null) && (cft.getThirtyDays() >= 90)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsb1", sb, sbdiv, count, fileSystems, "30 Days");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            // Same rule for the six-month forecast: null values are counted only in the
            // no-prediction row.
            if ((cft.getOneEightyDays() != null) && (cft.getOneEightyDays() >= 90)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsc1", sb, sbdiv, count, fileSystems, "6 Months");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n</tr>\n<tr>\n<td class=\"tabledata\" nowrap><font color=\"#000000\">").append(messages.getMessage("tags.bet8090", null, pageContext.getRequest().getLocale())).append("%</font></td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            float rate = 0;
            cft = (ConsoleForecastTemplate) it.next();
            // Current usage is compared without a null check, unlike the two forecasts.
            if (cft.getCurSize() >= 80 && cft.getCurSize() < 90) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsa2", sb, sbdiv, count, fileSystems, "Usage");
        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        // Only this cell of the grid carries its own background color.
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap bgcolor=\"#CC6666\">\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getThirtyDays() != null) && (cft.getThirtyDays() >= 80 && cft.getThirtyDays() < 90)) {
                count++;
                fileSystems.add(cft);
            }
        }

        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsb2", sb, sbdiv, count, fileSystems, "30 Days");


        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getOneEightyDays() != null) && (cft.getOneEightyDays() >= 80 && cft.getOneEightyDays() < 90)) {
                count++;
                fileSystems.add(cft);
            }
        }

        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsc2", sb, sbdiv, count, fileSystems, "6 Months");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n</tr>\n<tr>\n<td class=\"tabledata\" nowrap><font color=\"#000000\"> ").append(messages.getMessage("tags.bet7080", null, pageContext.getRequest().getLocale())).append("%</font></td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if (cft.getCurSize() >= 70 && cft.getCurSize() < 80) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsa3", sb, sbdiv, count, fileSystems, "Usage");
        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getThirtyDays() != null) && (cft.getThirtyDays() >= 70 && cft.getThirtyDays() < 80)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsb3", sb, sbdiv, count, fileSystems, "30 Days");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getOneEightyDays() != null) && (cft.getOneEightyDays() >= 70 && cft.getOneEightyDays() < 80)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsc3", sb, sbdiv, count, fileSystems, "6 Months");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n</tr>\n");
        sb.append("<tr>\n<td class=\"tabledata\" nowrap><font color=\"#000000\">").append(messages.getMessage("tags.bet2070", null, pageContext.getRequest().getLocale())).append("% </font></td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if (cft.getCurSize() >= 20 && cft.getCurSize() < 70) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsa4", sb, sbdiv, count, fileSystems, "Usage");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getThirtyDays() != null) && (cft.getThirtyDays() >= 20 && cft.getThirtyDays() < 70)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsb4", sb, sbdiv, count, fileSystems, "30 Days");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getOneEightyDays() != null) && (cft.getOneEightyDays() >= 20 && cft.getOneEightyDays() < 70)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsc4", sb, sbdiv, count, fileSystems, "6 Months");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n</tr>\n");
        sb.append("<tr>\n<td class=\"tabledata\" nowrap><font color=\"#000000\">").append(messages.getMessage("tags.less20", null, pageContext.getRequest().getLocale())).append("%</font></td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if (cft.getCurSize() < 20) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsa5", sb, sbdiv, count, fileSystems, "Usage");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getThirtyDays() != null) && (cft.getThirtyDays() < 20)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsb5", sb, sbdiv, count, fileSystems, "30 Days");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;
        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getOneEightyDays() != null) && (cft.getOneEightyDays() < 20)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            addDiv("fsc5", sb, sbdiv, count, fileSystems, "6 Months");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n</tr>\n");
        // In the no-prediction row, the current-usage cell is always the literal 0, while the two
        // forecast cells count templates whose forecast is null.
        sb.append("<tr>\n<td class=\"tabledata\" nowrap><font color=\"#000000\">").append(messages.getMessage("tags.nopred", null, pageContext.getRequest().getLocale())).append("</font></td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>");
        sb.append("0");
        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;

        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getThirtyDays() == null)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            // The "Usage" title matters here: addDiv then neither sorts by nor prints the
            // forecast, both of which would unbox the null values these templates hold. The popup
            // instead lists current usage in the order of the earlier sort.
            addDiv("fsb6", sb, sbdiv, count, fileSystems, "Usage");

        } else {
            sb.append(count);
        }

        sb.append("</td>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        it = consoleTemplates.iterator();
        fileSystems = new ArrayList();
        count = 0;

        while (it.hasNext()) {
            cft = (ConsoleForecastTemplate) it.next();
            if ((cft.getOneEightyDays() == null)) {
                count++;
                fileSystems.add(cft);
            }
        }
        link1 = "";
        link2 = "";
        if (count > 0) {
            // Same as fsb6, applied to the null six-month forecasts.
            addDiv("fsc6", sb, sbdiv, count, fileSystems, "Usage");

        } else {
            sb.append(count);
        }
        sb.append("</td>\n");
        sb.append("</tr>\n");
        sb.append("</table>\n");
        if (border) {
            sb.append("</td>\n</tr>\n");
            sb.append("</table>\n");
        }
        // The popup divs are not written with the table. The buffer goes into page scope under
        // "divBuffer" so the page can output it, and each link's newpop call names the div whose
        // id is the link name plus "div".
        pageContext.setAttribute("divBuffer", sbdiv, PageContext.PAGE_SCOPE);
        try {
            JspWriter out = pageContext.getOut();
            out.write(sb.toString());
        } catch (IOException e) {
            throw new JspTagException("JspWriter not there: " + e);
        }
        // SKIP_BODY means any body content of the tag is not evaluated; all output comes from this
        // method.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspTagException {
        // EVAL_PAGE lets the container continue with the rest of the page.
        return EVAL_PAGE;
    }

    // Writes the count as a popup link and appends the hidden list of matching file systems to the div buffer.
    private void addDiv(String name, StringBuffer sb, StringBuffer sbdiv, int count, List fileSystems, String title) {
        // Depends on state set up by doStartTag, namely nf for formatting and pageContext for the
        // request locale, so it can only run during doStartTag.
        MessageSource messages = (MessageSource) SpringApplicationContext.getBean("messageSource");
        // title selects the sort key, the popup's third column header (printed verbatim) and which
        // value is shown. Only "Usage", "30 Days" and "6 Months" pick a value cell; any other
        // title would leave each row one cell short of the header.
        if (title.equals("30 Days")) {
            // Highest thirty-day forecast first. compareTo on a null Float throws, so this title
            // is only used for lists already filtered to non-null forecasts.
            Collections.sort(fileSystems, new Comparator() {
                public int compare(Object o1, Object o2) {
                    ConsoleForecastTemplate templateA = (ConsoleForecastTemplate) o1;
                    ConsoleForecastTemplate templateB = (ConsoleForecastTemplate) o2;
                    Float valueA, valueB;
                    valueA = templateA.getThirtyDays();
                    valueB = templateB.getThirtyDays();
                    return valueB.compareTo(valueA);
                }
            });
        } else if (title.equals("6 Months")) {
            // Highest six-month forecast first, under the same non-null requirement.
            Collections.sort(fileSystems, new Comparator() {
                public int compare(Object o1, Object o2) {
                    ConsoleForecastTemplate templateA = (ConsoleForecastTemplate) o1;
                    ConsoleForecastTemplate templateB = (ConsoleForecastTemplate) o2;
                    Float valueA, valueB;
                    valueA = templateA.getOneEightyDays();
                    valueB = templateB.getOneEightyDays();
                    return valueB.compareTo(valueA);
                }
            });
        }
        // The visible count becomes an anchor whose click calls newpop with the cell name; for the
        // name fsb2 the matching popup id is fsb2div.
        String link1 = "<a id=\"" + name + "\" onClick=\"newpop('" + name + "');return false;\" name=\"" + name + "\" href=\"javascript:void(0)\">";
        String link2 = "</a>\n";
        sb.append(link1 + count + link2);
        sbdiv.append("<div id=\"" + name + "div\" style=\"VISIBILITY: hidden; POSITION: absolute; BACKGROUND-COLOR: #BDD3EF\" align=\"left\">\n");
        sbdiv.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\" bgcolor=\"#000000\" align=\"left\" summary=\"\">\n");
        sbdiv.append("<tr>\n<td><table border=\"0\" cellspacing=\"1\" cellpadding=\"3\" bgcolor=\"#BDD3EF\">\n");
        sbdiv.append("<tr align=\"center\">\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap align=\"center\">#</td>\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap>").append(messages.getMessage("tags.filesystem", null, pageContext.getRequest().getLocale())).append("</td>\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap align=\"center\">" + title + "</td>\n");
        sbdiv.append("<td class=\"tabledataemph\" nowrap align=\"center\">").append(messages.getMessage("management.report.rate", null, pageContext.getRequest().getLocale())).append("</td>\n</tr>\n");
        Iterator it = fileSystems.iterator();
        // Once the link text is written, count is reused as the 1-based row number in the popup.
        count = 1;
        float rate = 0;
        String rateStr = "";
        ConsoleForecastTemplate cft = null;
        while (it.hasNext()) {
            rate = 0;
            cft = (ConsoleForecastTemplate) it.next();
            // A missing rate prints "n/a"; otherwise 1.5 prints as "1.50 MB/day". rateStr is
            // overwritten on every row, so no value carries over from the previous file system.
            if (cft.getRate() != null) {
                rate = cft.getRate();
                rateStr = nf.format(rate) + " MB/day";
            } else {
                rateStr = "n/a";
            }
            sbdiv.append("<tr>\n<td class=\"tabledatanobg\" nowrap align=\"center\">\n" + count + "</td>\n");
            // Ids go into query strings through encodeParam and visible text through escapeHtml,
            // so spaces, ampersands or angle brackets in a name cannot break the URL or the
            // markup. The first link passes file system and device to RunReportServlet, the second
            // passes the device to ConsoleServlet.
            sbdiv.append("<td class=\"tabledata\" nowrap><a href=\"/RunReportServlet?runReportState=4&templateId=1&value=" +
                    encodeParam(cft.getFileSystemId()) + "&DeviceId=" +
                    encodeParam(cft.getDeviceId()) + "&category=Storage\" alt=\"\"><b>\n" +
                    escapeHtml(cft.getFileSystemId()) + "</b></a> on <a href=\"/ConsoleServlet?DeviceId=" + encodeParam(cft.getDeviceId()) + "\"><b>\n" +
                    escapeHtml(cft.getHostName()) + "</b></a></td>\n");
            if (title.equals("Usage")) {
                // Percentages use the same two-decimal format, so 87.5 shows as "87.50%".
                sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n" + nf.format(cft.getCurSize()) + "%</td>\n");
            } else if (title.equals("30 Days")) {
                sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n" + nf.format(cft.getThirtyDays().floatValue()) + "%</td>\n");
            } else if (title.equals("6 Months")) {
                sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n" + nf.format(cft.getOneEightyDays().floatValue()) + "%</td>\n");
            }
            sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n" + rateStr + "</td>\n");
            sbdiv.append("</tr>\n");

            count = count + 1;
        }
        // Closes the nested tables and the div opened for this popup, so each call appends one
        // complete div.
        sbdiv.append("</table>\n</td>\n</tr>\n</table>\n</div>\n");
    }

    /**
     * Replaces the five HTML-sensitive characters with entities, so a<b&c becomes a&lt;b&amp;c.
     * String.valueOf turns null into the text "null".
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * URL-encodes with UTF-8, so a space becomes + and / becomes %2F, while null becomes "null".
     * Every Java platform must support UTF-8, so the catch only turns the checked exception into
     * an unchecked one.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
