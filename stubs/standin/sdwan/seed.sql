-- The SD-WAN entities, devices, tunnels, WAN links, polled data and credentials that match orchestrator-data.json, for runs against
-- the orchestrator stand-in (the credential points at localhost:18201). Run again to reset them:
--   PGPASSWORD=opmanager psql -h localhost -U opmanager -d <database> -f stubs/standin/sdwan/seed.sql
-- Sessions are kept per orchestrator host, so the two entities reach the one stand-in by two names.
CREATE TEMPORARY TABLE SeedNames AS SELECT * FROM (VALUES ('aruba-orchestrator'), ('ec-hq'), ('ec-branch-1'), ('ec-branch-2'),
    ('ec-hq:tunnel_1'), ('ec-hq:tunnel_2'), ('ec-branch-1:tunnel_1'), ('ec-hq:wan0'), ('ec-hq:wan1'), ('ec-branch-1:wan0'), ('ec-branch-2:wan0'),
    ('velocloud-orchestrator'), ('vce-hq'), ('vce-branch'), ('vce-hq:hq-GE3-br-GE3'), ('vce-hq:hq-GE4-br-GE3'), ('vce-hq:GE3'), ('vce-hq:GE4'))
    AS names (NAME);
DELETE FROM PolledData WHERE AGENT IN (SELECT NAME FROM SeedNames);
DELETE FROM ManagedObject WHERE NAME IN (SELECT NAME FROM SeedNames);
DROP TABLE SeedNames;
DELETE FROM RESTAPICredential WHERE CREDENTIALNAME IN ('aruba-admin', 'velocloud-token');

INSERT INTO ManagedObject (NAME, DISPLAYNAME, TYPE, IPADDRESS, CLASSNAME, PROPERTIES)
SELECT NAME, NAME, TYPE, IPADDRESS, 'com.adventnet.me.opmanager.topodb.OpManagerObject',
       json_strip_nulls(json_build_object('name', NAME, 'displayName', NAME, 'type', TYPE, 'ipAddress', IPADDRESS, 'managed', 'true', 'status', '5', 'category', 'SD-WAN'))::text
FROM (VALUES ('aruba-orchestrator', 'SD-WAN Entity', 'localhost'), ('ec-hq', 'SD-WAN Device', '198.51.100.10'),
             ('ec-branch-1', 'SD-WAN Device', '192.0.2.20'), ('ec-branch-2', 'SD-WAN Device', '192.0.2.30'),
             ('velocloud-orchestrator', 'SD-WAN Entity', '127.0.0.1'), ('vce-hq', 'SD-WAN Device', NULL), ('vce-branch', 'SD-WAN Device', NULL))
     AS objects (NAME, TYPE, IPADDRESS);
INSERT INTO ManagedObject (NAME, DISPLAYNAME, TYPE, CLASSNAME, PROPERTIES)
SELECT NAME, NAME, TYPE, 'com.adventnet.nms.topodb.ManagedObject', json_build_object('name', NAME, 'displayName', NAME, 'type', TYPE, 'managed', 'true', 'status', '5')::text
FROM (VALUES ('ec-hq:tunnel_1', 'SD-WAN Tunnel'), ('ec-hq:tunnel_2', 'SD-WAN Tunnel'), ('ec-branch-1:tunnel_1', 'SD-WAN Tunnel'),
             ('vce-hq:hq-GE3-br-GE3', 'SD-WAN Tunnel'), ('vce-hq:hq-GE4-br-GE3', 'SD-WAN Tunnel'), ('ec-hq:wan0', 'SD-WAN WAN Link'),
             ('ec-hq:wan1', 'SD-WAN WAN Link'), ('ec-branch-1:wan0', 'SD-WAN WAN Link'), ('ec-branch-2:wan0', 'SD-WAN WAN Link'),
             ('vce-hq:GE3', 'SD-WAN WAN Link'), ('vce-hq:GE4', 'SD-WAN WAN Link')) AS objects (NAME, TYPE);

