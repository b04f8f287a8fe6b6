/*
 * Holds the shared strings for the bot code: node ids, message keys, option ids, handler names,
 * form names and fields, redirect page names, and the prompt texts sent to an AI service. Only
 * FORMSLIST, PROMPT_TO_JSON_REQUIREMENT and the two static methods carry logic. FORMSLIST is built
 * with Arrays.asList, so it is fixed-size (add and remove throw), and it names only the three form
 * constants; a new form constant has to be added to it by hand. getCommonSuffixRule looks up
 * PROMPT_TO_JSON_REQUIREMENT to choose between a JSON-only rule block and a Markdown rule block,
 * while getProblemRCASuffixRule always returns JSON rules. Both methods read the user locale from
 * APIUtil on each call and put it into the text they return.
 */
package com.adventnet.me.opmanager.aiops.ziabot.util;

import com.adventnet.me.opmanager.aiops.aiservice.PromptType;
import com.adventnet.me.opmanager.server.api.APIUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Constants through out ZiaBot Handling
 *
 *
 */
public class ZiaConstants {

    //BOT NODE NAMES

    public static final String MAIN_NODE = "mainbot:::1";
    /**
     * Each node id here is the mainbot::: prefix plus a number (1, 30, 2000, 2001, 3000); two
     * constants holding the same number would have the same value and could not be told apart
     * wherever only the value is used.
     */
    public static final String SUCCESS_NODE = "mainbot:::2000";
    public static final String END_NODE = "mainbot:::2001";

    //NODE DATA KEYS
    public static final String KEY = "key";
    /**
     * KEY_SUCCESS and KEY_ERROR hold the bare words success and error. Comparing against these
     * constants rather than typed literals keeps the spelling in one place.
     */
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_ERROR = "error";
    /**
     * The three successnode_ values share a prefix but do not follow one pattern.
     * SUCCESSNODE_ENDNODE is successnode_end, not successnode_endnode, so building a value by
     * joining the prefix with a node word would not match it.
     */
    public static final String SUCCESSNODE_MAINNODE = "successnode_mainnode";
    public static final String SUCCESSNODE_ENDNODE = "successnode_end";
    public static final String SUCCESSNODE_PREVIOUSNODE = "successnode_previousnode";

    //probeSelection
    public static final String PROBESELECTION_NODE = "mainbot:::30";

    //ERROR CONSTANTS
    public static final String ERROR_NODE = "mainbot:::3000";


    //Message Data Types
    public static final String MESSAGETYPE_DROPDOWN = "DropDown";
    /**
     * Message type values mix case styles (DropDown, list_Grid, formattedText). They are
     * case-sensitive under String.equals, so list_grid would not equal MESSAGETYPE_LISTGRID.
     */
    public static final String MESSAGETYPE_SUMMARY = "summary";
    public static final String MESSAGETYPE_LISTGRID = "list_Grid";
    public static final String MESSAGETYPE_FORMATTEDTEXT = "formattedText";
    public static final String MESSAGETYPE_LINK = "link";
    /**
     * MESSAGETYPE_FORMERROR is the value of MESSAGETYPE_INPUTFORM with _error appended. A
     * startsWith test on inputForm therefore matches both, and only an exact comparison keeps them
     * apart.
     */
    public static final String MESSAGETYPE_FORMERROR = "inputForm_error";
    public static final String MESSAGETYPE_LIST = "list";
    public static final String MESSAGETYPE_INPUTFORM = "inputForm";



    //Message Response Common Keys
    public static final String MESSAGE_DATA = "data";
    /**
     * MESSAGE_DATA and the TYPE_ values from text to radio are single lower-case words.
     * MESSAGETYPE, by contrast, is message_type with an underscore.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_OPTIONS = "options";
    public static final String TYPE_INPUT = "input";
    public static final String TYPE_RADIO = "radio";
    public static final String MESSAGETYPE = "message_type";



    public static final String TYPE = "type";
    /**
     * OTHERS holds the singular word other, not others, so code that matches on the text must use
     * this constant rather than a literal guessed from the field name.
     */
    public static final String OTHERS = "other";
    public static final String TYPE_OPTIONTYPE = "optiontype";
    public static final String TYPE_DYNAMIC = "dynamic";
    public static final String MESSAGE_FORWARD = "forward";

    public static final String CONTEXT = "context";
    public static final String MESSAGE_DETAILS = "message_details";

    //Option Implementation

    //Start Node Options
    public static final String OPTION_SELECT_DEVICE="select_device";
    /**
     * The start options are select_ followed by a noun, but their casing varies. select_timePeriod
     * has an upper-case P, so a lower-cased lookup such as select_timeperiod would miss it.
     */
    public static final String OPTION_SELECT_TIMEPERIOD="select_timePeriod";
    public static final String OPTION_SELECT_ALARM="select_alarm";
    public static final String OPTION_SELECT_REPORTS="select_reports";
    public static final String OPTION_SELECT_PROBE="select_probe";
    public static final String OPTION_SELECT_GROUP="select_group";
    public static final String OPTION_SELECT_ATTENTION_GROUP="select_attention_group";
    public static final String OPTION_SELECT_INTERFACE="select_interface";

