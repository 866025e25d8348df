/*
 * Starts move or copy actions on files picked from a report. The chooseAction state collects the
 * chosen rows and the repository list for the action form, and cancel returns to the report view.
 * Any other state parses each submitted file row and groups the rows into one FileAction per
 * executing device. Each device is checked for reachability once before its file rule action is
 * recorded. Actions for unreachable devices are dropped, and the rest go to a FileActionManager
 * that is started before the report page is shown.
 */
package com.melnoto.servlets;

import com.melnoto.domain.Device;
import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.FARepMetaData;
import com.melnoto.domain.FARepository;
import com.melnoto.domain.rule.file.FileAction;
import com.melnoto.domain.rule.file.FileActionManager;
import com.melnoto.domain.rule.file.FileRulesMetaData;
import com.melnoto.utils.net.http.HttpException;
import com.melnoto.utils.net.http.HttpUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileActionServlet extends AbstractProfilerServlet implements ServerConstants{
    
    private static final Log LOG = LogFactory.getLog("profiler");
    
    public FileActionServlet(){
        super();
    }
    
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, Exception {
        String state = request.getParameter("state");
        
        // state is required, because equals is called on it directly, so a request without it
        // fails with a NullPointerException.
        if (state.equals("chooseAction")) {
            String rowsStr = request.getParameter("rows");
            String reportTimeStamp = request.getParameter("reportTimeStamp");
            int rows = Integer.parseInt(rowsStr);
            String value = null;
            List values = new ArrayList();
            // Fields are numbered action0 to action(rows-1). Blank or absent ones are skipped, so
            // values holds only the chosen rows, in order.
            for(int i=0; i<rows; i++){
                value = request.getParameter("action"+i);
                
                if(value != null && value.length() > 0){
                    values.add(value);
                }
            }
            
            List faReps = FARepMetaData.getRepositoryList();
            request.setAttribute("allFAReps", faReps);
            
            request.setAttribute("values", values);
            request.setAttribute("reportTimeStamp", reportTimeStamp);
            
            String url = "/jsp/FileAction.jsp";
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            
            return;
            
        } else if (state.equals("cancel")) {
            String reportTimeStamp = request.getParameter("reportTimeStamp");
            
            request.setAttribute("reportTimeStamp", reportTimeStamp);
            
            String url = "/jsp/FileAction.jsp?state=report";
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            
            return;
            
        } else {
            List lstAgentsDown = new ArrayList();
            List lstAgentsUp = new ArrayList();
            String actionType = null;
            String destIp = null;
            String destShare = null;
            String destExport = null;
            String destPath = null;
            // For any actionChoice other than 2 or 5, this stays -1 and the dest fields stay null,
            // so the FileAction is built with no destination.
            int nSelectedFARep = -1;
            
            String reportTimeStamp = request.getParameter("reportTimeStamp");
            String rowsStr = request.getParameter("rows");
            int rows = Integer.parseInt(rowsStr);
            String actionChoiceStr = request.getParameter("actionChoice");
            int actionChoice = Integer.parseInt(actionChoiceStr);
            
            String selectedFARep = "";
            
            switch (actionChoice) {
                
                // move to a repository
                case 2 :
                    selectedFARep = request.getParameter("selectedFARepMove");
                    nSelectedFARep = Integer.parseInt(selectedFARep);
                    FARepository faRepository = FARepMetaData.getFARepository(nSelectedFARep);
                    // actionType keeps the raw choice string, but only actionChoice, the parsed
                    // int, is passed to FileAction.
                    actionType = request.getParameter("actionChoice");
                    destIp = faRepository.getIpAddress();
                    destShare = faRepository.getShareName();
                    destExport = faRepository.getExportName();
                    destPath = faRepository.getPath();
                    break;
                    
                // copy to a repository
                case 5 :
                    selectedFARep = request.getParameter("selectedFARepCopy");
                    nSelectedFARep = Integer.parseInt(selectedFARep);
                    faRepository = FARepMetaData.getFARepository(nSelectedFARep);
                    actionType = request.getParameter("actionChoice");
                    destIp = faRepository.getIpAddress();
                    destShare = faRepository.getShareName();
                    destExport = faRepository.getExportName();
                    destPath = faRepository.getPath();
                    break;
                    
                default:
                    break;
            }
            
            HashMap fileMap = new HashMap();
            
            String value = null;
            String devId = null;
            String dataDevId = null;
            String proxyDevId = null;
            String fileIdent = null;
            String ruleId = null;
            String absLink = null;
            String relLink = null;
            String fileSystemId = null;
            String fsType = "local_fs";
            
            FileAction fileAction = null;
            
            // Rows here are numbered one-based from value1 to valueN, unlike the zero-based
            // actionN fields of chooseAction.
            for (int i = 0; i < rows; i++) {
                value = request.getParameter("value" + (i + 1));
                
                // Each row packs seven fields separated by ##tt##, in this order: data device,
                // proxy device, rule id, file identifier, absolute link, relative link and file
                // system id.
                String [] frValues = value.split("##tt##");
                
                devId = frValues[0];
                // Ids that are absent, empty or the text "null" become "0" so parseInt does not
                // fail, and a proxy of "0" is treated as local.
                if (devId == null || devId.equals("null") || devId.equals("")) {
                    devId = "0";
                }
                // dataDevId keeps the device that owns the file, because devId may be replaced by
                // the proxy below.
                dataDevId = devId;
                
                proxyDevId = frValues[1];
                if (proxyDevId == null || proxyDevId.equals("null") || proxyDevId.equals("")) {
                    proxyDevId = "0";
                }
                
                ruleId = frValues[2];
                if (ruleId == null || ruleId.equals("null") || ruleId.equals("")) {
                    ruleId = "0";
                }
                
                fileIdent = frValues[3];
                
                absLink = frValues[4];
                relLink = frValues[5];
                fileSystemId = frValues[6];
                
                String path = absLink;
                fsType = "local_fs";
                String ipAddress = "N/A";
                String shareName = "N/A";
                String exportName = "N/A";
                int remoteShareDeviceId = -1;
                Device d = null;
                
                // A file reached through a different proxy device is a remote share. Its relative
                // link becomes the path, its file system id serves as both share and export name,
                // and the owner's IP is looked up. A row starting 12##tt##7##tt##3 is therefore
                // remote_share and grouped under device 7. With proxy 0 or 12 it stays local_fs,
                // using the absolute link and N/A address fields.
                if (!proxyDevId.equals("0") && !proxyDevId.equals(devId)) {
                    fsType = "remote_share";
                    path = relLink;
                    shareName = fileSystemId;
                    exportName = fileSystemId;
                    d = DeviceMetaData.getDevice(Integer.parseInt(devId));
                    if (d != null) {
                        
                        // For a VMware VM the address comes from a separate lookup and its device
                        // id is passed on as remoteShareDeviceId. For other devices that id stays
                        // -1.
                        if ("VMware VM".equals(d.getOs())) {
                            ipAddress = DeviceMetaData.getIpAddressForVirtualMachine(d.getDeviceId());
                            remoteShareDeviceId = d.getDeviceId();
                        } else {
                            ipAddress = d.getDeviceIPAdress();
                        }
                    }
                    devId = proxyDevId;
                }
                
                // Files are grouped by the executing device id string, so several rows for one
                // agent share a single FileAction. Its rule id and destination come from the first
                // row seen for that device.
                fileAction = (FileAction) fileMap.get(devId);
                
                if (fileAction == null ) {
                    
                    fileAction = new FileAction(Integer.parseInt(devId), Integer.parseInt(ruleId),
                            destIp, destShare, destExport, destPath, actionChoice);
                    fileMap.put(devId, fileAction);
                }
                
                // The same timestamp is used for this file's location string and for its
                // copyFileRuleAction call.
                long time = System.currentTimeMillis();
                
                // The location string is added to the device's action before reachability is
                // known. If the device proves unreachable, the whole action is removed after the
                // loop.
                String fileString = FileAction.constructLocationString(time, fileIdent, fsType,
                        ipAddress, shareName, exportName, path, remoteShareDeviceId);
                
                if(LOG.isDebugEnabled()) {
                    LOG.debug("fileString = " + fileString);
                }
                ((FileAction)fileMap.get(devId)).addFile(fileString);
                
                // One more check, if the device is down
                // do not perform the action for the file associated to this device
                if (lstAgentsDown.contains(devId)) {
                    LOG.info(" Not executing actions on deviceId "+dataDevId+". Device is down");
                } else if (lstAgentsUp.contains(devId)) {
                    FileRulesMetaData.copyFileRuleAction(Integer.parseInt(dataDevId), Integer.parseInt(ruleId),
                            fileIdent, time);
                } else {
                    // Each device is probed at most once per request, and the outcome is cached in
                    // lstAgentsUp or lstAgentsDown under the same id string used by fileMap. The
                    // device is fetched by the executing id, which is the proxy for remote shares,
                    // while the rule action is recorded against dataDevId.
                    Device device = DeviceMetaData.getDevice(Integer.parseInt(devId), false);
                    URI uri = DeviceMetaData.getDeviceURI(device);
                    try {
                        HttpUtils.isAlive(uri);
                        lstAgentsUp.add(devId);
                    } catch(HttpException e) {
                        // On failure continue skips this row's copyFileRuleAction, and later rows
                        // for the same device hit the cached down entry.
                        lstAgentsDown.add(devId);
                        LOG.info(" Not executing actions on deviceId "+dataDevId+". Device is down");
                        continue;
                    }
                    FileRulesMetaData.copyFileRuleAction(Integer.parseInt(dataDevId), Integer.parseInt(ruleId),
                            fileIdent, time);
                }
            }
            
            // If the device is down
            // do not keep a file action for the device
            LOG.info(" Removing these agents from file action list "+lstAgentsDown.toString());
            // Drops the grouped action of every unreachable device, so none of their files are
            // acted on.
            Iterator it = lstAgentsDown.iterator();
            while (it.hasNext()) {
                String removeDev = (String) it.next();
                fileMap.remove(removeDev);
            }
            
            String url = null;
            
            List fileActions = new ArrayList(fileMap.values());
            
            // If every device was down, or rows was 0, nothing is started and the error view is
            // shown with the repository list reloaded for the form.
            if(!fileActions.isEmpty()) {
                FileActionManager fam = new FileActionManager(fileActions);
                fam.start();
                url = "/jsp/FileAction.jsp?state=report";
            } else {
                List faReps = FARepMetaData.getRepositoryList();
                request.setAttribute("allFAReps", faReps);
                url = "/jsp/FileAction.jsp?state=error";
            }
            
            request.setAttribute("reportTimeStamp", reportTimeStamp);
            
            ServletContext context  = getServletContext();
            RequestDispatcher rd = context.getRequestDispatcher(url);
            rd.forward(request, response);
            return;
            
        }
    }
}
