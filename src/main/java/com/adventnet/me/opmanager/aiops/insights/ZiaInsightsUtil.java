/*
 * Turns a PolledData id and a period into per-instance statistics and localized sentences.
 * generateInsights first validates the id and reads the monitor's name and unit from the graph
 * tables. It takes the range from AnomalyUtil.getTimeRange and has getValues collect samples from
 * every daily raw table the range touches. getInsights then works on each series, oldest sample
 * first, and round and format prepare numbers and times for the messages. Validation failures and
 * an empty range come back as an error object, while database and parse failures are thrown.
 */
package com.adventnet.me.opmanager.aiops.insights;

import com.adventnet.me.opmanager.aiops.anomaly.utils.AnomalyUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Insights on one monitor (a PolledData row) over a period, from the raw statistics tables: its
 * minimum, maximum, average and latest value, when it peaked, whether it rose or fell (comparing
 * the first and last hourly, or daily, averages) and how many values were unusually high (over
 * the average plus three standard deviations), as figures and as sentences. With
 * showInstanceSpecific=true each instance gets its own insights. A failure is {"error": text}.
 */
public class ZiaInsightsUtil {

	private static final ZiaInsightsUtil INSTANCE = new ZiaInsightsUtil();
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * The percent change between the first and last bucket averages below which the trend counts
	 * as steady.
	 */
	private static final double STEADY_PERCENT = 10;

	public static ZiaInsightsUtil getInstance() {
		return INSTANCE;
	}