INSERT INTO SDWANEntity (SDWANID, MODEL, ENTERPRISEID)
SELECT MOID, 'HPE Aruba EdgeConnect SD-WAN', NULL FROM ManagedObject WHERE NAME = 'aruba-orchestrator'
UNION ALL SELECT MOID, 'VMware VeloCloud SD-WAN', '1' FROM ManagedObject WHERE NAME = 'velocloud-orchestrator';

INSERT INTO SDWANDevice (MOID, SDWANID, UUID, SYSTEMIP)
SELECT d.MOID, e.MOID, v.UUID, v.SYSTEMIP
FROM (VALUES ('ec-hq', 'aruba-orchestrator', '0.NE', '192.0.2.10'), ('ec-branch-1', 'aruba-orchestrator', '1.NE', '192.0.2.20'),
             ('ec-branch-2', 'aruba-orchestrator', '2.NE', '192.0.2.30'), ('vce-hq', 'velocloud-orchestrator', '11', NULL),
             ('vce-branch', 'velocloud-orchestrator', '12', NULL)) AS v (DEVICE, ENTITY, UUID, SYSTEMIP)
JOIN ManagedObject d ON d.NAME = v.DEVICE JOIN ManagedObject e ON e.NAME = v.ENTITY;

INSERT INTO RESTAPICredential (CREDENTIALNAME, AUTHTYPE, USERNAME, PASSWORD, APIKEY, PROTOCOL, PORT, TIMEOUT) VALUES
    ('aruba-admin', 'RESTAPIBasicAuthorization', 'admin', 'aruba-pass', NULL, 'http', 18201, 30),
    ('velocloud-token', 'RESTAPIKeyAuthorization', NULL, NULL, 'vco-token-1', 'http', 18201, 30);
INSERT INTO DeviceToRESTAPICredential (NAME, CREDENTIALID)
SELECT v.NAME, c.CREDENTIALID FROM (VALUES ('aruba-orchestrator', 'aruba-admin'), ('ec-hq', 'aruba-admin'), ('ec-branch-1', 'aruba-admin'),
             ('ec-branch-2', 'aruba-admin'), ('velocloud-orchestrator', 'velocloud-token'), ('vce-hq', 'velocloud-token'),
             ('vce-branch', 'velocloud-token')) AS v (NAME, CREDENTIAL)
JOIN RESTAPICredential c ON c.CREDENTIALNAME = v.CREDENTIAL;

INSERT INTO SDWANTunnel (NAME, SDWANID, DEVICEID, TUNNELNAME, PEERID)
SELECT v.NAME, e.MOID, v.DEVICEID, v.TUNNELNAME, v.PEERID
FROM (VALUES ('ec-hq:tunnel_1', 'aruba-orchestrator', '0.NE', 'tunnel_1', '1.NE'), ('ec-hq:tunnel_2', 'aruba-orchestrator', '0.NE', 'tunnel_2', '2.NE'),
             ('ec-branch-1:tunnel_1', 'aruba-orchestrator', '1.NE', 'tunnel_1', '0.NE'),
             ('vce-hq:hq-GE3-br-GE3', 'velocloud-orchestrator', '11', 'hq-GE3-br-GE3', '5e0c-edge-br'),
             ('vce-hq:hq-GE4-br-GE3', 'velocloud-orchestrator', '11', 'hq-GE4-br-GE3', '5e0c-edge-br')) AS v (NAME, ENTITY, DEVICEID, TUNNELNAME, PEERID)
