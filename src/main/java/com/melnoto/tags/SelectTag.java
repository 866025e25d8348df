package com.melnoto.tags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class SelectTag
extends TagSupport {

	private String name = null;
	private String id = null;
	private List stringOptions = new ArrayList();
	private List stringValues = new ArrayList();
	private List options = null;	// Used when the options on fly
	private String selectedValue = "";
	private List selectedValues = new ArrayList();
	private String cssClass = null;
	private String onChange = null;
	private boolean onChangeSet = false;
	int size = 0;	// If 0 - not a list box , > 0 then size of the list box if greater than 0
	boolean multiple = false;

	/** Set the name of the tag to be inserted into JSP. Required. */
	public void setName(String name) {
		this.name = name;
	}


	/** Set the id of the tag to be inserted into JSP. Not Required. */
	public void setId(String id) {
		this.id = id;
	}



	/** Set the string options */
	public void setStringOptions(List stringOptions) {
		if (stringOptions != null)
			this.stringOptions = stringOptions;
	}

	public void setStringValues(List stringValues) {
		if (stringValues != null)
			this.stringValues = stringValues;
	}

	/** Set the options (name-value pairs). Must be a List containing SelectTagOption instances.
	 * Used when the options are built at run time
	 */
	public void setOptions(List options) {
		this.options = options;
	}

	/**
	 * set the selected value */
	public void setSelectedValue(String selectedValue)
	{
		this.selectedValue = selectedValue;
		selectedValues = new ArrayList();
		selectedValues.add(selectedValue);
	}	// setSelectedValue

	public void setSelectedValues(List selectedValues)
	{
		this.selectedValues = selectedValues;
	}	// setSelectedValues
	/**
	 * set the CSS class for the combo box */
	public void setCssClass(String cssClass)
	{
		this.cssClass = cssClass;
	}	// setCssClass

	/**
	 * set the string corresponding the java script method
	 * in case of onChange event */
	public void setOnChange(String onChange)
	{

		this.onChange = onChange;
		onChangeSet = true;
	}	// setOnChange

	public void setSize(int size)
	{
		this.size = size;
	}

	/** Set the value of multiple property */
	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}



	/** Start the tag */
	public int doStartTag() throws JspTagException {
		// Assign onChange to null if it is not set
		if (!onChangeSet)
			onChange = null;

		// Create the string buffer
		StringBuffer sb = new StringBuffer();

		// Some tag values are required and some are optional
		// Take care of formatting them in the final string
		String nameAttr = name;
		String idAttr = "";
		if (nameAttr != null)
			nameAttr = "name=\"" + name + "\" ";
		else
			nameAttr = "";

			if (id != null)
				idAttr = " id=\"" + id + "\"";

		if (onChange != null)
			onChange = "onchange=\"" + onChange + "\" ";
		else
			onChange = "";

		if ((cssClass != null) && !cssClass.equals(""))
			cssClass = "class=\"" + cssClass + "\" ";
		else
			cssClass = "";

		String mult = "";
		if (multiple == true)
			mult = " multiple";		// For forms use this

		String sizeStr = "";
		if (size > 0)
			sizeStr = " size=\"" + size + "\" ";

		// <select onChange="" name="">
		sb.append("<select " + nameAttr + onChange + cssClass + sizeStr + mult + idAttr + ">\n");

		// <option></option> ...
		// Check to see if on the fly options are used
		// Otherwise loop through to create the options
		if (options != null) {
			Iterator iter = options.iterator();
			String selected = null;
			SelectTagOption temp = null;
			int index = 0;

			while (iter.hasNext()) {
				selected = "";

				temp = (SelectTagOption) iter.next();
				String option = temp.getOption();
				String value = temp.getValue();

				if (selectedValues.contains(value))
					selected = " selected=\"selected\"";

				sb.append("<option id=\"" + name + "Option" + index	+ "\" value=\"" + value + "\"" + selected + ">" + option + "</option>\n");
				index ++;
			}
		// Use the regular static way
		} else {
			boolean valuesSet = true;
			if(stringValues.size() != stringOptions.size())
				valuesSet = false;

			Iterator iter = stringOptions.iterator();
			int index = 0;
			String selected = null;
			String value = "";
			while (iter.hasNext()) {
				selected = "";

				String option = (String) iter.next();

				// Get the value for it
				if(valuesSet ==false)
					value = option;
				else
					value = (String) stringValues.get(index ++);

				if (selectedValues.contains(value))
					selected = " selected=\"selected\"";

				sb.append("<option value=\"" + value + "\"" + selected + ">" + option + "</option>\n");

			}
		}

		// </select>
		sb.append("</select>\n");

		try
		{
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());

			return SKIP_BODY;
		}
		catch (IOException e)
		{
			throw new JspTagException("JspWriter not there: " + e);
		}
	}

	/** End the tag and continue evaluating the rest of the page */
	public int doEndTag() throws JspTagException
	{
		return EVAL_PAGE;
	}

} // SelectTag