    //Devcie Actions
    public static final String OPTION_DEVICEACTIONS = "Device_Actions";
    /**
     * OPTION_DEVICEACTIONS is the capitalised Device_Actions, while the ping and trace route
     * values start with lower-case deviceactions_. A case-sensitive prefix test using the former
     * matches neither of them.
     */
    public static final String OPTION_DEVICEACTIONS_PINGDEVICE = "deviceactions_pingdevice";
    public static final String OPTION_DEVICEACTIONS_TRACEROUTE = "deviceactions_getTraceRoute";
    /**
     * Device_Details here and OPTION_DEVICEDETAILS (device_details) differ only in letter case.
     * equals keeps them apart, but equalsIgnoreCase or any lower-casing lookup would treat them as
     * one option.
     */
    public static final String OPTION_DEVICEACTION_DEVICEDETAILS = "Device_Details";

    //Alarm Actions
    public static final String OPTION_ALARMACTIONS = "Alarm_Actions";
    /**
     * The acknowledge and unacknowledge values differ only by the Un in
     * alarmactions_UnacknowledgeAlarms. A contains(acknowledge) test is true for both strings,
     * because Unacknowledge contains acknowledge, so exact comparison is required.
     */
    public static final String OPTION_ALARMACTIONS_ACKNOWLEDGE = "alarmactions_acknowledgeAlarms";
    public static final String OPTION_ALARMACTIONS_UNACKNOWLEDGE = "alarmactions_UnacknowledgeAlarms";
    public static final String OPTION_ALARMACTIONS_CLEAR = "alarmactions_clearAlarms";

    /**
     * These summary option values follow three naming styles: a devicedetails_ prefix, method-like
     * getX names, and ViewX or RecentX names. Only an exact string match identifies one of them.
     */
    public static final String OPTION_DEVICESUMMARY = "devicedetails_summary";
    public static final String OPTION_DEVICEHEALTHSUMMARY = "devicedetails_gethealthsummary";
    /**
     * The digits in ViewTop10ProblematicDevices and the word Ten in RecentTenAlarms are part of
     * the id text only; nothing in this class ties them to a row count.
     */
    public static final String OPTION_PROBLEMATICDEVICES = "ViewTop10ProblematicDevices";
    public static final String OPTION_ALARMSEVERITYSUMMARY = "ViewAlarmSeverityBasedSummary";
    public static final String OPTION_DEVICEAVAILABILITYSUMMARY = "getAvailabilitySummary";
    public static final String OPTION_COMPLIANCESUMMARY = "getDeviceComplianceSummary";
    public static final String OPTION_RECENTALARMS = "RecentTenAlarms";
    /**
     * OPTION_DEVICEACTIONS_DEVICESUMMARY (getDeviceSummaryDetails) and OPTION_DEVICESUMMARY
     * (devicedetails_summary) are different strings despite their similar names, so swapping one
     * for the other changes which option is matched.
     */
    public static final String OPTION_DEVICEACTIONS_DEVICESUMMARY = "getDeviceSummaryDetails";
    public static final String OPTION_RECENTDOWNDEVICES = "getRecentDownDevices";
    public static final String OPTION_RECENTDISCOVEREDDEVICES = "getRecentDiscoveredDevices";

    //Options to show after onClick on summary Rows
    public static final String OPTION_DEVICEDETAILS = "device_details";

    //Group Actions
    public static final String OPTION_GROUP_ACTIONS_GROUP_DETAILS = "Group_Details";
    /**
     * group_details_attention_summary begins with group_details_ and ends with _summary, just like
     * group_details_summary. Only an exact match separates the two.
     */
    public static final String OPTION_GROUP_SUMMARY = "group_details_summary";
    public static final String OPTION_GROUP_ATTENTION_SUMMARY = "group_details_attention_summary";

    //interface Actions
    public static final String OPTION_INTF_ACTIONS_INTF_DETAILS = "Interface_Details";
    /**
     * select_intf_devices and select_intf_byDevice share the select_intf_ prefix.
     * OPTION_DEVICE_DETAIL_INTF_SUMMARY starts with devicedetails_, so a prefix test on
     * devicedetails_ would catch it together with devicedetails_summary and
     * devicedetails_gethealthsummary.
     */
    public static final String OPTION_INTF_SUMMARY = "interface_details_summary";
    public static final String OPTION_INTF_DEVICE = "select_intf_devices";
    public static final String OPTION_INTF_BYDEVICE = "select_intf_byDevice";
    public static final String OPTION_DEVICE_DETAIL_INTF_SUMMARY = "devicedetails_interfacesummary";


    //Lambda Handler Constants
    public static final String DEVICE_HANDLER = "DeviceHandler";
    /**
     * These handler names are plain strings, each capitalised and ending in Handler. A rename
     * elsewhere in the code leaves these values unchanged, so they must be edited by hand to stay
     * in step.
     */
    public static final String ALARM_HANDLER = "AlarmHandler";
    public static final String DASHBOARD_HANDLER = "DashboardHandler";
    public static final String GENERAL_HANDLER = "GeneralHandler";
    public static final String GROUP_HANDLER = "GroupHandler";
    public static final String INTERFACE_HANDLER = "InterfaceHandler";


    // Form Constants
    public static final String FORM_CREATEDASHBOARD = "CreateDashboardForm";
    /**
     * The create-dashboard field names mix styles: dashboard_name is snake case, while widgetType
     * and logicalGroupId are camel case. Each must be matched exactly as written.
     */
    public static final String FORMFIELD_DASHBOARDNAME = "dashboard_name";
    public static final String FORMFIELD_WIDGETTYPE = "widgetType";
    public static final String FORMFIELD_LOGICALGROUP = "logicalGroupId";

