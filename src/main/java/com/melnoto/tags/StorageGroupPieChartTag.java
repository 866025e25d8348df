/*
 * Renders a JSP custom tag that summarises storage groups as a pie chart beside an HTML legend
 * table with per-group rows and totals. Groups with a positive id become chart slices and legend
 * rows in list order; groups with an id of zero or below are only summed into the unassigned
 * totals. doStartTag walks the groups list three times: it counts the rows, then fills yData and
 * the totals, then writes the legend rows. On the last walk, row n of yData and colorSpacers is
 * paired with the n-th positive-id group, so the list must keep its order between walks. Labels
 * come from the Spring messageSource bean for the request locale, and the built markup is written
 * to the page in one call.
 */
package com.melnoto.tags;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.ChartMetaData;
import com.melnoto.chart.jfree.JfreeChartConstants;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.domain.StorageGroupSummaryTemplate;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.PathUtils;

import java.awt.Color;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.util.Rotation;
import org.springframework.context.support.ResourceBundleMessageSource;

public class StorageGroupPieChartTag extends TagSupport {

    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Raw list whose elements are cast to StorageGroupSummaryTemplate. A null or empty list gives
     * the no-data image, no legend rows and zero totals.
     */
    private List groups;
    private String alt;
    private String link;
    private String div;
    private int height = 100;
    private int width = 160;
    /**
     * Per-instance formatter in the default locale. doStartTag fixes it to exactly two fraction
     * digits, so 2048 divided by 1024 prints as 2.00.
     */
    private NumberFormat nf = NumberFormat.getInstance();
    /**
     * Used as the heading of the column that shows each group's file system count.
     */
    private String type;
    
    public StorageGroupPieChartTag() {
        super();
    }

