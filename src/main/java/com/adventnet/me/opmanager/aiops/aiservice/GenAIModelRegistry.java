/*
 * Holds one generative-AI model entry per vendor key and tracks which entry is the current
 * default; each entry carries its own map of prompt texts. The constructor seeds built-in model
 * names, and initializeAIModelList builds the entries. It swaps in a server parameter only when
 * that value passes the vendor's pattern, and getModelPrompts supplies each entry's prompts.
 * getDefaultModel resolves the default lazily from the vendor stored in the database, provided
 * that vendor's TPI settings are valid. Later, the update and reset methods rename entries or move
 * the default, and getEligibleAIVendor picks another vendor by fixed rank.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Reached only through getInstance because the constructor is private, so every caller in the
 * process shares one model list and one default. The shared state is the list, which is fixed
 * after construction apart from renames, and the defaultModel field, which several public methods
 * read and reassign.
 */
public class GenAIModelRegistry {

    /**
     * Filled once during construction by initializeAIModelList and never appended to afterwards;
     * later code only scans it or renames its elements. It holds one entry per vendor because the
     * vendor values in defaultModelMap are distinct. Its order comes from iterating a
     * ConcurrentHashMap, so it need not follow the order the entries were put in. Code that needs
     * a stable preference order uses vendorsByRank instead.
     */
    private final List<GenAIModel> genAiModelList;
    /**
     * Keyed by the built-in model name, with the vendor key as the value, so looking up a vendor
     * here means scanning values. It is read only while the list is built; renames made later
     * through updateBaseSubModel change the GenAIModel objects, not this map.
     */
    private final Map<String, String> defaultModelMap;
    /**
     * Assigned only inside getInstance after the constructor returns. If construction throws, the
     * field stays null and the next getInstance call tries to build the registry again.
     */
    private static GenAIModelRegistry genAiModelRegistry;
    /**
     * Fixed preference order used only by getEligibleAIVendor, independent of the list order.
     * Arrays.asList gives a fixed-size list, so a new vendor has to be added here in source. It
     * also needs a defaultModelMap entry and a getModelPrompts branch before resolveAIVendor can
     * return a model for it.
     */
    private final List<String> vendorsByRank = Arrays.asList(
            "openai",
            "deepseek",
            "ollama"
    );

    /**
     * Null means either not yet resolved or cleared by resetDefaultAIVendor or
     * updateDefaultAIVendor. Every assignment in this class stores null or an element of
     * genAiModelList, so the default is always the same object as one list entry, and renaming
     * that entry renames the default too. A null value is not cached as a miss: getDefaultModel
     * goes back to the database on every call until a default is found.
     */
    private GenAIModel defaultModel;

    /**
     * The order of steps matters. The map must be filled and the list created before initialize
     * runs, because initializeAIModelList iterates the map and appends to the list, and
     * getDefaultModel then searches that list for the stored vendor.
     */
    private GenAIModelRegistry() {
        defaultModelMap = new ConcurrentHashMap<>();
        // Built-in names, one per vendor, used whenever the matching server parameter is absent,
        // blank or rejected by that vendor's pattern.
        defaultModelMap.put("gpt-4-turbo", "openai");
        defaultModelMap.put("deepseek-chat", "deepseek");
        defaultModelMap.put("gpt-oss:20b", "ollama");
        // Sized to the number of map entries, three here, because the loop in
        // initializeAIModelList appends exactly one model per entry unless an exception stops it
        // early.
        genAiModelList = new ArrayList<>(defaultModelMap.size());
        // initializeAIModelList swallows every Exception, but getDefaultModel catches only
        // DataAccessException. Any other runtime exception raised during the default lookup
        // escapes the constructor, surfaces from getInstance, and leaves the singleton unset.
        initialize();
    }

    /**
     * Synchronized on the class so that concurrent first calls build exactly one instance. Every
     * later call also takes the class lock before returning the existing instance.
     */
    public static synchronized GenAIModelRegistry getInstance() {
        if (genAiModelRegistry == null) {
            // Construction, including the database read in getDefaultModel, runs while the lock is
            // held, so other threads calling getInstance wait until it finishes.
            genAiModelRegistry = new GenAIModelRegistry();
        }
        return genAiModelRegistry;
    }

    /**
     * Must run after the map is seeded. The model list has to exist before the default lookup,
     * because updateDefaultAIVendor selects the default from it; an empty list would leave the
     * default null even when the database names a vendor. At this point defaultModel is still
     * null, so getDefaultModel always goes to the database here.
     */
    private void initialize() {
        // initialize the AI model list
        initializeAIModelList();

        // Get default model from the list.
        defaultModel = getDefaultModel();
    }

    /**
     * Builds one GenAIModel per defaultModelMap entry. For each entry, the vendor key decides
     * which server parameter may replace the built-in name. The replacement is taken only when the
     * parameter is non-blank and fully matches that vendor's pattern; otherwise the built-in name
     * stays. Example: GENAI_MODEL set to gpt-4.1 changes the openai entry from gpt-4-turbo to
     * gpt-4.1, while GENAI_MODEL set to my-model fails the pattern and gpt-4-turbo is kept.
     */
    private void initializeAIModelList() {
        try {
            // openai -> gpt-3.5-turbo , gpt-4.1 , gpt-4.1-2025-04-14
            String openAIRegex = "(?i)^gpt(?:-[0-9]+(?:\\.[0-9]+)?)?(?:-[a-z0-9]+)*(?::\\d{4}-\\d{2}-\\d{2})?$";
            // The leading (?i) makes the whole pattern case-insensitive. After gpt it accepts an
            // optional -N or -N.N version, then any number of hyphen segments made of letters and
            // digits, then an optional colon suffix of the form :dddd-dd-dd. Worked cases:
            // gpt-4.1-mini matches as gpt, version 4.1 and segment mini. GPT-4o-mini matches by
            // skipping the version group and taking -4o and -mini as segments. gpt-4 turbo fails
            // on the space, and gpt_4 fails on the underscore.
            Pattern openAIPattern = Pattern.compile(openAIRegex);

            // deepseek -> deepseek-chat, deepseek-reasoner, deepseek-coder
            String deepSeekRegex = "^deepseek-(?:chat|reasoner|coder)$";
            // The CASE_INSENSITIVE flag plays the role of the inline (?i) used for the first
            // pattern. Only the three exact suffixes are accepted, so DeepSeek-Chat passes, while
            // deepseek-chat-v2 or deepseek-v3 fall back to the built-in deepseek-chat.
            Pattern deepSeekPattern = Pattern.compile(deepSeekRegex, Pattern.CASE_INSENSITIVE);

            // ollama -> gpt-oss:20b, gpt-oss:130b
            String ollamaRegex = "^(?!.*\\.\\.)[a-zA-Z0-9][a-zA-Z0-9_.:/-]*$";
            // Matching is case-sensitive, but the character classes list both letter cases. The
            // value must start with a letter or digit and may then contain letters, digits,
            // underscore, dot, colon, slash and hyphen. The lookahead rejects any value with two
            // consecutive dots anywhere. Examples: gpt-oss:20b and library/model:7b pass; ../model
            // fails on its first character; a..b fails the lookahead; a name containing a space
            // fails the character class.
            Pattern ollamaPattern = Pattern.compile(ollamaRegex);

            // model overrides from the server parameter configuration
            String confGenAIModel = NmsUtil.getParameter("GENAI_MODEL");
            String confDeepSeekModel = NmsUtil.getParameter("DEEPSEEK_GENAI_MODEL");
            String confOllamaModel = NmsUtil.getParameter("OLLAMA_GENAI_MODEL");

            // ConcurrentHashMap iteration order is not insertion order, so the list order and the
            // log order may differ from the order the defaults were put. The try block wraps the
            // whole loop: if building one entry throws, the entries already appended stay and the
            // remaining ones are never added.
            for (Map.Entry<String, String> entry : defaultModelMap.entrySet()) {
                String modelName = entry.getKey();
                // Each entry has exactly one vendor value, and each of the three checks below also
                // requires a specific vendor. At most one override can apply to any entry.
                String aiVendor = entry.getValue();
                // validate if the model param conf is valid
                if (confGenAIModel != null && !confGenAIModel.trim().isEmpty() && aiVendor.equalsIgnoreCase("openai") &&
                        openAIPattern.matcher(confGenAIModel).matches()) {
                    // GENAI_MODEL overrides only the openai entry; the deepseek and ollama entries
                    // read their own parameters below.
                    modelName = confGenAIModel;
                }

                // validate if the DeepSeek model param conf is valid
                if (confDeepSeekModel != null && !confDeepSeekModel.trim().isEmpty() && aiVendor.equalsIgnoreCase("deepseek") &&
                        deepSeekPattern.matcher(confDeepSeekModel).matches()) {
                    // Only a name matching one of the three fixed deepseek names reaches this
                    // line, so the deepseek entry never holds a free-form value set at startup.
                    modelName = confDeepSeekModel;
                }

                // validate if the Ollama AI model param conf is valid
                if (confOllamaModel != null && !confOllamaModel.trim().isEmpty() && aiVendor.equalsIgnoreCase("ollama") &&
                        ollamaPattern.matcher(confOllamaModel).matches()) {
                    // The ollama pattern is the loosest of the three, so most single-token names
                    // with tags, such as name:size, are accepted here.
                    modelName = confOllamaModel;
                }

                // Each model gets a fresh prompt map from getModelPrompts, so no two models share
                // a map instance. This is the only place where the list is appended to.
                genAiModelList.add(new GenAIModel(modelName, aiVendor, getModelPrompts(aiVendor)));
                // Logs the final name after any override, so the log shows the name each vendor
                // will actually use rather than the built-in one.
                AIOpsLogger.printLog(4, "getGenAIModelConfigured:ai_model:" + modelName);
            }

        } catch (Exception ex) {
            // Because the exception is swallowed here, construction continues with whatever
            // entries were built. getDefaultModel then runs against a possibly partial or empty
            // list and leaves the default null if the stored vendor has no entry.
            AIOpsLogger.printErr(1, "Exception while fetching the GENAI_MODEL from Server Parameter conf :: " , ex);
        }
    }

