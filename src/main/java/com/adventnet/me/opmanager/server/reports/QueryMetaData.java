/*
 * Carries everything an archive service needs to read one request: report params, source tables,
 * request id, fetch flags and extra SQL fragments, mostly filled through setters after
 * construction. The archive services read getReportParams, getDynamicTablesList and getRequestId
 * from it. The copy constructor turns a central request into a probe's by taking every value of
 * the central object under the probe's own request id. Because it is Serializable, every object it
 * holds must also be serializable, or writeObject throws NotSerializableException.
 */
package com.adventnet.me.opmanager.server.reports;

import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportFilterObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one archive or probe request reads: the report params, the source tables, the request id,
 * the data source type (1 advanced report, 2 classic report or widget), which kinds of data to
 * fetch, the extra criteria and joins per kind ("Performance", "Interface", "Availability",
 * "RESPONSETIME", "process"), the 95th-percentile settings and the inventory filters. A lite-mode
 * central server sends it to its probes.
 */
public class QueryMetaData implements Serializable {

	/**
	 * The params are never copied, so changes to them are seen by every holder, including probe
	 * copies.
	 */
	private ReportParams reportParams;
	/**
	 * Null after the two-argument constructor until setDynamicTablesList is called. The interface
	 * and availability services read its first element, so it must then hold at least one table.
	 */
	private List<String> dynamicTablesList;
	/**
	 * Set to -1 by the two-argument constructor. There is no setter, so only a constructor can
	 * give a real request id.
	 */
	private long requestId;
	private int dataSourceType;
	private String repType;
	private String datasourceName;
	private String moduleId;
	private String advancedReportCriteria;
	private String percentileValue;
	private String cpReportType;
	private CapacityPlanningRuleData moduleData;
	/**
	 * Raw lists, empty by default, so the getters return null only if a setter stored null.
	 */
	private List perfGroupList = new ArrayList();
	private List perfMonitorsList = new ArrayList();
	private List responseMonitorsList = new ArrayList();
	private List availMonitorsList = new ArrayList();
	private List<Long> centralGroupMos = new ArrayList<>();
	private Map<String, String> businessHourRuleConfig;
	/**
	 * Has no setter; callers fill it through getFiltersMap.
	 */
	private Map<String, List<OnDemandReportFilterObject>> filtersMap = new HashMap<>();
	/**
	 * Keyed by kind, such as "Performance" or "process"; keys match exactly, so case matters.
	 */
	private Map<String, List<String>> additionalCriteria = new HashMap<>();
	private Map<String, List<String>> additionalJoins = new HashMap<>();
	/**
	 * All flags are false by default; the copy constructor takes each one from central.
	 */
	private boolean fetchStatsData, fetchAvailData, fetchIntfSumData, fetchIntfRateData, fetchIntf95thData, fetch95thData;
	private boolean fetchRespAndPktLoss, fetchProcessData, fetchForecastData, queryPerf95thData, queryIf95thData;
	private boolean instanceNeededInQuery, instanceNeededForPerf, moJoinNeeded, processLastPolledValue;
	private boolean timeStampReprtData, daily, cpReportCentral;

	/**
	 * requestId is a Long unboxed into the long field, so passing null throws
	 * NullPointerException.
	 */
	public QueryMetaData(ReportParams reportParams, List<String> dynamicTablesList, Long requestId, int dataSourceType) {
		this(reportParams, dataSourceType);
		this.dynamicTablesList = dynamicTablesList;
		this.requestId = requestId;
	}

	public QueryMetaData(ReportParams reportParams, int dataSourceType) {
		this.reportParams = reportParams;
		this.dataSourceType = dataSourceType;
		this.requestId = -1;
		// repType and the time-stamp flag start from the params; setRepType and
		// setTimeStampReprtData may change them later.
		this.repType = reportParams.archiverReportType;
		this.timeStampReprtData = reportParams.isTimeStampReport;
	}