    public void setGroups(List groups) {
        this.groups = groups;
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

    public void setType(String type) {
        this.type = type;
    }

    public int doStartTag() throws JspTagException {
    	
    	// All header and total labels below come from this bean, looked up on every call, for the
    	// request's locale.
    	ResourceBundleMessageSource messageSource = (ResourceBundleMessageSource)SpringApplicationContext.getBean("messageSource");
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        
        double yData[][] = null;
        String colorSpacers[] = null;
        Color[] colors = null;

        // Running sums for both the charted and the unassigned groups, in the units returned by
        // getGroupTotalMB and getGrowthRateMBPerDay.
        double unassignedTotal = 0.0;
        int totalVolumes = 0;
        int totalUnassignedVolumes = 0;
        double totalMBPerDay = 0.0;
        double totalUnassignedMBPerDay = 0.0;
        int rowCnt = 0;
        if(groups != null && groups.size() != 0) {
            // groups with getGroupId() > 0 are charted, the rest are unassigned
            Iterator iter = groups.iterator();
            // The chart gets one row per group with getGroupId() > 0. With no such group, rowCnt
            // is 0 and yData stays null.
            rowCnt = 0;
            for(Iterator countIter = groups.iterator(); countIter.hasNext();) {
                if(((StorageGroupSummaryTemplate) countIter.next()).getGroupId() > 0)
                    rowCnt++;
            }
            // yData is allocated only when some group is charted, so a null yData later selects
            // the no-data image.
            if(rowCnt > 0)
                yData = new double[rowCnt][1];

            // Any failure while reading a group is logged and rethrown as JspTagException, ending
            // the tag before anything is written.
            try {
                int counter = 0;
                while(iter.hasNext()) {
                    StorageGroupSummaryTemplate group = (StorageGroupSummaryTemplate) iter.next();
                    if(group.getGroupId() > 0) {
                        // counter stays below rowCnt because the same getGroupId() > 0 test sized
                        // the array.
                        yData[counter++][0] = group.getGroupTotalMB();
                        totalVolumes+=group.getFileSystems().size();
                        totalMBPerDay+=group.getGrowthRateMBPerDay();
                    } else {
                        // The size, volume count and growth rate of every unassigned group are
                        // summed.
                        unassignedTotal += group.getGroupTotalMB();
                        totalUnassignedVolumes+=group.getFileSystems().size();
                        totalUnassignedMBPerDay+=group.getGrowthRateMBPerDay();
                    }
                }
            } catch (Exception e) {
            	LOG.error(e.getMessage(),e);
            	throw new JspTagException("Jsp Tag Exception: "+e.getMessage());
            }

            colorSpacers = new String[rowCnt];

            for(int i=0; i<rowCnt; i++) {
                // once the color list is used up, start again from its beginning
                if( i < ServerConstants.COLOR_NAMES.length ) {
                    colorSpacers[i] = ServerConstants.COLOR_NAMES[i];
                } else {
                    // Repeated subtraction keeps the index inside COLOR_NAMES. With a table of 10
                    // names, row 23 goes 23, 13, 3 and reuses name 3.
                    int tmpIdx = i;
                    while(tmpIdx >= ServerConstants.COLOR_NAMES.length )
                        tmpIdx = tmpIdx - ServerConstants.COLOR_NAMES.length;

                    colorSpacers[i] = ServerConstants.COLOR_NAMES[tmpIdx];
                }
            }
            //set the colour and colourName
            colors = new Color[colorSpacers.length];

            // Each chosen name is looked up again to get its color and spacer image. The last
            // match wins, and index 0 is the fallback when no name matches.
            for(int l = 0; l < colorSpacers.length; l++){
                int colorIndex = 0;
                for(int c = 0; c < ServerConstants.COLOR_NAMES.length; c++){
                    if(ServerConstants.COLOR_NAMES[c].equalsIgnoreCase(colorSpacers[l])){
                        colorIndex = c;
                    }
                }
                colors[l] = ServerConstants.COLORS[colorIndex];
                // From here on colorSpacers holds image file names, which the legend swatches load
                // from /images/.
                colorSpacers[l] = ServerConstants.COLOR_SPACERS[colorIndex];
            }
        }


        String path = "";

        if(yData == null){
            path = ((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/images/pie_no_data.png";
        }else if(yData[0][0] == 0) {
            path = ((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/images/pie_no_data.png";
        } else {

            String[] sectionLabels = new String[yData.length];
            double[] pieData = JfreeChartConstants.convertYdata(yData);

            // Each render gets a file named from ChartMetaData.nextChartTime(); this tag takes no
            // fileName attribute.
            JfreeChartInterface pieChart = ChartMetaData.getJFreeChart(4,ChartMetaData.nextChartTime()+".png",PathUtils.getOutputPath());

            pieChart.includeLegend(false);
            pieChart.setDataSource(pieData,sectionLabels);
            pieChart.setPieDirection(Rotation.ANTICLOCKWISE);
            pieChart.setPieStartAngle(45);
            pieChart.setPieLinkLabelsVisible(false);
            pieChart.setPieSectionColors(colors);
            pieChart.setChartSize(width,height);
            pieChart.setInsets(-5,-40,-5,-40);
            // The 0.10 interior gap is added on top of the settings SimplePieChartTag uses when
            // its labels are hidden.
            pieChart.setInteriorGap(0.10);

            ChartImage chartImg = pieChart.renderChart();

            path = chartImg.getImgName();
            path = ((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/output/"+path;
        }

        StringBuffer sb = new StringBuffer();
        String img = "";

        String alt = this.alt;
        if(alt != null){ alt = " alt=\""+alt+"\" "; }
        else { alt = " alt=\"\" "; }

        // Only the linked form adds border="0". The div branch and the plain branch build the same
        // tag.
        if(link != null) {
            img = "<a href=\""+link+"\"><img src=\""+path+"\" height=\""+height+"\" width=\""+width+"\" border=\"0\" "+alt+"></a>";
        } else if(div != null) {
            img = "<img src=\""+path+"\" height=\""+height+"\" width=\""+width+"\" "+alt+">";
        }else {
            img = "<img src=\""+path+"\" height=\""+height+"\" width=\""+width+"\" "+alt+">";
        }

        String groupStr = messageSource.getMessage("group", null, pageContext.getRequest().getLocale());
        String acctCode = messageSource.getMessage("management.report.acctcode", null, pageContext.getRequest().getLocale());
        String ratePerDay = messageSource.getMessage("management.report.rateperday", null, pageContext.getRequest().getLocale());
        String totalGb = messageSource.getMessage("equallogicpsseries.console.pool.column.label.size", null, pageContext.getRequest().getLocale());
        
        // Outer table: the chart goes in the left cell and the legend table in the right.
        sb.append("<table border=\"0\" cellspacing=\"3\" cellpadding=\"3\" summary=\"\">");
        sb.append("<tr>");
        sb.append("<td>");
        sb.append(img);
        sb.append("</td>");
        sb.append("<td>");
        sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"1\" bgcolor=\"#9999FF\" summary=\"\">");
        sb.append("<tr>");
        // The blank first header spans the percentage and swatch columns, so the header covers
        // seven columns, matching the colspan="7" rows below.
        sb.append("<td class=\"tabledata\" colspan=\"2\" nowrap align=\"center\">&nbsp</td>");
        sb.append("<th scope=\"col\" class=\"tabledata\" nowrap><b>"+groupStr+"</b></th>");
        sb.append("<th scope=\"col\" class=\"tabledata\" nowrap><b>&nbsp;"+acctCode+"&nbsp;&nbsp;</b></th>");
        sb.append("<th scope=\"col\" class=\"tabledata\" nowrap><b>&nbsp;"+type+"&nbsp;</b></th>");
        sb.append("<th scope=\"col\" class=\"tabledata\" nowrap><b>&nbsp;"+ratePerDay+"&nbsp;</b></th>");
        sb.append("<th scope=\"col\" class=\"tabledata\" nowrap align=\"center\">&nbsp;<b>"+totalGb+"</b></th>");
        sb.append("</tr>");

        // Like the chart section above, a null groups list is treated as empty.
        Iterator groupIter = (groups != null) ? groups.iterator() : Collections.EMPTY_LIST.iterator();
        int counter = 0;

        double total = 0;
        // total is the sum of all charted sizes and is the denominator for each row's percentage.
        for(int i=0; i<rowCnt; i++) {
            total+=yData[i][0];

            counter ++;
        }

        double value;
        counter = 0;
        while(groupIter.hasNext()) {
            StorageGroupSummaryTemplate group = (StorageGroupSummaryTemplate) groupIter.next();
                if(group.getGroupId() > 0) {
                    value = 0;
                    if(total > 0){
                        // This equals size times 100 divided by total. For example, 250 of 1000
                        // gives 250 * 1000 / 1000 / 10 = 25, printed as 25.00%. With a total of 0
                        // the guard keeps value at 0.
                        value = yData[counter][0]*1000/total/10;
                    }

                    sb.append("<tr bgcolor=\"#CCFF99\">");

                    sb.append("<td class=\"tabledata\" nowrap align=\"right\" valign=\"middle\">");
                    sb.append(nf.format(value)+"%&nbsp");
                    sb.append("</td>");

                    sb.append("<td class=\"tabledata\" width=\"20\" nowrap align=\"center\" valign=\"middle\">");
                    sb.append("<table width=\"8\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\" bordercolor=\"#666666\" summary=\"\">");
                    sb.append("<tr>");
                    sb.append("<td bgcolor=\"#000000\" >");
                    sb.append("<table width=\"8\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bordercolor=\"#666666\" summary=\"\">");
                    sb.append("<tr>");
                    // counter selects the spacer image that matches this group's slice color,
                    // because both follow the positive-id order.
                    sb.append("<td bgcolor=\"red\"><img src=\""+((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/images/"+colorSpacers[counter]+"\" width=\"8\" height=\"8\" alt=\"\"></td>");
                    sb.append("</tr>");
                    sb.append("</table>");
                    sb.append("</td>");
                    sb.append("</tr>");
                    sb.append("</table>");
                    sb.append("</td>");

                    // The group name and charge-back code are passed through escapeHtml before
                    // being inserted.
                    sb.append("<td class=\"tabledata\">"+ escapeHtml(group.getGroupName()) +"</td>");

                    sb.append("<td class=\"tabledata\">&nbsp;"+escapeHtml(group.getChargeBack())+"&nbsp;&nbsp;</td>");

                    sb.append("<td class=\"tabledata\">&nbsp;"+ group.getFileSystems().size() +"</td>");

                    sb.append("<td class=\"tabledata\">&nbsp;"+ nf.format(group.getGrowthRateMBPerDay()) +"</td>");

                    // Sizes are divided by 1024 for display, here and in every size column of the
                    // footer.
                    sb.append("<td align=\"right\" class=\"tabledata\" nowrap>&nbsp;" + nf.format(yData[counter][0]/1024) + " &nbsp;&nbsp;</td>");

                    sb.append("</tr>");

                    counter ++;
                }
            }

        // Three footer rows follow: the charted totals, the unassigned totals and their sums. A
        // one-pixel black rule comes before the first and before the last.
        String totStrgAssign = messageSource.getMessage("management.report.totassstrg", null, pageContext.getRequest().getLocale());
        String unassStrg = messageSource.getMessage("management.report.unassstrg", null, pageContext.getRequest().getLocale());        
        String totalStrg = messageSource.getMessage("management.report.totalstrg", null, pageContext.getRequest().getLocale());
        
            sb.append("<tr>");
            sb.append("<td class=\"tabledata\" height=\"1\" colspan=\"7\" nowrap align=\"center\" valign=\"middle\">");
            sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#000000\" summary=\"\">");
            sb.append("<tr>");
            sb.append("<td><img src=\""+((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/images/pixel.gif\" width=\"1\" height=\"1\" alt=\"\"></td>");
            sb.append("</tr>");
            sb.append("</table>");
            sb.append("</td>");
            sb.append("</tr>");

        sb.append("<tr bgcolor=\"#CCFFFF\">");
        sb.append("<td class=\"tabledata\" colspan=\"3\" nowrap align=\"right\">"+ totStrgAssign+":&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"right\">&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"left\">&nbsp;"+totalVolumes+"&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"left\">&nbsp;"+nf.format(totalMBPerDay)+"&nbsp;</td>");
        sb.append("<td align=\"right\" class=\"tabledata\"  nowrap>&nbsp;"+nf.format(total/1024)+" &nbsp&nbsp</td>");
        sb.append("</tr>");

        sb.append("<tr bgcolor=\"#CCFFFF\">");
        sb.append("<td class=\"tabledata\" colspan=\"3\" nowrap align=\"right\">"+ unassStrg +":&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"right\">&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"left\">&nbsp;"+totalUnassignedVolumes+"&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"left\">&nbsp;"+nf.format(totalUnassignedMBPerDay)+"&nbsp;</td>");
        sb.append("<td align=\"right\" class=\"tabledata\"  nowrap>&nbsp;"+nf.format(unassignedTotal/1024)+" &nbsp&nbsp</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td class=\"tabledata\" height=\"1\" colspan=\"7\" nowrap align=\"center\" valign=\"middle\">");
        sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#000000\" summary=\"\">");
        sb.append("<tr>");
        sb.append("<td><img src=\""+((HttpServletRequest)pageContext.getRequest()).getContextPath()+"/images/pixel.gif\" width=\"1\" height=\"1\" alt=\"\"></td>");
        sb.append("</tr>");
        sb.append("</table>");
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr bgcolor=\"#CCFFFF\">");
        sb.append("<td class=\"tabledata\" colspan=\"3\"  nowrap align=\"right\">"+ totalStrg +":&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"right\">&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"left\">&nbsp;"+(totalUnassignedVolumes+totalVolumes)+"&nbsp;</td>");
        sb.append("<td class=\"tabledata\" nowrap align=\"left\">&nbsp;"+nf.format(totalUnassignedMBPerDay+totalMBPerDay)+"&nbsp;</td>");
        // The combined size adds the unassigned sum to total before dividing by 1024, e.g. (1024 +
        // 3072) / 1024 prints 4.00.
        sb.append("<td align=\"right\" class=\"tabledata\" nowrap>&nbsp;"+nf.format((unassignedTotal+total)/1024)+" &nbsp&nbsp</td>");
        sb.append("</tr>");
        sb.append("<tr bgcolor=\"#CCFFFF\">");
        sb.append("<td class=\"tabledata\" colspan=\"7\" nowrap align=\"center\" valign=\"middle\">&nbsp;</td>");
        sb.append("</tr>");
        sb.append("</table>");
        sb.append("</td>");
        sb.append("</tr>");
        sb.append("</table>");


        // A write failure surfaces as JspTagException carrying the IOException text.
        try {
            JspWriter out = pageContext.getOut();
            out.write(sb.toString());
        } catch(IOException e) {
            throw new JspTagException("JspWriter not there: " + e);
        }

        // The tag's body, if any, is never evaluated.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspTagException {
        return EVAL_PAGE;
    }

    /**
     * Replaces the five HTML-special characters with entities and passes every other character
     * through as is. A null value becomes the text "null" through String.valueOf.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

};
