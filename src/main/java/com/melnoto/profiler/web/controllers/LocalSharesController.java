/*
 * Returns the available and selected local shares of one host device, together with its id, as a
 * JSON object. It reads the same two lists, with the same false and true flags, that
 * LocalSharesAssignmentController loads for its form.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.managers.LocalSharesAssignmentManager;
import com.melnoto.servlets.ServerConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class LocalSharesController extends MultiActionController implements
        ServerConstants {

    /**
     * Logs to the shared "profiler" category.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    private LocalSharesAssignmentManager localSharesAssignmentManager;

    public LocalSharesAssignmentManager getLocalSharesAssignmentManager() {
        return localSharesAssignmentManager;
    }

    public void setLocalSharesAssignmentManager(
            LocalSharesAssignmentManager localSharesAssignmentManager) {
        this.localSharesAssignmentManager = localSharesAssignmentManager;
    }

    /**
     * Writes the available and selected local shares of the requested host
     * device as JSON to the response.
     */
    public ModelAndView localSharesByDevice(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        if (LOG.isInfoEnabled()) {
            LOG.info("Inside LocalSharesController:localSharesByDevice");
        }

        String selectedHostDeviceId = request
                .getParameter("selectedHostDeviceID");
        // The "selectedHostDeviceID" parameter must be present and numeric. A missing or
        // non-numeric value makes parseInt throw NumberFormatException before any lookup.
        int deviceId = Integer.parseInt(selectedHostDeviceId);

        Map map = new HashMap<>();
        List availLocalShares = localSharesAssignmentManager.getLocalShares(
                deviceId, false);
        List selectedLocalShares = localSharesAssignmentManager.getLocalShares(
                deviceId, true);
        map.put("availableShares", availLocalShares);
        map.put("selectedShares", selectedLocalShares);
        map.put("selectedHostDeviceId", new Integer(deviceId));

        // For device 42, the body has the form
        // {"availableShares":[...],"selectedShares":[...],"selectedHostDeviceId":42}, with each
        // share serialized by json-lib.
        JSONObject jsonObject = JSONObject.fromObject(map);
        PrintWriter writer = response.getWriter();
        response.setContentType("text/txt");
        try {
            writer.print(jsonObject.toString());
            writer.flush();
        } finally {
            writer.close();
        }
        // Returning null tells Spring that the response is already written and no view should be
        // rendered.
        return null;
    }
}
