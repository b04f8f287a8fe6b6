/*
 * Works out, for one client request, which UI tabs and header tabs to hide, which tabs get a
 * different URL, and which tabs need a localized display name. Each public method reads the same
 * requestDataMap shape: "productMeta" and "userMeta" maps of Boolean flags, a "permissions" map
 * nested in userMeta, and a "reqData" map whose flags are strings. getNotApplicableTabIdentifiers
 * produces the set of hidden tab identifiers. getAuthenticationLink takes that set and returns the
 * link of the first visible authentication sub-tab. The class is a lazily created singleton, and
 * it keeps the parsed authentication tab file after the first successful load.
 */
package com.adventnet.me.itom.client;

import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.aiops.AIOpsUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

/**
 * <CODE>GeneralClientHandler</CODE> class contains methods to handle client side operations.
 */
public class GeneralClientHandler
{

    /**
     * Shared helper that supplies the APM details used in tab hiding and the XML parser that loads
     * the authentication tab map. It is obtained once, when the singleton is constructed.
     */
    ClientHandlerUtil clientHandlerUtil = ClientHandlerUtil.getInstance();
    /**
     * Cache of the parsed authentication tab file, keyed by parent tab identifier, then sub-tab
     * identifier, then attribute name such as "link". It stays null until getAuthenticationLink
     * first loads it. If the parser returns null, the field stays null, so the next call tries to
     * parse again.
     */
    LinkedHashMap<String, LinkedHashMap<String,LinkedHashMap<String,String>>> authMap = null;

    /**
     * Holds the single shared handler, created on the first getInstance call and returned on every
     * call after that.
     */
    private static GeneralClientHandler handler = null;

    /**
     * This method is used to get instance for <CODE>GeneralClientHandler</CODE> class.
     * @return GeneralClientHandler
     */
    public static synchronized GeneralClientHandler getInstance(){
        // Because the method is synchronized, two threads making the first call at the same time
        // cannot both see null and build separate handlers.
        if(handler == null){
            handler = new GeneralClientHandler();
        }
        return handler;
    }

	/**
	 * Relative path to the authentication tab definition, joined with the platform file separator
	 * (for example "Client/AuthenticationTab.xml" on Unix-like systems). getAuthenticationLink
	 * puts the configuration directory in front of it.
	 */
	private static final String ITOMMENULINK_AUTH="Client" + File.separator + "AuthenticationTab.xml";

