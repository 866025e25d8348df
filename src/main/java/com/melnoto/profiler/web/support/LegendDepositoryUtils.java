package com.melnoto.profiler.web.support;

import javax.servlet.http.HttpServletRequest;

/**
 * Stores the chart legend json string from the request in the session and withdraws it again.
 */
public class LegendDepositoryUtils {
    /**
     * A blank "legend" parameter stores nothing and leaves "legendId" unset.
     */
    public static void storeJson(HttpServletRequest request) {
        Depository.store(request, request.getParameter("legend"), "legendId", "legendDepositorySessionAttr");
    }

    /**
     * Removes the legend, so each id can be used once.
     */
    public static String withdrawJson(HttpServletRequest request) {
        return Depository.withdraw(request, request.getParameter("legendId"), "legendDepositorySessionAttr");
    }
}
