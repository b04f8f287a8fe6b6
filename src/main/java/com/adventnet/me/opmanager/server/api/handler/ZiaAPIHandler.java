/*
 * Serves HTTP API endpoints for AI features: metric insights, a chat bot, per-user preferences,
 * anomaly listings, generated summaries of groups, alarms, devices, flow and firewall data, and
 * the stored settings of the generative vendors. Endpoints read servlet parameters, call singleton
 * utilities and write a JSON reply through params.resp.sendResponse. Summary endpoints share one
 * path: load the default TPISettings, stop with a failure object when tpiSettingNotValid, gather
 * data, call PlatformAIUtil, forward its reply raw if it has an error key, and otherwise wrap it
 * with the vendor display name. Both chat calls build the bot memory key the same way, and
 * starting a chat clears whatever that key held.
 */
package com.adventnet.me.opmanager.server.api.handler;

import com.adventnet.fa.util.FWAZiaUtil;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.AIOpsUtil;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIConstants;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIMetricsBuilder;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIModelRegistry;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIServiceUtil;
import com.adventnet.me.opmanager.aiops.anomaly.utils.AnomalyUtil;
import com.adventnet.me.opmanager.aiops.insights.ZiaInsightsUtil;
import com.adventnet.me.opmanager.aiops.platformAI.util.PlatformAIUtil;
import com.adventnet.me.opmanager.aiops.problem.rca.ProblemRCAUtil;
import com.adventnet.me.opmanager.aiops.problem.util.EventCorrelationDBUtil;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaBotUtil;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaConstants;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIRequestParams;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.dynamictables.PlatformAIUsageHandler;
import com.adventnet.me.opmanager.server.rba.RunBookUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.handler.DeepSeekTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.GENAITPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.OllamaTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.utils.NFAZiaUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;
import com.me.opmanager.server.cache.AlarmCacheHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opstor.utils.SANUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every handler method takes (params, request, response) and replies through params.resp; the util
 * object used for listToJSON, mapToJSON and propertiesToJson is inherited from DefaultAPIHandler.
 */
public class ZiaAPIHandler extends DefaultAPIHandler
{	
    /**
     * java.util.logging logger that the three reset endpoints write an INFO record to after a
     * successful reset.
     */
    private static final Logger TPILOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");
    private static final Logger TPILOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");
	
    /**
     * Builds the request map for ZiaInsightsUtil.generateInsights from query parameters and relays
     * the JSON it returns; an error key in that JSON turns the reply into an error response
     * instead.
     */
    public void getZiaInsights(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String,Object> requestProps = new HashMap<>();
        String pollID = request.getParameter("pollId");
        String period = request.getParameter("period");
        String fromTime = request.getParameter("fromTime");
        String toTime = request.getParameter("toTime");
        String type = request.getParameter("type");
        String showInstanceSpecific = request.getParameter("showInstanceSpecific");
        String graphFilterType = request.getParameter("graphFilterType");
        // pollId, period, type and graphFilterType are stored even when absent, so those keys
        // exist with null values, whereas fromTime, toTime and showInstanceSpecific are left out
        // of the map entirely when not sent.
        requestProps.put("pollId", pollID);
        requestProps.put("period", period);
        requestProps.put("type", type);
        requestProps.put("graphFilterType", graphFilterType);
        if(fromTime != null) {
        	requestProps.put("fromTime", fromTime);
        }
        if(toTime != null) {
        	requestProps.put("toTime", toTime);
        }
        if(showInstanceSpecific != null) {
        	requestProps.put("showInstanceSpecific", showInstanceSpecific);
        }
        JSONObject jsonResponse = ZiaInsightsUtil.getInstance().generateInsights(requestProps);
        // errorCode is optional in the util's reply: an error without errorCode is sent as code
        // 5000 with the error text as message, and the method returns before the normal reply.
        if(jsonResponse.has("error")){
            params.resp.sendResponse(response, params.resp.getErrorResponse(jsonResponse.has("errorCode") ? jsonResponse.getInt("errorCode") : 5000, jsonResponse.getString("error")));
            return;
        }
        params.resp.sendResponse(response,jsonResponse.toString());
    }
    
