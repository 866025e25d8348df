package com.melnoto.tags;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Body tag that evaluates its body once per element, exposing the current element as the page
 * attribute named by id.
 */
public class IteratorTag extends BodyTagSupport
{
	private Collection collection;
	private Iterator iterator;

	/**
	 * Takes a Collection which will be iterated over.
	 */
	public void setCollection(Collection collection)
	{
		this.collection = collection;
	}

	/**
	 * Evaluate the body if the collection is non-empty.
	 */
	public int doStartTag() throws JspException
	{
		// A null collection throws NullPointerException. An empty one skips the body and
		// doInitBody.
		return (collection.size()>0 ? EVAL_BODY_BUFFERED : SKIP_BODY);
	}

	/**
	 * Store the first item in the collection into the page-context.
	 */
	public void doInitBody() throws JspException
	{
		iterator = collection.iterator();
		// This runs only after doStartTag chose to evaluate the body, so the collection is
		// non-empty and next() succeeds.
		pageContext.setAttribute(id,iterator.next());
	}

	/**
	 * Evaluate body again if iterator has more elements.
	 */
	public int doAfterBody() throws JspException
	{
		if(iterator.hasNext())
		{
			pageContext.setAttribute(id,iterator.next());
			return EVAL_BODY_BUFFERED;
		}

		else
		{

			try
			{
				BodyContent bodyStr  = getBodyContent();

				// The buffered body from all iterations is written to the enclosing writer once,
				// after the last element.
				bodyStr.writeOut(getPreviousOut());
			}
			catch(IOException e)
			{
				throw new JspException(e.getMessage());
			}

			return SKIP_BODY;
		}
	}
}
