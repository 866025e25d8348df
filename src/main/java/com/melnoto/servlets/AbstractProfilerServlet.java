package com.melnoto.servlets;

import com.melnoto.utils.StringUtils;
import com.melnoto.utils.TreeRefreshTime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for all the servlets in this application.
 * 
 */
public abstract class AbstractProfilerServlet extends HttpServlet implements ServerConstants
{
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Handle both doGet and doPost requests - pass to handleRequest method.
     * Handle all errors and include error.do
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        HttpSession session = request.getSession(true);

        // get user's last refresh time out of session
        String refreshStr = (String) session.getAttribute("lastRefreshTime");
        if (refreshStr == null)
        {
            refreshStr = "0";
        }

        long refreshTime = Long.parseLong(refreshStr);
        long time = 0;

        // check if cache of tree objects was refreshed since user's
        // last refresh
        time = TreeRefreshTime.getRefreshTime();
        if (refreshTime < time)
        {
            session.setAttribute("refresh", "true");
            session.setAttribute("lastRefreshTime", "" + time);
        }

        // Get the request URL with its parameters and add it to request scope
        String requestUrl = request.getRequestURL().toString();
        requestUrl = requestUrl + getRequestParams(request);

        //Any & in the requestUrl should be replaced by %26
        request.setAttribute("requestUrl", StringUtils.replaceStringIgnoreCase(requestUrl, "&", "%26"));

        try
        {
            // Handle request and any errors globally
            handleRequest(request, response);
        }
        catch (Exception e)
        {
            request.setAttribute("exception", e);
            ServletContext context = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher("/error.do");
            rd.include(request, response);
        }
    }

    /**
     * Handle both doGet and doPost requests - pass to doGet method.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException
    {
        doGet(request, response);
    }

    /**
     * Override in subclasses
     * 
     */
    public abstract void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * Build the query string of the request, leaving out the excluded
     * parameters.
     */
    public String getRequestParams(HttpServletRequest request)
    {
        String requestUrl = "";

        Enumeration paramNames = request.getParameterNames();
        int index = 0;
        String paramName = "";
        String questionMark = "?";

        while (paramNames.hasMoreElements())
        {
            paramName = (String) paramNames.nextElement();
            if (index > 0)
            {
                questionMark = "&";
            }
            List<String> excludedParameters = Arrays.asList("captureFile", "svg", "svgId", "legend", "legendId");
            if (!excludedParameters.contains(paramName))
            {
                requestUrl = requestUrl + questionMark + encodeQueryPart(paramName) + "="
                        + encodeQueryPart(request.getParameter(paramName));

                index++;
            }
        }
        return requestUrl;
    }

    /**
     * URL-encode a query string name or value.
     */
    private static String encodeQueryPart(String part)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(part), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }

    /**
     * Convert the page parameter string value into an int. If the conversion
     * results in error, set the int variable to the default sent in.
     * 
     */
    public static int getIntParam(String paramValue, int defaultValue)
    {
        int value = defaultValue;

        try
        {
            value = Integer.parseInt(paramValue);
        }
        catch (NumberFormatException ex)
        {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Check if the page parameter string value is null. If valid and not null,
     * return value, else return default value send in.
     * 
     */
    public static String getStringParam(String paramValue, String defaultValue)
    {
        if ((paramValue == null) || paramValue.equalsIgnoreCase("null") || paramValue.equals(""))
        {
            return defaultValue;
        }
        else
        {
            return paramValue;
        }
    }

    /**
     * Convert the page parameter string value into a boolean. If it is null or
     * empty, return the default value sent in.
     */
    public static boolean getBooleanParam(String paramValue, boolean defaultValue)
    {
        if ((paramValue == null) || paramValue.equalsIgnoreCase("null") || paramValue.equals(""))
        {
            return defaultValue;
        }
        else
        {
            if (paramValue.equalsIgnoreCase("true"))
            {
                return true;
            }

            return false;
        }
    }

    /**
     * Check if the array is null or invalid. If valid and not null, return
     * value, else return default value send in.
     * 
     */
    public static String[] getStringArrayParam(String[] paramValues, String[] defaultValues)
    {
        if (paramValues == null)
        {
            return defaultValues;
        }

        return paramValues;
    }

    /**
     * Utility function for main servlet's and child servlet's to forward back
     * to their respective pages after finished with data access.
     * 
     * @param request request object
     * @param response response object
     * @param url string url to forward to
     */
    protected void forwardToCurrentUrl(final HttpServletRequest request, final HttpServletResponse response,
            final String url) throws ServletException, IOException
    {
        ServletContext context = getServletContext();

        RequestDispatcher rd = context.getRequestDispatcher(url);
        rd.forward(request, response);
    }

}
