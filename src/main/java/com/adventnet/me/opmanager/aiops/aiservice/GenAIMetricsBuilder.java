/*
 * Aggregates alarm maps into an ordered map for an AI prompt. Both entry points end in fromList,
 * which counts the alarms, derives a time window from modTimeLong, and runs one count-and-sort
 * helper over four fields for shares and over displayName for repeats. count turns every value
 * into a string key, with null as Unknown, and orders the keys by descending count. breakdown
 * divides each count by the number of values, nulls included.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Exact counts and percentages of a set of alarms, computed on the server so that the AI does not
 * have to count: Total Alerts, Time Window, By Severity, By Category, By Event Type, By Technician
 * and Repeated Devices. Each breakdown maps a value to its Count and Percentage, most frequent
 * first.
 */
public class GenAIMetricsBuilder {

	/** The aggregates of alarms keyed by id (as AlarmApiUtil.getAlarmSummary gives several). */
	public static Map<String, Object> fromKeyedJson(JSONObject alarms) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String key : alarms.keySet()) {
			// Entries whose value is not a JSON object are skipped, so they count in neither Total
			// Alerts nor any share.
			JSONObject alarm = alarms.optJSONObject(key);
			if (alarm != null) {
				rows.add(alarm.toMap());
			}
		}
		return fromList(rows);
	}

	/** The aggregates of alarm rows; empty when there are none. */
	public static Map<String, Object> fromList(List<? extends Map<String, Object>> alarms) {
		Map<String, Object> metrics = new LinkedHashMap<>();
		if (alarms.isEmpty()) {
			return metrics;
		}
		metrics.put("Total Alerts", alarms.size());
		List<Long> times = new ArrayList<>();
		alarms.forEach(alarm -> {
			// Alarms without a numeric modTimeLong still count in the totals but do not widen the
			// window; if no alarm has one, Time Window is left out.
			if (alarm.get("modTimeLong") instanceof Number) {
				times.add(((Number) alarm.get("modTimeLong")).longValue());
			}
		});
		if (!times.isEmpty()) {
			// Times are formatted in the server's default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Map<String, Object> window = new LinkedHashMap<>();
			window.put("From", format.format(new Date(times.stream().min(Long::compare).get())));
			window.put("To", format.format(new Date(times.stream().max(Long::compare).get())));
			metrics.put("Time Window", window);
		}
		String[][] breakdowns = {{"By Severity", "statusStr"}, {"By Category", "category"}, {"By Event Type", "eventtype"}, {"By Technician", "technician"}};
		for (String[] breakdown : breakdowns) {
			metrics.put(breakdown[0], breakdown(values(alarms, breakdown[1])));
		}
		Map<String, Object> repeated = new LinkedHashMap<>();
		count(values(alarms, "displayName")).forEach((device, count) -> {
			// Devices seen once are dropped. The counts arrive already sorted, so the most
			// repeated device comes first; displayName values A, B, A give only A: 2.
			if (count > 1) {
				repeated.put(device, count);
			}
		});
		if (!repeated.isEmpty()) {
			metrics.put("Repeated Devices", repeated);
		}
		return metrics;
	}

	/** The Count and Percentage of each value of the field among the items. */
	public static Map<String, Object> fieldBreakdown(JSONArray items, String field) {
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			// An item that is not an object counts as a null value, so it lands in Unknown and
			// still counts toward the percentage denominator.
			values.add(item == null ? null : item.opt(field));
		}
		return breakdown(values);
	}

	private static List<Object> values(List<? extends Map<String, Object>> alarms, String field) {
		List<Object> values = new ArrayList<>();
		alarms.forEach(alarm -> values.add(alarm.get(field)));
		return values;
	}

	private static Map<String, Object> breakdown(List<Object> values) {
		Map<String, Object> breakdown = new LinkedHashMap<>();
		count(values).forEach((value, count) -> {
			Map<String, Object> share = new LinkedHashMap<>();
			share.put("Count", count);
			// The percentage keeps one decimal: 1 of 3 is round(333.33) / 10.0 = 33.3. Shares are
			// taken over all values, so Unknown counts toward the 100.
			share.put("Percentage", Math.round(count * 1000.0 / values.size()) / 10.0);
			breakdown.put(value, share);
		});
		return breakdown;
	}

	/** Each value (null as "Unknown") with its count, most frequent first. */
	private static Map<String, Integer> count(List<Object> values) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		values.forEach(value -> counts.merge(value == null ? "Unknown" : String.valueOf(value), 1, Integer::sum));
		Map<String, Integer> sorted = new LinkedHashMap<>();
		// Ties keep their first-seen order, because counts is insertion-ordered and the stream
		// sort is stable. String.valueOf makes 1 and "1" the same key.
		counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
		return sorted;
	}
}
