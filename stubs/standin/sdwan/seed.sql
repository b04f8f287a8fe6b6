-- The SD-WAN entities, devices and credentials that match orchestrator-data.json, for runs against
-- the orchestrator stand-in (the credential points at localhost:18201). Run again to reset them:
--   PGPASSWORD=opmanager psql -h localhost -U opmanager -d <database> -f stubs/standin/sdwan/seed.sql
-- Sessions are kept per orchestrator host, so the two entities reach the one stand-in by two names.
DELETE FROM ManagedObject WHERE NAME IN ('aruba-orchestrator', 'ec-hq', 'ec-branch-1', 'ec-branch-2', 'velocloud-orchestrator', 'vce-hq', 'vce-branch');
DELETE FROM RESTAPICredential WHERE CREDENTIALNAME IN ('aruba-admin', 'velocloud-token');

INSERT INTO ManagedObject (NAME, DISPLAYNAME, TYPE, IPADDRESS, CLASSNAME, PROPERTIES)
SELECT NAME, NAME, TYPE, IPADDRESS, 'com.adventnet.me.opmanager.topodb.OpManagerObject',
       json_build_object('name', NAME, 'displayName', NAME, 'type', TYPE, 'ipAddress', IPADDRESS, 'managed', 'true', 'status', '5', 'category', 'SD-WAN')::text
FROM (VALUES ('aruba-orchestrator', 'SD-WAN Entity', 'localhost'), ('ec-hq', 'SD-WAN Device', '198.51.100.10'),
             ('ec-branch-1', 'SD-WAN Device', '192.0.2.20'), ('ec-branch-2', 'SD-WAN Device', '192.0.2.30'),
             ('velocloud-orchestrator', 'SD-WAN Entity', '127.0.0.1'), ('vce-hq', 'SD-WAN Device', NULL), ('vce-branch', 'SD-WAN Device', NULL))
     AS objects (NAME, TYPE, IPADDRESS);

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
