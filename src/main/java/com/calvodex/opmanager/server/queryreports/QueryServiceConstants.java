/*
 * Holds shared settings for query reports: the ids of the query report data source and report
 * type, the lookup table names from MetaTable, and the properties in AdvancedReport.properties.
 * All of these load once, in static initializers that run in source order on the class's first
 * use. Each loader catches and prints its own failure, so a failed load leaves its field null or
 * empty and does not stop the class from loading. The other members are fixed lists of table names
 * and regex patterns whose group 1 captures the text inside a placeholder.
 */
package com.calvodex.opmanager.server.queryreports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class QueryServiceConstants {

    /**
     * Id of the ReportDataSource row whose CLASSNAME equals the given class name; stays null if
     * the lookup throws or the row cannot be read.
     */
    public static Long datasource=null;
    static{
        try
        {
            DataObject dataobject = DataAccess.get("ReportDataSource", new Criteria(new Column("ReportDataSource", "CLASSNAME"), "com.adventnet.me.opmanager.server.reports.CustomQueryReport",Criteria.EQUAL));
            Row row=dataobject.getRow("ReportDataSource");
            datasource=(Long) row.get("ID");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Assigned by the third static block below, so it reads null until that block has run.
     */
    public static List<String> supportedRecursiveVariables=null;
    /**
     * Fixed-size list; contains() on it is case-sensitive, which is why some tables appear in more
     * than one spelling, e.g. "restapiuserauth" and "RESTAPIUSERAUTH".
     */
    public static final List<String> RESTRICTED_TABLES_LIST = Arrays
            .asList(new String[] { "sanclicredentialdetails", "sansmicredentialdetails", "sannetappapicredentialdetails", "sanstorageapicredentialdetails",
                    "exportinfo", "schedulemailsettings", "tpisettings", "addomain", "activedirectoryinfo",
                    "ncmprofileprops", "ncmcredentialstaticvalue", "ncmuserinput", "ncmsshprivpubkeys", "ncmdevicerestcredentials", "clitransportparameters",
                    "snmpconnectionspec", "usmparams", "snmpv3connectionspec", "ncmresourcesuserinput", "ncmclientprops",
                    "ncmcmtrapactioninfo", "ncm_to_address", "commoncredential", "hrdetails",
                    "vicredential", "ucscredential", "nxcredentials",
                    "restapiuserauth", "snmp_connection", "netflow_properties", "radiusserversettings", "credentialdetails", "collector_properties",
                    "nfa_appmonitoring",  "nfg_properties", "netflow_sensor", "aws_credentials","mediatraceinitiator","system_properties",
                    "scheduledetails", "billplan", "schmacaddress", "nba_alertprofile","snmpcredentialdetails", "restapicredential", "clidetails", "addiscoverydomain",
                    "restapikeyauth", "usmtable", "snmpv3credentialdetails", "aaapassword", "PaloAltoFirewallDHCP", "FortinetDHCP", "WMISettings", "LinuxDHCPServer",
                    "RouterCLI", "PluginAuthKey", "UrlObject", "AgentObject", "WAASProperties", "VW_Connection", "NFA_Authorization", "FWAvailabilityAlert",
                    "ImportedLogs", "ReportConfig", "DeviceCredentials", "DIPCredentials", "SnmpInfo", "PolicyReportScheduleDetails", "DDNotifications",
                    "MailSettings", "FWAConfigBackupNotifications", "RuleExpiryNotificationSchedule", "FWDeviceRestAPIDetails", "Collectors", "FwaCSK",
                    "RBTASK", "RESTAPIUSERAUTH", "DiscoveryAdditionalParams", "DTSMailSettings", "CCTVAuthKey", "WidgetAuthKey", "APIKey", "APIKeyToUserMap",
                    "MobileApiKey", "TOTPDetails", "TFATokenDetails", "ADGroupInfo", "ActiveDirectoryInfo", "ADInfo", "ADGroupFilter", "SMPPSettings",
                    "GatewaySMSSettings", "SMSParams", "MailServer", "ProxyServerConfig", "UpgradeBackupDetails", "ScheduleBackupDetails", "ContactDetails",
                    "Owner", "AlertConfig", "AlertEscalConfig", "IPResources", "TrapConfigAlerts", "EMailAlertConfig", "RogueConfigAlerts", "LYNXSettings",
                    "OpUser", "FWAChangeInfo", "TSKeyDetails", "ConfigVersions", "FWAConfigBackup", "FWARuleCommands", "RuleExpiryScheduleDetails",
                    "FWA_CLI_Connection_Details","RiskAnalysisScheduleDetails", "CommitAudit", "SharedDTProps", "MCPKeyToUserMap"});

    /**
     * Id of the ReportType row named "Query Report"; stays null if that lookup fails.
     */
    public static Long reportType=null;
    static{
        try
        {
            DataObject dataobject = DataAccess.get("ReportType", new Criteria(new Column("ReportType", "NAME"), "Query Report",Criteria.EQUAL));
            Row row=dataobject.getRow("ReportType");
            reportType=(Long) row.get("ID");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static{
        try{
            // getlookupTables catches its own exceptions and returns a list, so this field ends up
            // as a list (possibly empty) rather than null.
            supportedRecursiveVariables=getlookupTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final List RAW_TABLES = Arrays.asList(new String[]{"STATSDATA","STRINGDATA"});
    /**
     * True only when the system property equals "true" ignoring case; an unset property gives
     * false.
     */
    public static boolean isQueryReportEnabled = "true".equalsIgnoreCase(System.getProperty("Enable_Query_Report"));
    public static Properties advancedReportProps=null;
    static {
        try {
            // Created before loading, so the field stays a non-null empty Properties if the file
            // is missing or unreadable.
            advancedReportProps = new Properties();
            // The try-with-resources closes the stream even when load throws.
            try (FileInputStream in = new FileInputStream(FileConstants.CONF_DIR + "AdvancedReport.properties")) {
                advancedReportProps.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * For "${host}$" group 1 is "host"; [^}]* stops at the first closing brace, so a block cannot
     * contain '}'.
     */
    public static final String BLOCKS = "\\$\\{([^}]*)\\}\\$";
    public static final String RECURSIVE_BLOCKS = "#\\{([^}]*)\\}#";
    /**
     * Needs at least one character inside, so "*{}*" does not match here but does match
     * EXTRACT_TIME_VARIABLES.
     */
    public static final String TIME_VARIABLES = "\\*\\{([^\\}]+)\\}\\*" ;
    public static final String DYNAMIC_VARIABLES = "\\%\\{([^}]*)\\}\\%";
    public static final String USER_FILTERS = "@\\{([^}]*)\\}@";
    /**
     * The lazy .*? makes "$(a)$ or $(b)$" yield two matches instead of one spanning both; this
     * pattern has no capture group.
     */
    public static final String USER_FILTER_VARIABLES = "\\$\\(.*?\\)\\$";
    public static final String CUSTOM_FIELD_DEVICE = "\\&\\{([^}]*)\\}\\&";
    /**
     * "&${x}&$" is not matched by CUSTOM_FIELD_DEVICE, because that pattern needs '{' right after
     * '&'.
     */
    public static final String CUSTOM_FIELD_INTERFACE = "\\&\\$\\{([^}]*)\\}\\&\\$";
    public static final String EXTRACT_TIME_VARIABLES = "\\*\\{([^}]*)\\}\\*" ;
    public static final String EXTRACT_DYNAMIC_VARIABLES = "\\%\\{([^}]*)\\}\\%";
    /**
     * Group 1 takes everything between the double dollars, e.g. "$$IfHCHourly$$" gives
     * "IfHCHourly", the form stored in LOOKUPTABLENAME_PREFIX.
     */
    public static final String EXTRACT_PREFIX_VARIABLES = "\\$\\$([^$]*)\\$\\$";
    public static final String EXTRACT_USER_FILTERS = "\\@\\{([^}]*)\\}\\@";

    public static final String METATABLE = "MetaTable";
    /**
     * The reference is final but the raw HashMap stays mutable; its entries are put in the static
     * block below.
     */
    public static final HashMap ALIASNAME_VS_LOOKUPTABLENAME = new HashMap();
    public static final HashMap LOOKUPTABLENAME_PREFIX = new HashMap();
    public static final List<String> CONCAT_STR = Arrays.asList(new String[] {"DownTime", "DependentUnavailable","OnHold", "OnMaintenance", "ParentDown", "TempDownTimeHourly", "TempDependentUnavailableHourly", "TempOnHoldHourly", "TempOnMaintenanceHourly","TempParentDownHourly","TempNotMonitoredHourly","ElementAvailabilityDaily","ElementAvailabilityHourly"});
    public static final List<String> CONCAT_UNDERSCORE_STR = Arrays.asList(new String[] {"IfHCHourly", "IfHCDaily","IfHCRaw"});

    static {
       // Both the SUM and RATE alias of each interval map to the same lookup table.
       ALIASNAME_VS_LOOKUPTABLENAME.put("IFHCHOURLYSUM", "IfHCHourly");
       ALIASNAME_VS_LOOKUPTABLENAME.put("IFHCDAILYSUM", "IfHCDaily");
       ALIASNAME_VS_LOOKUPTABLENAME.put("IFHCHOURLYRATE", "IfHCHourly");
       ALIASNAME_VS_LOOKUPTABLENAME.put("IFHCDAILYRATE", "IfHCDaily");
       LOOKUPTABLENAME_PREFIX.put("IfHCHourly", "$$IfHCHourly$$");
       LOOKUPTABLENAME_PREFIX.put("IfHCDaily", "$$IfHCDaily$$");
    }

    /**
     * Reads the ID and LOOKUPTABLENAME columns of every MetaTable row and returns the names in the
     * order DataAccess gives them.
     */
    public static List<String> getlookupTables() {
        List<String> list = new ArrayList<String>();
        try {
            final SelectQuery sq = new SelectQueryImpl(new Table(METATABLE));
            sq.addSelectColumn(new Column(METATABLE, "ID"));
            sq.addSelectColumn(new Column(METATABLE, "LOOKUPTABLENAME"));
            final DataObject dataObject = DataAccess.get(sq);
            // No rows leaves the list empty rather than null.
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows(METATABLE);
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    // A null LOOKUPTABLENAME throws here; the catch then returns only the names
                    // added so far.
                    list.add(row.get("LOOKUPTABLENAME").toString());
                }
            }
        } catch (final Exception e) {
            // Any failure is logged and the list built so far is still returned.
            OpManagerLogger.printErr(1, "QueryReport: Exception occuered in getlookupTables. ", e);
        }
        return list;
    }
}
