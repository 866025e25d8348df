/*
 * Renders, as a JSP tag, a capacity forecast table that counts storage templates by percentage
 * band for current usage, a 30-day forecast and a 6-month forecast. doStartTag loads the templates
 * for the configured devices and sorts them by current size. It then builds each cell by filtering
 * that list and writing either a bare count of 0 or a link carrying the count. Each linked cell
 * goes through addDiv, which appends a hidden popup table listing the matching file systems to a
 * second buffer, published as the page attribute divBuffer. The number format field is created in
 * doStartTag before any addDiv call, and both methods read systemName and enableLinks.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.context.MessageSource;

/**
 * Tag attributes arrive through the setters before doStartTag runs; the tag never evaluates a body
 * and always lets the rest of the page continue.
 */
public class ConsoleForecastTableTag extends TagSupport
{
    /**
     * Passed as-is to ReporterMetaData.getConsoleTemplates, which decides what the elements must
     * be.
     */
    private List devices;
    /**
     * When true, each popup row links the file system to RunReportServlet and the host to
     * ConsoleServlet; when false the same names appear as plain escaped text.
     */
    private boolean enableLinks = true;
    /**
     * Header text for the name column of the main table and of every popup; the default applies
     * when the attribute is not set.
     */
    private String systemName = "File System";
    /**
     * Recreated on each doStartTag with exactly two fraction digits and read by addDiv for
     * percentages and rates, so addDiv depends on doStartTag having set it first; 12.5 formats as
     * 12.50. It uses the JVM default locale, not the request locale used for the labels.
     */
    private NumberFormat nf;

    public ConsoleForecastTableTag()
    {
    }
    
    public void setDevices(List devices)
    {
        this.devices = devices;
    }
    
    public void setEnableLinks(boolean enableLinks)
    {
        this.enableLinks = enableLinks;
    }

