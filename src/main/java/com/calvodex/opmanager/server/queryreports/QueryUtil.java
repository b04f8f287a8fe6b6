/*
 * Refuses SQL text before it runs, and reports why in a map. The check goes in three steps:
 * statement separators and comment markers, then the leading SELECT when selectOnly, then a scan
 * of every identifier-like word against the restricted table list. Only the first reason found is
 * reported.
 */
package com.calvodex.opmanager.server.queryreports;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks SQL built from report filters before it is run.
 */
public class QueryUtil {

	private static final QueryUtil INSTANCE = new QueryUtil();
	private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	public static QueryUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * An empty map when the SQL is one statement without comments (a SELECT, when selectOnly) that
	 * names none of QueryServiceConstants.RESTRICTED_TABLES_LIST (any case); otherwise a map whose
	 * "ErrorMessage" says why it was refused.
	 */
	public Map queryValidation(String sql, boolean selectOnly) {
		Map<String, String> response = new HashMap<>();
		// These are plain substring checks, so a ; or -- even inside a string literal is refused.
		if (sql.contains(";") || sql.contains("--") || sql.contains("/*")) {
			response.put("ErrorMessage", "Only one statement without comments is allowed");
		} else if (selectOnly && !sql.trim().toUpperCase().startsWith("SELECT")) {
			response.put("ErrorMessage", "Only SELECT statements are allowed");
		} else {
			// String literals become '' first, so quoted text such as 'Users' is not read as a
			// table name. Doubled quotes stay inside their literal. For example, SELECT * FROM
			// public.Foo checks SELECT, public and Foo in turn.
			Matcher words = WORD.matcher(sql.replaceAll("'([^']|'')*'", "''"));
			while (words.find()) {
				String word = words.group();
				if (QueryServiceConstants.RESTRICTED_TABLES_LIST.stream().anyMatch(word::equalsIgnoreCase)) {
					response.put("ErrorMessage", "Table " + word + " may not be read");
					break;
				}
			}
		}
		return response;
	}
}
