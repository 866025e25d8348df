/*
 * Renders a three-cell HTML bar of red, orange and green counts, each cell's width being its
 * percentage of the total. When yellowNum is set, the middle cell shows the yellow count in
 * yellow. colorOrder picks one of six cell orders. A total of zero or less gives each cell an
 * equal width and shows 0 in each.
 */
package com.melnoto.tags;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class HostBarChartTag extends TagSupport
{
  private int redNum;
  /**
   * -1 means unset; it is overwritten by yellowNum when that attribute is given.
   */
  private int orangeNum = -1;
  private int greenNum;
  /**
   * -1 means unset; any value of 0 or more replaces the orange count and colour.
   */
  private int yellowNum = -1;
  //default order
  private String colorOrder = "rog";
  /**
   * Font colour applied to the count text in all three cells.
   */
  private String textColor = "black";
  
  public void setRedNum(int redNum)
  {
      this.redNum = redNum;
  }

  public void setOrangeNum(int orangeNum)
  {
      this.orangeNum = orangeNum;
  }
  
  public void setYellowNum(int yellowNum)
  {
      this.yellowNum = yellowNum;
  }

  public void setGreenNum(int greenNum)
  {
      this.greenNum = greenNum;
  }
  
  /**
   * Recognised values are rog, gro, rgo, gor, org and ogr; any other value appends no cells.
   */
  public void setColorOrder(String colorOrder)
  {
      this.colorOrder = colorOrder;
  }

  public void setTextColor(String textColor)
  {
      this.textColor = textColor;
  }
  
  public int doStartTag() throws JspTagException
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<table width=\"105\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#666666\" summary=\"\">\n" +
            "<tr>\n" +
            "<td><table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" summary=\"\">\n" +
            "<tr>\n");
      
    String orangeColor = "#f99d1c";
    // The yellow count takes over the middle cell, so the orange and yellow counts are never shown
    // together.
    if(yellowNum > -1) {
    	orangeNum = yellowNum;
    	orangeColor = "#ffe400";
    }
    int totalNum = redNum + orangeNum + greenNum;
    boolean setToZero = false;
    
    // With no counts, each cell gets 1 of 3 for its width, (1/3)*100 truncated to 33, and the
    // shown numbers are reset to 0 after the widths are taken.
    if(totalNum <=0) {
    	redNum = 1;
    	orangeNum = 1;
    	greenNum = 1;
    	setToZero = true;
    	totalNum = 3;
    }
    String barColor = "#e50000";
    // Percentages are truncated by the int cast: counts 1, 2 and 7 give widths 10, 20 and 70,
    // while 1, 1 and 1 give 33 each for 99 in total.
    int redSize = (int)(((float)redNum/totalNum)*100);
    int orangeSize = (int)(((float)orangeNum/totalNum)*100);
    int greenSize = (int)(((float)greenNum/totalNum)*100);
    if(setToZero) {
    	redNum = 0;
    	orangeNum = 0;
    	greenNum = 0;
    }
    String red = "<td bgcolor=\"" + barColor + "\" align=\"center\" width=\""+
    			redSize + "\"><font size=\"1\" color=\""+textColor+"\">" + redNum + "</font></td>";
    
    String orange = "<td bgcolor=\"" + orangeColor + "\" align=\"center\" width=\""+
    			orangeSize + "\"><font size=\"1\" color=\""+textColor+"\">" + orangeNum + "</font></td>";
    
    barColor = "#2BAA2B";
    String green = "<td bgcolor=\"" + barColor + "\" align=\"center\" width=\""+
			greenSize + "\"><font size=\"1\" color=\""+textColor+"\">" + greenNum + "</font></td>";
    
    if(colorOrder.equals("rog")) {
		sb.append(red);
		sb.append(orange);
		sb.append(green);
	}
	else if(colorOrder.equals("gro")) {
		sb.append(green);
		sb.append(red);
		sb.append(orange);
	}
	else if(colorOrder.equals("rgo")) {
		sb.append(red);
		sb.append(green);
		sb.append(orange);
	}
	
	// This starts a separate if chain, but the six order strings differ, so at most one branch
	// across both chains appends cells.
	if(colorOrder.equals("gor")) {
		sb.append(green);
		sb.append(orange);
		sb.append(red);
	}
	else if(colorOrder.equals("org")) {
		sb.append(orange);
		sb.append(red);
		sb.append(green);
	}
	else if(colorOrder.equals("ogr")) {
		sb.append(orange);
		sb.append(green);
		sb.append(red);
	}
	
	sb.append("</tr>\n" +
			    "</table>\n" +
			    "</td>\n" +
			  "</tr>\n" +
		    "</table>\n");
	
    try
    {
        JspWriter out = pageContext.getOut();
        out.write(sb.toString());
    }
    catch (IOException e)
    {
        throw new JspTagException ("JspWriter not there: " + e);
    }
    
	// The bar is the whole output; any tag body is skipped.
	return SKIP_BODY;
  }

  public int doEndTag() throws JspTagException
  {
     return EVAL_PAGE;
  }
}