    public void getTheNextTranscript(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The chat endpoints refuse with code 5050 and the no-privilege text when the bot is not
        // initialized, the server runs in central scalability mode, or module access is
        // restricted; getInitialTranscripts applies the same three checks.
        if(!ZiaBotUtil.getInstance().isZiaBotInitialized()  || EEFrameworkUtil.isScalabilityModeCentral()||ZiaBotUtil.getInstance().isModuleAccessRestricted()) {
            params.resp.sendResponse(response, params.resp.getErrorResponse(5050, NmsUtil.GetString("webclient.general.noprivilege")));
            return;
        }
        // Stays at this starting value unless the transcript carries option_id.
        String requestId="";
        String transcriptJson = request.getParameter("transcript");
        // The transcript parameter must be JSON object text; malformed text makes the org.json
        // constructor throw, and the exception leaves this method.
        JSONObject transcript = new JSONObject(transcriptJson);
        if(transcript.has("option_id")) {
            requestId = transcript.getString("option_id");
        }
        // For options listed in ZiaConstants.FORMSLIST the option id is replaced by the serialized
        // formDetails object, so getNextReply receives the submitted form contents; formDetails
        // must then be present as a JSONObject, or the get or the cast throws.
        if(ZiaConstants.FORMSLIST.contains(requestId)) {
            JSONObject formDetails = (JSONObject) transcript.get("formDetails");
            requestId = formDetails.toString();
        }

        // The memory key joins the HTTP session id and the client's chatID, e.g. session S1 and
        // chatID 2 give S1#ChatID#2, so one session can hold several chats; a missing chatID
        // contributes the text null. getInitialTranscripts builds the identical key.
        String chatId = request.getSession().getId()+"#ChatID#"+request.getParameter("chatID");
        JSONObject jsonResponse = ZiaBotUtil.getInstance().getNextReply(requestId,chatId);
        params.resp.sendResponse(response,jsonResponse.toString());
    }
    /**
     * Starts a conversation: clears bot memory under this chat key, calls start on the bot and
     * formats its reply with the same key before sending it.
     */
    public void getInitialTranscripts(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if(!ZiaBotUtil.getInstance().isZiaBotInitialized()  || EEFrameworkUtil.isScalabilityModeCentral()||ZiaBotUtil.getInstance().isModuleAccessRestricted()) {
            params.resp.sendResponse(response, params.resp.getErrorResponse(5050, NmsUtil.GetString("webclient.general.noprivilege")));
            return;
        }
        String chatId = request.getSession().getId()+"#ChatID#"+request.getParameter("chatID");
        // Clearing first discards anything stored under a reused session and chatID pair before
        // start runs.
        ZiaBotUtil.getInstance().getZiaBot().getMemory().clear(chatId);
        JSONObject jsonResponse = ZiaBotUtil.getInstance().getZiaBot().start(chatId);
        JSONObject result = ZiaBotUtil.getInstance().formatBotResponse(jsonResponse, chatId);
        params.resp.sendResponse(response,result.toString());
    }
	/**
	 * OPManager Zia API
	 * Gets user's Zia Preferences
	*/
	public void getUserZiaPreferences(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The user is resolved by APIUtil from the current request context, not from a request
        // parameter.
        long userID = APIUtil.getInstance().getUserId();
        JSONObject jsonResponse = AIOpsUtil.getInstance().getUserZiaPreferences(userID);
        params.resp.sendResponse(response, jsonResponse.toString());
    }
	/**
	 * OPManager Zia API
	 * Updates user's Zia live chat preference and audits the change
	*/
	public void updateUserZiaPreferences(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only allowZiaEnabledLiveChat is written. If the parameter is absent, org.json's put with
		// a null value removes the key, so an empty object goes to the update and into the audit
		// text.
		JSONObject userPreferences = new JSONObject();
        userPreferences.put("allowZiaEnabledLiveChat", request.getParameter("allowZiaEnabledLiveChat"));
		// Serialized here so the audit description below shows the preference object as built.
		String userPreferencesJsonString = userPreferences.toString();
        boolean result = AIOpsUtil.getInstance().updateUserZiaPreferences(APIUtil.getInstance().getUserId(), userPreferences);
		// The audit entry is written whether or not the update succeeded; only its description
		// differs. OPERATIONID is the value registered under the update key in the shared
		// auditOperations map, turned into a string, so an unregistered key gives the text null.
		// MOID and LEVEL are fixed values.
		Properties auditProps = new Properties();
		Map auditOperations = OpManagerServerUtil.auditOperations;
		auditProps.put("OPERATIONID", "" + auditOperations.get("webclient.zia.userPreferences.update"));
		auditProps.put("TIME", "" + System.currentTimeMillis());
		auditProps.put("MOID", -1);
		auditProps.put("LEVEL", 3);
		// Success and failure templates each receive the preference JSON as their single format
		// argument.
		String auditDescription = result ? MessageFormat.format(NmsUtil.GetString("webclient.zia.userPreferences.update.audit.Success"), userPreferencesJsonString): MessageFormat.format(NmsUtil.GetString("webclient.zia.userPreferences.update.audit.Failure"), userPreferencesJsonString);
		auditProps.put("DESCRIPTION", auditDescription);
		AuditUtil.getInstance().auditEntry(auditProps);
		// The reply is sent only after the audit: a generic action message on success, error 5000
		// with the unknown-error text on failure.
		if(result) {
			params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.action.message")));
		}
		else {
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.general.unknownerror")));
		}
    }

	
	/**
	 * OPManager Zia API
	 * Gets list of device that has anomalies
	*/
    public void listDevicesWithAnomaly(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Stays null unless filterID matches one of the four forms below.
        List<Map<String, Object>> list = null;
        String filterID = request.getParameter("filterID");
        // parseTimeFilterFromRequest yields startTime and endTime as strings; both are parsed as
        // longs, and a missing property makes Long.parseLong throw NumberFormatException.
        Properties timeFilter = AnomalyUtil.getInstance().parseTimeFilterFromRequest(request);
        long startTime = Long.parseLong(timeFilter.getProperty("startTime"));
        long endTime = Long.parseLong(timeFilter.getProperty("endTime"));
        // filterID selects the scope: exactly 4 passes no scope arguments; group_ plus a number
        // passes a group id in the last slot; iv_ plus a number passes a category id in the fifth
        // slot; bv_ plus a number passes its id in the sixth slot. Both boolean arguments are
        // false in every case.
        if(filterID.equals("4")) {
        	list = AnomalyUtil.getInstance().getAllDevicesWithAnomalies(startTime, endTime, false, false, null, null, null);
        }
        else if(filterID.startsWith("group_")) {
        	// substring(6) drops the six characters of group_, e.g. group_12 gives 12; a
        	// non-numeric tail throws NumberFormatException.
        	Long groupID = Long.parseLong(filterID.substring(6));
        	list = AnomalyUtil.getInstance().getAllDevicesWithAnomalies(startTime, endTime, false, false, null, null, groupID);
        }
        else if(filterID.startsWith("iv_")) {
        	// substring(3) drops the three characters of iv_, so iv_7 gives category 7.
        	Long categoryID = Long.parseLong(filterID.substring(3));
        	list = AnomalyUtil.getInstance().getAllDevicesWithAnomalies(startTime, endTime, false, false, categoryID, null, null);
        }
        else if(filterID.startsWith("bv_")) {
        	// Same three-character strip, so bv_5 gives 5, passed in the slot after the category.
        	Long bvID = Long.parseLong(filterID.substring(3));
        	list = AnomalyUtil.getInstance().getAllDevicesWithAnomalies(startTime, endTime, false, false, null, bvID, null);
        }
        // Any other filterID leaves list null, and that null is what goes to listToJSON.
        params.resp.sendResponse(response, util.listToJSON(list));
    }
    
    /**
	 * OPManager Zia API
	 * Gets list of groups that has anomalous devices
	*/
    public void listGroupsWithAnomaly(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same time-window parsing as the device listing, with no scope filter and both flags
        // false.
        Properties timeFilter = AnomalyUtil.getInstance().parseTimeFilterFromRequest(request);
        long startTime = Long.parseLong(timeFilter.getProperty("startTime"));
        long endTime = Long.parseLong(timeFilter.getProperty("endTime"));
        List<Map<String, Object>> list = AnomalyUtil.getInstance().getAllGroupsWithAnomalies(startTime, endTime, false, false);
        params.resp.sendResponse(response, util.listToJSON(list));
    }
    
    /**
	 * OPManager Zia API
	 * Gets all anomaly data for a device within the requested time range
	*/
    public void getAnomalyDataForDevice(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // moid must be a decimal long, otherwise Long.parseLong throws before any lookup.
        long moid = Long.parseLong(request.getParameter("moid"));
        Properties timeFilter = AnomalyUtil.getInstance().parseTimeFilterFromRequest(request);
        long startTime = Long.parseLong(timeFilter.getProperty("startTime"));
        long endTime = Long.parseLong(timeFilter.getProperty("endTime"));
        Map anomalyData = AnomalyUtil.getInstance().getAnomalyDataForDevice(moid, startTime, endTime);
        params.resp.sendResponse(response, util.mapToJSON(anomalyData));
    }
    
    /**
	 * OPManager Zia API
	 * Gets all anomaly data for a group within the requested time range
	*/
    public void getAnomalyDataForGroup(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The group is identified by name rather than id, and the name is passed to AnomalyUtil
        // unchanged.
        String groupname = request.getParameter("groupName");
        Properties timeFilter = AnomalyUtil.getInstance().parseTimeFilterFromRequest(request);
        long startTime = Long.parseLong(timeFilter.getProperty("startTime"));
        long endTime = Long.parseLong(timeFilter.getProperty("endTime"));
        Map anomalyData = AnomalyUtil.getInstance().getAnomalyDataForGroup(groupname, startTime, endTime);
        params.resp.sendResponse(response, util.mapToJSON(anomalyData));
    }

	
	 /**
	 * OPManager Zia API
	 * Gets the relationship details for the given moid
	 */
	public void getElementRelationshipData(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
        // deviceMOID stays a string and is looked up together with the ITOMApplication.OPM
        // application constant.
        String moid = request.getParameter("deviceMOID");
        JSONObject relationshipData = AIOpsUtil.getInstance().getElementRelationshipData(moid,RDBConstants.ITOMApplication.OPM);
        // A null result is sent as an empty JSON object instead of failing.
        params.resp.sendResponse(response, relationshipData!=null?relationshipData.toString():new JSONObject().toString());
    }
    
