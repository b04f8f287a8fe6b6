/*
 * Each instance polls alarms for one SD-WAN entity. The constructor loads the entity's last poll
 * time from the database, creating a polling record when there is none, then gets or creates the
 * shared scheduler and queues the first run one minute later. run() builds connection and auth
 * parameters from the stored credentials and reuses a per-host session cached in SDWANPollHandler,
 * logging in only when none fits. It asks the connector for alarms since the last poll time,
 * passes them to SDWANDiscoveryHandler, and on success moves the stored poll time forward.
 * lastPollMap carries that time from one run to the next.
 */
package com.calvodex.opmanager.server.sdwan;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.restapi.RESTAPIConstants;
import com.calvodex.opmanager.server.restapi.RESTAPIDiscoveryConnector;
import com.calvodex.opmanager.server.restapi.RESTAPIHandler;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.protocol.HttpContext;

/**
 * Polls alarms for one SD-WAN entity on the shared "SDWAN_Events" scheduler. Each run queues the
 * next one, a failed run too, so polling continues until the entity is deleted.
 */
public class SDWANEventsHandler implements Runnable {
    /**
     * Set in initialize(); all handlers look up the same scheduler by its name, so this is a
     * shared instance.
     */
    Scheduler scheduler = null;
    /**
     * Keyed by sdwanID, but each instance only ever stores its own entity's key; a value of -1
     * means no poll time was recorded yet.
     */
    private Map<Long, Long> lastPollMap = new HashMap<>();
    private String sdwanName;
    private Long sdwanID;
    private Long lastPolledTime;
    /**
     * The poll time is loaded before initialize() queues the first run, so run() always finds this
     * entity's key in lastPollMap.
     */
    public SDWANEventsHandler(String sdwanName, Long sdwanID) throws Exception {
        this.sdwanName = sdwanName;
        this.sdwanID = sdwanID;
        lastPolledTime = initializeLastPollMap();
        initialize();
    }

    /**
     * Returns the cached time when present; otherwise it reads the polling row, or creates one
     * when the row is missing and caches -1 for this entity.
     */
    private Long initializeLastPollMap() throws Exception {
        long lastpolledtime = -1;
        if (lastPollMap == null) {
            lastPollMap = new HashMap<>();
        }
        if(lastPollMap.isEmpty() || !lastPollMap.containsKey(sdwanID)) {
            DataObject eventDo = SDWANDBHandler.getInstance().getEventPollingConfigurations(sdwanID);
            if(eventDo.isEmpty()) {
                SDWANUtil.getInstance().addEventPollingTime(sdwanID);
            } else {
                Row evtRow = eventDo.getRow("SDWANEventPollingConfigurations");
                lastpolledtime = (Long) evtRow.get("LASTPOLLEDTIME");
            }
            lastPollMap.put(sdwanID, lastpolledtime);
        }
        return lastPollMap.get(sdwanID);
    }

    /**
     * Whoever finds no scheduler creates and starts it; later handlers only queue their task on
     * it. The first run waits 60000 ms.
     */
    private void initialize() {
        String threadName = "SDWAN_Events";
        scheduler = Scheduler.getScheduler(threadName);
        if(scheduler == null) {
            int maxThreadNo = Scheduler.getNoOfThreadsSpecified(threadName);
            // -1 means no thread count is configured for this name, so the scheduler falls back to
            // two threads.
            if(maxThreadNo == -1) {
                maxThreadNo = 2;
            }
            scheduler = Scheduler.createScheduler(threadName, maxThreadNo);
            scheduler.start();
        }
        scheduler.scheduleTask(this, System.currentTimeMillis()+60000L);
    }

    private Map<String, Object> getCredentialDetails(String sdwanName) throws Exception {
        return CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(sdwanName);
    }