    /**
     * Get not applicable tabs set to hide the tabs for that particular product
     * @param requestDataMap
     * @return Set<String>
     */
    public Set<String> getNotApplicableTabIdentifiers(HashMap requestDataMap){
        // All four sub-maps must be present in requestDataMap. A missing one gives null here, and
        // the first lookup on it below throws NullPointerException.
        HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
        HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
        HashMap requestMap = (HashMap) requestDataMap.get("reqData");
        HashMap rebrandMeta = (HashMap) requestDataMap.get("rebrandMeta");
        // The APM flags come back as strings and are parsed with Boolean.parseBoolean, so a
        // missing entry or any value other than "true" counts as false.
        HashMap<String,String> apmDetails=clientHandlerUtil.getAPMDetails(requestDataMap);
        boolean isAPMBVuser=Boolean.parseBoolean(apmDetails.get("isAPMBVuser"));
        boolean isAPMProfInProbe=Boolean.parseBoolean(apmDetails.get("isAPMProfInProbe"));

        // Request flags arrive as strings. parseBoolean returns false for null and for anything
        // other than "true" in any letter case, so a flag missing from reqData never throws here
        // and simply reads as false.
        boolean nfa_isInternalCollectorSelected = Boolean.parseBoolean((String)requestMap.get("nfa_isInternalCollectorSelected"));
        final boolean isEECentralSelected = Boolean.parseBoolean((String)requestMap.get("isEECentralSelected"));
        boolean isAllCollSelected = Boolean.parseBoolean((String)requestMap.get("isAllCollSelected"));
        boolean isProbeSelected= Boolean.parseBoolean((String)requestMap.get("isProbeSelected"));
        boolean isEEProbeSelected = Boolean.parseBoolean((String)requestMap.get("isEEProbeSelected"));

        // Product flags are cast to Boolean and unboxed directly. Every key read below must
        // therefore be present with a Boolean value: a missing key yields null and unboxing throws
        // NullPointerException, and a String value throws ClassCastException.
        boolean isNFA = (Boolean) productMeta.get("isNFA");
        boolean isFWA = (Boolean) productMeta.get("isFWA");
        boolean isNCM = (Boolean) productMeta.get("isNCM");
        boolean isNFAStandardEdition = (Boolean) productMeta.get("isNFAStandardEdition");
        boolean isOPMLiteEdition = (Boolean) productMeta.get("isOPMLiteEdition");
        boolean isOPMStandardEdition = (Boolean) productMeta.get("isOPMStandardEdition");
        boolean isProbe = (Boolean) productMeta.get("isProbe");
        boolean isRMMCentral =(Boolean) productMeta.get("isRMMCentral");
        boolean isFreeEdition = (Boolean) productMeta.get("isFreeEdition");
        boolean isNFACentral = (Boolean) productMeta.get("isNFACentral");
        boolean isNFAInternalCollector = (Boolean) productMeta.get("isNFAInternalCollector");
        boolean isOPMCentral = (Boolean) productMeta.get("isOPMCentral");
        boolean isOPMEELiteMode = (Boolean) productMeta.get("isOPMEELiteMode");
        boolean isOPU = (Boolean) productMeta.get("isOPU");
        boolean isNetFlowCapacityPlanningAvailable = (Boolean) productMeta.get("isNetFlowCapacityPlanningAvailable");
        boolean isNetFlowBillingAvailable = (Boolean) productMeta.get("isNetFlowBillingAvailable");
        boolean isMSPEdition = (Boolean) productMeta.get("isMSPEdition");
        boolean isWindows = (Boolean) productMeta.get("isWindows");
        boolean isCentralServer = (Boolean) productMeta.get("isCentralServer");
        boolean isMSPCentral = (Boolean) productMeta.get("isMSPCentral");
        boolean isOPMPlus = (Boolean) productMeta.get("isOPMPlus");

        boolean isOPM = (Boolean) productMeta.get("isOPM");
        final boolean isOPMEEUnifiedConsoleView = (Boolean) productMeta.get("isOPMEEUnifiedConsoleView");
        boolean showSDPOPReports = (Boolean) productMeta.get("showSDPOPReports");
        boolean iscbqosAddOnEnabled = (Boolean) productMeta.get("iscbqosAddOnEnabled");
        boolean isNBAAddOn = (Boolean) productMeta.get("isNBAAddOn");
        boolean isNDRAddOn = (Boolean) productMeta.get("isNDRAddOn");
        boolean isElementBasedLicense = (Boolean) productMeta.get("isElementBasedLicense");
        boolean isNFADE = (Boolean) productMeta.get("isNFAEE");
        boolean isValidEEInstallation = (Boolean) productMeta.get("isValidEEInstallation");
        boolean hideSyslogViewerForwardOpm = (Boolean) productMeta.get("hideSyslogViewerForwardOpm");
	    boolean isNFAProbe =(Boolean) productMeta.get("isNFAProbe");
        boolean isNCMEE = (Boolean) productMeta.get("isNCMEE");
        boolean isFWADE = (Boolean) productMeta.get("isFWADE");
        boolean isFWACentral = (Boolean) productMeta.get("isFWACentral");
        boolean isPgsqlDB = (Boolean) productMeta.get("isPgsqlDB");
        final boolean isMssqlDB = (Boolean) productMeta.get("isMssqlDB");
        final boolean isKingbaseDB = (Boolean) productMeta.get("isKingbaseDB");
        boolean isProbeDropdownShown = (Boolean) productMeta.get("isProbeDropdownShown");
        boolean showFWACompliance = (Boolean) productMeta.get("showFWACompliance");
        boolean isMSPProbe = (Boolean) productMeta.get("isMSPProbe");
        boolean isRMMEdition = (Boolean) productMeta.get("isRMMEdition");
        boolean isFipsEnabled = (Boolean) productMeta.get("isFipsEnabled");
        boolean isFWAStandardEdition = (Boolean) productMeta.get("isFWAStandardEdition");
        boolean isNFADECollectorDataMigrationNeeded = (Boolean) productMeta.get("isNFADECollectorDataMigrationNeeded");
        boolean isNFADECentralDataMigrationNeeded = (Boolean) productMeta.get("isNFADECentralDataMigrationNeeded");
        boolean isPGMigrationNeeded = (Boolean) productMeta.get("isPGMigrationNeeded");
        boolean isNFACentralMACMigrationNeeded = (Boolean) productMeta.get("isNFACentralMACMigrationNeeded");
        boolean isNFAMACDataMigrationNeeded = (Boolean) productMeta.get("isNFAMACDataMigrationNeeded");

        // User flags follow the same rule as the product flags: each key must exist in userMeta as
        // a Boolean, or the unboxing throws.
        boolean isNCMPlug = (Boolean) userMeta.get("isNCMPlug");
        boolean isOPMPlug = (Boolean) userMeta.get("isOPMPlug");
        boolean isFWAPlug = (Boolean) userMeta.get("isFWAPlug");
        boolean isNFAPlug = (Boolean) userMeta.get("isNFAPlug");
        boolean isStoragePlug = (Boolean) userMeta.get("isStoragePlug");
        boolean isAPMPlug = (Boolean) userMeta.get("isAPMPlug");
        boolean isAdministrator = (Boolean) userMeta.get("isAdministrator");
        boolean isAuthorized = (Boolean) userMeta.get("isAuthorized");
        boolean isCustomer = (Boolean) userMeta.get("isCustomer");
        boolean alarmProfileAllowed = (Boolean) userMeta.get("alarmProfileAllowed");
        boolean isOPUPlugAloneActive = (Boolean) userMeta.get("isOPUPlugAloneActive");
        boolean isNCMPowerUser = (Boolean) userMeta.get("isNCMPowerUser");
        boolean isMSPAdmin = (Boolean) userMeta.get("isMSPAdmin");
        boolean isNCMOPUPlugAloneActive = (Boolean) userMeta.get("isNCMOPUPlugAloneActive");
        boolean isOperator = (Boolean) userMeta.get("isOperator");
        boolean isCustomerUserType = (Boolean) userMeta.get("isCustomerUserType");
        boolean isOPUPlug = (Boolean) userMeta.get("isOPUPlug");
        boolean isNFAGuest = (Boolean) userMeta.get("isNFAGuest");
        boolean isFWAPlugAloneActive = (Boolean) userMeta.get("isFWAPlugAloneActive");
        boolean showSMSSettings = (Boolean) userMeta.get("showSMSSettings");
        boolean showProxySettings=(Boolean) userMeta.get("showProxySettings");
        boolean showAuthentication=(Boolean) userMeta.get("showAuthentication");
        boolean isAllModulesFullAccessAdmin = (Boolean) userMeta.get("isAllModulesFullAccessAdmin");
        boolean getHideUpgradeManager = (Boolean) userMeta.get("getHideUpgradeManager");
        boolean isSFMigrationNeeded = (Boolean) userMeta.get("isSFMigrationNeeded");
        boolean showSaml = (Boolean) userMeta.get("showSaml");
        boolean isDPIEnabled = (Boolean) userMeta.get("isDPIEnabled");
        boolean isDPIPlug =(Boolean) userMeta.get("isDPIPlug");
        boolean showWorkflow =(Boolean) userMeta.get("showWorkflow");
        boolean getHideMailServerAuditReport =(Boolean) userMeta.get("getHideMailServerAuditReport");
        boolean customViewAllowed = (Boolean) userMeta.get("customViewAllowed");
        boolean isAdvanceReportAllowed =(Boolean) userMeta.get("isAdvanceReportAllowed");
        boolean isIPAMScopeUser = (Boolean) userMeta.get("isIPAMScopeUser");
        boolean isSPMScopeUser = (Boolean) userMeta.get("isSPMScopeUser");
        // Permissions are read with getOrDefault, unlike the flags above, so a permission absent
        // from the map counts as not granted. The permissions map itself must still be present, or
        // every lookup below throws.
        HashMap permissions = (HashMap)userMeta.get("permissions");
        boolean intfGroupRestricted = (Boolean)permissions.getOrDefault("intfGroupRestricted",false);
        boolean ncmDevMgmtRead = (Boolean)permissions.getOrDefault("ncmDevMgmtRead",false);
        boolean ncmDevGroupsRead = (Boolean)permissions.getOrDefault("ncmDevGroupsRead",false);
        boolean generalSettingsRead = (Boolean)permissions.getOrDefault("generalSettingsRead",false);
        boolean operatorAccess = (Boolean)permissions.getOrDefault("operatorAccess",false);
        boolean adminAccess = (Boolean)permissions.getOrDefault("adminAccess",false);
        boolean ncmRestricted = (Boolean)permissions.getOrDefault("ncmRestricted",false);
        boolean ipamWrite = (Boolean)permissions.getOrDefault("ipamWrite",false);
        boolean spmWrite = (Boolean)permissions.getOrDefault("spmWrite",false);
        boolean reportsWrite = (Boolean)permissions.getOrDefault("reportsWrite",false);
        boolean netflowSettingsRead = (Boolean)permissions.getOrDefault("netflowSettingsRead",false);
        boolean alarmsRead = (Boolean)permissions.getOrDefault("alarmsRead",false);
        boolean notificationProfileWrite = (Boolean)permissions.getOrDefault("notificationProfileWrite",false);
        boolean discoveryWrite = (Boolean)permissions.getOrDefault("discoveryWrite",false);
        boolean attacksRead = (Boolean)permissions.getOrDefault("attacksRead",false);
        boolean mapsRead = (Boolean)permissions.getOrDefault("mapsRead",false);
        boolean toolsetWrite = (Boolean)permissions.getOrDefault("toolsetWrite",false);
        boolean userMgmtRead = (Boolean)permissions.getOrDefault("userMgmtRead",false);
        boolean generalSettingsWrite = (Boolean)permissions.getOrDefault("generalSettingsWrite",false);
        boolean devGrouporBVRestricted = (Boolean)permissions.getOrDefault("devGrouporBVRestricted",false);
        boolean dpiRead = (Boolean)permissions.getOrDefault("dpiRead",false);
        // rebrandMeta must hold showAppDetails as a Boolean. It decides the mobile application tab
        // in the NFA, NCM, OPM and OPU branches below.
        boolean showAppDetails = (Boolean)rebrandMeta.get("showAppDetails");



        // Identifiers are only ever added to this set, never removed. The result is therefore the
        // union of every rule below: the order of the blocks does not change the outcome, a tab
        // hidden by one rule cannot be shown again by a later rule, and adding the same identifier
        // twice has no effect.
        Set<String> notApplicableTabIdentifierSet = new HashSet();


        // Of all the products, only OPU keeps the trap receiver tab.
        if(!isOPU) {
            notApplicableTabIdentifierSet.add("Snmp_TrapReceiver");
        }

        // When OPU is the product or the only active plug, this block hides whole groups of tabs:
        // every general alarm view, the NetFlow alert views, the OpUtils discovery, IPAM and SPM
        // settings, the SMS and proxy server settings, license management, database maintenance,
        // failover configuration, the add-on summary, and both migration tabs.
        if(isOPUPlugAloneActive || isOPU){
            notApplicableTabIdentifierSet.add("Alarms_Active");
            notApplicableTabIdentifierSet.add("Alarms_All");
            notApplicableTabIdentifierSet.add("Alarms_Custom");

            notApplicableTabIdentifierSet.add("Alarms_EventLog");
            notApplicableTabIdentifierSet.add("Alarms_Syslog");
            notApplicableTabIdentifierSet.add("Alarms_Trap");

            notApplicableTabIdentifierSet.add("Alarms_Network");
            notApplicableTabIdentifierSet.add("Alarms_NFA");
            notApplicableTabIdentifierSet.add("Alarms_NCM");
            notApplicableTabIdentifierSet.add("Alarms_Web");
            notApplicableTabIdentifierSet.add("Alarms_Storage");

            notApplicableTabIdentifierSet.add("Alarms_Correlated");
            notApplicableTabIdentifierSet.add("Alarms_Events");
            notApplicableTabIdentifierSet.add("Alarms_RCA");
            notApplicableTabIdentifierSet.add("Alarms_Anomalies");
            notApplicableTabIdentifierSet.add("Alarms_Problems");
            notApplicableTabIdentifierSet.add("Alarms_APM");

            notApplicableTabIdentifierSet.add("Alarms_RealTimeAlert");
            notApplicableTabIdentifierSet.add("Alarms_AggregatedAlert");
            notApplicableTabIdentifierSet.add("Alarms_TrafficPatternAlert");


            notApplicableTabIdentifierSet.add("Settings_OpUtilsDiscovery");
            notApplicableTabIdentifierSet.add("Settings_OpUtilsIPAM");
            notApplicableTabIdentifierSet.add("Settings_OpUtilsSPM");

            notApplicableTabIdentifierSet.add("Settings_SMSServerSettings");
            notApplicableTabIdentifierSet.add("Settings_ProxyServerSettings");

            notApplicableTabIdentifierSet.add("Settings_LicenseMgmt");
            notApplicableTabIdentifierSet.add("Settings_DatabaseMaintenance");
            notApplicableTabIdentifierSet.add("Settings_FosConfiguration");
            notApplicableTabIdentifierSet.add("Settings_AddOnProductSummary");
            notApplicableTabIdentifierSet.add("Settings_PgMigrate");
            notApplicableTabIdentifierSet.add("Settings_SFMigrate");

            // Within the OPU-only case, non-administrators also lose the router scheduler
            // settings.
            if(!isAdministrator){
                notApplicableTabIdentifierSet.add("Settings_OpUtilsSchedulerRouter");
            }


            // Users limited to an IPAM scope lose the IPAM alert and publish settings. The next
            // check does the same for SPM scope users and the SPM tabs.
            if(isIPAMScopeUser) {
                notApplicableTabIdentifierSet.add("Settings_IPAMAlerts");

                notApplicableTabIdentifierSet.add("Settings_IPAMPublish");
            }

            if(isSPMScopeUser) {
                notApplicableTabIdentifierSet.add("Settings_SPMAlerts");

                notApplicableTabIdentifierSet.add("Settings_SPMPublish");
            }

            if(!isWindows) {  //windows only
                notApplicableTabIdentifierSet.add("Settings_IPAMOwner");
            }
        }
        // This is the exact complement of the block above. The four OpUtils rule and general tabs
        // are hidden whenever OPU is neither the product nor the only active plug.
        if(!isOPUPlugAloneActive && !isOPU ){
            notApplicableTabIdentifierSet.add("Settings_OpUtilsPingAlertRule");
            notApplicableTabIdentifierSet.add("Settings_OpUtilsBwmAlertRule");
            notApplicableTabIdentifierSet.add("Settings_OpUtilsCFMGeneral");
            notApplicableTabIdentifierSet.add("Settings_OpUtilsWOLGeneral");
        }

        // In the NFA product, NCM alarms are hidden when the NCM plug is absent, and also on the
        // standard edition even if the plug is active.
        if(isNFA) {
            if((!isNCMPlug) || isNFAStandardEdition) {
                notApplicableTabIdentifierSet.add("Alarms_NCM");
            }

          //Hide Web tab for NFA central without internal collector, or when the internal collector is not selected

            if((isNFACentral && !isNFAInternalCollector) || (isNFAInternalCollector && !nfa_isInternalCollectorSelected)) {
                notApplicableTabIdentifierSet.add("Alarms_Web");
            }

            // When the all-collectors option is selected, real-time and aggregated alerts are
            // hidden, along with the SMS server and SSH settings. The next check also hides
            // traffic pattern alerts on the standard edition.
            if (isAllCollSelected) {
                notApplicableTabIdentifierSet.add("Alarms_RealTimeAlert");
                notApplicableTabIdentifierSet.add("Alarms_AggregatedAlert");
                notApplicableTabIdentifierSet.add("Settings_SMSServerSettings");
                notApplicableTabIdentifierSet.add("Settings_SSHConfig");
            }

            if (isAllCollSelected ||isNFAStandardEdition) {
                notApplicableTabIdentifierSet.add("Alarms_TrafficPatternAlert");
            }
            // User management is hidden when the user lacks general settings read or user
            // management read. It is also hidden on NFA central when the all-collectors option is
            // not selected. Authentication settings follow the same shape, with showAuthentication
            // in place of userMgmtRead.
            if(!generalSettingsRead || !userMgmtRead || (isNFACentral && !isAllCollSelected)) {
                notApplicableTabIdentifierSet.add("Settings_UserMgmtListSettings");
            }
            if(!generalSettingsRead || !showAuthentication || (isNFACentral && !isAllCollSelected)){
                notApplicableTabIdentifierSet.add("Settings_ServerAuthSettings");
            }
            // On NFA central, server settings are hidden in every case. Rebrand, client, SSL and
            // failover settings are hidden as well unless the all-collectors option is selected.
            if (isNFACentral) {
                notApplicableTabIdentifierSet.add("Settings_ServerSettings");
                if(!isAllCollSelected){
                    notApplicableTabIdentifierSet.add("Settings_Rebrand");
                    notApplicableTabIdentifierSet.add("Settings_ClientSettings");
                    notApplicableTabIdentifierSet.add("Settings_SSLSettings");
                    notApplicableTabIdentifierSet.add("Settings_FosConfiguration");

                }
            }

      	   // The central tab of server settings stays only on an NFA probe.
      	   if (!isNFAProbe){
                notApplicableTabIdentifierSet.add("Settings_CentralTabServerSettings");
               }
	       // Central server settings and collector settings appear only while the all-collectors
	       // option is selected.
	       if (!isAllCollSelected) {
	            notApplicableTabIdentifierSet.add("Settings_CentralServerSettings");

	            notApplicableTabIdentifierSet.add("Settings_CollectorSettings");
	       }

            // Example: on NFA central with showAppDetails true and the all-collectors option off,
            // the second operand is true and the mobile application tab is hidden.
            if(!showAppDetails || (isNFACentral && !isAllCollSelected)) {
                notApplicableTabIdentifierSet.add("Settings_MobileApplication");
            }

            // The tab stays visible in two cases: collector data migration is needed on an NFA
            // probe, or central data migration is needed while the all-collectors option is not
            // selected. With both migration flags false, the inner expression is false, its
            // negation is true, and the tab is hidden.
            if(!((isNFADECollectorDataMigrationNeeded && isNFAProbe) || (isNFADECentralDataMigrationNeeded && !isAllCollSelected))) {
                notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigration");
            }
            // The central migration tab is the counterpart: it is visible only when central data
            // migration is needed and the all-collectors option is selected.
            if(!(isNFADECentralDataMigrationNeeded && isAllCollSelected)) {
                notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigrationCentral");
            }

            // The NFA product hides these alarm views, license management and database maintenance
            // whatever the other flags say.
            notApplicableTabIdentifierSet.add("Alarms_EventLog");
            notApplicableTabIdentifierSet.add("Alarms_Syslog");
            notApplicableTabIdentifierSet.add("Alarms_Trap");
            notApplicableTabIdentifierSet.add("Alarms_Network");
            notApplicableTabIdentifierSet.add("Alarms_Storage");
            notApplicableTabIdentifierSet.add("Alarms_Correlated");
            notApplicableTabIdentifierSet.add("Alarms_RCA");
            notApplicableTabIdentifierSet.add("Alarms_Anomalies");
            notApplicableTabIdentifierSet.add("Alarms_Problems");
            notApplicableTabIdentifierSet.add("Alarms_APM");
            notApplicableTabIdentifierSet.add("Alarms_OpUtilsIPAM");
            notApplicableTabIdentifierSet.add("Alarms_OpUtilsSPM");

            notApplicableTabIdentifierSet.add("Settings_LicenseMgmt");
            notApplicableTabIdentifierSet.add("Settings_DatabaseMaintenance");
        }

       // In the NCM product, SMS, user management, authentication, license, central, collector,
       // database, add-on and both NFA migration tabs are hidden unconditionally.
       if(isNCM) {
            notApplicableTabIdentifierSet.add("Settings_SMSServerSettings");
            notApplicableTabIdentifierSet.add("Settings_UserMgmtListSettings");
            notApplicableTabIdentifierSet.add("Settings_ServerAuthSettings");

            notApplicableTabIdentifierSet.add("Settings_LicenseMgmt");

            notApplicableTabIdentifierSet.add("Settings_CentralTabServerSettings");

            notApplicableTabIdentifierSet.add("Settings_CentralServerSettings");
            notApplicableTabIdentifierSet.add("Settings_CollectorSettings");

            notApplicableTabIdentifierSet.add("Settings_DatabaseMaintenance");
            notApplicableTabIdentifierSet.add("Settings_AddOnProductSummary");

            notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigration");
            notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigrationCentral");

            // On an NCM enterprise central server, SSH and client settings are hidden while no
            // probe is selected. Rebrand is hidden while a probe is selected. SSL settings are
            // hidden while a probe is selected, and also whenever the user lacks general settings
            // write.
            if(isNCMEE &&  isCentralServer && !isProbeSelected) {
                notApplicableTabIdentifierSet.add("Settings_SSHConfig");
                notApplicableTabIdentifierSet.add("Settings_ClientSettings");

            }
	  if (isNCMEE && isCentralServer && isProbeSelected) {
                notApplicableTabIdentifierSet.add("Settings_Rebrand");

	  }
            if(!generalSettingsWrite || (isNCMEE && isCentralServer && isProbeSelected)) {
                notApplicableTabIdentifierSet.add("Settings_SSLSettings");
            }
            // Outside NFA central, the mobile application tab depends only on the rebrand flag.
            if(!showAppDetails) {
                notApplicableTabIdentifierSet.add("Settings_MobileApplication");
            }
        }

        // The FWA product hides the address monitor, network scanner and SNMP tool tabs, plus the
        // license, central, collector, database, mobile and migration settings.
        if(isFWA){
            notApplicableTabIdentifierSet.add("AddressMonitor_DHCPScope");
            notApplicableTabIdentifierSet.add("AddressMonitor_MACIP");
            notApplicableTabIdentifierSet.add("Monitor_NetworkScanner");
            notApplicableTabIdentifierSet.add("Snmp_MIBBrowser");
            notApplicableTabIdentifierSet.add("Snmp_SNMPWalker");
            notApplicableTabIdentifierSet.add("Snmp_NodeViewer");
            notApplicableTabIdentifierSet.add("Snmp_ModuleViewer");

            notApplicableTabIdentifierSet.add("Settings_LicenseMgmt");

            notApplicableTabIdentifierSet.add("Settings_CentralTabServerSettings");
            notApplicableTabIdentifierSet.add("Settings_CentralServerSettings");
            notApplicableTabIdentifierSet.add("Settings_CollectorSettings");

            notApplicableTabIdentifierSet.add("Settings_DatabaseMaintenance");
            notApplicableTabIdentifierSet.add("Settings_MobileApplication");

            notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigration");
            notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigrationCentral");

            // Proxy, user management and authentication settings are each hidden when the matching
            // flag or read permission is missing. User management and authentication both also
            // require general settings read.
            if((!showProxySettings)){
                notApplicableTabIdentifierSet.add("Settings_ProxyServerSettings");
            }
            if(!generalSettingsRead || !userMgmtRead){
                notApplicableTabIdentifierSet.add("Settings_UserMgmtListSettings");
            }
            if(!generalSettingsRead || !showAuthentication){
                notApplicableTabIdentifierSet.add("Settings_ServerAuthSettings");
            }
           // On an FWA distributed-edition central server, SSH, client and add-on summary settings
           // are hidden.
           if (isFWADE && isFWACentral){
                notApplicableTabIdentifierSet.add("Settings_SSHConfig");
                notApplicableTabIdentifierSet.add("Settings_ClientSettings");
	            notApplicableTabIdentifierSet.add("Settings_AddOnProductSummary");
	       }
            // Within FWA, the rebrand tab is visible only when the compliance flag is set, and SSL
            // settings need general settings write.
            if(!showFWACompliance){
                notApplicableTabIdentifierSet.add("Settings_Rebrand");
            }
	    if(!generalSettingsWrite){
                notApplicableTabIdentifierSet.add("Settings_SSLSettings");
                 }

        }
        // The OPM product hides the central, collector and NFA migration tabs unconditionally. The
        // remaining settings tabs depend on the user and edition flags below.
        if(isOPM){
            notApplicableTabIdentifierSet.add("Settings_CentralTabServerSettings");
            notApplicableTabIdentifierSet.add("Settings_CentralServerSettings");
            notApplicableTabIdentifierSet.add("Settings_CollectorSettings");
            notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigration");
            notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigrationCentral");

            if(!showSMSSettings) {
                notApplicableTabIdentifierSet.add("Settings_SMSServerSettings");
            }
            if(!showProxySettings) {
                notApplicableTabIdentifierSet.add("Settings_ProxyServerSettings");
            }
            // When OPU is the only active plug, user management is hidden only for lack of read
            // permission. The wider rules in the next block apply only when that is not the case.
            if(isOPUPlugAloneActive && !userMgmtRead)
            { notApplicableTabIdentifierSet.add("Settings_UserMgmtListSettings");
            }
            if(!isOPUPlugAloneActive) {
                // The rules are ORed, so any one of them hides the tab. For example, an NCM power
                // user with userMgmtRead true, not on RMM central, still loses user management
                // because isNCMPowerUser alone makes the condition true.
                if((isNCMPowerUser)||(!userMgmtRead)||(isRMMCentral)){
                    notApplicableTabIdentifierSet.add("Settings_UserMgmtListSettings");
                }
                if((isCentralServer ) || (isOPMLiteEdition)||ncmRestricted) {
                    notApplicableTabIdentifierSet.add("Settings_SSHConfig");
                }

                if((isOPMStandardEdition)||isRMMCentral){
                    notApplicableTabIdentifierSet.add("Settings_Rebrand");
                }
                if(isOPMLiteEdition){
                    notApplicableTabIdentifierSet.add("Settings_ClientSettings");
                }
                // SSL settings stay visible if the user has general settings write, or has admin
                // access without a device group or business view restriction. The tab is hidden
                // only when both of those fail.
                if(!generalSettingsWrite && (!adminAccess || devGrouporBVRestricted)){
                    notApplicableTabIdentifierSet.add("Settings_SSLSettings");
                }
            }
            if(!showAuthentication){
                notApplicableTabIdentifierSet.add("Settings_ServerAuthSettings");
            }
            // License management stays only for a full-access administrator on an edition that is
            // neither Lite, nor a probe, nor RMM.
            if(!isAllModulesFullAccessAdmin || !isOPM || isOPMLiteEdition || isProbe || isRMMEdition) {
                notApplicableTabIdentifierSet.add("Settings_LicenseMgmt");
            }
            if(isCentralServer) {
                notApplicableTabIdentifierSet.add("Settings_ClientSettings");
            }
            if(!isOPMPlug) {
                notApplicableTabIdentifierSet.add("Settings_DatabaseMaintenance");
            }
            // && binds tighter than ||, so the add-on summary is hidden when none of the OPM, NFA
            // and FWA plugs is active, on an MSP probe, or in the RMM edition. For example,
            // isOPMPlug false with isNFAPlug true makes the first operand false, so the tab stays
            // unless one of the other two flags is set.
            if (!isOPMPlug && !isNFAPlug && !isFWAPlug || isMSPProbe || isRMMEdition){
                notApplicableTabIdentifierSet.add("Settings_AddOnProductSummary");
            }
            if (isRMMEdition){
                notApplicableTabIdentifierSet.add("Settings_FosConfiguration");
            }
            if(!showAppDetails) {
                notApplicableTabIdentifierSet.add("Settings_MobileApplication");
            }
        }
        // The OPU product hides the central, collector and migration tabs outright. User
        // management, authentication, client and mobile settings depend on the flags below.
        if(isOPU){

            notApplicableTabIdentifierSet.add("Settings_CentralTabServerSettings");
            notApplicableTabIdentifierSet.add("Settings_CentralServerSettings");
            notApplicableTabIdentifierSet.add("Settings_CollectorSettings");
            notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigration");
            notApplicableTabIdentifierSet.add("Settings_NFADEIDGenMigrationCentral");

            if(!userMgmtRead){
                notApplicableTabIdentifierSet.add("Settings_UserMgmtListSettings");
            }

            if(!showAuthentication){
                notApplicableTabIdentifierSet.add("Settings_ServerAuthSettings");
            }
            if(isCentralServer) {
                notApplicableTabIdentifierSet.add("Settings_ClientSettings");

            }
            if(!showAppDetails) {
                notApplicableTabIdentifierSet.add("Settings_MobileApplication");
            }
        }

        // Without general settings read, NFA, NCM, FWA and OPU installs hide these informational
        // and maintenance tabs. OPM is not covered by this rule and handles some of these tabs in
        // its own block.
        if((isNFA || isNCM || isFWA || isOPU) && (!generalSettingsRead)){
            notApplicableTabIdentifierSet.add("Settings_UpgradeInfo");
            notApplicableTabIdentifierSet.add("Settings_PIISearch");
            notApplicableTabIdentifierSet.add("Settings_AddOnProductSummary");
            notApplicableTabIdentifierSet.add("Settings_MobileApplication");
            notApplicableTabIdentifierSet.add("Settings_PgMigrate");
            notApplicableTabIdentifierSet.add("Settings_SFMigrate");
        }
	if (getHideUpgradeManager) {
            notApplicableTabIdentifierSet.add("Settings_UpgradeInfo");
        }

        // Database backup stays when the database is PostgreSQL or the probe dropdown is shown. It
        // is hidden only when both are false.
        if(!isPgsqlDB && !isProbeDropdownShown) {
            notApplicableTabIdentifierSet.add("Settings_DBbackup");
        }

        // These checks apply to every product. PII search needs a full-access administrator, and
        // each migration tab needs its matching migration flag.
        if(!isAllModulesFullAccessAdmin) {
            notApplicableTabIdentifierSet.add("Settings_PIISearch");
        }

        if(!isPGMigrationNeeded) {
             notApplicableTabIdentifierSet.add("Settings_PgMigrate");
        }        
        if(!isSFMigrationNeeded){
            notApplicableTabIdentifierSet.add("Settings_SFMigrate");
        }

        // NCM and FWA hide every alarm sub-view in this list, on top of the settings already
        // hidden in their own blocks.
        if (isNCM || isFWA) {
            notApplicableTabIdentifierSet.add("Alarms_EventLog");
            notApplicableTabIdentifierSet.add("Alarms_Syslog");
            notApplicableTabIdentifierSet.add("Alarms_Trap");
            notApplicableTabIdentifierSet.add("Alarms_Network");
            notApplicableTabIdentifierSet.add("Alarms_NFA");
            notApplicableTabIdentifierSet.add("Alarms_NCM");
            notApplicableTabIdentifierSet.add("Alarms_Web");
            notApplicableTabIdentifierSet.add("Alarms_Storage");
            notApplicableTabIdentifierSet.add("Alarms_Correlated");
            notApplicableTabIdentifierSet.add("Alarms_RCA");
            notApplicableTabIdentifierSet.add("Alarms_Anomalies");
            notApplicableTabIdentifierSet.add("Alarms_Problems");
            notApplicableTabIdentifierSet.add("Alarms_APM");
            notApplicableTabIdentifierSet.add("Alarms_OpUtilsIPAM");
            notApplicableTabIdentifierSet.add("Alarms_OpUtilsSPM");
            notApplicableTabIdentifierSet.add("Alarms_RealTimeAlert");
            notApplicableTabIdentifierSet.add("Alarms_AggregatedAlert");
            notApplicableTabIdentifierSet.add("Alarms_TrafficPatternAlert");
        }
        // The plug-based alarm rules below run only when the product is none of NFA, NCM, FWA or
        // OPU, and OPU is not the only active plug.
        if(!isNFA && !isNCM && !isFWA && !isOPUPlugAloneActive && !isOPU) {
            if(!isNCMPlug || isOPMLiteEdition) {
                notApplicableTabIdentifierSet.add("Alarms_NetworkNCM");
            }

            // The Web alarm tab needs the OPM plug. It is also hidden on RMM central or when the
            // user is restricted to interface groups.
            if(!isOPMPlug || isRMMCentral || intfGroupRestricted) {
                notApplicableTabIdentifierSet.add("Alarms_Web");
            }

            if(!isNFAPlug || isOPMLiteEdition) {
                notApplicableTabIdentifierSet.add("Alarms_NetworkNFA");
            }
            if (intfGroupRestricted) {
                notApplicableTabIdentifierSet.add("Alarms_Events");
            }
            if(!isOPMPlug || isOPMLiteEdition) {
                notApplicableTabIdentifierSet.add("Alarms_EventLog");
                notApplicableTabIdentifierSet.add("Alarms_Syslog");
                notApplicableTabIdentifierSet.add("Alarms_Trap");
            }

            // && binds tighter than ||, so the Network alarm tab is hidden when none of the NFA,
            // NCM and FWA plugs is active, on Lite, or under an interface group restriction. For
            // example, only the FWA plug active and neither of the other flags set keeps the tab.
            if(!isNFAPlug && !isNCMPlug && !isFWAPlug || isOPMLiteEdition || intfGroupRestricted) {
                notApplicableTabIdentifierSet.add("Alarms_Network");
            }
            if(!isFWAPlug || isOPMLiteEdition) {
                notApplicableTabIdentifierSet.add("Alarms_NetworkFWA");
            }

            if(!isStoragePlug || isOPMLiteEdition) {
                notApplicableTabIdentifierSet.add("Alarms_Storage");
            }
            if(!alarmProfileAllowed) {
                notApplicableTabIdentifierSet.add("Alarms_Correlated");
            }

            // The RCA view needs every one of these: the OPM plug, an administrator, a user who is
            // not a customer, and an edition other than free, standard or lite. Failing any one of
            // them hides it.
            if(!isOPMPlug || isFreeEdition || isOPMStandardEdition || isOPMLiteEdition || !isAdministrator || isCustomer) {
                notApplicableTabIdentifierSet.add("Alarms_RCA");
            }

            // Anomalies need the OPM plug on an edition that is not Lite or Standard. On a central
            // server they are also hidden when the EE lite mode flag is on.
            if(!isOPMPlug || isOPMLiteEdition || isOPMStandardEdition || (isCentralServer && isOPMEELiteMode)) {
                notApplicableTabIdentifierSet.add("Alarms_Anomalies");
            }

            // Access to problems comes from AIOpsUtil, evaluated for the user id that APIUtil
            // returns. It does not come from the flags in requestDataMap.
            if(!AIOpsUtil.getInstance().isEventCorrelationAccessAllowed(APIUtil.getInstance().getUserId()))
            {
                notApplicableTabIdentifierSet.add("Alarms_Problems");
            }

	        // The APM alarm view needs the APM plug. It is hidden on Lite, for
	        // business-view-restricted APM users, or when the APM profile sits in a probe.
	        if(!isAPMPlug || isOPMLiteEdition || isAPMBVuser || isAPMProfInProbe){
                notApplicableTabIdentifierSet.add("Alarms_APM");
            }
                    // In this branch the combined NFA, NCM, OpUtils and NetFlow alert views are
                    // hidden unconditionally. The separate NetworkNFA, NetworkNCM and NetworkFWA
                    // tabs above still depend on their plugs.
                    notApplicableTabIdentifierSet.add("Alarms_NFA");
                    notApplicableTabIdentifierSet.add("Alarms_NCM");
                    notApplicableTabIdentifierSet.add("Alarms_OpUtilsIPAM");
                    notApplicableTabIdentifierSet.add("Alarms_OpUtilsSPM");
                   notApplicableTabIdentifierSet.add("Alarms_RealTimeAlert");
                   notApplicableTabIdentifierSet.add("Alarms_AggregatedAlert");
                   notApplicableTabIdentifierSet.add("Alarms_TrafficPatternAlert");


        }
	 // Exactly one of these two tabs is hidden: users allowed custom views lose the All tab, and
	 // everyone else loses the Custom tab.
	 if(customViewAllowed) {
            notApplicableTabIdentifierSet.add("Alarms_All");
        }
        if(!customViewAllowed) {
            notApplicableTabIdentifierSet.add("Alarms_Custom");
        }

        // Report profiles need an administrator and are removed on the NFA standard edition.
        if(!isAdministrator || isNFAStandardEdition){   // <----Reports----->
            notApplicableTabIdentifierSet.add("Reports_ReportProfiles");
        }
        if(isNFAStandardEdition){
            notApplicableTabIdentifierSet.add("Reports_ForensicReport");
            notApplicableTabIdentifierSet.add("Reports_CompareReports");
            notApplicableTabIdentifierSet.add("Reports_ForecastReport");
        }
        // Capacity planning and billing reports follow their product availability flags. Billing
        // additionally needs an administrator.
        if(!isNetFlowCapacityPlanningAvailable){
            notApplicableTabIdentifierSet.add("Reports_CapacityPlanningReport");
        }
        if(!isNetFlowBillingAvailable || !isAdministrator){
            notApplicableTabIdentifierSet.add("Reports_BillingReport");
        }
        // Non-administrators lose report scheduling and the OpUtils syslog and email notification
        // settings.
        if(!isAdministrator){
            notApplicableTabIdentifierSet.add("Reports_ScheduleReport");
            notApplicableTabIdentifierSet.add("Settings_OpUtilsSyslog");
            notApplicableTabIdentifierSet.add("Settings_OpUtilsEmailNotification");
        }
        if(!isAdministrator || isNFAStandardEdition || isMSPEdition) {
            notApplicableTabIdentifierSet.add("Reports_NetworkSpeedReport");
        }

        // The advanced report is hidden on the NFA standard edition, when the product is neither
        // NFA nor an NFA probe, or for a non-administrator lacking operator access or
        // advanced-report permission. For example, an NFA operator with operatorAccess and
        // isAdvanceReportAllowed both true keeps it.
        if((!isAdministrator && (!operatorAccess || !isAdvanceReportAllowed)) || (!isNFA && !isNFAProbe) || isNFAStandardEdition){
            notApplicableTabIdentifierSet.add("Reports_AdvancedReport");

        }
        // The then-branch is empty, so the DPI forensics report is kept only when the server is
        // not central, DPI is enabled, the DPI plug is active and dpiRead is granted. Any other
        // combination hides it, and a later rule hides it again when the NFA plug is absent.
        if(!isCentralServer && isDPIEnabled && isDPIPlug && dpiRead) {

        } else {
            notApplicableTabIdentifierSet.add("Reports_DPIForensicsReport");
        }


        //MSP and OPM Central
        if(isCentralServer || (isMSPCentral && !isProbeSelected)) {
            // These inventory, switch, port and IP reports are hidden on a central server, and on
            // MSP central while no probe is selected.
            notApplicableTabIdentifierSet.add("Reports_HardwareInventryReport");
            notApplicableTabIdentifierSet.add("Reports_DevAuditStatus");
            notApplicableTabIdentifierSet.add("Reports_OSTypeIP");
            notApplicableTabIdentifierSet.add("Reports_SwitchesByScheduler");
            notApplicableTabIdentifierSet.add("Reports_SwitchesByVendor");
            notApplicableTabIdentifierSet.add("Reports_SwitchPortsByIfSpeed");
            notApplicableTabIdentifierSet.add("Reports_SwitchReportByIfType");
            notApplicableTabIdentifierSet.add("Reports_VirtualIPDevices");
            notApplicableTabIdentifierSet.add("Reports_StackedPorts");
            notApplicableTabIdentifierSet.add("Reports_AdministrativelyDisablePorts");
            notApplicableTabIdentifierSet.add("Reports_PortsByOperationStatus");
            notApplicableTabIdentifierSet.add("Reports_ConnectedIPDetails");
            notApplicableTabIdentifierSet.add("Reports_DHCPReservedIP");
            notApplicableTabIdentifierSet.add("Reports_DHCPLeasedIP");
            notApplicableTabIdentifierSet.add("Reports_IPRequestDashboard");
            notApplicableTabIdentifierSet.add("Reports_PCIReports");
        }

        // Credential reports are hidden on MSP central or a central server when no probe is
        // selected. They are also hidden when the user can read neither NCM devices nor NCM device
        // groups.
        if(((isMSPCentral || isCentralServer) && !isProbeSelected) || (!ncmDevMgmtRead && !ncmDevGroupsRead)) {
            notApplicableTabIdentifierSet.add("Reports_DeviceCredentialProfilesReport");
            notApplicableTabIdentifierSet.add("Reports_DeviceCredentialsReport");
        }
        // NCM power users and users with operator access lose the end-of-life report.
        if (isNCMPowerUser || operatorAccess) {
            notApplicableTabIdentifierSet.add("Reports_NCMEOLEOSReport");
        }

        // Config analysis and security audit reports are hidden on any kind of central server,
        // whether or not a probe is selected.
        if(isCentralServer || isMSPCentral|| isOPMCentral){
            notApplicableTabIdentifierSet.add("Reports_ConfigAnalysis");
            notApplicableTabIdentifierSet.add("Reports_SecurityAudit");
        }

        // The user access report is hidden for NCM-restricted users, on a central server, on MSP
        // central without a selected probe, and for non-admin users of the MSP edition.
        if(ncmRestricted || isCentralServer || (isMSPCentral && !isProbeSelected) || (isMSPEdition && !isMSPAdmin)) {
            notApplicableTabIdentifierSet.add("Reports_UserAccessReport");
        }

        if(operatorAccess || ncmRestricted || isCentralServer || (isMSPCentral && !isProbeSelected)) {
            notApplicableTabIdentifierSet.add("Reports_UploadReqReport");
        }

        if(ncmRestricted || (isMSPCentral && !isProbeSelected)) {
            notApplicableTabIdentifierSet.add("Reports_UserAuditReport");
        }
        if(operatorAccess || isCentralServer || (isMSPCentral && !isProbeSelected)) {
            notApplicableTabIdentifierSet.add("Reports_CustomReport");
        }
        if(ncmRestricted || (isMSPEdition && !isMSPAdmin)) {
            notApplicableTabIdentifierSet.add("Reports_FVTrendReport");
        }
        // The schedule list needs write access to IPAM or SPM together with reports write, and it
        // is not offered on a central server or on MSP central without a selected probe.
        if((!ipamWrite && !spmWrite) || !reportsWrite || (isMSPCentral && !isProbeSelected) || isCentralServer) {
            notApplicableTabIdentifierSet.add("Reports_ScheduleReportsList");
		}
        // The general audit log is hidden for a non-administrator, for OPM Plus when NCM or OPU is
        // the only plug, or when the product is not NFA and either the product is not OPM or all
        // four plugs are off. For example, an OPM administrator with only the NCM plug active
        // keeps it.
        if(!isAdministrator || (isOPMPlus && isNCMOPUPlugAloneActive) || ((!isOPM || (!isOPMPlug && !isNFAPlug && !isNCMPlug && !isFWAPlug)) && (!isNFA))) {
            notApplicableTabIdentifierSet.add("Reports_AuditLogsGeneral");
        }
        // This differs from the rule above only in leaving the NCM plug out. The same OPM
        // administrator with only the NCM plug active therefore keeps the general audit log but
        // loses API access logs, because the three-plug check is true and isNFA is false.
        if(!isAdministrator || (isOPMPlus && isNCMOPUPlugAloneActive) || ((!isOPM || (!isOPMPlug && !isNFAPlug && !isFWAPlug)) && (!isNFA))) {
            notApplicableTabIdentifierSet.add("Reports_AuditLogsAPIAccess");
        }
        // Data collection audit logs stay only for an OPM administrator with the OPM plug, not on
        // any central server, and not acting as an operator, a customer user type or a customer.
        if((!isOPM || isCentralServer || isMSPCentral || isOperator) || isCustomerUserType || (((!isAdministrator)|| !isOPMPlug || !isOPM)) || isCustomer){
            notApplicableTabIdentifierSet.add("Reports_AuditLogsDataCollection");
		}
        // && binds tighter than ||, so this reads (!isOPU && (!isOPUPlug || (!isOPM && (!isNFA ||
        // isNFAStandardEdition)))) || Lite || non-admin || central. For example, an OPM
        // administrator with the OPU plug, not Lite and not central, makes every part false and
        // keeps the tab. The same user with isOPM and isNFA both false makes the inner part true
        // and hides it.
        if(!isOPU && (!isOPUPlug || !isOPM && (!isNFA || isNFAStandardEdition)) || isOPMLiteEdition || !isAdministrator || isCentralServer) {
            notApplicableTabIdentifierSet.add("Reports_AuditLogsOpUtils");
        }

		 if (getHideMailServerAuditReport) {
                    notApplicableTabIdentifierSet.add("Reports_AuditLogsMail");
                }

		// The ServiceDesk Plus and ServiceNow audit reports need the showSDPOPReports flag and are
		// hidden in the MSP edition.
		if(!showSDPOPReports || isMSPEdition){
            notApplicableTabIdentifierSet.add("Reports_AuditLogsTPIReportsServiceDeskPlus");
            notApplicableTabIdentifierSet.add("Reports_AuditLogsTPIReportsServiceNow");
        }

		// Read positively, the MSP variant stays only when showSDPOPReports is true, the server is
		// MSP central, and no probe is selected.
		if(!showSDPOPReports || (isMSPCentral && isProbeSelected) || !isMSPCentral) {  // MSP option shown only on MSP central with no probe selected
            notApplicableTabIdentifierSet.add("Reports_AuditLogsTPIReportsServiceDeskPlusMSP");
        }
        if(!isNFAPlug) {
             notApplicableTabIdentifierSet.add("Reports_DPIForensicsReport");
        }

   		//**** Settings Tab ****//
        if(isAdministrator){
            // For administrators, selecting all collectors hides the per-collector NetFlow
            // storage, mapping, LAN, real-time alert, filter and DPI settings.
            if(isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NFAStorage");
                notApplicableTabIdentifierSet.add("Settings_NFAIPMapping");
                notApplicableTabIdentifierSet.add("Settings_NFALanIPSettings");
                notApplicableTabIdentifierSet.add("Settings_NFAAlertProfilesRealTime");
                notApplicableTabIdentifierSet.add("Settings_NetflowFilters");
                notApplicableTabIdentifierSet.add("Settings_DPIBasic");
                notApplicableTabIdentifierSet.add("Settings_DPIAIMapping");
            }
            // NetFlow notification templates are hidden for OPM as well as when all collectors are
            // selected.
            if(isOPM ||isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NFANotificationTemplateList");
            }
            // Each add-on settings tab needs its add-on to be enabled, and all of them disappear
            // when all collectors are selected.
            if(!iscbqosAddOnEnabled || isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NetflowConfigNBAR");
                notApplicableTabIdentifierSet.add("Settings_NetflowConfigCBQoS");
            }
            if(!isNBAAddOn || isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NetflowConfigSecurityAnalytics");
            }
            if(!isNDRAddOn || isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NetflowConfigSecurityAnalyticsNDR");
            }

            if((isOPMPlus && isElementBasedLicense)) {
                notApplicableTabIdentifierSet.add("Settings_NetflowManagement");
            }
            // Network mapping is hidden on NFA central without all collectors and in OPM.
            if((isNFACentral && !isAllCollSelected) || isOPM){
                notApplicableTabIdentifierSet.add("Settings_NetworkMapping");
            }
            if (isAllCollSelected || isNFAStandardEdition) {
                notApplicableTabIdentifierSet.add("Settings_HighPerfV2");
            }
               // Distributed-edition migration is hidden on the NFA distributed edition itself and
               // outside the NFA product.
               if (isNFADE || !isNFA) {
                    notApplicableTabIdentifierSet.add("Settings_DEMigration");
            }
        }

        // For an authorized non-administrator, each NetFlow and DPI settings tab is gated by its
        // own read or write permission. The fixed list at the end is always hidden for this role.
        if(!isAdministrator && isAuthorized){   // if not an administrator but an Authorized operator
            if(isNFACentral && !isAllCollSelected) {
                notApplicableTabIdentifierSet.add("Settings_NFABasic");
            }
            if(!netflowSettingsRead || (isNFACentral && !isAllCollSelected)){
                notApplicableTabIdentifierSet.add("Settings_NFAGrpSettings");
                notApplicableTabIdentifierSet.add("Settings_NFASettingsMappings");
            }
            if(!alarmsRead || isAllCollSelected) {
                notApplicableTabIdentifierSet.add("Settings_NFAAlertProfilesRealTime");
            }
            if(!notificationProfileWrite || isOPM || isAllCollSelected) {
                notApplicableTabIdentifierSet.add("Settings_NFANotificationTemplateList");
            }
            if (!discoveryWrite || !iscbqosAddOnEnabled || isAllCollSelected) {
                notApplicableTabIdentifierSet.add("Settings_NetflowConfigNBAR");
                notApplicableTabIdentifierSet.add("Settings_NetflowConfigCBQoS");
            }

            if (!attacksRead ||!isNBAAddOn || isAllCollSelected) {
                notApplicableTabIdentifierSet.add("Settings_NetflowConfigSecurityAnalytics");
            }
            if (!attacksRead || !isNDRAddOn || isAllCollSelected) {
                notApplicableTabIdentifierSet.add("Settings_NetflowConfigSecurityAnalyticsNDR");
            }
            if(!mapsRead || (isNFACentral && !isAllCollSelected) || isOPM) {
                notApplicableTabIdentifierSet.add("Settings_NetworkMapping");
            }
            if(!dpiRead || isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_DPIBasic");
                notApplicableTabIdentifierSet.add("Settings_DPIAIMapping");
            }

            notApplicableTabIdentifierSet.add("Settings_NFAStorage");
            notApplicableTabIdentifierSet.add("Settings_NFAIPMapping");
            notApplicableTabIdentifierSet.add("Settings_NFALanIPSettings");
            notApplicableTabIdentifierSet.add("Settings_NetflowManagement");
            notApplicableTabIdentifierSet.add("Settings_NetflowFilters");
            notApplicableTabIdentifierSet.add("Settings_HighPerfV2");
            notApplicableTabIdentifierSet.add("Settings_ReportSettings");
            notApplicableTabIdentifierSet.add("Settings_DEMigration");

        }

        // For a user who is not an administrator, not authorized and not the NFA guest, almost
        // every NetFlow settings tab is hidden. Only the basic, group and mapping tabs survive,
        // and only outside NFA central, or on NFA central with all collectors selected.
        if(!isAdministrator && !isAuthorized && !isNFAGuest){ // not an Administrator, not an authorized user, and not an guest(default)

            if(isNFACentral && !isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NFABasic");
                notApplicableTabIdentifierSet.add("Settings_NFAGrpSettings");
                notApplicableTabIdentifierSet.add("Settings_NFASettingsMappings");
            }
            if(isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NFAAlertProfilesRealTime");
                notApplicableTabIdentifierSet.add("Settings_DPIBasic");
                notApplicableTabIdentifierSet.add("Settings_DPIAIMapping");
            }
            if(isOPM ||isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NFANotificationTemplateList");
            }
            notApplicableTabIdentifierSet.add("Settings_NFAStorage");
            notApplicableTabIdentifierSet.add("Settings_NFAIPMapping");
            notApplicableTabIdentifierSet.add("Settings_NFALanIPSettings");
            notApplicableTabIdentifierSet.add("Settings_NetflowConfigNBAR");
            notApplicableTabIdentifierSet.add("Settings_NetflowConfigCBQoS");
            notApplicableTabIdentifierSet.add("Settings_NetflowConfigSecurityAnalytics");
            notApplicableTabIdentifierSet.add("Settings_NetflowConfigSecurityAnalyticsNDR");
            notApplicableTabIdentifierSet.add("Settings_NetflowManagement");
            notApplicableTabIdentifierSet.add("Settings_NetflowFilters");
            notApplicableTabIdentifierSet.add("Settings_NetworkMapping");
            notApplicableTabIdentifierSet.add("Settings_HighPerfV2");
            notApplicableTabIdentifierSet.add("Settings_ReportSettings");
            notApplicableTabIdentifierSet.add("Settings_DEMigration");

        }
        // The NFA guest loses every NetFlow and DPI settings tab. The basic tab is the one
        // exception, and it is hidden only on NFA central without all collectors.
        if(isNFAGuest){ // only guest (default)
            if(isNFACentral && !isAllCollSelected){
                notApplicableTabIdentifierSet.add("Settings_NFABasic");
            }
            notApplicableTabIdentifierSet.add("Settings_NFAStorage");
            notApplicableTabIdentifierSet.add("Settings_NFAGrpSettings");
            notApplicableTabIdentifierSet.add("Settings_NFASettingsMappings");
            notApplicableTabIdentifierSet.add("Settings_NFAIPMapping");
            notApplicableTabIdentifierSet.add("Settings_NFALanIPSettings");
            notApplicableTabIdentifierSet.add("Settings_NFAAlertProfilesRealTime");
            notApplicableTabIdentifierSet.add("Settings_NFANotificationTemplateList");
            notApplicableTabIdentifierSet.add("Settings_NetflowConfigNBAR");
            notApplicableTabIdentifierSet.add("Settings_NetflowConfigCBQoS");
            notApplicableTabIdentifierSet.add("Settings_NetflowConfigSecurityAnalytics");
            notApplicableTabIdentifierSet.add("Settings_NetflowConfigSecurityAnalyticsNDR");
            notApplicableTabIdentifierSet.add("Settings_NetflowManagement");
            notApplicableTabIdentifierSet.add("Settings_NetflowFilters");
            notApplicableTabIdentifierSet.add("Settings_NetworkMapping");
            notApplicableTabIdentifierSet.add("Settings_HighPerfV2");
            notApplicableTabIdentifierSet.add("Settings_ReportSettings");
            notApplicableTabIdentifierSet.add("Settings_DEMigration");
            notApplicableTabIdentifierSet.add("Settings_DPIBasic");
            notApplicableTabIdentifierSet.add("Settings_DPIAIMapping");
        }

        //NCM tabs
         if (ncmRestricted) {
            // NCM-restricted users lose the basic, device template, server and exclude-criteria
            // NCM settings.
            notApplicableTabIdentifierSet.add("Settings_NCMBasic");
            notApplicableTabIdentifierSet.add("Settings_NCMDeviceTemplates");
            notApplicableTabIdentifierSet.add("Settings_NCMServer");
            notApplicableTabIdentifierSet.add("Settings_NCMExcludeCriteriaLine");
        }
        if (isCentralServer || (isMSPCentral && !isProbeSelected)) {  //not required for MSP or OPM Central
            notApplicableTabIdentifierSet.add("Settings_NCMCredentialsProfile");
            notApplicableTabIdentifierSet.add("Settings_NCMSchedules");
            notApplicableTabIdentifierSet.add("Settings_NCMNotification");
            notApplicableTabIdentifierSet.add("Settings_NCMUploadRequests");
            notApplicableTabIdentifierSet.add("Settings_NCMCompliancePolicy");
            notApplicableTabIdentifierSet.add("Settings_NCMPCI");
            notApplicableTabIdentifierSet.add("Settings_NcmConfigUpdateSysOID");
            notApplicableTabIdentifierSet.add("Settings_NCMDeviceSNMPMapping");
            notApplicableTabIdentifierSet.add("Settings_NcmConfigSysLocationDesc");
            notApplicableTabIdentifierSet.add("Settings_NcmConfigSysLogBlockedHost");
        }

        //Credential rule needs admin access and is not applicable for OPM central or MSP central
        if(!adminAccess || ncmRestricted || isCentralServer || (isMSPCentral && !isProbeSelected)){
           notApplicableTabIdentifierSet.add("Settings_NCMCredentialRule");
        }
        // The NCM terminal settings are hidden for operator access and on any central server kind,
        // with no exception for a selected probe.
        if (operatorAccess|| isCentralServer|| isMSPCentral|| isOPMCentral ) {
            notApplicableTabIdentifierSet.add("Settings_NCMSettingsTerminal");
        }
        if (ncmRestricted || isCentralServer || (isMSPCentral && !isProbeSelected)) {
           notApplicableTabIdentifierSet.add("Settings_NcmConfigDeviceSysOIDMapping");
        }
        // TFTP file settings, like the controller settings below, are hidden on every MSP central
        // even with a probe selected. On a valid EE central server, they are hidden only while no
        // probe is selected.
        if (ncmRestricted || isMSPCentral || (isValidEEInstallation && isCentralServer && !isProbeSelected)) {
            notApplicableTabIdentifierSet.add("Settings_NcmConfigTFTPFiles");
        }
        // Importing OPM devices needs OPM or OPM Plus, and is not offered to NCM-restricted users,
        // on a central server, or on MSP central without a selected probe.
        if( !(isOPM || isOPMPlus)||ncmRestricted || isCentralServer || (isMSPCentral && !isProbeSelected) ) {
            notApplicableTabIdentifierSet.add("Settings_NcmConfigImportOPMDevices");
        }

        if(ncmRestricted || isMSPCentral || (isValidEEInstallation && isCentralServer && !isProbeSelected)) {
            notApplicableTabIdentifierSet.add("Settings_NcmConfigControllers");
        }
        // A central server hides the diagnostic, CLI, address, scanner, SNMP, Cisco scan and MIB
        // browser tools, in both the settings and syslog menus.
        if (isCentralServer) {
            notApplicableTabIdentifierSet.add("Settings_ToolsDiagnostic");
            notApplicableTabIdentifierSet.add("Settings_ToolsCliQueryTool");
            notApplicableTabIdentifierSet.add("Settings_ToolsAddressMAC");
            notApplicableTabIdentifierSet.add("Settings_ToolsNetworkScanner");
            notApplicableTabIdentifierSet.add("Settings_ToolsSNMPTools");
            notApplicableTabIdentifierSet.add("Settings_ToolsCiscoDeviceScan");
            notApplicableTabIdentifierSet.add("Settings_ToolsMIBBrowser");
            notApplicableTabIdentifierSet.add("Syslog_CliQueryTool");
        }
        // The WMI query tool stays only on Windows and not on a central server.
        if (!isWindows || isCentralServer ) {
            notApplicableTabIdentifierSet.add("Settings_ToolsWmiQueryTool");
            notApplicableTabIdentifierSet.add("Syslog_WmiQueryTool");
        }
        // Forwarding traps needs toolset write together with the OPM plug. The trap viewer at the
        // next rule uses the same pair, and it is also hidden for OPU and on a central server.
        if (!(toolsetWrite && isOPMPlug)) {
            notApplicableTabIdentifierSet.add("Settings_ToolsForwardTrap");
            notApplicableTabIdentifierSet.add("Syslog_ForwardTrap");
        }
        if (hideSyslogViewerForwardOpm){
            notApplicableTabIdentifierSet.add("Settings_ToolsForwardSyslog");
            notApplicableTabIdentifierSet.add("Syslog_ForwardSyslog");
        }

        // The syslog viewer is hidden when FWA is the only active plug or when the syslog
        // forwarding flag for OPM is set.
        if (isFWAPlugAloneActive || hideSyslogViewerForwardOpm) {
            notApplicableTabIdentifierSet.add("Settings_ToolsSyslogViewer");
            notApplicableTabIdentifierSet.add("Syslog_SyslogViewer");
        }


        if (isOPU || isCentralServer || !(toolsetWrite && isOPMPlug) ) {
            notApplicableTabIdentifierSet.add("Settings_ToolsTrapViewer");
            notApplicableTabIdentifierSet.add("Syslog_TrapViewer");
        }
        // RADIUS settings are hidden under FIPS, for NCM power users, operators, customers and
        // unauthorized users, on OPM or FWA standard editions, and on an MSP probe. Domain
        // settings follow a similar list that leaves out FIPS and operators.
        if (isFipsEnabled || isNCMPowerUser || isOperator || isOPMStandardEdition || isFWAStandardEdition || isMSPProbe  || !isAuthorized || isCustomer){
            notApplicableTabIdentifierSet.add("Settings_ServerAuthSettingsRadiusSetting");
        }
        if (isNCMPowerUser || !isAuthorized || isOPMStandardEdition || isFWAStandardEdition || isMSPProbe || isCustomer){
            notApplicableTabIdentifierSet.add("Settings_ServerAuthSettingsDomain");
        }
        if (!showSaml || isEEProbeSelected){  //does not show SAML tab for EE probe
            notApplicableTabIdentifierSet.add("Settings_ServerAuthSettingsSAML");
        }
	// Two-factor authentication follows the same showAuthentication flag that hides the whole
	// authentication settings tab in the product blocks above.
	if (!showAuthentication){
            notApplicableTabIdentifierSet.add("Settings_ServerAuthSettingsTwoFactAuth");
        }
        // The workflow tabs are decided only outside NCM: creating needs the workflow flag and a
        // user who is not an NCM power user, and logs need an authorized user.
        if (!isNCM) {
            if (!showWorkflow || isNCMPowerUser) {
                notApplicableTabIdentifierSet.add("Workflows_New");
            }
            if (!isAuthorized) {
                notApplicableTabIdentifierSet.add("Workflows_Logs");
            }
        }
	// The MAC migration tab stays in two cases: on NFA central without all collectors when central
	// MAC migration is needed, or for an administrator on a server that is none of OPM central,
	// MSP central or NFA central when MAC data migration is needed.
	if(!((isNFACentral && !isAllCollSelected && isNFACentralMACMigrationNeeded) || (isNFAMACDataMigrationNeeded && isAdministrator && !isOPMCentral && !isMSPCentral && !isNFACentral))) {

            notApplicableTabIdentifierSet.add("Settings_NFAMACMigration");
        }

        // The central MAC migration tab needs an administrator and the central migration flag, on
        // OPM central, MSP central, or NFA central with all collectors selected.
        if(!(isNFACentralMACMigrationNeeded && isAdministrator && ((isNFACentral && isAllCollSelected) || isOPMCentral || isMSPCentral))) {
            notApplicableTabIdentifierSet.add("Settings_NFAMACMigrationCentral");
        }
        // A new set is built on every call, so callers may change it without affecting later
        // requests.
        return notApplicableTabIdentifierSet;
    }