    /**
     * OPManager Zia API
     * Get GenAI Group Insights for the specified groupName;
     */
     public void getGroupSummary(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Chains two lookups: LogicalGroupUtil collects the group's data by name, and
        // PlatformAIUtil turns that data into the generated summary.
        String groupName = request.getParameter("groupName");
        Map summaryMap = new HashMap<>();
        // The default vendor settings decide both whether the AI call may run and which display
        // name is returned as vendor.
        TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
        if(GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
            // An unusable configuration is not an HTTP error here: the failure object is nested
            // under groupSummary and sent through the normal path, tracking call included.
            summaryMap.put("groupSummary", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
        }else{
            JSONObject groupSummary = PlatformAIUtil.getInstance().getGroupSummary(LogicalGroupUtil.getInstance().getGroupSummary(groupName));
            // An error reply from the AI call is forwarded as-is and returns early, so the
            // tracking call below is skipped for it.
            if(groupSummary.has("error")){
                params.resp.sendResponse(response, groupSummary.toString());
                return;
            }else{
                summaryMap.put("groupSummary", groupSummary);
                // vendor is the display name mapped from the settings' product name; an unmapped
                // product name stores null.
                summaryMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
            }
        }
        // Reached both on success and when the settings are unusable.
        APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_GROUP_SUMMARY");
        params.resp.sendResponse(response, util.mapToJSON(summaryMap));
     }


     /**
      * Produces a script template from the free-text userQuery, optionally enriched with the
      * target device's type, and attaches the vendor display name when the AI reply has no error.
      */
     public void generateScriptTemplate(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
        if(GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
            // Unlike the summary endpoints, the not-configured case nests the failure object under
            // error, and this branch makes no tracking call.
            params.resp.sendResponse(response, new JSONObject().put("error", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI"))).toString());
        }else{
            String query = request.getParameter("userQuery");
            String moID = request.getParameter("moID");
            String deviceName = null;
            try {
                // moID is optional. When it resolves to a cached device, the device type is
                // appended, e.g. restart service on a device of type Router becomes restart
                // service for Router device.
                if(moID != null) {
                    DeviceCache device = DeviceCacheHandler.getInstance().getDevice(Long.parseLong(moID));
                    if(device != null) {
                        deviceName=device.getName();
                        query = query+" for "+device.getDeviceType()+" device"; 
                    }
                }
                // For agent-monitored devices the text query is replaced by a JSON string holding
                // it under query plus a fixed Device Type note, so the AI receives a JSON object
                // instead of plain text.
                if(deviceName != null && APIUtil.getInstance().isAgentMonitoredDevice(deviceName)) {
                    JSONObject userData = new JSONObject();
                    userData.put("query",query);
                    userData.put("Device Type","This is Agent Device");
                    query=userData.toString();
                }
            }catch(Exception ex) {
                // Failures while parsing moID or looking up the device are logged and swallowed;
                // the query then goes out as far as it had been built, which may be the raw user
                // text.
                AIOpsLogger.printErr(1, "Exception while checking the device is agent or not in the Generate Script Template", ex);
            }
            JSONObject responseJson = PlatformAIUtil.getInstance().generateScriptTemplate(query);
            // Error replies are sent unchanged but still counted by the tracking call below.
            if(!responseJson.has("error")) {
                responseJson.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
            }
            APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_SCRIPT_TEMPLATE");
            params.resp.sendResponse(response, responseJson.toString());
        }
    }
    /**OPManager Zia API
     * Generate GenAI Recent Alarms Summary based on the AlarmID's passed;
     */
     public void getRecentAlarmsSummary(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Works in two modes: with alarmId, the comma-separated alarms are summarized; without it,
        // the newest active alarms up to max_no_alarms_in_zia_genai are fetched and summarized.
        String alarmId = request.getParameter("alarmId");
        Map summaryMap = new HashMap<>();
        TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
        if(GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
            summaryMap.put("alertSummary", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
        }else{
            JSONObject recentAlarmsSummary = new JSONObject();
            if(alarmId != null) {
                // split counts ids, e.g. 5,9,12 gives 3; an empty piece between commas still
                // counts, while String.split drops trailing empty pieces, so 5,9, gives 2.
                String[] alarmsList = alarmId.split(",");
                int alarmsCount = alarmsList.length;
                // Too many ids give a failure message quoting the limit instead of a summary.
                // recentAlarmsSummary stays the empty object created above, so the error check
                // below passes and vendor is still attached to this failure.
                if(alarmsCount > PlatformAIUtil.getInstance().max_no_alarms_in_zia_genai){
                    summaryMap.put("alertSummary", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.genai.alarmSelectionLimitMessage"),PlatformAIUtil.getInstance().max_no_alarms_in_zia_genai))); 
                }else{
                    // The username is the USERNAME property of the userIdcache entry for the
                    // current user id; the cast requires that cache to hold OpManagerAPICache
                    // values.
                    OpManagerAPICache apicache = (OpManagerAPICache)ITOMCacheUtil.getInstance().get("userIdcache", APIUtil.getInstance().getUserId());
                    String userName = apicache.getProperties().getProperty("USERNAME");
                    // Details are resolved for the whole comma list, with the user's name and the
                    // time zone tied to the apiKey request parameter.
                    JSONObject alarmDetails = AlarmApiUtil.getInstance().getAlarmSummary(alarmId, userName, ApiDBUtil.getInstance().getTimeZone(request.getParameter("apiKey")));
					// The details are wrapped under alarmDetails so that Aggregates can sit beside
					// them rather than inside the fetched data.
					JSONObject alarmDetailsWithMetrics = new JSONObject();
					alarmDetailsWithMetrics.put("alarmDetails", alarmDetails);
					// Aggregates are added only when the details carry no top events list
					if (alarmDetails.optJSONArray("Top 30 Events") == null) {
						Map<String, Object> computedMetrics = GenAIMetricsBuilder.fromKeyedJson(alarmDetails);
						// An empty metrics map is left out rather than sent as an empty Aggregates
						// object.
						if (!computedMetrics.isEmpty()) {
							alarmDetailsWithMetrics.put("Aggregates", computedMetrics);
						}
					}
					recentAlarmsSummary = PlatformAIUtil.getInstance().getRecentAlarmsSummary(alarmDetailsWithMetrics);
					summaryMap.put("alertSummary", recentAlarmsSummary);
                }
            }else{
                // Requests the first page of active alarms sorted by modTime descending, with a
                // page size equal to the same alarm limit used for explicit ids.
                Map filters = new HashMap<>();
                filters.put("viewId","ActiveAlarms");
                filters.put("sortByColumn","modTime");
                filters.put("sortByType","desc");
                filters.put("limit", "" +PlatformAIUtil.getInstance().max_no_alarms_in_zia_genai);
                filters.put("pageNumber","1");
                Map alertDetails = AlarmApiUtil.getInstance().getAlertDetails(filters);
                // The rows are cast to HashMaps and edited in place below.
                ArrayList<HashMap<String,Object>> alarmsList = (ArrayList<HashMap<String, Object>>) alertDetails.get("rows");
				// Count of rows fetched, reported as a string.
				summaryMap.put("totalAlarmsAnalyzed", "" + alarmsList.size());
				// Metrics are computed before the field removal below so fromList sees complete
				// rows; computing them afterwards would hand it rows missing those thirteen keys.
				Map<String, Object> computedMetrics = GenAIMetricsBuilder.fromList(alarmsList);
				// Each row loses these thirteen keys in place before being sent, so the AI call
				// receives only the remaining fields of every alarm.
				alarmsList.forEach(alarmProp -> {
                    alarmProp.remove("statusNum");
                    alarmProp.remove("prettyTime");
                    alarmProp.remove("modTimeLong");
                    alarmProp.remove("entity");
                    alarmProp.remove("alarmcode");
                    alarmProp.remove("who");
                    alarmProp.remove("mute");
                    alarmProp.remove("isSuppressed");
                    alarmProp.remove("suppressedMessage");
                    alarmProp.remove("lastNote");
                    alarmProp.remove("alarmId");
                    alarmProp.remove("categoryString");
                    alarmProp.remove("deviceName");
                });
				// alerts holds the trimmed rows; Aggregates is attached only when metrics were
				// produced.
				JSONObject alertData = new JSONObject();
				alertData.put("alerts", alarmsList);
				if (!computedMetrics.isEmpty()) {
					alertData.put("Aggregates", computedMetrics);
				}
				recentAlarmsSummary = PlatformAIUtil.getInstance().getRecentAlarmsSummary(alertData);
				summaryMap.put("alertSummary", recentAlarmsSummary);
            }
            // Both modes meet here: an error reply is forwarded raw and skips tracking; any other
            // result, the limit failure included, gets vendor.
            if(recentAlarmsSummary.has("error")){
                params.resp.sendResponse(response, recentAlarmsSummary.toString());
                return;
            }else{
                summaryMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
            }
        }
        APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_RECENT_ALARMS_SUMMARY");
        params.resp.sendResponse(response, util.mapToJSON(summaryMap));
     }

    
    /**OPManager Zia API
     * Generate GenAI Alarm Insights based on the AlarmID passed;
     */
     public void getAlarmSummary(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Summarizes one alarm. Alarms whose entity marks them as a correlated problem take the
        // problem path and answer under problemSummary; all others are enriched with workflow task
        // names and severity counts and answer under summary.
        String alarmId = request.getParameter("alarmId");
        Map summaryMap = new HashMap<>();
        TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
        if(GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
            summaryMap.put("summary", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
        }else{
            JSONObject alarmSummary = new JSONObject();
            OpManagerAPICache apicache = (OpManagerAPICache)ITOMCacheUtil.getInstance().get("userIdcache", APIUtil.getInstance().getUserId());
            String userName = apicache.getProperties().getProperty("USERNAME");
            // The entity is read from the alarm cache; the EC_PROBLEM_ prefix selects the problem
            // path, and a null entity falls to the plain-alarm path.
            String entity = AlarmCacheHandler.getInstance().getEntityById(alarmId);
            if(entity != null && entity.startsWith("EC_PROBLEM_")) {
                // The problem path requires event-correlation access for the current user; without
                // it a no-privilege failure is placed under problemSummary.
                if(!AIOpsUtil.getInstance().isEventCorrelationAccessAllowed(APIUtil.getInstance().getUserId())){
                    summaryMap.put("problemSummary", new JSONObject().put("status","failure").put("message", NmsUtil.GetString("webclient.general.noprivilege")));
                }
                else {
                    // alarmId is parsed as a long here; a null problem id produces the not-found
                    // failure below.
                    Long problemId = EventCorrelationDBUtil.getInstance().getProblemIdByAlarmId(Long.parseLong(alarmId));
                    if(problemId!=null) {
                        // The problem summary is stored without an error-key check, so whatever
                        // generateProblemSummary returns is sent inside the map.
                        summaryMap.put("problemSummary", ProblemRCAUtil.getInstance().generateProblemSummary(problemId));
                        summaryMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
                    }
                    else {
                        summaryMap.put("problemSummary", new JSONObject().put("status","failure").put("message", NmsUtil.GetString("webclient.problem.rca.notfound")));
                    }
                }
            }
            else {
                JSONObject alarmDetails = AlarmApiUtil.getInstance().getAlarmSummary(alarmId, userName, ApiDBUtil.getInstance().getTimeZone(request.getParameter("apiKey")));
				// Workflow task names are added only when neither NmsUtil.isNetFlow nor
				// NmsUtil.isFWA is set.
				if (!NmsUtil.isNetFlow && !NmsUtil.isFWA) {
					alarmDetails.put("WorkFlow Actions Available", formatWorkFlowTaskList(RunBookUtil.getInstance().getWorkFlowTaskList()));
				}

				// When the details include the Top 30 Events array, its events are broken down by
				// their Event Severity field and stored under Aggregates as By Severity, so the AI
				// receives the counts ready-made.
				JSONArray topEvents = alarmDetails.optJSONArray("Top 30 Events");
				if (topEvents != null) {
					Map<String, Object> eventSeverityBreakdown = GenAIMetricsBuilder.fieldBreakdown(topEvents, "Event Severity");
					Map<String, Object> computedMetrics = new LinkedHashMap<>();
					computedMetrics.put("By Severity", eventSeverityBreakdown);
					alarmDetails.put("Aggregates", computedMetrics);
				}
				alarmSummary = PlatformAIUtil.getInstance().getAlarmSummary(alarmDetails);
            	// An error reply is forwarded raw and returns before tracking; otherwise summary
            	// and vendor are stored.
            	if(alarmSummary.has("error")){
               		params.resp.sendResponse(response, alarmSummary.toString());
               		return;
            	}
				else{
               		summaryMap.put("summary", alarmSummary);
			   		summaryMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
            	}
            }
            
        }
        // Reached on the problem path, on the not-configured path and on plain-alarm success.
        APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_ALARM_SUMMARY");
        params.resp.sendResponse(response, util.mapToJSON(summaryMap));
     }

	/**
	 * Flattens the workflow catalogue into name lists: every entry of every category map becomes
	 * its own one-key map from the entry key to the name values of its tasks. E.g.
	 * [{A:[{name:p},{name:q}], B:[{name:r}]}] gives [{A:[p,q]}, {B:[r]}]. Entries with the same
	 * key in different maps stay separate, and a name that is not a String makes the cast throw.
	 */
	private List<Map<String, List<String>>> formatWorkFlowTaskList(List<Map<String, List<Map<String, Object>>>> workFlowTaskList) {
		return workFlowTaskList.stream()
				.flatMap(category -> category.entrySet().stream())
				.map(entry -> Collections.singletonMap(
						entry.getKey(),
						entry.getValue().stream().map(task -> (String) task.get("name")).collect(Collectors.toList())
				))
				.collect(Collectors.toList());
	}

     /**OPManager Zia API
     * GenAI Device Summary;
     */
     public void getGenAIDeviceSummary (APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Gathers facts from the managed-object record, current performance metrics and the 25
        // latest alerts into one JSON object and asks the AI for a device summary. Any exception
        // along the way is logged and turned into a platform-unavailable failure under
        // deviceSummary.
        Map summaryMap = new HashMap<>();
        try{
         TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
         if(GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
            summaryMap.put("deviceSummary",new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
         }else{
            OpManagerObject mo = null;
            Properties moProps = null;
            String moID = request.getParameter("moID");
            // moID is first resolved to the object's name, which the later lookups key on; an
            // unknown id and an object that cannot be loaded both answer with the invalid-moID
            // message and return before tracking.
            String nameOfTheMO = MODBUtil.getInstance().getMoNameForMoid(moID);
            if(nameOfTheMO == null)
            {
               summaryMap.put("deviceSummary", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "moID")));
               params.resp.sendResponse(response, util.mapToJSON(summaryMap));
               return;
            }
            mo = APIUtil.getInstance().getMO(nameOfTheMO);
            if(mo == null) {
               summaryMap.put("deviceSummary", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "moID")));
               params.resp.sendResponse(response, util.mapToJSON(summaryMap));
               return;
            }
            // The probe id selects today's raw statistics table, used for the non-storage metrics
            // below.
            long probeId = mo.getProbeID();
            long mid = mo.getMoID();
            String deviceDisplayName = mo.getDisplayName();
            String statsTableName = ReportUtil.getInstance().getTodayRawTableName(probeId);
            moProps = mo.getProperties();
            String status = NmsUtil.GetString(moProps.getProperty("stringstatus"));
            String devCategory=moProps.getProperty("category");
            // hardDiskSize and ramSize must be integer strings; a missing or non-numeric value
            // makes Integer.valueOf throw, and the outer catch turns that into the failure reply.
            int hardDiskSize=Integer.valueOf(moProps.getProperty("hardDiskSize"));
            // A size of zero or below is shown as NA.
            String hardDiskSizeLabel = hardDiskSize > 0 ? hardDiskSize + "" : "NA";
            String sysName=moProps.getProperty("sysName");
            int ramSize=Integer.valueOf(moProps.getProperty("ramSize"));
            String ramSizeLabel= ramSize > 0 ? ramSize + "" : "NA";
            // Values of 1024 or more are divided by 1024 with integer division and labeled with
            // the terabyte string, e.g. 2048 gives 2 and 1536 gives 1; smaller positive values
            // keep the gigabyte label.
            String hardDiskSizeWithUnit = hardDiskSize > 0 ? hardDiskSize >= 1024 ? (hardDiskSize / 1024) + " " + NmsUtil.GetString("webclient.size.terabyte") : hardDiskSize + " " + NmsUtil.GetString("webclient.map.filefoldermonitor.units.gigabyte") : "NA";
            double ramSizeInMB = Double.valueOf(moProps.getProperty("ramSize"));
            // RAM is read again as a double so it can be rounded: 3072 gives 3 with the gigabyte
            // label, 1536 gives 2 because Math.round rounds 1.5 up, and 512 stays 512 with the
            // megabyte label.
            String ramSizeWithUnit = ramSizeInMB > 0 ? ramSizeInMB >= 1024 ? (Math.round(ramSizeInMB / 1024)) + " " + NmsUtil.GetString("webclient.map.filefoldermonitor.units.gigabyte") : Math.round(ramSizeInMB) + " " + NmsUtil.GetString("webclient.map.filefoldermonitor.units.megabyte") : "NA";
            String systemDescription=moProps.getProperty("sysDescr");
            String type=moProps.getProperty("type");
            // Six fields enter deviceDetails here; metrics and alerts are added below.
            JSONObject deviceDetails = new JSONObject();
            deviceDetails.put("Device Name",deviceDisplayName);
            deviceDetails.put("Device Status",status);
            deviceDetails.put("Device Category", devCategory);
            deviceDetails.put("Device HardDisk Size",hardDiskSizeLabel);
            deviceDetails.put("System Description" ,systemDescription);
            deviceDetails.put("Device Type",type);
            
            // Metrics are collected only when NmsUtil.isCentral is false.
            if (!NmsUtil.isCentral) {
               Map perfMonitors;
               // Devices whose lowercased category is in SANUtil.storageTypes read storage
               // instance data across all their raw tables; others read performance monitors from
               // today's table.
               if (SANUtil.storageTypes.contains(mo.getCategory().toLowerCase())) {
                   List<String> statsTables = ReportUtil.getInstance().getDeviceRawTables(nameOfTheMO, probeId);
                   perfMonitors = util.getStorageInstanceDetails(nameOfTheMO, "", statsTables);
               } else {
                   perfMonitors = APIUtil.getInstance().getDevicePerformanceMonitors(nameOfTheMO, statsTableName);
               }
               // perfMonitors must hold a monitors list, otherwise size() below throws and the
               // outer catch answers.
               ArrayList monitorList = (ArrayList) perfMonitors.get("monitors");
               JSONObject monitorDetails = new JSONObject();
               // Keeps at most 30 monitor entries. Monitors without data are skipped, and one
               // whose name and protocol repeat an earlier key overwrites it without raising the
               // count, so the loop may read past 30 monitors.
               for (int i = 0; i < monitorList.size() && monitorDetails.length() < 30; i++) {
                   Map monitor = (Map) monitorList.get(i);
                   Object metricData = monitor.get("data");
                   Object metricUnit = monitor.get("YAXISTEXT");
                   if (metricData != null) {
                       String metricValue = metricData + (metricUnit != null ? " " + metricUnit : "");
                       // Each entry reads like a sentence, e.g. display name CPU, protocol SNMP,
                       // data 45 and unit % give key Monitor Name is CPU[SNMP] with value Metric
                       // Value is 45 %.
                       monitorDetails.put("Monitor Name is " + monitor.get("DISPLAYNAME") + "[" + monitor.get("Protocol") + "]", " Metric Value is " + metricValue);
                   }
               }
               // The metrics object is attached only when at least one monitor had data.
               if (monitorDetails != null && monitorDetails.length() > 0) {
                   deviceDetails.put("Current Utilization Metrics:", monitorDetails);
               }
           }
            // The 25 most recent alerts of the device are attached as a list of JSON objects.
            List<JSONObject> listAlert =  AlarmApiUtil.getInstance().getRecentNAlertsOfDevice(25, nameOfTheMO);
            deviceDetails.put("Device Alerts",listAlert);
            JSONObject deviceSummary = PlatformAIUtil.getInstance().getDeviceSummary(deviceDetails);
            // The AI's error reply goes to the client unchanged and returns before tracking.
            if(deviceSummary.has("error")){
                params.resp.sendResponse(response,deviceSummary.toString());
                return;
            }
            summaryMap.put("deviceSummary", deviceSummary);
            summaryMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
         }
     }catch(Exception ex){ 
         // Exceptions from any step above end here; the failure is sent and the tracking call
         // still runs.
         summaryMap.put("deviceSummary", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), "Default AI")));
         AIOpsLogger.printErr(1,"Exception while getting the GENAI Device Summary", ex);
     }
     APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_DEVICE_SUMMARY");
     params.resp.sendResponse(response,util.mapToJSON(summaryMap));
     }
     