JOIN ManagedObject e ON e.NAME = v.ENTITY;
INSERT INTO SDWANInterface (NAME, SDWANID, DEVICEID, IFNAME)
SELECT v.NAME, e.MOID, v.DEVICEID, v.IFNAME
FROM (VALUES ('ec-hq:wan0', 'aruba-orchestrator', '0.NE', 'wan0'), ('ec-hq:wan1', 'aruba-orchestrator', '0.NE', 'wan1'),
             ('ec-branch-1:wan0', 'aruba-orchestrator', '1.NE', 'wan0'), ('ec-branch-2:wan0', 'aruba-orchestrator', '2.NE', 'wan0'),
             ('vce-hq:GE3', 'velocloud-orchestrator', '11', 'GE3'), ('vce-hq:GE4', 'velocloud-orchestrator', '11', 'GE4')) AS v (NAME, ENTITY, DEVICEID, IFNAME)
JOIN ManagedObject e ON e.NAME = v.ENTITY;

-- Polls: the entity status polls (OID SPOLL), the tunnel metric polls (of an entity or a device),
-- device CPU and memory; each tunnel's metric values are stored under its own polled data of
-- group SDWANTunnel, which no poller runs.
INSERT INTO PolledData (NAME, AGENT, OID, POLICYNAME, GROUPNAME, PERIOD)
SELECT v.NAME, v.AGENT, COALESCE(v.OID, v.NAME), COALESCE(v.POLICY, v.NAME), v.GRP, v.PERIOD
FROM (VALUES ('stat', 'aruba-orchestrator', 'SPOLL', 'stat', 'ArubaSDWAN', 300), ('stat', 'velocloud-orchestrator', 'SPOLL', 'stat', 'VCSDWAN', 300),
             ('api-SPSDTJitter', 'aruba-orchestrator', NULL, NULL, 'ArubaSDWAN', 900), ('api-SPSDTLatency', 'aruba-orchestrator', NULL, NULL, 'ArubaSDWAN', 900),
             ('api-SPSDTPacketLoss', 'aruba-orchestrator', NULL, NULL, 'ArubaSDWAN', 900),
             ('api-SPSDCPUUtilization', 'ec-hq', NULL, NULL, 'ArubaSDWAN', 300), ('api-SPSDMemoryUtilization', 'ec-hq', NULL, NULL, 'ArubaSDWAN', 300),
             ('api-SPSDCPUUtilization', 'ec-branch-1', NULL, NULL, 'ArubaSDWAN', 300), ('api-SPSDMemoryUtilization', 'ec-branch-1', NULL, NULL, 'ArubaSDWAN', 300),
             ('api-VCSDCPUUtilization', 'vce-hq', NULL, NULL, 'VCSDWAN', 300), ('api-VCSDMemoryUtilization', 'vce-hq', NULL, NULL, 'VCSDWAN', 300),
             ('api-VCSDTLatency', 'vce-hq', NULL, NULL, 'VCSDWAN', 600), ('api-VCSDTJitter', 'vce-hq', NULL, NULL, 'VCSDWAN', 600),
             ('api-VCSDTPacketLoss', 'vce-hq', NULL, NULL, 'VCSDWAN', 600), ('api-VCSDTStatus', 'vce-hq', NULL, NULL, 'VCSDWAN', 300))
     AS v (NAME, AGENT, OID, POLICY, GRP, PERIOD)
UNION ALL
SELECT p.NAME, t.NAME, p.NAME, p.NAME, 'SDWANTunnel', p.PERIOD
FROM SDWANTunnel t JOIN SDWANEntity e ON e.SDWANID = t.SDWANID
JOIN (VALUES ('api-SPSDTJitter', 'HPE Aruba EdgeConnect SD-WAN', 900), ('api-SPSDTLatency', 'HPE Aruba EdgeConnect SD-WAN', 900),
             ('api-SPSDTPacketLoss', 'HPE Aruba EdgeConnect SD-WAN', 900), ('api-VCSDTLatency', 'VMware VeloCloud SD-WAN', 600),
             ('api-VCSDTJitter', 'VMware VeloCloud SD-WAN', 600), ('api-VCSDTPacketLoss', 'VMware VeloCloud SD-WAN', 600)) AS p (NAME, MODEL, PERIOD)
  ON p.MODEL = e.MODEL;