    @Override
    public void run() {
        RESTAPIDiscoveryConnector connector = null;
        Map<String, Object> responseData = new HashMap();
        long currentMillis = System.currentTimeMillis();
        String apiDeviceType = "CiscoSDWAN";
        try {
            // The entity is gone, so this returns without rescheduling and polling for it ends
            // here. The scheduler is shared with the other entities' pollers, so it is stopped
            // only when no entity is left.
            if (!SDWANUtil.getInstance().isSDWANEntity(sdwanID)) {
                if (SDWANDBHandler.getInstance().rows("SELECT 1 FROM SDWANEntity").isEmpty()) {
                    scheduler.stopThis();
                    scheduler.cleanUp();
                }
                return;
            }
            SDWANEntity entity = SDWANUtil.getInstance().getSDWANEntity(sdwanID);
            Map<String, Object> credentialDetails = getCredentialDetails(sdwanName);
            Map<String, String> connectionProps = new HashMap();
            // A missing port, protocol or timeout throws here; the catch below logs it and the run
            // is still requeued.
            String port = credentialDetails.get("port").toString();
            String protocol = credentialDetails.get("protocol").toString();
            String timeout = credentialDetails.get("timeout").toString();
            // The host comes from the entity's poll-using address, not from the credential record.
            String hostName = SDWANUtil.getInstance().getPollUsing(sdwanName);
            connectionProps.put("host", hostName);
            connectionProps.put("port", port);
            connectionProps.put("protocol", protocol);
            if (entity.getModel().equalsIgnoreCase("HPE Aruba EdgeConnect SD-WAN")) {
                apiDeviceType = "ArubaSDWAN";
            }
            connectionProps.put("apiDeviceType", apiDeviceType);
            String authType = (String) credentialDetails.get("authType");
            Map<String, String> authParams = new HashMap<>();
            // Only basic authorization maps to user auth; every other auth type is read as an API
            // key.
            if (authType.equals("RESTAPIBasicAuthorization")) {
                String userName = credentialDetails.get("userName").toString();
                String password = credentialDetails.get("password").toString();
                authParams.put("userName", userName);
                authParams.put("password", password);
                authType = "RESTAPIUserAuth";
            } else {
                String apiKey = credentialDetails.get("apiKey").toString();
                authParams.put("apiKey", apiKey);
                authType = "RESTAPIKeyAuth";
            }
            authParams.put("timeout", timeout);
            authParams.put("authType", authType);
            Map<String, Object> addnlProps = new HashMap<>();
            addnlProps.put("discoveryType", "alarms");
            // The Aruba connector also needs the managed device ids, found under the key id that
            // MODELVS_KEYID gives for this model.
            if(apiDeviceType.equalsIgnoreCase("ArubaSDWAN")){
                String keyId = SDWANConstants.MODELVS_KEYID.get(entity.getModel());
                ArrayList deviceIds = SDWANDBHandler.getInstance().getManagedDevices(sdwanID, keyId);
                addnlProps.put("sdwanID", sdwanID);
                addnlProps.put("sdwanMoName", sdwanName);
                addnlProps.put("deviceIds", deviceIds);
            }
            RESTAPIInstanceBuilder builder = RESTAPIHandler.getInstance().createInstanceBuilder(connectionProps, authParams, addnlProps);
            String connectorName = RESTAPIConstants.getConnector(apiDeviceType);
            // The connector class is looked up by name for the device type and created by
            // reflection.
            connector = (RESTAPIDiscoveryConnector) Class.forName(connectorName).newInstance();
            connector.setInstanceBuilder(builder);
            String loginMessage = null;
            // Reuse a cached session for this host when one exists, otherwise log in again
            Map<String, String> authParam = SDWANPollHandler.getInstance().getAuthParam(builder.host);
            HttpContext localContext = SDWANPollHandler.getInstance().getLocalContext(builder.host);
            // Cisco reuses the cached cookie and XSRF token, Aruba reuses the cached HttpContext.
            // Otherwise the map passed to login is cached under the host, so while it is non-empty
            // later Cisco runs take the first branch.
            if (authParam != null && !authParam.isEmpty() && "CiscoSDWAN".equalsIgnoreCase(apiDeviceType)) {
                String cookie = authParam.get("CiscoSDWAN-cookie");
                String token = authParam.get("CiscoSDWAN-XSRFToken");
                builder.requestHeaders.put("CiscoSDWAN-cookie", cookie);
                builder.requestHeaders.put("CiscoSDWAN-XSRFToken", token);
                loginMessage = "success";
            } else if (localContext != null && "ArubaSDWAN".equalsIgnoreCase(apiDeviceType)) {
                builder.localContext = localContext;
                loginMessage = "success";
            } else {
                authParam = new HashMap<>();
                loginMessage = connector.login(builder, authParam);
                SDWANPollHandler.getInstance().setAuthParam(builder.host, authParam);
            }
            // If login does not report success, or no alarm list comes back, the poll time stays,
            // so the next run asks for this run's window too.
            if (loginMessage != null && loginMessage.equalsIgnoreCase("success")) {
                builder.responseDataHolder.put("sdwanID", sdwanID);
                // Read from the map, not the field, so the window starts at the time stored by the
                // last successful run.
                lastPolledTime = lastPollMap.get(sdwanID);
                builder.responseDataHolder.put("lastPolledTime", lastPolledTime);
                connector.processRequest();
                responseData = connector.builder.responseDataHolder;
                // A response without "result" throws here and is caught; handleAlarms below is
                // called even when "alarms" is null.
                HashMap resultMap = (HashMap) responseData.get("result");
                HashMap alarms = (HashMap) resultMap.get("alarms");
                SDWANDiscoveryHandler.getInstance().handleAlarms(null, alarms);
                if (alarms != null) {
                    // currentMillis is taken when the run starts, so alarms raised while the
                    // request is in flight fall into the next window instead of being skipped.
                    SDWANUtil.getInstance().updateEventPollingTime(sdwanID, currentMillis);
                    lastPollMap.put(sdwanID, currentMillis);
                }
            }
            // Clear alerts older than ten days
            SDWANUtil.getInstance().clearAlerts((currentMillis - (10*24*60*60*1000L)));

        } catch (Exception ex) {
            // After logging, control falls through to the rescheduling below.
            ex.printStackTrace();
        }
        // A failed run is queued again too. Aruba is polled every five minutes (300000 ms) and
        // Cisco every two (120000 ms).
        if(apiDeviceType.equalsIgnoreCase("ArubaSDWAN")) {
            scheduler.scheduleTask(this, System.currentTimeMillis() + 300000);
        } else {
            scheduler.scheduleTask(this, System.currentTimeMillis() + 120000);
        }
    }
}
