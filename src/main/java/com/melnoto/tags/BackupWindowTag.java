package com.melnoto.tags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *  Displays a backup window chart.  Depending on the status will be a percentage of blanks and a percentage of
 *  the status color or percentage of blanks.  The window chart will be tiny
 */
public class BackupWindowTag extends TagSupport
{
	/**
	 * Either pass the beans below to the tag or pass a delimited String represention of the times
	 * Both start time and end times should be passed through setWindow start time and end time
	 */
	private List startTimes;
	private List endTimes;
	/**
	 * Window bounds use the same units as the job times, and their difference is the divisor for
	 * every percentage.
	 */
	private long windowStartTime;
	private long windowEndTime;
	private String status;
	private String timeString;
	
	public BackupWindowTag()
	{
	}
	
	public void setEndTimes(List endTimes)
	{
		this.endTimes = endTimes;
	}
	
	public void setStartTimes(List startTimes)
	{
		this.startTimes = startTimes;
	}
	
	public void setTimeString(String timeString)
	{
		this.timeString = timeString;
	}
	
	public void setWindowStartTime(long windowStartTime)
	{
		this.windowStartTime = windowStartTime;
	}
	
	public void setWindowEndTime(long windowEndTime)
	{
		this.windowEndTime = windowEndTime;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	/**
	 * Emits a row of table cells whose widths, in percent of the window, alternate between blank
	 * gaps and colored job spans, followed by a blank filler for the rest.
	 */
	public int doStartTag()
		throws javax.servlet.jsp.JspTagException
	{	
		StringBuffer sb = new StringBuffer();
		
		// if passing in a String
		if (timeString != null)
		{
			// timeString overrides any lists set through the setters. The format is comma
			// separated start-end pairs, e.g. "100-200,500-600". Tokens shorter than two
			// characters are skipped, and a token without '-' makes substring throw.
			StringTokenizer st = new StringTokenizer(timeString,",");
			startTimes = new ArrayList();
			endTimes = new ArrayList();
		
			while (st.hasMoreTokens())
			{
				String currentTime = st.nextToken().trim();
				
				// split out the start and end times
				if(currentTime != null && currentTime.length() > 1)
				{
					startTimes.add(currentTime.substring(0,currentTime.indexOf('-')));
					endTimes.add(currentTime.substring(currentTime.indexOf('-')+1,currentTime.length()));
				}
			}
		}
		
		// Without timeString, startTimes must be set, hold Strings and be no longer than endTimes.
		int numOfJobs = startTimes.size();
		long difference = windowEndTime - windowStartTime;	
		long startTime = 0;
		long endTime = 0;
		boolean emptyWindow = false;
		
		// Running total of percent already emitted, so each gap is measured from the previous
		// job's end. With a window 0-1000, jobs 200-400 and 500-600 give gap 20 and span 20, then
		// gap 50-40=10 and span 10, and a filler of 40. Jobs are expected in start order,
		// otherwise the gap goes negative.
		int forwardProgress = 0;
		
		boolean continueLoop = true;
	
		// add up all the total times for this window, if there is a gap, show as blank
		for(int k = 0; k < numOfJobs && continueLoop; k++)
		{
			// total based on single start/end and is just an end - start
			long backupTotalTime = 0;
			
			startTime = Long.parseLong((String)startTimes.get(k)); // set to the start time
			endTime = Long.parseLong((String)endTimes.get(k)); // set to the end time
				
			// if there is only one, we can't show a backup window
			if(numOfJobs == 1 && (startTime == endTime))
				emptyWindow = true;
			
			// don't go over the window limits
			if(startTime < windowStartTime)
				startTime = windowStartTime; // use the window start time instead
			
			// A job running past the window end is clamped, drawn with an arrow at its right edge,
			// and ends the loop.
			boolean pastEnd = false;
			if (endTime > windowEndTime)
			{
				endTime = windowEndTime;
				pastEnd = true;
				continueLoop = false; // stop
			}

			boolean startPastEnd = false;
			// A job starting at or after the window end adds no width, emits three spacer cells
			// and ends the loop.
			if (startTime >= windowEndTime)
			{
				startPastEnd = true;
				continueLoop = false; // stop
			}
			
			backupTotalTime = endTime - startTime;
			// A job ending before the window start has its start clamped past its end, so its
			// length becomes zero.
			if (backupTotalTime < 0) backupTotalTime = 0;
			
			// Percentages are truncated to int, so the emitted widths can sum below 100; the
			// filler takes the rest.
			int percentBlank1 = 0;
			int percentColor = 0;
			
			// blank width from the window start, minus what has already been drawn
			percentBlank1 = (int)((double)(startTime - windowStartTime)/ difference * 100) - forwardProgress;
			
			// calculate percentage of width for given times
			percentColor = (int)((double)backupTotalTime/ difference * 100);

			if (!startPastEnd) // nothing to draw when the job starts at or after the window end
			{
				// add the percentages to keep track of progress
				forwardProgress += percentBlank1;
				forwardProgress += percentColor;
			
				// fill in the top part of the bar graphs to create the backup window
				sb.append("<td class=\"tabledatanobg\" width=\"" + percentBlank1 + "%\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pixel.gif\" width=\"1\" height=\"10\" alt=\"\"></td>\n");
				// status must be non-null here. Successful and Warning share one style, and Errors
				// and Failed share another. Unknown is black, and any other status always gets the
				// arrow.
				if (status.equals("Successful") || status.equals("Warning"))
					if (pastEnd)
						sb.append("<td bgcolor=\"#59ed47\" class=\"information\" width=\"" + percentColor + "%\" align=\"right\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/arrow.gif\" width=\"10\" height=\"10\" alt=\"\"></td>\n");			
					else
						sb.append("<td bgcolor=\"#59ed47\" class=\"information\" width=\"" + percentColor + "%\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pixel.gif\" width=\"1\" height=\"10\" alt=\"\"></td>\n");			
				else if (status.equals("Errors") || status.equals("Failed")) 
					if (pastEnd)
						sb.append("<td bgcolor=\"#FF0000\" class=\"tabledatanobg\" width=\"" + percentColor + "%\" align=\"right\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/arrow.gif\" width=\"10\" height=\"10\"></td>\n");			
					else
						sb.append("<td bgcolor=\"#FF0000\" class=\"tabledatanobg\" width=\"" + percentColor + "%\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pixel.gif\" width=\"1\" height=\"10\" alt=\"\"></td>\n");			
				else if (status.equals("Unknown"))
					if (pastEnd)
						sb.append("<td bgcolor=\"#000000\" class=\"tabledatanobg\" width=\"" + percentColor + "%\" align=\"right\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/arrow.gif\" width=\"10\" height=\"10\" alt=\"\"></td>\n");
					else
						sb.append("<td bgcolor=\"#000000\" class=\"tabledatanobg\" width=\"" + percentColor + "%\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pixel.gif\" width=\"1\" height=\"10\" alt=\"\"></td>\n");
				else
					sb.append("<td bgcolor=\"#FF0000\" class=\"error\" width=\"" + percentColor + "%\" align=\"right\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/arrow.gif\" width=\"10\" height=\"10\" alt=\"\"></td>\n");
			} // end if
			else
			{
				// for spacing/formatting
				sb.append("<td class=\"tabledatanobg\">&nbsp;</td>\n");
				sb.append("<td class=\"tabledatanobg\">&nbsp;</td>\n");
				sb.append("<td class=\"tabledatanobg\">&nbsp;</td>\n");
			}
		} // end of for loop
		
		// fill in the rest of the backup window
		sb.append("<td class=\"tabledatanobg\" width=\"" + (100-forwardProgress) + "%\"><img src=\"" + ((HttpServletRequest) pageContext.getRequest()).getContextPath() + "/images/pixel.gif\" width=\"1\" height=\"10\" alt=\"\"></td>\n");
		
		// a single zero-length job has no window to show
		if(emptyWindow)
			sb = new StringBuffer();
			
		
		try
		{
			JspWriter out = pageContext.getOut();
			out.write(sb.toString());
		}
		catch(IOException e)
		{
			throw new JspTagException ("JspWriter not there: " + e);
		}				
			
		return javax.servlet.jsp.tagext.Tag.SKIP_BODY;
	}	

	public int doEndTag()
		throws javax.servlet.jsp.JspTagException
	{
		return EVAL_PAGE;
	}
}
