/*
 * Writes the HTML from ComposedHtmlBarGraph.generateBarGraph for a single value, passing the link,
 * alt, title, target, height, width and the request's context path. It then skips the tag body and
 * lets the page continue. The value can be set as a primitive float or as a boxed Float, and an
 * unset or blank target falls back to "text".
 */
package com.melnoto.tags;

import com.melnoto.chart.ComposedHtmlBarGraph;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * BarGraph tag.
 */
public class ComposedBarGraphTag extends TagSupport
{
    private float value;
    private String link;
    private String alt;
    private String title;
    /**
     * Height and width stay 0 unless they are set, and are passed to the generator unchanged.
     */
    private int height;
    private int width;
    /**
     * The default target is "text", and setTarget restores it when given null, an empty string or
     * the text "null".
     */
    private String target = "text";

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setValue(float value)
    {

        this.value = value;
    }

    public float getValue()
    {
        return this.value;
    }

    /**
     * A null Float throws NullPointerException on unboxing.
     */
    public void setValue(Float value)
    {

        this.value = value.floatValue();
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public String getLink()
    {
        return this.link;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setTarget(String target)
    {
        this.target = target;
        if (this.target == null || this.target.equals("null") || this.target.equals(""))
        {
            this.target = "text";
        }
    }

    public void setAlt(String alt)
    {
        this.alt = alt;
    }

    public int doStartTag() throws JspTagException
    {
        try
        {

            JspWriter out = pageContext.getOut();
            out.write(ComposedHtmlBarGraph.generateBarGraph(value, link, alt, title, target, height, width,
                                                            ((HttpServletRequest) pageContext.getRequest()).getContextPath()));

        }
        catch (IOException e)
        {
            // A write failure is rethrown as a JspTagException with the IOException text.
            throw new JspTagException("JspWriter not there: " + e);
        }
        return SKIP_BODY;
    }

    public int doEndTag() throws JspTagException
    {

        return EVAL_PAGE;
    }
}