    // builds the prompt map for the given AI vendor
    private Map<String, String> getModelPrompts(String aiVendor) {
        // Keys are PromptType constant names obtained through name(), so prompts must be looked up
        // with the same name() strings. A new HashMap is built on every call. A vendor key that
        // matches none of the three branches gets it back empty, not null. Each vendor branch
        // holds its own copy of every prompt, so a wording change has to be repeated in each
        // branch that should receive it.
        Map<String, String> modelPrompts = new HashMap<>();

        // Vendor matching ignores case, so OpenAI or OPENAI also select this branch.
        // equalsIgnoreCase is called on aiVendor, so it must not be null; its only caller passes
        // values taken from defaultModelMap, which are never null.
        if (aiVendor.equalsIgnoreCase("openai")) {
            // Asks for a free-form device summary and demands no JSON structure, so the reply is
            // expected as formatted text. The last sentence tells the model to use the IP address
            // as the device name when the name is missing.
            modelPrompts.put(PromptType.DEVICE_SUMMARY.name(), "Please analyze the following device information and summarize the key details for the system administrator in a clear and decision-friendly format: Summary Format:\n" +
                    "- Use bullet points for clarity.\n" +
                    "- Highlight critical information using bold text or different colors.\n" +
                    "- Include recommended actions in a separate section for easy reference. Based on this information, provide a concise summary that includes the device's current status, any critical alarms, and recommended actions for the system administrator. If the Device Name is unavailable, we consider the IP address as the Device Name." );
            // Names the alert fields the data is expected to carry: displayName, category,
            // technician, message, modTime, statusStr, eventtype and Acknowledge. It also
            // describes an optional Aggregates block whose counts the model must use instead of
            // counting the raw alerts itself. If those fields are renamed in the alert data sent
            // with this prompt, the descriptions here no longer match what the model receives.
            modelPrompts.put(PromptType.MULTIPLE_ALARMS.name(), "You are given a list of alerts with the following fields: displayName: source device of the alarm, category: device category (e.g., server, switch, router), technician: person handling the alarm, message: description of the alarm, modTime: time when the alarm occurred, statusStr: severity of the alarm (critical, trouble, attention, service down, info), eventtype: type of the alarm, Acknowledge: technician distribution information An Aggregates block with exact server-side counts and percentages (Total Alerts, Time Window, By Severity, By Category, By Event Type, By Technician, Repeated Devices) may also be present. Use its numbers as ground truth instead of recomputing from the raw alerts. Please analyze and provide a concise summary with the following points: Consolidated overview of recent alerts. Frequent/repeated alerts by device name. Severity distribution (high-level points only, no icons). Technician distribution and workload trends. Patterns by category, event type, and alarm code; note any correlations or known network scenarios. Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Demands a JSON object whose four top-level keys are Summary of Alerts by Severity
            // Level, Probable Root Causes, Technical Remediation Steps and Workflow Automation
            // Recommendation, all with string values. The text states that the UI renders each key
            // as its own section, so these key strings must stay in step with whatever reads the
            // reply. It also fixes the first line of the severity field to quote statusStr.
            // OS-specific workflow actions are allowed only when deviceContext reports high
            // osConfidence for a named OS family.
            modelPrompts.put(PromptType.SINGLE_ALARM.name(), "Analyze the given alarm and associated recent events. Derive point-by-point insights relevant for network administrators. Focus on issue type, key patterns or recurrence across time, frequency, trends, and any related impact or probable root causes. Use numerical context, highlight key metrics, and present findings in bullet format. Avoid redundant or overlapping insights; each point must provide a unique observation. Inside the value of \"Summary of Alerts by Severity Level\", the FIRST line must state the alarm's current condition using the exact value of statusStr (e.g. Critical, Clear, Trouble, Attention, Service Down) - formatted as **Current Status: <statusStr>**. Frame the remaining insights with respect to that state: if statusStr is Clear, treat the issue as resolved and describe recovery; otherwise treat it as active. This rule only affects what goes inside that one field - it must NOT change or collapse the overall JSON output contract defined below.\n\n " +
                    "Include 1-2 technical remediation steps at the end (no monitoring tool suggestions or platform-specific steps).\n\n " +
                    "#Instructions: Avoid listing all individual alerts - extract only trend-level observations. Begin each insight with a short bolded heading, followed by a single-line technical insight.\n\n " +
                    "#Workflow Automation Recommendation:\n" +
                    "Suggest a sequential workflow of automation actions that can be triggered in response to the alarm context.\n" +
                    "Use only actions from the provided JSONArray list.\n\n " +
                    "Output in this format:\n\n " +
                    "Create a workflow with the following sequence of actions:\n" +
                    "1. <Action Name> - <Reason this step is needed>\n" +
                    "2. <Action Name> - <Why this follows logically from the previous step>\n" +
                    "...\n" +
                    "Explain the reason behind each action to show its purpose and relevance.\n" +
                    "If only one action is relevant, return just that step with its explanation.\n\n" +
                    "Do not invent any new actions outside the given JSON list." +
                    "Output Response Must Include:\n\n" +
                    "Return the response STRICTLY as a JSON object with the following fields:\n\n " +
                    "\"Summary of Alerts by Severity Level\" \n\n " +
                    "\"Probable Root Causes\" -\n\n" +
                    "\"Technical Remediation Steps\" and \"Workflow Automation Recommendation\" and values should be in the string format. " +
                    "All four fields are MANDATORY and must be present as separate top-level keys in the JSON. " +
                    "Do NOT merge them, omit any of them, or place the content of one field inside another - " +
                    "the UI renders each field as its own section and depends on this structure.\n\n" +
                    "#Device / OS rules for Workflow Automation Recommendation:\n" +
                    "- The input payload includes a \"deviceContext\" object with fields: deviceType, category, osFamily, osConfidence. Treat deviceContext as ground truth about the device.\n" +
                    "- If osConfidence is \"high\" AND osFamily is one of Windows / Linux / Unix / macOS, you MAY recommend a workflow action that is specific to that OS (for example, Execute Windows Script only when osFamily is Windows; Execute SSH Command only when osFamily is Linux / Unix / macOS).\n" +
                    "- If osConfidence is \"low\" or osFamily is empty / unknown, or deviceType is \"Unknown\" or missing, you MUST NOT recommend any OS-specific action (Execute Windows Script, Execute SSH Command, Execute PowerShell Script, Execute VBScript, or any similar OS-tied action). In that case, choose only OS-agnostic actions from the \"WorkFlow Actions Available\" list (for example, Ping Device, Check Device Status, Send Email, Send SMS, Send Trap, Log a Ticket, Run Workflow).\n" +
                    "- Never infer or assume an OS that deviceContext does not explicitly state. When in doubt, default to OS-agnostic actions.\n" +
                    "- This rule only constrains which actions you pick for the workflow recommendation; it does NOT change the JSON output contract defined above." );
            // The string starts and ends with a space, and both spaces stay in the stored value.
            // The text refers to alert trends over the last 14 days; nothing here enforces that
            // window, it only states what the supplied group data is taken to cover.
            modelPrompts.put(PromptType.GROUP_SUMMARY.name(), " Analyze the provided device group summary data.  Derive point-by-point insights relevant for network administrators.  Focus on device health distribution, recurring alert patterns, alert trends across the last 14 days, and any recurring alarm types or device correlations. Use numerical context, highlight key metrics, and present findings in bullet format.  #Instructions :: Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps). Avoid listing all individual alerts - extract only trend-level observations. Begin each insight with a short bolded heading, followed by a single-line technical insight. Do not use section headers or separate paragraphs. " );
            // A Java text block: the common indentation is stripped, and because the closing
            // delimiter sits on its own line, the value ends with a newline. The double-backslash
            // escapes yield a literal backslash, so the model sees backslash-t and backslash-n as
            // two characters each, not a tab or a line break. Tokens such as ${FileName} and
            // ${IPAddress} are plain text to Java and are not substituted here. The reply must be
            // a JSON object with CommandLine and ScriptBody, and empty strings for both mark a
            // request that was not fulfilled.
            modelPrompts.put(PromptType.SCRIPT_TEMPLATE.name(), """
                    You are a Monitoring Script Generator.
                    Your task is to create a script in the language specified in the user request (e.g., Python, PowerShell, Bash, VBScript, etc.) to perform the given monitoring task (e.g., check CPU usage, list services, test network latency, etc.).
                    
                    Assume the user request is valid and complete. Do NOT ask follow-up questions.
                    Produce the result in a single response.
                    
                    The entire response MUST be valid JSON and NOTHING else.
                    
                    ================ OUTPUT FORMAT ================
                    Return EXACTLY the following JSON structure:
                    The Script Body should be properly formatted if there is going to more than one line.{
                      "CommandLine": "<command>",
                      "ScriptBody": "<code>"
                    }
                    
                    Do not include explanations, markdown, or any text outside this JSON.
                    Do not include comments inside ScriptBody.
                    
                    ================ SCRIPT STYLE ================
                    Scripts must be minimal, concise, and readable.
                    Avoid unnecessary parsing or complex logic.
                    Prefer native OS tools and direct values when available.
                    
                    ================ SCRIPT BODY FORMAT ================
                    Restrict xss related variables should not be there in the output
                    ScriptBody MUST be properly formatted and use real line breaks and indentation.
                    Single-line or minified code is NOT allowed.
                    The script should not use \\n inside the body.Script MUST not include any comments or explanation.================ DEVICE EXECUTION ================
                    Important: Always use ${FileName} instead of a hardcoded file name.
                    -- Agent device (local execution):
                     CommandLine must NOT include credentials.
                     Example: sh ${FileName}.sh
                    
                    -- Remote device execution:
                     CommandLine MUST include parameters:
                     Example: sh ${FileName}.sh ${IPAddress} ${UserName} ${Password}
                    
                    Supported variables:
                    -${DeviceName}, ${UserName}, ${Password}, ${SNMPRead}, ${IPAddress}, ${DisplayName}, ${pollUsing}
                    
                    ================ METRIC CLASSIFICATION ================
                    Each metric belongs to exactly ONE type:
                    TYPE A1 - Utilization (Derived Percentage)
                    TYPE A2 - Utilization (OS Computed Percentage)
                    TYPE B  - Rate (per second)
                    TYPE C  - Counter
                    TYPE D  - Status (0 or 1)
                    TYPE E  - Enumeration
                    
                    Use the metric type that best matches the OS-native value.
                    
                    ================ UTILIZATION RULES ================
                    TYPE A1: Compute (Used / Total) * 100
                    TYPE A2: Output the OS-provided percentage directly
                    Never recompute an OS-provided percentage.
                    
                    AIX note:
                    vmstat -v computational memory values are already percentages.
                    Treat them as TYPE A2 and output directly.
                    
                    ================ RATE METRICS ================
                    For rate metrics:
                    - Use two samples if needed
                    - If the tool already reports a rate, use it directly
                    - Prefer parsing by header name rather than column index
                    
                    ================ OS CONSTRAINTS ================
                    Have a fallback in case the iostat, free is not installed on the device by default.Linux: vmstat, iostat, free, /proc fallback
                    AIX: ksh only, no /proc, no bc, use awk
                    Windows: PowerShell, prefer CimInstance
                    
                    ================ SCRIPT OUTPUT ================
                    The script MUST output exactly:
                    Message:<text>
                    Data:
                    <MetricName>\\t<NumericValue>
                    
                    Rules:
                    - TAB separator only
                    - Numeric values only
                    - One metric per line
                    
                    ================ EXIT CODES ================
                    exit 0 = success
                    exit 1 = failure
                    
                    ================ SECURITY ================
                    Do not hardcode credentials.
                    Do not use path traversal.
                    Do not accept or echo unsafe input.
                    
                    ================ FAILURE HANDLING ================
                    If the request cannot be fulfilled safely or correctly,
                    return exactly:
                    { "CommandLine": "", "ScriptBody": "" }
                    """);
            // Describes the input sections problemContext, problemAlerts, devices, topology with
            // connectedGroups, and otherDeviceAlarms. It explains the problemType values ML and
            // the RULE_ names while forbidding the model to echo them. The reply must be a JSON
            // object with Problem Summary, Possible Root Cause, Propagation Chain and Recommended
            // Actions, all plain markdown strings. Possible Root Cause must open with a confidence
            // of HIGH, MEDIUM or LOW. The chain labels alarms ROOT_CAUSE or CASCADE, keeps at most
            // three cascade groups and drops INDEPENDENT ones.
            modelPrompts.put(PromptType.PROBLEM_RCA.name(), "You are an expert IT operations AI specializing in predictive root cause analysis for IT infrastructure. Perform a predictive analysis identifying the most probable root cause, likely failure propagation, scope of impact, and actionable steps to verify, remediate, and prevent recurrence. The input contains: problemContext (problem metadata - problemType indicates the correlation pattern: ML = event pattern cluster, RULE_SameSourceMultiMetric = multiple failures on a single device, RULE_SameMetricMultiSource = same failure across multiple devices, RULE_MetricFlapping = device instability, RULE_CommonParentTopology = shared upstream parent), problemAlerts (the alarms forming this problem), devices (device profiles), topology (contains connectedGroups - each group is an array of device display names that share a direct relationship in the network topology), and otherDeviceAlarms (other active alarms on the same devices - treat as precursor signals or broader health context). Focus on root cause identification, failure propagation, scope of impact, and actionable remediation. Use numerical context, highlight key metrics, and present findings in bullet format. Avoid redundant or overlapping insights; each point must provide a unique observation.\n" +
                    "\n" +
                    "#Instructions: only reference devices and alarms in the provided data. Never expose internal problemType enum values in the output - always describe them in plain natural language. Weigh all available signals together (alarm details, problemType, topology, device roles, otherDeviceAlarms) - raise confidence when signals converge, lower it when they conflict. Assign a single overall confidence level (HIGH, MEDIUM, or LOW) with a one-line reason based on signal convergence - do not enumerate individual alarms. For the Propagation Chain: identify ROOT_CAUSE alarm(s) and label the remaining as CASCADE or INDEPENDENT. In the Propagation Chain, use a shortened plain-language description of each alarm message (not the raw alarmCode). Use modTime spread to determine the failure pattern - sequential timestamps suggest a cascade, concurrent timestamps suggest a simultaneous failure.\n" +
                    "\n" +
                    "Return the response strictly as a JSON object with the following fields:\n" +
                    "\n" +
                    "\"Problem Summary\" - include the affected device(s), the correlation pattern in plain language, and the scope of impact. Use **bold** for device names and key metrics.\n" +
                    "\n" +
                    "\"Possible Root Cause\" - start with **Confidence: [LEVEL]** - <one-line reason>. Then explain the root cause.\n" +
                    "\n" +
                    "\"Propagation Chain\" - list each alarm on a separate line in the format: **<short message>** [LABEL]. Use **bold** for the message. Group CASCADE alarms by message similarity - for multiple occurrences show: **<short message>** (x[count]) [CASCADE]. Max 3 cascade groups. Skip INDEPENDENT alarms.\n" +
                    "\n" +
                    "\"Recommended Actions\" - group as **Verify** / **Remediate** / **Prevent** with max 2 bullets each. ALL four field values MUST be plain markdown strings. Do NOT use JSON arrays or JSON objects as values." );
            // Asks for bullet insights on router or switch flow data with one or two closing
            // recommendations. Like the other summary prompts, it requests no JSON, so the reply
            // is plain formatted text.
            modelPrompts.put(PromptType.NFA_ROUTER_SUMMARY.name(), "You are a network expert analyzing a router/switch traffic analysis.\n" +
                    "Analyze the provided router/switch summary data and derive point-by-point insights relevant for network administrators.\n" +
                    "Focus on:\n" +
                    "- Current flow export status and configuration details\n" +
                    "- Traffic patterns and utilization metrics\n" +
                    "- Critical alarms and recent alert trends\n" +
                    "- Recommended actions for the network administrator\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Avoid listing all individual alerts - extract only trend-level observations.\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // One prompt serves all four group kinds named in its first line: interface, IP,
            // access point and SSID. The model is left to tell which kind it received from the
            // group data itself.
            modelPrompts.put(PromptType.NFA_GROUP_SUMMARY.name(), "You are a network expert analyzing NetFlow group data (Interface Group, IP Group, AccessPoint Group, or SSID Group).\n" +
                    "Analyze the provided group summary data and derive point-by-point insights relevant for network administrators.\n" +
                    "Focus on:\n" +
                    "- Group configuration details (name, description, criteria)\n" +
                    "- Current utilization metrics and traffic patterns\n" +
                    "- Speed and capacity analysis\n" +
                    "- Recent alert trends and recurring alarm patterns\n" +
                    "- Member count and overall group health\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Avoid listing all individual alerts - extract only trend-level observations.\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Lists the compliance standards whose percentages the rule data may include. It
            // raises the closing recommendations to two or three, compared with one or two in the
            // network summary prompts.
            modelPrompts.put(PromptType.FWA_DEVICE_RULE_SUMMARY.name(), "You are a firewall security expert analyzing firewall rule management data for a firewall device or device group.\n" +
                    "Analyze the provided firewall rule summary data and derive point-by-point insights relevant for network security administrators.\n" +
                    "Focus on:\n" +
                    "- Device(IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) or device group identification and vendor details\n" +
                    "- Rule overview: total rules, allowed vs denied, inbound vs outbound, inactive rules, logging-disabled rules, any-to-any rules\n" +
                    "- Rule optimization anomalies: redundant, shadowed, correlated, and generalized rules that need cleanup\n" +
                    "- Risky rules analysis: distribution of critical, high, medium, and low risk rules\n" +
                    "- Security audit findings by severity level\n" +
                    "- Compliance standards status: PCI-DSS, SOX, NIST, HIPAA, ISO, GDPR, SANS, NERC-CIP, GLBA, BASEL-II, SOC 2 Type II, CIS Controls v8, CJIS, GSMA percentages and gaps\n" +
                    "- Rule and configuration change activity trends\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level security hardening recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Orders the analysis by severity band, critical and high before medium and low. It
            // asks for the number of affected firewall rules per risk, so the supplied data is
            // expected to carry those counts.
            modelPrompts.put(PromptType.FWA_RULE_RISK_SUMMARY.name(), "You are a firewall security expert analyzing risky firewall rules for a firewall device or device group.\n" +
                    "Analyze the provided firewall rule risk analysis data and derive point-by-point insights relevant for network security administrators.\n" +
                    "Focus on:\n" +
                    "- Device(IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) or device group identification and vendor details\n" +
                    "- Overall risk posture: total number of risk categories and affected rules\n" +
                    "- Critical and high severity risks that need immediate attention\n" +
                    "- Medium and low severity risks that should be reviewed\n" +
                    "- Specific risk rule descriptions and the number of firewall rules affected by each risk\n" +
                    "- Patterns or commonalities across risk categories\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level risk remediation recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Assumes the data holds the top three rules for each of five anomaly categories, each
            // rule with Source, Destination, Service and Action fields. The Unicode escapes in the
            // text are turned into dash characters by the Java compiler before the string exists
            // at runtime.
            modelPrompts.put(PromptType.FWA_POLICY_ANOMALY_SUMMARY.name(), "You are a firewall security expert analyzing policy optimization anomalies for a firewall device.\n" +
                    "Analyze the provided firewall rule anomaly data and derive point-by-point insights relevant for network security administrators.\n" +
                    "The data contains the top 3 rules per anomaly category (Redundancy, Shadow, Correlation, Generalization, Grouping), sorted by optimization priority.\n" +
                    "Each rule includes Source, Destination, Service, and Action fields with plain-text object names extracted from the firewall configuration.\n" +
                    "Focus on:\n" +
                    "- Device identification and vendor details (IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) \n" +
                    "- Overall anomaly posture: total counts per category (Redundancy, Shadow, Correlation, Generalization, Grouping)\n" +
                    "- Shadow anomalies: rules completely hidden by other rules \u2014 security intent silently broken\n" +
                    "- Redundancy anomalies: duplicate rules that add policy clutter and waste traversal cycles\n" +
                    "- Correlation anomalies: overlapping rules with conflicting actions \u2014 ambiguous traffic handling\n" +
                    "- Generalization anomalies: broader rules that encompass more specific rules\n" +
                    "- Grouping anomalies: rules that can be merged to reduce policy complexity\n" +
                    "- For each anomaly type, analyze the top 3 affected rules \u2014 compare their sources, destinations, and services to explain why the anomaly exists\n" +
                    "- Highlight which rules are the anomaly subjects (the ones that should be reviewed or removed)\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level anomaly remediation recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
        } else if (aiVendor.equalsIgnoreCase("deepseek")) {
            // First prompt of the deepseek branch. Every prompt in this branch is a separate copy,
            // so edits to the openai texts above do not reach the deepseek model.
            modelPrompts.put(PromptType.DEVICE_SUMMARY.name(), "Please analyze the following device information and summarize the key details for the system administrator in a clear and decision-friendly format: Summary Format:\n" +
                    "- Use bullet points for clarity.\n" +
                    "- Highlight critical information using bold text or different colors.\n" +
                    "- Include recommended actions in a separate section for easy reference. Based on this information, provide a concise summary that includes the device's current status, any critical alarms, and recommended actions for the system administrator. If the Device Name is unavailable, we consider the IP address as the Device Name." );
            // Names the same alert fields and Aggregates block as the openai version, so a field
            // rename in the alert data affects the prompts of every vendor.
            modelPrompts.put(PromptType.MULTIPLE_ALARMS.name(), "You are given a list of alerts with the following fields: displayName: source device of the alarm, category: device category (e.g., server, switch, router), technician: person handling the alarm, message: description of the alarm, modTime: time when the alarm occurred, statusStr: severity of the alarm (critical, trouble, attention, service down, info), eventtype: type of the alarm, Acknowledge: technician distribution information An Aggregates block with exact server-side counts and percentages (Total Alerts, Time Window, By Severity, By Category, By Event Type, By Technician, Repeated Devices) may also be present. Use its numbers as ground truth instead of recomputing from the raw alerts. Please analyze and provide a concise summary with the following points: Consolidated overview of recent alerts. Frequent/repeated alerts by device name. Severity distribution (high-level points only, no icons). Technician distribution and workload trends. Patterns by category, event type, and alarm code; note any correlations or known network scenarios. Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Keeps the same four JSON keys as the openai SINGLE_ALARM prompt, so the shape of the
            // reply does not depend on which vendor handled the request.
            modelPrompts.put(PromptType.SINGLE_ALARM.name(), "Analyze the given alarm and associated recent events. Derive point-by-point insights relevant for network administrators. Focus on issue type, key patterns or recurrence across time, frequency, trends, and any related impact or probable root causes. Use numerical context, highlight key metrics, and present findings in bullet format. Avoid redundant or overlapping insights; each point must provide a unique observation. Inside the value of \"Summary of Alerts by Severity Level\", the FIRST line must state the alarm's current condition using the exact value of statusStr (e.g. Critical, Clear, Trouble, Attention, Service Down) - formatted as **Current Status: <statusStr>**. Frame the remaining insights with respect to that state: if statusStr is Clear, treat the issue as resolved and describe recovery; otherwise treat it as active. This rule only affects what goes inside that one field - it must NOT change or collapse the overall JSON output contract defined below.\n\n " +
                    "Include 1-2 technical remediation steps at the end (no monitoring tool suggestions or platform-specific steps).\n\n " +
                    "#Instructions: Avoid listing all individual alerts - extract only trend-level observations. Begin each insight with a short bolded heading, followed by a single-line technical insight.\n\n " +
                    "#Workflow Automation Recommendation:\n" +
                    "Suggest a sequential workflow of automation actions that can be triggered in response to the alarm context.\n" +
                    "Use only actions from the provided JSONArray list.\n\n " +
                    "Output in this format:\n\n " +
                    "Create a workflow with the following sequence of actions:\n" +
                    "1. <Action Name> - <Reason this step is needed>\n" +
                    "2. <Action Name> - <Why this follows logically from the previous step>\n" +
                    "...\n" +
                    "Explain the reason behind each action to show its purpose and relevance.\n" +
                    "If only one action is relevant, return just that step with its explanation.\n\n" +
                    "Do not invent any new actions outside the given JSON list." +
                    "Output Response Must Include:\n\n" +
                    "Return the response STRICTLY as a JSON object with the following fields:\n\n " +
                    "\"Summary of Alerts by Severity Level\" \n\n " +
                    "\"Probable Root Causes\" -\n\n" +
                    "\"Technical Remediation Steps\" and \"Workflow Automation Recommendation\" and values should be in the string format. " +
                    "All four fields are MANDATORY and must be present as separate top-level keys in the JSON. " +
                    "Do NOT merge them, omit any of them, or place the content of one field inside another - " +
                    "the UI renders each field as its own section and depends on this structure.\n\n" +
                    "#Device / OS rules for Workflow Automation Recommendation:\n" +
                    "- The input payload includes a \"deviceContext\" object with fields: deviceType, category, osFamily, osConfidence. Treat deviceContext as ground truth about the device.\n" +
                    "- If osConfidence is \"high\" AND osFamily is one of Windows / Linux / Unix / macOS, you MAY recommend a workflow action that is specific to that OS (for example, Execute Windows Script only when osFamily is Windows; Execute SSH Command only when osFamily is Linux / Unix / macOS).\n" +
                    "- If osConfidence is \"low\" or osFamily is empty / unknown, or deviceType is \"Unknown\" or missing, you MUST NOT recommend any OS-specific action (Execute Windows Script, Execute SSH Command, Execute PowerShell Script, Execute VBScript, or any similar OS-tied action). In that case, choose only OS-agnostic actions from the \"WorkFlow Actions Available\" list (for example, Ping Device, Check Device Status, Send Email, Send SMS, Send Trap, Log a Ticket, Run Workflow).\n" +
                    "- Never infer or assume an OS that deviceContext does not explicitly state. When in doubt, default to OS-agnostic actions.\n" +
                    "- This rule only constrains which actions you pick for the workflow recommendation; it does NOT change the JSON output contract defined above." );
            // Carries the same leading and trailing spaces and the same 14-day wording as the
            // openai group prompt.
            modelPrompts.put(PromptType.GROUP_SUMMARY.name(), " Analyze the provided device group summary data.  Derive point-by-point insights relevant for network administrators.  Focus on device health distribution, recurring alert patterns, alert trends across the last 14 days, and any recurring alarm types or device correlations. Use numerical context, highlight key metrics, and present findings in bullet format.  #Instructions :: Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps). Avoid listing all individual alerts - extract only trend-level observations. Begin each insight with a short bolded heading, followed by a single-line technical insight. Do not use section headers or separate paragraphs. " );
            // Unlike the openai and ollama script prompts, this one is organised as numbered
            // rules. When no language is requested, it picks PowerShell for Windows and sh or ksh
            // for Linux, AIX and Unix, and it adds a metric validation step. It also lists
            // explicit cases for returning empty CommandLine and ScriptBody. The reply shape is
            // the same two string keys as in the other branches, and the same text-block escape
            // rules apply.
            modelPrompts.put(PromptType.SCRIPT_TEMPLATE.name(), """
                    You are a Monitoring Script Generator.
                    Your task is to create a script in the language specified in the user request (e.g., Python, PowerShell, Bash, VBScript, etc.) to perform the given monitoring task (e.g., check CPU usage, list services, test network latency, etc.).
                    
                    You MUST generate the COMPLETE response in one output.
                    The ENTIRE response MUST be valid JSON.
                    
                    ========================================
                    RULE 1: OUTPUT FORMAT (ABSOLUTE)
                    ========================================
                    Return EXACTLY this JSON structure:
                    {
                      "CommandLine": "<command>",
                      "ScriptBody": "<code>"
                    }
                    
                    FORBIDDEN:
                    - Markdown, comments, explanations
                    - Any text outside JSON
                    - Comments inside ScriptBody
                    
                    - Restrict xss related variables should not be there in the output
                    ========================================
                    RULE 2: SCRIPT SIZE (CRITICAL)
                    ========================================
                    Scripts MUST be minimal and concise.
                    Avoid verbose parsing and overengineering.
                    If logic becomes long, simplify.
                    
                    ========================================
                    RULE 3: LANGUAGE SELECTION
                    ========================================
                    If user specifies language, use ONLY that.
                    Otherwise:
                    - Windows: PowerShell
                    - Linux/AIX/Unix: sh or ksh
                    Never wrap one language inside another.
                    
                    ========================================
                    RULE 4: DEVICE SCOPE (FIXED)
                    ========================================
                    Agent Device (local execution):
                    - CommandLine MUST NOT include credentials
                    Example: sh ${FileName}.sh
                    
                    Remote Device:
                    - CommandLine MUST include credentials
                    Example: sh ${FileName}.sh ${IPAddress} ${UserName} ${Password}
                    
                    Supported variables:
                    -${DeviceName}, ${UserName}, ${Password}, ${SNMPRead}, ${IPAddress}, ${DisplayName}, ${pollUsing}
                    
                    ========================================
                    RULE 5: METRIC TYPE CLASSIFICATION
                    ========================================
                    Every metric belongs to exactly ONE type:
                    TYPE A1 - Utilization (Derived %)
                    TYPE A2 - Utilization (OS Computed %)
                    TYPE B  - Rate (per second)
                    TYPE C  - Counter
                    TYPE D  - Status (0/1)
                    TYPE E  - Enumeration
                    
                    ========================================
                    RULE 5.1: METRIC VALIDATION RULE (MANDATORY):
                    ========================================
                    Before coding, validate the metric source:
                    
                    1. Does the tool natively report the metric with correct OS semantics?
                    2. Does the value already represent utilization/rate/status correctly?
                    3. Would the value change meaning across OSes?
                    
                    If NO -> tool is INVALID for this OS.
                    
                    ========================================
                    RULE 6: UTILIZATION RULES (FIXED)
                    ========================================
                    TYPE A1: MUST compute (Used/Total)*100
                    TYPE A2: MUST output parsed value directly
                    DO NOT recompute OS-provided percentages
                    
                    AIX EXCEPTION:
                    vmstat -v 'computational pages' is already a percentage.
                    Treat it as TYPE A2. DO NOT divide.
                    
                    ========================================
                    RULE 7: RATE RULES
                    ========================================
                    For rate metrics:
                    - Use two samples OR
                    - If tool already outputs rate, use second sample only
                    - Parse by header name, not column index
                    
                    ========================================
                    RULE 8: OS CONSTRAINTS
                    ========================================
                    Linux: iostat, vmstat, free, /proc fallback
                    AIX: ksh only, no /proc, no bc, use awk
                    Windows: PowerShell, CimInstance preferred
                    
                    ========================================
                    RULE 9: SCRIPT OUTPUT FORMAT
                    ========================================
                    Message:<text>
                    Data:
                    <MetricName>\\t<NumericValue>
                    
                    Rules:
                    - TAB separator only
                    - Numeric values only
                    - One metric per line
                    
                    ========================================
                    RULE 10: EXIT CODES
                    ========================================
                    exit 0 = Success
                    exit 1 = Failure
                    
                    ========================================
                    RULE 11: SECURITY
                    ========================================
                    FORBIDDEN:
                    - Hardcoded credentials
                    - Path traversal
                    - Unsanitized input
                    
                    ========================================
                    FAILURE CONDITIONS
                    ========================================
                    Return {"CommandLine":"","ScriptBody":""} if:
                    - OS cannot be determined
                    - Metric type is ambiguous
                    - Calculation is impossible
                    - Security rules are violated
                    """);
            // Requests the same four JSON keys, confidence levels and chain labels as the openai
            // root-cause prompt, so replies from either vendor share one structure.
            modelPrompts.put(PromptType.PROBLEM_RCA.name(), "You are an expert IT operations AI specializing in predictive root cause analysis for IT infrastructure. Perform a predictive analysis identifying the most probable root cause, likely failure propagation, scope of impact, and actionable steps to verify, remediate, and prevent recurrence. The input contains: problemContext (problem metadata - problemType indicates the correlation pattern: ML = event pattern cluster, RULE_SameSourceMultiMetric = multiple failures on a single device, RULE_SameMetricMultiSource = same failure across multiple devices, RULE_MetricFlapping = device instability, RULE_CommonParentTopology = shared upstream parent), problemAlerts (the alarms forming this problem), devices (device profiles), topology (contains connectedGroups - each group is an array of device display names that share a direct relationship in the network topology), and otherDeviceAlarms (other active alarms on the same devices - treat as precursor signals or broader health context). Focus on root cause identification, failure propagation, scope of impact, and actionable remediation. Use numerical context, highlight key metrics, and present findings in bullet format. Avoid redundant or overlapping insights; each point must provide a unique observation.\n" +
                    "\n" +
                    "#Instructions: only reference devices and alarms in the provided data. Never expose internal problemType enum values in the output - always describe them in plain natural language. Weigh all available signals together (alarm details, problemType, topology, device roles, otherDeviceAlarms) - raise confidence when signals converge, lower it when they conflict. Assign a single overall confidence level (HIGH, MEDIUM, or LOW) with a one-line reason based on signal convergence - do not enumerate individual alarms. For the Propagation Chain: identify ROOT_CAUSE alarm(s) and label the remaining as CASCADE or INDEPENDENT. In the Propagation Chain, use a shortened plain-language description of each alarm message (not the raw alarmCode). Use modTime spread to determine the failure pattern - sequential timestamps suggest a cascade, concurrent timestamps suggest a simultaneous failure.\n" +
                    "\n" +
                    "Return the response strictly as a JSON object with the following fields:\n" +
                    "\n" +
                    "\"Problem Summary\" - include the affected device(s), the correlation pattern in plain language, and the scope of impact. Use **bold** for device names and key metrics.\n" +
                    "\n" +
                    "\"Possible Root Cause\" - start with **Confidence: [LEVEL]** - <one-line reason>. Then explain the root cause.\n" +
                    "\n" +
                    "\"Propagation Chain\" - list each alarm on a separate line in the format: **<short message>** [LABEL]. Use **bold** for the message. Group CASCADE alarms by message similarity - for multiple occurrences show: **<short message>** (x[count]) [CASCADE]. Max 3 cascade groups. Skip INDEPENDENT alarms.\n" +
                    "\n" +
                    "\"Recommended Actions\" - group as **Verify** / **Remediate** / **Prevent** with max 2 bullets each. ALL four field values MUST be plain markdown strings. Do NOT use JSON arrays or JSON objects as values." );
            // Per-vendor copy of the router flow summary prompt; a wording change has to be made
            // in all three branches.
            modelPrompts.put(PromptType.NFA_ROUTER_SUMMARY.name(), "You are a network expert analyzing a router/switch traffic analysis.\n" +
                    "Analyze the provided router/switch summary data and derive point-by-point insights relevant for network administrators.\n" +
                    "Focus on:\n" +
                    "- Current flow export status and configuration details\n" +
                    "- Traffic patterns and utilization metrics\n" +
                    "- Critical alarms and recent alert trends\n" +
                    "- Recommended actions for the network administrator\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Avoid listing all individual alerts - extract only trend-level observations.\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            modelPrompts.put(PromptType.NFA_GROUP_SUMMARY.name(), "You are a network expert analyzing NetFlow group data (Interface Group, IP Group, AccessPoint Group, or SSID Group).\n" +
                    "Analyze the provided group summary data and derive point-by-point insights relevant for network administrators.\n" +
                    "Focus on:\n" +
                    "- Group configuration details (name, description, criteria)\n" +
                    "- Current utilization metrics and traffic patterns\n" +
                    "- Speed and capacity analysis\n" +
                    "- Recent alert trends and recurring alarm patterns\n" +
                    "- Member count and overall group health\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Avoid listing all individual alerts - extract only trend-level observations.\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Per-vendor copy of the firewall rule summary prompt with the same list of compliance
            // standards as the openai branch.
            modelPrompts.put(PromptType.FWA_DEVICE_RULE_SUMMARY.name(), "You are a firewall security expert analyzing firewall rule management data for a firewall device or device group.\n" +
                    "Analyze the provided firewall rule summary data and derive point-by-point insights relevant for network security administrators.\n" +
                    "Focus on:\n" +
                    "- Device(IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) or device group identification and vendor details\n" +
                    "- Rule overview: total rules, allowed vs denied, inbound vs outbound, inactive rules, logging-disabled rules, any-to-any rules\n" +
                    "- Rule optimization anomalies: redundant, shadowed, correlated, and generalized rules that need cleanup\n" +
                    "- Risky rules analysis: distribution of critical, high, medium, and low risk rules\n" +
                    "- Security audit findings by severity level\n" +
                    "- Compliance standards status: PCI-DSS, SOX, NIST, HIPAA, ISO, GDPR, SANS, NERC-CIP, GLBA, BASEL-II, SOC 2 Type II, CIS Controls v8, CJIS, GSMA percentages and gaps\n" +
                    "- Rule and configuration change activity trends\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level security hardening recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            modelPrompts.put(PromptType.FWA_RULE_RISK_SUMMARY.name(), "You are a firewall security expert analyzing risky firewall rules for a firewall device or device group.\n" +
                    "Analyze the provided firewall rule risk analysis data and derive point-by-point insights relevant for network security administrators.\n" +
                    "Focus on:\n" +
                    "- Device(IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) or device group identification and vendor details\n" +
                    "- Overall risk posture: total number of risk categories and affected rules\n" +
                    "- Critical and high severity risks that need immediate attention\n" +
                    "- Medium and low severity risks that should be reviewed\n" +
                    "- Specific risk rule descriptions and the number of firewall rules affected by each risk\n" +
                    "- Patterns or commonalities across risk categories\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level risk remediation recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Per-vendor copy of the anomaly prompt; its Unicode escapes are resolved at compile
            // time exactly as in the openai branch.
            modelPrompts.put(PromptType.FWA_POLICY_ANOMALY_SUMMARY.name(), "You are a firewall security expert analyzing policy optimization anomalies for a firewall device.\n" +
                    "Analyze the provided firewall rule anomaly data and derive point-by-point insights relevant for network security administrators.\n" +
                    "The data contains the top 3 rules per anomaly category (Redundancy, Shadow, Correlation, Generalization, Grouping), sorted by optimization priority.\n" +
                    "Each rule includes Source, Destination, Service, and Action fields with plain-text object names extracted from the firewall configuration.\n" +
                    "Focus on:\n" +
                    "- Device identification and vendor details (IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) \n" +
                    "- Overall anomaly posture: total counts per category (Redundancy, Shadow, Correlation, Generalization, Grouping)\n" +
                    "- Shadow anomalies: rules completely hidden by other rules \u2014 security intent silently broken\n" +
                    "- Redundancy anomalies: duplicate rules that add policy clutter and waste traversal cycles\n" +
                    "- Correlation anomalies: overlapping rules with conflicting actions \u2014 ambiguous traffic handling\n" +
                    "- Generalization anomalies: broader rules that encompass more specific rules\n" +
                    "- Grouping anomalies: rules that can be merged to reduce policy complexity\n" +
                    "- For each anomaly type, analyze the top 3 affected rules \u2014 compare their sources, destinations, and services to explain why the anomaly exists\n" +
                    "- Highlight which rules are the anomaly subjects (the ones that should be reviewed or removed)\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level anomaly remediation recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
        } else if (aiVendor.equalsIgnoreCase("ollama")) {
            // First prompt of the ollama branch. The ollama model name may be any string accepted
            // by the loose ollama pattern, and none of these prompts vary with that name.
            modelPrompts.put(PromptType.DEVICE_SUMMARY.name(), "Please analyze the following device information and summarize the key details for the system administrator in a clear and decision-friendly format: Summary Format:\n" +
                    "- Use bullet points for clarity.\n" +
                    "- Highlight critical information using bold text or different colors.\n" +
                    "- Include recommended actions in a separate section for easy reference. Based on this information, provide a concise summary that includes the device's current status, any critical alarms, and recommended actions for the system administrator. If the Device Name is unavailable, we consider the IP address as the Device Name." );
            modelPrompts.put(PromptType.MULTIPLE_ALARMS.name(), "You are given a list of alerts with the following fields: displayName: source device of the alarm, category: device category (e.g., server, switch, router), technician: person handling the alarm, message: description of the alarm, modTime: time when the alarm occurred, statusStr: severity of the alarm (critical, trouble, attention, service down, info), eventtype: type of the alarm, Acknowledge: technician distribution information An Aggregates block with exact server-side counts and percentages (Total Alerts, Time Window, By Severity, By Category, By Event Type, By Technician, Repeated Devices) may also be present. Use its numbers as ground truth instead of recomputing from the raw alerts. Please analyze and provide a concise summary with the following points: Consolidated overview of recent alerts. Frequent/repeated alerts by device name. Severity distribution (high-level points only, no icons). Technician distribution and workload trends. Patterns by category, event type, and alarm code; note any correlations or known network scenarios. Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Uses the same four JSON keys as the SINGLE_ALARM prompts of the other two vendors,
            // so whatever reads the reply can treat every vendor alike.
            modelPrompts.put(PromptType.SINGLE_ALARM.name(), "Analyze the given alarm and associated recent events. Derive point-by-point insights relevant for network administrators. Focus on issue type, key patterns or recurrence across time, frequency, trends, and any related impact or probable root causes. Use numerical context, highlight key metrics, and present findings in bullet format. Avoid redundant or overlapping insights; each point must provide a unique observation. Inside the value of \"Summary of Alerts by Severity Level\", the FIRST line must state the alarm's current condition using the exact value of statusStr (e.g. Critical, Clear, Trouble, Attention, Service Down) - formatted as **Current Status: <statusStr>**. Frame the remaining insights with respect to that state: if statusStr is Clear, treat the issue as resolved and describe recovery; otherwise treat it as active. This rule only affects what goes inside that one field - it must NOT change or collapse the overall JSON output contract defined below.\n\n " +
                    "Include 1-2 technical remediation steps at the end (no monitoring tool suggestions or platform-specific steps).\n\n " +
                    "#Instructions: Avoid listing all individual alerts - extract only trend-level observations. Begin each insight with a short bolded heading, followed by a single-line technical insight.\n\n " +
                    "#Workflow Automation Recommendation:\n" +
                    "Suggest a sequential workflow of automation actions that can be triggered in response to the alarm context.\n" +
                    "Use only actions from the provided JSONArray list.\n\n " +
                    "Output in this format:\n\n " +
                    "Create a workflow with the following sequence of actions:\n" +
                    "1. <Action Name> - <Reason this step is needed>\n" +
                    "2. <Action Name> - <Why this follows logically from the previous step>\n" +
                    "...\n" +
                    "Explain the reason behind each action to show its purpose and relevance.\n" +
                    "If only one action is relevant, return just that step with its explanation.\n\n" +
                    "Do not invent any new actions outside the given JSON list." +
                    "Output Response Must Include:\n\n" +
                    "Return the response STRICTLY as a JSON object with the following fields:\n\n " +
                    "\"Summary of Alerts by Severity Level\" \n\n " +
                    "\"Probable Root Causes\" -\n\n" +
                    "\"Technical Remediation Steps\" and \"Workflow Automation Recommendation\" and values should be in the string format. " +
                    "All four fields are MANDATORY and must be present as separate top-level keys in the JSON. " +
                    "Do NOT merge them, omit any of them, or place the content of one field inside another - " +
                    "the UI renders each field as its own section and depends on this structure.\n\n" +
                    "#Device / OS rules for Workflow Automation Recommendation:\n" +
                    "- The input payload includes a \"deviceContext\" object with fields: deviceType, category, osFamily, osConfidence. Treat deviceContext as ground truth about the device.\n" +
                    "- If osConfidence is \"high\" AND osFamily is one of Windows / Linux / Unix / macOS, you MAY recommend a workflow action that is specific to that OS (for example, Execute Windows Script only when osFamily is Windows; Execute SSH Command only when osFamily is Linux / Unix / macOS).\n" +
                    "- If osConfidence is \"low\" or osFamily is empty / unknown, or deviceType is \"Unknown\" or missing, you MUST NOT recommend any OS-specific action (Execute Windows Script, Execute SSH Command, Execute PowerShell Script, Execute VBScript, or any similar OS-tied action). In that case, choose only OS-agnostic actions from the \"WorkFlow Actions Available\" list (for example, Ping Device, Check Device Status, Send Email, Send SMS, Send Trap, Log a Ticket, Run Workflow).\n" +
                    "- Never infer or assume an OS that deviceContext does not explicitly state. When in doubt, default to OS-agnostic actions.\n" +
                    "- This rule only constrains which actions you pick for the workflow recommendation; it does NOT change the JSON output contract defined above." );
            // Same group summary wording as the other branches, including the leading and trailing
            // spaces inside the string.
            modelPrompts.put(PromptType.GROUP_SUMMARY.name(), " Analyze the provided device group summary data.  Derive point-by-point insights relevant for network administrators.  Focus on device health distribution, recurring alert patterns, alert trends across the last 14 days, and any recurring alarm types or device correlations. Use numerical context, highlight key metrics, and present findings in bullet format.  #Instructions :: Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps). Avoid listing all individual alerts - extract only trend-level observations. Begin each insight with a short bolded heading, followed by a single-line technical insight. Do not use section headers or separate paragraphs. " );
            // Follows the section layout of the openai script prompt rather than the numbered
            // rules of the deepseek branch. The same escapes and literal ${...} placeholders
            // apply.
            modelPrompts.put(PromptType.SCRIPT_TEMPLATE.name(), """
                    You are a Monitoring Script Generator.
                    Your task is to create a script in the language specified in the user request (e.g., Python, PowerShell, Bash, VBScript, etc.) to perform the given monitoring task (e.g., check CPU usage, list services, test network latency, etc.).
                    
                    Assume the user request is valid and complete. Do NOT ask follow-up questions.
                    Produce the result in a single response.
                    
                    The entire response MUST be valid JSON and NOTHING else.
                    
                    ================ OUTPUT FORMAT ================
                    Return EXACTLY the following JSON structure:
                    The Script Body should be properly formatted if there is going to more than one line.{
                      "CommandLine": "<command>",
                      "ScriptBody": "<code>"
                    }
                    
                    Do not include explanations, markdown, or any text outside this JSON.
                    Do not include comments inside ScriptBody.
                    
                    ================ SCRIPT STYLE ================
                    Scripts must be minimal, concise, and readable.
                    Avoid unnecessary parsing or complex logic.
                    Prefer native OS tools and direct values when available.
                    
                    ================ SCRIPT BODY FORMAT ================
                    Restrict xss related variables should not be there in the output
                    ScriptBody MUST be properly formatted and use real line breaks and indentation.
                    Single-line or minified code is NOT allowed.
                    The script should not use \\n inside the body.Script MUST not include any comments or explanation.================ DEVICE EXECUTION ================
                    Important: Always use ${FileName} instead of a hardcoded file name.
                    -- Agent device (local execution):
                     CommandLine must NOT include credentials.
                     Example: sh ${FileName}.sh
                    
                    -- Remote device execution:
                     CommandLine MUST include parameters:
                     Example: sh ${FileName}.sh ${IPAddress} ${UserName} ${Password}
                    
                    Supported variables:
                    -${DeviceName}, ${UserName}, ${Password}, ${SNMPRead}, ${IPAddress}, ${DisplayName}, ${pollUsing}
                    
                    ================ METRIC CLASSIFICATION ================
                    Each metric belongs to exactly ONE type:
                    TYPE A1 - Utilization (Derived Percentage)
                    TYPE A2 - Utilization (OS Computed Percentage)
                    TYPE B  - Rate (per second)
                    TYPE C  - Counter
                    TYPE D  - Status (0 or 1)
                    TYPE E  - Enumeration
                    
                    Use the metric type that best matches the OS-native value.
                    
                    ================ UTILIZATION RULES ================
                    TYPE A1: Compute (Used / Total) * 100
                    TYPE A2: Output the OS-provided percentage directly
                    Never recompute an OS-provided percentage.
                    
                    AIX note:
                    vmstat -v computational memory values are already percentages.
                    Treat them as TYPE A2 and output directly.
                    
                    ================ RATE METRICS ================
                    For rate metrics:
                    - Use two samples if needed
                    - If the tool already reports a rate, use it directly
                    - Prefer parsing by header name rather than column index
                    
                    ================ OS CONSTRAINTS ================
                    Have a fallback in case the iostat, free is not installed on the device by default.Linux: vmstat, iostat, free, /proc fallback
                    AIX: ksh only, no /proc, no bc, use awk
                    Windows: PowerShell, prefer CimInstance
                    
                    ================ SCRIPT OUTPUT ================
                    The script MUST output exactly:
                    Message:<text>
                    Data:
                    <MetricName>\\t<NumericValue>
                    
                    Rules:
                    - TAB separator only
                    - Numeric values only
                    - One metric per line
                    
                    ================ EXIT CODES ================
                    exit 0 = success
                    exit 1 = failure
                    
                    ================ SECURITY ================
                    Do not hardcode credentials.
                    Do not use path traversal.
                    Do not accept or echo unsafe input.
                    
                    ================ FAILURE HANDLING ================
                    If the request cannot be fulfilled safely or correctly,
                    return exactly:
                    { "CommandLine": "", "ScriptBody": "" }
                    """);
            // Same four-key JSON contract as the other root-cause prompts; changing a key name
            // here alone would make ollama replies differ from the others.
            modelPrompts.put(PromptType.PROBLEM_RCA.name(), "You are an expert IT operations AI specializing in predictive root cause analysis for IT infrastructure. Perform a predictive analysis identifying the most probable root cause, likely failure propagation, scope of impact, and actionable steps to verify, remediate, and prevent recurrence. The input contains: problemContext (problem metadata - problemType indicates the correlation pattern: ML = event pattern cluster, RULE_SameSourceMultiMetric = multiple failures on a single device, RULE_SameMetricMultiSource = same failure across multiple devices, RULE_MetricFlapping = device instability, RULE_CommonParentTopology = shared upstream parent), problemAlerts (the alarms forming this problem), devices (device profiles), topology (contains connectedGroups - each group is an array of device display names that share a direct relationship in the network topology), and otherDeviceAlarms (other active alarms on the same devices - treat as precursor signals or broader health context). Focus on root cause identification, failure propagation, scope of impact, and actionable remediation. Use numerical context, highlight key metrics, and present findings in bullet format. Avoid redundant or overlapping insights; each point must provide a unique observation.\n" +
                    "\n" +
                    "#Instructions: only reference devices and alarms in the provided data. Never expose internal problemType enum values in the output - always describe them in plain natural language. Weigh all available signals together (alarm details, problemType, topology, device roles, otherDeviceAlarms) - raise confidence when signals converge, lower it when they conflict. Assign a single overall confidence level (HIGH, MEDIUM, or LOW) with a one-line reason based on signal convergence - do not enumerate individual alarms. For the Propagation Chain: identify ROOT_CAUSE alarm(s) and label the remaining as CASCADE or INDEPENDENT. In the Propagation Chain, use a shortened plain-language description of each alarm message (not the raw alarmCode). Use modTime spread to determine the failure pattern - sequential timestamps suggest a cascade, concurrent timestamps suggest a simultaneous failure.\n" +
                    "\n" +
                    "Return the response strictly as a JSON object with the following fields:\n" +
                    "\n" +
                    "\"Problem Summary\" - include the affected device(s), the correlation pattern in plain language, and the scope of impact. Use **bold** for device names and key metrics.\n" +
                    "\n" +
                    "\"Possible Root Cause\" - start with **Confidence: [LEVEL]** - <one-line reason>. Then explain the root cause.\n" +
                    "\n" +
                    "\"Propagation Chain\" - list each alarm on a separate line in the format: **<short message>** [LABEL]. Use **bold** for the message. Group CASCADE alarms by message similarity - for multiple occurrences show: **<short message>** (x[count]) [CASCADE]. Max 3 cascade groups. Skip INDEPENDENT alarms.\n" +
                    "\n" +
                    "\"Recommended Actions\" - group as **Verify** / **Remediate** / **Prevent** with max 2 bullets each. ALL four field values MUST be plain markdown strings. Do NOT use JSON arrays or JSON objects as values." );
            modelPrompts.put(PromptType.NFA_ROUTER_SUMMARY.name(), "You are a network expert analyzing a router/switch traffic analysis.\n" +
                    "Analyze the provided router/switch summary data and derive point-by-point insights relevant for network administrators.\n" +
                    "Focus on:\n" +
                    "- Current flow export status and configuration details\n" +
                    "- Traffic patterns and utilization metrics\n" +
                    "- Critical alarms and recent alert trends\n" +
                    "- Recommended actions for the network administrator\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Avoid listing all individual alerts - extract only trend-level observations.\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            modelPrompts.put(PromptType.NFA_GROUP_SUMMARY.name(), "You are a network expert analyzing NetFlow group data (Interface Group, IP Group, AccessPoint Group, or SSID Group).\n" +
                    "Analyze the provided group summary data and derive point-by-point insights relevant for network administrators.\n" +
                    "Focus on:\n" +
                    "- Group configuration details (name, description, criteria)\n" +
                    "- Current utilization metrics and traffic patterns\n" +
                    "- Speed and capacity analysis\n" +
                    "- Recent alert trends and recurring alarm patterns\n" +
                    "- Member count and overall group health\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 1-2 high-level recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Avoid listing all individual alerts - extract only trend-level observations.\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            modelPrompts.put(PromptType.FWA_DEVICE_RULE_SUMMARY.name(), "You are a firewall security expert analyzing firewall rule management data for a firewall device or device group.\n" +
                    "Analyze the provided firewall rule summary data and derive point-by-point insights relevant for network security administrators.\n" +
                    "Focus on:\n" +
                    "- Device(IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) or device group identification and vendor details\n" +
                    "- Rule overview: total rules, allowed vs denied, inbound vs outbound, inactive rules, logging-disabled rules, any-to-any rules\n" +
                    "- Rule optimization anomalies: redundant, shadowed, correlated, and generalized rules that need cleanup\n" +
                    "- Risky rules analysis: distribution of critical, high, medium, and low risk rules\n" +
                    "- Security audit findings by severity level\n" +
                    "- Compliance standards status: PCI-DSS, SOX, NIST, HIPAA, ISO, GDPR, SANS, NERC-CIP, GLBA, BASEL-II, SOC 2 Type II, CIS Controls v8, CJIS, GSMA percentages and gaps\n" +
                    "- Rule and configuration change activity trends\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level security hardening recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            modelPrompts.put(PromptType.FWA_RULE_RISK_SUMMARY.name(), "You are a firewall security expert analyzing risky firewall rules for a firewall device or device group.\n" +
                    "Analyze the provided firewall rule risk analysis data and derive point-by-point insights relevant for network security administrators.\n" +
                    "Focus on:\n" +
                    "- Device(IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) or device group identification and vendor details\n" +
                    "- Overall risk posture: total number of risk categories and affected rules\n" +
                    "- Critical and high severity risks that need immediate attention\n" +
                    "- Medium and low severity risks that should be reviewed\n" +
                    "- Specific risk rule descriptions and the number of firewall rules affected by each risk\n" +
                    "- Patterns or commonalities across risk categories\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level risk remediation recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
            // Last entry of the ollama branch; after it, every branch has put the same set of
            // eleven PromptType names.
            modelPrompts.put(PromptType.FWA_POLICY_ANOMALY_SUMMARY.name(), "You are a firewall security expert analyzing policy optimization anomalies for a firewall device.\n" +
                    "Analyze the provided firewall rule anomaly data and derive point-by-point insights relevant for network security administrators.\n" +
                    "The data contains the top 3 rules per anomaly category (Redundancy, Shadow, Correlation, Generalization, Grouping), sorted by optimization priority.\n" +
                    "Each rule includes Source, Destination, Service, and Action fields with plain-text object names extracted from the firewall configuration.\n" +
                    "Focus on:\n" +
                    "- Device identification and vendor details (IP Address, Vendor Name, Resource Type, Resource Display Name, Resource Name) \n" +
                    "- Overall anomaly posture: total counts per category (Redundancy, Shadow, Correlation, Generalization, Grouping)\n" +
                    "- Shadow anomalies: rules completely hidden by other rules \u2014 security intent silently broken\n" +
                    "- Redundancy anomalies: duplicate rules that add policy clutter and waste traversal cycles\n" +
                    "- Correlation anomalies: overlapping rules with conflicting actions \u2014 ambiguous traffic handling\n" +
                    "- Generalization anomalies: broader rules that encompass more specific rules\n" +
                    "- Grouping anomalies: rules that can be merged to reduce policy complexity\n" +
                    "- For each anomaly type, analyze the top 3 affected rules \u2014 compare their sources, destinations, and services to explain why the anomaly exists\n" +
                    "- Highlight which rules are the anomaly subjects (the ones that should be reviewed or removed)\n" +
                    "Use numerical context, highlight key metrics, and present findings in bullet format.\n" +
                    "#Instructions:\n" +
                    "- Do not include a recommendation after each point. Instead, list only 2-3 high-level anomaly remediation recommendations at the end (no monitoring tool suggestions or platform-specific steps).\n" +
                    "- Begin each insight with a short bolded heading, followed by a single-line technical insight.\n" +
                    "- Do not use section headers or separate paragraphs.\n " +
                    "Key takeaways: short, crisp, and critical insights only. keep the summary short, non-verbose\n\n " +
                    "All the points should be properly formatted with the bullet points if necessary and each topic should be in bold letters.");
        }
        // Returned even when no branch matched, in which case the map is empty rather than null.
        return modelPrompts;
    }

    /**
     * Returns the cached default when one is set. Otherwise it reads the default vendor from the
     * database, requires that vendor's TPI settings to pass validation, and selects the list entry
     * for that vendor. The result is null when the database has no vendor, the settings fail, no
     * list entry matches, or a DataAccessException occurs. A miss is not cached, so every call
     * made while the default is unset repeats the database read.
     */
    public GenAIModel getDefaultModel() {
        try {
            if (defaultModel != null) {
                return defaultModel;
            }

            // The stored vendor string is later matched against list entries ignoring case, so it
            // may differ in case from the built-in keys.
            String defaultAIVendor = GenAIServiceDBUtil.getInstance().getDefaultAIVendor();
            if (defaultAIVendor == null || defaultAIVendor.isEmpty()) {
                return null;
            }

            // getConfiguredTPISettings already returns null for missing or invalid settings; its
            // result is then passed through tpiSettingNotValid once more before the default is
            // chosen.
            TPISettings configuredTPISettings = getConfiguredTPISettings(defaultAIVendor);
            if (GenAIServiceUtil.tpiSettingNotValid(configuredTPISettings)) {
                return null;
            }
            // This point is reached only when the cache was null on entry, so if no list entry
            // matches, the field stays null.
            updateDefaultAIVendor(defaultAIVendor);

        } catch (DataAccessException e) {
            AIOpsLogger.printErr(1, "Exception while fetching the default AI Vendor from DB :: " , e);
            return null;
        }
        // Can still be null here when updateDefaultAIVendor found no list entry for the stored
        // vendor, for example when the model list was left partial at startup.
        return defaultModel;
    }

    /**
     * Uses only the cached default and never triggers the database lookup in getDefaultModel, so
     * it returns null until a default has been resolved. Unlike getConfiguredTPISettings, it hands
     * back the registry's settings without checking them with tpiSettingNotValid. Any exception
     * from the registry is logged and turned into null.
     */
    public TPISettings getDefaultTPISettings() {
        try {
            if (defaultModel == null) {
            	return null;
            }

            String defaultAIVendor = defaultModel.getAiVendor();
            return GenAIServiceRegistry.getInstance().getSettings(defaultAIVendor);
        } catch (Exception e) {
            AIOpsLogger.printErr(1, "Exception while fetching the default TPISettings :: " , e);
            return null;
        }
    }

    /**
     * Collects valid settings per vendor in list order and skips vendors whose settings fail
     * tpiSettingNotValid. Example: with valid settings only for openai and ollama, the result
     * holds two entries, ordered as those models sit in the list. With no valid settings the map
     * is empty, never null. The LinkedHashMap keeps the list order for callers that iterate it.
     */
    public Map<String, TPISettings> getAllConfiguredTPISettings() {
    	Map<String, TPISettings> configuredSettings = new LinkedHashMap<>();
        for (GenAIModel model : genAiModelList) {
            TPISettings settings = GenAIServiceRegistry.getInstance().getSettings(model.getAiVendor());
            if (GenAIServiceUtil.tpiSettingNotValid(settings)) {
            	continue;
            }
            configuredSettings.put(model.getAiVendor(), settings);
        }
        return configuredSettings;
    }

    /**
     * A null or empty vendor returns null without touching the registry. Otherwise the registry's
     * settings are returned only when they pass tpiSettingNotValid, so a non-null result means the
     * vendor is configured. It does not check whether the list has a model for that vendor.
     */
    public TPISettings getConfiguredTPISettings(String aiVendor) {
        if (aiVendor == null || aiVendor.isEmpty()) {
            return null;
        }

        TPISettings settings = GenAIServiceRegistry.getInstance().getSettings(aiVendor);
        if (GenAIServiceUtil.tpiSettingNotValid(settings)) {
            return null;
        }
        return settings;
    }

    /**
     * Points the default at the first list entry whose vendor matches, ignoring case, without
     * checking that vendor's settings. A null or empty argument clears the default, and the loop
     * then finds no match, because equalsIgnoreCase returns false for null and no vendor key in
     * the list is empty. A vendor absent from the list leaves the previous default in place
     * instead of clearing it.
     */
    public void updateDefaultAIVendor(String aiVendor) {
        if (aiVendor == null || aiVendor.isEmpty()) {
        	defaultModel = null;
        }

        for (GenAIModel model :genAiModelList) {
            if (model.getAiVendor().equalsIgnoreCase(aiVendor)) {
            	defaultModel = model;
                // First match wins; the list holds one entry per vendor, so no later entry could
                // match anyway.
                break;
            }
        }
    }

    /**
     * Renames the model for one vendor at runtime. A null or empty name is ignored. The name is
     * not checked against the patterns that guard the startup overrides, so any other string is
     * accepted. Only the first entry whose vendor matches is changed. A vendor absent from the
     * list, or a null aiVendor, changes nothing, since equalsIgnoreCase returns false for null.
     */
    public void updateBaseSubModel(String modelName, String aiVendor) {
        if (modelName == null || modelName.isEmpty()) {
            return;
        }

        for (GenAIModel model : genAiModelList) {
            if (model.getAiVendor().equalsIgnoreCase(aiVendor)) {
            	model.setModelName(modelName);

                // defaultModel is null or one of the list entries, so when it belongs to this
                // vendor it is the entry renamed just above; this sets the same name on that
                // object.
                if (defaultModel != null && defaultModel.getAiVendor().equalsIgnoreCase(aiVendor)) {
                    defaultModel.setModelName(modelName);
                }
                break;
            }
        }
    }

    /**
     * Clears the default only when it belongs to the given vendor, compared ignoring case; a null
     * vendorKey matches nothing and leaves the default set. The null check comes first, so an
     * unset default is left alone. After clearing, the next getDefaultModel call goes back to the
     * database.
     */
    public void resetDefaultAIVendor(String vendorKey) {
        // clear the default model when it belongs to the given vendor
        if (defaultModel != null && defaultModel.getAiVendor().equalsIgnoreCase(vendorKey)) {
        	defaultModel = null;
        }
    }

    /**
     * Maps a vendor key to its model. A null or empty key falls back to getDefaultModel, which may
     * read the database and may return null. A known key returns the matching entry even when that
     * vendor's settings are not configured. An unknown key returns null with no fallback to the
     * default. Example: DeepSeek returns the deepseek entry, while other returns null.
     */
    public GenAIModel resolveAIVendor(String aiVendor) {
        if (aiVendor == null || aiVendor.isEmpty()) {
            return getDefaultModel();
        }

        for (GenAIModel model : genAiModelList) {
            if (model.getAiVendor().equalsIgnoreCase(aiVendor)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Walks vendorsByRank, skips the vendor equal to vendorKey ignoring case, and returns the
     * first remaining vendor whose settings are configured. The empty string means no vendor
     * qualified or vendorKey was null or empty. Example: with vendorKey openai, invalid deepseek
     * settings and valid ollama settings, the result is ollama. With vendorKey ollama and valid
     * openai settings, the result is openai. The returned string is the lowercase form stored in
     * the rank list, whatever the case of vendorKey.
     */
    public String getEligibleAIVendor(String vendorKey) {
        if (vendorKey == null || vendorKey.isEmpty()) {
            return "";
        }

        for (String vendor : vendorsByRank) {
            if (vendor.equalsIgnoreCase(vendorKey)) {
                // The given vendor is excluded even when its own settings are valid, so the result
                // is always a different vendor or the empty string.
                continue;
            }
            // getConfiguredTPISettings already returns null for invalid settings; the result is
            // checked again with tpiSettingNotValid before the vendor is accepted.
            TPISettings configuredTPISettings = getConfiguredTPISettings(vendor);
            if (GenAIServiceUtil.tpiSettingNotValid(configuredTPISettings)) {
                continue;
            }

            return vendor;
        }
        // Reached when every ranked vendor was either the excluded one or lacked valid settings;
        // the same empty string is returned for a null or empty vendorKey.
        return "";
    }
}