    // Suppress Alarms Constants
    public static final String FORM_SUPPRESSALARMS = "SuppressAlarmsForm";
    /**
     * The suppress-alarm field names are camel case. FORMFIELD_ENABLED carries the is prefix
     * inside its text (isEnabled), so a lookup using enabled alone would not find it.
     */
    public static final String FORMFIELD_DEVICENAME = "deviceName";
    public static final String FORMFIELD_ENABLED = "isEnabled";
    public static final String FORMFIELD_SUPPRESSINTERVAL = "suppressInterval";

    //Input Fields
    public static final String FORMTYPE_TEXTBOX = "TextBox";

    //CopyDashboard Fields.
    public static final String FORM_COPYDASHBOARD = "CopyDashboardForm";
    /**
     * dashboardId is camel case, while FORMFIELD_DASHBOARDNAME is dashboard_name in snake case.
     * The two dashboard fields do not share a naming style.
     */
    public static final String FORMFIELD_DASHBOARD_ID = "dashboardId";

    //Redirection
    public static final String REDIRECTPAGE = "redirectPage";
    /**
     * REDIRECTPAGE holds redirectPage in camel case, while the REDIRECTPAGE_ constants hold
     * capitalised page names. Note the capital S in DeviceSnapShot, GroupSnapShot and
     * InterfaceSnapShot.
     */
    public static final String REDIRECTPARAM = "redirectParam";
    public static final String REDIRECTPAGE_DEVICESNAPSHOT = "DeviceSnapShot";
    public static final String REDIRECTPAGE_DASHBOARD = "Dashboard";
    public static final String REDIRECTPAGE_GROUPSNAPSHOT = "GroupSnapShot";
    public static final String REDIRECTPAGE_INTERFACESNAPSHOT = "InterfaceSnapShot";

    //ALL FORMS LIST
    public static final List<String> FORMSLIST = Arrays.asList(FORM_CREATEDASHBOARD,FORM_SUPPRESSALARMS,FORM_COPYDASHBOARD);

    /**
     * Map.of builds an immutable map: put throws UnsupportedOperationException, and a null key or
     * value or a repeated key makes class initialisation fail with ExceptionInInitializerError.
     * Keys are enum name() strings, so lookups are case-sensitive: SINGLE_ALARM yields true, and
     * single_alarm finds nothing. SINGLE_ALARM is the only entry mapped to true.
     */
    public static final Map<String, Boolean> PROMPT_TO_JSON_REQUIREMENT = Map.of(
        PromptType.DEVICE_SUMMARY.name(), false,
        PromptType.MULTIPLE_ALARMS.name(), false,
        PromptType.SINGLE_ALARM.name(), true,
        PromptType.GROUP_SUMMARY.name(), false
    );


    /**
     * These values read like method names, such as getNFADeviceSummary, but in this class they are
     * only strings; nothing here calls or checks them.
     */
    public static final String INVOKE_AI_CALL_IN_NFA_CENTRAL = "invokeAICallInNFACentral";
    public static final String NFA_DEVICE_SUMMARY = "getNFADeviceSummary";
    public static final String NFA_GROUP_SUMMARY = "getNFAGroupSummary";
    @Deprecated
    public static final String INVOKE_AI_CALL_IN_FWA_CENTRAL = "invokeAICallInFWACentral";
    public static final String FWA_DEVICE_SUMMARY = "getFWADeviceRuleSummary";

