/*
 * Keeps chart generation parameters in a Depository stored in the session under
 * "jsonDepositorySessionAttr", and later turns them into a ChartModel. storeJson creates the
 * depository on first use and returns the deposit key. withdrawJson reads that key with get rather
 * than withdraw, so the same id can produce the chart again on later requests.
 */
package com.melnoto.profiler.web.support;

import com.melnoto.chart.ChartMetaDataDAO;
import com.melnoto.chart.GenerateChartParameters;
import com.melnoto.presentation.reports.models.ChartModel;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.commons.lang.StringUtils;

public class JsonDepositoryUtils {

    /**
     * A null session stores nothing and returns null.
     */
    public static String storeJson(HttpSession session, GenerateChartParameters generateChartParameters) {
        if (session != null) {
            Depository<GenerateChartParameters> depository = new Depository<GenerateChartParameters>();
            // The session lock keeps get-or-create atomic across concurrent requests of the same
            // session.
            synchronized (session) {
                if (session.getAttribute("jsonDepositorySessionAttr") != null) {
                    depository = (Depository<GenerateChartParameters>) session.getAttribute("jsonDepositorySessionAttr");
                }
                session.setAttribute("jsonDepositorySessionAttr", depository);
            }
            return depository.deposit(generateChartParameters);
        }
        return null;
    }

    public static ChartModel withdrawJson(HttpServletRequest request, String id) throws IOException, TranscoderException {
        HttpSession session = request.getSession();
        if (session.getAttribute("jsonDepositorySessionAttr") != null && StringUtils.isNotBlank(id)) {
            Depository<GenerateChartParameters> depository = (Depository<GenerateChartParameters>) session.getAttribute("jsonDepositorySessionAttr");
            // The entry stays in the depository. An unknown id passes null parameters on to
            // ChartMetaDataDAO.
            GenerateChartParameters generateChartParameters = depository.get(id);
            // The request's context path is handed over together with the parameters.
            return ChartMetaDataDAO.generateHighChartsDataAsJSON(generateChartParameters, request.getContextPath());
        }
        return null;
    }
}
