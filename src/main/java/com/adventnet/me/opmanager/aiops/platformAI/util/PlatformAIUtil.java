package com.adventnet.me.opmanager.aiops.platformAI.util;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.aiservice.AbstractGenAIHandler;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIConstants;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIModel;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIModelRegistry;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIServiceRegistry;
import com.adventnet.me.opmanager.aiops.aiservice.PromptType;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaConstants;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.dynamictables.PlatformAIUsageHandler;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.handler.OllamaTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.zoho.platformai.ai.auth.EmptyAuthorization;
import com.zoho.platformai.ai.client.AINetworkClientImpl;
import com.zoho.platformai.ai.conf.CallConfiguration;
import com.zoho.platformai.ai.conf.Configuration;
import com.zoho.platformai.ai.conf.ConfigurationFactory;
import com.zoho.platformai.ai.connector.AIClientConnector;
import com.zoho.platformai.ai.constants.PlatformAIConstants;
import com.zoho.platformai.common.util.CommonUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for interacting with the Platform AI service.
 * <p>
 * This class provides methods to:
 * <ul>
 *     <li>Send chat requests to the Platform AI service</li>
 *     <li>Handle AI service initialization and configuration</li>
 *     <li>Validate AI vendor configurations (API key based vendors and Ollama)</li>
 *     <li>Process various types of summaries (alarm, device, group, etc.)</li>
 *     <li>Generate script templates</li>
 * </ul>
 *
 */
public class PlatformAIUtil {

    private static PlatformAIUtil platformAIUtil = null;
    /**
     * The field initializer runs before the constructor body. Since the class is a singleton, the
     * parameter is read once per instance.
     */
    public int max_no_alarms_in_zia_genai = getMaxNumbersAlarmsInGenAI();
    private  static Map auditOperations = OpManagerServerUtil.auditOperations;

    private PlatformAIUtil() {
        // The client connector is initialized once, when the singleton is first created.
        initAIClientConnector();
    }

    public static void initAIClientConnector(){
        ProxyUtil proxyUtil = ProxyUtil.getInstance();
        Properties proxyProps = proxyUtil.getProxyProps();
        // The proxy is used only when it is both enabled and has properties. Otherwise the
        // connector is initialized with just the path.
        if ( proxyUtil.isProxyEnabled() && proxyProps != null ) {
            HashMap<String, String> proxyConfig = new HashMap<>();
            proxyConfig.put( "http.proxy.domain", proxyProps.getProperty("host") );
            proxyConfig.put( "http.proxy.port", proxyProps.getProperty("port") );
            // Credentials are added only as a pair. A username without a password means an
            // unauthenticated proxy.
            if ( proxyProps.getProperty("username") != null && proxyProps.getProperty("password") != null ) {
                proxyConfig.put( "http.proxy.username", proxyProps.getProperty("username") );
                proxyConfig.put( "http.proxy.password", proxyProps.getProperty("password") );
            }
            AIClientConnector.initialize(FileConstants.ZIA_PLATFORMAI_PATH,proxyConfig,false);
        }
        else
            AIClientConnector.initialize(FileConstants.ZIA_PLATFORMAI_PATH);
    }

    /**
     * Fetches the maximum number of alarms to process in Generative AI from server parameters.
     * <p>
     * If the parameter is not found or an error occurs, defaults to 50.
     *
     * @return Maximum number of alarms as an integer.
     */
    private int getMaxNumbersAlarmsInGenAI() {

        // A missing or non-numeric parameter leaves the value at 50. A parse error is caught and
        // only logged.
        int toRet = 50; // fallback default.
        try {
            String maxNo = NmsUtil.getParameter("MAX_NO_ALARMS_IN_ZIA_GENAI");
            toRet = maxNo == null ? toRet : Integer.parseInt(maxNo);
            AIOpsLogger.printLog(4,"getMaxNumbersAlarmsInGenAI:maxNo:" + maxNo);
        } catch (Exception ex) {
            AIOpsLogger.printErr(1,"Exception while fetching the MAX_NO_ALARMS_IN_ZIA_GENAI from Server Parameter conf :: ", ex);
        }
        return toRet;
    }