    /**
     * Get URL Configuration based on basic condition to not include some tabs and change the URL for a particular tab based on product
     * @param requestDataMap
     * @return HashMap<String, String>
     */
    public HashMap<String, String> handleURLConfiguration(HashMap requestDataMap){
        // This method reads only the flags it needs, under the same rules: unboxed product and
        // user flags must be present, while permissions default to false.
        HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
        HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
        HashMap requestMap = (HashMap) requestDataMap.get("reqData");
        boolean isAllCollSelected = Boolean.parseBoolean((String)requestMap.get("isAllCollSelected"));
        boolean isProbeSelected= Boolean.parseBoolean((String)requestMap.get("isProbeSelected"));
        boolean isCentralServer = (Boolean) productMeta.get("isCentralServer");
        boolean isNFACentral = (Boolean) productMeta.get("isNFACentral");
        boolean isWindows = (Boolean) productMeta.get("isWindows");
        boolean isValidEEInstallation = (Boolean) productMeta.get("isValidEEInstallation");
        boolean isMSPCentral = (Boolean) productMeta.get("isMSPCentral");
        boolean isNFAStandardEdition = (Boolean) productMeta.get("isNFAStandardEdition");
        boolean isNCM = (Boolean) productMeta.get("isNCM");
        boolean isOPU = (Boolean) productMeta.get("isOPU");
        boolean isFWA = (Boolean) productMeta.get("isFWA");
        boolean isOPM = (Boolean) productMeta.get("isOPM");

        boolean isAdministrator = (Boolean) userMeta.get("isAdministrator");
        boolean isOperator = (Boolean) userMeta.get("isOperator");
        boolean isOPUPlugAloneActive = (Boolean) userMeta.get("isOPUPlugAloneActive");
        boolean isIPAMScopeUser = (Boolean) userMeta.get("isIPAMScopeUser");
        boolean isSPMScopeUser = (Boolean) userMeta.get("isSPMScopeUser");
        HashMap permissions = (HashMap)userMeta.get("permissions");
        boolean adminAccess = (Boolean)permissions.getOrDefault("adminAccess",false);
        boolean ncmRestricted = (Boolean)permissions.getOrDefault("ncmRestricted",false);
        boolean ipamWrite = (Boolean)permissions.getOrDefault("ipamWrite",false);
        boolean spmWrite = (Boolean)permissions.getOrDefault("spmWrite",false);
        // The permission key is looked up exactly as spelled, so a map using any other spelling
        // reads as not granted.
        boolean rougueDetectionWrite = (Boolean)permissions.getOrDefault("rougueDetectionWrite",false);
        boolean networkToolsWrite = (Boolean)permissions.getOrDefault("networkToolsWrite",false);

        // This value becomes the last segment of the NCM basic settings URL. For example, a valid
        // EE install on a central server gives "/Settings/NcmConfig/Basic/ExportConfig", and a
        // standalone server gives ".../Basic/ClientServer".
        String global_setLink=null;
        if(isValidEEInstallation && (isCentralServer || isMSPCentral)){
            global_setLink="ExportConfig";
        }else{
            global_setLink="ClientServer";
        }

        ITOMFosUtil.getInstance();
        Properties failoverDetails = FailOverUtil.getFailoverDetails();
        boolean isFailover = false;
        // isFailover becomes true only when the failover properties hold more than one entry. A
        // single entry leaves it false.
        if(failoverDetails.size() > 1){
            isFailover = true;
        }

        // The map holds only identifiers whose URL depends on these flags. A tab with no entry
        // receives no URL from this method.
        HashMap<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("Settings_NCMBasic","/Settings/NcmConfig/Basic"+"/"+global_setLink);
        // Administrators get fixed NetFlow landing pages. The NFA central pages are added only
        // without all collectors, and the AD user mapping page only on Windows.
        if(isAdministrator) {
            urlMap.put("Settings_NFAGrpSettings","/Settings/NetflowConfig/Groups/Device");
            if(isNFACentral && !isAllCollSelected) {
                urlMap.put("Settings_NFABasic","/Settings/NetflowConfig/Basic/Geolocation");
                urlMap.put("Settings_NFASettingsMappings","/Settings/NetflowConfig/Map/CloudServices");
            }
            if(isWindows) {
                urlMap.put("Settings_NFAIPMapping","/Settings/NetflowConfig/UserIPMap/AD");
            }

        }
	if (isFWA || isNCM) {
            urlMap.put("Settings_SSLSettings", "/Settings/Basic/SSLSettings/SSLConfig");
        }
	if (isOPM) {
            urlMap.put("Settings_AddOnProductSummary", "/Settings/Basic/AddOnProduct");
        }
	if (isOperator) {
            urlMap.put("Settings_NCMSettingsTerminal", "/Settings/NcmConfig/Terminal/Custom");
        }
        if (isNFAStandardEdition) {
            urlMap.put("Settings_NFAStorage", "/Settings/NetflowConfig/NFAStorage/Aggregated");
        }
        if (adminAccess &&!ncmRestricted) {
            urlMap.put("Settings_NCMPCI","/Settings/NcmConfig/PCI/PCISchedules");
        }

        if(isCentralServer || (isMSPCentral && !isProbeSelected)){
            urlMap.put("Settings_NcmConfigIntegration", "/Settings/NcmConfig/Integration/ServiceNow");
        }

        // Outside OPU, the notification URL follows the first permission that matches, in this
        // order: IPAM, SPM, rogue detection, network tools. For example, ipamWrite true for an
        // IPAM scope user skips IPAM, and spmWrite true then selects the SPM page. With no
        // matching permission, the URL falls back to the OpUtils root.
        if (!isOPUPlugAloneActive && !isOPU ) {
            if(ipamWrite && !isIPAMScopeUser) {
                urlMap.put("Settings_OpUtilsEmailNotification","/Settings/OpUtils/Notification/IPAM");
            }else if(spmWrite && !isSPMScopeUser) {
               urlMap.put("Settings_OpUtilsEmailNotification","/Settings/OpUtils/Notification/SPM");
            }else if(rougueDetectionWrite) {
               urlMap.put("Settings_OpUtilsEmailNotification","/Settings/OpUtils/Notification/Rogue");
            }else if(networkToolsWrite) {
               urlMap.put("Settings_OpUtilsEmailNotification","/Settings/OpUtils/Notification/Ping");
            }else {
                urlMap.put("Settings_OpUtilsEmailNotification","/Settings/OpUtils");
            }
        }
	    // NCM points server settings at its own NCM server page.
	    if (isNCM) {
            urlMap.put("Settings_ServerSettings", "/Settings/NcmConfig/NCMServer");
        }
        return urlMap;

    }