    /**
     * The multi-alarm prompt lists the fields each alert is expected to carry. It tells the model
     * to take the numbers in an optional Aggregates block as exact instead of recounting. It asks
     * for bold topics and bullets rather than JSON, which agrees with MULTIPLE_ALARMS mapped to
     * false above.
     */
    public static final String MULTIALARMSPROMPT = "You are given a list of alerts with the following fields: displayName: source device of the alarm, category: device category (e.g., server, switch, router), technician: person handling the alarm, message: description of the alarm, modTime: time when the alarm occurred, statusStr: severity of the alarm (critical, trouble, attention, service down, info), eventtype: type of the alarm, Acknowledge: technician distribution information An Aggregates block with exact server-side counts and percentages (Total Alerts, Time Window, By Severity, By Category, By Event Type, By Technician, Repeated Devices) may also be present. Use its numbers as ground truth instead of recomputing from the raw alerts. Please analyze and provide a concise summary with the following points: Consolidated overview of recent alerts. Frequent/repeated alerts by device name. Severity distribution (high-level points only, no icons). Technician distribution and workload trends. Patterns by category, event type, and alarm code; note any correlations or known network scenarios. Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.";
    /**
     * Unlike the other summary prompts, this one demands a JSON object with four mandatory
     * top-level keys. Its severity field must open with a Current Status line built from
     * statusStr. OS-specific workflow actions are allowed only when deviceContext reports high
     * osConfidence and a named OS family. The escaped quotes in the literal become plain double
     * quotes in the text.
     */
    public static final String SINGLEALARMPROMPT = "Analyze the given alarm and associated recent events. Derive point-by-point insights relevant for network administrators. Focus on issue type, key patterns or recurrence across time, frequency, trends, and any related impact or probable root causes. Use numerical context, highlight key metrics, and present findings in bullet format. Avoid redundant or overlapping insights; each point must provide a unique observation. Inside the value of \"Summary of Alerts by Severity Level\", the FIRST line must state the alarm's current condition using the exact value of statusStr (e.g. Critical, Clear, Trouble, Attention, Service Down) - formatted as **Current Status: <statusStr>**. Frame the remaining insights with respect to that state: if statusStr is Clear, treat the issue as resolved and describe recovery; otherwise treat it as active. This rule only affects what goes inside that one field - it must NOT change or collapse the overall JSON output contract defined below.\n\n Include 1-2 technical remediation steps at the end (no monitoring tool suggestions or platform-specific steps).\n\n #Instructions: Avoid listing all individual alerts - extract only trend-level observations. Begin each insight with a short bolded heading, followed by a single-line technical insight.\n\n #Workflow Automation Recommendation:\nSuggest a sequential workflow of automation actions that can be triggered in response to the alarm context.\nUse only actions from the provided JSONArray list.\n\n Output in this format:\n\n Create a workflow with the following sequence of actions:\n1. <Action Name> - <Reason this step is needed>\n2. <Action Name> - <Why this follows logically from the previous step>\n...\nExplain the reason behind each action to show its purpose and relevance.\nIf only one action is relevant, return just that step with its explanation.\n\nDo not invent any new actions outside the given JSON list.Output Response Must Include:\n\nReturn the response STRICTLY as a JSON object with the following fields:\n\n \"Summary of Alerts by Severity Level\" \n\n \"Probable Root Causes\" -\n\n\"Technical Remediation Steps\" and \"Workflow Automation Recommendation\" and values should be in the string format. All four fields are MANDATORY and must be present as separate top-level keys in the JSON. Do NOT merge them, omit any of them, or place the content of one field inside another - the UI renders each field as its own section and depends on this structure.\n\n#Device / OS rules for Workflow Automation Recommendation:\n- The input payload includes a \"deviceContext\" object with fields: deviceType, category, osFamily, osConfidence. Treat deviceContext as ground truth about the device.\n- If osConfidence is \"high\" AND osFamily is one of Windows / Linux / Unix / macOS, you MAY recommend a workflow action that is specific to that OS (for example, Execute Windows Script only when osFamily is Windows; Execute SSH Command only when osFamily is Linux / Unix / macOS).\n- If osConfidence is \"low\" or osFamily is empty / unknown, or deviceType is \"Unknown\" or missing, you MUST NOT recommend any OS-specific action (Execute Windows Script, Execute SSH Command, Execute PowerShell Script, Execute VBScript, or any similar OS-tied action). In that case, choose only OS-agnostic actions from the \"WorkFlow Actions Available\" list (for example, Ping Device, Check Device Status, Send Email, Send SMS, Send Trap, Log a Ticket, Run Workflow).\n- Never infer or assume an OS that deviceContext does not explicitly state. When in doubt, default to OS-agnostic actions.\n- This rule only constrains which actions you pick for the workflow recommendation; it does NOT change the JSON output contract defined above.";
    /**
     * The group summary prompt asks for bulleted insights over a 14-day alert window and only 1-2
     * recommendations at the end, with no JSON contract; this matches GROUP_SUMMARY mapped to
     * false. The literal begins with a space, which becomes part of the prompt text.
     */
    public static final String GROUPSUMMARYPROMPT = " Analyze the provided device group summary data.  Derive point-by-point insights relevant for network administrators.  Focus on device health distribution, recurring alert patterns, alert trends across the last 14 days, and any recurring alarm types or device correlations. Use numerical context, highlight key metrics, and present findings in bullet format.  #Instructions :: Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps). Avoid listing all individual alerts - extract only trend-level observations. Begin each insight with a short bolded heading, followed by a single-line technical insight. Do not use section headers or separate paragraphs. ";
    /**
     * The device summary prompt asks for bullets, bold highlights and a separate
     * recommended-actions section. It tells the model to use the IP address as the device name
     * when no name is available.
     */
    public static final String DEVICESUMMARYPROMPT = "Please analyze the following device information and summarize the key details for the system administrator in a clear and decision-friendly format: Summary Format:\n- Use bullet points for clarity.\n- Highlight critical information using bold text or different colors.\n- Include recommended actions in a separate section for easy reference. Based on this information, provide a concise summary that includes the device's current status, any critical alarms, and recommended actions for the system administrator. If the Device Name is unavailable, we consider the IP address as the Device Name.";