	/** A copy of central's metadata for the probe's own request id. */
	public QueryMetaData(QueryMetaData central, long requestId) {
		// Delegating to the four-argument constructor resets repType and the time-stamp flag from
		// the params. The lines below then overwrite them with central's current values, so
		// settings changed on central after its construction carry over.
		this(central.reportParams, central.dynamicTablesList, requestId, central.dataSourceType);
		repType = central.repType;
		datasourceName = central.datasourceName;
		moduleId = central.moduleId;
		advancedReportCriteria = central.advancedReportCriteria;
		percentileValue = central.percentileValue;
		cpReportType = central.cpReportType;
		moduleData = central.moduleData;
		// Lists and maps are shared, not copied: adding a criterion or filter on the probe copy
		// also changes central, and the reverse.
		perfGroupList = central.perfGroupList;
		perfMonitorsList = central.perfMonitorsList;
		responseMonitorsList = central.responseMonitorsList;
		availMonitorsList = central.availMonitorsList;
		centralGroupMos = central.centralGroupMos;
		businessHourRuleConfig = central.businessHourRuleConfig;
		filtersMap = central.filtersMap;
		additionalCriteria = central.additionalCriteria;
		additionalJoins = central.additionalJoins;
		fetchStatsData = central.fetchStatsData;
		fetchAvailData = central.fetchAvailData;
		fetchIntfSumData = central.fetchIntfSumData;
		fetchIntfRateData = central.fetchIntfRateData;
		fetchIntf95thData = central.fetchIntf95thData;
		fetch95thData = central.fetch95thData;
		fetchRespAndPktLoss = central.fetchRespAndPktLoss;
		fetchProcessData = central.fetchProcessData;
		fetchForecastData = central.fetchForecastData;
		queryPerf95thData = central.queryPerf95thData;
		queryIf95thData = central.queryIf95thData;
		instanceNeededInQuery = central.instanceNeededInQuery;
		instanceNeededForPerf = central.instanceNeededForPerf;
		moJoinNeeded = central.moJoinNeeded;
		processLastPolledValue = central.processLastPolledValue;
		timeStampReprtData = central.timeStampReprtData;
		daily = central.daily;
		cpReportCentral = central.cpReportCentral;
	}

	/** Adds a criterion of the kind; null adds none. */
	public void addAdditionalCriteria(String criteria, String kind) {
		if (criteria != null) {
			// Order is kept and duplicates are not removed; each kind's list is created with its
			// first criterion.
			additionalCriteria.computeIfAbsent(kind, key -> new ArrayList<>()).add(criteria);
		}
	}

	/** Adds a join of the kind; null adds none. */
	public void addAdditionalJoins(String join, String kind) {
		if (join != null) {
			additionalJoins.computeIfAbsent(kind, key -> new ArrayList<>()).add(join);
		}
	}

	public List<String> getAdditionalCriteria(String kind) {
		// An absent kind gives a new empty list that is not stored, so adding to it changes
		// nothing; a present kind gives the live list.
		return additionalCriteria.getOrDefault(kind, new ArrayList<>());
	}

	public List<String> getAdditionalJoins(String kind) {
		// Follows the same rules as getAdditionalCriteria.
		return additionalJoins.getOrDefault(kind, new ArrayList<>());
	}