    /**
     * Used to append additional data needed for some tabs like Name
     * @param tabIdentifier
     * @param clientResultData
     * @param requestDataMap
     */
    public void appendAdditionalClientData(String tabIdentifier,JSONObject clientResultData,HashMap requestDataMap){
        // Switching on a null tabIdentifier throws NullPointerException. An identifier not listed
        // leaves clientResultData untouched, and a listed one replaces any existing "name" value.
        String name = null;
        switch(tabIdentifier) {
            case "Reports_AuditLogsTPIReportsServiceDeskPlus":
                // Each name joins localized resource strings. Here, the ServiceDesk Plus label, "
                // CMDB " and the audit reports label give a title of the form "<label> CMDB <audit
                // reports>".
                name = NmsUtil.GetString("webclient.module.pii.sdpIntegration.piicolumn.sdprestapi") + " CMDB " + NmsUtil.GetString("webclient.audit.reports");
                clientResultData.put("name", name);
                break;
            case "Reports_AuditLogsTPIReportsServiceDeskPlusMSP":
                name = NmsUtil.GetString("webclient.module.pii.sdpIntegration.piicolumn.sdpmsprestapi") + " CMDB " + NmsUtil.GetString("webclient.audit.reports");
                clientResultData.put("name",name);
                break;
            case "Reports_AuditLogsTPIReportsServiceNow":
                name = NmsUtil.GetString("webclient.servicenow.title") + " CMDB " + NmsUtil.GetString("webclient.audit.reports");
                clientResultData.put("name",name);
                break;
            // The central settings tab is named from the localized central label, a space, and the
            // Settings tab label. The upgrade manager entry below follows the same pattern.
            case "Settings_CentralTabServerSettings":
                name = NmsUtil.GetString("webclient.common.centrallink") + " " +NmsUtil.GetString("webclient.tabname.Settings");
                clientResultData.put("name",name);
                break;
            case "Settings_UpgradeInfo":
                name = NmsUtil.GetString("webclient.upgrade.manager.module") + " " +NmsUtil.GetString("webclient.tabname.Settings");
                clientResultData.put("name",name);
                break;
        }
    }
        /**
         * Returns the link of the first authentication sub-tab not in the given hidden set, so
         * callers should pass the result of getNotApplicableTabIdentifiers for the same request.
         * The set must not be null.
         */
        public String getAuthenticationLink(Set<String> notApplicableTabIdentifiers){
        // The file is parsed only while the cache is empty, so edits to it after a successful load
        // are not seen by this singleton.
        if(authMap==null){
            String authPath = FileConstants.CONF_ACTUALDIR+ITOMMENULINK_AUTH;
            authMap=clientHandlerUtil.clientXMLParser(authPath);
        }
        if(authMap!=null){
            // The parsed map must contain a "Settings_ServerAuthSettings" entry. Otherwise get
            // returns null and keySet throws NullPointerException.
            Set<String> authSet=authMap.get("Settings_ServerAuthSettings").keySet();
            // Iteration follows the LinkedHashMap's insertion order, and the first sub-tab not
            // hidden wins. For example, if the first entry is the RADIUS tab and it was hidden,
            // the link of the next visible entry is returned.
            for(String s:authSet){
                if(!notApplicableTabIdentifiers.contains(s)){
                    return authMap.get("Settings_ServerAuthSettings").get(s).get("link");
                }
            }
        }
        // Reached when every sub-tab is hidden or the parser returned null.
        return null;
    }
    /**
     * Builds the landing URL for header tabs. Only "Alarms" is set, and it defaults to the active
     * alarm list.
     */
    public HashMap<String,String> handleHeaderURLConfiguration(HashMap requestDataMap){
        HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
        HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
        HashMap permissions = (HashMap)userMeta.get("permissions");
        boolean ipamRead = (Boolean)permissions.getOrDefault("ipamRead",false);
        boolean spmRead = (Boolean)permissions.getOrDefault("spmRead",false);
        boolean isOPUPlugAloneActive = (Boolean) userMeta.get("isOPUPlugAloneActive");
        boolean isOPU = (Boolean) productMeta.get("isOPU");
        HashMap<String,String> headerURLMap = new HashMap();
        headerURLMap.put("Alarms","/Alarms/Alarm/Active");
        // For OPU, or when OPU is the only active plug, IPAM read takes precedence over SPM read.
        // With neither permission, the default active alarm URL stays.
        if(isOPU || isOPUPlugAloneActive){
            if(ipamRead){
                headerURLMap.put("Alarms","/Alarms/OpUtils/IPAM");
            }else if(spmRead){
                headerURLMap.put("Alarms","/Alarms/OpUtils/SPM");
            }
        }
        return headerURLMap;
    }
    /**
     * Decides which top-level header tabs to hide; the only identifiers it can return are
     * "Reports" and "EOL".
     */
    public Set<String> getNotApplicableHeaderTab(HashMap requestDataMap){
        HashMap productMeta = (HashMap) requestDataMap.get("productMeta");
        HashMap userMeta = (HashMap) requestDataMap.get("userMeta");
        boolean isOPMCentral = (Boolean) productMeta.get("isOPMCentral");
        boolean isMSPCentral = (Boolean) productMeta.get("isMSPCentral");
        boolean isCentralServer = (Boolean) productMeta.get("isCentralServer");
        boolean isNFACentral = (Boolean) productMeta.get("isNFACentral");
        boolean isOPMPlus = (Boolean) productMeta.get("isOPMPlus");
        boolean showOnlyNcmSecurityReports = (Boolean) userMeta.get("showOnlyNcmSecurityReports");
        boolean isFWAPlug = (Boolean) userMeta.get("isFWAPlug");
        HashMap permissions = (HashMap)userMeta.get("permissions");
        boolean intfGroupRestricted = (Boolean)permissions.getOrDefault("intfGroupRestricted",false);
        boolean ncmSecurityReportsRead = (Boolean)permissions.getOrDefault("ncmSecurityReportsRead",false);
        boolean reportsRead = (Boolean)permissions.getOrDefault("reportsRead",false);
        // These four flags use getOrDefault, so unlike the unboxed flags here they may be absent
        // and then read as false.
        boolean isNCMPowerUser = (Boolean)userMeta.getOrDefault("isNCMPowerUser",false);
        boolean isNCMProbe = (Boolean)productMeta.getOrDefault("isNCMProbe",false);
        boolean isNCMEE = (Boolean)productMeta.getOrDefault("isNCMEE",false);
        boolean isNCM = (Boolean)productMeta.getOrDefault("isNCM",false);
        boolean operatorAccess = (Boolean)permissions.getOrDefault("operatorAccess",false);
        // The EOL tab is allowed on an NCM enterprise probe or a non-enterprise NCM install, for a
        // user who is neither an NCM power user nor has operator access, and who can read reports.
        // For example, isNCM true, isNCMEE false, reportsRead true and the other two false gives
        // true.
        boolean isEolAllowed = ((isNCMEE && isNCMProbe)||( isNCM && !isNCMEE)) && !isNCMPowerUser && !operatorAccess && reportsRead;

        Set<String> notApplicableHeaderTab = new HashSet();
        // Reports hide when the user can read neither reports nor NCM security reports and is not
        // restricted to interface groups.
        if(!reportsRead && !ncmSecurityReportsRead && !intfGroupRestricted){
            notApplicableHeaderTab.add("Reports");
        }
        // On any central server kind, a user limited to NCM security reports also loses the
        // Reports header.
        if((isCentralServer || isMSPCentral || isOPMCentral || isNFACentral) && showOnlyNcmSecurityReports) {
            notApplicableHeaderTab.add("Reports");
        }
        // For OPM Plus, an active FWA plug keeps Reports even without either report read
        // permission.
        if(isOPMPlus && !reportsRead && !ncmSecurityReportsRead && !isFWAPlug && !intfGroupRestricted){
            notApplicableHeaderTab.add("Reports");
        }
        if(!isEolAllowed){
            notApplicableHeaderTab.add("EOL");
        }

        // Adding "Reports" more than once has no effect, since a set keeps one copy.
        return notApplicableHeaderTab;
    }
}
