/*
 * Draws a value as a vertical bar built from nested HTML tables, each segment a stretched pixel
 * image linked to the link attribute. The bar is made of up to four segments of 25 pixels, with a
 * grey filler cell above the top partial segment. Cells are filled bottom-up, then emitted in
 * reverse so the bottom segment renders last. Red, orange or green is chosen from thresholds on
 * the value.
 */
package com.melnoto.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class VertBarGraphTag extends TagSupport{

	private float value;
	private String link;
	private String alt;

	public void setValue(float value){
		this.value = value;
	}

	public float getValue(){
		return value;
	}

	public void setValue(Float value){
		this.value = value;
	}

	public void setLink(String link){
		this.link = link;
	}

	public String getLink(){
		return link;
	}

	public void setAlt(String alt){
		this.alt = alt;
	}	

	public int doStartTag() throws JspTagException {
		StringBuffer sb = new StringBuffer();
		sb.append("<table width=\"13\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#666666\" summary=\"\"><tr>" +
			"<td><table border=\"0\" cellspacing=\"1\" cellpadding=\"0\" summary=\"\">");

		// Values below 1 become 1 so a bar of at least one pixel is drawn; this changes the field
		// itself.
		if(value < 1)
			value = 1;

		String alt;
		if(this.alt != null)
			alt = " alt=\"" + this.alt + "\"";
		else
			alt = " alt=\"\"";

		// Truncates any fraction; at most four 25-pixel segments are drawn, so values above 100
		// still show 100 pixels.
		int barHeight = (int)value;

		int barCounter = 0;
		String barColor = "";

		// Above 75 is red, above 50 orange, otherwise green.
		if(value > 75)
			barColor = "#e50000";
		else if(value > 50)
			barColor = "#f99d1c";
		else
			barColor = "#2BAA2B"; //light green

		//Store barCells in revese...
		String[] tableCells = {"","","","","",};
		// Five slots are needed because a filler cell can land at index 4 when the last partial
		// segment sits at index 3.
		int totalHeight = 103;

		// For value 60: two full segments bring totalHeight to 51, then a 10-pixel segment leaves
		// 40, which becomes the filler at index 3.
		while((barHeight > 0) && (barCounter < 4)){
			if(barHeight > 25){
				totalHeight = totalHeight - 26;

				//Output table cell
				tableCells[barCounter] = "<tr><td bgcolor=\"" + barColor + "\"><a href=\"" + link + "\">" +
					"<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/pixel.gif\" width=\"13\"" +
					" height=\"25\" border=\"0\" " + alt + "></a></td></tr>";
			}
			else{
				totalHeight = totalHeight - barHeight - 1;

				//Output table cell
				tableCells[barCounter] = "<tr><td bgcolor=\"" + barColor + "\"><a href=\"" + link + "\">" +
					"<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/pixel.gif\" width=\"13\"" +
					" height=\"" + barHeight + "\" border=\"0\" " + alt + "></a></td></tr>";

				//Output invisible cell higher up
				if(totalHeight > 0)
					tableCells[barCounter + 1] = "<tr><td bgcolor=\"#666666\"><a href=\"" + link + "\">" +
						"<img src=\"" + ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/images/pixel.gif\" width=\"13\"" + " height=\"" +
					totalHeight + "\" border=\"0\" " + alt + "></a></td></tr>";
			}

			barHeight = barHeight - 25;
			barCounter++;
		}

		// Reverse order puts index 0, the bottom segment, last, so the filler appears at the top.
		for(int j = 4; j >= 0; j--){
			sb.append(tableCells[j]);
		}

		sb.append("</table></td></tr></table>");

		try{     
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		}catch(IOException e){
			throw new JspTagException("JspWriter not there: " + e);
		}

		return SKIP_BODY;
	}

	public int doEndTag() throws JspTagException{
		return EVAL_PAGE;
	}

}
