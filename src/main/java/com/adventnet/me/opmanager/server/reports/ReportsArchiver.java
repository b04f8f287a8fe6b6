/*
 * Works out, for one report run, which tables each data type (stats, availability, interface, VoIP
 * and WAN RTT, process, forecast) is read from, and builds the QueryMetaData that tells the
 * archive services what to fetch. Three constructors feed it: plain ReportParams (source type 2),
 * an AdvancedReportBuilder (type 1), or an OnDemandReportBuilder carrying metadata sent from
 * central to a probe. On a lite-mode central, the first two queue an on-demand request to probes
 * and wait on a latch; setTableNames then pre-fills dynamicTables with the probes' tables. Callers
 * next call getTables for each type and then getTimeBlock, which reads isStandardArchiveTablesMap
 * to return either a time-range filter or a REQUESTID filter. requestId and reportRequest are kept
 * across getTables calls, so every temp table made in one run shares one request id.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.ipsla.reports.IpslaEchoErrorsReport;
import com.adventnet.me.opmanager.ipsla.reports.IpslaEchoRttReport;
import com.adventnet.me.opmanager.ipsla.reports.IpslaEchoSLAViolation;
import com.adventnet.me.opmanager.ipsla.reports.IpslaJitterReportObject;
import com.adventnet.me.opmanager.ipsla.reports.IpslaLatencyReportObject;
import com.adventnet.me.opmanager.ipsla.reports.IpslaMOSReportObject;
import com.adventnet.me.opmanager.ipsla.reports.IpslaPacketLossReport;
import com.adventnet.me.opmanager.ipsla.reports.IpslaRTTReportObject;
import com.adventnet.me.opmanager.ipsla.reports.IpslaTopCallPathsByAvailability;
import com.adventnet.me.opmanager.ipsla.reports.IpslaTopCallPathsByJitter;
import com.adventnet.me.opmanager.ipsla.reports.IpslaTopCallPathsByLatency;
import com.adventnet.me.opmanager.ipsla.reports.IpslaTopCallPathsByMOS;
import com.adventnet.me.opmanager.ipsla.reports.IpslaTopCallPathsByPacketLoss;
import com.adventnet.me.opmanager.ipsla.reports.IpslaTopCallPathsByRTT;
import com.adventnet.me.opmanager.ipsla.reports.IpslaTopCallPathsBySLA;
import com.adventnet.me.opmanager.ipsla.reports.IpslaVoipErrorsReport;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.availability.AvailRepGenerator;
import com.adventnet.me.opmanager.server.availability.AvailabilityQueryGenerator;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfDataTableHandler;
import com.adventnet.me.opmanager.server.process.ProcessMonitorDBUtil;
import com.adventnet.me.opmanager.server.report.ReportConstants;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.util.BusinessViewDBUtil;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.server.widgets.CapacityPlanningWidget;
import com.adventnet.me.opmanager.server.widgets.DeviceIntfUtilization;
import com.adventnet.me.opmanager.server.widgets.ElementAvailabilityWidgets;
import com.adventnet.me.opmanager.server.widgets.GPUDashboardWidgets;
import com.adventnet.me.opmanager.server.widgets.IPSLATopCallPathsByJitter;
import com.adventnet.me.opmanager.server.widgets.IPSLATopCallPathsByLatency;
import com.adventnet.me.opmanager.server.widgets.IPSLATopCallPathsByMOS;
import com.adventnet.me.opmanager.server.widgets.InterfaceElementAvailabilityWidgets;
import com.adventnet.me.opmanager.server.widgets.LeastAvailability;
import com.adventnet.me.opmanager.server.widgets.StorageForecastWidget;
import com.adventnet.me.opmanager.server.widgets.StorageGrowthTrendWidget;
import com.adventnet.me.opmanager.server.widgets.TopNStorageWidget;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsDataStore;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportBuilder;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportFilterObject;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportUtil;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportsCache;
import com.calvodex.opmanager.server.queryreports.QueryUtil;
import com.me.opmanager.extranet.remote.services.noc.DistributedNocUtil;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsArchiver {
    
    /**
     * Set to 2 by the ReportParams constructor and 1 by the AdvancedReportBuilder constructor; the
     * on-demand constructor copies central's value. setTableNames and createQueryMetaData branch
     * on it.
     */
    private int reportDataSourceType;
    /**
     * Starts true. getTables clears it when the first table chosen for stats, availability or
     * interface data has no "hourly" in its name, case-insensitive; process data checks for an
     * upper-case "HOURLY". getTimeBlock reads it for AVAILDATA.
     */
    boolean isHourlyTable = true;
    /**
     * Non-null only through the OnDemandReportBuilder constructor, where it marks this instance as
     * a probe answering central. needsTempArchive then archives any non-empty table list, and the
     * 95th-percentile branches read its flags.
     */
    private QueryMetaData queryMetaDataFromCentral = null;
    private String cpReportType;
    /**
     * True once central has queued a probe request, or in the probe-side constructor. While true,
     * getTables does not register this archiver in ReportsDataStore for new request ids, and
     * isSpecialFormulaRequired returns false.
     */
    public boolean isOnDemandRequest = false;
    private ReportParams reportParams;
    private AdvancedReportBuilder advancedReportBuilder;
    /**
     * The table list most recently picked by getTables. createQueryMetaData copies it into each
     * new QueryMetaData, so every archive branch sets it to the source tables before building the
     * metadata for that archive.
     */
    private List<String> dynamicTablesList;
    private ReportsLogger logger = new ReportsLogger(ReportsArchiver.class.getName());
    /**
     * Maps a data type to TRUE when queries read the dated source tables under a time-range
     * filter, or to FALSE when they read a temp or probe table keyed by the request id.
     * getTimeBlock and isStandardArchiveTablePerType read it.
     */
    public Map<String, Boolean> isStandardArchiveTablesMap = new HashMap<>();
    /**
     * Holds the metadata last built by createQueryMetaData. setAdvancedReportCriteria,
     * setAdditionalDataPerDataSource and updateWidgetCache write to it or read it, so a
     * createQueryMetaData call has to come first.
     */
    private QueryMetaData queryMetaData = null;
    /**
     * Made on the first temp archive of a run and reused afterwards, so later data types archive
     * under the same request id.
     */
    public ReportCreationRequest reportRequest = null;
    /**
     * Stays -1 until a request is created or read from the on-demand cache. getTimeBlock treats
     * null, -1 and 0 alike as "no request" and then returns no REQUESTID filter.
     */
    public Long requestId = -1L;
    /**
     * Keys are data types plus the sub-keys RATETABLES, SUMTABLES, 95THTABLES and the seven VoIP
     * table names. getTables returns this map itself rather than a copy, so callers see later
     * updates.
     */
    Map<String, List<String>> dynamicTables = new HashMap<>();
    Map<String, List<OnDemandReportFilterObject>> filtersMap = new HashMap<>();
    private String reportErrorMessage;
    private boolean isReportGenerationFailed = false;
    private boolean isPartiallyGenerated = false;
    /**
     * When true, getTables returns an empty map for any type that setTableNames did not already
     * fill.
     */
    private boolean isOnDemandRequestFailed = false;
    private OnDemandReportBuilder odReportBuilder = null;
    public String webSocketSessionId;
    /**
     * Null means not yet computed. additionalTimeFiltersAvailable fills it on its first call and
     * returns the cached value afterwards.
     */
    private Boolean additionalTimeFiltersAvailable = null;
    /**
     * When true, stats, availability, interface, VoIP and process tables are read directly,
     * whatever their count. The 95th-percentile archives and FORECASTDATA do not check this flag.
     */
    public boolean disableTempArchiveFlow = false;
    private List<Long> centralGroupMos = new ArrayList<>();
    /**
     * Probes the on-demand cache reported as having data. initODRequestInCentralForSpecificProbes
     * passes the list to getProbeNames, and it is cleared when the matched MOID set changes.
     */
    private List<String> dataAvailableProbeList = new ArrayList<>();
    private boolean viewLogs = false;
    /**
     * MOIDs that matched the inventory filters on the previous checkAndUpdateMOIDCache call. The
     * next call compares its new result against this set to decide whether the set has changed.
     */
    private Set<Long> moIDList = new HashSet<>();
    private List<Map<String, String>> logEntries = new ArrayList<>();

    /**
     * Works on a clone of the params, so the reportRequestId writes, the logicalGroupId reset in
     * createQueryMetaData and the time overwrites in getTimeBlock do not touch the caller's
     * object.
     */
    public ReportsArchiver(ReportParams reportParams) {
        this.reportParams = (ReportParams)reportParams.clone();
        reportDataSourceType = 2;
        this.webSocketSessionId = reportParams.webSocketId;
        initOnDemandRequestInCentral();
        // Here reportParams is the constructor argument, not the field, so the caller's own object
        // gets the request id: -1 if the probe request failed, otherwise requestId, which is still
        // -1 when no on-demand request was made.
        reportParams.reportRequestId = isOnDemandRequestFailed ? -1 : requestId;
    }

    /**
     * Takes its params from the builder. The builder field is assigned before
     * checkAndUpdateMOIDCache runs because that method reads advancedReportBuilder.criteria.
     */
    public ReportsArchiver(AdvancedReportBuilder advancedReportBuilder) {
        this.reportParams = (ReportParams)advancedReportBuilder.params.clone();
        this.advancedReportBuilder = advancedReportBuilder;
        reportDataSourceType = 1;
        this.webSocketSessionId = advancedReportBuilder.webSocketSessionId;
        if (reportParams.widgetDataSourceName != null) {
            // For widgets, this stores the set of MOIDs that currently match, so a later
            // initODRequestInCentralForSpecificProbes can spot a change. The boolean result is not
            // used here.
            checkAndUpdateMOIDCache();
        }
        initOnDemandRequestInCentral();
    }

    /**
     * For OnDemand Request - Set the has request and other parameters
     */
    private void initOnDemandRequestInCentral() {
        // A type-2 report always qualifies. A type-1 report qualifies only when OnDemandReportUtil
        // judges the builder to be on-demand. Nothing is sent unless the server is also a
        // lite-mode central.
        boolean initRequest = reportDataSourceType == 2 || ((reportDataSourceType == 1) && OnDemandReportUtil.getInstance().isOnDemandRequest(advancedReportBuilder));
        if (EEFrameworkUtil.isLiteModeCentral() && initRequest) {
            boolean isReportRequestReceived = initiateODRequestToProbes();
            isOnDemandRequest = true;
            // A failure does not stop construction. It only makes getTables return empty maps for
            // types that setTableNames did not fill.
            isOnDemandRequestFailed = !isReportRequestReceived;
            if (isOnDemandRequestFailed) {
                logger.warning("initiateODRequestToProbes returned false, Report will be not available with complete data");
            }
        }
    }
    
    /**
     * This method calls for specific probes data
     */
    public void initODRequestInCentralForSpecificProbes() {
        // Asks the probes again, for example on a widget refresh. If the inventory filters now
        // match MOIDs that were not in the stored set, the probe list and the widget cache are
        // cleared first so that every probe is asked again.
        if (EEFrameworkUtil.isLiteModeCentral()) {
            setWebsocketSessionId(reportParams.webSocketId);
            if (advancedReportBuilder != null && reportParams.widgetDataSourceName != null) {
                if (!checkAndUpdateMOIDCache()) {
                    clearAvailableProbeList();
                    OnDemandReportUtil.getInstance().clearOnDemandWidgetCache(reportParams.reportID);
                }
            }
            // Relies on queryMetaData having been built earlier, normally by
            // initiateODRequestToProbes through createQueryMetaData(true). The current report id
            // is copied into it before the probe names are looked up.
            queryMetaData.getReportParams().reportID = reportParams.reportID;
            List<String> probeNames = OnDemandReportUtil.getInstance().getProbeNames(queryMetaData, getDataAvailableProbeList());
            if(!probeNames.isEmpty()) {
                List<String> downProbes = new ArrayList<>();
                // Down probes are dropped through the iterator's own remove, which avoids the
                // ConcurrentModificationException that removing from the list inside a for-each
                // loop would raise.
                Iterator<String> iterator = probeNames.iterator();
                while(iterator.hasNext()) {
                    String eachProbe = iterator.next();
                    if(!DistributedNocUtil.getInstance().isProbeUp(eachProbe)) {
                        downProbes.add(eachProbe);
                        iterator.remove();
                    }
                }
                // A down-probe entry is recorded only when every probe is down. With probes [A, B]
                // and only A down, the list becomes [B] and nothing is recorded. With both down,
                // the list is empty, the entry is recorded and no request is made.
                if(!downProbes.isEmpty() && probeNames.isEmpty()) {
                    logger.fine("[ReportsArchiver]: The following Probes are down : " + downProbes + " for Report Name: " + reportParams.name + " , Report Id: " + reportParams.reportID);
                    OnDemandReportUtil.getInstance().addDownProbeEntry(queryMetaData, downProbes);
                }
            }
            if (!probeNames.isEmpty()) {
                logger.fine("[ReportsArchiver]: Initiating OnDemand Report Request to Probes for Report Id: " + reportParams.reportID + " for Probes : " + probeNames);
                if(isPartiallyGenerated || isReportGenerationFailed) {
                    logger.fine("[ReportsArchiver]: Previous OnDemand Report Request was partially generated/failed for Report Id: " + reportParams.reportID + ", Hence cleaning up the previous request data in Central Server.");
                    // The probe-side request ids are read before the mapping is cleared, because
                    // cleanUpRequest needs them to remove the old partial or failed request's
                    // data. The scheduler for the old request is removed last.
                    List<Long> probeRequestIds = ReportsDataStore.getInstance().getRequestIDVsProbeRequestIDs(requestId, probeNames);
                    ReportsDataStore.getInstance().clearRequestIDVsProbeRequestIDs(requestId, probeNames);
                    OnDemandReportUtil.getInstance().cleanUpRequest(requestId, probeNames, probeRequestIds);
                    OnDemandReportUtil.getInstance().removeScheduler(reportParams.reportID, requestId);
                }
                // Runs the full queue-and-wait cycle again, which replaces requestId and the table
                // names from the new cache.
                initOnDemandRequestInCentral();
            }
        }
    }

    /**
     * Whether the data of these dated tables is copied into a temp table under the request id:
     * when temp archiving is on and there are more than ReportConstants.maxDynamicTableCount, or
     * any on a probe answering central (which sends central the temp table's rows).
     */
    private boolean needsTempArchive(List<String> tables) {
        return !disableTempArchiveFlow && (tables.size() > ReportConstants.maxDynamicTableCount || (queryMetaDataFromCentral != null && !tables.isEmpty()));
    }

    /**
     * Runs on a probe. It shares central's ReportParams object without cloning it and takes the
     * source type from central's metadata, so both setTableNames and the lite-mode request are
     * skipped.
     */
    public ReportsArchiver(OnDemandReportBuilder odReportBuilder) {
        this.queryMetaDataFromCentral = odReportBuilder.getQueryMetaData();
        this.reportParams = queryMetaDataFromCentral.getReportParams();
        isOnDemandRequest = true;
        reportDataSourceType = queryMetaDataFromCentral.getDataSourceType();
        this.odReportBuilder = odReportBuilder;
    }

    /**
     * Returns the stored error message only when generation failed. Null means no failure was
     * recorded.
     */
    public String isReportGenerationFailed() {
        return isReportGenerationFailed ? reportErrorMessage : null;
    }

    /**
     * Copies isBusinessHour (only when it equals "true") and excludedDays from the HTTP request
     * into parameterMap, creating the map if needed. The result is true if a business-hour rule is
     * both allowed and selected, if excluded days are set, or if the time window flag is on.
     */
    public boolean additionalTimeFiltersAvailable() {
        if (additionalTimeFiltersAvailable == null) {
            if (reportParams.parameterMap == null) {
                reportParams.parameterMap = new HashMap();
            }
            
            if (reportParams.request != null && (reportParams.request.getParameter("isBusinessHour") != null && reportParams.request.getParameter("isBusinessHour").equals("true"))) {
                reportParams.parameterMap.put("isBusinessHour", "true");
            }
            if (reportParams.request != null) {
                String excludedDays = reportParams.request.getParameter("excludedDays");
                if(excludedDays != null) {
                    reportParams.parameterMap.put("excludedDays", excludedDays);
                }
            }
            // A business-hour value in parameterMap counts only when addTimeWindowOrBHRule is set.
            // getTables clears that flag when daily interface tables are chosen, which affects the
            // result only if getTables runs before the first call here.
            boolean isBhRuleSelected = reportParams.addTimeWindowOrBHRule && (reportParams.parameterMap.get("isBusinessHour") != null && reportParams.parameterMap.get("isBusinessHour").equals("true"));
            boolean isExcludedDaysSelected = reportParams.parameterMap.get("excludedDays") != null;
            additionalTimeFiltersAvailable = isBhRuleSelected || isExcludedDaysSelected || reportParams.time.timeWindow;
        }
        return additionalTimeFiltersAvailable;
    }
    
    /**
     * Queues the report for the probes, waits for their answer, then copies the request id, the
     * probes that have data, the log entries and the table names from the shared cache. It returns
     * false when the report is already in progress or has failed. It returns true on success and
     * also when an exception occurs, so the report still goes on.
     */
    private boolean initiateODRequestToProbes() {
        boolean clearReportCache = true;
        try {
            logger.info("[ReportsArchiver]: Initiating OnDemand Report Request to Probes for Report Name: " + reportParams.name + " , Report Id: " + reportParams.reportID);
            // This metadata is built with request id -1 and the on-demand branch of
            // createQueryMetaData, which fills in central-only data such as group MOIDs.
            queryMetaData = createQueryMetaData(true);
            CountDownLatch latch = new CountDownLatch(1);
            // When a cache for this report already exists, its latch is reused, so this caller is
            // released by the same countdown as the earlier waiter.
            OnDemandReportsCache cache = OnDemandReportUtil.getInstance().getReportCache(reportParams.reportID);
            if (cache != null) {
                logger.fine("[ReportsArchiver]: OnDemand Report Cache already exists for reportId : " + reportParams.reportID + ", Hence reusing the existing latch.");
                latch = cache.getLatch();
            }
            int result = OnDemandReportUtil.getInstance().addReportToQueue(queryMetaData, 1, APIUtil.getInstance().getUserId(), latch, webSocketSessionId, this);
            // A result of -1 means the request was queued. Any other result fails non-widget
            // reports; a result of 1 is reported as "webclient" and any other as "schedule".
            // Widget requests go on to wait even when not queued.
            isReportGenerationFailed = result != -1 && !queryMetaData.isWidgetRequest();
            if (isReportGenerationFailed) {
                // The cache belongs to the run already in progress, so the finally block must
                // leave it in place.
                clearReportCache = false;
                String via = "schedule";
                if (result == 1) {
                    via = "webclient";
                }
                reportErrorMessage = MessageFormat.format(NmsUtil.GetString("opmanager.advreports.reportGenerationInProgress"), via);
                logger.warning("[ReportsArchiver]: Report Request is not initiated for OnDemandReportRequest as this report is already in Queue or in Progress ");
                return false;
            }
            long startTime = System.currentTimeMillis();
            logger.fine("[ReportsArchiver]: Waiting for Probes to respond for Report Name: " + queryMetaData.getReportParams().name + " , Report Id: " + queryMetaData.getReportParams().reportID);
            if (latch == null) {
                logger.warning("[ReportsArchiver]: Latch is null for reportId : " + reportParams.reportID + ", Hence fetching from cache again...");
                latch = cache.getLatch();
            }
            // Waits at most 80 seconds. The return value of await is ignored, so after a timeout
            // the code carries on with whatever the cache holds by then.
            latch.await(80L, TimeUnit.SECONDS);
            long endTime = System.currentTimeMillis();
            logger.info("[ReportsArchiver]: Time taken for OnDemand Request for report name and report Id : " + queryMetaData.getReportParams().name + " : " + queryMetaData.getReportParams().reportID + " to complete: " + (endTime - startTime) + " ms");
            // The cache is read again after the wait because the probes' replies are stored there,
            // not in the local variable.
            OnDemandReportsCache reportCache = OnDemandReportUtil.getInstance().getReportCache(reportParams.reportID);
            if(reportCache == null){
                logger.warning("[ReportsArchiver]: OnDemandReportsCache is returned null for reportId : " + reportParams.reportID);
                return false;
            }
            requestId   = reportCache.getRequestId();
            setDataAvailableProbeList(reportCache.getDataAvailableProbes());
            setLogEntries(reportCache.getLogEntries());
            if(reportParams != null) {
                reportParams.reportRequestId = requestId;
            }
            isReportGenerationFailed = reportCache.isReportFailed();
            isPartiallyGenerated = reportCache.isPartiallyGenerated();
            if (isReportGenerationFailed) {
                reportErrorMessage = NmsUtil.GetString("opmanager.advreports.reportGenerationFailed");
                logger.warning("[ReportsArchiver]:  Report Generation Failed for OnDemandReportRequest due to an internal error or all selected probes are down");
                return false;
            }
            // Registers this archiver under the new request id and fills dynamicTables from the
            // cache. Both must happen before the finally block deletes the cache, because
            // setTableNames reads it.
            ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
            setTableNames();
        } catch (Exception e) {
            logger.warning("Exception occurred while initiateODRequestToProbes and generate report without perf data, reportId : " + reportParams.reportID);
            logger.throwing(e);
            // An exception still returns true, so the report is built without the probe data
            // instead of failing.
            return true;
        } finally {
            OnDemandReportsCache reportCache = OnDemandReportUtil.getInstance().getReportCache(reportParams.reportID);
            // viewLogs is set whenever a cache is present and it says the run was partial or
            // failed, whatever path reached this point.
            setViewLogs(reportCache != null && (reportCache.isPartiallyGenerated() || reportCache.isReportFailed()));
            if(clearReportCache) {
                OnDemandReportUtil.getInstance().deleteFromCache(reportParams.reportID);
            }
        }
        return true;
    }
    
    /**
     * Records reverse links in ReportsDataStore from each logical group, business view and
     * category that a widget's filters cover to the widget's report id. For type 1, it reads the
     * group and business-view components of the criteria JSON, picks the filter on the module's
     * column, and resolves matching ids with the operator. Any exception is logged and swallowed.
     */
    public void updateWidgetCache() {
        try {
            if (reportParams.widgetDataSourceName != null) {
                // Reads queryMetaData, so it expects a prior createQueryMetaData call.
                if (reportDataSourceType == 1 && queryMetaData.getAdvancedReportCriteria() != null) {
                    JSONObject filters = new JSONObject(queryMetaData.getAdvancedReportCriteria());
                    if(filters.has("filters")) {
                        JSONObject filter = (JSONObject)filters.get("filters");
                        Integer componentId = AdvReportsConstants.GROUPS_MODULEID_VS_COMPONENTID.get(Integer.parseInt(queryMetaData.getModuleId()));
                        String column = AdvReportsConstants.GROUPS_MODULEID_VS_COLUMNNAME.get(Integer.parseInt(queryMetaData.getModuleId()));
                        boolean isInterface = AdvReportsConstants.INTERFACE_MODULE_ID.toString().equals(queryMetaData.getModuleId());
                        // componentId is null for modules that have no group component, and that
                        // skips this block. The same check guards the business-view block below.
                        if(componentId != null && filter.has(componentId.toString())) {
                            JSONArray groupFilters = (JSONArray)filter.get(componentId.toString());
                            for(int i=0; i < groupFilters.length();i++){
                                JSONObject eachFilter =  groupFilters.getJSONObject(i);
                                String columnName = eachFilter.get("columnName").toString();
                                if(columnName.equals(column)) {
                                    JSONArray valueArray = eachFilter.getJSONArray("value");
                                    String operator = eachFilter.getString("operator");
                                    Set<String> logicalGroupIds = AdvancedReportsUtil.getApplicableGroups(valueArray, operator, isInterface, true, true);
                                    for (String groupId:logicalGroupIds) {
                                        ReportsDataStore.getInstance().addGroupIDVsWidgetID(Long.parseLong(groupId), reportParams.reportID);
                                    }
                                }
                            }
                        }
                        componentId = AdvReportsConstants.BVIEW_MODULEID_VS_COMPONENTID.get(Integer.parseInt(queryMetaData.getModuleId()));
                        column = AdvReportsConstants.BVIEW_MODULEID_VS_COLUMNNAME.get(Integer.parseInt(queryMetaData.getModuleId()));
                        if(componentId != null && filter.has(componentId.toString())) {
                            JSONArray bviewFilters = (JSONArray)filter.get(componentId.toString());
                            for(int i=0; i < bviewFilters.length();i++){
                                JSONObject eachFilter =  bviewFilters.getJSONObject(i);
                                String columnName = eachFilter.get("columnName").toString();
                                if(columnName.equals(column)) {
                                    JSONArray valueArray = eachFilter.getJSONArray("value");
                                    String operator = eachFilter.getString("operator");
                                    List<String> bviews = AdvancedReportsUtil.getMatchedValues(valueArray, operator, BusinessViewDBUtil.getInstance().getAllBusinessView());
                                    for (String bview:bviews) {
                                        ReportsDataStore.getInstance().addBViewVsWidgetID(bview, reportParams.reportID);
                                    }
                                }
                            }
                        }
                    }
                } else if (reportDataSourceType == 2 ) {
                    String category = reportParams.category;
                    if (category != null && !category.isEmpty()) {
                       ReportsDataStore.getInstance().addCategoryNameVsWidgetID(category, reportParams.reportID);
                    }
                    String bview = reportParams.bview;
                    if (bview != null && !bview.isEmpty()) {
                        ReportsDataStore.getInstance().addBViewVsWidgetID(bview, reportParams.reportID);
                    }
                    long logicalGroupID = reportParams.logicalGroupId;
                    // A logicalGroupId of 0 means no group, so no group link is recorded.
                    if (logicalGroupID != 0) {
                        ReportsDataStore.getInstance().addGroupIDVsWidgetID(logicalGroupID, reportParams.reportID);
                    }
                }
            }
        } catch(Exception e) {
            logger.warning("Exception occurred while updating widget cache: " + reportParams.reportID + ", message: " + e.getMessage());
            logger.throwing(e);
        }
    }

    /**
     * Fills dynamicTables with the tables the probes reported in the on-demand cache. When a kind
     * is missing, a fixed default table name is used instead. Each type filled here is marked
     * non-standard, so getTimeBlock filters it by REQUESTID, and getTables returns these names
     * without looking for local dated tables.
     */
    private void setTableNames() {
        OnDemandReportsCache reportCache = OnDemandReportUtil.getInstance().getReportCache(reportParams.reportID);
        if (reportDataSourceType == 1) {
            switch (advancedReportBuilder.moduleId) {
                case "1":
                case "18":
                case "16":
                case "3":
                case "4":
                    // Advanced modules in this group get stats and 95th tables only when some perf
                    // group, perf monitor or response monitor was selected.
                    if (!advancedReportBuilder.perfGroupList.isEmpty() || !advancedReportBuilder.perfMonitorsList.isEmpty() || !advancedReportBuilder.responseMonitorsList.isEmpty()) {
                        List<String> statList = new ArrayList<>();
                        // Performance takes priority over RESPONSETIME. With only RESPONSETIME
                        // cached, STATSDATA uses that table; with neither cached, it uses
                        // STATSDATAFORREPORTS.
                        if (reportCache.getTableNameForType("Performance") == null && reportCache.getTableNameForType("RESPONSETIME") == null) {
                            statList.add("STATSDATAFORREPORTS");
                        } else {
                            statList.add(reportCache.getTableNameForType("Performance") != null ? reportCache.getTableNameForType("Performance"): reportCache.getTableNameForType("RESPONSETIME"));
                        }
                        dynamicTables.put("STATSDATA", statList);
                        isStandardArchiveTablesMap.put("STATSDATA",  Boolean.FALSE);
                        List<String> stat95thList = new ArrayList<>();
                        if (reportCache.getTableNameForType("Perf95th") != null) {
                            stat95thList.add(reportCache.getTableNameForType("Perf95th"));
                        } else {
                            stat95thList.add("STATSDATA95THFORREPORTS");
                        }
                        // 95THTABLES gets no entry in isStandardArchiveTablesMap, so
                        // isStandardArchiveTablePerType treats it as standard.
                        dynamicTables.put("95THTABLES", stat95thList);
                    }
                    break;
                case "2": 
                case "20":
                    // Interface modules get sum, rate and 95th tables only when perf monitors were
                    // selected. INTFDATA is then marked non-standard because getTables accepts
                    // SUMTABLES with RATETABLES as cached INTFDATA.
                    if (!advancedReportBuilder.perfMonitorsList.isEmpty()) {
                        List<String> sumTables = new ArrayList<String>();
                        if (reportCache.getTableNameForType("InterfaceSum") != null) {
                            sumTables.add(reportCache.getTableNameForType("InterfaceSum"));
                        } else {
                            sumTables.add("INTFSUMDATAFORREPORTS");
                        }
                        dynamicTables.put("SUMTABLES", sumTables);
                        List<String> rateTablesList = new ArrayList<>();
                        if (reportCache.getTableNameForType("InterfaceRate") != null) {
                            rateTablesList.add(reportCache.getTableNameForType("InterfaceRate"));
                        } else {
                            rateTablesList.add("INTFRATEDATAFORREPORTS");
                        }
                        dynamicTables.put("RATETABLES", rateTablesList);
                        isStandardArchiveTablesMap.put("INTFDATA", Boolean.FALSE);
                        List<String> if95th = new ArrayList<>();
                        if (reportCache.getTableNameForType("Interface95th") != null) {
                            if95th.add(reportCache.getTableNameForType("Interface95th"));
                        } else {
                            if95th.add("INTF95THDATAFORREPORTS");
                        }
                        dynamicTables.put("95THTABLES", if95th);
                    }
                    break;
                default:
                    break;
            }
            // Availability tables are set for any advanced module that has availability monitors,
            // whichever case the switch took.
            if (!advancedReportBuilder.availMonitorsList.isEmpty()) {
                List<String> availList = new ArrayList<>();
                if (reportCache.getTableNameForType("Availability") != null) {
                    availList.add(reportCache.getTableNameForType("Availability"));
                } else {
                    availList.add("AVAILDATAFORREPORTS");
                }
                dynamicTables.put("AVAILDATA", availList);
                isStandardArchiveTablesMap.put("AVAILDATA", Boolean.FALSE);
            }
        } else if(reportDataSourceType == 2) {
            List<String> statList = new ArrayList<>();
            // Each kind is chosen in a fixed order: timestamp reports first, then CPReport, then
            // the general cached name. The same order is used for the sum and rate tables below.
            if(reportParams.isTimeStampReport) {
                if (reportCache.getTableNameForType("PerformanceForTimeStamp") != null) {
                    statList.add(reportCache.getTableNameForType("PerformanceForTimeStamp"));
                } else {
                    statList.add("STATSDATAFORTIMESTAMPREPORTS");
                }
            } else if(reportParams.archiverReportType != null &&  reportParams.archiverReportType.equalsIgnoreCase("CPReport")) {
                if (reportCache.getTableNameForType("PerformanceForCPReports") != null) {
                    statList.add(reportCache.getTableNameForType("PerformanceForCPReports"));
                } else {
                    statList.add("STATSDATAFORCPREPORTS");
                }
            } else {
                if (reportCache.getTableNameForType("Performance") == null && reportCache.getTableNameForType("RESPONSETIME") == null) {
                    statList.add("STATSDATAFORREPORTS");
                } else {
                    statList.add(reportCache.getTableNameForType("Performance") != null ? reportCache.getTableNameForType("Performance"): reportCache.getTableNameForType("RESPONSETIME"));
                }
            }
            dynamicTables.put("STATSDATA", statList);
            isStandardArchiveTablesMap.put("STATSDATA",  Boolean.FALSE);
            List<String> availList = new ArrayList<>();
            if (reportCache.getTableNameForType("Availability") != null) {
                availList.add(reportCache.getTableNameForType("Availability"));
            } else {
                availList.add("AVAILDATAFORREPORTS");
            }
            dynamicTables.put("AVAILDATA", availList);
            isStandardArchiveTablesMap.put("AVAILDATA", Boolean.FALSE);

            List<String> sumTables = new ArrayList<String>();
            if(reportParams.isTimeStampReport) {
                if (reportCache.getTableNameForType("InterfaceSumForTimeStamp") != null) {
                    sumTables.add(reportCache.getTableNameForType("InterfaceSumForTimeStamp"));
                } else {
                    sumTables.add("INTFSUMDATAFORTIMESTAMPREPORTS");
                }
            } else if (reportParams.archiverReportType != null && reportParams.archiverReportType.equalsIgnoreCase("CPReport")) {
                if (reportCache.getTableNameForType("InterfaceSumForCPReports") != null) {
                    sumTables.add(reportCache.getTableNameForType("InterfaceSumForCPReports"));
                } else {
                    sumTables.add("STATSDATAFORCPREPORTS");
                }
            } else {
                if (reportCache.getTableNameForType("InterfaceSum") != null) {
                    sumTables.add(reportCache.getTableNameForType("InterfaceSum"));
                } else {
                    sumTables.add("INTFSUMDATAFORREPORTS");
                }
            }
            dynamicTables.put("SUMTABLES", sumTables);
            List<String> rateTablesList = new ArrayList<>();
            if(reportParams.isTimeStampReport) {
                if (reportCache.getTableNameForType("InterfaceRateForTimeStamp") != null) {
                    rateTablesList.add(reportCache.getTableNameForType("InterfaceRateForTimeStamp"));
                } else {
                    rateTablesList.add("INTFRATEDATAFORTIMESTAMPREPORTS");
                }
            } else if (reportParams.archiverReportType != null && reportParams.archiverReportType.equalsIgnoreCase("CPReport")) {
                if (reportCache.getTableNameForType("InterfaceSumForCPReports") != null) {
                    rateTablesList.add(reportCache.getTableNameForType("InterfaceSumForCPReports"));
                } else {
                    rateTablesList.add("STATSDATAFORCPREPORTS");
                }
            } else {
                if (reportCache.getTableNameForType("InterfaceRate") != null) {
                    rateTablesList.add(reportCache.getTableNameForType("InterfaceRate"));
                } else {
                    rateTablesList.add("INTFRATEDATAFORREPORTS");
                }
            }
            dynamicTables.put("RATETABLES", rateTablesList);
            isStandardArchiveTablesMap.put("INTFDATA",  Boolean.FALSE);
            List<String> if95th = new ArrayList<>();
            if (reportCache.getTableNameForType("Interface95th") != null) {
                if95th.add(reportCache.getTableNameForType("Interface95th"));
            } else {
                if95th.add("INTF95THDATAFORREPORTS");
            }
            dynamicTables.put("95THTABLES", if95th);
            // The VoIP and WAN RTT keys always get fixed table names, whatever the cache holds,
            // and VOIPWANRTTDATA is marked non-standard.
            List<String> VOIPJitterSDTable = new ArrayList<>();
            VOIPJitterSDTable.add("VOIPJitterSDForReports");
            
            List<String> VOIPJitterDSTable = new ArrayList<>();
            VOIPJitterDSTable.add("VOIPJitterDSForReports");
            
            List<String> VOIPJitterTable = new ArrayList<>();
            VOIPJitterTable.add("VOIPJitterForReports");
            
            List<String> VOIPJitterErrorsTable = new ArrayList<>();
            VOIPJitterErrorsTable.add("VOIPJitterDSForReports");
            
            List<String> TotalStatisticsTable = new ArrayList<>();
            TotalStatisticsTable.add("TotalStatisticsForReports");
            
            List<String> RoundTripTimeTable = new ArrayList<>();
            RoundTripTimeTable.add("RoundTripTimeForReports");
            
            List<String> ErrorsTable = new ArrayList<>();
            ErrorsTable.add("ErrorsForReports");
            
            dynamicTables.put("VOIPJitterSD", VOIPJitterSDTable);
            dynamicTables.put("VOIPJitterDS", VOIPJitterDSTable);
            dynamicTables.put("VOIPJitter", VOIPJitterTable);
            dynamicTables.put("VOIPJitterErrors", VOIPJitterErrorsTable);
            dynamicTables.put("TotalStatistics", TotalStatisticsTable);
            dynamicTables.put("RoundTripTime", RoundTripTimeTable);
            dynamicTables.put("Errors", ErrorsTable);
            isStandardArchiveTablesMap.put("VOIPWANRTTDATA", Boolean.FALSE);
            
            List<String> processList = new ArrayList<>();
            processList.add("STATSDATAProcessStatistics");
            dynamicTables.put("PROCESSDATA", processList);
            isStandardArchiveTablesMap.put("PROCESSDATA",  Boolean.FALSE);
            
            List<String> forecastList = new ArrayList<>();
            forecastList.add("FORECASTDATAFORREPORT");
            dynamicTables.put("FORECASTDATA", forecastList);
            isStandardArchiveTablesMap.put("FORECASTDATA", Boolean.FALSE);
        }
    }
    
    /**
     * Same as the three-argument form with no sub-tables and rawNeeded false.
     */
    public Map<String, List<String>> getTables(String dynamicTableType) {
        return getTables(dynamicTableType, null, false);
    }
    
    
    /**
     * Same as the three-argument form with rawNeeded false. subTables matters only for
     * VOIPWANRTTDATA.
     */
    public Map<String, List<String>> getTables(String dynamicTableType, List<String> subTables) {
        return getTables(dynamicTableType, subTables, false);
    }
    
    
    /**
     * Returns the shared dynamicTables map after making sure it holds entries for the type.
     * Existing entries are returned as they are. Otherwise it picks the dated tables for the
     * report's time range and, when needed, copies them into a temp table keyed by the request id.
     * It returns null on errors, when no interface tables are found, or when the map is still
     * empty, and an empty map when the on-demand request failed.
     */
    public Map<String, List<String>> getTables(String dynamicTableType, List<String> subTables, boolean rawNeeded) {
        try {
            if(dynamicTables != null && !dynamicTables.isEmpty()) {
                // INTFDATA counts as present when both RATETABLES and SUMTABLES exist.
                // VOIPWANRTTDATA counts as present only when all seven VoIP sub-keys exist. Only
                // then is the cached map returned.
                if(dynamicTables.containsKey(dynamicTableType)) {
                    return dynamicTables;
                }else if(dynamicTableType.equals("INTFDATA") && (dynamicTables.containsKey("RATETABLES") && dynamicTables.containsKey("SUMTABLES"))) {
                    return dynamicTables;
                }else if(dynamicTableType.equals("VOIPWANRTTDATA") && (dynamicTables.containsKey("VOIPJitterSD") && dynamicTables.containsKey("VOIPJitterDS") && dynamicTables.containsKey("VOIPJitter"))) {
                    if(dynamicTables.containsKey("VOIPJitterErrors")) {
                        if(dynamicTables.containsKey("RoundTripTime") && dynamicTables.containsKey("TotalStatistics") && dynamicTables.containsKey("Errors")) {
                                return dynamicTables;
                        }
                    }
                }
            }
            if(isOnDemandRequestFailed) {
               return new HashMap<>(); 
            }
            TempArchiveQueryService archiveQueryService = null;
            switch (dynamicTableType) {
                case "STATSDATA": {
                    // rawNeeded reads today's raw table alone, and it goes through the same
                    // temp-archive check as dated tables.
                    if (rawNeeded) {
                        dynamicTablesList = new ArrayList<>();
                        dynamicTablesList.add(ReportUtil.getInstance().getTodayRawTableName());
                    } else if (reportParams.isTimeStampReport) {
                        // Timestamp-style trend and storage-device reports read daily or hourly
                        // stats tables, depending on isDaily.
                        if (reportParams.archiverReportType != null && (reportParams.archiverReportType.equalsIgnoreCase("MonitorTrend") || reportParams.archiverReportType.equalsIgnoreCase("storageDeviceReport"))) {
                            if (reportParams.isDaily) {
                                dynamicTablesList = DynamicTableHandler.getInstance().getTables("STATSDATA_DAILY", reportParams.time.startTime, reportParams.time.endTime);
                            } else {
                                dynamicTablesList = DynamicTableHandler.getInstance().getTables("STATSDATA_HOURLY", reportParams.time.startTime, reportParams.time.endTime);
                            }
                        } else if (reportParams.archiverReportType != null && reportParams.archiverReportType.equalsIgnoreCase("forecastReport")){
                            // Looks 48 hours back from the end time (48 × 60 × 60 × 1000 =
                            // 172,800,000 ms) and keeps only the last hourly table the handler
                            // returns.
                            List tableList = DynamicTableHandler.getInstance().getTables("STATSDATA_HOURLY", reportParams.time.endTime - 48L * 60L * 60L * 1000L, reportParams.time.endTime);
                            int tableIndex = tableList.size();
                            dynamicTablesList = new ArrayList<>();
                            dynamicTablesList.add((String)tableList.get(tableIndex - 1));
                        } else {
                            // Other timestamp reports take HOURLY or DAILY tables from the
                            // sampling interval that PeriodicReports derives from the params.
                            PeriodicReports periodicReports = new PeriodicReports();
                            String samplingInterval = periodicReports.getSamplingIntervalFromTime(reportParams);
                            List<String> statsTables = new ArrayList<>();
                            if (samplingInterval.equals("HOURLY")) {
                                statsTables.add("STATSDATA_HOURLY");
                            } else {
                                statsTables.add("STATSDATA_DAILY");
                            }
                            dynamicTablesList = ReportUtil.getInstance().getArchiveTableList(statsTables, reportParams.time.startTime, reportParams.time.endTime);
                        }
                    } else if(reportParams.datasourceName != null && reportParams.datasourceName.equalsIgnoreCase("CapacityPlanningWidget")) {
                        dynamicTablesList = DynamicTableHandler.getInstance().getTables("STATSDATA_DAILY", reportParams.time.startTime, reportParams.time.endTime);
                    } else if (reportParams.archiverReportType != null && reportParams.archiverReportType.equalsIgnoreCase("storageDeviceReport")) {
                        if (reportParams.isDaily) {
                                dynamicTablesList = DynamicTableHandler.getInstance().getTables("STATSDATA_DAILY", reportParams.time.startTime, reportParams.time.endTime);
                        } else {
                                dynamicTablesList = DynamicTableHandler.getInstance().getTables("STATSDATA_HOURLY", reportParams.time.startTime, reportParams.time.endTime);
                        }
                    } else {
                        // The general case lets DynamicTableHandler choose the tables from the
                        // time range and the time-window flag.
                        dynamicTablesList = DynamicTableHandler.getInstance().getTables(reportParams.time.startTime, reportParams.time.endTime, reportParams.time.timeWindow, true);
                    }
                    if (!dynamicTablesList.isEmpty() && !dynamicTablesList.get(0).toLowerCase().contains("hourly")) {
                        isHourlyTable = false;
                    }
                    dynamicTables.put(dynamicTableType, dynamicTablesList);
                    // On a probe whose central asked for 95th-percentile stats, the normal stats
                    // archive is skipped and only the 95th archive below is built.
                    boolean is95thFromCentralForLiteMode = isOnDemandRequest && queryMetaDataFromCentral != null && queryMetaDataFromCentral.isQueryPerf95thData();
                    if (!is95thFromCentralForLiteMode) {
                        // Tables that need the temp archive are first copied into one temp table
                        // keyed by the request id. The type's entry then holds only that table and
                        // the type is marked non-standard.
                        if (needsTempArchive(dynamicTablesList)) {
                            // The first temp archive creates the request and registers the
                            // archiver: the builder's own archiver for advanced reports, otherwise
                            // this one. On-demand runs skip the registration.
                            if (reportRequest == null) {
                                ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                                requestId = requestGenerator.createReportRequest();
                                reportRequest = new ReportCreationRequest(requestId);
                                if (!isOnDemandRequest) {
                                    if (advancedReportBuilder != null) {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, advancedReportBuilder.reportsArchiver);
                                    } else {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
                                    }
                                }
                            } else {
                                requestId = reportRequest.getRequestId();
                            }
                            if(reportParams != null) {
                                reportParams.reportRequestId = requestId;
                            }
                            // The metadata picks up dynamicTablesList, which still holds the
                            // source tables here, so the archive service copies from them.
                            QueryMetaData queryMetaData = createQueryMetaData(requestId);
                            if(reportParams.isTimeStampReport) {
                                queryMetaData.setTimeStampReprtData(true);
                            }
                            archiveQueryService = new StatsDataArchiveQueryService(queryMetaData);
                            isStandardArchiveTablesMap.put(dynamicTableType, Boolean.FALSE);
                            // Timestamp reports take priority over CPReport, and CPReport over
                            // StorageReport. Any other report uses the general archive process.
                            String tempArchiveTable = "";
                            if(reportParams.isTimeStampReport) {
                                tempArchiveTable = archiveQueryService.startTimeStampTempArchiveProcess();
                            } else if(reportParams.archiverReportType != null && reportParams.archiverReportType.equalsIgnoreCase("CPReport")) {
                                tempArchiveTable = archiveQueryService.startCPReportTempArchiveProcess();
                            } else if(reportParams.archiverReportType != null && reportParams.archiverReportType.equalsIgnoreCase("StorageReport")) {
                                tempArchiveTable = archiveQueryService.startStorageReportTempArchiveProcess();
                            } else {
                                tempArchiveTable = archiveQueryService.startTempArchiveProcess();
                            }
                            // dynamicTablesList keeps the source tables, which the 95th archive below reads.
                            dynamicTables.put(dynamicTableType, new ArrayList<>(Arrays.asList(tempArchiveTable)));
                        } else {
                            isStandardArchiveTablesMap.put(dynamicTableType, Boolean.TRUE);
                        }
                    }

                    boolean is95thPercentile = false;
                    int moCount = 0;
                    String qry = "";
                    // On a probe, the MO set for the 95th archive comes from central's inventory
                    // filters. With no filters, it is every managed object joined to the object
                    // table. With filters, it is a WHERE of those filters, and the object-table
                    // join is added only when one of them targets that table.
                    if (is95thFromCentralForLiteMode) {
                        if (reportRequest == null) {
                            ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                            requestId = requestGenerator.createReportRequest();
                            reportRequest = new ReportCreationRequest(requestId);
                        } else {
                            requestId = reportRequest.getRequestId();
                        }
                        boolean[] opMObjectFilter = {false};
                        String inventoryFilterQuery = getInventoryFilters(odReportBuilder, opMObjectFilter);
                        String opmJoin = "";
                        if(opMObjectFilter[0]){
                            opmJoin = " INNER JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME ";
                        }
                        if ("".equals(inventoryFilterQuery)) {
                            inventoryFilterQuery = " INNER JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME ";
                        } else {
                            inventoryFilterQuery = " WHERE " + inventoryFilterQuery;
                        }
                        qry = "SELECT MOID FROM ManagedObject " + opmJoin + inventoryFilterQuery;
                        String countQuery = "SELECT count(MOID) FROM ManagedObject " + opmJoin + inventoryFilterQuery;
                        // The MO count and the MOID query are both passed to
                        // start95thTempArchiveProcess below.
                        moCount = getMOCountFromTable(countQuery);
                        is95thPercentile = true;
                    } else {
                        // Locally, a 95th archive is built only for advanced reports whose value
                        // types include 95thPercentile. The MO count is the row count of the
                        // builder's inventory criteria view.
                        if (advancedReportBuilder != null && advancedReportBuilder.valueTypes.contains("95thPercentile")) {
                            moCount = getMOCountFromTable("SELECT COUNT(*) FROM " + advancedReportBuilder.inventoryCriteriaViewName);
                            if (reportRequest == null) {
                                ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                                requestId = requestGenerator.createReportRequest();
                                reportRequest = new ReportCreationRequest(requestId);
                                if (!isOnDemandRequest) {
                                    if (advancedReportBuilder != null) {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, advancedReportBuilder.reportsArchiver);
                                    } else {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
                                    }
                                }
                            } else {
                                requestId = reportRequest.getRequestId();
                            }
                            if(reportParams != null) {
                                reportParams.reportRequestId = requestId;
                            }
                            is95thPercentile = true;
                        }
                    }
                    // The 95th archive replaces 95THTABLES and dynamicTablesList with its single
                    // temp table. The true argument marks stats data; the interface branch passes
                    // false.
                    if (is95thPercentile) {
                        QueryMetaData queryMetaData = createQueryMetaData(requestId);
                        queryMetaData.setQueryPerf95thData(true);
                        archiveQueryService = new StatsDataArchiveQueryService(queryMetaData);
                        // On-demand runs pass the MOID query built above and the percentile from
                        // the metadata. Other runs pass the builder's view name and percentile.
                        String tempMOQry = isOnDemandRequest ? qry : advancedReportBuilder.inventoryCriteriaViewName;
                        String percentilValue = isOnDemandRequest ? queryMetaData.getPercentileValue() : advancedReportBuilder.percentileValue;
                        String tempArchiveTable = archiveQueryService.start95thTempArchiveProcess(tempMOQry, moCount, true, percentilValue);
                        List<String> if95thTables = new ArrayList<>();
                        if95thTables.add(tempArchiveTable);
                        dynamicTables.put("95THTABLES", if95thTables);
                        dynamicTablesList = new ArrayList<>();
                        dynamicTablesList.addAll(if95thTables);
                    }
                    break;
                }
                    
                case "AVAILDATA": {
                    // The availability tables come from the TimeObject that ReportUtil builds from
                    // the params.
                    TimeObject tObj = ReportUtil.getTimeObject(reportParams);
                    dynamicTablesList = tObj.tablesList;
                    if (!dynamicTablesList.isEmpty() && !dynamicTablesList.get(0).toLowerCase().contains("hourly")) {
                        isHourlyTable = false;
                    }
                    dynamicTables.put(dynamicTableType, dynamicTablesList);
                    // The standard path is taken when the tables need no temp archive.
                    if (!needsTempArchive(dynamicTablesList)) {
                        isStandardArchiveTablesMap.put(dynamicTableType, Boolean.TRUE);
                        break;
                    }
                    if (reportRequest == null) {
                        ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                        requestId = requestGenerator.createReportRequest();
                        reportRequest = new ReportCreationRequest(requestId);
                        if (!isOnDemandRequest) {
                            if (advancedReportBuilder != null) {
                                ReportsDataStore.getInstance().mapReportsArchiver(requestId, advancedReportBuilder.reportsArchiver);
                            } else {
                                ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
                            }
                        }
                    } else {
                        requestId = reportRequest.getRequestId();
                    }
                    QueryMetaData queryMetaData = createQueryMetaData(requestId);
                    archiveQueryService = new AvailabilityArchiveQueryService(queryMetaData);
                    reportRequest.mapRequestIdWithTableType(queryMetaData.getRequestId(), archiveQueryService.tempArchiveTable);
                    isStandardArchiveTablesMap.put(dynamicTableType, Boolean.FALSE);
                    String tempArchiveTable = archiveQueryService.startTempArchiveProcess();
                    dynamicTablesList = new ArrayList<>();
                    dynamicTablesList.add(tempArchiveTable);
                    dynamicTables.put(dynamicTableType, dynamicTablesList);
                    if(reportParams != null){
                         reportParams.reportRequestId = requestId;
                    }
                    break;
                }
                    
                case "INTFDATA": {
                    // Returns a map keyed by table kind. An empty map, or one holding the raw
                    // kind, ends the call with null and leaves the interface keys unset.
                    Map tables = IntfDataTableHandler.getInstance().selectLastingTableForReports(reportParams.time.startTime, reportParams.time.endTime, false, true);
                    if (tables.isEmpty()) {
                        logger.info(" ReportsArchiver : getTables: INTFDATA :  NO TABLES FOUND");
                        return null;
                    }
                    
                    if (tables.containsKey("IfHCRaw")) {
                        OpManagerLogger.printLog(1, "No Tables Exist for Interface Data for Advanced Reports ");
                        return null;
                    }
                    
                    // When daily interface tables are chosen, the time-window and business-hour
                    // rule is turned off on the params.
                    if (tables.containsKey("IfHCDaily")) {
                        reportParams.addTimeWindowOrBHRule = false;
                    }
                    // The false argument gives the sum tables and true gives the rate tables. The
                    // temp-archive decision uses the sum list only.
                    List tableNamesList = IntfDataTableHandler.getInstance().getTableList(tables, false);
                    List rateTables =  IntfDataTableHandler.getInstance().getTableList(tables,true);
                    dynamicTables.put("RATETABLES", rateTables);
                    dynamicTables.put("SUMTABLES", tableNamesList);
                     
                    if (!tableNamesList.isEmpty() && !tableNamesList.get(0).toString().toLowerCase().contains("hourly")) {
                        isHourlyTable = false;
                    }
                    
                    dynamicTablesList = new ArrayList<String>();
                    boolean is95thFromCentralForLiteMode = isOnDemandRequest && queryMetaDataFromCentral != null && queryMetaDataFromCentral.isQueryIf95thData();
                    if (!is95thFromCentralForLiteMode) {
                        if (!needsTempArchive(tableNamesList)) {
                            isStandardArchiveTablesMap.put(dynamicTableType, Boolean.TRUE);
                        } else {
                            // Two archives share the request id. The first copies the sum tables,
                            // and the second, which CPReport skips, copies the rate tables after
                            // dynamicTablesList is switched to them. SUMTABLES and RATETABLES each
                            // then hold one temp table.
                            dynamicTablesList = new ArrayList<>();
                            dynamicTablesList.addAll(tableNamesList);
                            if (reportRequest == null) {
                                ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                                requestId = requestGenerator.createReportRequest();
                                reportRequest = new ReportCreationRequest(requestId);
                                if (!isOnDemandRequest) {
                                    if (advancedReportBuilder != null) {
                                        advancedReportBuilder.reportRequest = reportRequest;
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, advancedReportBuilder.reportsArchiver);
                                    } else {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
                                    }
                                }
                            } else {
                                requestId = reportRequest.getRequestId();
                            }
                            QueryMetaData queryMetaData = createQueryMetaData(requestId);
                            if(reportParams.isTimeStampReport) {
                                queryMetaData.setTimeStampReprtData(true);
                            }
                            archiveQueryService = new InterfaceArchiveQueryService(queryMetaData);
                            reportRequest.mapRequestIdWithTableType(queryMetaData.getRequestId(), archiveQueryService.tempArchiveTable);
                            isStandardArchiveTablesMap.put(dynamicTableType, Boolean.FALSE);
                            String tempArchiveTable = "";
                            if(reportParams.archiverReportType != null && reportParams.archiverReportType.equalsIgnoreCase("CPReport")) {
                                tempArchiveTable = archiveQueryService.startCPReportTempArchiveProcess();
                            } else {
                                tempArchiveTable = archiveQueryService.startTempArchiveProcess();
                            }
                            List<String> sumTables = new ArrayList<>();
                            sumTables.add(tempArchiveTable);
                            dynamicTables.put("SUMTABLES", sumTables);
                            if(reportParams.archiverReportType == null || !reportParams.archiverReportType.equalsIgnoreCase("CPReport")) {
                                dynamicTablesList = new ArrayList<>();
                                dynamicTablesList.addAll(rateTables);
                                queryMetaData = createQueryMetaData(requestId);
                                if(reportParams.isTimeStampReport) {
                                    queryMetaData.setTimeStampReprtData(true);
                                }
                                archiveQueryService = new InterfaceArchiveQueryService(queryMetaData);
                                reportRequest.mapRequestIdWithTableType(queryMetaData.getRequestId(), archiveQueryService.tempArchiveTable);
                                isStandardArchiveTablesMap.put(dynamicTableType, Boolean.FALSE);
                                tempArchiveTable = archiveQueryService.startTempArchiveProcess();
                                List<String> rateTablesList = new ArrayList<>();
                                rateTablesList.add(tempArchiveTable);
                                dynamicTables.put("RATETABLES", rateTablesList);
                            }
                        }
                    }
                    boolean is95thPercentile = false;
                    int moCount = 0;
                    String qry = "";
                    if (is95thFromCentralForLiteMode) {
                        if (reportRequest == null) {
                            ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                            requestId = requestGenerator.createReportRequest();
                            reportRequest = new ReportCreationRequest(requestId);
                        } else {
                            requestId = reportRequest.getRequestId();
                        }
                        
                        boolean[] opMObjectFilter = {false};
                        String inventoryFilterQuery = getInventoryFilters(odReportBuilder, opMObjectFilter);
                        String opmJoin = "";
                        if (opMObjectFilter[0]) {
                            opmJoin = " INNER JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME ";
                        }
                        if ("".equals(inventoryFilterQuery)) 
                        {
                           // With no filters, the probe's interface 95th MO set is every managed
                           // object that has an SNMPInterface row, rather than the object-table
                           // join used for stats.
                           inventoryFilterQuery = " INNER JOIN SNMPInterface ON SNMPInterface.NAME=ManagedObject.NAME "; 
                        } else {
                            inventoryFilterQuery = " WHERE " + inventoryFilterQuery;
                        }
                        qry = "SELECT MOID FROM ManagedObject "+ opmJoin + inventoryFilterQuery;
                        String countQuery = "SELECT count(MOID) FROM ManagedObject " + opmJoin + inventoryFilterQuery;
                        moCount = getMOCountFromTable(countQuery);
                        is95thPercentile = true;
                    } else {
                        if (advancedReportBuilder != null && advancedReportBuilder.valueTypes.contains("95thPercentile")) {
                            moCount = getMOCountFromTable("SELECT COUNT(*) FROM " + advancedReportBuilder.inventoryCriteriaViewName);
                            if (reportRequest == null) {
                                ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                                requestId = requestGenerator.createReportRequest();
                                reportRequest = new ReportCreationRequest(requestId);
                                if (!isOnDemandRequest) {
                                    if (advancedReportBuilder != null) {
                                        advancedReportBuilder.reportRequest = reportRequest;
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, advancedReportBuilder.reportsArchiver);
                                    } else {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
                                    }
                                }
                            } else {
                                requestId = reportRequest.getRequestId();
                            }
                            is95thPercentile = true;
                        }
                    }

                    if (is95thPercentile) {
                        // The 95th metadata is built with the sum tables as its source. If the
                        // monitor list is empty, it falls back to addnlParams
                        // "interfaceMonitorList". With no monitors at all, no 95th archive is made
                        // and dynamicTablesList keeps the sum tables.
                        dynamicTablesList = new ArrayList<>();
                        dynamicTablesList.addAll(tableNamesList);
                        QueryMetaData queryMetaData = createQueryMetaData(requestId);
                        queryMetaData.setQueryIf95thData(true);
                        if (queryMetaData.getPerfMonitorsList().isEmpty() && queryMetaData.getReportParams().addnlParams != null && queryMetaData.getReportParams().addnlParams.containsKey("interfaceMonitorList")) {
                            queryMetaData.setPerfMonitorsList((List)queryMetaData.getReportParams().addnlParams.get("interfaceMonitorList"));
                        }
                        if (!queryMetaData.getPerfMonitorsList().isEmpty()) {
                            archiveQueryService = new InterfaceArchiveQueryService(queryMetaData);
                            reportRequest.mapRequestIdWithTableType(queryMetaData.getRequestId(), archiveQueryService.tempArchiveTable);
                            String tempMOQry = isOnDemandRequest ? qry : advancedReportBuilder.inventoryCriteriaViewName;
                            String percentilValue = isOnDemandRequest ? queryMetaData.getPercentileValue() : advancedReportBuilder.percentileValue;
                            String tempArchiveTable = archiveQueryService.start95thTempArchiveProcess(tempMOQry, moCount, false, percentilValue);
                            List<String> if95thTables = new ArrayList<>();
                            if95thTables.add(tempArchiveTable);
                            dynamicTables.put("95THTABLES", if95thTables);
                            dynamicTablesList = new ArrayList<>();
                            dynamicTablesList.addAll(rateTables);
                        }
                    }
                    break;
                }
                    
                // subTables must be non-null here, because the loop reads it. Each requested name
                // gets the single dated table that covers the range, and names outside the seven
                // known keys are ignored.
                case "VOIPWANRTTDATA": {
                    List<String> VOIPJitterSDTablesList = new ArrayList<>();
                    List<String> VOIPJitterDSTablesList = new ArrayList<>();
                    List<String> VOIPJitterTablesList = new ArrayList<>();
                    List<String> VOIPJitterErrorsTablesList = new ArrayList<>();
                    List<String> TotalStatisticsTablesList = new ArrayList<>();
                    List<String> RoundTripTimeTablesList = new ArrayList<>();
                    List<String> ErrorsTablesList = new ArrayList<>();

                    Timestamp stTime = new OpManagerTimeStamp(reportParams.time.startTime);
                    Timestamp endTime = new OpManagerTimeStamp(reportParams.time.endTime);
                    for(String subTable : subTables){
                        switch(subTable){
                            case "VOIPJitterSD":
                                String tableName = com.adventnet.me.opmanager.server.util.DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
                                VOIPJitterSDTablesList.add(tableName);
                                break;
                            case "VOIPJitterDS":
                                String voipJitterDS = com.adventnet.me.opmanager.server.util.DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);
                                VOIPJitterDSTablesList.add(voipJitterDS);
                                break;
                            case "VOIPJitter":
                                String VOIPJittertable = com.adventnet.me.opmanager.server.util.DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
                                VOIPJitterTablesList.add(VOIPJittertable);
                                break;
                            case "VOIPJitterErrors":
                                String VoipErrorsTable = com.adventnet.me.opmanager.server.util.DynamicTableHandler.getInstance().getVoipErrorsTable(stTime, endTime);
                                VOIPJitterErrorsTablesList.add(VoipErrorsTable);
                                break;
                            case "TotalStatistics":
                                String totalStatsTable = com.adventnet.me.opmanager.server.util.DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
                                TotalStatisticsTablesList.add(totalStatsTable);
                                break;
                            case "RoundTripTime":
                                String rttTable = com.adventnet.me.opmanager.server.util.DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
                                RoundTripTimeTablesList.add(rttTable);
                                break;
                            case "Errors":
                                String errorsTable = com.adventnet.me.opmanager.server.util.DynamicTableHandler.getInstance().getErrorsTable(stTime, endTime);
                                ErrorsTablesList.add(errorsTable);
                                break;
                        }
                    }
                         // dynamicTablesList takes the first non-empty list in a fixed order: DS,
                         // SD, Jitter, JitterErrors, TotalStatistics, RoundTripTime, Errors. Only
                         // that list's size is compared against maxDynamicTableCount.
                         dynamicTablesList = new ArrayList<>();

                            if(!VOIPJitterDSTablesList.isEmpty()){

                                dynamicTablesList.addAll(VOIPJitterDSTablesList);
                            }else if(!VOIPJitterSDTablesList.isEmpty()){

                                dynamicTablesList.addAll(VOIPJitterSDTablesList);
                            }else if(!VOIPJitterTablesList.isEmpty()){

                                dynamicTablesList.addAll(VOIPJitterTablesList);
                            }else if(!VOIPJitterErrorsTablesList.isEmpty()){

                                dynamicTablesList.addAll(VOIPJitterErrorsTablesList);
                            }else if(!TotalStatisticsTablesList.isEmpty()){

                                dynamicTablesList.addAll(TotalStatisticsTablesList);
                            }else if(!RoundTripTimeTablesList.isEmpty()){

                                dynamicTablesList.addAll(RoundTripTimeTablesList);
                            }else if(!ErrorsTablesList.isEmpty()){
                               dynamicTablesList.addAll(ErrorsTablesList);
                            }
                        // All seven keys are stored, even empty ones, so the presence check at the
                        // top finds VOIPWANRTTDATA cached on later calls.
                        dynamicTables.put("VOIPJitterSD", VOIPJitterSDTablesList);
                        dynamicTables.put("VOIPJitterDS", VOIPJitterDSTablesList);
                        dynamicTables.put("VOIPJitter", VOIPJitterTablesList);
                        dynamicTables.put("VOIPJitterErrors", VOIPJitterErrorsTablesList);
                        dynamicTables.put("TotalStatistics", TotalStatisticsTablesList);
                        dynamicTables.put("RoundTripTime", RoundTripTimeTablesList);
                        dynamicTables.put("Errors", ErrorsTablesList);
                            if(disableTempArchiveFlow || dynamicTablesList.size() <= ReportConstants.maxDynamicTableCount) {
                                isStandardArchiveTablesMap.put(dynamicTableType, Boolean.TRUE);
                            } else {
                                   if(reportRequest == null) {
                                    ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                                    requestId = requestGenerator.createReportRequest();
                                    reportRequest = new ReportCreationRequest(requestId);
                                        if (!isOnDemandRequest) {
                                            if (advancedReportBuilder != null) {
                                                ReportsDataStore.getInstance().mapReportsArchiver(requestId, advancedReportBuilder.reportsArchiver);
                                            } else {
                                                ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
                                            }
                                        }
                                    } else {
                                        requestId = reportRequest.getRequestId();
                                    }
                                    if(reportParams != null){
                                         reportParams.reportRequestId = requestId;
                                    }
                                    // Each non-empty list of the requested sub-tables is archived
                                    // into its own temp table under the shared request id. Replacing
                                    // the value of an existing key is not a structural change to a
                                    // HashMap, so doing it while iterating the entry set is
                                    // allowed.
                                    for(Map.Entry<String, List<String>> entry : dynamicTables.entrySet()) {
                                        List<String> tableList = entry.getValue();
                                        // dynamicTablesList is set to each list before its
                                        // metadata is built, so each archive copies only its own
                                        // sub-table. All of them share requestId, so one REQUESTID
                                        // filter covers them.
                                        if(!tableList.isEmpty() && subTables.contains(entry.getKey())) {
                                           dynamicTablesList = new ArrayList<>(tableList);
                                           QueryMetaData queryMetaData = createQueryMetaData(requestId);
                                           archiveQueryService = new VoipWanRttDataArchiveQueryService(queryMetaData);
                                           isStandardArchiveTablesMap.put(dynamicTableType, Boolean.FALSE);
                                           String tempArchiveTable = archiveQueryService.startTempArchiveProcess();
                                           List<String> newTableList = new ArrayList();
                                           newTableList.add(tempArchiveTable);
                                           dynamicTables.put(entry.getKey(), newTableList);
                                        }
                                    }
                            }
                       break;
                }
                 case "PROCESSDATA": {
                     if (rawNeeded) {
                        dynamicTablesList = new ArrayList<>();
                        dynamicTablesList.add(ReportUtil.getInstance().getTodayRawTableName());
                    } else {
                     dynamicTablesList = ProcessMonitorDBUtil.getInstance().selectLastingTableForReports(reportParams.time.startTime, reportParams.time.endTime, reportParams.time.timeWindow,true);
                     }
                     dynamicTables.put(dynamicTableType, dynamicTablesList);
                     // Process tables go straight to the count limit, not through
                     // needsTempArchive, so being a probe does not force an archive here. The
                     // hourly flag is updated only on the direct path.
                     if(disableTempArchiveFlow || dynamicTablesList.size() <= ReportConstants.maxDynamicTableCount) {
                        isStandardArchiveTablesMap.put(dynamicTableType, Boolean.TRUE);
                        if (!dynamicTablesList.isEmpty() && !dynamicTablesList.get(0).contains("HOURLY")) {
                            isHourlyTable = false;
                        }
                     } else {
                         if (reportRequest == null) {
                                    ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                                    requestId = requestGenerator.createReportRequest();
                                    reportRequest = new ReportCreationRequest(requestId);
                                    if (!isOnDemandRequest) {
                                        if (advancedReportBuilder != null) {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, advancedReportBuilder.reportsArchiver);
                                        } else {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
                                        }
                                    }
                                } else {
                                    requestId = reportRequest.getRequestId();
                                }
                                if(reportParams != null){
                                     reportParams.reportRequestId = requestId;
                                }
                                QueryMetaData queryMetaData = createQueryMetaData(requestId);
                                archiveQueryService = new ProcessDataArchivingQueryService(queryMetaData);
                                isStandardArchiveTablesMap.put(dynamicTableType, Boolean.FALSE);
                                String tempArchiveTable = archiveQueryService.startTempArchiveProcess();
                                dynamicTablesList = new ArrayList<>();
                                dynamicTablesList.add(tempArchiveTable);
                                dynamicTables.put(dynamicTableType, dynamicTablesList);
                     }               
                     break;
                 }
                 case "FORECASTDATA": {
                     // Forecast data is always copied into a temp table, whatever the flag or
                     // table count. Its metadata carries whatever dynamicTablesList an earlier
                     // call left behind.
                     if (reportRequest == null) {
                                    ReportRequestGenerator requestGenerator = new ReportRequestGenerator(reportParams.reportID);
                                    requestId = requestGenerator.createReportRequest();
                                    reportRequest = new ReportCreationRequest(requestId);
                                    if (!isOnDemandRequest) {
                                        if (advancedReportBuilder != null) {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, advancedReportBuilder.reportsArchiver);
                                        } else {
                                        ReportsDataStore.getInstance().mapReportsArchiver(requestId, this);
                                        }   
                                    }
                                } else {
                                    requestId = reportRequest.getRequestId();
                                }
                                QueryMetaData queryMetaData = createQueryMetaData(requestId);
                                archiveQueryService = new ForecastDataArchivingService(queryMetaData);
                                isStandardArchiveTablesMap.put(dynamicTableType, Boolean.FALSE);
                                String tempArchiveTable = archiveQueryService.startTempArchiveProcessForecastReport();
                                dynamicTablesList = new ArrayList<>();
                                dynamicTablesList.add(tempArchiveTable);
                                dynamicTables.put(dynamicTableType, dynamicTablesList);
                     break;
                 }
            }
            if(dynamicTables == null || dynamicTables.isEmpty()) {
                return null;
            }
            return dynamicTables;
        } catch (Exception e) {
            logger.warning("Exception occurred while getTables, message : " + e.getMessage());
            logger.throwing(e);
        }
        return null;
    }

    /**
     * Builds the inventory filter criteria; opMObjectFilter[0] is set to true when an OpManagerObject filter is present.
     */
    private String getInventoryFilters(OnDemandReportBuilder builder, boolean[] opMObjectFilter) {
        QueryMetaData queryMetaData = builder.getQueryMetaData();
        StringBuffer inventoryFilterQuery = new StringBuffer("");
        Map<String, List<OnDemandReportFilterObject>> inventoryFilters = queryMetaData.getFiltersMap();
        if (inventoryFilters != null && !inventoryFilters.isEmpty()) {
            if (inventoryFilters.containsKey("OpManagerObject")) {
                opMObjectFilter[0] = true;
            }
            boolean isFirstTime = true;
            for (String tableName : inventoryFilters.keySet()) {
                List<OnDemandReportFilterObject> filters = inventoryFilters.get(tableName);
                for (OnDemandReportFilterObject eachFilter : filters) {
                    if (!isFirstTime) {
                        inventoryFilterQuery.append(" OR ");
                    }
                    isFirstTime = false;
                    String columnName = eachFilter.getTableName() + "." +eachFilter.getColumnName();
                    JSONArray valueArray = new JSONArray(eachFilter.getColumnValue());
                    if (eachFilter.getOperator().toLowerCase().contains("contains") || eachFilter.getOperator().toLowerCase().contains("with")) {
                        valueArray = AdvancedReportsUtil.getModifiedColumnValueArray(valueArray, eachFilter.getOperator());
                    }
                    AdvancedReportsUtil.formCriteria(eachFilter.getOperator(), inventoryFilterQuery, valueArray, columnName, eachFilter.getColumnType(), false);
                }
            }
        }
        return inventoryFilterQuery.toString();
    }

    /**
     * Runs a one-column count query and returns the first row's integer. It returns 0 when
     * validation rejects the query, when there is no row, or on an exception. The result set and
     * statement are closed in finally in every case.
     */
    private int getMOCountFromTable(String qry)  {
        int count = 0;
        if (checkForSQLInjection(qry)) {
            return count;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(qry);
            rs = ps.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception e) {
            logger.warning("Exception occurred while getMOCountFromTempTable, message : " + e.getMessage());
            e.printStackTrace();
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return count;
    }

    /**
     * Returns true when the report has no inventory filters, or when the stored MOID set contains
     * every MOID the filters match now. Each successful query replaces the stored set. Example:
     * stored {1,2,3} and now {1,2} gives true; now {1,4} gives false. The first call with filters
     * gives false because the stored set starts empty.
     */
    public boolean checkAndUpdateMOIDCache() {
        boolean isValid = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            Map<String, List<OnDemandReportFilterObject>> inventoryFilters = new HashMap<>();
            // The false flag only fills the local map and writes nothing to queryMetaData, which
            // may still be null when the constructor calls this.
            setAdvancedReportCriteria(inventoryFilters, false);
            if (!inventoryFilters.isEmpty()) {
                HashSet<Long> validMOIDs = new HashSet<>();
                StringBuffer query = new StringBuffer("SELECT MOID FROM MANAGEDOBJECT ");
                if (inventoryFilters.containsKey("OpManagerObject")) {
                    query.append(" INNER JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME ");
                }
                String inventoryFilterQuery = parseInventoryFilters(inventoryFilters);
                if (!inventoryFilterQuery.isEmpty()) {
                    query.append(" WHERE ").append(inventoryFilterQuery);
                }
                logger.fine("[ReportsArchiver]: Validate MOID Query : " + query);
                if (checkForSQLInjection(query.toString())) {
                    // A rejected query returns false and leaves the stored MOID set unchanged.
                    return isValid;
                }
                ps = ConnectionPool.getInstance().getPreparedStatement(query.toString());
                rs = ps.executeQuery();
                while (rs.next()) {
                    validMOIDs.add(Long.valueOf(rs.getObject("MOID").toString()));
                }
                Set<Long> moIDList = getMoIDList();
                if (moIDList != null && !moIDList.isEmpty()) {
                    if (moIDList.containsAll(validMOIDs)) {
                        isValid = true;
                    }
                }
                setMoIDList(validMOIDs);
            } else {
                isValid = true;
            }
        } catch (Exception e) {
                logger.warning("Exception occurred while validateMOID, message : " + e.getMessage());
                logger.throwing(e);
                return false;
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        } 
        return isValid;       
    }

    /**
     * True means the query must not run: either QueryUtil's validation answered with an
     * ErrorMessage key, or the validation itself threw.
     */
    private boolean checkForSQLInjection(String query) {
        try {
            Map responseMap = QueryUtil.getInstance().queryValidation(query, true);
            if ((responseMap.containsKey("ErrorMessage"))) {
                logger.info("Unauthorized Query, response map is  : " + responseMap);
                return true;
            }
        } catch (Exception e) {
            logger.warning("Exception during SQL Injection Check, Message : " + e.getMessage());
            logger.throwing(e);
            return true;
        }
        return false;
    }

    /**
     * Builds the same OR expression as getInventoryFilters, but from a map the caller passes in
     * instead of the on-demand builder's metadata.
     */
    private String parseInventoryFilters(Map<String, List<OnDemandReportFilterObject>> inventoryFilters) {
        StringBuffer inventoryFilterQuery = new StringBuffer("");
        if (inventoryFilters != null && !inventoryFilters.isEmpty()) {
            boolean isFirstTime = true;
            for (String tableName : inventoryFilters.keySet()) {
                List<OnDemandReportFilterObject> filters = inventoryFilters.get(tableName);
                for (OnDemandReportFilterObject eachFilter : filters) {
                    if (!isFirstTime) {
                        inventoryFilterQuery.append(" OR ");
                    }
                    isFirstTime = false;
                    String columnName = eachFilter.getTableName() + "." + eachFilter.getColumnName();
                    JSONArray valueArray = new JSONArray(eachFilter.getColumnValue());
                    if (eachFilter.getOperator().toLowerCase().contains("contains") || eachFilter.getOperator().toLowerCase().contains("with")) {
                        valueArray = AdvancedReportsUtil.getModifiedColumnValueArray(valueArray, eachFilter.getOperator());
                    }
                    AdvancedReportsUtil.formCriteria(eachFilter.getOperator(), inventoryFilterQuery, valueArray, columnName, eachFilter.getColumnType(), false);
                }
            }
        }
        return inventoryFilterQuery.toString();
    }

    /**
     * Builds metadata with request id -1. The flag chooses between the on-demand branch and the
     * plain branch.
     */
    public QueryMetaData createQueryMetaData(boolean isOnDemandRequest) {
        return createQueryMetaData(-1L, isOnDemandRequest);
    }

    /**
     * Used by the archive branches of getTables: builds plain, non-on-demand metadata for the
     * given request id.
     */
    public QueryMetaData createQueryMetaData(Long requestId) {
        return createQueryMetaData(requestId, false);
    }

    /**
     * Builds metadata and also stores it in the queryMetaData field, which the helpers below write
     * into. Probe instances copy central's metadata under the new request id. Plain requests use
     * the params and the current table list. Central on-demand requests also gather group MOIDs
     * and report-type extras. After that, advanced or standard specifics are layered on.
     */
    public QueryMetaData createQueryMetaData(Long requestId, boolean isOnDemandRequest) {
        if (odReportBuilder != null) {
            // The probe path returns early, so none of the module, filter or data-source settings
            // below are applied to central's copy.
            queryMetaData = new QueryMetaData(queryMetaDataFromCentral, requestId.longValue());
            queryMetaData.setDynamicTablesList(dynamicTablesList);
            queryMetaData.setReportParams(reportParams);
            queryMetaData.setDataSourceType(reportDataSourceType);
            return queryMetaData;
        }
        if (!isOnDemandRequest) {
            queryMetaData = new QueryMetaData(reportParams, dynamicTablesList, requestId, reportDataSourceType);
        } else {
            // The group id is zeroed on the params (the clone), so the probe query is not limited
            // by group. The saved value is expanded here into child group ids and then into MOIDs.
            // A later call on the same params would see 0.
            long logicalGroupId = reportParams.logicalGroupId;
            reportParams.logicalGroupId = 0;
            queryMetaData = new QueryMetaData(reportParams, reportDataSourceType);
            if(reportParams.businessRuleID != null && !reportParams.businessRuleID.isEmpty()) {
                queryMetaData.setBusinessHourRuleConfig(ReportUtil.businessHour.get(reportParams.businessRuleID));
                reportParams.businessHourRuleConfig = ReportUtil.businessHour.get(reportParams.businessRuleID);
            }
            List<Long> centralGroupMos = new ArrayList<>();
            String groups= null;
            // Interface reports expand interface child groups and pass false to
            // getMoidsForLogicalGroup. All other reports use device child groups and pass true.
            if ((reportParams.dataSource instanceof CapacityPlanningInterfaceReports) ||
                (reportParams.dataSource instanceof InterfacePeriodicReport)) {
                   groups = LogicalGroupUtil.getInstance().getInterfaceLogicalGroupChildGroups(logicalGroupId);
                   List<String> groupidArray = Arrays.asList(groups.split(","));
                   centralGroupMos.addAll(LogicalGroupUtil.getInstance().getMoidsForLogicalGroup(groupidArray, false));
               } else {
                   groups = LogicalGroupUtil.getInstance().getLogicalGroupChildGroups(logicalGroupId);
                   List<String> groupidArray = Arrays.asList(groups.split(","));
                   centralGroupMos.addAll(LogicalGroupUtil.getInstance().getMoidsForLogicalGroup(groupidArray, true));
               }
            queryMetaData.setCentralGroupMos(centralGroupMos);
            if(reportParams.archiverReportType != null){
                if(reportParams.archiverReportType.equalsIgnoreCase("CPReport")){
                    CapacityPlanningReports CPReports = new CapacityPlanningReports();
                    CPReports.setCPReportType(reportParams);
                    String CPReportType = CPReports.getCPReportType();
                    CapacityPlanningRuleData moduleData = CPReports.getRuleData(reportParams);
                    queryMetaData.setCpReportType(CPReportType);
                    queryMetaData.setModuleData(moduleData);
                    queryMetaData.setCPReportCentral(true);
                }
                if(reportParams.archiverReportType.equalsIgnoreCase("StorageReport")) {
                    String additionalCriteria =null;
                    try {
                        additionalCriteria = WidgetUtil.getAdditionalCriteria(reportParams.reportID);
                        queryMetaData.addAdditionalCriteria(additionalCriteria, "Performance");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                 if(reportParams.archiverReportType.equalsIgnoreCase("process")) {
                    String additionalCriteria =null;
                    try {
                        additionalCriteria = ReportUtil.getAdditionalCriteria(reportParams);
                        queryMetaData.addAdditionalCriteria(additionalCriteria, "process");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        // For advanced reports, the builder's monitor lists go into the metadata, and 95th data is
        // flagged for module "1" (stats) or "2" (interface). The builder's filters are copied in,
        // and a POLICYNAME IN clause is added when there are monitors.
        if (reportDataSourceType == 1 && advancedReportBuilder != null) {
            String moduleId = advancedReportBuilder.moduleId;
            queryMetaData.setModuleId(advancedReportBuilder.moduleId);
            queryMetaData.setPerfGroupList(advancedReportBuilder.perfGroupList);
            queryMetaData.setPerfMonitorsList(advancedReportBuilder.perfMonitorsList);
            queryMetaData.setResponseMonitorsList(advancedReportBuilder.responseMonitorsList);
            queryMetaData.setAvailMonitorsList(advancedReportBuilder.availMonitorsList);
            if ("1".equals(moduleId) && advancedReportBuilder.valueTypes.contains("95thPercentile")) {
                queryMetaData.setFetch95thData(true);
                queryMetaData.setPercentileValue(advancedReportBuilder.percentileValue);
            } else if ("2".equals(moduleId) && advancedReportBuilder.valueTypes.contains("95thPercentile")) {
                queryMetaData.setFetchIntf95thData(true);
                queryMetaData.setPercentileValue(advancedReportBuilder.percentileValue);
            }
            setAdvancedReportCriteria(queryMetaData.getFiltersMap(), true);
            String additionalCriteria = getReportAdditionalCriteriaForAdvancedReportDataSource();
            queryMetaData.addAdditionalCriteria(additionalCriteria,"Performance");
            if(queryMetaData.getResponseMonitorsList() != null && !queryMetaData.getResponseMonitorsList().isEmpty()) {
                queryMetaData.setInstanceNeededInQuery(true);
            }
            // Module "18" also needs the instance column on perf rows.
            if(moduleId.equals("18")) {
                queryMetaData.setInstanceNeededForPerf(true);
            }
        } else if (reportDataSourceType == 2) {
            if (advancedReportBuilder != null && "1".equals(advancedReportBuilder.moduleId) && advancedReportBuilder.valueTypes.contains("95thPercentile")) {
                queryMetaData.setFetch95thData(true);
                queryMetaData.setPercentileValue(advancedReportBuilder.percentileValue);
            } else if (advancedReportBuilder != null && "2".equals(advancedReportBuilder.moduleId) && advancedReportBuilder.valueTypes.contains("95thPercentile")) {
                queryMetaData.setFetchIntf95thData(true);
                queryMetaData.setPercentileValue(advancedReportBuilder.percentileValue);
            }
            // A criteria block stored for this report id turns on the stats fetch and is added as
            // a Performance criterion before the per-data-source settings.
            String reportAdditionalCriteria = getReportAdditionalCriteria();
            if(reportAdditionalCriteria != null) {
                queryMetaData.setFetchStatsData(true);
                queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
            }
            queryMetaData.setMOJoinNeeded(true);
            setAdditionalDataPerDataSource();
            // When all categories were selected, the category is cleared on the params the
            // metadata shares, so no category filter applies.
            boolean isAllCategoriesSelected = queryMetaData.getReportParams().onDemandReportAddnlParams != null && queryMetaData.getReportParams().onDemandReportAddnlParams.containsKey("isAllCategoriesSelected");
            if(isAllCategoriesSelected)
            {
                queryMetaData.getReportParams().category=null;
            }
        }
        return queryMetaData;
    }

    /**
     * Turns the builder's criteria JSON into filter objects keyed by table. Only module "1"
     * filters are read, from the managed-object and object-table components, and each column type
     * comes from the module's inventory data. advancedReportBuilder must be non-null. With the
     * flag set, joins, repType and datasourceName are also written to queryMetaData.
     */
    private void setAdvancedReportCriteria(Map<String, List<OnDemandReportFilterObject>> filtersMap, boolean setQueryMetaDataValues) {
        if (advancedReportBuilder.criteria != null) {
            JSONObject filters = new JSONObject(advancedReportBuilder.criteria);
            if (setQueryMetaDataValues) {
                queryMetaData.setAdvancedReportCriteria(advancedReportBuilder.criteria);
            }
             if (filters.has("filters") && advancedReportBuilder.moduleId.equals("1")) {
                JSONObject allInventoryFilters = (JSONObject)filters.get("filters");
                com.calvodex.opmanager.server.advancedreports.Module devicesModuleData = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(advancedReportBuilder.moduleId));
                if (allInventoryFilters.has(AdvReportsConstants.MANAGEDOBJECT_COMPONENT.toString())) {
                        JSONArray managedObjectFilters = (JSONArray)allInventoryFilters.get(AdvReportsConstants.MANAGEDOBJECT_COMPONENT.toString());
                        for(int i=0; i < managedObjectFilters.length();i++){
                            JSONObject eachFilter =  managedObjectFilters.getJSONObject(i);
                            String columnName = eachFilter.getString("columnName");
                            String operator = eachFilter.getString("operator");
                            String columnType =  devicesModuleData.componentData.get(AdvReportsConstants.MANAGEDOBJECT_COMPONENT).inventoryData.get(columnName).columnType;
                            OnDemandReportFilterObject filterObject = new OnDemandReportFilterObject(columnName, eachFilter.getJSONArray("value").toString(), "ManagedObject",columnType, operator);
                            // Filters for the same table go into one list, so a map key holds
                            // every filter on that table.
                            if (filtersMap.containsKey("ManagedObject")) {
                                filtersMap.get("ManagedObject").add(filterObject);
                            } else {
                                List<OnDemandReportFilterObject> filterObjects = new ArrayList<>();
                                filterObjects.add(filterObject);
                                filtersMap.put("ManagedObject",filterObjects);
                            }
                        }
                        if (setQueryMetaDataValues) {
                            queryMetaData.setMOJoinNeeded(true);
                        }
                    }
                    
                    if (allInventoryFilters.has(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID.toString())) {
                        JSONArray opManagerObjectFilters = (JSONArray) allInventoryFilters.get(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID.toString());
                        for (int i = 0; i < opManagerObjectFilters.length(); i++) {
                            JSONObject eachFilter = opManagerObjectFilters.getJSONObject(i);
                            String columnName = eachFilter.getString("columnName");
                            String columnType = devicesModuleData.componentData.get(AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID).inventoryData.get(columnName).columnType;
                            String operator = eachFilter.getString("operator");
                            OnDemandReportFilterObject filterObject = new OnDemandReportFilterObject(columnName, eachFilter.getJSONArray("value").toString(), "OpManagerObject", columnType, operator);
        
                            if (filtersMap.containsKey("OpManagerObject")) {
                                filtersMap.get("OpManagerObject").add(filterObject);
                            } else {
                                List<OnDemandReportFilterObject> filterObjects = new ArrayList<>();
                                filterObjects.add(filterObject);
                                filtersMap.put("OpManagerObject", filterObjects);
                            }
                        }
                        // An object-table filter adds that join for the Performance, Interface and
                        // Availability queries, and switches the MO join on only if no
                        // managed-object filter already did.
                        if (setQueryMetaDataValues) {
                            if (!filtersMap.containsKey("ManagedObject")) {
                                queryMetaData.setMOJoinNeeded(true);
                            }
                            queryMetaData.addAdditionalJoins("INNER JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME", "Performance");
                            queryMetaData.addAdditionalJoins("INNER JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME", "Interface");
                            queryMetaData.addAdditionalJoins("INNER JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME", "Availability");
                        }
                    }
             }
                // Any advanced report with criteria fetches stats data, except process reports.
                if (setQueryMetaDataValues && (reportParams.archiverReportType == null || !reportParams.archiverReportType.equalsIgnoreCase("process"))) {
                    queryMetaData.setFetchStatsData(true);
                }
        }
        if (setQueryMetaDataValues && reportParams.archiverReportType != null) {
            queryMetaData.setRepType(reportParams.archiverReportType);
        }
        if(setQueryMetaDataValues && reportParams.datasourceName != null){
            queryMetaData.setDatasourceName(reportParams.datasourceName);
        }
    }

    /**
     * Sets the fetch flags, criteria and joins that the report's data source needs. The instanceof
     * checks run in order and the first match wins. A data source or widget that is
     * ErrorsAndDiscardsReport or IntfUtilisation drops to the last else and fetches interface sum
     * data only. The numbered criteria and join keys are passed on as they are.
     */
    private void setAdditionalDataPerDataSource() {
        if(reportParams.dataSource instanceof  DiskSpaceReports){
            queryMetaData.setFetchStatsData(true);
            String reportAdditionalCriteria = "1";
            queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
            queryMetaData.setProcessLastPolledValue(true);
        } else if(reportParams.dataSource instanceof DiskSpaceUtilization){
            queryMetaData.setFetchStatsData(true);
            String reportAdditionalCriteria = "2";
            queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
            queryMetaData.setProcessLastPolledValue(true);
        } else if(reportParams.dataSource instanceof VPNReports){
            queryMetaData.setFetchStatsData(true);
            String additionalJoin = "3";
            queryMetaData.addAdditionalJoins(additionalJoin, "Performance");
            additionalJoin = "4";
            queryMetaData.addAdditionalJoins(additionalJoin, "Performance");
            queryMetaData.setProcessLastPolledValue(true);
            queryMetaData.setInstanceNeededInQuery(true);
        } else if(reportParams.dataSource  instanceof WanLinksUtilReport){
            queryMetaData.setFetchIntfRateData(true);
            queryMetaData.setFetchIntfSumData(true);
            queryMetaData.setFetchStatsData(true);
            queryMetaData.setFetchRespAndPktLoss(true);
            queryMetaData.setInstanceNeededInQuery(true);
            String reportAdditionalCriteria = "5";
            queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
            reportAdditionalCriteria = "6";
            queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Interface");
        } else if( !(reportParams.dataSource instanceof ErrorsAndDiscardsReport)
                   && !(reportParams.dataSource instanceof IntfUtilisation)
                    && !(reportParams.widgetDataSourceName instanceof ErrorsAndDiscardsReport)
                    && !(reportParams.widgetDataSourceName instanceof IntfUtilisation)) {
            if(reportParams.dataSource instanceof InterfaceReports){
                queryMetaData.setFetchIntfRateData(true);
                queryMetaData.setFetchIntfSumData(true);
                queryMetaData.setFetchIntf95thData(true);
            } else if(reportParams.dataSource  instanceof OverviewReports){
                // A deviceGraphsList without "All" enables only the kinds it names. A missing
                // list, or one containing "All", enables availability, response time, and the
                // three utilization criteria together.
                List deviceGraphList= null;
                if(reportParams.parameterMap != null && reportParams.parameterMap.containsKey("deviceGraphsList")){
                    deviceGraphList = (List)reportParams.parameterMap.get("deviceGraphsList");
                }
                if(deviceGraphList != null && !deviceGraphList.contains("All")){
                    if(deviceGraphList.contains("Availability")){
                        queryMetaData.setFetchAvailData(true);
                        // An availabilityGroupId of -1 means no group, so no availability join is
                        // added.
                        if(reportParams.availabilityGroupId != -1) {
                            String reportAdditionalCriteria  = AvailabilityQueryGenerator.getInstance().getTableJoinForAvailReports( reportParams.availabilityGroupId ) ;
                            queryMetaData.addAdditionalJoins(reportAdditionalCriteria, "Availability");
                        }
                    }
                    if(deviceGraphList.contains("Response Time") || deviceGraphList.contains("Packet Loss")){
                        queryMetaData.setFetchRespAndPktLoss(true);
                        queryMetaData.setInstanceNeededInQuery(true);
                        String reportAdditionalCriteria = "7";
                        queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "RESPONSETIME");
                    }
                    if(deviceGraphList.contains("Disk Utilization") || deviceGraphList.contains("CPU Utilization") || deviceGraphList.contains("Memory Utilization") ){
                        queryMetaData.setFetchStatsData(true);
                        String reportAdditionalCriteria = "8";
                        queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
                        reportAdditionalCriteria = "9";
                        queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
                        reportAdditionalCriteria = "10";
                        queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
                    }
                } else {
                   queryMetaData.setFetchAvailData(true);
                   queryMetaData.setFetchStatsData(true);
                   queryMetaData.setFetchRespAndPktLoss(true);
                   queryMetaData.setInstanceNeededInQuery(true);
                   String reportAdditionalCriteria = "7";
                   queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "RESPONSETIME");
                   reportAdditionalCriteria = "8";
                   queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
                   reportAdditionalCriteria = "9";
                   queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
                   reportAdditionalCriteria = "10";
                   queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "Performance");
                   if(reportParams.availabilityGroupId != -1) {
                        reportAdditionalCriteria  = AvailabilityQueryGenerator.getInstance().getTableJoinForAvailReports( reportParams.availabilityGroupId ) ;
                        queryMetaData.addAdditionalJoins(reportAdditionalCriteria, "Availability");
                   }
                }
             } else if((reportParams.dataSource instanceof ResponseTimeReports) || reportParams.widgetDataSourceName instanceof ResponseTimeReports) {
                 queryMetaData.setMOJoinNeeded(false);
                 queryMetaData.setFetchRespAndPktLoss(true);
                 queryMetaData.setInstanceNeededInQuery(true);
                 try {
                     String instance =new ResponseTimeReports().getInstance(reportParams);
                     String reportAdditionalCriteria = null;
                     if(instance == null) {
                         reportAdditionalCriteria = "25";
                     } else {
                         reportAdditionalCriteria = " INSTANCE = '" + escapeSqlLiteral(instance) + "'";
                     }
                     if(reportParams.widgetDataSourceName instanceof ResponseTimeReports) {
                         Long moId = ReportUtil.getInstance().getWidgetMOIDForReportID(reportParams.reportID);
                         // getWidgetMOIDForReportID returns -1 when the widget has no MOID.
                         // Otherwise the MO join is switched back on and the MOID clause is ANDed
                         // to the instance criterion.
                         if(moId != -1) {
                             queryMetaData.setMOJoinNeeded(true);
                             reportAdditionalCriteria = reportAdditionalCriteria + " AND " + "MANAGEDOBJECT.MOID=" + moId;
                         }
                     }
                     queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "RESPONSETIME");
                 } catch (Exception e) {
                     logger.warning("Exception occurred while getting additional criteria for ResponseTimeReports, message : " + e.getMessage());
                     logger.throwing(e);
                }
             } else if((reportParams.dataSource instanceof URLResponseTimeReports) || reportParams.widgetDataSourceName instanceof URLResponseTimeReports) {
                 queryMetaData.setMOJoinNeeded(false);
                 queryMetaData.setFetchRespAndPktLoss(true);
                 queryMetaData.setInstanceNeededInQuery(true);
                 String reportAdditionalCriteria = "26";
                 queryMetaData.addAdditionalCriteria(reportAdditionalCriteria, "RESPONSETIME");
             } else if ((reportParams.dataSource instanceof AvailabilityReports)||(reportParams.dataSource instanceof LBChildAvailabilityReports) || reportParams.widgetDataSourceName instanceof AvailabilityReports || (reportParams.widgetDataSourceName instanceof ElementAvailabilityWidgets) || (reportParams.widgetDataSourceName instanceof LeastAvailability) ||(reportParams.dataSource instanceof WANIPReports)) {
                 queryMetaData.setFetchAvailData(true);
                 // Interface availability widgets are forced onto the interface availability group
                 // before the group join is chosen.
                 if (reportParams.widgetDataSourceName instanceof InterfaceElementAvailabilityWidgets) {
                     reportParams.availabilityGroupId = AvailabilityQueryGenerator.INTERFACE_GROUP;
                 }
                 if(reportParams.availabilityGroupId != -1) {
                    String reportAdditionalCriteria  = AvailabilityQueryGenerator.getInstance().getTableJoinForAvailReports( reportParams.availabilityGroupId ) ;
                    if (reportAdditionalCriteria != null) {
                         queryMetaData.addAdditionalJoins(reportAdditionalCriteria,"Availability");
                    }
                     
                     boolean isAllServicesSelected = false;
                     if(reportParams.onDemandReportAddnlParams != null && reportParams.onDemandReportAddnlParams.containsKey("isAllServicesSelected")){
                         isAllServicesSelected = true;
                     }
                     if(!isAllServicesSelected){
                         // For group 24 or group 35, a widget's service type or process display
                         // name narrows the availability rows, unless the request marks every
                         // service or every process as selected.
                         if(reportParams.availabilityGroupId == 24) {
                            String type = ReportUtil.getInstance().getServiceTypeForWidgetID(reportParams.reportID);
                            if (type != null && !type.isEmpty()) {
                                queryMetaData.addAdditionalCriteria("MANAGEDOBJECT.TYPE='" + escapeSqlLiteral(type) +"'", "Availability");
                            }
                        }
                     }
                     boolean isAllProcessSelected = false;
                     if(reportParams.onDemandReportAddnlParams != null && reportParams.onDemandReportAddnlParams.containsKey("isAllProcessSelected")){
                         isAllProcessSelected = true;
                     }
                     if(!isAllProcessSelected){
                         if(reportParams.availabilityGroupId == 35) {
                            String processName = ReportUtil.getInstance().getProcessTypeForWidgetID(reportParams.reportID);
                            if (processName != null && !processName.isEmpty()) {
                                queryMetaData.addAdditionalCriteria("tab.DISPLAYNAME='" + escapeSqlLiteral(processName) +"'", "Availability");
                            }
                        }
                     }
                 }
                 if(reportParams.widgetDataSourceName instanceof ElementAvailabilityWidgets) {
                     try {
                            Long moId = ReportUtil.getInstance().getWidgetMOIDForReportID(reportParams.reportID);
                            if(moId != -1) {
                                queryMetaData.addAdditionalCriteria("MANAGEDOBJECT.MOID=" + moId, "Availability");
                        }
                     } catch (Exception e) {
                         logger.warning("Exception occurred while getting additional criteria for ElementAvailabilityWidgets, message : " + e.getMessage());
                         logger.throwing(e);                         
                     }
                 }
             } else if(reportParams.widgetDataSourceName instanceof DeviceIntfUtilization){
                 queryMetaData.setFetchIntfSumData(true);
                 try {
                     Long moId = ReportUtil.getInstance().getWidgetMOIDForReportID(reportParams.reportID);
                     if(moId != -1) {
                         queryMetaData.addAdditionalCriteria("MANAGEDOBJECT.MOID=" + moId, "RESPONSETIME");
                     }
                 } catch (Exception e) {
                     logger.warning("Exception occurred while getting additional criteria for DeviceIntfUtilization, message : " + e.getMessage());
                     logger.throwing(e);
                 }
             } else if((reportParams.widgetDataSourceName instanceof MonitorsReport)){
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setInstanceNeededForPerf(true);
                 // getGraphId returns -1 when the report has no graph. Otherwise, perf rows are
                 // joined through GRAPHTOPOLLMAP to that graph's poll ids.
                 long graphId = getGraphId(reportParams.reportID);
                 if(graphId!=-1){
                     queryMetaData.addAdditionalJoins(" INNER JOIN GRAPHTOPOLLMAP ON PolledData.ID="
              + "GRAPHTOPOLLMAP.POLLID AND GRAPHTOPOLLMAP.GRAPHID="+graphId,"Performance");
                 }
             } else if((reportParams.dataSource instanceof MonitorsReport)){
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setInstanceNeededForPerf(true);
             } else if((reportParams.dataSource instanceof InterfacePeriodicReport)){
                 queryMetaData.setFetchIntfSumData(true);
                 queryMetaData.setFetchIntfRateData(true);
                 queryMetaData.setTimeStampReprtData(true);
             } else if((reportParams.dataSource instanceof PeriodicReports)){
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setTimeStampReprtData(true);
             } else if ((reportParams.dataSource instanceof CapacityPlanningInterfaceReports) ||(reportParams.widgetDataSourceName instanceof CapacityPlanningInterfaceReports)){
                 queryMetaData.setFetchIntfSumData(true);
                 queryMetaData.setRepType("CPReport");
             } else if((reportParams.dataSource instanceof CapacityPlanningReports)|| (reportParams.widgetDataSourceName instanceof CapacityPlanningReports)){
                 // Capacity-planning reports fetch stats for device report types and interface
                 // sums for interface types. Both are tagged CPReport.
                 CapacityPlanningReports CPReports = new CapacityPlanningReports();
                 CPReports.setCPReportType(reportParams);
                 if(CapacityPlanningConstants.DEVICE_KEYS.contains(CPReports.cpReportType)){
                     queryMetaData.setFetchStatsData(true);
                 } else if (CapacityPlanningConstants.INTERFACE_KEYS.contains(CPReports.cpReportType)){
                    queryMetaData.setFetchIntfSumData(true);
                 }
                 queryMetaData.setRepType("CPReport");
             } else if ((reportParams.dataSource instanceof TopNStorageReport) || (reportParams.widgetDataSourceName instanceof TopNStorageWidget)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setInstanceNeededForPerf(true);
                 queryMetaData.setRepType("StorageReport");
             } else if (reportParams.dataSource instanceof IpslaTopCallPathsByLatency ||
                     (reportParams.widgetDataSourceName instanceof IPSLATopCallPathsByLatency)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaTopCallPathsByLatency");
             } else if (reportParams.dataSource instanceof IpslaTopCallPathsByJitter ||
                     (reportParams.widgetDataSourceName instanceof IPSLATopCallPathsByJitter)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaTopCallPathsByJitter");
             } else if (reportParams.dataSource instanceof IpslaTopCallPathsByMOS ||
                     (reportParams.widgetDataSourceName instanceof IPSLATopCallPathsByMOS)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaTopCallPathsByMOS");
             } else if (reportParams.dataSource instanceof IpslaTopCallPathsByRTT) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("WanRtt");
                 queryMetaData.setDatasourceName("IpslaTopCallPathsByRTT");
             } else if (reportParams.dataSource instanceof IpslaTopCallPathsByAvailability) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("WanRtt");
                 queryMetaData.setDatasourceName("IpslaTopCallPathsByAvailability");
             } else if (reportParams.dataSource instanceof IpslaTopCallPathsByPacketLoss ||
                     (reportParams.widgetDataSourceName instanceof IpslaTopCallPathsByPacketLoss)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaTopCallPathsByPacketLoss"); 
             } else if (reportParams.dataSource instanceof IpslaPacketLossReport ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaPacketLossReport"); 
             } else if (reportParams.dataSource instanceof IpslaJitterReportObject ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaJitterReportObject"); 
             } else if (reportParams.dataSource instanceof IpslaLatencyReportObject ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaLatencyReportObject"); 
             } else if (reportParams.dataSource instanceof IpslaRTTReportObject ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaRTTReportObject"); 
             } else if (reportParams.dataSource instanceof IpslaMOSReportObject ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaMOSReportObject"); 
             } else if (reportParams.dataSource instanceof IpslaEchoRttReport ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("WanRtt");
                 queryMetaData.setDatasourceName("IpslaEchoRttReport"); 
             } else if (reportParams.dataSource instanceof IpslaEchoSLAViolation ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("WanRtt");
                 queryMetaData.setDatasourceName("IpslaEchoSLAViolation"); 
             } else if (reportParams.dataSource instanceof IpslaTopCallPathsBySLA ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("WanRtt");
                 queryMetaData.setDatasourceName("IpslaTopCallPathsBySLA"); 
             } else if (reportParams.dataSource instanceof IpslaEchoErrorsReport ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("WanRtt");
                 queryMetaData.setDatasourceName("IpslaEchoErrorsReport"); 
             } else if (reportParams.dataSource instanceof IpslaVoipErrorsReport ) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("voip");
                 queryMetaData.setDatasourceName("IpslaVoipErrorsReport"); 
             } else if ((reportParams.dataSource instanceof CapacityPlanningWidget)||(reportParams.widgetDataSourceName instanceof CapacityPlanningWidget)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setDatasourceName("CapacityPlanningWidget"); 
             } else if ((reportParams.dataSource instanceof ProcessReport)||(reportParams.widgetDataSourceName instanceof ProcessReport)) {
                 queryMetaData.setFetchProcessData(true);
                 queryMetaData.setDatasourceName("ProcessReport"); 
             } else if ((reportParams.dataSource instanceof ForecastReport)){
                 queryMetaData.setFetchForecastData(true);
                 queryMetaData.setDatasourceName("ForecastReport"); 
             } else if ((reportParams.dataSource instanceof LBConsolidatedReports)){
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setDatasourceName("LBConsolidatedReports"); 
                 queryMetaData.setRepType("lbConsolidated");
                 queryMetaData.setInstanceNeededInQuery(true);
                 queryMetaData.setInstanceNeededForPerf(true);
             } else if ((reportParams.dataSource instanceof DiskForecastByUsage)){
                 queryMetaData.setFetchForecastData(true);
                 queryMetaData.setDatasourceName("DiskForecastByUsage"); 
             } else if ((reportParams.dataSource instanceof StorageForecastReport)||(reportParams.widgetDataSourceName instanceof StorageForecastWidget)){
                 queryMetaData.setFetchForecastData(true);
                 queryMetaData.setRepType("storageForecast");
                 queryMetaData.setDatasourceName("StorageForecastReport");
             }  else if ((reportParams.dataSource instanceof ForecastTrendReports)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("MonitorTrend");
                 queryMetaData.setDatasourceName("ForecastTrendReports");
                 // Trend reports pass isDaily and the timestamp flag on to the metadata.
                 // Storage-device reports below pass isDaily too, but turn the timestamp flag off.
                 queryMetaData.setDaily(reportParams.isDaily);
                 queryMetaData.setTimeStampReprtData(true); 
             } else if (reportParams.dataSource instanceof StorageReports) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("storageDeviceReport");
                 queryMetaData.setDatasourceName("StorageReports");
                 queryMetaData.setDaily(reportParams.isDaily);
                 queryMetaData.setTimeStampReprtData(false);
                 queryMetaData.setInstanceNeededInQuery(true);
                 queryMetaData.setInstanceNeededForPerf(true);
             } else if ((reportParams.dataSource instanceof GrowthTrendReport)||(reportParams.widgetDataSourceName instanceof StorageGrowthTrendWidget)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setRepType("GrowthTrendReport");
                 queryMetaData.setDatasourceName("GrowthTrendReport");
             } else if ((reportParams.dataSource instanceof GPUHealthSummaryReport)||
                        (reportParams.dataSource instanceof GPUUtilizationReport)||
                        (reportParams.dataSource instanceof GPUTemperatureReport)||
                        (reportParams.dataSource instanceof GPUPowerConsumptionReport)||
                        (reportParams.dataSource instanceof GPUMemoryUsageReport)||
                        (reportParams.dataSource instanceof GPUFanSpeedReport)||
                        (reportParams.widgetDataSourceName instanceof GPUDashboardWidgets)) {
                 queryMetaData.setFetchStatsData(true);
                 queryMetaData.setInstanceNeededForPerf(true);
                 queryMetaData.setInstanceNeededInQuery(true);
             }
         } else {
            // The interface error/discard and utilisation sources land here and fetch only
            // interface sum data.
            queryMetaData.setFetchIntfSumData(true);
        }
    }
    
    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal; for example
     * "it's" becomes "it''s". Null passes through unchanged.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up the report's MonitorReport row, inner-joined to GRAPHDETAILS on GRAPHID, and
     * returns that GRAPHID. It returns -1 when no row matches or the query fails.
     */
    private long getGraphId(long reportID) {
        long graphId=-1;
        SelectQuery sqi = new SelectQueryImpl(new Table("MonitorReport"));
        sqi.addSelectColumn(new Column("MonitorReport", "*"));
        sqi.addSelectColumn(new Column("GRAPHDETAILS", "*"));
        sqi.addJoin(new Join("MonitorReport", "GRAPHDETAILS", new String[]{"GRAPHID"}, new String[]{"GRAPHID"}, Join.INNER_JOIN));
        sqi.setCriteria(new Criteria(new Column("MonitorReport", "REPORTID"), Long.valueOf(reportID), Criteria.EQUAL));
        try {
            DataObject monDO     = DataAccess.get(sqi);
            Row        monRow    = monDO.getRow("MonitorReport");
            if(monRow!=null){
                graphId = Long.parseLong(monRow.get("GRAPHID").toString());
            }
        } catch (Exception dae) {
            logger.warning("Exception while fetching graphid for reportid : "+reportID);
            logger.throwing(dae);
        }
        return graphId;
    }

    /**
     * Classifies the current table list by substrings in its first name, giving 1, 2 or 3. An
     * empty list makes get(0) throw.
     */
    private int getDynamicTableType() {
        String dynamicTable = dynamicTablesList.get(0);
        if (dynamicTable.contains("STATSTDATA")) {
            return 1;
        } else if (dynamicTable.contains("ELEMENTAVAILABILITY")) {
            return 2;
        } else {
            return 3;
        }
    }
    
    /**
     * Returns the CRITERIABLOCK of the first ReportAdditionalCriteria row for this report id. It
     * returns null when there is no row or the lookup fails.
     */
    private String getReportAdditionalCriteria() {
        try {
            long reportId=reportParams.reportID;
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ReportAdditionalCriteria"));
            selectQuery.addSelectColumn(new Column("ReportAdditionalCriteria", "*"));
            selectQuery.setCriteria(new Criteria(new Column("ReportAdditionalCriteria", "REPORTID"), Long.valueOf(reportId), Criteria.EQUAL));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject.isEmpty()) {
                return null;
            } else {
                Row additionalCriteriaRow = dataObject.getRow("ReportAdditionalCriteria");
                return additionalCriteriaRow.get("CRITERIABLOCK").toString();
            }
        } catch (Exception e) {
            logger.info("Exception occurred while fetching additionalCriteria for ReportId: " + reportParams.reportID);
            logger.throwing(e);
        }
        return null;
    }

    /**
     * Builds a POLICYNAME IN clause with one placeholder for each distinct monitor name, taken
     * from the monitor list and the policies of the perf groups. Values are not bound here.
     * Modules 5 and above, and reports without monitors, get null.
     */
    private String getReportAdditionalCriteriaForAdvancedReportDataSource() {
        try {
            StringBuffer additionalCriteria = new StringBuffer(" PD.POLICYNAME IN (");
            Integer moduleId = Integer.parseInt(queryMetaData.getModuleId());
            if(moduleId >= 5)
            {
            	return null;
            }
            // A HashSet removes duplicates, so a monitor that is both listed directly and reached
            // through a perf group gets one placeholder.
            HashSet performanceMonitorNames = new HashSet();
            if(queryMetaData.getPerfMonitorsList() != null && !queryMetaData.getPerfMonitorsList().isEmpty()){
                performanceMonitorNames.addAll(queryMetaData.getPerfMonitorsList());
            }
            if(queryMetaData.getPerfGroupList() != null && !queryMetaData.getPerfGroupList().isEmpty()){
                 Map<String,List<String>> perfGroupVsPolicyNames = GraphInfoDBUtil.getInstance().getPolicyNamesForPerfGroupsIds(queryMetaData.getPerfGroupList());
                 for(String perfGroupId : perfGroupVsPolicyNames.keySet()) {
                     performanceMonitorNames.addAll(perfGroupVsPolicyNames.get(perfGroupId));
                 }
            }
            if(performanceMonitorNames.isEmpty()) {
                return null;
            }
            for(Object eachPerfMonitor:performanceMonitorNames) {
                additionalCriteria.append("?,");
            }
            // Replaces the trailing comma with a closing parenthesis. For names {a, b, c}, the
            // result is " PD.POLICYNAME IN (?,?,?)".
            additionalCriteria.replace(additionalCriteria.length()-1, additionalCriteria.length(),")");
            return additionalCriteria.toString();
        } catch (Exception e) {
            logger.info("Exception occurred while fetching additionalCriteria- advanced reports datasource for ReportId and Reportname " + reportParams.reportID);
            logger.throwing(e);
        }
        return null;
    }
    
    /**
     * Defaults: extra time filters on, no table alias, no null filter.
     */
    public String getTimeBlock(String dynamicTableType, List<String> preparedStatementTypes, List<Object> preparedStatementValues){
        return getTimeBlock(dynamicTableType, preparedStatementTypes, preparedStatementValues, true, null);
    }

    public String getTimeBlock(String dynamicTableType, List<String> preparedStatementTypes, List<Object> preparedStatementValues, String tableAlias){
        return getTimeBlock(dynamicTableType, preparedStatementTypes, preparedStatementValues, true, tableAlias);
    }
    
    public String getTimeBlock(String dynamicTableType, List<String> preparedStatementTypes, List<Object> preparedStatementValues, boolean addAdditionalTimeFilters){
        return getTimeBlock(dynamicTableType, preparedStatementTypes, preparedStatementValues, addAdditionalTimeFilters, null);
    }

    public String getTimeBlock(String dynamicTableType, List<String> preparedStatementTypes, List<Object> preparedStatementValues, boolean addAdditionalTimeFilters, String tableAlias){
        return getTimeBlock(dynamicTableType, preparedStatementTypes, preparedStatementValues, addAdditionalTimeFilters, tableAlias, false);
    }
    
    /**
     * For a type marked standard, returns a time-range filter on that type's time column from
     * ReportUtil. For any other type, returns "REQUESTID=?" when a request id exists; null means
     * no filter applies. With both lists given, the type LONG and the request id are appended to
     * them as a prepared-statement pair. Otherwise the id is written inline, so request id 42
     * gives "REQUESTID=42".
     */
    public String getTimeBlock(String dynamicTableType, List<String> preparedStatementTypes, List<Object> preparedStatementValues, boolean addAdditionalTimeFilters, String tableAlias, boolean isNullFilterNeeded){
        if(isStandardArchiveTablesMap.containsKey(dynamicTableType) && isStandardArchiveTablesMap.get(dynamicTableType).booleanValue()) {
            boolean isAvail = false;
            boolean isMillis = false;
            String columnName = null;
            TimeObject timeObj;
            switch (dynamicTableType) {
                case "STATSDATA":
                    columnName = "TTIME";
                    if(tableAlias != null) {
                        columnName = tableAlias + "." + columnName;
                    }
                    isMillis = true;
                    break;
                // AVAILDATA first overwrites the params' start and end times with the range
                // AvailRepGenerator computes, so later users of reportParams.time see the adjusted
                // range.
                case "AVAILDATA":
                    timeObj = AvailRepGenerator.getInstance().constructTimeQuery(reportParams);
                    reportParams.time.startTime = timeObj.startTime.getTime();
                    reportParams.time.endTime = timeObj.endTime.getTime();
                    columnName = "COLLECTIONTIME";
                    if(tableAlias != null) {
                        columnName = tableAlias + "." + columnName;
                    }
                    // Daily availability tables (not hourly) are passed as isAvail, which changes
                    // how ReportUtil builds the time range.
                    isAvail = !isHourlyTable;
                    break;
                case "INTFDATA":
                    columnName = "COLLECTIONTIME";
                    if(tableAlias != null) {
                        columnName = tableAlias + "." + columnName;
                    }
                    break;
                default:
                    // Standard types other than these three, such as PROCESSDATA or
                    // VOIPWANRTTDATA, get no filter from here.
                    return null;
            }
            return ReportUtil.getTimeFilterBlock(reportParams, columnName, isAvail, isMillis, isNullFilterNeeded, addAdditionalTimeFilters);
        } else if(requestId != null && requestId != -1L &&  requestId != 0L) {
            StringBuffer filterQuery = new StringBuffer("");
            if(tableAlias != null) {
                filterQuery.append(tableAlias).append(".");
            }
            // Forecast queries read the request id through the ST qualifier. Without an alias, the
            // result is "ST.REQUESTID=?".
            if (dynamicTableType.equalsIgnoreCase("FORECASTDATA")){
                filterQuery.append("ST.");
            }
            filterQuery.append("REQUESTID").append("=");
            if (preparedStatementTypes != null && preparedStatementValues != null) {
                filterQuery.append("?");
                preparedStatementTypes.add("LONG");
                preparedStatementValues.add(requestId);
            } else {
                filterQuery.append(requestId);
            }
            return filterQuery.toString();
        }
        return null;
    }
    
    /**
     * A type with no entry counts as standard. For example, 95THTABLES is never added to the map,
     * so it always reports true.
     */
    public boolean isStandardArchiveTablePerType(String dynamicTableType) {
        return !(isStandardArchiveTablesMap.containsKey(dynamicTableType)) || isStandardArchiveTablesMap.get(dynamicTableType).booleanValue();
    }
    
    /**
     * Only temp tables built by this server need the special formula. Tables returned by probes
     * for on-demand runs do not.
     */
    public boolean isSpecialFormulaRequired(String dynamicTableType) {
        return !isStandardArchiveTablePerType(dynamicTableType) && !isOnDemandRequest;
    }
    
    public String getSpecialFormulaForTable(String dynamicTableType) {
        switch (dynamicTableType) {
            case "STATSDATA":
                // The STATSDATA temp table is read as TOTALVALUE divided by TOTALCOUNT. All other
                // types get null and use their normal column.
                return "(TOTALVALUE/TOTALCOUNT)";
        }
        return null;
    }

    public List<String> getDataAvailableProbeList() {
        // Returns the live list, so callers that change it also change the list
        // initODRequestInCentralForSpecificProbes passes on to getProbeNames.
        return dataAvailableProbeList;
    }
    
    public void setDataAvailableProbeList(List<String> dataAvailableProbeList) {
        this.dataAvailableProbeList = dataAvailableProbeList;
    }

    public void clearAvailableProbeList() {
        // The list can be null when the on-demand cache handed back none.
        if(dataAvailableProbeList != null) {
            dataAvailableProbeList.clear();
        }
    }
    
    public void setWebsocketSessionId(String sessionId) {
        this.webSocketSessionId = sessionId;
    }

    public ReportParams getReportParams() {
        return reportParams;
    }

    public OnDemandReportBuilder getOdReportBuilder() {
        return odReportBuilder;
    }

    /**
     * @return the isHourlyTable
     */
    public boolean isHourlyTable() {
        return isHourlyTable;
    }


    public boolean isViewLogs() {
        return viewLogs;
    }

    public void setViewLogs(boolean viewLogs) {
        this.viewLogs = viewLogs;
    }

    public Set<Long> getMoIDList() {
        // Returns the stored set itself, which checkAndUpdateMOIDCache compares against the MOIDs
        // that match now.
        return moIDList;
    }

    public void setMoIDList(Set<Long> moIDList) {
        this.moIDList = moIDList;
    }

    public List<Map<String, String>> getLogEntries() {
        return logEntries;
    }

    public void setLogEntries(List<Map<String, String>> logEntries) {
        this.logEntries = logEntries;
    }
    
    public void removeDataAvailableForProbe(String probeName) {
    	// Removes the first entry with that probe name, so a probe listed twice stays listed once.
    	dataAvailableProbeList.remove(probeName);
    }

    @Override
    public String toString() {
        // Includes the request, the table list and the params, which helps when logs have to be
        // matched to a request id.
        return "ReportsArchiver{" + "reportDataSourceType=" + reportDataSourceType + ", reportParams=" + reportParams + ", advancedReportBuilder=" + advancedReportBuilder + ", dynamicTablesList=" + dynamicTablesList + ", logger=" + logger + ",reportRequest = '"+reportRequest+ "'}";    }
}
