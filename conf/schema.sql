-- The server's tables; the start applies this file. Names are unquoted, so they match in any case.

CREATE TABLE IF NOT EXISTS Users (
    USERID BIGSERIAL PRIMARY KEY,
    USERNAME VARCHAR(100) NOT NULL UNIQUE,
    APIKEY VARCHAR(100) UNIQUE,
    TIMEZONE VARCHAR(50)
);
INSERT INTO Users (USERNAME) VALUES ('admin') ON CONFLICT (USERNAME) DO NOTHING;

-- Topology: one row per object; PROPERTIES holds every property as JSON, the other columns copy
-- the properties SQL reads. Subclass tables are keyed by NAME.
CREATE TABLE IF NOT EXISTS ManagedObject (
    MOID BIGSERIAL PRIMARY KEY,
    NAME VARCHAR(250) NOT NULL UNIQUE,
    DISPLAYNAME VARCHAR(250),
    TYPE VARCHAR(100),
    IPADDRESS VARCHAR(100),
    MANAGED BOOLEAN DEFAULT TRUE,
    STATUS INTEGER DEFAULT 5,
    STATE INTEGER DEFAULT 1,
    TESTER VARCHAR(100),
    UCLASS VARCHAR(100),
    CLASSNAME VARCHAR(250) NOT NULL,
    PROPERTIES TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS OpManagerObject (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    CATEGORY VARCHAR(100),
    DNSNAME VARCHAR(250),
    SYSOID VARCHAR(250),
    SYSNAME VARCHAR(250),
    SYSDESCR TEXT,
    SERIALNUMBER VARCHAR(100),
    MACADDRESS VARCHAR(100),
    VENDORID BIGINT,
    POLLUSINGIPADDRESS VARCHAR(10),
    PROBEID BIGINT DEFAULT -1,
    HARDDISKSIZE BIGINT DEFAULT 0,
    RAMSIZE BIGINT DEFAULT 0
);

-- Faults: every event, and the current alarm of each entity (severity 5 is clear).
CREATE TABLE IF NOT EXISTS Event (
    ID BIGSERIAL PRIMARY KEY,
    SOURCE VARCHAR(250),
    DISPLAYNAME VARCHAR(250),
    CATEGORY VARCHAR(100),
    SEVERITY INTEGER,
    ENTITY VARCHAR(250),
    TEXT TEXT,
    ALARMCODE VARCHAR(250),
    EVENTTYPE VARCHAR(100),
    TTIME BIGINT
);
CREATE TABLE IF NOT EXISTS Alert (
    ID BIGSERIAL PRIMARY KEY,
    ENTITY VARCHAR(250) NOT NULL UNIQUE,
    SOURCE VARCHAR(250),
    DISPLAYNAME VARCHAR(250),
    CATEGORY VARCHAR(100),
    SEVERITY INTEGER,
    PREVIOUSSEVERITY INTEGER,
    MESSAGE TEXT,
    ALARMCODE VARCHAR(250),
    EVENTTYPE VARCHAR(100),
    CREATETIME BIGINT,
    MODTIME BIGINT
);

CREATE TABLE IF NOT EXISTS Audit (
    ID BIGSERIAL PRIMARY KEY,
    OPERATIONID BIGINT,
    TIME BIGINT,
    USERNAME VARCHAR(100),
    CLIENTADDRESS VARCHAR(100),
    MOID BIGINT,
    LEVEL INTEGER,
    DESCRIPTION TEXT
);

-- Polling: one PolledData row per monitored value; the collected values go to the day's raw
-- table STATSDATA<month>_<day>_<year>, made like STATSDATA.
CREATE TABLE IF NOT EXISTS PolledData (
    ID BIGSERIAL PRIMARY KEY,
    NAME VARCHAR(250) NOT NULL,
    AGENT VARCHAR(250) NOT NULL,
    OID VARCHAR(250),
    INSTANCE VARCHAR(250) DEFAULT '',
    POLICYNAME VARCHAR(250),
    GROUPNAME VARCHAR(250),
    PERIOD INTEGER DEFAULT 300,
    ACTIVE BOOLEAN DEFAULT TRUE,
    LASTTIMEVALUE BIGINT DEFAULT 0,
    TIMEVAL BIGINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS STATSDATA (
    POLLID BIGINT NOT NULL,
    TTIME BIGINT NOT NULL,
    VAL DOUBLE PRECISION,
    INSTANCE VARCHAR(250) DEFAULT ''
);

-- Interfaces are topology objects with a SNMPInterface row; PARENTNAME is the device's NAME.
CREATE TABLE IF NOT EXISTS SNMPInterface (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    PARENTNAME VARCHAR(250),
    IFINDEX INTEGER,
    IFDESCR VARCHAR(250),
    IFTYPE VARCHAR(100),
    IFSPEED BIGINT,
    IFADMINSTATUS INTEGER,
    IFOPERSTATUS INTEGER
);

-- Logical groups are topology objects of type LogicalGroup; GROUPTYPE is device, interface,
-- ipsla or apmmonitors, and each member is listed by its MOID.
CREATE TABLE IF NOT EXISTS LogicalGroup (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    GROUPTYPE VARCHAR(50) NOT NULL
);
CREATE TABLE IF NOT EXISTS LogicalGroupMembers (
    GROUPID BIGINT NOT NULL REFERENCES ManagedObject(MOID) ON DELETE CASCADE,
    MEMBERID BIGINT NOT NULL REFERENCES ManagedObject(MOID) ON DELETE CASCADE,
    PRIMARY KEY (GROUPID, MEMBERID)
);

-- Per-user access to event-correlation problems (AIOpsUtil.isEventCorrelationAccessAllowed).
ALTER TABLE Users ADD COLUMN IF NOT EXISTS EVENTCORRELATIONACCESS BOOLEAN NOT NULL DEFAULT TRUE;

-- Device properties: one row per device, keyed by its NAME, gathered from discovery and from
-- later topology changes. IPADDRINLONG is the IPv4 address as a number.
CREATE TABLE IF NOT EXISTS DeviceProperties (
    NAME VARCHAR(250) PRIMARY KEY,
    MOID BIGINT,
    DISPLAYNAME VARCHAR(250),
    IPADDRESS VARCHAR(100),
    IPADDRINLONG BIGINT,
    MACADDRESS VARCHAR(100),
    DNSNAME VARCHAR(250),
    POLLUSINGIPADDRESS VARCHAR(10),
    CATEGORY VARCHAR(100),
    SERIALNUMBER VARCHAR(100),
    SYSNAME VARCHAR(250),
    SYSLOCATION VARCHAR(250),
    SYSCONTACT VARCHAR(250),
    SYSOID VARCHAR(250),
    SYSUPTIME VARCHAR(50),
    SYSDESC TEXT,
    VENDOR VARCHAR(100),
    OSVERSION VARCHAR(100),
    OSTYPE VARCHAR(100),
    MODEL VARCHAR(100),
    ISACTIVE BOOLEAN DEFAULT TRUE,
    ISPOEDEVICE BOOLEAN DEFAULT FALSE,
    LATITUDE VARCHAR(50),
    LONGITUDE VARCHAR(50),
    RAMSIZE BIGINT,
    HDSIZE BIGINT,
    CPUCORES INTEGER,
    PROBEID BIGINT,
    CUSTOMERID BIGINT
);
-- Vendor names, by the VENDORID a device carries.
CREATE TABLE IF NOT EXISTS Vendor (
    VENDORID BIGSERIAL PRIMARY KEY,
    NAME VARCHAR(100) NOT NULL UNIQUE
);
-- SNMP settings of a device: the agent's UDP port, its community and the version (0 = v1, 1 = v2c).
CREATE TABLE IF NOT EXISTS SnmpSettings (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    PORT INTEGER NOT NULL DEFAULT 161,
    COMMUNITY VARCHAR(100) NOT NULL DEFAULT 'public',
    VERSION INTEGER NOT NULL DEFAULT 1
);
-- Switch port mapper: the switches it maps, by the MOID of their device; SWITCHNAME is the
-- address a switch is reached by. ModuleAudit is its audit trail (I18NARGS separated by "@@@").
CREATE TABLE IF NOT EXISTS SPMSwitchConfig (
    CONFIGID BIGSERIAL PRIMARY KEY,
    MOID BIGINT,
    SWITCHNAME VARCHAR(250)
);
-- The mapper's switch (CONFIGID) of a device (MOID), as a probe sends it with the device's properties.
CREATE TABLE IF NOT EXISTS OPMToSPMMapping (
    MOID BIGINT PRIMARY KEY,
    CONFIGID BIGINT
);
CREATE TABLE IF NOT EXISTS ModuleAudit (
    ID BIGSERIAL PRIMARY KEY,
    MODULE VARCHAR(100),
    TYPE INTEGER,
    RESOURCENAME VARCHAR(250),
    MESSAGE TEXT,
    I18NKEY VARCHAR(250),
    I18NARGS TEXT,
    USERNAME VARCHAR(100),
    TIME BIGINT
);

-- Alarm profiles: RuleType 1 is scheduled, 2 realtime (alert driven), 3 a default rule (a
-- default rule has a DefaultAlarmRules row; one without is a clone). TriggerCriteria and
-- RearmCriteria hold JSON text keyed by logical id; each selected item is one association row.
CREATE TABLE IF NOT EXISTS AlarmProfile (
    ProfileId BIGSERIAL PRIMARY KEY,
    Name VARCHAR(250) NOT NULL,
    Description TEXT,
    Manage BOOLEAN DEFAULT TRUE,
    ModuleId INTEGER,
    TimeInterval INTEGER,
    TimeUnit VARCHAR(20),
    TimeWindow BIGINT DEFAULT -1,
    ConsecutiveTime INTEGER DEFAULT -1,
    TriggerSeverity INTEGER,
    RearmSeverity INTEGER DEFAULT 5,
    TriggerMessage TEXT,
    RearmMessage TEXT,
    AlarmSource BIGINT DEFAULT -1,
    ResetTrigger BOOLEAN DEFAULT FALSE,
    TriggerPattern TEXT,
    RearmPattern TEXT,
    TriggerCriteria TEXT,
    RearmCriteria TEXT,
    RegionId BIGINT DEFAULT -1,
    CustomerId BIGINT DEFAULT -1,
    TriggerWorkflowId BIGINT DEFAULT -1,
    RearmWorkflowId BIGINT DEFAULT -1,
    TriggerNotificationID BIGINT DEFAULT -1,
    RearmNotificationID BIGINT DEFAULT -1,
    RuleType INTEGER NOT NULL DEFAULT 1,
    RuleIdentifier VARCHAR(100),
    LastExecutedTime BIGINT DEFAULT -1
);
CREATE TABLE IF NOT EXISTS AlarmProfileAssociation (
    ProfileId BIGINT NOT NULL REFERENCES AlarmProfile(ProfileId) ON DELETE CASCADE,
    Moid BIGINT NOT NULL,
    PRIMARY KEY (ProfileId, Moid)
);
CREATE TABLE IF NOT EXISTS DefaultAlarmRules (
    ProfileId BIGINT PRIMARY KEY REFERENCES AlarmProfile(ProfileId) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS AlarmProfileSettings (
    PropertyName VARCHAR(100) PRIMARY KEY,
    PropertyValue VARCHAR(250) NOT NULL
);
INSERT INTO AlarmProfileSettings (PropertyName, PropertyValue) VALUES ('maxProfileLimit', '100') ON CONFLICT (PropertyName) DO NOTHING;
-- The default rules; entry 1 of a default rule's TriggerCriteria holds the event type it governs,
-- scoped as a profile on every device (scopeType and scopeValue -1).
WITH rule AS (
    INSERT INTO AlarmProfile (Name, Description, ModuleId, TriggerPattern, RearmPattern, TriggerCriteria, RearmCriteria, RuleType, RuleIdentifier)
    SELECT r.name, r.description, 1, '1', '', r.criteria, '{}', 3, r.identifier
    FROM (VALUES
        ('Kemp virtual service state', 'Alarms on state changes of Kemp virtual services', 'KEMP_VS_STATE', '{"1":{"value":"Kemp Virtual Service State Change","scopeType":"-1","scopeValue":"-1"}}'),
        ('Kemp real server state', 'Alarms on state changes of Kemp real servers', 'KEMP_RS_STATE', '{"1":{"value":"Kemp Real Server State Change","scopeType":"-1","scopeValue":"-1"}}')
    ) AS r (name, description, identifier, criteria)
    WHERE NOT EXISTS (SELECT 1 FROM AlarmProfile ap INNER JOIN DefaultAlarmRules d ON d.ProfileId = ap.ProfileId WHERE ap.RuleIdentifier = r.identifier)
    RETURNING ProfileId
)
INSERT INTO DefaultAlarmRules (ProfileId) SELECT ProfileId FROM rule;
-- Default rules seeded before their criteria had a scope get it.
UPDATE AlarmProfile SET TriggerCriteria = jsonb_set(TriggerCriteria::jsonb, '{1}', (TriggerCriteria::jsonb -> '1') || '{"scopeType":"-1","scopeValue":"-1"}')::text
WHERE ProfileId IN (SELECT ProfileId FROM DefaultAlarmRules) AND TriggerCriteria::jsonb -> '1' -> 'scopeType' IS NULL;

-- Custom fields: the alias the user gave each custom-field column (FIELDTYPE 1 device, 2 interface).
CREATE TABLE IF NOT EXISTS CustomFieldConfig (
    FIELDTYPE INTEGER NOT NULL,
    COLUMNNAME VARCHAR(100) NOT NULL,
    ALIASNAME VARCHAR(250) NOT NULL,
    PRIMARY KEY (FIELDTYPE, COLUMNNAME)
);

-- Central and probes: each probe, and the customer it serves.
CREATE TABLE IF NOT EXISTS CustomerDetails (
    CUSTOMERID BIGINT PRIMARY KEY,
    CUSTOMERNAME VARCHAR(250) NOT NULL
);
CREATE TABLE IF NOT EXISTS ProbeDetails (
    PROBEID BIGINT PRIMARY KEY,
    DISPLAYNAME VARCHAR(250) NOT NULL,
    CUSTOMERID BIGINT DEFAULT -1
);

-- Kemp load balancers: their virtual services and real servers are topology objects with a row
-- here (LBNAME the load balancer's NAME, SNMPINDEX the row of its SNMP table, the last polled
-- state). ALERTDISABLED objects raise no alarms; DELETED ones are no longer monitored.
CREATE TABLE IF NOT EXISTS KempVSObject (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    LBNAME VARCHAR(250) NOT NULL,
    SNMPINDEX INTEGER NOT NULL,
    VSSTATE INTEGER DEFAULT 0,
    RESPONSESTATE BOOLEAN DEFAULT TRUE,
    ALERTDISABLED BOOLEAN DEFAULT FALSE,
    DELETED BOOLEAN DEFAULT FALSE
);
CREATE TABLE IF NOT EXISTS KempRSObject (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    LBNAME VARCHAR(250) NOT NULL,
    SNMPINDEX INTEGER NOT NULL,
    RSSTATE INTEGER DEFAULT 0,
    RESPONSESTATE BOOLEAN DEFAULT TRUE,
    ALERTDISABLED BOOLEAN DEFAULT FALSE,
    DELETED BOOLEAN DEFAULT FALSE
);
-- The alarm severity (5 clear) of each state of a load-balancer object type.
CREATE TABLE IF NOT EXISTS LBStateSeverity (
    OBJECTTYPE VARCHAR(100) NOT NULL,
    STATE INTEGER NOT NULL,
    SEVERITY INTEGER NOT NULL,
    PRIMARY KEY (OBJECTTYPE, STATE)
);
INSERT INTO LBStateSeverity (OBJECTTYPE, STATE, SEVERITY) VALUES
    ('KempVirtualService', 0, 1), ('KempVirtualService', 1, 5), ('KempVirtualService', 2, 1), ('KempVirtualService', 3, 1),
    ('KempVirtualService', 4, 4), ('KempVirtualService', 5, 2), ('KempVirtualService', 6, 3), ('KempVirtualService', 7, 2),
    ('KempRealServer', 0, 1), ('KempRealServer', 1, 5), ('KempRealServer', 2, 1), ('KempRealServer', 3, 1), ('KempRealServer', 4, 4)
ON CONFLICT (OBJECTTYPE, STATE) DO NOTHING;

-- Alarm suppression: an element (ELEMENTTYPE Devices, ...) raises no alarms until SUPPRESSUNTIL
-- (epoch ms; -1 for until further notice).
CREATE TABLE IF NOT EXISTS SuppressAlarm (
    NAME VARCHAR(250) NOT NULL,
    ELEMENTTYPE VARCHAR(50) NOT NULL,
    SUPPRESSUNTIL BIGINT NOT NULL DEFAULT -1,
    PRIMARY KEY (NAME, ELEMENTTYPE)
);

-- Reports: business-hour rules, one BusinessRuleConfig row per day ("monday" -> "9-18").
CREATE TABLE IF NOT EXISTS BusinessRule (
    RULEID BIGSERIAL PRIMARY KEY,
    RULENAME VARCHAR(250) NOT NULL,
    DESCRIPTION TEXT
);
CREATE TABLE IF NOT EXISTS BusinessRuleConfig (
    RULEID BIGINT NOT NULL REFERENCES BusinessRule(RULEID) ON DELETE CASCADE,
    BUSINESSDAY VARCHAR(20) NOT NULL,
    BUSINESSTIME VARCHAR(20),
    PRIMARY KEY (RULEID, BUSINESSDAY)
);
-- Report data sources (by class), report types and the lookup tables query reports may name.
CREATE TABLE IF NOT EXISTS ReportDataSource (
    ID BIGSERIAL PRIMARY KEY,
    CLASSNAME VARCHAR(250) NOT NULL UNIQUE
);
INSERT INTO ReportDataSource (CLASSNAME) VALUES ('com.adventnet.me.opmanager.server.reports.CustomQueryReport') ON CONFLICT (CLASSNAME) DO NOTHING;
CREATE TABLE IF NOT EXISTS ReportType (
    ID BIGSERIAL PRIMARY KEY,
    NAME VARCHAR(100) NOT NULL UNIQUE
);
INSERT INTO ReportType (NAME) VALUES ('Query Report') ON CONFLICT (NAME) DO NOTHING;
CREATE TABLE IF NOT EXISTS MetaTable (
    ID BIGSERIAL PRIMARY KEY,
    LOOKUPTABLENAME VARCHAR(100) NOT NULL UNIQUE
);
INSERT INTO MetaTable (LOOKUPTABLENAME) VALUES ('IfHCHourly'), ('IfHCDaily'), ('IfHCRaw'), ('ElementAvailabilityHourly'), ('ElementAvailabilityDaily')
    ON CONFLICT (LOOKUPTABLENAME) DO NOTHING;
-- A central server's probes (ManagedObjects of type Region), their time zones and their addresses
-- (URL: the probe's web server, e.g. http://localhost:8172, where central sends its messages).
CREATE TABLE IF NOT EXISTS RegionalServerInfo (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    TIMEZONE VARCHAR(50)
);
ALTER TABLE RegionalServerInfo ADD COLUMN IF NOT EXISTS URL VARCHAR(250);
-- Per-report settings: extra criteria, the graph of a monitors widget, widget parameters (MOID,
-- SERVICETYPE, PROCESSNAME) and the polled data of each graph.
CREATE TABLE IF NOT EXISTS ReportAdditionalCriteria (
    REPORTID BIGINT PRIMARY KEY,
    CRITERIABLOCK TEXT
);
CREATE TABLE IF NOT EXISTS GRAPHDETAILS (
    GRAPHID BIGSERIAL PRIMARY KEY,
    NAME VARCHAR(250)
);
CREATE TABLE IF NOT EXISTS MonitorReport (
    REPORTID BIGINT PRIMARY KEY,
    GRAPHID BIGINT REFERENCES GRAPHDETAILS(GRAPHID) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS GRAPHTOPOLLMAP (
    GRAPHID BIGINT NOT NULL REFERENCES GRAPHDETAILS(GRAPHID) ON DELETE CASCADE,
    POLLID BIGINT NOT NULL,
    PRIMARY KEY (GRAPHID, POLLID)
);
CREATE TABLE IF NOT EXISTS WidgetParams (
    WIDGETID BIGINT NOT NULL,
    PARAMNAME VARCHAR(100) NOT NULL,
    PARAMVALUE VARCHAR(250),
    PRIMARY KEY (WIDGETID, PARAMNAME)
);
-- Archived report data: statistics per hour (STATSDATA_HOURLY_<month>_<day>_<year>) and per day
-- (STATSDATA_DAILY_<month>_<year>) like STATSDATA, VAL being the period's average; the same for
-- process statistics (PROCESSDATA_...). Availability per hour or day (ElementAvailabilityHourly_...,
-- ElementAvailabilityDaily_...) like ElementAvailability, and interface traffic totals and rates
-- (IfHCHourly_..., IfHCHourlyRate_..., IfHCDaily_..., IfHCDailyRate_..., IfHCRaw_...) like IfHCData;
-- there COLLECTIONTIME is the start of the row's period.
CREATE TABLE IF NOT EXISTS ElementAvailability (
    MOID BIGINT NOT NULL,
    COLLECTIONTIME TIMESTAMP NOT NULL,
    UPTIME BIGINT DEFAULT 0,
    DOWNTIME BIGINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS IfHCData (
    MOID BIGINT NOT NULL,
    COLLECTIONTIME TIMESTAMP NOT NULL,
    INVAL DOUBLE PRECISION,
    OUTVAL DOUBLE PRECISION
);
-- Temporary archive: a report request's rows, keyed by REQUESTID (ids from ReportRequestId). Kinds
-- copied as they are get a table like their source plus REQUESTID when first archived.
CREATE SEQUENCE IF NOT EXISTS ReportRequestId;
CREATE TABLE IF NOT EXISTS STATSDATAFORREPORTS (
    REQUESTID BIGINT NOT NULL,
    POLLID BIGINT NOT NULL,
    INSTANCE VARCHAR(250),
    TTIME BIGINT,
    TOTALVALUE DOUBLE PRECISION,
    TOTALCOUNT BIGINT
);
CREATE TABLE IF NOT EXISTS STATSDATAFORTIMESTAMPREPORTS (LIKE STATSDATAFORREPORTS);
CREATE TABLE IF NOT EXISTS STATSDATAFORCPREPORTS (LIKE STATSDATAFORREPORTS);
CREATE TABLE IF NOT EXISTS STATSDATA95THFORREPORTS (
    REQUESTID BIGINT NOT NULL,
    POLLID BIGINT NOT NULL,
    INSTANCE VARCHAR(250),
    VAL DOUBLE PRECISION
);
CREATE TABLE IF NOT EXISTS INTF95THDATAFORREPORTS (
    REQUESTID BIGINT NOT NULL,
    MOID BIGINT NOT NULL,
    INVAL DOUBLE PRECISION,
    OUTVAL DOUBLE PRECISION
);
CREATE TABLE IF NOT EXISTS FORECASTDATAFORREPORT (
    REQUESTID BIGINT NOT NULL,
    POLLID BIGINT NOT NULL,
    INSTANCE VARCHAR(250),
    SLOPE DOUBLE PRECISION,
    INTERCEPT DOUBLE PRECISION
);

-- REST API credential profiles, and the device (by NAME) each is given to.
CREATE TABLE IF NOT EXISTS RESTAPICredential (
    CREDENTIALID BIGSERIAL PRIMARY KEY,
    CREDENTIALNAME VARCHAR(250) NOT NULL UNIQUE,
    AUTHTYPE VARCHAR(50) NOT NULL,
    USERNAME VARCHAR(250),
    PASSWORD VARCHAR(250),
    APIKEY VARCHAR(500),
    PROTOCOL VARCHAR(10) DEFAULT 'https',
    PORT INTEGER DEFAULT 443,
    TIMEOUT INTEGER DEFAULT 30
);
CREATE TABLE IF NOT EXISTS DeviceToRESTAPICredential (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    CREDENTIALID BIGINT NOT NULL REFERENCES RESTAPICredential(CREDENTIALID) ON DELETE CASCADE
);

-- SD-WAN: an entity (orchestrator; its MOID is the SD-WAN id, its IPADDRESS where it is reached)
-- and its devices are topology objects; UUID is the device's id at the orchestrator.
CREATE TABLE IF NOT EXISTS SDWANEntity (
    SDWANID BIGINT PRIMARY KEY REFERENCES ManagedObject(MOID) ON DELETE CASCADE,
    MODEL VARCHAR(100) NOT NULL,
    ENTERPRISEID VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS SDWANDevice (
    MOID BIGINT PRIMARY KEY REFERENCES ManagedObject(MOID) ON DELETE CASCADE,
    SDWANID BIGINT NOT NULL REFERENCES SDWANEntity(SDWANID) ON DELETE CASCADE,
    UUID VARCHAR(250) NOT NULL,
    SYSTEMIP VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS SDWANEventPollingConfigurations (
    SDWANID BIGINT PRIMARY KEY REFERENCES SDWANEntity(SDWANID) ON DELETE CASCADE,
    LASTPOLLEDTIME BIGINT DEFAULT -1
);

-- An entity's tunnels and WAN links are topology objects too. DEVICEID is the device's UUID;
-- TUNNELNAME the orchestrator's tunnel id (Aruba) or path id (VeloCloud), PEERID the far end's id.
CREATE TABLE IF NOT EXISTS SDWANTunnel (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    SDWANID BIGINT NOT NULL REFERENCES SDWANEntity(SDWANID) ON DELETE CASCADE,
    DEVICEID VARCHAR(250) NOT NULL,
    TUNNELNAME VARCHAR(250) NOT NULL,
    PEERID VARCHAR(250)
);
CREATE TABLE IF NOT EXISTS SDWANInterface (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE,
    SDWANID BIGINT NOT NULL REFERENCES SDWANEntity(SDWANID) ON DELETE CASCADE,
    DEVICEID VARCHAR(250) NOT NULL,
    IFNAME VARCHAR(250) NOT NULL
);

-- The call of each REST API monitor (a PolledData's POLICYNAME) that no container lists; {nePk} is
-- the device's UUID.
CREATE TABLE IF NOT EXISTS RESTAPIMonitor (
    POLICYNAME VARCHAR(250) PRIMARY KEY,
    URL VARCHAR(1000) NOT NULL,
    METHOD VARCHAR(10) NOT NULL
);
INSERT INTO RESTAPIMonitor (POLICYNAME, URL, METHOD) VALUES
    ('api-SPSDTJitter', '/gms/rest/stats2/aggregate/tunnel', 'POST'),
    ('api-SPSDTLatency', '/gms/rest/stats2/aggregate/tunnel', 'POST'),
    ('api-SPSDTPacketLoss', '/gms/rest/stats2/aggregate/tunnel', 'POST'),
    ('api-SPSDCPUUtilization', '/gms/rest/cpustat/{nePk}', 'GET'),
    ('api-SPSDMemoryUtilization', '/gms/rest/memory/{nePk}', 'GET'),
    ('api-VCSDCPUUtilization', '/portal/rest/metrics/getEdgeStatusMetrics', 'POST'),
    ('api-VCSDMemoryUtilization', '/portal/rest/metrics/getEdgeStatusMetrics', 'POST'),
    ('api-VCSDTJitter', '/portal/rest/metrics/getEdgeSDWANPeerPathMetrics', 'POST'),
    ('api-VCSDTLatency', '/portal/rest/metrics/getEdgeSDWANPeerPathMetrics', 'POST'),
    ('api-VCSDTPacketLoss', '/portal/rest/metrics/getEdgeSDWANPeerPathMetrics', 'POST'),
    ('api-VCSDTStatus', '/portal/rest/metrics/getEdgeSDWANPeerPathMetrics', 'POST')
ON CONFLICT (POLICYNAME) DO NOTHING;

-- The users' locale, which the AI is told to answer in.
ALTER TABLE Users ADD COLUMN IF NOT EXISTS LOCALE VARCHAR(20) DEFAULT 'en_US';

-- AI vendor settings: one row per product (GENAI = OpenAI, DEEPSEEK, OLLAMA) with its named values
-- (organization name and ID); ISDEFAULT marks the vendor the AI summaries use.
CREATE TABLE IF NOT EXISTS TPISettings (
    PRODUCTNAME VARCHAR(50) PRIMARY KEY,
    APIKEY VARCHAR(500),
    CONSENTSTATUS BOOLEAN DEFAULT FALSE,
    SERVERURL VARCHAR(500),
    ISDEFAULT BOOLEAN DEFAULT FALSE
);
CREATE TABLE IF NOT EXISTS TPIProps (
    PRODUCTNAME VARCHAR(50) NOT NULL REFERENCES TPISettings(PRODUCTNAME) ON DELETE CASCADE,
    PROPERTY VARCHAR(100) NOT NULL,
    VALUE VARCHAR(500),
    PRIMARY KEY (PRODUCTNAME, PROPERTY)
);
-- Token usage of each answered AI call; OPERATION is the message key of the summary asked for.
CREATE TABLE IF NOT EXISTS PlatformAIUsageStats (
    ID BIGSERIAL PRIMARY KEY,
    TIME BIGINT NOT NULL,
    OPERATION VARCHAR(200),
    AIVENDOR VARCHAR(50),
    AIMODEL VARCHAR(100),
    PROMPTTOKENS INTEGER,
    COMPLETIONTOKENS INTEGER,
    TOTALTOKENS INTEGER
);

-- Devices monitored through an installed agent.
CREATE TABLE IF NOT EXISTS AgentObject (
    NAME VARCHAR(250) PRIMARY KEY REFERENCES ManagedObject(NAME) ON DELETE CASCADE ON UPDATE CASCADE
);

-- Performance monitors: a graph's display name, unit and protocol (GRAPHTOPOLLMAP gives the
-- PolledData rows it shows).
ALTER TABLE GRAPHDETAILS ADD COLUMN IF NOT EXISTS DISPLAYNAME VARCHAR(250);
ALTER TABLE GRAPHDETAILS ADD COLUMN IF NOT EXISTS YAXISTEXT VARCHAR(50);
ALTER TABLE GRAPHDETAILS ADD COLUMN IF NOT EXISTS PROTOCOL VARCHAR(50);

-- The technician who acknowledged (picked up) an alarm.
ALTER TABLE Alert ADD COLUMN IF NOT EXISTS WHO VARCHAR(100);

-- Event correlation: a problem is raised as an alarm of entity EC_PROBLEM_<id> and groups the
-- alarms that form it.
CREATE TABLE IF NOT EXISTS ECProblem (
    PROBLEMID BIGSERIAL PRIMARY KEY,
    ALARMID BIGINT NOT NULL UNIQUE,
    PROBLEMTYPE VARCHAR(100),
    CREATEDTIME BIGINT
);
CREATE TABLE IF NOT EXISTS ECProblemAlerts (
    PROBLEMID BIGINT NOT NULL REFERENCES ECProblem(PROBLEMID) ON DELETE CASCADE,
    ALERTID BIGINT NOT NULL,
    PRIMARY KEY (PROBLEMID, ALERTID)
);

-- Direct relationships between elements of an application (OPM: devices), e.g. a switch port
-- link.
CREATE TABLE IF NOT EXISTS ElementRelationship (
    APPLICATION VARCHAR(20) NOT NULL DEFAULT 'OPM',
    SOURCEMOID BIGINT NOT NULL REFERENCES ManagedObject(MOID) ON DELETE CASCADE,
    TARGETMOID BIGINT NOT NULL REFERENCES ManagedObject(MOID) ON DELETE CASCADE,
    RELATIONTYPE VARCHAR(50),
    PRIMARY KEY (APPLICATION, SOURCEMOID, TARGETMOID)
);

-- How often each feature was used.
CREATE TABLE IF NOT EXISTS FeatureUsage (
    FEATUREKEY VARCHAR(100) PRIMARY KEY,
    USECOUNT BIGINT NOT NULL DEFAULT 0,
    LASTUSED BIGINT
);

-- NetFlow analyzer module: exporting routers, router groups and the traffic they reported.
CREATE TABLE IF NOT EXISTS NFA_Router (
    ROUTERID BIGINT PRIMARY KEY,
    ROUTERNAME VARCHAR(250) NOT NULL,
    IPADDRESS VARCHAR(100),
    VENDOR VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS NFA_Group (
    GROUPID BIGINT PRIMARY KEY,
    GROUPNAME VARCHAR(250) NOT NULL,
    GROUPTYPE VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS NFA_GroupMembers (
    GROUPID BIGINT NOT NULL REFERENCES NFA_Group(GROUPID) ON DELETE CASCADE,
    ROUTERID BIGINT NOT NULL REFERENCES NFA_Router(ROUTERID) ON DELETE CASCADE,
    PRIMARY KEY (GROUPID, ROUTERID)
);
CREATE TABLE IF NOT EXISTS NFA_Traffic (
    ROUTERID BIGINT NOT NULL REFERENCES NFA_Router(ROUTERID) ON DELETE CASCADE,
    TTIME BIGINT NOT NULL,
    APPLICATION VARCHAR(100),
    SOURCE VARCHAR(100),
    DESTINATION VARCHAR(100),
    BYTES BIGINT,
    PACKETS BIGINT
);

-- Firewall analyzer module: firewalls and their rules with risk and anomaly findings.
CREATE TABLE IF NOT EXISTS FWA_Resource (
    RESOURCEID BIGINT PRIMARY KEY,
    RESOURCENAME VARCHAR(250) NOT NULL,
    DISPLAYNAME VARCHAR(250),
    IPADDRESS VARCHAR(100),
    VENDOR VARCHAR(100),
    RESOURCETYPE VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS FWA_Rule (
    RULEID BIGINT PRIMARY KEY,
    RESOURCEID BIGINT NOT NULL REFERENCES FWA_Resource(RESOURCEID) ON DELETE CASCADE,
    RULENAME VARCHAR(250),
    SOURCE VARCHAR(250),
    DESTINATION VARCHAR(250),
    SERVICE VARCHAR(250),
    ACTION VARCHAR(20),
    DIRECTION VARCHAR(20),
    ENABLED BOOLEAN DEFAULT TRUE,
    LOGGING BOOLEAN DEFAULT TRUE,
    RISK VARCHAR(20),
    RISKDESCRIPTION VARCHAR(250),
    ANOMALY VARCHAR(30),
    PRIORITY INTEGER
);

-- Device categories and business views, by which the anomaly lists are narrowed.
CREATE TABLE IF NOT EXISTS Category (
    CATEGORYID BIGSERIAL PRIMARY KEY,
    NAME VARCHAR(100) NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS BusinessView (
    BVID BIGSERIAL PRIMARY KEY,
    NAME VARCHAR(250) NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS BusinessViewMembers (
    BVID BIGINT NOT NULL REFERENCES BusinessView(BVID) ON DELETE CASCADE,
    MOID BIGINT NOT NULL REFERENCES ManagedObject(MOID) ON DELETE CASCADE,
    PRIMARY KEY (BVID, MOID)
);

-- Monitor values outside their expected band, as the anomaly detection found them.
CREATE TABLE IF NOT EXISTS Anomaly (
    ID BIGSERIAL PRIMARY KEY,
    MOID BIGINT NOT NULL REFERENCES ManagedObject(MOID) ON DELETE CASCADE,
    POLLID BIGINT,
    METRIC VARCHAR(250) NOT NULL,
    INSTANCE VARCHAR(250) DEFAULT '',
    TTIME BIGINT NOT NULL,
    ACTUALVALUE DOUBLE PRECISION,
    EXPECTEDVALUE DOUBLE PRECISION,
    LOWERBOUND DOUBLE PRECISION,
    UPPERBOUND DOUBLE PRECISION
);

-- Each user's Zia preferences.
CREATE TABLE IF NOT EXISTS ZiaUserPreferences (
    USERID BIGINT PRIMARY KEY REFERENCES Users(USERID) ON DELETE CASCADE,
    ALLOWZIAENABLEDLIVECHAT BOOLEAN NOT NULL DEFAULT FALSE
);

-- Dashboards created (or copied) from the chat bot.
CREATE TABLE IF NOT EXISTS Dashboard (
    DASHBOARDID BIGSERIAL PRIMARY KEY,
    NAME VARCHAR(250) NOT NULL,
    WIDGETTYPE VARCHAR(100),
    LOGICALGROUPID BIGINT,
    OWNER VARCHAR(100),
    CREATEDTIME BIGINT
);
