/*
 * Checks that QueryServiceConstants reads its ids from the report tables once the server is up,
 * and that its regex constants capture the expected names. names() runs a pattern with find() and
 * collects group 1 when the pattern has one, otherwise the whole match, so each assertion shows
 * exactly what a pattern yields from a sample text.
 */
package com.calvodex.opmanager.server.queryreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class QueryServiceConstantsTest {

	/**
	 * Reads the first column of the first row and assumes a row exists; with none, getLong throws.
	 */
	private static long id(String sql) throws Exception {
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(sql); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static List<String> names(String regex, String text) {
		List<String> names = new ArrayList<>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			// A pattern with no capture group yields the whole match with its markers; for
			// example, USER_FILTER_VARIABLES gives "$(a)$", not "a".
			names.add(matcher.groupCount() > 0 ? matcher.group(1) : matcher.group());
		}
		return names;
	}

	@Test
	void lookupsComeFromTheReportTables() throws Exception {
		// The constants load from the database, so the server must be running before they are
		// read.
		TestServer.port();
		assertEquals(id("SELECT ID FROM ReportDataSource WHERE CLASSNAME = 'com.adventnet.me.opmanager.server.reports.CustomQueryReport'"), QueryServiceConstants.datasource);
		assertEquals(id("SELECT ID FROM ReportType WHERE NAME = 'Query Report'"), QueryServiceConstants.reportType);
		assertTrue(QueryServiceConstants.supportedRecursiveVariables.containsAll(List.of("IfHCHourly", "IfHCDaily", "ElementAvailabilityDaily")));
		// One lookup table is expected for each MetaTable row.
		assertEquals(id("SELECT COUNT(*) FROM MetaTable"), QueryServiceConstants.getlookupTables().size());
	}

	@Test
	void placeholdersGiveTheNameBetweenTheirMarkers() {
		assertEquals(List.of("IfHCHourly", "IfHCDaily"), names(QueryServiceConstants.EXTRACT_PREFIX_VARIABLES, "select * from $$IfHCHourly$$ h join $$IfHCDaily$$ d"));
		assertEquals(List.of("abc"), names(QueryServiceConstants.BLOCKS, "where ${abc}$ and #{x}#"));
		// TIME_VARIABLES finds nothing in "*{}*" while EXTRACT_TIME_VARIABLES matches it with an
		// empty name, so only the latter accepts an empty placeholder.
		assertEquals(List.of(), names(QueryServiceConstants.TIME_VARIABLES, "*{}*"));
		assertEquals(List.of(""), names(QueryServiceConstants.EXTRACT_TIME_VARIABLES, "*{}*"));
		assertEquals(List.of("$(a)$", "$(b)$"), names(QueryServiceConstants.USER_FILTER_VARIABLES, "$(a)$ or $(b)$"));
		// The same text feeds both custom-field patterns: the interface pattern takes only
		// "&${...}&$" and the device pattern only "&{...}&".
		assertEquals(List.of("ifname"), names(QueryServiceConstants.CUSTOM_FIELD_INTERFACE, "&${ifname}&$ &{host}&"));
		assertEquals(List.of("host"), names(QueryServiceConstants.CUSTOM_FIELD_DEVICE, "&${ifname}&$ &{host}&"));
		// Follows alias to lookup table to prefix: IFHCHOURLYRATE must resolve to a table whose
		// prefixed form is "$$IfHCHourly$$".
		assertEquals("$$IfHCHourly$$", QueryServiceConstants.LOOKUPTABLENAME_PREFIX.get(QueryServiceConstants.ALIASNAME_VS_LOOKUPTABLENAME.get("IFHCHOURLYRATE")));
	}
}