    /**
     * Reads the stored settings of the vendor named by aiVendor and sends them as JSON; a missing
     * or empty name gets error 5000.
     */
    public void getGenAISettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String aiVendor = request.getParameter("aiVendor");
        if(aiVendor!=null && !aiVendor.isEmpty()){
            Properties prop = GenAIServiceUtil.getInstance().getGenAISettingsByVendor(aiVendor, true);
            params.resp.sendResponse(response, APIUtil.getInstance().propertiesToJson(prop));
        }else{
            params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.zia.genai.settings.vendor.missing")));
        }
    }

    /**
     * Saves settings for the vendor handled by GENAITPIHandler: requires APIKEY, a consentStatus
     * of exactly true and a non-empty isDefault, validates the key and organization id with the
     * platform, then adds new settings or updates the stored ones.
     */
    public void updateGenAISettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String genapitoken = request.getParameter("APIKEY");
        String organizationName = request.getParameter("organizationName");
        String organizationID = request.getParameter("organizationID");
        String consentStatus = request.getParameter("consentStatus");
       String isDefaultAgent = request.getParameter("isDefault"); 
        // consentStatus is compared case-sensitively here, while the other two vendor endpoints
        // ignore case.
        if(genapitoken!=null && consentStatus!=null && consentStatus.equals("true") && isDefaultAgent != null && !isDefaultAgent.isEmpty()){
            // The literal APIKEY value configured stands for keeping the stored key: the saved key
            // is loaded so validation runs against it. If nothing is stored, the literal text is
            // what gets validated.
            if(genapitoken.equals("configured")){
                TPISettings tpiSettings = GENAITPIHandler.getInstance().getGenAISettings(false);
                if(tpiSettings != null){
                    genapitoken = tpiSettings.getApikey();
                }
            }
            // Validation returns is_valid as a string; false sends error 5000 with the platform's
            // error_message.
            JSONObject retObj = PlatformAIUtil.getInstance().validateAIVendorConfiguration(genapitoken,organizationID);
            String is_valid = retObj.optString("is_valid", "");
            if(is_valid!=null && is_valid.equals("false")){
                String message = retObj.optString("error_message", "");
                params.resp.sendResponse(response, params.resp.getErrorResponse(5000, message));
            }else if(is_valid!=null && is_valid.equals("true")){
                TPISettings tpiSettings = GENAITPIHandler.getInstance().getGenAISettings(false);
                // With nothing stored, new settings are built with product GENAI, consent on and
                // properties from organizationName and organizationID; an empty property list
                // aborts with the add-failure text before anything is saved.
                if(tpiSettings == null){
                    tpiSettings = new TPISettings("GENAI");
                    tpiSettings.setApikey(genapitoken);
                    tpiSettings.setConsentStatus(true);
                    List<TPIProps> propsList = GenAIServiceUtil.getInstance().getTpiProps("openai",organizationName,organizationID);
                    if(propsList==null || propsList.isEmpty()){
                        params.resp.sendResponse(response,params.resp.getErrorResponse(5000,NmsUtil.GetString("webclient.tpi.genai.add.failure")));
                        return;
                    }
                    tpiSettings.setTpiProps(propsList);
                    try {
                        Boolean addedFlag = GENAITPIHandler.getInstance().addGENAPIDetails(tpiSettings);
                        // Only after a successful add is the vendor made default, when isDefault
                        // parses as true in any letter case, and the feature tracked; other
                        // isDefault values leave the default unchanged.
                        if (addedFlag) {
                                if (Boolean.parseBoolean(isDefaultAgent)) {
                                        GenAIServiceUtil.getInstance().setDefaultAIVendor("openai");
                                }
                            APIDBUtil.getInstance().updateMETrackFeatureDetails("OPENAI");
                            params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_success"),"OpenAI")));
                        } else {
                            params.resp.sendResponse(response, params.resp.getErrorResponse(5000, MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_failure"),"OpenAI")));
                        }
                        
                    } catch (TPIException ex) {
                       // A TPIException passes its own error code to the client with the
                       // add-failure text.
                       params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(), MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_failure"),"OpenAI")));
                    }
                }else{
                    // Stored settings exist: the key is replaced unless the sentinel was sent, and
                    // consent, product name and properties are rewritten before the update.
                    if(!genapitoken.equals("configured")){
                        tpiSettings.setApikey(genapitoken);
                    }
                        tpiSettings.setConsentStatus(true);
                        tpiSettings.setProductName("GENAI");
                        List<TPIProps> propsList = GenAIServiceUtil.getInstance().getTpiProps("openai",organizationName,organizationID);
                        if(propsList==null || propsList.isEmpty()){
                        params.resp.sendResponse(response,params.resp.getErrorResponse(5000,NmsUtil.GetString("webclient.tpi.genai.update.failure")));
                        return;
                    }
                        tpiSettings.setTpiProps(propsList);
                        try {
                            Boolean addedFlag = GENAITPIHandler.getInstance().updateGENAIDetails(tpiSettings);
                            // The update path sets the default vendor the same way but makes no
                            // tracking call.
                            if (addedFlag) {
                                        if (Boolean.parseBoolean(isDefaultAgent)) {
                                                GenAIServiceUtil.getInstance().setDefaultAIVendor("openai");
                                        }
                                params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_success"),"OpenAI")));
                            } else {
                                params.resp.sendResponse(response, params.resp.getErrorResponse(5000, MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_failure"),"OpenAI")));
                            }
                            
                        } catch (TPIException ex) {
                           params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(), MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_failure"),"OpenAI")));
                        }
                }
            }
        }else{
            // Failed preconditions answer through generateResponse rather than getErrorResponse,
            // carrying the add-failure text.
            params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.add.failure"),"OpenAI")));
        }
    }

    /**
     * Clears this vendor's stored settings through the static GENAITPIHandler.resetGENAIDetails,
     * logs, and reports success; a TPIException's code is passed to the client.
     */
    public void resetGenAISettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            GENAITPIHandler.resetGENAIDetails();
            TPILOGOUT.log(Level.INFO,  "Sucessully Reset the general settings in DB");
            params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("reset_success"),"OpenAI")));
        } catch (TPIException ex) {
          params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(),MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("reset_failure"),"OpenAI")));
        }
    }

    /**
     * Takes no parameters and sends the list from PlatformAIUsageHandler.getAIUsageStats as JSON.
     */
    public void getGENAIUsageStats(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        params.resp.sendResponse(response, util.listToJSON(PlatformAIUsageHandler.getInstance().getAIUsageStats()));
    }

    /**
     * Same add-or-update flow as updateGenAISettings for the vendor handled by DeepSeekTPIHandler,
     * but the stored settings are read first, validation names the vendor explicitly, and
     * properties are fetched and checked once before choosing add or update.
     */
    public void addDeepSeekSettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String apiKey = request.getParameter("APIKEY");
        String organizationName = request.getParameter("organizationName");
        String organizationID = request.getParameter("organizationID");
        String consentStatus = request.getParameter("consentStatus");
       String isDefaultAgent = request.getParameter("isDefault"); 
        // Consent is accepted case-insensitively here.
        if(apiKey != null && consentStatus != null && consentStatus.equalsIgnoreCase("true") && isDefaultAgent != null && !isDefaultAgent.isEmpty()) {
            
            DeepSeekTPIHandler deepSeekTPIHandler = DeepSeekTPIHandler.getInstance();
            TPISettings tpiSettings = deepSeekTPIHandler.getGenAISettings(false);
            
            // A configured sentinel in any letter case reuses the stored key when settings exist.
            if(apiKey.equalsIgnoreCase("configured")&&tpiSettings!=null)
                apiKey = tpiSettings.getApikey();
            
            JSONObject validated = PlatformAIUtil.getInstance().validateAIVendorConfiguration(apiKey, organizationID, "deepseek");
            
            // A missing is_valid defaults to the string false, so only an explicit true continues.
            boolean isValid = validated.optString("is_valid","false").equals("true");
            
            if(!isValid){
                String message = validated.optString("error_message", "");
                params.resp.sendResponse(response, params.resp.getErrorResponse(5000, message));
                return;
            }
            
            // An empty property list aborts both the add and the update path.
            List<TPIProps> propsList = GenAIServiceUtil.getInstance().getTpiProps("deepseek", organizationName, organizationID);
            
            if(propsList==null || propsList.isEmpty()){
                params.resp.sendResponse(response,params.resp.getErrorResponse(5000,NmsUtil.GetString("webclient.tpi.genai.add.failure")));
                return;
            }
            
            if(tpiSettings == null) {
                tpiSettings = new TPISettings("DEEPSEEK");
                tpiSettings.setApikey(apiKey);
                tpiSettings.setConsentStatus(true);
                tpiSettings.setTpiProps(propsList);
                
                try {
                    Boolean addedFlag = deepSeekTPIHandler.addGENAPIDetails(tpiSettings);
                    // On add failure the method returns at once; default selection and tracking
                    // happen only after success.
                    if (!addedFlag) {
                        params.resp.sendResponse(response, params.resp.getErrorResponse(5000, MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_failure"),"DeepSeek")));
                        return;
                    }
                    if (Boolean.parseBoolean(isDefaultAgent)) {
                        GenAIServiceUtil.getInstance().setDefaultAIVendor("deepseek");
                    }
                    APIDBUtil.getInstance().updateMETrackFeatureDetails("DEEPSEEK");
                    params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_success"),"DeepSeek")));
                    
                }catch (TPIException ex) {
                    params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(), MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_failure"),"DeepSeek")));
                }
            }
            else {
                // The update keeps the stored key when the sentinel was sent, and like the other
                // update paths it makes no tracking call.
                if(!apiKey.equalsIgnoreCase("configured")) {
                    tpiSettings.setApikey(apiKey);
                }
                tpiSettings.setConsentStatus(true);
                tpiSettings.setProductName("DEEPSEEK");
                tpiSettings.setTpiProps(propsList);
                
                try {
                    Boolean updateFlag = deepSeekTPIHandler.updateGENAIDetails(tpiSettings);
                    if (updateFlag) {
                        if (Boolean.parseBoolean(isDefaultAgent)) {
                            GenAIServiceUtil.getInstance().setDefaultAIVendor("deepseek");
                        }
                        params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_success"),"DeepSeek")));
                    } else {
                        params.resp.sendResponse(response, params.resp.getErrorResponse(5000, MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_failure"),"DeepSeek")));
                    }
                }catch (TPIException ex) {
                    params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(), MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_failure"),"DeepSeek")));
                }
            }
        }
        else {
            // Failed preconditions reply through generateResponse with the add-failure text.
            params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.add.failure"),"DeepSeek")));
        }
    }

    /**
     * Resets the stored settings under product key DEEPSEEK, logs, and reports success; on
     * TPIException the exception's code goes to the client.
     */
    public void resetDeepSeekSettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            DeepSeekTPIHandler.getInstance().resetGENAIDetails("DEEPSEEK");
            TPILOGOUT.log(Level.INFO, "Successfully Reset the DeepSeek settings in DB");
            params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("reset_success"),"DeepSeek")));
        }catch (TPIException ex) {
            params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(),MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("reset_failure"),"DeepSeek")));
        }
    }

    /**
     * Saves settings for a vendor reached through a base URL instead of an API key: requires a
     * non-blank BASEURL, consent true in any case and a non-empty isDefault, checks the URL with
     * the platform, then adds or updates.
     */
    public void addOllamaSettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String baseUrl = request.getParameter("BASEURL");
        String organizationName = request.getParameter("organizationName");
        String consentStatus = request.getParameter("consentStatus");
        String isDefaultAgent = request.getParameter("isDefault"); 
        if(baseUrl != null && !baseUrl.trim().isEmpty()  && consentStatus != null && consentStatus.equalsIgnoreCase("true") && isDefaultAgent != null && !isDefaultAgent.isEmpty()) {
            // A base URL whose lowercase form contains a fixed host name is refused with the
            // invalid-configuration text before the URL check runs.
            if(baseUrl.toLowerCase().contains("ollama.com")){
                params.resp.sendResponse(response, params.resp.getErrorResponse(5000, MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.invalid.configuration"), "Ollama")));
                return;
            }
            // The platform returns is_valid as a boolean here; a missing flag counts as false, and
            // the error text falls back to the add-failure message.
            JSONObject validated = PlatformAIUtil.getInstance().validateOllamaConfiguration(baseUrl);
            if(!validated.optBoolean("is_valid",false)) {
                String message = validated.optString("error", MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_failure"),"Ollama"));
                params.resp.sendResponse(response, params.resp.getErrorResponse(5000, message));
                return;
            }
            
            // Properties are built from organizationName alone; no organization id is read for
            // this vendor.
            List<TPIProps> propsList = GenAIServiceUtil.getInstance().getTpiProps("ollama", organizationName);
            
            OllamaTPIHandler ollamaTPIHandler = OllamaTPIHandler.getInstance();
            TPISettings tpiSettings = ollamaTPIHandler.getGenAISettings(false);
            // New settings carry the base URL as the server URL and set no API key.
            if(tpiSettings==null){
                tpiSettings = new TPISettings("OLLAMA");
                tpiSettings.setConsentStatus(true);
                tpiSettings.setTpiProps(propsList);
                tpiSettings.setServerURL(baseUrl);
                try {
                    Boolean addedFlag = ollamaTPIHandler.addGENAPIDetails(tpiSettings);
                    if (addedFlag) {
                        if (Boolean.parseBoolean(isDefaultAgent)) {
                                GenAIServiceUtil.getInstance().setDefaultAIVendor("ollama");
                        }
                        APIDBUtil.getInstance().updateMETrackFeatureDetails("OLLAMA");
                        params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_success"),"Ollama")));
                    } else {
                        params.resp.sendResponse(response, params.resp.getErrorResponse(5000, MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_failure"),"Ollama")));
                    }
                    
                } catch (TPIException ex) {
                    params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(), MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("add_failure"),"Ollama")));
                }
            }else{
                // An update rewrites URL, consent, product name and properties; the default vendor
                // switches after success when isDefault is true.
                tpiSettings.setServerURL(baseUrl); 
                tpiSettings.setConsentStatus(true);
                tpiSettings.setProductName("OLLAMA");
                tpiSettings.setTpiProps(propsList);
                try {
                    Boolean updateFlag = ollamaTPIHandler.updateGENAIDetails(tpiSettings);
                    if (updateFlag) {
                        if (Boolean.parseBoolean(isDefaultAgent)) {
                                GenAIServiceUtil.getInstance().setDefaultAIVendor("ollama");
                        }
                        params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_success"),"Ollama")));
                    } else {
                        params.resp.sendResponse(response, params.resp.getErrorResponse(5000, MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_failure"),"Ollama")));
                    }
                    
                } catch (TPIException ex) {
                    params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(), MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("update_failure"),"Ollama")));
                }
            }
        }else{
            // Failed preconditions reply through generateResponse with the add-failure text.
            params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.add.failure"),"Ollama")));
        }
    } 

    /**
     * Resets the stored settings under product key OLLAMA, logs, and reports success; on
     * TPIException the exception's code goes to the client.
     */
    public void resetOllamaSettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            OllamaTPIHandler.getInstance().resetGENAIDetails("OLLAMA");
            TPILOGOUT.log(Level.INFO, "Successfully Reset the Ollama settings in DB");
            params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("reset_success"),"Ollama")));
        }catch (TPIException ex) {
            params.resp.sendResponse(response, params.resp.getErrorResponse(ex.getErrorCode(),MessageFormat.format((String)TPIConstants.GENAI_INTERNAL_ERROR_CODES.get("reset_failure"),"Ollama")));
        }
    }

    /**
     * Sends the Properties returned by GenAIServiceUtil.getGenAIVendors as JSON.
     */
    public void getGenAIVendors(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        params.resp.sendResponse(response, util.propertiesToJson(GenAIServiceUtil.getInstance().getGenAIVendors()));
    }

    /**
    * Get NFA Device Summary GenAI
    */
    public void getNFADeviceSummary(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Builds a flow summary for one router. When this is a collector server and reqFrm equals
        // CServ in any case, the settings check is skipped and no AI call is made here: the
        // collected data is returned with invokeAICallInNFACentral naming this method.
        Map responseMap = new HashMap<>();
        try{
            boolean isNFACentralReq = NFAEEUtil.getInstance().isCollectorServer() && "CServ".equalsIgnoreCase(request.getParameter("reqFrm"));
            TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
            if(!isNFACentralReq && GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
                responseMap.put("summaryData",new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
                params.resp.sendResponse(response, util.mapToJSON(responseMap));
                return;
            }else{
                // RouterID must be a long, and the user id comes from the apiKey parameter; a
                // parse failure or lookup exception reaches the catch below.
                long routerID = Long.parseLong(request.getParameter("RouterID"));
                long userID = ApiDBUtil.getInstance().getuID(request.getParameter("apiKey"));
                Map errorMap = new HashMap<>();
                JSONObject deviceSummary = NFAZiaUtil.getInstance().getDeviceDataForNFASummaryGeneration(request, response, routerID, userID, errorMap);
                // The util reports problems by filling errorMap; a non-empty map is sent as
                // summaryData and the method returns before tracking.
                if(!errorMap.isEmpty()){
                    responseMap.put("summaryData", errorMap);
                    params.resp.sendResponse(response, util.mapToJSON(responseMap));
                    return;
                }
                else {
                    // The relay reply carries the raw device data so the AI call can be made where
                    // invokeAICallInNFACentral is read.
                    if(isNFACentralReq){
                        responseMap.put("invokeAICallInNFACentral", "getNFADeviceSummary");
                        responseMap.put("summaryData", deviceSummary);
                        params.resp.sendResponse(response, util.mapToJSON(responseMap));
                        return;
                    }
                    else{
                        // Local requests get the summary from PlatformAIUtil; an error reply is
                        // forwarded raw, otherwise summary and vendor are stored.
                        JSONObject summaryData = PlatformAIUtil.getInstance().getNFADeviceSummary(deviceSummary);
                        if(summaryData.has("error")){
                            params.resp.sendResponse(response,summaryData.toString());
                            return;
                        }
                        else {
                            responseMap.put("summaryData", summaryData);
                            responseMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
                        }
                    }
                }
            }
        }catch(Exception ex){
            // Exceptions become the platform-unavailable failure and still reach the tracking
            // call.
            AIOpsLogger.printErr(1,"Exception while generating flow export commands", ex);
            responseMap.put("summaryData", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), "Default AI")));
        }
        APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_NFA_DEVICE_SUMMARY");
        params.resp.sendResponse(response, util.mapToJSON(responseMap));
    }

    /**
     * GenAI summary for the given NFA group
     */
    public void getNFAGroupSummary(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Group counterpart of getNFADeviceSummary: GroupID replaces RouterID, the same relay rule
        // applies to collector requests, and the relay marker names getNFAGroupSummary.
        Map responseMap = new HashMap<>();
        try {
            boolean isNFACentralReq = NFAEEUtil.getInstance().isCollectorServer() && "CServ".equalsIgnoreCase(request.getParameter("reqFrm"));
            TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
            if(!isNFACentralReq && GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
                responseMap.put("summaryData", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
                params.resp.sendResponse(response, util.mapToJSON(responseMap));
                return;
            }
            else{
                long groupID = Long.parseLong(request.getParameter("GroupID"));
                long userID = ApiDBUtil.getInstance().getuID(request.getParameter("apiKey"));
                Map errorMap = new HashMap<>();
                JSONObject groupData = NFAZiaUtil.getInstance().getGroupDataForNFASummaryGeneration(request, response, groupID, userID, errorMap);
                // A non-empty errorMap from the util is sent as summaryData, returning before
                // tracking.
                if(!errorMap.isEmpty()){
                    responseMap.put("summaryData", errorMap);
                    params.resp.sendResponse(response, util.mapToJSON(responseMap));
                    return;
                }
                else {
                    if(isNFACentralReq){
                        responseMap.put("invokeAICallInNFACentral", "getNFAGroupSummary");
                        responseMap.put("summaryData", groupData);
                        params.resp.sendResponse(response, util.mapToJSON(responseMap));
                        return;
                    }
                    else{
                        JSONObject summaryData = PlatformAIUtil.getInstance().getNFAGroupSummary(groupData);
                        if(summaryData.has("error")){
                            params.resp.sendResponse(response, summaryData.toString());
                            return;
                        }
                        else{
                            responseMap.put("summaryData", summaryData);
                            responseMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            responseMap.put("summaryData", new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), "Default AI")));
            AIOpsLogger.printErr(1,"Exception while getting the GENAI NFA Group Summary", ex);
        }
        APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_NFA_GROUP_SUMMARY");
        params.resp.sendResponse(response, util.mapToJSON(responseMap));
    }

    /**OPManager Zia API
     * Generate GenAI FWA Device Rule Summary based on the ID passed with DeviceType; 
     */
    public void getFWADeviceRuleSummary(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Checks id and devType before reading any data: a missing or blank value gives the
        // parameter-missing text naming it, and a non-numeric id gives the invalid-value text; all
        // three answer under summaryData without tracking.
        Map reponseMap = new HashMap<>();
        try{
            TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
            if(GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
                reponseMap.put("summaryData",new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
                params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                return;
            }
            else{
                String idParam = request.getParameter("id");
                String devType = request.getParameter("devType");
                if (idParam == null || idParam.trim().isEmpty()) {
                    reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parametermissing"), "id")));
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                if (devType == null || devType.trim().isEmpty()) {
                    reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parametermissing"), "devType")));
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                Long id;
                try {
                    // The id is trimmed before parsing, so a value of 42 with surrounding spaces
                    // parses to 42.
                    id = Long.parseLong(idParam.trim());
                } catch (NumberFormatException nfe) {
                    reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "id")));
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                Map errorMap = new HashMap<>();
                // A null result sends whatever the util put in errorMap as summaryData.
                JSONObject deviceRuleData = FWAZiaUtil.getInstance().getDeviceRuleDataForFWASummaryGeneration(id, devType, errorMap);
                if (deviceRuleData == null) {
                    reponseMap.put("summaryData", errorMap);
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                // The AI's error reply is forwarded raw; otherwise summary and vendor are stored.
                JSONObject summaryData = PlatformAIUtil.getInstance().getFWADeviceRuleSummary(deviceRuleData);
                if(summaryData.has("error")){
                    params.resp.sendResponse(response, summaryData.toString());
                    return;
                }
                reponseMap.put("summaryData", summaryData);
                reponseMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
            }
        } catch (Exception ex) {
            AIOpsLogger.printErr(1, "Exception while generating FWA Device Rule Summary", ex);
            reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), "Default AI")));
        }
        APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_FWA_DEVICE_RULE_SUMMARY");
        params.resp.sendResponse(response, util.mapToJSON(reponseMap));
    }

    /**OPManager Zia API
     * Generate GenAI FWA Rule Risk Summary based on the ID passed with DeviceType; 
     */
    public void getFWARuleRiskSummary(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Same validation and error handling as getFWADeviceRuleSummary; the data comes from
        // getRuleRiskDetails and the AI call is getFWARuleRiskSummary.
        Map reponseMap = new HashMap<>();
        try{
            TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
            if(GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
                reponseMap.put("summaryData",new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
                params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                return;
            }
            else{
                String idParam = request.getParameter("id");
                String devType = request.getParameter("devType");
                if (idParam == null || idParam.trim().isEmpty()) {
                    reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parametermissing"), "id")));
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                if (devType == null || devType.trim().isEmpty()) {
                    reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parametermissing"), "devType")));
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                Long id;
                try {
                    id = Long.parseLong(idParam.trim());
                } catch (NumberFormatException nfe) {
                    reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "id")));
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                Map errorMap = new HashMap<>();
                JSONObject deviceRuleData = FWAZiaUtil.getInstance().getRuleRiskDetails(id, devType, errorMap);
                if (deviceRuleData == null) {
                    reponseMap.put("summaryData", errorMap);
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                JSONObject summaryData = PlatformAIUtil.getInstance().getFWARuleRiskSummary(deviceRuleData);
                if(summaryData.has("error")){
                    params.resp.sendResponse(response, summaryData.toString());
                    return;
                }
                reponseMap.put("summaryData", summaryData);
                reponseMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
            }
        } catch (Exception ex) {
            AIOpsLogger.printErr(1, "Exception while generating FWA Rule Risk Summary", ex);
            reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), "Default AI")));
        }
        APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_FWA_RULE_RISK_SUMMARY");
        params.resp.sendResponse(response, util.mapToJSON(reponseMap));
    }

    /**OPManager Zia API
     * Generate GenAI FWA Rule Anomaly Summary based on the id passed; 
     */
    public void getFWARuleAnomalySummary(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Needs only id, trimmed and parsed as a long; devType is not read here.
        Map reponseMap = new HashMap<>();
        try{
            TPISettings tpiSettings = GenAIModelRegistry.getInstance().getDefaultTPISettings();
            if(GenAIServiceUtil.tpiSettingNotValid(tpiSettings)){
                reponseMap.put("summaryData",new JSONObject().put("status","failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"),"Default AI")));
                params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                return;
            }
            else{
                String ridParam = request.getParameter("id");
                if (ridParam == null || ridParam.trim().isEmpty()) {
                    reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parametermissing"), "id")));
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                Long rid;
                try {
                    rid = Long.parseLong(ridParam.trim());
                } catch (NumberFormatException nfe) {
                    reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "id")));
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                Map errorMap = new HashMap<>();
                // Null data from getRuleAnomalyDetails sends errorMap as the reply; otherwise the
                // data goes to getFWAPolicyAnomalySummary.
                JSONObject deviceAnomalyData = FWAZiaUtil.getInstance().getRuleAnomalyDetails(rid, errorMap);
                if (deviceAnomalyData == null) {
                    reponseMap.put("summaryData", errorMap);
                    params.resp.sendResponse(response, util.mapToJSON(reponseMap));
                    return;
                }
                JSONObject summaryData = PlatformAIUtil.getInstance().getFWAPolicyAnomalySummary(deviceAnomalyData);
                if(summaryData.has("error")){
                    params.resp.sendResponse(response, summaryData.toString());
                    return;
                }
                reponseMap.put("summaryData", summaryData);
                reponseMap.put("vendor", GenAIConstants.TPI_PRODUCT_TO_NAME_MAP.get(tpiSettings.getProductName()));
            }
        } catch (Exception ex) {
            AIOpsLogger.printErr(1, "Exception while generating FWA Rule Anomaly Summary", ex);
            reponseMap.put("summaryData", new JSONObject().put("status", "failure").put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), "Default AI")));
        }
        // As in the other firewall endpoints, only success and exceptions reach this tracking
        // call; validation failures and AI error replies return earlier.
        APIDBUtil.getInstance().updateMETrackFeatureDetails("GENAI_FWA_RULE_ANOMALY_SUMMARY");
        params.resp.sendResponse(response, util.mapToJSON(reponseMap));
    }
}
