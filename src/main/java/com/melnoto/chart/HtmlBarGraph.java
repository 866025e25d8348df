/*
 * Renders a value as a compact HTML bar graph on a 103-pixel track of pixel.gif images. The bar is
 * split into cells of at most 25 pixels, with a grey filler after the last partial cell. The bar
 * colour comes from ReporterUtils.getColor, and every image shares the optional link, alt text and
 * title. Heights are fixed at 13 pixels, and the inner table uses a cellspacing of 1.
 */
package com.melnoto.chart;

import com.melnoto.domain.reporter.ReporterUtils;

public class HtmlBarGraph {

    /**
     * Treats value as a number of pixels, one pixel per unit, with four full cells giving 100.
     * target must not be null, because equals is called on it.
     */
    public static String generateBarGraph(double value, String link, String alt,
                                          String title, String target , String contextPath) {
        boolean zeroValue;

        // NaN fails every comparison, so both NaN and negative values fall into this branch and
        // become 0.
        if (!(value >= 0)) {
            value = 0;
        }

        if (value == Double.POSITIVE_INFINITY) {
            value = 0;
        }

        StringBuffer sb = new StringBuffer();

        sb.append("<table width=\"105\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#666666\"><tr><td>"
                + "<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\"><tr>");


        String targetLink = "";
        if (!target.equals("text")) {
            targetLink = "&target=" + target;
        }


        zeroValue = false;

        // The flag is recorded before value is raised to 1. Zero, negative, NaN and infinite input
        // therefore all return the empty grey bar at the end.
        if (value == 0) {
            zeroValue = true;
        }

        if (value < 1) {
            value = 1;
        }

        if (alt != null) {
            alt = " alt=\"" + alt + "\"";
        } else {
            alt = "alt=\"\"";
        }
        if (title != null) {
            title = " title=\"" + title + "\"";
        } else {
            title = "";
        }

        // The value is truncated to whole pixels, so 60.9 becomes 60.
        int barWidth = (int) value;
        int barCounter = 0;
        String barColor = ReporterUtils.getColor(value).getClassStr();
        String classStr = "class";
        // With the "tabledata" class, an explicit bgcolor is chosen by thresholds instead. For
        // example, a value of 60 falls in the above-50 branch.
        if (barColor.equals("tabledata")) {
            classStr = "bgcolor";
            if (value > 75) {
                barColor = "#e50000";
            } else if (value > 50) {
                barColor = "#f99d1c";
            } else {
                barColor = "#2BAA2B";
            }
        }

        String link1 = "", link2 = "";
        if (link != null && !link.equals("")) {
            link1 = "<a href=\"" + link + targetLink + "\" target=\""
                    + target + "\">";
            link2 = "</a>";
        }

        int totalWidth = 103;

        // At most four cells are emitted, each removing 25 pixels. Tracing 60: two full 25-pixel
        // cells drop totalWidth to 77 and then 51. The remaining 10 sets totalWidth to 51 - 10 - 1
        // = 40, and a 10-pixel cell plus a 40-pixel filler are written.
        while ((barWidth > 0) && (barCounter < 4)) {

            if (barWidth > 25) {
                // Subtracts 26 for a 25-pixel image because of the 1-pixel cell spacing. Four full
                // cells use 104, more than the 103 track.
                totalWidth = totalWidth - 26;

                sb.append("<td "
                        + classStr
                        + "=\""
                        + barColor
                        + "\">"
                        + link1
                        + "<img src=\""
                        + contextPath
                        + "/images/pixel.gif\" width=\"25\"" 
                        + " height=\"" 
                        + 13
                        + "\" border=\"0\" "
                        + alt
                        + title
                        + ">"
                        + link2
                        + "</td>");


            } else {

                totalWidth = totalWidth - barWidth - 1;

                sb.append("<td "
                        + classStr
                        + "=\""
                        + barColor
                        + "\">"
                        + link1
                        + "<img src=\""
                        + contextPath
                        + "/images/pixel.gif\" width=\""
                        + barWidth
                        + "\""
                        + " height="
                        + "\""
                        + 13
                        + "\" border=\"0\" "
                        + alt
                        + title
                        + ">"
                        + link2
                        + "</td>");


                // The filler is skipped when the partial cell leaves no room on the track.
                if (totalWidth > 0) {
                    sb.append("<td "
                            + "bgcolor=\"#666666\">"
                            + link1
                            + "<img src=\""
                            + contextPath
                            + "/images/pixel.gif\" width=\""
                            + totalWidth
                            + "\""
                            + " height="
                            + "\""
                            + 13
                            + "\" border=\"0\" "
                            + alt
                            + title
                            + ">"
                            + link2
                            + "</td>");
                }
            }

            barWidth = barWidth - 25;
            barCounter++;
        }

        sb.append("</tr></table></td></tr></table>");

        // The built table is dropped in favour of one grey 103-pixel cell that keeps the link, alt
        // and title.
        if (zeroValue) {
            return "<table width=\"105\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#666666\"><tr><td>"
                    + "<table border=\"0\" cellspacing=\"1\" cellpadding=\"0\"><tr><td bgcolor=\"#666666\">"
                    + link1 + "<img src=" + "\"" + contextPath + "/images/pixel.gif\"" + " width=" + "\"" + 103 + "\""
                    + " height=" + "\"" + 13 + "\"" + " border=\"0\" " + alt + title + ">" + link2 + "</td></tr></table></td></tr></table>";
        }


        return sb.toString();
    }
}