	public ReportParams getReportParams() { return reportParams; }
	public void setReportParams(ReportParams reportParams) { this.reportParams = reportParams; }
	public List<String> getDynamicTablesList() { return dynamicTablesList; }
	public void setDynamicTablesList(List<String> dynamicTablesList) { this.dynamicTablesList = dynamicTablesList; }
	public long getRequestId() { return requestId; }
	public int getDataSourceType() { return dataSourceType; }
	public void setDataSourceType(int dataSourceType) { this.dataSourceType = dataSourceType; }
	/**
	 * Uses the same test ReportsDataStore.mapReportsArchiver uses to treat the params' reportID as
	 * a widget id.
	 */
	public boolean isWidgetRequest() { return reportParams.widgetDataSourceName != null; }
	public String getRepType() { return repType; }
	public void setRepType(String repType) { this.repType = repType; }
	public String getDatasourceName() { return datasourceName; }
	public void setDatasourceName(String datasourceName) { this.datasourceName = datasourceName; }
	public String getModuleId() { return moduleId; }
	public void setModuleId(String moduleId) { this.moduleId = moduleId; }
	public String getAdvancedReportCriteria() { return advancedReportCriteria; }
	public void setAdvancedReportCriteria(String advancedReportCriteria) { this.advancedReportCriteria = advancedReportCriteria; }
	public String getPercentileValue() { return percentileValue; }
	public void setPercentileValue(String percentileValue) { this.percentileValue = percentileValue; }
	public void setCpReportType(String cpReportType) { this.cpReportType = cpReportType; }
	public void setModuleData(CapacityPlanningRuleData moduleData) { this.moduleData = moduleData; }
	public void setCPReportCentral(boolean cpReportCentral) { this.cpReportCentral = cpReportCentral; }
	public List getPerfGroupList() { return perfGroupList; }
	public void setPerfGroupList(List perfGroupList) { this.perfGroupList = perfGroupList; }
	public List getPerfMonitorsList() { return perfMonitorsList; }
	public void setPerfMonitorsList(List perfMonitorsList) { this.perfMonitorsList = perfMonitorsList; }
	public List getResponseMonitorsList() { return responseMonitorsList; }
	public void setResponseMonitorsList(List responseMonitorsList) { this.responseMonitorsList = responseMonitorsList; }
	public List getAvailMonitorsList() { return availMonitorsList; }
	public void setAvailMonitorsList(List availMonitorsList) { this.availMonitorsList = availMonitorsList; }
	public void setCentralGroupMos(List<Long> centralGroupMos) { this.centralGroupMos = centralGroupMos; }
	public void setBusinessHourRuleConfig(Map<String, String> businessHourRuleConfig) { this.businessHourRuleConfig = businessHourRuleConfig; }
	public Map<String, List<OnDemandReportFilterObject>> getFiltersMap() { return filtersMap; }
	public boolean isFetchStatsData() { return fetchStatsData; }
	public void setFetchStatsData(boolean fetch) { fetchStatsData = fetch; }
	public boolean isFetchAvailData() { return fetchAvailData; }
	public void setFetchAvailData(boolean fetch) { fetchAvailData = fetch; }
	public boolean isFetchIntfSumData() { return fetchIntfSumData; }
	public void setFetchIntfSumData(boolean fetch) { fetchIntfSumData = fetch; }
	public boolean isFetchIntfRateData() { return fetchIntfRateData; }
	public void setFetchIntfRateData(boolean fetch) { fetchIntfRateData = fetch; }
	public boolean isFetchIntf95thData() { return fetchIntf95thData; }
	public void setFetchIntf95thData(boolean fetch) { fetchIntf95thData = fetch; }
	public boolean isFetch95thData() { return fetch95thData; }
	public void setFetch95thData(boolean fetch) { fetch95thData = fetch; }
	public boolean isFetchRespAndPktLoss() { return fetchRespAndPktLoss; }
	public void setFetchRespAndPktLoss(boolean fetch) { fetchRespAndPktLoss = fetch; }
	public void setFetchProcessData(boolean fetch) { fetchProcessData = fetch; }
	public void setFetchForecastData(boolean fetch) { fetchForecastData = fetch; }
	public boolean isQueryPerf95thData() { return queryPerf95thData; }
	public void setQueryPerf95thData(boolean query) { queryPerf95thData = query; }
	public boolean isQueryIf95thData() { return queryIf95thData; }
	public void setQueryIf95thData(boolean query) { queryIf95thData = query; }
	public void setInstanceNeededInQuery(boolean needed) { instanceNeededInQuery = needed; }
	public void setInstanceNeededForPerf(boolean needed) { instanceNeededForPerf = needed; }
	public boolean isMOJoinNeeded() { return moJoinNeeded; }
	public void setMOJoinNeeded(boolean needed) { moJoinNeeded = needed; }
	public void setProcessLastPolledValue(boolean last) { processLastPolledValue = last; }
	public boolean isTimeStampReprtData() { return timeStampReprtData; }
	public void setTimeStampReprtData(boolean timeStamp) { timeStampReprtData = timeStamp; }
	public void setDaily(boolean daily) { this.daily = daily; }
}