    /**
     * Builds the whole table in one pass into sb while addDiv collects popup markup in sbdiv, then
     * stores sbdiv before writing sb to the page.
     */
    public int doStartTag() throws JspTagException
    {
    	// Labels come from this Spring bean and are resolved with the request's locale; a missing
    	// key makes getMessage throw NoSuchMessageException, which is not caught here.
    	MessageSource messages =(MessageSource)SpringApplicationContext.getBean("messageSource");
        List consoleTemplates;

        try
        {
            consoleTemplates = ReporterMetaData.getConsoleTemplates(devices);
        } catch(Exception e)
        {
            // Any failure while loading templates becomes a JspTagException whose message is the
            // original exception's toString; the exception itself is not attached as a cause.
            throw new JspTagException(""+e);
        }

        // Sorts in place, so the returned list must be modifiable. Order is descending by current
        // size: sizes 50, 95, 70 become 95, 70, 50, and every filtered sublist built below
        // inherits that order.
        Collections.sort(consoleTemplates, new Comparator()
        {
            public int compare(Object a,Object b)
            {
                ConsoleForecastTemplate templateA = (ConsoleForecastTemplate) a;
                ConsoleForecastTemplate templateB = (ConsoleForecastTemplate)b;
                Double valueA = new Double(templateA.getCurSize());
                Double valueB = new Double(templateB.getCurSize());
                return valueB.compareTo(valueA);
            }
        });
        
        // sb receives the visible table; sbdiv receives one hidden popup per nonzero cell.
        StringBuffer sb = new StringBuffer();
        StringBuffer sbdiv = new StringBuffer();
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        
        String today=messages.getMessage("run.report.range.today", null, pageContext.getRequest().getLocale());
        String thirtydays=messages.getMessage("tags.30days", null, pageContext.getRequest().getLocale());
        String sixmon=messages.getMessage("tags.sixmon", null, pageContext.getRequest().getLocale());
        String greatsixty=messages.getMessage("tags.greater60", null, pageContext.getRequest().getLocale());
        String between=messages.getMessage("tags.bet8090", null, pageContext.getRequest().getLocale());
        String seveight=messages.getMessage("tags.bet7080", null, pageContext.getRequest().getLocale());
        String twensev=messages.getMessage("tags.bet2070", null, pageContext.getRequest().getLocale());
        String lesstwen=messages.getMessage("tags.less20", null, pageContext.getRequest().getLocale());
        String noprediction=messages.getMessage("tags.nopred", null, pageContext.getRequest().getLocale());
        
        Iterator i = consoleTemplates.iterator();
        sb.append("<table cellpadding=\"3\" cellspacing=\"1\" border=\"0\" width=\"100%\" summary=\"\">\n");        
        sb.append("<tr align=\"center\">\n");
        sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap> "+systemName+" </th>\n");
        sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap> &nbsp;"+today+"&nbsp;</th>\n");
        sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap>&nbsp;"+thirtydays+"&nbsp;</th>\n");
        sb.append("<th scope=\"col\" class=\"tabledataemph\" nowrap>&nbsp;"+sixmon+"&nbsp;</th>\n");
        // Each band row header is a localized label with a percent sign appended; this first row
        // counts values of 90 or more.
        sb.append("</tr>\n<tr>\n<th scope=\"row\" class=\"tabledata\" nowrap>"+greatsixty+"%</th>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        
        ConsoleForecastTemplate cft=null;
        List fileSystems=new ArrayList();
        
        // Each cell restarts the iterator and a fresh list, then keeps the templates whose value
        // for its column falls inside the row's band.
        i = consoleTemplates.iterator();
        int count = 0;
        String rateStr = "";
        
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            // Current size is read as a primitive, so there is no null check; a size of exactly 90
            // lands here, not in the 80 to 90 row.
            if(cft.getCurSize() >= 90)
            {
                count++;
                fileSystems.add(cft);  
            }
        }
        
        String link1 = "";
        String link2 = "";
        // A nonzero count becomes a popup link via addDiv; zero is written as a bare 0 with no
        // popup.
        if(count > 0)
        {
            // Cell names encode column and row: a is current usage, b the 30-day forecast, c the
            // 6-month forecast, and the digit is the band row from 1 to 6. The title also selects
            // how addDiv sorts and which value it prints.
            addDiv("fsa1", sb, sbdiv, count, fileSystems,"Usage");
        } else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            // Forecasts are Float objects that may be null; null ones are skipped in every band
            // and counted only in the no-prediction row.
            if(cft.getThirtyDays () != null && cft.getThirtyDays().floatValue() >= 90)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsb1", sb, sbdiv, count, fileSystems,"30 Days");
        } else
        {
            sb.append(count);
        }
        sb.append("</td>\n");
        
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            if(cft.getOneEightyDays() != null && cft.getOneEightyDays().floatValue() >= 90)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
       
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsc1", sb, sbdiv, count, fileSystems,"6 Months");
        } else
        {
            sb.append(count);
        }
        sb.append("</td>\n</tr>\n<tr>\n<th scope=\"row\" class=\"tabledata\" nowrap>"+between+"%</th>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            float rate = 0;
            cft = (ConsoleForecastTemplate)i.next();            
            // Bands are half-open, 80 up to but not including 90, so both 85.5 and 80.0 count here
            // rather than in the 70 to 80 row.
            if(cft.getCurSize() >= 80 && cft.getCurSize() < 90)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsa2", sb, sbdiv, count, fileSystems,"Usage");
        } else
        {
            sb.append(count);
        }
                
        // Only this cell, the 30-day forecast for the 80 to 90 band, carries a background color.
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap bgcolor=\"#CC6666\">\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            if(cft.getThirtyDays() != null && cft.getThirtyDays().floatValue() >= 80 && cft.getThirtyDays().floatValue() < 90)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsb2", sb, sbdiv, count, fileSystems,"30 Days");
        } else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            if(cft.getOneEightyDays() != null && cft.getOneEightyDays().floatValue() >= 80 && cft.getOneEightyDays().floatValue() < 90)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        link1 = "";
        link2 = "";
        if(count > 0)
        {
        addDiv("fsc2", sb, sbdiv, count, fileSystems,"6 Months");
        } else
        {
            sb.append(count);
        }
        sb.append("</td>\n</tr>\n<tr>\n<th scope=\"row\" class=\"tabledata\" nowrap>"+seveight+"%</th>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            if(cft.getCurSize() >= 70 && cft.getCurSize() < 80)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsa3", sb, sbdiv, count, fileSystems,"Usage");
        } else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            if(cft.getThirtyDays() != null && cft.getThirtyDays().floatValue() >= 70 && cft.getThirtyDays().floatValue() < 80)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsb3", sb, sbdiv, count, fileSystems,"30 Days");
        }else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();        
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            if(cft.getOneEightyDays()!= null && cft.getOneEightyDays().floatValue() >= 70 && cft.getOneEightyDays().floatValue() < 80)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsc3", sb, sbdiv, count, fileSystems,"6 Months");
        } else
        {
            sb.append(count);
        }
        sb.append("</td>\n</tr>\n<tr>\n<th scope=\"row\" class=\"tabledata\" nowrap>"+twensev+"%</th>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0; 
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            // This band spans 20 up to but not including 70, wider than the bands above it.
            if(cft.getCurSize() >= 20 && cft.getCurSize() < 70)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsa4", sb, sbdiv, count, fileSystems,"Usage");
        } else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            if(cft.getThirtyDays() != null && cft.getThirtyDays().floatValue() >= 20 && cft.getThirtyDays().floatValue() < 70)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsb4", sb, sbdiv, count, fileSystems,"30 Days");
        } else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            if(cft.getOneEightyDays() != null && cft.getOneEightyDays().floatValue() >= 20 && cft.getOneEightyDays().floatValue() < 70)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsc4", sb, sbdiv, count, fileSystems,"6 Months");
        }else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n</tr>\n<tr>\n<th scope=\"row\" class=\"tabledata\" nowrap>"+lesstwen+"%</th>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();
            // Anything under 20 counts here, with no lower bound.
            if(cft.getCurSize() < 20)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsa5", sb, sbdiv, count, fileSystems,"Usage");
        } else
        {
            sb.append(count);
        }
       
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();            
            if(cft.getThirtyDays() != null && cft.getThirtyDays().floatValue() < 20)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
           addDiv("fsb5", sb, sbdiv, count, fileSystems,"30 Days");
        } else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();            
            if(cft.getOneEightyDays() != null && cft.getOneEightyDays().floatValue() < 20)
            {
                count++;
                fileSystems.add(cft); 
            }
        }        
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsc5", sb, sbdiv, count, fileSystems,"6 Months");
        } else
        {
            sb.append(count);
        }
        
        // Last row counts templates with no forecast; its current-usage cell is written as a fixed
        // 0 and never counted.
        sb.append("</td>\n</tr>\n<tr>\n<th scope=\"row\" class=\"tabledata\" nowrap>"+noprediction+"</th>\n");
        sb.append("<td class=\"tabledata\" align=\"center\" nowrap>0");
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();            
            // Keeps only null 30-day forecasts; the popup is titled Usage, so addDiv skips its
            // forecast sort, whose compareTo would be called on these null Floats, and shows
            // current size instead.
            if(cft.getThirtyDays() == null)
            {
                count++;
                fileSystems.add(cft); 
            }
        }       
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsb6", sb, sbdiv, count, fileSystems,"Usage");
        } else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n<td class=\"tabledata\" align=\"center\" nowrap>\n");
        i = consoleTemplates.iterator();
        fileSystems=new ArrayList();
        count = 0;
        while(i.hasNext())
        {
            cft = (ConsoleForecastTemplate)i.next();            
            // Same as the 30-day column: null 6-month forecasts, titled Usage so no forecast sort
            // or forecast value is attempted.
            if(cft.getOneEightyDays() == null)
            {
                count++;
                fileSystems.add(cft); 
            }
        }
        
        link1 = "";
        link2 = "";
        if(count > 0)
        {
            addDiv("fsc6", sb, sbdiv, count, fileSystems,"Usage");
        } else
        {
            sb.append(count);
        }
        
        sb.append("</td>\n</tr></table>\n");        
        // popup markup is handed to the page separately from the table
        pageContext.setAttribute("divBuffer", sbdiv, pageContext.PAGE_SCOPE);
        try
        {
            JspWriter out = pageContext.getOut();
            // The page attribute is already set at this point, so later parts of the page can emit
            // the popups after this table.
            out.write(sb.toString());
        } catch(IOException e)
        {
            throw new JspTagException("JspWriter not there: "+e);
        }
        
        // The tag ignores any body content.
        return(SKIP_BODY);
    }

    public int doEndTag() throws JspTagException
    {
        // Lets the rest of the JSP continue after the tag.
        return(EVAL_PAGE);
    }
    
    /**
     * Writes the clickable count into sb and appends one hidden popup div to sbdiv listing
     * fileSystems, one numbered row each. title serves three roles: popup column header, sort
     * selector and choice of value column; only Usage, 30 Days and 6 Months are handled.
     * fileSystems is sorted in place.
     */
    private void addDiv(String name, StringBuffer sb, StringBuffer sbdiv, int count,List fileSystems,String title)
    {
    	MessageSource messages1 =(MessageSource)SpringApplicationContext.getBean("messageSource");
    	// Header for the rate column, looked up again on every call with the request locale.
    	String ratestring=messages1.getMessage("management.report.rate", null, pageContext.getRequest().getLocale());

        // Usage lists keep the descending current-size order from doStartTag; forecast lists are
        // re-sorted descending by their own forecast, so 30-day values 92.1, 97.4 become 97.4,
        // 92.1. The comparators need non-null values, which the callers ensure by filtering.
        if(title.equals("30 Days"))
        {
            Collections.sort(fileSystems, new Comparator()
            {
                public int compare(Object a,Object b)
                {
                    ConsoleForecastTemplate templateA = (ConsoleForecastTemplate) a;
                    ConsoleForecastTemplate templateB = (ConsoleForecastTemplate)b;
                    Float valueA = templateA.getThirtyDays();
                    Float valueB = templateB.getThirtyDays();
                    return valueB.compareTo(valueA);
                }
            });
        } else if(title.equals("6 Months"))
        {
            Collections.sort(fileSystems, new Comparator()
            {
                public int compare(Object a,Object b)
                {
                    ConsoleForecastTemplate templateA = (ConsoleForecastTemplate) a;
                    ConsoleForecastTemplate templateB = (ConsoleForecastTemplate)b;
                    Float valueA = templateA.getOneEightyDays();
                    Float valueB = templateB.getOneEightyDays();
                    return valueB.compareTo(valueA);
                }
            }); 
        }
        
        // The anchor passes the cell name to a page-side newpop function, and the popup div's id
        // is that name plus div, as in fsa1 and fsa1div, so the two must stay in step.
        String link1 ="<a id=\""+name+"\" onClick=\"newpop('"+name+"');return false;\" name=\""+name+"\" href=\"javascript:void(0)\">";
        String link2 ="</a>\n";
        sb.append(link1+count+link2);

        // Popups start hidden and absolutely positioned above surrounding content at z-index 10.
        sbdiv.append("<div id=\""+name+"div\" style=\"VISIBILITY: hidden; POSITION: absolute; z-index:10; align=\"left\">\n");
        sbdiv.append("<table class=\"titlewhite\" border=\"0\" cellspacing=\"1\" cellpadding=\"0\" align=\"left\" summary=\"\">\n");
        sbdiv.append("<tr>\n<td><table class=\"tabledataemph\" border=\"0\" cellspacing=\"1\" cellpadding=\"3\" summary=\"\">\n");
        sbdiv.append("<tr align=\"center\">\n");       
     	sbdiv.append("<td class=\"tabledataemph\" nowrap align=\"center\">#</td>\n");
        sbdiv.append("<th scope=\"col\" class=\"tabledataemph\" nowrap>"+systemName+"</th>\n");
        sbdiv.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">" + title + "</th>\n");
        sbdiv.append("<th scope=\"col\" class=\"tabledataemph\" nowrap align=\"center\">" + ratestring + "</th>\n</tr>\n");
       
        Iterator it = fileSystems.iterator();
        // The parameter is reused as the row number starting at 1; the link already carries the
        // real count, and the int is passed by value so the caller's count is unchanged.
        count = 1;
        float rate=0;
        String rateStr="";
        ConsoleForecastTemplate cft=null;
               
        while(it.hasNext())
        {
            rate=0;
            cft = (ConsoleForecastTemplate)it.next();
            // A missing rate prints n/a; otherwise 12.5 becomes 12.50 MB/day with the
            // default-locale separator.
            if(cft.getRate() != null)
            {
                rate = cft.getRate().floatValue();
                rateStr = nf.format(rate) + " MB/day";
            } else
            {
                rateStr = "n/a";
            }
            
            sbdiv.append("<tr>\n<td class=\"tabledatanobg\" nowrap align=\"center\">\n"+count+"</td>\n");
            if(enableLinks)
            {
                // Links start from the context path so they resolve under any deployment path. The
                // file-system link opens RunReportServlet with fixed report state 4, template 1
                // and category Storage, passing the file system id as value plus the device id;
                // the host link opens ConsoleServlet for the device. Query values are URL-encoded
                // and link text is HTML-escaped.
                sbdiv.append("<td class=\"tabledata\" nowrap><a href=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/"+
                             "RunReportServlet?"+"runReportState"+"="+4+
                             "&templateId=1"+
                             "&value=" + encodeParam(cft.getFileSystemId()) +
                             "&DeviceId=" + encodeParam(cft.getDeviceId()) +
                             "&category=Storage\" alt=\"\"><b>\n"+escapeHtml(cft.getFileSystemId())+"</b></a>"+
                             " on <a href=\"" + 
                             ((HttpServletRequest)pageContext.getRequest()).getContextPath() +"/"+
                             "ConsoleServlet?"+                           
                             "DeviceId=" + encodeParam(cft.getDeviceId()) + "\"><b>\n"+escapeHtml(cft.getHostName())+
                             "</b></a></td>\n"); 
            } else
            {
               sbdiv.append("<td class=\"tabledata\" nowrap>" + escapeHtml(cft.getFileSystemId()) + " on " + escapeHtml(cft.getHostName()) + "</td>\n");
            }

            // The value column follows title; the forecast getters are dereferenced without a null
            // check, which holds because only non-null values reach the 30 Days and 6 Months
            // popups.
            if(title.equals("Usage"))
            {
                sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n"+nf.format(cft.getCurSize())+"%</td>\n");
            } else if(title.equals("30 Days"))
            {
                sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n"+nf.format(cft.getThirtyDays().floatValue())+"%</td>\n");
            }else if(title.equals("6 Months"))
            {
                sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n"+nf.format(cft.getOneEightyDays().floatValue())+"%</td>\n");
            }           
            sbdiv.append("<td class=\"tabledata\" nowrap align=\"center\">\n"+rateStr+"</td>\n</tr>\n");
            count++;
        }
       
        // Closes the inner table, its wrapper row and table, then the div opened at the top of
        // this method.
        sbdiv.append("</table>\n</td>\n</tr>\n</table>\n");        
        sbdiv.append("</div>\n");      
       
    }
    
    /**
     * Escapes the five characters that are special in HTML text and in quoted attributes of either
     * kind. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Each character is handled once,
     * so existing entities are escaped again rather than kept. A null value prints as "null".
     */
    private static String escapeHtml(Object value)
    {
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer(s.length());
        for(int k = 0; k < s.length(); k++)
        {
            char c = s.charAt(k);
            switch(c)
            {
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

    /**
     * Form-encodes the string form of value in UTF-8, so a space becomes a plus sign and a null
     * value is sent as the text null. Every Java platform must support UTF-8, so the catch only
     * converts the checked exception.
     */
    private static String encodeParam(Object value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch(UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
    
    public String getSystemName()
    {
       return systemName;
    }
    
    /**
     * Sets the name-column header shared by the main table and every popup.
     */
    public void setSystemName(String systemName)
    {
       this.systemName = systemName;
    }
   
}
