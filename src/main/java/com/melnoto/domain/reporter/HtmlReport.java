/*
 * Mutable holder for everything needed to render one HTML report page: titles, character set, CSS,
 * the form, header, data object, paging links and the backing Report. Most members are plain
 * getters and setters with no checks. Only the title-bar link list and the two show flags derive
 * anything. isShowContentArea and isShowTitle read the Report, so setReport must be called before
 * either is used.
 */
package com.melnoto.domain.reporter;

import com.melnoto.domain.Report;
import com.melnoto.domain.reporter.data.DataObject;
import com.melnoto.domain.reporter.display.html.Form;
import com.melnoto.domain.reporter.display.html.HtmlComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HtmlReport
{           
	private String pageTitle,
	charSet,
	reportFileName,
	query;
	
	private List titleBarLinks;

	private Form form;

	/**
	 * Both flags stay false until their setters are called.
	 */
	private boolean actionColumn = false,
	showQuery = false;
	
	private int displayOrientation = 0;
	
	private File reportFile;

	private String cssStyles;
	private Report report;
	private ReportHeader header;
	private DataObject dataObject;
	/**
	 * A page has no next or previous navigation link until one is set explicitly.
	 */
	private HtmlComponent nextPageLink = null,
	previousPageLink = null;
	
	public File getReportFile()
	{
		return reportFile;
	}
	
	public void setReportFile( File reportFile )
	{
		this.reportFile = reportFile;
	}
	
	public String getQuery()
	{
		return query;
	}

	public void setQuery( String query )
	{
		this.query = query;
	}
	
	public boolean isShowQuery()
	{
		return showQuery;
	}
	
	public void setShowQuery( boolean showQuery )
	{
		this.showQuery = showQuery;
	}
	
	public String getPageTitle()
	{
		return pageTitle;
	}

	public void setPageTitle( String pageTitle )
	{
		this.pageTitle = pageTitle;
	}
	
	public String getCharSet()
	{
		return charSet;
	}

	public void setCharSet( String charSet )
	{
		this.charSet = charSet;
	}
	
	public String getReportFileName()
	{
		return reportFileName;
	}

	public void setReportFileName( String reportFileName )
	{
		this.reportFileName = reportFileName;
	}

	
	public ReportHeader getHeader()
	{
		return header;
	}

	public void setHeader( ReportHeader header )
	{
		this.header = header;
	}

	
	public Report getReport()
	{
		return report;
	}

	public void setReport( Report report )
	{
		this.report = report;
	}

	
	public DataObject getDataObject()
	{
		return dataObject;
	}

	public void setDataObject( DataObject dataObject )
	{
		this.dataObject = dataObject;
	}

	
	public Form getForm()
	{
		return form;
	}

	public void setForm( Form form )
	{
		this.form = form;
	}

	
	public boolean isActionColumn()
	{
		return actionColumn;
	}

	public void setActionColumn( boolean actionColumn )
	{
		this.actionColumn = actionColumn;
	}
	
	public HtmlComponent getNextPageLink()
	{
		return nextPageLink;
	}

	public void setNextPageLink( HtmlComponent nextPageLink )
	{
		this.nextPageLink = nextPageLink;
	}

	
	public HtmlComponent getPreviousPageLink()
	{
		return previousPageLink;
	}

	public void setPreviousPageLink( HtmlComponent previousPageLink )
	{
		this.previousPageLink = previousPageLink;
	}	
	
	/**
	 * The list is created empty on first access, so callers can add links to the returned list
	 * directly and never receive null. This also holds after setTitleBarLinks(null), since the
	 * next get replaces it.
	 */
	public List getTitleBarLinks()
	{
		if( titleBarLinks == null )
		{
			titleBarLinks = new ArrayList();
		}		
		return titleBarLinks;
	}

	public void setTitleBarLinks( List titleBarLinks )
	{
		this.titleBarLinks = titleBarLinks;
	}

	/**
	 * The content area is shown only when the report's tab menu is off. With report still null
	 * this throws a NullPointerException.
	 */
	public boolean isShowContentArea()
	{
		return !report.isShowTabMenu();
	}
	
	/**
	 * Pop-up reports never show a title. Otherwise the title follows the tab menu, the opposite of
	 * the content area. Example: not a pop-up and tab menu on gives title true and content area
	 * false. A pop-up with tab menu on gives false for both.
	 */
	public boolean isShowTitle()
	{
		if ( report.getIsPopUp() )
		{
			return false;
		}
		else
		{
			return report.isShowTabMenu();
		}
	}
	
	public int getDisplayOrientation()
	{
		return displayOrientation;
	}

	public void setDisplayOrientation( int displayOrientation )
	{
		this.displayOrientation = displayOrientation;
	}
	
	public void setCssStyles( String cssStyles )
	{
		this.cssStyles = cssStyles;
	}
	
	public String getCssStyles()
	{
		return cssStyles;
	}

}
