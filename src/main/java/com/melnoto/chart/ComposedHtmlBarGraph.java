/*
 * Renders a value as an HTML bar graph sized to a 128-pixel track, built from nested tables of
 * stretched pixel.gif images. The bar is split into cells of at most 31 pixels, and a grey filler
 * cell completes the track after the last partial cell. Out-of-range input is clamped first. The
 * bar colour comes from ReporterUtils.getColor. Each cell optionally wraps its image in the same
 * link, alt text and title.
 */
package com.melnoto.chart;

import com.melnoto.domain.reporter.ReporterUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComposedHtmlBarGraph {

    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Treats value as a percentage, so 100 fills the 128-pixel track. height sets every image's
     * height, and contextPath prefixes the image URL. target must not be null, because equals is
     * called on it.
     */
    public static String generateBarGraph (double value, String link, String alt, String title, String target, int height, int width, String contextPath)
                                           {

        boolean zeroValue;

        // The negated comparison also catches NaN, which fails every comparison, so NaN and
        // negatives both become 0.
        if (!(value >= 0)) {
            value = 0;
        }

        // Infinity would make the width cast meaningless, so it is shown as an empty bar rather
        // than a full one.
        if (value == Double.POSITIVE_INFINITY) {
            value = 0;
        }

        StringBuffer sb = new StringBuffer();

        sb.append("<table width=\"130\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#666666\"><tr><td>"
                + "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr>");


        String targetLink = "";
        if (!target.equals("text")) {
            targetLink = "&target=" + target;
        }

        zeroValue = false;

        // This flag is captured before the next step lifts value to 1. Zero, negative, NaN and
        // infinite input therefore all end in the all-grey table returned at the end.
        if (value == 0) {
            zeroValue = true;
        }

        // A minimum of 1 keeps the colour lookup and the width positive. Value 1 gives a width of
        // (int)(1.28) = 1 pixel.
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

        // Scales the percentage to pixels. For example, 40 gives (int)(0.4 * 128) = 51.
        int barWidth = (int) ((value / 100) * 128);
        int barCounter = 0;
        String barColor = ReporterUtils.getColor(value).getClassStr();
        String classStr = "class";
        // When the colour class is "tabledata", a literal bgcolor is used instead of a CSS class.
        // The colour is then picked by the thresholds above 75 and above 50.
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

        int totalWidth = 128;

        // Each pass removes 31 pixels, and at most four cells are written. Tracing 51: a full
        // 31-pixel cell leaves totalWidth 96. Then 20 ≤ 31, so totalWidth becomes 96 - 20 - 1 =
        // 75, and a 20-pixel cell plus a 75-pixel grey filler are written. Finally barWidth goes
        // to -11 and the loop stops.
        while (barWidth > 0 && barCounter < 4) {

            if (barWidth > 31) {
                totalWidth = totalWidth - 32;

                sb.append("<td "
                        + classStr
                        + "=\""
                        + barColor
                        + "\">"
                        + link1
                        + "<img src=\""
                        + contextPath
                        + "/images/pixel.gif\" width=\"31\""
                        + " height=\""
                        + height
                        + "\" border=\"0\" "
                        + alt
                        + title
                        + ">"
                        + link2
                        + "</td>");

            } else {

                // The extra 1 accounts for the spacing that full cells reserve by subtracting 32
                // for a 31-pixel image.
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
                        + " height=\""
                        + height
                        + "\" border=\"0\" "
                        + alt
                        + title
                        + ">"
                        + link2
                        + "</td>");


                // No filler is written when the partial cell exactly uses up the remaining track.
                if (totalWidth > 0) {
                    sb.append("<td "
                            + "bgcolor=\"#666666\">"
                            + link1
                            + "<img src=\""
                            + contextPath
                            + "/images/pixel.gif\" width=\""
                            + totalWidth
                            + "\""
                            + " height=\""
                            + height
                            + "\" border=\"0\" "
                            + alt
                            + title
                            + ">"
                            + link2
                            + "</td>");
                }
            }

            barWidth = barWidth - 31;
            barCounter++;
        }

        sb.append("</tr></table></td></tr></table>");

        // The table built above is discarded here. A single grey 128-pixel cell is returned,
        // keeping the link, alt and title.
        if (zeroValue) {
            return "<table width=\"130\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#666666\"><tr><td>"
                    + "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td bgcolor=\"#666666\">"
                    + link1 + "<img src=" + "\"" + contextPath + "/images/pixel.gif\"" + " width=" + "\"" + 128 + "\""
                    + " height=" + "\"" + height + "\"" + " border=\"0\" " + alt + title + ">" + link2 + "</td></tr></table></td></tr></table>";
        }

        LOG.debug("Total HTML content is : " + sb.toString());
        return sb.toString();
    }

}