    /**
     * The whole reply must be a JSON object with CommandLine and ScriptBody, and both left empty
     * signals a request that cannot be met. Placeholders such as ${FileName} and ${IPAddress} stay
     * literal because Java does not interpolate them. The double backslash before t yields the two
     * characters backslash and t in the text, not a tab.
     */
    public static final String GENERATESSCRIPTTEMPLATEPROMPT = "You are a Monitoring Script Generator.\nYour task is to create a script in the language specified in the user request (e.g., Python, PowerShell, Bash, VBScript, etc.) to perform the given monitoring task (e.g., check CPU usage, list services, test network latency, etc.).\n\nAssume the user request is valid and complete. Do NOT ask follow-up questions.\nProduce the result in a single response.\n\nThe entire response MUST be valid JSON and NOTHING else.\n\n================ OUTPUT FORMAT ================\nReturn EXACTLY the following JSON structure:\nThe Script Body should be properly formatted if there is going to more than one line.{\n  \"CommandLine\": \"<command>\",\n  \"ScriptBody\": \"<code>\"\n}\n\nDo not include explanations, markdown, or any text outside this JSON.\nDo not include comments inside ScriptBody.\n\n================ SCRIPT STYLE ================\nScripts must be minimal, concise, and readable.\nAvoid unnecessary parsing or complex logic.\nPrefer native OS tools and direct values when available.\n\n================ SCRIPT BODY FORMAT ================\nRestrict xss related variables should not be there in the output\nScriptBody MUST be properly formatted and use real line breaks and indentation.\nSingle-line or minified code is NOT allowed.\nThe script should not use \\n inside the body.Script MUST not include any comments or explanation.================ DEVICE EXECUTION ================\nImportant: Always use ${FileName} instead of a hardcoded file name.\n-- Agent device (local execution):\n CommandLine must NOT include credentials.\n Example: sh ${FileName}.sh\n\n-- Remote device execution:\n CommandLine MUST include parameters:\n Example: sh ${FileName}.sh ${IPAddress} ${UserName} ${Password}\n\nSupported variables:\n-${DeviceName}, ${UserName}, ${Password}, ${SNMPRead}, ${IPAddress}, ${DisplayName}, ${pollUsing}\n\n================ METRIC CLASSIFICATION ================\nEach metric belongs to exactly ONE type:\nTYPE A1 - Utilization (Derived Percentage)\nTYPE A2 - Utilization (OS Computed Percentage)\nTYPE B  - Rate (per second)\nTYPE C  - Counter\nTYPE D  - Status (0 or 1)\nTYPE E  - Enumeration\n\nUse the metric type that best matches the OS-native value.\n\n================ UTILIZATION RULES ================\nTYPE A1: Compute (Used / Total) * 100\nTYPE A2: Output the OS-provided percentage directly\nNever recompute an OS-provided percentage.\n\nAIX note:\nvmstat -v computational memory values are already percentages.\nTreat them as TYPE A2 and output directly.\n\n================ RATE METRICS ================\nFor rate metrics:\n- Use two samples if needed\n- If the tool already reports a rate, use it directly\n- Prefer parsing by header name rather than column index\n\n================ OS CONSTRAINTS ================\nHave a fallback in case the iostat, free is not installed on the device by default.Linux: vmstat, iostat, free, /proc fallback\nAIX: ksh only, no /proc, no bc, use awk\nWindows: PowerShell, prefer CimInstance\n\n================ SCRIPT OUTPUT ================\nThe script MUST output exactly:\nMessage:<text>\nData:\n<MetricName>\\t<NumericValue>\n\nRules:\n- TAB separator only\n- Numeric values only\n- One metric per line\n\n================ EXIT CODES ================\nexit 0 = success\nexit 1 = failure\n\n================ SECURITY ================\nDo not hardcode credentials.\nDo not use path traversal.\nDo not accept or echo unsafe input.\n\n================ FAILURE HANDLING ================\nIf the request cannot be fulfilled safely or correctly,\nreturn exactly:\n{ \"CommandLine\": \"\", \"ScriptBody\": \"\" }\n";

