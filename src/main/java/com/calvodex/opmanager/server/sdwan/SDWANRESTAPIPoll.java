/*
 * Polls SD-WAN REST APIs for one polled data item, extending the generic REST poller with
 * per-group request rewriting and response routing. login first reuses a per-host local context or
 * the cookie and token cached in SDWANPollHandler; otherwise it builds the group's discovery
 * connector by reflection and caches the auth values that connector fills. preProcessAPI skips
 * removed or unmanaged agents, then sets headers, device ids, time windows, JSON bodies and
 * absolute URLs by group. processResponse checks for a failed-login page first; after a re-login
 * it reruns processRequest and saveData and drops the stale reply. Otherwise it routes the
 * response to SDWANPollHandler and keeps the map in the inherited resultObj, which saveData writes
 * out.
 */
package com.calvodex.opmanager.server.sdwan;

import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.simulatedata.SimulateData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIConstants;
import com.calvodex.opmanager.server.restapi.RESTAPIContainer;
import com.calvodex.opmanager.server.restapi.RESTAPIDiscoveryConnector;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;
import com.calvodex.opmanager.server.restapi.RESTAPIPoll;
import com.calvodex.opmanager.server.restapi.RESTAPIResult;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDWANRESTAPIPoll extends RESTAPIPoll
{
    /**
     * Holds auth header values by name; login replaces it either with the per-host map cached in
     * SDWANPollHandler or with a fresh map that the connector fills.
     */
    private Map<String, String> authParam = new HashMap<String, String>();

    /**
     * Counts re-logins made from checkReponseAndResend. It is set back to 0 when the outermost call
     * of that method returns, not by the calls nested in its re-run.
     */
    private int resendCounter = 0;

    /**
     * Topology API used by preProcessAPI to look up the ManagedObject of the agent; the
     * constructor does not return until it is set.
     */
    private TopoAPI tApi;

    /**
     * Polled data names that, in the "CiscoSDWAN" group, get the system IP appended as a deviceId
     * query parameter when the request has no deviceId parameter.
     */
    private static final List<String> SDWANDEV_PERFMON_LIST = new ArrayList<String>(Arrays.asList("api-cSDCPUUtilization", "api-cSDMemoryUtilization"));

    /**
     * Read once per instance; when it and simulateSDWAN are both on, no real API is called and the
     * auth-failure check returns at once.
     */
    boolean onlineDemo = OnLineDemoXMLParser.getInstance().isOnLineDemo();

    public SDWANRESTAPIPoll(PolledData pd)
    {
        super(pd);
        // Asks NmsUtil for the TopoAPI every 100 ms until it gives one, with no limit on attempts;
        // an interrupted sleep is ignored and the loop goes on.
        while(tApi == null)
        {
            tApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            try
            {
                Thread.sleep(100);
            }
            catch(Exception e){}
        }
    }

    @Override
    public String login() throws Exception
    {
        // A local context stored for this host ends login at once, with no auth headers set on the
        // builder.
        builder.localContext = SDWANPollHandler.getInstance().getLocalContext(builder.host);
        if(builder.localContext != null)
        {
            return "success";
        }

        // Cached cookie and XSRF token go into the builder headers; replaceRequestHeaders later
        // copies them to each request as Cookie and X-XSRF-TOKEN.
        authParam = SDWANPollHandler.getInstance().getAuthParam(builder.host);
        if (authParam != null && !authParam.isEmpty()){
            String cookie = authParam.get("CiscoSDWAN-cookie");
            String token = authParam.get("CiscoSDWAN-XSRFToken");
            builder.requestHeaders.put("CiscoSDWAN-cookie",cookie);
            builder.requestHeaders.put("CiscoSDWAN-XSRFToken", token);
            return "success";
        }

        // For the "stat" item the group comes from the inherited type field, not the item's own
        // group; preProcessAPI makes the same choice so both agree on the group.
        boolean isStatPD = "stat".equals(pd.getName());
        String groupName = isStatPD ? type : pd.getGroupName();
        String connectorName = RESTAPIConstants.getConnector(groupName);
        if (groupName == null || connectorName == null)
        {
            throw new Exception("not supported connector "+groupName);
        }
        // The connector needs a public no-argument constructor; its login fills the new map, which
        // is cached for the host whatever the response, so the next login for this host takes the
        // cached path above.
        RESTAPIDiscoveryConnector connector = (RESTAPIDiscoveryConnector)Class.forName(connectorName).newInstance();
        authParam = new HashMap<String, String>();
        String response = connector.login(builder, authParam);
        SDWANPollHandler.getInstance().setAuthParam(builder.host,authParam);
        
        return response;
    }

    @Override
    public boolean logout() throws Exception
    {
        // Only drops the builder reference; no request is sent and the result is always true.
        if (builder != null)
        {
            builder = null;
        }
        return true;
    }

    @Override
    public String getPollUsing(String reportServer) throws Exception
    {
        return SDWANUtil.getInstance().getPollUsing(reportServer);
    }

    @Override
    public Map<String, Object> getRESTAPICredentialDetails(String reportServer, String groupName) throws Exception
    {
        // The group name is not used; details are looked up by the report server alone.
        return CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(reportServer);
    }

    private void replaceRequestHeaders(RESTAPIObject restAPIObj)
    {
        // Must run after login has filled the builder headers; if it has not, the request headers
        // receive whatever get returns for the missing names.
        restAPIObj.requestHeaders.put("Cookie", builder.requestHeaders.get("CiscoSDWAN-cookie"));
        restAPIObj.requestHeaders.put("X-XSRF-TOKEN", builder.requestHeaders.get("CiscoSDWAN-XSRFToken"));
    }

    @Override
    protected void preProcessAPI(RESTAPIObject restAPIObj, PolledData pd)
    {
        // An agent that is neither a registered entity nor a device returns here, leaving the
        // request as configured.
        if(!SDWANUtil.getInstance().isSDWANEntity(pd.getAgent()) && !SDWANUtil.getInstance().isSDWANDevice(pd.getAgent()))
        {
            RESTAPILogger.critical("SDWANRESTAPIPoll has been skipped because SDWANEntity is removed MoName>>"+pd.getAgent());
            return;
        }

        if(SDWANUtil.getInstance().isSDWANEntity(pd.getAgent()))
        {
            try
            {
                ManagedObject sdEntityMO = tApi.getByName(pd.getAgent());
                // Entities are skipped when unmanaged or in state 4 or 5; a failed lookup is
                // printed and rewriting goes on as if the check passed.
                if(sdEntityMO != null && (!sdEntityMO.getManaged() || sdEntityMO.getState() == 5 || sdEntityMO.getState() == 4))
                {
                    RESTAPILogger.critical("SDWANRESTAPIPoll has been skipped because SDWANEntity is Unmanaged>"+pd.getAgent()+" Managed "+sdEntityMO.getManaged()+" State "+sdEntityMO.getState());
                    return;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if(SDWANUtil.getInstance().isSDWANDevice(pd.getAgent()))
        {
            try
            {
                ManagedObject sdDeviceMO = tApi.getByName(pd.getAgent());
                // Devices use the same rule as entities, with state 7 also causing a skip.
                if(sdDeviceMO != null && (!sdDeviceMO.getManaged() || sdDeviceMO.getState() == 7 || sdDeviceMO.getState() == 5 || sdDeviceMO.getState() == 4))
                {
                    RESTAPILogger.critical("SDWANRESTAPIPoll has been skipped because SDWAN device is Unmanaged>"+pd.getAgent()+" Managed "+sdDeviceMO.getManaged()+" Device State"+sdDeviceMO.getState());
                    return;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        boolean isStatPD = "stat".equals(pd.getName());
        String groupName = isStatPD ? type : pd.getGroupName();

        // Group names are compared exactly here and in the "VCSDWAN" branch, but without case for
        // "ArubaSDWAN".
        if (groupName.equals("CiscoSDWAN"))
        {
            replaceRequestHeaders(restAPIObj);

            // The MO id maps to a system IP; if the request already carries a deviceId parameter,
            // both that value and the "$deviceId" placeholder in the URL become the system IP, so
            // ".../$deviceId/x" turns into ".../<system IP>/x".
            long deviceMOID = MODBUtil.getInstance().getMoID(pd.getAgent());//entityID  or deviceId
            String systemIP = SDWANDBHandler.getInstance().getSystemIP(deviceMOID);
            if(restAPIObj.requestParams.get("deviceId") != null)
            {
                restAPIObj.requestParams.put("deviceId", systemIP);
                restAPIObj.url = restAPIObj.url.replace("$deviceId", systemIP);
            }
            else if(SDWANDEV_PERFMON_LIST.contains(pd.getName()))
            {
                restAPIObj.url = restAPIObj.url+"?deviceId="+systemIP;
            }
            // The tunnels API is raised to 10000 rows, either by overwriting an existing limit
            // parameter or by appending a query string that starts with '?'.
            if ("tunnels".equals(restAPIObj.apiName))
            {
                if(restAPIObj.requestParams.get("limit") != null)
                {
                    restAPIObj.requestParams.put("limit", 10000);
                }
                else
                {
                    restAPIObj.url = restAPIObj.url+"?limit=10000";
                }
            }
        }
        if (groupName.equalsIgnoreCase("ArubaSDWAN"))
        {
            JSONObject requestBodyObj = new JSONObject();
            JSONArray requestBodyArr = new JSONArray();
            long deviceMOID = MODBUtil.getInstance().getMoID(pd.getAgent());
            long currTime = System.currentTimeMillis();
            // Tunnel policies send a JSON array of {"nePk": id}: one entry per managed device UUID
            // for an entity, or just the device's own UUID; with no ids the method returns before
            // any parameter is set.
            if (SDWANConstants.ARUBA_TUNNEL_PD.contains(pd.getPolicyName()))
            {
                ArrayList<String> managedKeyIds = new ArrayList<String>();
                if (SDWANUtil.getInstance().isSDWANEntity(pd.getAgent()))
                {
                    managedKeyIds = SDWANDBHandler.getInstance().getManagedDevices(deviceMOID, "UUID");
                }
                else
                {
                    String uuid = SDWANDBHandler.getInstance().getUUID(pd.getAgent());
                    if(uuid != null){
                        managedKeyIds.add(uuid);
                    }
                }
                if (managedKeyIds == null || managedKeyIds.isEmpty())
                {
                    return;
                }
                for (String keyID: managedKeyIds){
                    JSONObject obj = new JSONObject();
                    obj.put("nePk", keyID);
                    requestBodyArr.put(obj);
                }
                String metric = null;
                // The metric comes from the item's name; any other tunnel name returns here, so
                // the body built above is never assigned.
                if ("api-SPSDTJitter".equals(pd.getName()))
                {
                    metric = "jitter";
                }
                else if ("api-SPSDTLatency".equals(pd.getName()))
                {
                    metric = "latency";
                }
                else if ("api-SPSDTPacketLoss".equals(pd.getName()))
                {
                    metric = "loss";
                }
                else
                {
                    return;
                }
                restAPIObj.requestParams.put("granularity", "minute");
                restAPIObj.requestParams.put("overlay", "all");
                restAPIObj.requestParams.put("metric", metric);
                // The window is in seconds: endTime is now divided by 1000 and startTime lies one
                // period earlier, 900 seconds when the period is 0. Example: now 2,000,000 ms and
                // period 0 give endTime 2000 and startTime 1100.
                long endTime = currTime / 1000;
                int period = pd.getPeriod();
                period = period !=0 ? period : 15*60;
                long startTime = endTime - period;
                restAPIObj.requestParams.put("startTime", startTime);
                restAPIObj.requestParams.put("endTime", endTime);
                restAPIObj.requestBody = requestBodyArr.toString();
                restAPIObj.requestHeaders.put("content-type", "application/json");
            }
            // These two APIs post {"ids": [...]} with the managed device UUIDs of the agent's MO;
            // an empty list returns before the POST URL is made absolute below.
            if(restAPIObj.apiName.equals("tunnelStatus") || restAPIObj.apiName.equalsIgnoreCase("underLay")){
                long sdwanMoid = MODBUtil.getInstance().getMoID(pd.getAgent());
                ArrayList<String> managedKeyIds = SDWANDBHandler.getInstance().getManagedDevices(sdwanMoid, "UUID");
                if (managedKeyIds == null || managedKeyIds.isEmpty())
                {
                    return;
                }
                requestBodyObj.put("ids", managedKeyIds);
                restAPIObj.requestBody = requestBodyObj.toString();
                restAPIObj.requestHeaders.put("content-type", "application/json");
            }

            // CPU and memory polls fill {nePk} in the URL with the device UUID; "time" is one
            // minute back in milliseconds for CPU and 0 for memory.
            if(pd.getPolicyName().equalsIgnoreCase("api-SPSDCPUUtilization") || pd.getPolicyName().equalsIgnoreCase("api-SPSDMemoryUtilization")){
                String devicenePk = SDWANDBHandler.getInstance().getUUID(pd.getAgent());

                Long time = 0L;
                if(pd.getPolicyName().equalsIgnoreCase("api-SPSDCPUUtilization"))
                {
                    time = System.currentTimeMillis() - (1*60*1000);
                }
                restAPIObj.requestParams.put("time", time);
                restAPIObj.url = restAPIObj.url.replace("{nePk}", devicenePk);
                restAPIObj.requestHeaders.put("content-type", "application/json");
            }

            // Only POST URLs without "://" get the builder's connect URL as a prefix; other
            // methods keep their URL as configured.
            if (restAPIObj.method.equals("POST") && (restAPIObj.url.indexOf("://") == -1))
            {
                restAPIObj.url = builder.connectUrl + restAPIObj.url;
            }
        }

        // sdwanDevice is set only when the agent is a device; for a device the entity is found
        // through the device's SDWAN id.
        if (groupName.equals("VCSDWAN"))
        {
            JSONObject requestBodyObj = new JSONObject();
            long deviceMOID = MODBUtil.getInstance().getMoID(pd.getAgent());
            SDWANEntity sdwanEntity = null;
            SDWANDevice sdwanDevice = null;
            if(SDWANUtil.getInstance().isSDWANEntity(pd.getAgent()))
            {
                sdwanEntity = SDWANUtil.getInstance().getSDWANEntity(deviceMOID);
            }
            else
            {
                sdwanDevice = SDWANUtil.getInstance().getSDWANDevice(deviceMOID);
                sdwanEntity = SDWANUtil.getInstance().getSDWANEntity(sdwanDevice.getSDWANID());
            }

            // Monitor policies carry both the enterprise id and the edge UUID in the body.
            if (SDWANConstants.VELOCLOUD_SDWAN_MONITORS.contains(pd.getPolicyName()))
            {
                requestBodyObj.put("enterpriseId", sdwanEntity.getEnterpriseID());
                requestBodyObj.put("edgeId", sdwanDevice.getUUID());
            }
            // edgeLinkMetrics wraps the enterprise id in an "enterprises" list; otherwise the
            // "stat" item sends a single enterpriseId, and every other item keeps only what the
            // policy check added, possibly an empty object.
            if(restAPIObj.apiName.equalsIgnoreCase("edgeLinkMetrics"))
            {
                ArrayList<String> arr = new ArrayList<String>();
                arr.add(sdwanEntity.getEnterpriseID());
                requestBodyObj.put("enterprises", arr);
            }
            else if("stat".equals(pd.getName())){
                requestBodyObj.put("enterpriseId", sdwanEntity.getEnterpriseID());
            }
            restAPIObj.requestBody = requestBodyObj.toString();
            restAPIObj.requestHeaders.put("content-type", "application/json");
            // The Authorization header is copied from the builder only when login set one.
            if(builder.requestHeaders.get("Authorization") != null){
                restAPIObj.requestHeaders.put("Authorization",builder.requestHeaders.get("Authorization"));
            }
            if (restAPIObj.method.equals("POST") && (restAPIObj.url.indexOf("https://") == -1))
            {
                restAPIObj.url = builder.connectUrl + restAPIObj.url;
            }
        }
    }

    @Override
    protected Map<String, RESTAPIResult> processResponse(RESTAPIObject restAPIObj, String responseContent)
    {
        // These editions get null before any response handling.
        if (NmsUtil.isFreeEdition || NmsUtil.isOPMLiteEdition || NmsUtil.isOPMStandardEdition) return null;
        // Outside demo and simulation, a null or empty reply gives an empty result map; in those
        // modes the empty string passed by processCategoryPoller reaches the handlers.
        if(!onlineDemo && !SimulateData.getInstance().simulateSDWAN && (responseContent == null || responseContent.isEmpty()))
        {
            return new HashMap<String, RESTAPIResult>();
        }
        // On an auth failure the re-login and rerun have already happened inside the check; null
        // is returned so the failed reply is not parsed.
        boolean resend = checkReponseAndResend(responseContent);
        if (resend)
        {
            RESTAPILogger.debug("SDWANRESTAPIPoll resend " + restAPIObj.apiName);
            return null;
        }
        SDWANPollHandler pollHandler = SDWANPollHandler.getInstance();
        boolean isStatPD = "stat".equals(pd.getName());
        // The "stat" item routes by API name; only SPOLL assigns resultObj and then runs the
        // category pollers, so the other branches return resultObj as earlier calls left it.
        if(isStatPD)
        {
            if("siteHealth".equals(restAPIObj.apiName))
            {
                pollHandler.handleSitePoll(restAPIObj,responseContent, pd);
            }
            else if ("tunnels".equals(restAPIObj.apiName) || "tunnelStatus".equals(restAPIObj.apiName) || "underLay".equals(restAPIObj.apiName))
            {
                pollHandler.handleTunnelPoll(restAPIObj, responseContent, pd);
            }
            else if ("SPOLL".equalsIgnoreCase(restAPIObj.apiName))
            {
                resultObj = pollHandler.handleStatusPoll(restAPIObj, responseContent, pd);
                processCategoryPoller();
            }
            else if("edgeLinkMetrics".equalsIgnoreCase(restAPIObj.apiName))
            {
                pollHandler.handleWanLinksPoll(responseContent, pd);
            }
            return resultObj;
        }
        // Other items route by API group; an unmatched group leaves resultObj unchanged.
        switch (restAPIObj.apiGroup)
        {
            case "CiscoSDWAN":
                resultObj = pollHandler.handleCiscoMonitors(restAPIObj,responseContent, pd);
                break;
            case "ArubaSDWAN":
                resultObj = pollHandler.handleArubaMonitors(restAPIObj,responseContent, pd);
                break;
            case "VCSDWAN":
                resultObj = pollHandler.handleVeloCloudMonitors(restAPIObj,responseContent, pd);
                break;
        }
        return resultObj;
    }

    @Override
    protected boolean saveData()
    {
        try
        {
            PollAPI pollAPI = (PollAPI)NmsUtil.getAPI("PollAPI");
            // Tunnel items are stored here: resultObj maps poll name to a result whose dataMap
            // maps MO name to instance to value, and each value is set on colInfo against the
            // polled data found for that poll and MO.
            if(SDWANConstants.ARUBA_TUNNEL_PD.contains(pd.getName()) || SDWANConstants.CISCO_TUNNEL_PD.contains(pd.getName()) || SDWANConstants.VELOCLOUD_TUNNEL_PD.contains(pd.getName()))
            {
                Iterator iter = resultObj.keySet().iterator();
                while(iter.hasNext())
                {
                    String pollName = (String)iter.next();
                    RESTAPIResult result = resultObj.get(pollName);
                    Map data = result.dataMap;

                    Iterator dataIter = data.keySet().iterator();
                    while(dataIter.hasNext()){
                        String moName = (String)dataIter.next();
                        Map instanceVsData = (Map)data.get(moName);

                        // Null when the lookup throws; colInfo's agent is switched to the MO
                        // before its values are set.
                        PolledData devPD = getPolledDataForMonitor(moName, pollName);
                        colInfo.setAgent(moName);

                        // dataType 1 means Long values, anything else Double; a value of the other
                        // type throws a ClassCastException that the catch below prints, ending the
                        // save early.
                        if (result.dataType == 1)
                        {
                            for (Object instance : instanceVsData.keySet())
                            {
                                String instanceStr = instance.toString();
                                long value = (Long)instanceVsData.get(instanceStr);
                                colInfo.setValue(devPD, value, instanceStr);
                            }
                        }
                        else
                        {
                            for (Object instance : instanceVsData.keySet())
                            {
                                String instanceStr = instance.toString();
                                double value = (Double)instanceVsData.get(instanceStr);
                                colInfo.setValue(devPD, value, instanceStr);
                            }
                        }
                    }
                }
                // After storing, the item's last time becomes now and its next time now plus the
                // period in seconds times 1000; with period 300 the next time is now + 300000 ms.
                colInfo.getAllPolledData();
                StoreData storeData = new StoreData(colInfo);
                long currentTime=System.currentTimeMillis();
                pd.setLastTimeValue(currentTime);
                pd.setTimeVal(currentTime+(pd.getPeriod()*1000));
                pollAPI.modifyPoll(pd, false);
            }
            else
            {
                super.saveData();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returns true even when the save threw and the exception was only printed.
        return true;
    }

    /**
     * Decides auth failure from either marker text in the reply; a null reply throws inside the
     * try, is printed and counts as no failure.
     */
    private boolean checkReponseAndResend(String responseContent)
    {
        boolean authFailed = false;
        boolean outermost = resendCounter == 0;
        try
        {
            if(onlineDemo && SimulateData.getInstance().simulateSDWAN){
                return authFailed;
            }
            if(responseContent.contains("id=\"errorMessageBox\"") || responseContent.contains("You are not authenticated."))
            {
                authFailed = true;
            }
            // Allows re-logins while the counter is 0, 1 or 2, so at most three per outermost
            // call. Clearing the cached auth and local context first forces login through the
            // connector. The rerun can reach this method again through processResponse, and those
            // nested calls add to the count without resetting it.
            if(authFailed && resendCounter <= 2)
            {
                resendCounter++;
                SDWANPollHandler.getInstance().clearAuthParam(builder.host);
                SDWANPollHandler.getInstance().clearLocalContext(builder.host);
                String loginMessage = login();
                RESTAPILogger.debug("SDWANRESTAPIPoll loginMessage " + loginMessage + "[" + pd.getName() + "] ");
                if (loginMessage != null && loginMessage.equalsIgnoreCase("success"))
                {
                    processRequest();
                    saveData();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        if (outermost)
        {
            resendCounter = 0;
        }
        return authFailed;
    }

    @Override
    public void processRequest() throws Exception
    {
        // Every apiMap entry is checked: VeloCloud tunnel names and "api-VCSDTStatus" use the
        // custom tunnel path, and the superclass method is called once for every other entry.
        Iterator<Long> iter = apiMap.keySet().iterator();
        while (iter.hasNext())
        {
            Long pdID = iter.next();
            RESTAPIObject apiObj = apiMap.get(pdID);
            if (SDWANConstants.VELOCLOUD_TUNNEL_PD.contains(apiObj.apiName) || "api-VCSDTStatus".equalsIgnoreCase(apiObj.apiName) ) //VCSDWAN
            {
                processVeloCloudTunnelPolling();
            }
            else
            {
                super.processRequest();
            }
        }
    }

    public void processCategoryPoller()
    {
        String responseContent;
        try
        {
            // Each category poller is rewritten and executed unless demo or simulation is on,
            // where an empty reply goes to processResponse instead; any exception skips the WAN
            // link poll too.
            Iterator<RESTAPIObject> categoryItr = childAPIMap.get("CategoryPollers").iterator();
            while(categoryItr.hasNext())
            {
                RESTAPIObject restAPIObj = categoryItr.next();
                responseContent = "";
                if (!onlineDemo && !SimulateData.getInstance().simulateSDWAN)
                {
                    preProcessAPI(restAPIObj, pd);
                    responseContent = executeAPI(restAPIObj);
                }
                processResponse(restAPIObj, responseContent);
            }

            processWanLinkStatusPoller();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }



    public void processWanLinkStatusPoller()
    {
        try
        {
            // WAN link status is polled only for the "ArubaSDWAN" type; the container class is
            // built by reflection with "wanLinks" as its only argument.
            if(!type.equalsIgnoreCase("ArubaSDWAN"))
            {
                return;
            }
            String containerName = RESTAPIConstants.getContainer(type);
            if (containerName == null)
            {
                throw new Exception("not supported container containerName " + containerName + " " + type);
            }
            Class<?> containerClass = Class.forName(containerName);
            Constructor<RESTAPIContainer> containerConstructor = (Constructor<RESTAPIContainer>)containerClass.getDeclaredConstructor(String.class);
            containerConstructor.setAccessible(true);

            RESTAPIContainer container = containerConstructor.newInstance("wanLinks");
            Map<String, RESTAPIObject> wanLinksAPI = container.getAPIs();
            if (wanLinksAPI == null || wanLinksAPI.isEmpty())
            {
                return;
            }
            // The URL template is saved first so each device's {nePk} replacement starts from it;
            // replies are parsed per device and handed to the handler as one list.
            RESTAPIObject wanLinkObj = wanLinksAPI.get("wanLinks");
            if (wanLinkObj.apiGroup.equalsIgnoreCase("ArubaSDWAN"))
            {
                ArrayList<String> managedKeyIds = new ArrayList<String>();
                if(SDWANUtil.getInstance().isSDWANEntity(pd.getAgent()))
                {
                    long sdwanMoid = MODBUtil.getInstance().getMoID(pd.getAgent());
                    managedKeyIds = SDWANDBHandler.getInstance().getManagedDevices(sdwanMoid, "UUID");
                }
                else
                {
                    String uuid = SDWANDBHandler.getInstance().getUUID(pd.getAgent());
                    if(uuid != null)
                    {
                        managedKeyIds.add(uuid);
                    }
                }
                String url = wanLinkObj.url;
                List<SDWANInterface> interfaces = new ArrayList<SDWANInterface>();
                for (String deviceID : managedKeyIds)
                {
                    wanLinkObj.url = url.replace("{nePk}", deviceID);
                    RESTAPILogger.critical("Going to execute the API " + wanLinkObj.apiName );
                    String responseContent = executeAPI(wanLinkObj);
                    List<SDWANInterface> tempList = SDWANDiscoveryUtil.getInstance().handleWanLinks(responseContent, deviceID);
                    interfaces.addAll(tempList);
                }
                SDWANPollHandler.getInstance().handleWanLinksPoll(interfaces, wanLinkObj, pd);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void processVeloCloudTunnelPolling() throws Exception
    {
        try
        {
            // The container for the item's group is built by reflection with
            // "edgePeersPathMetrics" as the argument; a missing container name throws and the
            // catch below prints it.
            String containerName = RESTAPIConstants.getContainer(pd.getGroupName());
            if (containerName == null)
            {
                throw new Exception("not supported container containerName " + containerName + " " + type);
            }
            Class<?> containerClass = Class.forName(containerName);
            Constructor<RESTAPIContainer> containerConstructor = (Constructor<RESTAPIContainer>)containerClass.getDeclaredConstructor(String.class);
            containerConstructor.setAccessible(true);

            RESTAPIContainer container = containerConstructor.newInstance("edgePeersPathMetrics");
            Map<String, RESTAPIObject> edgePeersPathMetricAPIs = container.getAPIs();
            if (edgePeersPathMetricAPIs == null || edgePeersPathMetricAPIs.isEmpty())
            {
                return;
            }

            long deviceMOID = MODBUtil.getInstance().getMoID(pd.getAgent());
            SDWANEntity sdwanEntity = null;
            SDWANDevice sdwanDevice = null;
            if(SDWANUtil.getInstance().isSDWANEntity(pd.getAgent()))
            {
                sdwanEntity = SDWANUtil.getInstance().getSDWANEntity(deviceMOID);
            }
            else
            {
                sdwanDevice = SDWANUtil.getInstance().getSDWANDevice(deviceMOID);
                sdwanEntity = SDWANUtil.getInstance().getSDWANEntity(sdwanDevice.getSDWANID());
            }

            RESTAPIObject edgePeersPathMetricsAPI = edgePeersPathMetricAPIs.get("edgePeersPathMetrics");
            // The relative URL gets the connect URL as prefix and the Authorization header is
            // copied when login set one.
            edgePeersPathMetricsAPI.url = builder.connectUrl + edgePeersPathMetricsAPI.url;
            edgePeersPathMetricsAPI.requestHeaders.put("content-type", "application/json");
            if(builder.requestHeaders.get("Authorization") != null){
                edgePeersPathMetricsAPI.requestHeaders.put("Authorization",builder.requestHeaders.get("Authorization"));
            }
            // One POST is sent per peer logical id of this edge, each body naming edge, enterprise
            // and peer; the tunnels parsed from every reply are gathered into one list.
            ArrayList<String> destList = SDWANDBHandler.getInstance().getPeerLogicalIDForEdgeID(sdwanEntity.getSDWANID(), sdwanDevice.getUUID());
            List<SDWANTunnel> tunnels = new ArrayList<SDWANTunnel>();
            for (String destLogicalID : destList)
            {
                JSONObject requestBodyObj = new JSONObject();
                requestBodyObj.put("edgeId", sdwanDevice.getUUID());
                requestBodyObj.put("enterpriseId", sdwanEntity.getEnterpriseID());
                requestBodyObj.put("peerLogicalId", destLogicalID);
                edgePeersPathMetricsAPI.requestBody = requestBodyObj.toString();
                RESTAPILogger.debug("Going to execute the API " + edgePeersPathMetricsAPI.apiName);
                String responseContent = executeAPI(edgePeersPathMetricsAPI);
                RESTAPILogger.debug("Going to process API response in VeloCloudSDWANRESTAPIDiscoveryConnector " + edgePeersPathMetricsAPI.apiName + ">>responseContent::" + responseContent);
                List<SDWANTunnel> tempList = SDWANDiscoveryUtil.getInstance().getVeloCloudSDWANTunnels(responseContent, sdwanDevice.getUUID());
                tunnels.addAll(tempList);
            }
            // "api-VCSDTStatus" goes to the status handler with the device, and other names to the
            // metric handler; either way the result replaces resultObj.
            if (pd.getName().equalsIgnoreCase("api-VCSDTStatus"))
            {
                resultObj = SDWANPollHandler.getInstance().handleVeloCloudTunnelStatusPolling(tunnels, pd, sdwanDevice);
            }
            else
            {
                resultObj = SDWANPollHandler.getInstance().handleVeloCloudTunnelMetricPolling(tunnels,  pd);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the polled data whose name and OID are both the poll name; returns null when the
     * lookup throws.
     */
    private static PolledData getPolledDataForMonitor(String agent, String pollName)
    {
        try
        {
            // Polled data key: name, lower-cased agent and OID joined by tabs
            String key = pollName + "\t" + agent.toLowerCase() + "\t" + pollName;
            PollAPI pollAPI = (PollAPI)OpManagerServerUtil.getAPI("PollAPI");
            return pollAPI.getPolledData(key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
