/*
 * Tests how GeneralClientHandler decides which tabs and header tabs to hide, which routes tabs and
 * header links get, what extra display data tabs carry, and which authentication link is shown.
 * Every request comes from request(), which starts as an administrator on an OPM server and
 * switches on the flags each test names. Some tests bind the "tester" user to the thread through
 * APIThreadLocal; that user's id is read once before all tests. After each test the binding is
 * removed and the tester's event correlation access is set back to true, so a test that revokes it
 * leaves nothing behind.
 */
package com.adventnet.me.itom.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GeneralClientHandlerTest {

	/**
	 * Every product flag a request carries, separated by spaces; request() first sets each one to
	 * false, so every flag has a value.
	 */
	private static final String PRODUCT_KEYS = "isNFA isFWA isNCM isOPM isOPU isOPMPlus isNFAStandardEdition isOPMLiteEdition"
			+ " isOPMStandardEdition isFreeEdition isMSPEdition isRMMEdition isFWAStandardEdition isNFAEE isNCMEE isFWADE"
			+ " isValidEEInstallation isProbe isRMMCentral isNFACentral isNFAInternalCollector isOPMCentral isOPMEELiteMode"
			+ " isCentralServer isMSPCentral isNFAProbe isFWACentral isMSPProbe isNCMProbe isProbeDropdownShown"
			+ " isNetFlowCapacityPlanningAvailable isNetFlowBillingAvailable iscbqosAddOnEnabled isNBAAddOn isNDRAddOn"
			+ " isElementBasedLicense isWindows isFipsEnabled isPgsqlDB isMssqlDB isKingbaseDB isOPMEEUnifiedConsoleView"
			+ " showSDPOPReports hideSyslogViewerForwardOpm showFWACompliance isNFADECollectorDataMigrationNeeded"
			+ " isNFADECentralDataMigrationNeeded isPGMigrationNeeded isNFACentralMACMigrationNeeded isNFAMACDataMigrationNeeded";
	/**
	 * The user flags, handled the same way as PRODUCT_KEYS but placed in userMeta.
	 */
	private static final String USER_KEYS = "isNCMPlug isOPMPlug isFWAPlug isNFAPlug isStoragePlug isAPMPlug isOPUPlug isDPIPlug"
			+ " isOPUPlugAloneActive isNCMOPUPlugAloneActive isFWAPlugAloneActive isAdministrator isAuthorized isCustomer"
			+ " isNCMPowerUser isMSPAdmin isOperator isCustomerUserType isNFAGuest isAllModulesFullAccessAdmin isIPAMScopeUser"
			+ " isSPMScopeUser alarmProfileAllowed customViewAllowed isAdvanceReportAllowed isDPIEnabled showSMSSettings"
			+ " showProxySettings showAuthentication showSaml showWorkflow showOnlyNcmSecurityReports getHideUpgradeManager"
			+ " getHideMailServerAuditReport isSFMigrationNeeded";

	/**
	 * Filled by bindTester from the Users table before any test runs.
	 */
	private static long testerId;

	private final GeneralClientHandler handler = GeneralClientHandler.getInstance();

	@BeforeAll
	static void bindTester() throws Exception {
		// Starts the test server first, so the connection pool used below is available.
		TestServer.port();
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement("SELECT USERID FROM Users WHERE USERNAME = 'tester'");
				ResultSet rs = ps.executeQuery()) {
			// Expects a Users row named 'tester'; without one, getLong fails and so does the whole
			// class.
			rs.next();
			testerId = rs.getLong(1);
		}
	}

	@AfterEach
	void unbind() throws Exception {
		// Without this, a later test running on the same thread would still see this test's
		// caller.
		APIThreadLocal.remove();
		// Undoes any revocation a test made, because the change is written to the database itself.
		setEventCorrelationAccess(true);
	}

	/** The web client's request map: OPM on a standalone server, a full administrator with the OPM and APM plugs; the flags given are flipped to true. */
	private static HashMap<String, Object> request(String... trueFlags) {
		HashMap<String, Object> productMeta = new HashMap<>();
		HashMap<String, Object> userMeta = new HashMap<>();
		HashMap<String, Object> permissions = new HashMap<>();
		HashMap<String, Object> reqData = new HashMap<>();
		for (String key : PRODUCT_KEYS.split(" ")) {
			productMeta.put(key, false);
		}
		for (String key : USER_KEYS.split(" ")) {
			userMeta.put(key, false);
		}
		// The defaults describe an OPM server on PostgreSQL with a full administrator holding the
		// OPM and APM plugs.
		for (String key : "isOPM isPgsqlDB".split(" ")) {
			productMeta.put(key, true);
		}
		for (String key : "isOPMPlug isAPMPlug isAdministrator isAuthorized isAllModulesFullAccessAdmin showAuthentication showSaml".split(" ")) {
			userMeta.put(key, true);
		}
		userMeta.put("permissions", permissions);
		// A dotted flag is scoped. For example, "reqData.isProbeSelected" puts the string "true"
		// into reqData and "permissions.spmWrite" puts Boolean true into permissions. Any other
		// flag goes to productMeta when PRODUCT_KEYS lists it, otherwise to userMeta.
		for (String flag : trueFlags) {
			// split takes a regular expression, hence the escaped dot. An undotted flag yields one
			// element, the flag itself, which falls through to the last branch.
			String[] scoped = flag.split("\\.");
			if (scoped[0].equals("reqData")) {
				reqData.put(scoped[1], "true");
			} else if (scoped[0].equals("permissions")) {
				permissions.put(scoped[1], true);
			} else {
				(productMeta.containsKey(flag) ? productMeta : userMeta).put(flag, true);
			}
		}
		HashMap<String, Object> requestDataMap = new HashMap<>();
		requestDataMap.put("productMeta", productMeta);
		requestDataMap.put("userMeta", userMeta);
		requestDataMap.put("reqData", reqData);
		// Map.of gives an immutable map, so it is wrapped in a HashMap to keep rebrandMeta mutable
		// like the other parts.
		requestDataMap.put("rebrandMeta", new HashMap<>(Map.of("showAppDetails", true)));
		return requestDataMap;
	}

	private static void bind(long userId) {
		// Binds a caller whose USERID is the given id to the current thread; unbind() removes it
		// after each test.
		Properties caller = new Properties();
		caller.put("USERID", userId);
		APIThreadLocal.set(caller);
	}

	private static void setEventCorrelationAccess(boolean allowed) throws Exception {
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement("UPDATE Users SET EVENTCORRELATIONACCESS = ? WHERE USERID = ?")) {
			ps.setBoolean(1, allowed);
			ps.setLong(2, testerId);
			ps.executeUpdate();
		}
	}

	@Test
	void tabsToHideFollowProductEditionAndUser() {
		// With the defaults, tabs for the trap receiver, central settings, NCM and custom alarms
		// and the NFA ID migration are hidden. The problems, APM, RCA, license and backup tabs
		// stay visible.
		bind(testerId);
		Set<String> hidden = handler.getNotApplicableTabIdentifiers(request());
		assertTrue(hidden.containsAll(Set.of("Snmp_TrapReceiver", "Settings_CentralServerSettings", "Alarms_NetworkNCM", "Alarms_Custom", "Settings_NFADEIDGenMigration")));
		assertFalse(hidden.contains("Alarms_Problems") || hidden.contains("Alarms_APM") || hidden.contains("Alarms_RCA")
				|| hidden.contains("Settings_LicenseMgmt") || hidden.contains("Settings_DBbackup"));

		// A lite-edition operator also loses the APM and anomaly alarms, license management,
		// client settings and the RADIUS authentication page.
		hidden = handler.getNotApplicableTabIdentifiers(request("isOPMLiteEdition", "isOperator"));
		assertTrue(hidden.containsAll(Set.of("Alarms_APM", "Alarms_Anomalies", "Settings_LicenseMgmt", "Settings_ClientSettings", "Settings_ServerAuthSettingsRadiusSetting")));
	}

	@Test
	void problemsTabNeedsTheCallersEventCorrelationAccess() throws Exception {
		// With no caller bound, Problems is hidden; the next steps show it stays hidden for a
		// bound tester whose access has been revoked.
		assertTrue(handler.getNotApplicableTabIdentifiers(request()).contains("Alarms_Problems"));
		bind(testerId);
		setEventCorrelationAccess(false);
		assertTrue(handler.getNotApplicableTabIdentifiers(request()).contains("Alarms_Problems"));
	}

	@Test
	void apmAlarmsNeedAnUnrestrictedUserOffCentral() {
		// Either the devGrouporBVRestricted permission or a central server is enough on its own to
		// hide Alarms_APM.
		assertTrue(handler.getNotApplicableTabIdentifiers(request("permissions.devGrouporBVRestricted")).contains("Alarms_APM"));
		assertTrue(handler.getNotApplicableTabIdentifiers(request("isCentralServer")).contains("Alarms_APM"));
	}

	@Test
	void centralServerHidesDeviceReportsUnlessAProbeIsSelected() {
		// On an MSP central server, the credential and hardware inventory reports and the NCM
		// schedules stay hidden even with ncmDevMgmtRead. Setting reqData.isProbeSelected to
		// "true" makes them visible again.
		Set<String> hidden = handler.getNotApplicableTabIdentifiers(request("isMSPCentral", "permissions.ncmDevMgmtRead"));
		assertTrue(hidden.containsAll(Set.of("Reports_DeviceCredentialsReport", "Reports_HardwareInventryReport", "Settings_NCMSchedules")));
		hidden = handler.getNotApplicableTabIdentifiers(request("isMSPCentral", "permissions.ncmDevMgmtRead", "reqData.isProbeSelected"));
		assertFalse(hidden.contains("Reports_DeviceCredentialsReport") || hidden.contains("Reports_HardwareInventryReport") || hidden.contains("Settings_NCMSchedules"));
	}

	@Test
	void routesOverrideTabDefaults() {
		// A standalone server with spmWrite and networkToolsWrite gets the client-server NCM page,
		// the SPM notification page and the add-on summary.
		HashMap<String, String> routes = handler.handleURLConfiguration(request("permissions.spmWrite", "permissions.networkToolsWrite"));
		assertEquals("/Settings/NcmConfig/Basic/ClientServer", routes.get("Settings_NCMBasic"));
		assertEquals("/Settings/OpUtils/Notification/SPM", routes.get("Settings_OpUtilsEmailNotification"));
		assertEquals("/Settings/Basic/AddOnProduct", routes.get("Settings_AddOnProductSummary"));

		// A valid EE central server with SPM scope gets different routes for the same tabs, plus a
		// route for NCM integration.
		routes = handler.handleURLConfiguration(request("isValidEEInstallation", "isCentralServer", "isSPMScopeUser", "permissions.spmWrite"));
		assertEquals("/Settings/NcmConfig/Basic/ExportConfig", routes.get("Settings_NCMBasic"));
		assertEquals("/Settings/OpUtils", routes.get("Settings_OpUtilsEmailNotification"));
		assertEquals("/Settings/NcmConfig/Integration/ServiceNow", routes.get("Settings_NcmConfigIntegration"));
	}

	@Test
	void alarmsHeaderLinkPrefersIPAMOverSPMOnOpUtils() {
		// The Alarms header link stays on active alarms without OpUtils, even with ipamRead. With
		// isOPU it goes to IPAM although spmRead is also granted, and with only the OPU plug
		// active and spmRead it goes to SPM.
		assertEquals("/Alarms/Alarm/Active", handler.handleHeaderURLConfiguration(request("permissions.ipamRead")).get("Alarms"));
		assertEquals("/Alarms/OpUtils/IPAM", handler.handleHeaderURLConfiguration(request("isOPU", "permissions.ipamRead", "permissions.spmRead")).get("Alarms"));
		assertEquals("/Alarms/OpUtils/SPM", handler.handleHeaderURLConfiguration(request("isOPUPlugAloneActive", "permissions.spmRead")).get("Alarms"));
	}

	@Test
	void headerTabsToHide() {
		// The defaults hide Reports and EOL. isNCM with reportsRead shows both, and adding isNCMEE
		// hides EOL again.
		assertEquals(Set.of("Reports", "EOL"), handler.getNotApplicableHeaderTab(request()));
		assertEquals(Set.of(), handler.getNotApplicableHeaderTab(request("isNCM", "permissions.reportsRead")));
		assertEquals(Set.of("EOL"), handler.getNotApplicableHeaderTab(request("isNCM", "isNCMEE", "permissions.reportsRead")));
	}

	@Test
	void fiveTabsGetComposedDisplayNames() {
		// Each call writes "name" into the same object, replacing the previous value. An id with
		// no composed name adds nothing, so other stays empty.
		JSONObject data = new JSONObject();
		handler.appendAdditionalClientData("Reports_AuditLogsTPIReportsServiceNow", data, null);
		assertEquals("ServiceNow CMDB Audit Reports", data.getString("name"));
		handler.appendAdditionalClientData("Settings_CentralTabServerSettings", data, null);
		assertEquals("Central Settings", data.getString("name"));
		JSONObject other = new JSONObject();
		handler.appendAdditionalClientData("Settings_SSLSettings", other, null);
		assertEquals(0, other.length());
	}

	@Test
	void authenticationLinkIsTheFirstVisibleSubTab() {
		// The link is the first sub-tab not in the hidden set: Domain for an operator, and Radius
		// when nothing is hidden, so Radius comes first.
		Set<String> hidden = handler.getNotApplicableTabIdentifiers(request("isOperator"));
		assertEquals("/Settings/Basic/Authentication/Domain", handler.getAuthenticationLink(hidden));
		assertEquals("/Settings/Basic/Authentication/Radius", handler.getAuthenticationLink(Set.of()));
		// The set the handler returns is mutable, as the add below shows. With a customer on an EE
		// probe and two-factor authentication also hidden, no sub-tab remains and the link is
		// null.
		hidden = handler.getNotApplicableTabIdentifiers(request("isCustomer", "reqData.isEEProbeSelected"));
		hidden.add("Settings_ServerAuthSettingsTwoFactAuth");
		assertNull(handler.getAuthenticationLink(hidden));
	}
}