	/** requestProps: pollId, period (see AnomalyUtil.getTimeRange), fromTime, toTime, type, graphFilterType (hourly or daily), showInstanceSpecific. */
	public JSONObject generateInsights(Map<String, Object> requestProps) throws Exception {
		String pollId = (String) requestProps.get("pollId");
		// Only digits are accepted after trimming, so a signed id is invalid, and an id too long
		// for a long makes Long.parseLong throw. A null id gets the missing-parameter message.
		if (pollId == null || !pollId.trim().matches("[0-9]+")) {
			return new JSONObject().put("error", MessageFormat.format(NmsUtil.GetString(pollId == null ? "webclient.api.parametermissing" : "webclient.api.parameterinvalidvalue"), "pollId"));
		}
		List<Map<String, Object>> monitors = DBQueryUtil.query("SELECT pd.NAME, pd.AGENT, g.DISPLAYNAME, g.YAXISTEXT FROM PolledData pd LEFT JOIN GRAPHTOPOLLMAP m ON m.POLLID = pd.ID"
				+ " LEFT JOIN GraphDetails g ON g.GRAPHID = m.GRAPHID WHERE pd.ID = ?", Long.parseLong(pollId.trim()));
		if (monitors.isEmpty()) {
			return new JSONObject().put("error", MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "pollId"));
		}
		Properties range = AnomalyUtil.getInstance().getTimeRange((String) requestProps.get("period"), (String) requestProps.get("fromTime"), (String) requestProps.get("toTime"));
		long start = Long.parseLong(range.getProperty("startTime"));
		long end = Long.parseLong(range.getProperty("endTime"));
		Map<String, List<double[]>> series = getValues(Long.parseLong(pollId.trim()), start, end, "true".equalsIgnoreCase((String) requestProps.get("showInstanceSpecific")));
		if (series.isEmpty()) {
			return new JSONObject().put("error", NmsUtil.GetString("webclient.zia.insights.nodata"));
		}
		Map<String, Object> monitor = monitors.get(0);
		String name = monitor.get("displayname") == null ? (String) monitor.get("name") : (String) monitor.get("displayname");
		// The unit starts with a space so messages can put it straight after a number; the
		// response's unit field is trimmed.
		String unit = monitor.get("yaxistext") == null ? "" : " " + monitor.get("yaxistext");
		// Sets the bucket width for the trend: a day for daily, otherwise an hour (DAY / 24).
		long bucket = "daily".equalsIgnoreCase((String) requestProps.get("graphFilterType")) ? DAY : DAY / 24;
		JSONArray insights = new JSONArray();
		series.forEach((instance, values) -> insights.put(getInsights(name, unit, instance, values, bucket, start, end)));
		return new JSONObject().put("pollId", Long.parseLong(pollId.trim())).put("monitor", name).put("device", monitor.get("agent")).put("unit", unit.trim())
				.put("type", requestProps.get("type")).put("period", new JSONObject().put("from", format(start)).put("to", format(end))).put("insights", insights);
	}

	/** {time, value} pairs from the raw tables of the days in the range, oldest first, by instance ("" for all together). */
	private Map<String, List<double[]>> getValues(long pollId, long start, long end, boolean byInstance) throws Exception {
		Set<String> tables = new LinkedHashSet<>();
		// Steps one day at a time from start to a day past end, clamping each step to end. This
		// reaches the end day's table even when end falls earlier in its day than start. Example:
		// start Monday 10:00 and end Tuesday 09:00 visit Monday 10:00 and Tuesday 09:00, then stop
		// at Wednesday 10:00. The set drops a table reached twice.
		for (long day = start; day < end + DAY; day += DAY) {
			String table = ReportUtil.getInstance().getRawTableName(Math.min(day, end));
			// to_regclass gives null for a table that does not exist, so days without a raw table
			// are skipped instead of breaking the union.
			if (DBQueryUtil.getFirstValue("SELECT to_regclass(?)::text", table.toLowerCase()) != null) {
				tables.add("SELECT TTIME, VAL, INSTANCE FROM " + table + " WHERE POLLID = ? AND TTIME BETWEEN ? AND ? AND VAL IS NOT NULL");
			}
		}
		Map<String, List<double[]>> series = new LinkedHashMap<>();
		if (tables.isEmpty()) {
			return series;
		}
		List<Object> params = new ArrayList<>();
		// Each union part has three placeholders, so pollId, start and end are repeated once per
		// table, in the same order as the parts.
		tables.forEach(table -> params.addAll(List.of(pollId, start, end)));
		for (Map<String, Object> row : DBQueryUtil.query("SELECT v.TTIME, v.VAL, v.INSTANCE FROM (" + String.join(" UNION ALL ", tables) + ") v ORDER BY v.TTIME", params.toArray())) {
			// Without byInstance, or for a row with no instance, samples go under the empty key
			// and form a single series.
			String instance = byInstance && row.get("instance") != null ? (String) row.get("instance") : "";
			series.computeIfAbsent(instance, key -> new ArrayList<>()).add(new double[] {(Long) row.get("ttime"), (Double) row.get("val")});
		}
		return series;
	}

	private JSONObject getInsights(String name, String unit, String instance, List<double[]> values, long bucket, long start, long end) {
		double sum = 0;
		// values is never empty here, because getValues creates a list only when adding its first
		// sample.
		double[] peak = values.get(0);
		double min = peak[1];
		for (double[] value : values) {
			sum += value[1];
			min = Math.min(min, value[1]);
			// The strict > keeps the earliest sample when the maximum repeats.
			peak = value[1] > peak[1] ? value : peak;
		}
		double average = sum / values.size();
		double squares = 0;
		for (double[] value : values) {
			squares += (value[1] - average) * (value[1] - average);
		}
		// Uses the population standard deviation (divided by n), and a spike is a sample above
		// average + 3σ. Example: 10, 10, 10, 50 give average 20, σ ≈ 17.3 and a level of about 72,
		// so there is no spike.
		double spikeLevel = average + 3 * Math.sqrt(squares / values.size());
		long spikes = values.stream().filter(value -> value[1] > spikeLevel).count();
		Map<Long, double[]> buckets = new LinkedHashMap<>();
		values.forEach(value -> {
			// The bucket key is epoch time divided by the width, so hours and days line up with
			// UTC, not the server zone. Buckets keep the oldest-first order of the samples.
			double[] total = buckets.computeIfAbsent((long) value[0] / bucket, key -> new double[2]);
			total[0] += value[1];
			total[1]++;
		});
		List<double[]> averages = new ArrayList<>(buckets.values());
		double first = averages.get(0)[0] / averages.get(0)[1];
		double last = averages.get(averages.size() - 1)[0] / averages.get(averages.size() - 1)[1];
		// Example: bucket averages 50 then 60 give +20 (rising), and 50 then 47 give −6 (steady).
		// A first average of 0 gives 0, which avoids dividing by zero. With a single bucket, first
		// and last are the same, so the trend is steady.
		double change = first == 0 ? 0 : 100 * (last - first) / Math.abs(first);
		String trend = Math.abs(change) < STEADY_PERCENT ? "steady" : change > 0 ? "rising" : "falling";
		double latest = values.get(values.size() - 1)[1];
		String label = instance.isEmpty() ? name : name + " (" + instance + ")";

		JSONArray messages = new JSONArray();
		messages.put(MessageFormat.format(NmsUtil.GetString("webclient.zia.insights.average"), label, round(average), unit, format(start), format(end)));
		messages.put(MessageFormat.format(NmsUtil.GetString("webclient.zia.insights.peak"), round(peak[1]), unit, format((long) peak[0])));
		messages.put(MessageFormat.format(NmsUtil.GetString("webclient.zia.insights.trend." + trend), round(Math.abs(change))));
		if (spikes > 0) {
			messages.put(MessageFormat.format(NmsUtil.GetString("webclient.zia.insights.spikes"), String.valueOf(spikes), round(spikeLevel), unit));
		}
		// A latest value equal to the average counts as above.
		messages.put(MessageFormat.format(NmsUtil.GetString(latest >= average ? "webclient.zia.insights.latest.above" : "webclient.zia.insights.latest.below"), round(latest), unit));
		// average is sent rounded, parsed back from round's text, while minimum, maximum and
		// latest stay exact.
		JSONObject statistics = new JSONObject().put("samples", values.size()).put("minimum", min).put("maximum", peak[1]).put("average", Double.valueOf(round(average)))
				.put("latest", latest).put("peakTime", format((long) peak[0])).put("spikes", spikes);
		return new JSONObject().put("instance", instance).put("statistics", statistics).put("trend", trend).put("messages", messages);
	}

	private static String round(double value) {
		// Rounds to two decimals: 3.14159 becomes 314.159, then 314, then 3.14. The text always
		// has a decimal point, so 5 becomes 5.0.
		return String.valueOf(Math.round(value * 100) / 100.0);
	}

	private static String format(long time) {
		// Formats in the server's default zone. A fresh SimpleDateFormat is made on each call
		// because that class is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
