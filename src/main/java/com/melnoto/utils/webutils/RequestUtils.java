/*
 * Null-checks for the servlet request and session, plus typed attribute lookups; each getter
 * validates first, so a null request fails with IllegalArgumentException before any lookup.
 */
package com.melnoto.utils.webutils;

import javax.servlet.http.HttpServletRequest;

public final class RequestUtils {

    private RequestUtils() {
        throw new AssertionError("Call isn't allowed");
    }

    public static void validateRequest(HttpServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("HttpServletRequest is null");
        }
    }

    public static void validateSession(HttpServletRequest request) {
        validateRequest(request);
        // getSession() with no argument creates a session when none exists, so this only fails if
        // the container returns null.
        if (request.getSession() == null) {
            throw new IllegalArgumentException("HttpSession is null");
        }
    }

    public static <T> T getRequestAttribute(HttpServletRequest request, String attributeName) {
        validateRequest(request);
        // The cast is unchecked; a type mismatch surfaces as ClassCastException where the caller
        // assigns the result.
        return (T) request.getAttribute(attributeName);
    }

    public static <T> T getSessionAttribute(HttpServletRequest request, String attributeName) {
        validateSession(request);
        return (T) request.getSession().getAttribute(attributeName);
    }
}
