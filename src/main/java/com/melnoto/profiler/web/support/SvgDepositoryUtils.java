/*
 * Keeps a submitted SVG in the session under "svgDepositorySessionAttr" and exposes its key as the
 * request attribute "svgId". withdrawSvg returns that SVG once, for the "svgId" request parameter.
 */
package com.melnoto.profiler.web.support;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class SvgDepositoryUtils {
    public static void storeSvg(HttpServletRequest request) {
        String svg = request.getParameter("svg");

        // cut off anything that follows the last </svg> tag
        if (StringUtils.contains(svg, "</svg>")) {
            // For example, "<svg>a</svg>xyz" becomes "<svg>a</svg>". A null parameter has no tag,
            // and store then ignores it.
            svg = StringUtils.substringBeforeLast(svg, "</svg>") + "</svg>";
        }
        Depository.store(request, svg, "svgId", "svgDepositorySessionAttr");
    }

    public static String withdrawSvg(HttpServletRequest request) {
        return Depository.withdraw(request, request.getParameter("svgId"), "svgDepositorySessionAttr");
    }
}