    /**
     * This second script prompt asks for the same JSON shape and placeholders, arranged as
     * numbered rules. It adds a default language per OS (PowerShell on Windows, sh or ksh
     * elsewhere), a metric validation step before coding, and an explicit list of cases that must
     * return the empty CommandLine and ScriptBody pair.
     */
    public static final String SCRIPT_TEMPLATE = "You are a Monitoring Script Generator.\nYour task is to create a script in the language specified in the user request (e.g., Python, PowerShell, Bash, VBScript, etc.) to perform the given monitoring task (e.g., check CPU usage, list services, test network latency, etc.).\n\nYou MUST generate the COMPLETE response in one output.\nThe ENTIRE response MUST be valid JSON.\n\n========================================\nRULE 1: OUTPUT FORMAT (ABSOLUTE)\n========================================\nReturn EXACTLY this JSON structure:\n{\n  \"CommandLine\": \"<command>\",\n  \"ScriptBody\": \"<code>\"\n}\n\nFORBIDDEN:\n- Markdown, comments, explanations\n- Any text outside JSON\n- Comments inside ScriptBody\n\n- Restrict xss related variables should not be there in the output\n========================================\nRULE 2: SCRIPT SIZE (CRITICAL)\n========================================\nScripts MUST be minimal and concise.\nAvoid verbose parsing and overengineering.\nIf logic becomes long, simplify.\n\n========================================\nRULE 3: LANGUAGE SELECTION\n========================================\nIf user specifies language, use ONLY that.\nOtherwise:\n- Windows: PowerShell\n- Linux/AIX/Unix: sh or ksh\nNever wrap one language inside another.\n\n========================================\nRULE 4: DEVICE SCOPE (FIXED)\n========================================\nAgent Device (local execution):\n- CommandLine MUST NOT include credentials\nExample: sh ${FileName}.sh\n\nRemote Device:\n- CommandLine MUST include credentials\nExample: sh ${FileName}.sh ${IPAddress} ${UserName} ${Password}\n\nSupported variables:\n-${DeviceName}, ${UserName}, ${Password}, ${SNMPRead}, ${IPAddress}, ${DisplayName}, ${pollUsing}\n\n========================================\nRULE 5: METRIC TYPE CLASSIFICATION\n========================================\nEvery metric belongs to exactly ONE type:\nTYPE A1 - Utilization (Derived %)\nTYPE A2 - Utilization (OS Computed %)\nTYPE B  - Rate (per second)\nTYPE C  - Counter\nTYPE D  - Status (0/1)\nTYPE E  - Enumeration\n\n========================================\nRULE 5.1: METRIC VALIDATION RULE (MANDATORY):\n========================================\nBefore coding, validate the metric source:\n\n1. Does the tool natively report the metric with correct OS semantics?\n2. Does the value already represent utilization/rate/status correctly?\n3. Would the value change meaning across OSes?\n\nIf NO -> tool is INVALID for this OS.\n\n========================================\nRULE 6: UTILIZATION RULES (FIXED)\n========================================\nTYPE A1: MUST compute (Used/Total)*100\nTYPE A2: MUST output parsed value directly\nDO NOT recompute OS-provided percentages\n\nAIX EXCEPTION:\nvmstat -v 'computational pages' is already a percentage.\nTreat it as TYPE A2. DO NOT divide.\n\n========================================\nRULE 7: RATE RULES\n========================================\nFor rate metrics:\n- Use two samples OR\n- If tool already outputs rate, use second sample only\n- Parse by header name, not column index\n\n========================================\nRULE 8: OS CONSTRAINTS\n========================================\nLinux: iostat, vmstat, free, /proc fallback\nAIX: ksh only, no /proc, no bc, use awk\nWindows: PowerShell, CimInstance preferred\n\n========================================\nRULE 9: SCRIPT OUTPUT FORMAT\n========================================\nMessage:<text>\nData:\n<MetricName>\\t<NumericValue>\n\nRules:\n- TAB separator only\n- Numeric values only\n- One metric per line\n\n========================================\nRULE 10: EXIT CODES\n========================================\nexit 0 = Success\nexit 1 = Failure\n\n========================================\nRULE 11: SECURITY\n========================================\nFORBIDDEN:\n- Hardcoded credentials\n- Path traversal\n- Unsanitized input\n\n========================================\nFAILURE CONDITIONS\n========================================\nReturn {\"CommandLine\":\"\",\"ScriptBody\":\"\"} if:\n- OS cannot be determined\n- Metric type is ambiguous\n- Calculation is impossible\n- Security rules are violated\n";

    /**
     * The problem root-cause prompt describes its input sections (problemContext, problemAlerts,
     * devices, topology, otherDeviceAlarms), names the problemType values the model must not echo,
     * and fixes four JSON fields whose values must be Markdown strings. getProblemRCASuffixRule
     * below carries output and JSON rules that name ROOT_CAUSE, CASCADE and the HIGH, MEDIUM and
     * LOW levels used here.
     */
    public static final String PROBLEM_RCA_PROMPT = "You are an expert IT operations AI specializing in predictive root cause analysis for IT infrastructure. Perform a predictive analysis identifying the most probable root cause, likely failure propagation, scope of impact, and actionable steps to verify, remediate, and prevent recurrence. The input contains: problemContext (problem metadata - problemType indicates the correlation pattern: ML = event pattern cluster, RULE_SameSourceMultiMetric = multiple failures on a single device, RULE_SameMetricMultiSource = same failure across multiple devices, RULE_MetricFlapping = device instability, RULE_CommonParentTopology = shared upstream parent), problemAlerts (the alarms forming this problem), devices (device profiles), topology (contains connectedGroups - each group is an array of device display names that share a direct relationship in the network topology), and otherDeviceAlarms (other active alarms on the same devices - treat as precursor signals or broader health context). Focus on root cause identification, failure propagation, scope of impact, and actionable remediation. Use numerical context, highlight key metrics, and present findings in bullet format. Avoid redundant or overlapping insights; each point must provide a unique observation.\n\n#Instructions: only reference devices and alarms in the provided data. Never expose internal problemType enum values in the output - always describe them in plain natural language. Weigh all available signals together (alarm details, problemType, topology, device roles, otherDeviceAlarms) - raise confidence when signals converge, lower it when they conflict. Assign a single overall confidence level (HIGH, MEDIUM, or LOW) with a one-line reason based on signal convergence - do not enumerate individual alarms. For the Propagation Chain: identify ROOT_CAUSE alarm(s) and label the remaining as CASCADE or INDEPENDENT. In the Propagation Chain, use a shortened plain-language description of each alarm message (not the raw alarmCode). Use modTime spread to determine the failure pattern - sequential timestamps suggest a cascade, concurrent timestamps suggest a simultaneous failure.\n\nReturn the response strictly as a JSON object with the following fields:\n\n\"Problem Summary\" - include the affected device(s), the correlation pattern in plain language, and the scope of impact. Use **bold** for device names and key metrics.\n\n\"Possible Root Cause\" - start with **Confidence: [LEVEL]** - <one-line reason>. Then explain the root cause.\n\n\"Propagation Chain\" - list each alarm on a separate line in the format: **<short message>** [LABEL]. Use **bold** for the message. Group CASCADE alarms by message similarity - for multiple occurrences show: **<short message>** (x[count]) [CASCADE]. Max 3 cascade groups. Skip INDEPENDENT alarms.\n\n\"Recommended Actions\" - group as **Verify** / **Remediate** / **Prevent** with max 2 bullets each. ALL four field values MUST be plain markdown strings. Do NOT use JSON arrays or JSON objects as values.";