    /**
     * Synchronized so that concurrent first calls create one instance and initialize the connector
     * only once.
     */
    public static synchronized PlatformAIUtil getInstance() {
        if (platformAIUtil == null) {
            platformAIUtil = new PlatformAIUtil();
        }
        return platformAIUtil;
    }

    /**
     * Sends a chat request to the Platform AI service with the specified input and system prompt.
     *
     * <p>This method constructs a chat request with the system prompt and user input,
     * sends it to the Platform AI service using the configured AI vendor, and returns
     * the response with status and message.</p>
     *
     * @param chatData  A JSONObject containing the system prompt and input data to be sent to the Platform AI service.
     * @param addnlProps  : additional properties carrying the operation being performed
     * @param genAiModel  : the genAiModel for which response we are invoking.
     * @return JSONObject containing the response from the Platform AI service with the following structure:
     *         - status: "success" or "failure" indicating the result of the operation
     *         - message: containing the AI-generated response or error details
     */
    public JSONObject getChatResponseFromPlatformAI(JSONObject chatData, Properties addnlProps, GenAIModel genAiModel) {

        JSONObject response = new JSONObject();
        Properties auditProps = new Properties();
        // The response starts as a generic failure, so any exception that leaves it untouched
        // still returns a user-facing message naming the vendor.
        response.put("status", "failure")
                .put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), genAiModel.getVendorName()));
        String responseText = "";
        String operation = "";
        try {
            auditProps.put("TIME", "" + System.currentTimeMillis());
            auditProps.put("LEVEL", 3);
            Properties threadMap = (Properties) APIThreadLocal.get();
            if (threadMap != null) {
                auditProps.put("USERNAME", threadMap.get("USERNAME"));
                // This matches only the fully written IPv6 loopback "0:0:0:0:0:0:0:1". Such
                // requests are audited under the local host name. A missing clientAddress makes
                // the match throw, which falls through to the failure path.
                if (Pattern.matches("0{1}:0{1}:0{1}:0{1}:0{1}:0{1}:0{1}:1{1}", threadMap.getProperty("clientAddress"))) {
                    auditProps.put("CLIENTADDRESS", NmsUtil.localHostName);
                } else {
                    auditProps.put("CLIENTADDRESS", threadMap.getProperty("clientAddress"));
                }
            } else {
                auditProps.put("USERNAME", "System");
                auditProps.put("CLIENTADDRESS", NmsUtil.localHostName);
            }
            String organizationID = null;
            String organizationName = null;

            // Create AIConnector instance for the current AI vendor
            AIClientConnector clientConnector = new AIClientConnector(genAiModel.getAiVendor());

            JSONObject tokenObj = new JSONObject();
            TPISettings tpiSettings = GenAIServiceRegistry.getInstance().getSettings(genAiModel.getAiVendor());
            String apikey = null;
            if (tpiSettings != null) {
                apikey = tpiSettings.getApikey();
            }
            // Only Ollama may proceed without a key. This early return skips sanitizeResponse and
            // the audit entry.
            if (vendorRequiresAPIKey(genAiModel.getAiVendor()) && apikey == null) {
                return response.put("status", "failure")
                        .put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.genai.settings.notconfigured.message"), genAiModel.getVendorName()));
            }

            // With org.json, putting a null value removes the key. So a vendor without an API key
            // (Ollama) sends a token with no access_token entry.
            tokenObj.put("access_token", apikey);

            //Fetches organization details and vendor name from TPI Props
            List<TPIProps> propsList = tpiSettings == null ? List.of() : tpiSettings.getTpiProps();
            Map<String, String> vendorColumns = (Map) TPIConstants.GENAI_TPI_COLUMNS.get(genAiModel.getAiVendor());
            // Property names are matched case-insensitively against this vendor's column map. An
            // organization ID is added to the token only when it has a value.
            for (TPIProps tpiProp : propsList) {
                if (tpiProp.getProperty().equalsIgnoreCase(vendorColumns.get("organizationName"))) {
                    organizationName = tpiProp.getValue();
                } else if (tpiProp.getProperty().equalsIgnoreCase(vendorColumns.get("organizationId"))) {
                    organizationID = tpiProp.getValue();
                    if (organizationID != null) {
                        tokenObj.put("organization_id", organizationID);
                    }
                } else if (tpiProp.getProperty().equalsIgnoreCase(vendorColumns.get("vendorName"))) {
                    // This overwrites the vendor on the passed model for the rest of the call. The
                    // connector above was already built with the original vendor, while the usage
                    // stats, the error-handler lookup and the audit text below use the replaced
                    // value.
                    genAiModel.setAiVendor(tpiProp.getValue());
                }
            }
            JSONObject chatObj = new JSONObject();
            JSONArray chatArray = new JSONArray();
            // The system prompt must come before the user content in the chat array.
            chatArray.put(new JSONObject().put("role", "system").put("content", chatData.getString("systemPrompt")));
            chatArray.put(new JSONObject().put("role", "user").put("content", chatData.getString("inputData")));

            chatObj.put("chat", chatArray);
            chatObj.put("model", genAiModel.getModelName());
            chatObj.put("category", PlatformAIConstants.Endpoint.CHAT.toString().toLowerCase());

            Properties chatAddnlProps = new Properties();
            // Without an operation, the audit descriptions below look up an empty resource key.
            if(addnlProps != null && addnlProps.getProperty("operation") != null){
                operation = addnlProps.getProperty("operation");
                chatAddnlProps.setProperty("operation", operation);
            }
            chatAddnlProps.setProperty("ai_vendor",genAiModel.getAiVendor());
            chatAddnlProps.setProperty("ai_model",genAiModel.getModelName());


            AIOpsLogger.printLog(4,"Chat data to be sent to platform AI :: " + chatObj.toString());
            JSONObject responseObj = clientConnector.generate(tokenObj, chatObj);
            AIOpsLogger.printLog(4,"Response received from platform AI :: " + responseObj.toString());

            // optInt gives 0 when the error has no code. The api_error object may be null when it
            // is handed to the vendor handler.
            if (responseObj.has("error")) {
                int errorCode = responseObj.optJSONObject("error").optInt("code");
                JSONObject apiErrorObj = responseObj.optJSONObject("error").optJSONObject("api_error");
                AbstractGenAIHandler genAIHandler = GenAIServiceRegistry.getInstance().getAIHandler(genAiModel.getAiVendor());
                responseText = genAIHandler.getGenAIErrorResponse(errorCode,apiErrorObj);
                response.put("status", "failure").put("message", responseText);
            } else {
                JSONObject platformAIResponseData = responseObj.getJSONObject("data");
                // Only the first result is used. A reply without data or results throws and ends
                // as a failure.
                responseText = platformAIResponseData.getJSONArray("results").getString(0);
                AIOpsLogger.printLog(4,"Response received from platform AI ::responseText:: " + responseText);
                // Status is set to success before usage is recorded. If reading or storing the
                // usage counts throws, the catch block audits a failure, but the success response
                // is still returned (unless the vendor is Ollama and the message matches one of
                // its connection phrases).
                response.put("status", "success").put("message", responseText);

                //Record AI usage stats
                JSONObject usageResponse = platformAIResponseData.getJSONObject("usage");
                AIOpsLogger.printLog(4,"completion tokens::" + usageResponse.getLong("completion_tokens") + "prompt_tokens::" + usageResponse.getLong("prompt_tokens")
                                     + "total_tokens::" + usageResponse.getLong("total_tokens"));
                PlatformAIUsageHandler.getInstance().addAIUsageStatsRow(usageResponse.getInt("prompt_tokens"), usageResponse.getInt("completion_tokens"), usageResponse.getInt("total_tokens"), chatAddnlProps);
                // If the operation key is absent from the audit map, string concatenation stores
                // the text "null" as OPERATIONID.
                auditProps.put("OPERATIONID", "" + auditOperations.get("webclient.genai.summarize.success"));
                auditProps.put("DESCRIPTION", "Fetching the response from the summarize is successfully for the operation::" + NmsUtil.GetString(operation));
                AuditUtil.getInstance().auditEntry(auditProps);
            }
        } catch (Exception ex) {
            AIOpsLogger.printErr(1,"Exception while fetching summarize response from " + genAiModel.getAiVendor() + " :: ", ex);
            auditProps.put("OPERATIONID", "" + auditOperations.get("webclient.genai.summarize.failure"));
            auditProps.put("DESCRIPTION", "Exception while getting the summarize response from the " + genAiModel.getAiVendor() + "::" + NmsUtil.GetString(operation));
            AuditUtil.getInstance().auditEntry(auditProps);
            // Only Ollama failures whose exception text contains one of these phrases get a
            // specific message. All other exceptions keep the generic failure.
            if ((genAiModel.getVendorName()).equalsIgnoreCase("Ollama")) {
                String exMessage = ex.getMessage() == null ? "" : ex.getMessage().toLowerCase();
                if(exMessage.contains("connection exception"))
                    response.put("status", "failure").put("message", getMessageForErrorCode(genAiModel.getVendorName(), 0, "connection exception"));
                else if(exMessage.contains("socket exception"))
                    response.put("status", "failure").put("message", getMessageForErrorCode(genAiModel.getVendorName(), 0, "socket exception"));
            }
        }
        // Every path except the missing-key return passes through sanitization.
        return sanitizeResponse(response, genAiModel);
    }

    /**
     * Checks if the specified AI vendor requires an API key for authentication.
     *
     * @param aiVendor: The AI vendor name.
     * @return true if the vendor requires an API key; false otherwise.
     */
    private boolean vendorRequiresAPIKey(String aiVendor) {
        return !(aiVendor.equalsIgnoreCase("ollama"));
    }

    /**
     * Sanitizes the AI response to extract JSON content if it is wrapped in Markdown-style code blocks.
     * <p>
     * If the response indicates failure or does not contain JSON within code blocks, the response is returned unchanged.
     * Otherwise, the JSON content is extracted, parsed, and returned as a success response.
     *
     * @param response  The original JSONObject response from the AI service.
     * @param genAiModel The associated GenAIModel instance.
     * @return JSONObject with sanitized content or an error response.
     */
    private JSONObject sanitizeResponse(JSONObject response, GenAIModel genAiModel) {

        // Failures are passed through as-is, so their error text is never searched for fenced
        // JSON.
        if (response.getString("status").equalsIgnoreCase("failure") && response.getString("message") != null) {
            return response;
        }
        if (response.getString("message") != null && response.getString("message").contains("```json")) {
            String message = response.getString("message");
            // The 7 skips the opening "```json" marker itself. For
            // "Here:\n```json\n{\"a\":1}\n```", startIndex is 6 + 7 = 13 and endIndex points at
            // the closing fence, so the text between them is parsed.
            int startIndex = message.indexOf("```json") + 7;
            int endIndex = message.lastIndexOf("```");
            // If the reply has only an opening fence, lastIndexOf finds that same fence (for
            // example index 0), which is less than startIndex (7). The response is then returned
            // unchanged instead of being cut.
            if (endIndex != -1 && startIndex < endIndex) {
                String jsonString = message.substring(startIndex, endIndex).trim();
                try {
                    JSONObject sanitizedResponse = new JSONObject(jsonString);
                    // The extracted object is serialized again, so the message becomes compact
                    // JSON and drops any prose around the fences. Only status and message are
                    // carried over.
                    return new JSONObject()
                            .put("status", "success")
                            .put("message", sanitizedResponse.toString());
                } catch (Exception e) {
                    AIOpsLogger.printErr(1,"Error parsing sanitized JSON response: ",e);
                    // A fenced block that does not parse becomes a generic failure, even though
                    // the service call itself succeeded.
                    return  new JSONObject().put("status", "failure")
                            .put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), genAiModel.getVendorName()));
                }
            }
        }
        return response;
    }


    /**
     * Gets a summary of a group of devices.
     *
     * @param groupData JSONObject containing the data of the group of devices to summarize
     * @return JSONObject containing the generated group summary
     */
    public JSONObject getGroupSummary(JSONObject groupData) {
        // Every backslash is removed from the serialized group data, including those escaping
        // quotes. The result is only sent as prompt text and is not parsed back here.
        return getSummary(PromptType.GROUP_SUMMARY.name(), groupData.toString().replace("\\",""), "webclient.zia.genai.operation.groupsummary");
    }

    /**
     * Gets a summary of recent alarms.
     *
     * @param alertData JSONObject containing the recent alarm data to summarize
     * @return JSONObject containing the generated alarm summary
     */
    public JSONObject getRecentAlarmsSummary(JSONObject alertData) {
        return getSummary(PromptType.MULTIPLE_ALARMS.name(), alertData.toString(), "webclient.zia.genai.operation.consoliatedalarmsummary");
    }

    /**
     * Gets a summary of a device.
     *
     * @param deviceData JSONObject containing the device data to summarize
     * @return JSONObject containing the generated device summary
     */
    public JSONObject getDeviceSummary(JSONObject deviceData) {
        return getSummary(PromptType.DEVICE_SUMMARY.name(), deviceData.toString(), "webclient.zia.genai.operation.devicesummary");
    }

    /**
     * Gets a summary of the provided data using the specified prompt type and operation.
     *
     * @param promptType The name of the {@link PromptType} to use for generating the summary
     *                      (e.g. {@link PromptType#SINGLE_ALARM}, {@link PromptType#GROUP_SUMMARY},
     *                      {@link PromptType#MULTIPLE_ALARMS}, {@link PromptType#DEVICE_SUMMARY}).
     * @param jsonData      The JSON string containing the data to be summarized.
     * @param operation     The operation being performed (e.g., "webclient.zia.genai.operation.groupsummary").
     * @return A JSONObject containing the summary response from the AI service.
     */
    public JSONObject getSummary(String promptType, String jsonData, String operation) {
        // The prompt type is set on the shared default model object that the registry returns, and
        // the model's prompt for that type is looked up.
        GenAIModel genAiModel = GenAIModelRegistry.getInstance().getDefaultModel();
        genAiModel.setCurrentPrompt(promptType);
        JSONObject chatData = new JSONObject();
        String finalSystemPrompt = genAiModel.getModelPrompts().get(promptType);
        // SCRIPT_TEMPLATE gets no suffix, PROBLEM_RCA gets its own suffix, and every other type
        // gets the common suffix built for that type.
        if (!promptType.equalsIgnoreCase(PromptType.SCRIPT_TEMPLATE.name()) &&
                !promptType.equalsIgnoreCase(PromptType.PROBLEM_RCA.name())) {
            finalSystemPrompt = finalSystemPrompt + ZiaConstants.getCommonSuffixRule(promptType);
        } else if (promptType.equalsIgnoreCase(PromptType.PROBLEM_RCA.name())) {
            finalSystemPrompt = finalSystemPrompt + ZiaConstants.getProblemRCASuffixRule();
        }
        chatData.put("systemPrompt", finalSystemPrompt);
        chatData.put("inputData", jsonData);
        Properties addnlProps = new Properties();
        addnlProps.setProperty("operation", operation);
        JSONObject chatResponse = getChatResponseFromPlatformAI(chatData, addnlProps, genAiModel);
        // Check if the response indicates failure
        if (chatResponse.has("status") && !"success".equalsIgnoreCase(chatResponse.getString("status"))) {
            AIOpsLogger.printLog(1,"Failed to get a successful response from Platform AI for operation: " + operation + ". Response: " + chatResponse);
            // Add error message to the response for better debugging
            chatResponse.put("error", new JSONObject().put("message", chatResponse.getString("message")));
        }
        return chatResponse;
    }

    /**
     * Generates a script template for a given user query.
     *
     * @param userQuery The user query
     * @return JSONObject containing the script template
     */
    public JSONObject generateScriptTemplate(String userQuery) {
        JSONObject response = getSummary(PromptType.SCRIPT_TEMPLATE.name(), userQuery, "webclient.zia.genai.operation.scriptgeneration");
        // This expects the sanitized message to be a JSON object with string fields CommandLine
        // and ScriptBody.
        if ("success".equalsIgnoreCase(response.getString("status"))) {
            try {
                JSONObject responseData = new JSONObject(response.getString("message"));
                JSONObject result = new JSONObject();

                result.put("CommandLine", responseData.getString("CommandLine"));
                result.put("ScriptBody", responseData.getString("ScriptBody"));

                return result;
            } catch (Exception ex) {
                // A success whose message lacks those fields yields empty strings and no status
                // key.
                AIOpsLogger.printErr(1,"Failed to generate script template: in success " + response.getString("message"), ex);
                JSONObject result = new JSONObject();
                result.put("CommandLine", "");
                result.put("ScriptBody", "");
                return result;
            }
        }
        return response;
    }

    public JSONObject getProblemRCASummary(JSONObject rcaPayload) {
        JSONObject response = getSummary(PromptType.PROBLEM_RCA.name(), rcaPayload.toString(), "webclient.zia.genai.operation.problemrca");

        if ("success".equalsIgnoreCase(response.getString("status"))) {
            // A message that is not a JSON object is answered as a failed call, as sanitizeResponse
            // answers a fenced block that does not parse.
            JSONObject responseData;
            try {
                responseData = new JSONObject(response.getString("message"));
            } catch (Exception ex) {
                return unreadableReply(response);
            }
            JSONObject result = new JSONObject();

            Map<String, String> keyMap = new HashMap<>();
            keyMap.put("Problem Summary", "problemSummary");
            keyMap.put("Possible Root Cause", "rootCause");
            keyMap.put("Propagation Chain", "propagation");
            keyMap.put("Recommended Actions", "recommendedActions");

            // Only the four known headings are kept, under their short keys. Any other heading is
            // dropped.
            for (String key : responseData.keySet()) {
                String mappedKey = keyMap.get(key);
                if (mappedKey != null) {
                    result.put(mappedKey, responseData.getString(key));
                }
            }

            return result;
        }

        return response;

    }

    public JSONObject getAlarmSummary(JSONObject alarmData) {
        JSONObject response = getSummary(PromptType.SINGLE_ALARM.name(), alarmData.toString(), "webclient.zia.genai.operation.individualalarmsummary");

        if ("success".equalsIgnoreCase(response.getString("status"))) {
            // A message that is not a JSON object is answered as a failed call.
            JSONObject responseData;
            try {
                responseData = new JSONObject(response.getString("message"));
            } catch (Exception ex) {
                return unreadableReply(response);
            }
            JSONObject result = new JSONObject();

            for (String key : responseData.keySet()) {
                // Skip workflow recommendation if NetFlow/FWA is enabled in the NMS Server
                if ("Workflow Automation Recommendation".equals(key) && (NmsUtil.isNetFlow || NmsUtil.isFWA)) {
                    continue;
                }
                Object value = responseData.get(key);
                Map<String, String> keyMap = new HashMap<>();
                keyMap.put("Summary of Alerts by Severity Level", "alarmSummary");
                keyMap.put("Probable Root Causes", "rootCause");
                keyMap.put("Technical Remediation Steps", "remediationSteps");
                keyMap.put("Workflow Automation Recommendation", "workflows");
                // Only string values under known headings are copied. Nested objects or arrays are
                // dropped, even for known keys.
                if (value instanceof String && keyMap.get(key) != null) {
                    result.put(keyMap.get(key), responseData.getString(key));
                }
            }

            return result;
        }

        return response;

    }

    /** The response for a reply that is not a JSON object: a failed call naming the vendor. */
    private JSONObject unreadableReply(JSONObject response) {
        String message = MessageFormat.format(NmsUtil.GetString("webclient.zia.unable.platform.response"), GenAIModelRegistry.getInstance().getDefaultModel().getVendorName());
        return response.put("status", "failure").put("message", message).put("error", new JSONObject().put("message", message));
    }

    /**
     * Gets the summary for NFA device.
     *
     * @param deviceData: JSONObject containing the nfa device data
     * @return JSONObject containing the generated nfa device summary
     */
    public JSONObject getNFADeviceSummary(JSONObject deviceData) {
        return getSummary(PromptType.NFA_ROUTER_SUMMARY.name(), deviceData.toString(), "webclient.zia.genai.operation.nfadevicesummary");
    }

    /**
     * Gets the summary for NFA group.
     *
     * @param groupData JSONObject containing the group of devices to summarize
     * @return JSONObject containing the generated group summary
     */
    public JSONObject getNFAGroupSummary(JSONObject groupData) {
        return getSummary(PromptType.NFA_GROUP_SUMMARY.name(), groupData.toString(), "webclient.zia.genai.operation.nfagroupsummary");
    }

    /**
     * Gets an FWA security summary for a specific firewall device.
     *
     * @param deviceRuleData: JSONObject containing FWA device rule data
     * @return JSONObject containing the generated FWA device security summary
     */
    public JSONObject getFWADeviceRuleSummary(JSONObject deviceRuleData) {
        return getSummary(PromptType.FWA_DEVICE_RULE_SUMMARY.name(), deviceRuleData.toString(), "webclient.zia.genai.operation.fwadevicerulesummary");
    }

    /**
     * Gets an FWA security risk summary.
     *
     * @param ruleRiskData: JSONObject containing SingleFWA rule risk data
     * @return JSONObject containing the generated FWA rule risk summary
     */
    public JSONObject getFWARuleRiskSummary(JSONObject ruleRiskData) {
        return getSummary(PromptType.FWA_RULE_RISK_SUMMARY.name(), ruleRiskData.toString(), "webclient.zia.genai.operation.fwarulerisksummary");
    }

    /**
     * Gets an FWA policy anomaly summary.
     *
     * @param anomalyData: JSONObject containing FWA anomaly data
     * @return JSONObject containing the generated FWA anomaly summary
     */
    public JSONObject getFWAPolicyAnomalySummary(JSONObject anomalyData) {
        return getSummary(PromptType.FWA_POLICY_ANOMALY_SUMMARY.name(), anomalyData.toString(), "webclient.zia.genai.operation.fwapolicyanomalysummary");
    }

    /**
     * Validates the AI vendor configuration using default vendor.
     *
     * @param apiKey: The API key for the AI service
     * @param organizationID: The Organization ID for the AI service
     * @return JSONObject containing validation result with is_valid field
     */
    public JSONObject validateAIVendorConfiguration(String apiKey, String organizationID) {
        // The default vendor for this overload is "openai".
        return validateAIVendorConfiguration(apiKey, organizationID, "openai");
    }

    /**
     * Validates the AI vendor configuration with specified vendor.
     *
     * @param apiKey: The API key for the AI service
     * @param organizationID: The Organization ID for the AI service
     * @param aiVendor: The AI vendor name
     * @return JSONObject containing validation result with is_valid field
     */
    public JSONObject validateAIVendorConfiguration(String apiKey, String organizationID, String aiVendor) {
        JSONObject validationResult = new JSONObject();
        try {
            JSONObject tokenObj = new JSONObject();
            // Build the token with the API key and the optional Organization ID
            tokenObj.put("access_token", apiKey);
            // The organization ID is optional and is sent only when given.
            if (organizationID != null) {
                tokenObj.put("organization_id", organizationID);
            }

            // Create AIConnector instance for the specified vendor
            AIClientConnector clientConnector = new AIClientConnector(aiVendor);
            
            // Validate the credentials using the connector
            validationResult = clientConnector.validateToken(tokenObj);
            
            // Handle the response based on whether validation succeeded or failed
            if (validationResult.has("error")) {
                // Validation failed - extract error information
                JSONObject errorResponse = validationResult.getJSONObject("error").getJSONObject("api_error");
                String errorCode = errorResponse.optString("code");
                String errorType = errorResponse.optString("type");
                String errorField = "";
                String errorMessage = errorResponse.getString("message");
                
                // Check for organization-specific error codes first
                if (errorCode.equals("invalid_organization") || errorCode.equals("mismatched_organization")) {
                    errorField = "organization_id";
                    errorMessage = NmsUtil.GetString("webclient.zia.genai.invalid.organizationid.message");
                }
                // Check for authentication errors (API key validation)
                else if (errorCode.equals("invalid_api_key") || errorType.equalsIgnoreCase("authentication_error")) {
                    errorField = "APIKEY";
                    errorMessage = NmsUtil.GetString("webclient.zia.genai.invalid.apikey.message");
                }

                validationResult = new JSONObject()
                        .put("is_valid", false)
                        .put("error_message", errorMessage)
                        .put("error_field", errorField);
            } else {
                // Validation succeeded
                validationResult = new JSONObject().put("is_valid", true);
            }
        } catch (Exception ex) {
            AIOpsLogger.printErr(1,"Error occurred during API key and Organization ID validation :: ", ex);
            validationResult = new JSONObject()
                    .put("is_valid", false)
                    .put("error_message", NmsUtil.GetString("webclient.zia.genai.exception.validation.message"));
        }
        return validationResult;
    }

    /**
     * Validates the Ollama configuration by fetching available models from the server.
     *
     * This method attempts to connect to the Ollama server and retrieve the list of available
     * AI models. It uses a GET request to the Ollama API endpoint and validates the response
     * content; the HTTP status code is used to build the error message.
     *
     * @param baseUrl The base URL of the Ollama server
     * @return JSONObject containing:
     * - "is_valid": boolean indicating if the configuration is valid
     * - Additional model information if validation succeeds
     * - Error details if validation fails
     */
    public JSONObject validateOllamaConfiguration(String baseUrl) {
        String modelsUri = OllamaTPIHandler.getInstance().getModelsUri();
        JSONObject validationResult = new JSONObject();
        try {
            // Use GET request to fetch available models
            Configuration configuration = ConfigurationFactory.getInstance(null,"ollama",null);
            CallConfiguration callConfiguration = ConfigurationFactory.getCallConfigurationInstance("ollama",configuration);
            callConfiguration.setApi(modelsUri);
            callConfiguration.setBaseURL(baseUrl);
            callConfiguration.setAuthorization( new EmptyAuthorization());

            // Get response with status code
            HashMap<String, Object> responseMap = AINetworkClientImpl.getRequest(callConfiguration);
            Object response = responseMap.get("response");
            // The raw response is turned into a string before parsing. A body that is not JSON
            // gives null, and the result is then reported as invalid.
            JSONObject responseObj = CommonUtil.constructJSONObject(String.valueOf(response));
            if (responseObj != null) {
                validationResult = responseObj;
            }
            // Validate based on response - valid if no errors and contains model data
            boolean isValid = (responseObj != null) && !responseObj.has("errors") && responseObj.has("models");
            if (!isValid) {
                // A missing responseCode turns into the text "null" and fails to parse. That
                // exception is rethrown below.
                int responseCode = Integer.parseInt(String.valueOf(responseMap.get("responseCode")));
                String errorMessage = getMessageForErrorCode("ollama", responseCode, String.valueOf(responseMap.getOrDefault("response","")));
                validationResult.put("error", errorMessage);
            }
            validationResult.put("is_valid", isValid);
            return validationResult;
        } catch (Exception ex) {
            AIOpsLogger.printErr(1,"Error occurred during Ollama configuration validation :: ", ex);
            // Unlike validateAIVendorConfiguration, this method throws instead of returning
            // is_valid false on unexpected errors.
            throw new RuntimeException("Error occurred during Ollama configuration validation", ex);
        }
    }

    /**
     * Code 0 means no HTTP status was received, so the exception text picks the message. 400 to
     * 499 means invalid configuration, 500 and above means the service is unavailable, and any
     * other code (for example 302) is shown in a generic message. The vendor key is matched in
     * lower case against the display-name map, falling back to the raw key.
     */
    public String getMessageForErrorCode(String aiVendor, int errorCode, String exceptionMessage) {
        String errorMessage;
        if (errorCode == 0) {
            // At code 0, a socket exception gets the general timeout text. Any other exception
            // text gets the Ollama connection text.
            if (exceptionMessage.toLowerCase().contains("socket exception")) {
                errorMessage = MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.connection.timeout"), GenAIConstants.AI_VENDOR_TO_NAME_MAP.getOrDefault(aiVendor.toLowerCase(), aiVendor));
            } else {
                errorMessage = MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.ollama.connection.timeout"), GenAIConstants.AI_VENDOR_TO_NAME_MAP.getOrDefault(aiVendor.toLowerCase(), aiVendor));
            }
        } else if (errorCode >= 400 && errorCode < 500) {
            errorMessage = MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.invalid.configuration"), GenAIConstants.AI_VENDOR_TO_NAME_MAP.getOrDefault(aiVendor.toLowerCase(), aiVendor));
        } else if (errorCode >= 500) {
            errorMessage = MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.ollama.service.unavailable"), GenAIConstants.AI_VENDOR_TO_NAME_MAP.getOrDefault(aiVendor.toLowerCase(), aiVendor));
        } else {
            errorMessage = MessageFormat.format(NmsUtil.GetString("webclient.tpi.genai.unable.validate.configuration"), GenAIConstants.AI_VENDOR_TO_NAME_MAP.getOrDefault(aiVendor.toLowerCase(), aiVendor), String.valueOf(errorCode));
        }
        return errorMessage;
    }

}
