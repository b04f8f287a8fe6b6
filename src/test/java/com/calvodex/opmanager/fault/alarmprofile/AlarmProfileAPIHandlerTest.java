/*
 * Tests the alarm profile API handler and its utility against the live database, topology and
 * caches. Profiles are built with the shared request, criterion, device and save helpers, then
 * each assertion reads back database rows, the static caches alarmProfiles and
 * alarmProfileAssociation, and the handler's results. Test names carry the RUN suffix, so rows
 * from earlier runs don't collide. Most tests leave their rows in place. Only the quota test
 * deletes what it inserts, so other tests still start below the limit.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.RUN;
import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.criterion;
import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.device;
import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.request;
import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.calvodex.opmanager.fault.util.DefaultAlarmRuleHandler;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AlarmProfileAPIHandlerTest {

	/**
	 * Both are singletons, so every test shares their state and the static caches.
	 */
	private final AlarmProfileAPIHandler handler = AlarmProfileAPIHandler.getInstance();
	private final AlarmProfileUtil util = AlarmProfileUtil.getInstance();

	/**
	 * Builds one trigger criterion under key "1" that compares RAMSIZE numerically with "<="
	 * against the given value.
	 */
	private static JSONObject ramBelow(String value) {
		return new JSONObject().put("1", criterion(1, "RAMSIZE", "NUMERIC", "<=", value));
	}

	/**
	 * Returns the first column of the first row, or null when nothing matches, as the later
	 * assertNull checks rely on.
	 */
	private static Object value(String sql, Object... params) throws Exception {
		return DBQueryUtil.getFirstValue(sql, params);
	}

	@Test
	void criteriaCatalogueOffersTheGroupsOfTheModuleAndTheOperators() {
		// The middle argument picks the module and the last picks the rule type. Module 1 with
		// rule type 1 gives device properties, rule type 2 gives alarm criteria, and module 3
		// gives interface properties.
		HashMap<String, Object> devices = util.getCriteriaProps(new ArrayList<>(), 1, 1);
		List<?> groups = (List<?>) devices.get("criteriaDetails");
		assertEquals(List.of("DEVICE_PROPERTIES"), groups.stream().map(g -> ((Map<?, ?>) g).get("name")).collect(Collectors.toList()));
		Map<?, ?> status = ((List<Map<?, ?>>) ((Map<?, ?>) groups.get(0)).get("criteriaList")).stream().filter(c -> "STATUS".equals(c.get("name"))).findFirst().get();
		assertEquals("NUMERIC", status.get("valueType"));
		assertEquals(Map.of("key", "1", "value", "Critical"), ((List<?>) status.get("defaultFilter")).get(0));
		Map<?, ?> operators = (Map<?, ?>) devices.get("operators");
		// TEXT offers eight operators, including startsWith, and NUMERIC offers six.
		assertEquals(8, ((List<?>) operators.get("TEXT")).size());
		assertEquals(6, ((List<?>) operators.get("NUMERIC")).size());
		assertTrue(((List<?>) operators.get("TEXT")).contains(Map.of("key", "startsWith", "value", "starts with")));

		List<?> realtime = (List<?>) util.getCriteriaProps(new ArrayList<>(), 1, 2).get("criteriaDetails");
		assertEquals("ALARMS", ((Map<?, ?>) realtime.get(0)).get("name"));
		assertEquals("INTERFACE_PROPERTIES", ((Map<?, ?>) ((List<?>) util.getCriteriaProps(new ArrayList<>(), 3, 1).get("criteriaDetails")).get(0)).get("name"));
	}

	@Test
	void quotaCountsUserProfilesAgainstTheLimit() throws Exception {
		int count = util.getAlarmProfileCount();
		// Rows with RuleType 3 don't count towards the quota, so the util count must match this
		// filtered query.
		assertEquals(((Number) value("SELECT COUNT(*) FROM AlarmProfile WHERE RuleType <> 3")).intValue(), count);
		assertEquals(100, util.getMaxProfileLimit());
		// Before filling, the flag must agree with the limit of 100, whatever rows earlier tests
		// left behind.
		assertEquals(count >= 100, util.isProfileExceeded());
		// Inserts exactly enough filler rows to reach the limit. With 37 existing profiles,
		// generate_series(1, 63) adds 63 rows, for a total of 100. GREATEST keeps the range empty
		// when the count is already 100 or more.
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(
				"INSERT INTO AlarmProfile (Name, RuleType) SELECT 'quota filler', 1 FROM generate_series(1, GREATEST(0, 100 - ?))")) {
			ps.setInt(1, count);
			ps.executeUpdate();
		}
		try {
			assertTrue(util.isProfileExceeded());
		} finally {
			// The filler rows are removed even when the assertion fails, so later saves aren't
			// rejected by the quota.
			ConnectionPool.getInstance().getPreparedStatement("DELETE FROM AlarmProfile WHERE Name = 'quota filler'").executeUpdate();
		}
	}

	@Test
	void saveAddsAProfileWithItsItemsAndTopologyObjectAndUpdateReplacesThem() throws Exception {
		long first = device("saveA", Map.of("ramSize", "1024"));
		long second = device("saveB", Map.of("ramSize", "2048"));
		HashMap<String, Object> request = request("saved", 1, ramBelow("4096"), "1", new JSONObject(), "", first + "," + second);
		// One save writes one association row per selected device, a topology object named
		// AlarmProfile_<id> that shows the profile name, an entry in the per-device association
		// cache and an audit line.
		long id = save(request);
		assertEquals(2L, value("SELECT COUNT(*) FROM AlarmProfileAssociation WHERE ProfileId = ?", id));
		assertEquals("saved" + RUN, value("SELECT DISPLAYNAME FROM ManagedObject WHERE NAME = ?", "AlarmProfile_" + id));
		assertEquals(Set.of(id), AlarmProfileUtil.alarmProfileAssociation.get(first));
		assertEquals("The alarm profile saved" + RUN + " was saved.", value("SELECT DESCRIPTION FROM Audit ORDER BY ID DESC LIMIT 1"));

		// With a profileID present, the same call updates the profile instead of adding one. Name,
		// associations, topology display name and both caches are replaced.
		request.put("profileID", String.valueOf(id));
		request.put("profileName", "renamed" + RUN);
		request.put("selectedItems", String.valueOf(second));
		assertEquals("true", handler.saveAlarmProfile(request).getProperty("success"));
		assertEquals("renamed" + RUN, value("SELECT Name FROM AlarmProfile WHERE ProfileId = ?", id));
		// Only the second device stays associated, so the update replaces the association set
		// rather than adding to it.
		assertEquals(List.of(second), DBQueryUtil.getColumnValues("SELECT Moid FROM AlarmProfileAssociation WHERE ProfileId = ?", id));
		assertEquals("renamed" + RUN, value("SELECT DISPLAYNAME FROM ManagedObject WHERE NAME = ?", "AlarmProfile_" + id));
		assertFalse(AlarmProfileUtil.alarmProfileAssociation.get(first).contains(id));
		assertEquals("renamed" + RUN, AlarmProfileUtil.alarmProfiles.get(id).getProfileName());
	}

	@Test
	void saveWithoutANameThrowsAndWithABadItemReportsFailure() {
		HashMap<String, Object> request = request("bad", 1, ramBelow("1"), "1", new JSONObject(), "", "x");
		// A non-numeric item id is reported as success "false" rather than thrown.
		assertEquals("false", handler.saveAlarmProfile(request).getProperty("success"));
		request.remove("profileName");
		// A missing profile name is not caught and surfaces as an exception.
		assertThrows(NullPointerException.class, () -> handler.saveAlarmProfile(request));
	}

	@Test
	void getAlarmProfileReturnsColumnsItemsAndCriteria() throws Exception {
		long moid = device("detail", Map.of("ramSize", "512"));
		long id = save(request("detail", 1, ramBelow("1024"), "1", new JSONObject(), "", String.valueOf(moid)));
		HashMap<String, Object> detail = handler.getAlarmProfile(id);
		assertEquals("detail" + RUN, detail.get("profileName"));
		// Each selected item comes back with its moid, display name, topology name and type.
		assertEquals(List.of(Map.of("moid", moid, "displayName", "detail", "name", "detail" + RUN, "type", "Device")), detail.get("selectedItems"));
		assertEquals("<=", ((Map<?, ?>) ((Map<?, ?>) detail.get("triggerCriteria")).get("1")).get("condition"));
		// An unknown id gives an empty map, not null or an exception.
		assertTrue(handler.getAlarmProfile(-5).isEmpty());
		// A profile joined to DefaultAlarmRules is a default rule, and its ruleSubType lists the
		// identifier with its display text.
		long defaultRule = (Long) value("SELECT ap.ProfileId FROM AlarmProfile ap JOIN DefaultAlarmRules d ON d.ProfileId = ap.ProfileId WHERE ap.RuleIdentifier = 'KEMP_RS_STATE'");
		assertEquals(List.of(Map.of("identifier", "KEMP_RS_STATE", "displayText", "Kemp Load Balancers")), handler.getAlarmProfile(defaultRule).get("ruleSubType"));
	}

	@Test
	void listFiltersByCustomerAndRegionAndShowsStatus() throws Exception {
		long moid = device("list", Map.of());
		long mine = save(request("listMine", 1, ramBelow("1"), "1", new JSONObject(), "", String.valueOf(moid)));
		long other = save(request("listOther", 1, ramBelow("1"), "1", new JSONObject(), "", String.valueOf(moid)));
		// A customer id that rows from other runs are unlikely to share, so the filtered list
		// holds only this test's profile.
		long customer = System.nanoTime() % 100000 + 100;
		ConnectionPool.getInstance().getPreparedStatement("UPDATE AlarmProfile SET CustomerId = " + customer + ", RegionId = 3 WHERE ProfileId = " + mine).executeUpdate();
		// -1 disables a filter. Customer alone finds the profile, and adding region 4 excludes it
		// because its region is 3.
		List<Object> ofCustomer = handler.getAlarmProfiles(customer, -1L).stream().map(p -> p.get("profileID")).collect(Collectors.toList());
		assertEquals(List.of(mine), ofCustomer);
		assertTrue(handler.getAlarmProfiles(customer, 4L).isEmpty());
		List<HashMap<String, Object>> all = handler.getAlarmProfiles(-1, -1L);
		HashMap<String, Object> listed = all.stream().filter(p -> p.get("profileID").equals(other)).findFirst().get();
		// A 60-second interval is shown as "1 Minute". Rule type 1 reads as "Custom" and module 1
		// as "Devices".
		assertEquals("1 Minute", listed.get("intervalText"));
		assertEquals(60, listed.get("interval"));
		assertEquals("Custom", listed.get("ruleType"));
		assertEquals("Devices", listed.get("moduleType"));
		// The scheduler may already have evaluated the profile, so either status is accepted.
		assertTrue(List.of("Clear", "Critical").contains(listed.get("statusStr")));
	}

	@Test
	void manageDeleteAndGroupRemovalKeepTableCachesAndTopologyInStep() throws Exception {
		long group = device("group", Map.of());
		long id = save(request("managed", 1, ramBelow("1"), "1", new JSONObject(), "", String.valueOf(group)));
		long realtime = save(request("groupRealtime", 1, ramBelow("1"), "1", new JSONObject(), "", String.valueOf(group)));
		// RuleType 2 marks the second profile as realtime. The group lookup returns profiles of
		// both types.
		ConnectionPool.getInstance().getPreparedStatement("UPDATE AlarmProfile SET RuleType = 2 WHERE ProfileId = " + realtime).executeUpdate();
		assertEquals(Set.of(id, realtime), handler.getAssociatedAlarmProfileForGroups(group).stream().map(p -> p.get("profileID")).collect(Collectors.toSet()));

		// Unmanaging updates the Manage column and evicts the profile from the cache, and managing
		// puts it back.
		assertEquals("true", handler.manageAlarmProfile(id, false).getProperty("success"));
		assertEquals(false, value("SELECT Manage FROM AlarmProfile WHERE ProfileId = ?", id));
		assertFalse(AlarmProfileUtil.alarmProfiles.containsKey(id));
		handler.manageAlarmProfile(id, true);
		assertTrue(AlarmProfileUtil.alarmProfiles.get(id).getManage());
		// An unknown id reports failure on manage, whereas delete of an unknown id throws.
		assertEquals("false", handler.manageAlarmProfile(-5, true).getProperty("success"));

		// Removing the group's profiles deletes the custom profile's row, topology object and
		// cache entry, but the realtime profile and its association survive.
		handler.removeAssociatedAlarmProfileForGroup(group);
		assertNull(value("SELECT Name FROM AlarmProfile WHERE ProfileId = ?", id));
		assertNull(value("SELECT MOID FROM ManagedObject WHERE NAME = ?", "AlarmProfile_" + id));
		assertFalse(AlarmProfileUtil.alarmProfiles.containsKey(id));
		assertEquals(List.of(realtime), DBQueryUtil.getColumnValues("SELECT ProfileId FROM AlarmProfileAssociation WHERE Moid = ?", group));
		assertEquals("true", handler.deleteAlarmProfile(realtime).getProperty("success"));
		assertTrue(handler.getAssociatedAlarmProfileForGroups(group).isEmpty());
		assertThrows(NullPointerException.class, () -> handler.deleteAlarmProfile(-5));
	}

	@Test
	void aDefaultRuleIsNotDeletedButItsCloneIs() throws Exception {
		long defaultRule = (Long) value("SELECT ap.ProfileId FROM AlarmProfile ap JOIN DefaultAlarmRules d ON d.ProfileId = ap.ProfileId WHERE ap.RuleIdentifier = 'KEMP_VS_STATE'");
		// A default rule refuses deletion and its row stays.
		assertEquals("false", handler.deleteAlarmProfile(defaultRule).getProperty("success"));
		assertEquals(defaultRule, value("SELECT ProfileId FROM AlarmProfile WHERE ProfileId = ?", defaultRule));

		// A clone of a default rule uses RuleType 3 with the rule identifier and no selected items
		// ("-1"). Saving it registers it in the default rule map, and deleting it removes it
		// again.
		HashMap<String, Object> clone = request("clone", 1, new JSONObject().put("1", new JSONObject().put("value", "Kemp Virtual Service State Change")), "1", new JSONObject(), "", "-1");
		clone.put("ruleType", "3");
		clone.put("ruleIdentifier", "KEMP_VS_STATE");
		long cloneId = save(clone);
		assertTrue(DefaultAlarmRuleHandler.defaultAlarmRules.containsKey(cloneId));
		assertEquals("true", handler.deleteAlarmProfile(cloneId).getProperty("success"));
		assertFalse(DefaultAlarmRuleHandler.defaultAlarmRules.containsKey(cloneId));
	}

	@Test
	void defaultRulesHaveACategoryAndSubCategories() {
		// A rule identifier with its own category returns it, and others fall back to "all".
		assertEquals("UPS", handler.getCategoryForRule("UPS"));
		assertEquals("all", handler.getCategoryForRule("KEMP_VS_STATE"));
		assertEquals(List.of(Map.of("identifier", "KEMP_VS_STATE", "displayText", "Kemp Load Balancers")), handler.getSubCategoriesForRule("KEMP_VS_STATE"));
		// A rule may list several sub-categories in order. An unknown rule yields an empty list.
		assertEquals(List.of("PROTOCOL_SNMP", "PROTOCOL_CLI"), handler.getSubCategoriesForRule("CRED_TEST").stream().map(m -> m.get("identifier")).collect(Collectors.toList()));
		assertTrue(handler.getSubCategoriesForRule("NO_SUCH_RULE").isEmpty());
	}

	@Test
	void validateConditionBindsAndBeforeOrAndReadsWholeNumbers() {
		// AND binds before OR. With 1=true, 2=false, 3=true, (1 AND 2) OR 3 is true.
		assertTrue(util.validateCondition("1 AND 2 OR 3", Map.of(1, true, 2, false, 3, true)));
		// 1 OR (2 AND 3) is true from 1 alone, even though 2 AND 3 is false.
		assertTrue(util.validateCondition("1 OR 2 AND 3", Map.of(1, true, 2, false, 3, false)));
		// Parentheses override that order: (true OR false) AND false is false.
		assertFalse(util.validateCondition("(1 OR 2) AND 3", Map.of(1, true, 2, false, 3, false)));
		// "12" is read as criterion 12, which is false. Reading it as 1 followed by 2 would make
		// the expression true.
		assertFalse(util.validateCondition("1 AND 12", Map.of(1, true, 12, false)));
	}

	@Test
	void formatAlarmMessageFillsTheRuleElementsValuesAndName() throws Exception {
		long moid = device("format", Map.of());
		HashMap<String, Object> request = request("format", 1, ramBelow("4096"), "1", new JSONObject(), "", String.valueOf(moid));
		// The template uses $RuleName, $ImpactedElements, $DisplayName and $profileCriteriaValues,
		// each filled in by formatAlarmMessage.
		request.put("triggerMessage", "$RuleName on $ImpactedElements ($DisplayName):$profileCriteriaValues");
		AlarmProfile profile = handler.getAlarmProfileObject(save(request));
		HashMap<Integer, String> values = new HashMap<>(Map.of(1, "2048.0"));
		// Satisfied values map an element name to criterion number and value text. The map stays
		// shared, so later puts change what the profile formats.
		profile.setProfileSatisfiedValues(new HashMap<>(Map.of("dev1", values)));
		// "2048.0" is printed as the whole number 2048 with the MB unit, beside the configured "<=
		// 4096". The last argument fills $DisplayName.
		assertEquals("format" + RUN + " on \"dev1\" (Shown):\n\tdev1 - RAM size : Configured <= 4096  MB, Current = 2048 MB\n", util.formatAlarmMessage(profile, -1L, false, "Shown"));
		// With the clear flag set, the message is only the profile name followed by "cleared".
		assertEquals("format" + RUN + " cleared", util.formatAlarmMessage(profile, -1L, true, "Shown"));
		values.put(1, "5000000000.0");
		// A value beyond the int range still prints as a plain whole number, with no exponent and
		// no overflow.
		assertTrue(util.formatAlarmMessage(profile, -1L, false, "Shown").contains("Current = 5000000000 MB"));
	}
}