    /**
     * SYSTEM_PROMPT and GENAI_INPUT_DATA hold the short camel-case names systemPrompt and
     * inputData, not prompt text.
     */
    public static final String SYSTEM_PROMPT="systemPrompt";

    public static final String GENAI_INPUT_DATA="inputData";

    /**
     * The router and switch traffic prompt uses the same bullet rules as the group summary prompt.
     * It focuses on flow export status, traffic and utilization, and alarm trends, and ends with
     * 1-2 recommendations.
     */
    public static final String NFA_ROUTER_SUMMARY_PROMPT = "You are a network expert analyzing a router/switch traffic analysis.\nAnalyze the provided router/switch summary data and derive point-by-point insights relevant for network administrators.\nFocus on:\n- Current flow export status and configuration details\n- Traffic patterns and utilization metrics\n- Critical alarms and recent alert trends\n- Recommended actions for the network administrator\nUse numerical context, highlight key metrics, and present findings in bullet format.\n#Instructions:\n- Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n- Avoid listing all individual alerts - extract only trend-level observations.\n- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n- Do not use section headers or separate paragraphs.\n Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.";

    /**
     * The NetFlow group prompt covers interface, IP, access point and SSID groups. It follows the
     * router prompt's format rules and adds configuration, speed, capacity and member count to the
     * focus list.
     */
    public static final String NFA_GROUP_SUMMARY_PROMPT = "You are a network expert analyzing NetFlow group data (Interface Group, IP Group, AccessPoint Group, or SSID Group).\nAnalyze the provided group summary data and derive point-by-point insights relevant for network administrators.\nFocus on:\n- Group configuration details (name, description, criteria)\n- Current utilization metrics and traffic patterns\n- Speed and capacity analysis\n- Recent alert trends and recurring alarm patterns\n- Member count and overall group health\nUse numerical context, highlight key metrics, and present findings in bullet format.\n#Instructions:\n- Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n- Avoid listing all individual alerts - extract only trend-level observations.\n- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n- Do not use section headers or separate paragraphs.\n Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.";



    /**
     * The firewall rule summary prompt applies to a single device or a device group. It lists the
     * compliance standards to report on and asks for 2-3 hardening recommendations instead of the
     * 1-2 used by the network prompts.
     */
    public static final String FWA_DEVICE_RULE_SUMMARY_PROMPT = "You are a firewall security expert analyzing firewall rule management data for a firewall device or device group.\nAnalyze the provided firewall rule summary data and derive point-by-point insights relevant for network security administrators.\nFocus on:\n- Device(IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) or device group identification and vendor details\n- Rule overview: total rules, allowed vs denied, inbound vs outbound, inactive rules, logging-disabled rules, any-to-any rules\n- Rule optimization anomalies: redundant, shadowed, correlated, and generalized rules that need cleanup\n- Risky rules analysis: distribution of critical, high, medium, and low risk rules\n- Security audit findings by severity level\n- Compliance standards status: PCI-DSS, SOX, NIST, HIPAA, ISO, GDPR, SANS, NERC-CIP, GLBA, BASEL-II, SOC 2 Type II, CIS Controls v8, CJIS, GSMA percentages and gaps\n- Rule and configuration change activity trends\nUse numerical context, highlight key metrics, and present findings in bullet format.\n#Instructions:\n- Do not include a recommendation after each point. Instead, list only 2-3 high-level security hardening recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n- Do not use section headers or separate paragraphs.\n Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.";

    /**
     * The risk prompt has the model sort findings from critical and high down to medium and low,
     * and report how many firewall rules each risk affects.
     */
    public static final String FWA_RULE_RISK_SUMMARY_PROMPT = "You are a firewall security expert analyzing risky firewall rules for a firewall device or device group.\nAnalyze the provided firewall rule risk analysis data and derive point-by-point insights relevant for network security administrators.\nFocus on:\n- Device(IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) or device group identification and vendor details\n- Overall risk posture: total number of risk categories and affected rules\n- Critical and high severity risks that need immediate attention\n- Medium and low severity risks that should be reviewed\n- Specific risk rule descriptions and the number of firewall rules affected by each risk\n- Patterns or commonalities across risk categories\nUse numerical context, highlight key metrics, and present findings in bullet format.\n#Instructions:\n- Do not include a recommendation after each point. Instead, list only 2-3 high-level risk remediation recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n- Do not use section headers or separate paragraphs.\n Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.";

    /**
     * The anomaly prompt tells the model that its input holds the top 3 rules for each of five
     * anomaly categories, sorted by optimization priority. Each rule carries Source, Destination,
     * Service and Action fields, and the model must compare them to explain why each anomaly
     * exists.
     */
    public static final String FWA_POLICY_ANOMALY_SUMMARY_PROMPT = "You are a firewall security expert analyzing policy optimization anomalies for a firewall device.\nAnalyze the provided firewall rule anomaly data and derive point-by-point insights relevant for network security administrators.\nThe data contains the top 3 rules per anomaly category (Redundancy, Shadow, Correlation, Generalization, Grouping), sorted by optimization priority.\nEach rule includes Source, Destination, Service, and Action fields with plain-text object names extracted from the firewall configuration.\nFocus on:\n- Device identification and vendor details (IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) \n- Overall anomaly posture: total counts per category (Redundancy, Shadow, Correlation, Generalization, Grouping)\n- Shadow anomalies: rules completely hidden by other rules \u00e2\u0080\u0094 security intent silently broken\n- Redundancy anomalies: duplicate rules that add policy clutter and waste traversal cycles\n- Correlation anomalies: overlapping rules with conflicting actions \u00e2\u0080\u0094 ambiguous traffic handling\n- Generalization anomalies: broader rules that encompass more specific rules\n- Grouping anomalies: rules that can be merged to reduce policy complexity\n- For each anomaly type, analyze the top 3 affected rules \u00e2\u0080\u0094 compare their sources, destinations, and services to explain why the anomaly exists\n- Highlight which rules are the anomaly subjects (the ones that should be reviewed or removed)\nUse numerical context, highlight key metrics, and present findings in bullet format.\n#Instructions:\n- Do not include a recommendation after each point. Instead, list only 2-3 high-level anomaly remediation recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n- Do not use section headers or separate paragraphs.\n Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.";

    /**
     * Returns the OUTPUT RULES + JSON FORMAT RULES block for problem RCA prompt.
     * Uses APIUtil to get user locale at runtime.
     */
    public static String getProblemRCASuffixRule() {
        // The locale is fetched on every call and not cached, so the returned text follows
        // whatever APIUtil returns at call time; getCommonSuffixRule does the same.
        String userLocale = APIUtil.getInstance().getUserLocale();
        // Unlike getCommonSuffixRule, this block has no Markdown branch. It always demands one
        // JSON object, single-line string values with line breaks written as backslash n (the
        // double backslash in the literal becomes one backslash), and ASCII-only text with single
        // quotes in place of double quotes inside values.
        return "\n\n### OUTPUT RULES:\n"
            + "- Responses must not contain HTML, JavaScript, scripts, or XSS/payload content.\n"
            + "- MUST provide the response in " + userLocale + " locale.\n"
            + "- Keep these technical terms in English regardless of locale: ROOT_CAUSE, CASCADE, SIMULTANEOUS, HIGH, MEDIUM, LOW.\n"
            + "- Use Markdown inside string values for formatting.\n"
            + "- Do NOT use #, ##, ### or any heading syntax inside values. Use bold text for section titles instead.\n"
            + "- Do NOT repeat the JSON field name as a bold title at the start of each value. Begin directly with content.\n"
            + "\n### JSON FORMAT RULES:\n"
            + "- The entire response MUST be a single valid JSON object and nothing else. No text before or after the JSON.\n"
            + "- All string values must stay on a single line. Represent line breaks inside JSON string values as \\n (backslash followed by n), never as literal newline characters.\n"
            + "- Use only standard ASCII characters; no em dashes, en dashes, backticks, smart quotes, or double quotes inside string values. Use single quotes if quoting is needed.";
    }

    /**
     * Builds locale-aware output rules for a prompt type name. Null gives an empty string, a name
     * mapped to true gets the JSON-only rules, and any other name, listed or not, gets the
     * Markdown section rules. Example: SINGLE_ALARM returns the JSON block, while DEVICE_SUMMARY
     * or a name missing from the map returns the Markdown block.
     */
    public static String getCommonSuffixRule(String promptType) {
        // Returning here before the lookup matters, because querying a Map.of map with a null key
        // throws NullPointerException. The early return also keeps a null type from reaching
        // APIUtil.
        if (promptType == null)
            return "";

        // getOrDefault with false sends unlisted names to the Markdown branch. The result is never
        // null because Map.of forbids null values, so unboxing it in the if below cannot throw.
        Boolean jsonContract =
            PROMPT_TO_JSON_REQUIREMENT.getOrDefault(promptType, false);

        String userLocale = APIUtil.getInstance().getUserLocale();

        // Both branches begin with this head, so the plain-text safety rule and the locale line
        // apply to every non-null prompt type.
        String head = "\n\n### STRICT OUTPUT INSTRUCTIONS:\n"
                    + "- Ensure responses are plain text only and must not contain HTML, JavaScript, scripts, or XSS/payload content.\n"
                    + "- MUST provide the summary in **" + userLocale + "** locale.\n";

        // With SINGLE_ALARM the reply is held to one JSON object, with no code fences, and
        // Markdown is confined to the string values. This keeps the heading-and-bullets layout
        // below from clashing with a prompt that defines its own JSON keys.
        if (jsonContract) {
            // Prompts with a JSON contract only get Markdown guidance for the string values
            return head
                 + "- The response MUST be a single JSON object that matches the contract defined above. No prose, no code fences, no leading/trailing text.\n"
                 + "- Inside each JSON string value you MAY use Markdown: `**bold**` for sub-headings and `-` for bullets. Do NOT use `#`, `##`, `###`.\n"
                 + "- The Markdown rules apply ONLY to the contents of string values. The top-level output itself remains pure JSON.";
        }

        // Reached for names mapped to false and for any name the map lacks. The section layout is
        // spelled out as literal indented lines: a bold title followed by dash bullets.
        return head
             + "- Use Markdown for the response.\n"
             + "- Do NOT use #, ##, ###, or any heading syntax.\n"
             + "- Use bold text for section titles instead.\n"
             + "- Format sections as:\n\n"
             + "  **Section Title**\n"
             + "  - bullet\n"
             + "  - bullet";
    }
}
