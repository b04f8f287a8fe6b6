/*
 * Keeps the DeviceProperties table in step with discovery and later edits. Reads return each row
 * as a map of camel-case keys, with the outer map keyed by MOID. Writes come from three
 * directions: discovery maps are inserted or merged by device name, ManagedObject changes are
 * applied key by key, and DeviceProperties objects are first pruned to the keys that really differ
 * before their columns are set. When a DeviceProperties update runs on a probe, a clone of the
 * written DataObject is sent on to central. Where a switch port mapper configuration exists,
 * display-name and poll-mode changes also write audit records and update the SPM side.
 */
package com.me.opmanager.server.discovery.unifiedproperties;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.discovery.ExternalObject;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * Holds no per-device state, since every method reads or writes the table directly, so one shared
 * instance serves all callers.
 */
public class DevicePropertiesUpdater {
    /**
     * Created lazily by getInstance and never reset afterwards.
     */
    private static DevicePropertiesUpdater updator = null;

    private DevicePropertiesUpdater() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each create and keep a
     * separate instance.
     */
    public static synchronized DevicePropertiesUpdater getInstance() {
        if (updator == null) {
            updator = new DevicePropertiesUpdater();
        }
        return updator;
    }

    /**
     * Has no search key, so none of the returned entries carry searchKey or matchedColName. On a
     * DataAccessException the assignment below never runs, so the caller gets an empty map rather
     * than null.
     */
    public LinkedHashMap<String, Object> getAllDeviceProperties() {
        LinkedHashMap<String, Object> allDeviceDetails = new LinkedHashMap<String, Object>();
        SelectQuery selectQuery = null;
        try {
            DiscoveryAPI.println(4, "<======== In getAllDeviceDetails() ========>");
            selectQuery = new SelectQueryImpl(new Table("DeviceProperties"));

            selectQuery.addSelectColumn(new Column("DeviceProperties", "*"));
            allDeviceDetails = getDetailsPropertiesMap(selectQuery, null);
        } catch (DataAccessException exception) {
            DiscoveryAPI.println(1, "Exception occurred while getting getAllDeviceDetails()");
            exception.printStackTrace();
        }
        return allDeviceDetails;
    }

    /**
     * The key is compared for equality against four columns joined with OR, so several rows can
     * come back. For example, one device's NAME may equal another device's DISPLAYNAME, and both
     * are returned under their own MOIDs. Returns null, not an empty map, when the query fails.
     */
    public LinkedHashMap<String, Object> getDeviceProperties(String key) {
        SelectQuery selectQuery = null;
        LinkedHashMap<String, Object> deviceDetailsMap = null;
        try {
            DiscoveryAPI.println(4, "<======== In getDeviceDetails() ========>");
            selectQuery = new SelectQueryImpl(new Table("DeviceProperties"));

            selectQuery.addSelectColumn(new Column("DeviceProperties", "*"));

            Criteria criteria = new Criteria(new Column("DeviceProperties", "NAME"), key, Criteria.EQUAL);
            Criteria criteria1 = new Criteria(new Column("DeviceProperties", "IPADDRESS"), key, Criteria.EQUAL);
            Criteria criteria2 = new Criteria(new Column("DeviceProperties", "DNSNAME"), key, Criteria.EQUAL);
            Criteria criteria3 = new Criteria(new Column("DeviceProperties", "DISPLAYNAME"), key, Criteria.EQUAL);
            selectQuery.setCriteria(criteria.or(criteria1).or(criteria2).or(criteria3));
            deviceDetailsMap = getDetailsPropertiesMap(selectQuery, key);
        } catch (DataAccessException exception) {
            DiscoveryAPI.println(1, "Exception occurred while getting getDeviceDetails()");
            exception.printStackTrace();
        }
        return deviceDetailsMap;
    }

    /**
     * Turns each row into a HashMap with fixed camel-case keys and stores it under its MOID
     * string. The outer LinkedHashMap keeps the order in which the rows are iterated. Both lookup
     * methods share this method, and only getDeviceProperties passes a non-null key.
     */
    public LinkedHashMap<String, Object> getDetailsPropertiesMap(SelectQuery selectQuery, String key) throws DataAccessException {
        LinkedHashMap<String, Object> deviceDetailsMap = new LinkedHashMap<String, Object>();
        DataObject dObj = DataAccess.get(selectQuery);
        Iterator itr = dObj.getRows("DeviceProperties");
        while (itr.hasNext()) {
            Row deviceDetailsRow = (Row) itr.next();
            HashMap deviceDetails = new HashMap();

            // The + "" turns a null column into the text "null", so the equalsIgnoreCase checks
            // below never throw on the row side. A null key makes every one of those checks false,
            // so matchedColName is left out.
            String moName = deviceDetailsRow.get("NAME") + "";
            if (key != null) {
                deviceDetails.put("searchKey", key);
            }

            String displayName = deviceDetailsRow.get("DISPLAYNAME") + "";
            String ipAddress = deviceDetailsRow.get("IPADDRESS") + "";
            String dnsName = deviceDetailsRow.get("DNSNAME") + "";

            if (moName.equalsIgnoreCase(key)) {
                deviceDetails.put("matchedColName", "moName");
            }
            if (displayName.equalsIgnoreCase(key)) {
                deviceDetails.put("matchedColName", "displayName");
            }
            if (ipAddress.equalsIgnoreCase(key)) {
                deviceDetails.put("matchedColName", "ipAddress");
            }
            if (dnsName.equalsIgnoreCase(key)) {
                deviceDetails.put("matchedColName", "dnsName");
            }

            // These are the raw column objects, so a null column is put as null here, unlike the
            // string copies above. The full key list, including searchKey and matchedColName when
            // present, is then handed to updateEmptyField.
            deviceDetails.put("moId", deviceDetailsRow.get("MOID"));
            deviceDetails.put("moName", deviceDetailsRow.get("NAME"));
            deviceDetails.put("ipAddress", deviceDetailsRow.get("IPADDRESS"));
            deviceDetails.put("displayName", deviceDetailsRow.get("DISPLAYNAME"));
            deviceDetails.put("macAddress", deviceDetailsRow.get("MACADDRESS"));
            deviceDetails.put("dnsName", deviceDetailsRow.get("DNSNAME"));
            deviceDetails.put("PollUsingIPAddress", deviceDetailsRow.get("POLLUSINGIPADDRESS"));
            deviceDetails.put("serialNumber", deviceDetailsRow.get("SERIALNUMBER"));
            deviceDetails.put("sysName", deviceDetailsRow.get("SYSNAME"));
            deviceDetails.put("sysDesc", deviceDetailsRow.get("SYSDESC"));
            deviceDetails.put("sysLoc", deviceDetailsRow.get("SYSLOCATION"));
            deviceDetails.put("sysOID", deviceDetailsRow.get("SYSOID"));
            deviceDetails.put("model", deviceDetailsRow.get("MODEL"));
            deviceDetails.put("vendor", deviceDetailsRow.get("VENDOR"));
            deviceDetails.put("isActive", deviceDetailsRow.get("ISACTIVE"));
            deviceDetails.put("osVersion", deviceDetailsRow.get("OSVERSION"));
            deviceDetails.put("probeId", deviceDetailsRow.get("PROBEID"));
            deviceDetails.put("customerId", deviceDetailsRow.get("CUSTOMERID"));

            UnifiedDevicePropertiesUtil.updateEmptyField(deviceDetails, new ArrayList<String>(deviceDetails.keySet()));
            // The outer key is the MOID text, so two rows with the same MOID would leave only the
            // later one in the result.
            deviceDetailsMap.put(deviceDetailsRow.get("MOID") + "", deviceDetails);
        }
        return deviceDetailsMap;
    }

    /**
     * Each element is cast to HashMap before the call. A non-HashMap element throws out of this
     * loop and stops the remaining elements, while failures inside a single device's add are
     * caught there.
     */
    public void addDeviceDetails(List deviceList) {
        for (Object deviceMap : deviceList) {
            addDeviceDetails((HashMap) deviceMap);
        }
    }

    /**
     * Decides between insert and merge by the moName value alone. A new name gets the row built
     * from the map. An existing name has its stored row merged with the map's non-empty values
     * through compareAndUpdateRow. After the write, and only when the server is not central and
     * isSNMP is "true", location and contact are collected and passed through
     * updateDeviceDetails(DeviceProperties, "OPM"). That path writes them only where they differ
     * from what was just stored.
     */
    public void addDeviceDetails(HashMap device) {
        try {
            DiscoveryAPI.println(4, MessageFormat.format("Adding device {0} in DEVICEPROPERTIES table", device));
            // A missing moName becomes the text "null", which is then looked up as a device name.
            String name = device.get("moName") + "";
            boolean isExist = UnifiedDevicePropertiesUtil.isExist(name);
            DataObject dataObject = new WritableDataObject();
            // Built before the branch because both branches need it: it is either the row inserted
            // or the source of the values merged. Its MOID is also read after the write.
            Row newRow = getNewRowFromMap(device);
            if (!isExist) {
                dataObject.addRow(newRow);
                DiscoveryAPI.println(MessageFormat.format("Row added to DataObject {0}", newRow));
            } else {
                // Replaces the empty WritableDataObject with the stored one, so that update writes
                // to the existing row instead of adding a second one.
                dataObject = UnifiedDevicePropertiesUtil.getInstance().getDevicePropertiesDO(name);
                Row existingRow = dataObject.getFirstRow("DeviceProperties");
                // Changes existingRow in place; the returned row is the same object and is not
                // used here.
                compareAndUpdateRow(newRow, existingRow);
                dataObject.updateRow(existingRow);
                DiscoveryAPI.println(MessageFormat.format("Row updated to DataObject {0}", newRow));
            }
            DataAccess.update(dataObject);
            if (!NmsUtil.isCentral) {
                // The MOID comes from the incoming map, not from the stored row. A missing moId
                // gives "null", and Long.valueOf then throws NumberFormatException. The generic
                // catch handles it after the table write has already happened.
                Long moID = Long.valueOf(String.valueOf(newRow.get("MOID")));
                String isSNMP = device.get("isSNMP") + "";
                if (isSNMP.equalsIgnoreCase("true")) {
                    // The first element is used as the location and the second as the contact.
                    // Both have HTML code removed before they are set.
                    String[] result = UnifiedDevicePropertiesListener.getInstance().collectSysLocAndContact(name, moID);
                    DeviceProperties deviceProperties = new DeviceProperties(name);
                    deviceProperties.setSysLocation(CommonUtil.removeHtmlCode(result[0]));
                    deviceProperties.setSysContact(CommonUtil.removeHtmlCode(result[1]));
                    // Goes through the diff-and-prune path, so unchanged values cause no second
                    // write.
                    updateDeviceDetails(deviceProperties, "OPM");
                }
            }
        } catch (DataAccessException exception) {
            exception.printStackTrace();
            DiscoveryAPI.println(1, "Exception occurred while addDeviceDetails() " + exception);
        } catch (Exception exception) {
            exception.printStackTrace();
            DiscoveryAPI.println(1, "Exception occurred while addDeviceDetails() " + exception);
        }
    }

    /**
     * Maps the caller's camel-case keys onto column names. MODEL and ISACTIVE are not taken from
     * the map, so the merge in addDeviceDetails only sees values for the columns set here.
     */
    private Row getNewRowFromMap(HashMap device) {
        Row deviceDetailsRow = new Row("DeviceProperties");
        deviceDetailsRow.set("MOID", device.get("moId"));
        deviceDetailsRow.set("NAME", device.get("moName"));
        deviceDetailsRow.set("DISPLAYNAME", device.get("displayName"));
        deviceDetailsRow.set("IPADDRESS", device.get("ipAddress"));
        deviceDetailsRow.set("IPADDRINLONG", device.get("ipAddressInLong"));
        // When the caller did not supply the numeric form, it is derived from the ipAddress text.
        // A missing ipAddress is passed as the text "null".
        if (device.get("ipAddressInLong") == null) {
            String ipAddress = device.get("ipAddress") + "";
            Long ipInLong = NetUtilities.getAddrLong(ipAddress);
            deviceDetailsRow.set("IPADDRINLONG", ipInLong);
        }
        // A null MAC stays null. Any other value goes through getMac, which keeps only the part
        // before the first comma and formats it.
        deviceDetailsRow.set("MACADDRESS", getMac(device.get("macAddress") == null ? null : device.get("macAddress") + ""));
        deviceDetailsRow.set("DNSNAME", device.get("dnsName"));
        deviceDetailsRow.set("POLLUSINGIPADDRESS", device.get("PollUsingIPAddress"));
        deviceDetailsRow.set("CATEGORY", device.get("category"));
        deviceDetailsRow.set("SERIALNUMBER", device.get("serialNumber"));
        deviceDetailsRow.set("SYSNAME", device.get("sysName"));
        deviceDetailsRow.set("SYSLOCATION", device.get("sysLoc"));
        deviceDetailsRow.set("SYSCONTACT", device.get("sysContact"));
        deviceDetailsRow.set("SYSOID", device.get("sysOID"));
        deviceDetailsRow.set("SYSUPTIME", device.get("sysUpTime"));
        deviceDetailsRow.set("SYSDESC", device.get("sysDesc"));
        deviceDetailsRow.set("VENDOR", device.get("vendor"));
        deviceDetailsRow.set("OSVERSION", device.get("osVersion"));
        deviceDetailsRow.set("SERIALNUMBER", device.get("serialNumber"));
        deviceDetailsRow.set("PROBEID", device.get("probeId"));
        deviceDetailsRow.set("CUSTOMERID", device.get("customerId"));
        return deviceDetailsRow;
    }


    /**
     * Copies a column from newRow only when its text is non-empty, is not "null" in any case, and
     * differs case-sensitively from the stored text. Values are written back as strings, not as
     * their original types. For example, a new SYSNAME "core-sw1" over a stored "CORE-SW1" is
     * copied, while a new VENDOR of null is skipped and the stored vendor stays. A MODEL of
     * "UNKNOWN" never replaces the stored model.
     */
    public Row compareAndUpdateRow(Row newRow, Row existingRow) throws DataAccessException {
        List<String> columns = newRow.getColumns();
        for (String col : columns) {
            String value = newRow.get(col) + "";
            if (!value.isEmpty() && !value.equalsIgnoreCase("null") && !value.equals(existingRow.get(col) + "")) {
                if (col.equalsIgnoreCase("MODEL") && value.equalsIgnoreCase("UNKNOWN")) {
                    continue;
                }
                existingRow.set(col, value);
            }
        }
        return existingRow;
    }

    /**
     * Applies changes named by keysModified, reading each new value from the ManagedObject cast to
     * the matching subtype. Only OpManagerObject and ExternalObject instances are handled; other
     * types do nothing. If the row is missing, addMissedDevice is called and the row is read
     * again. This overload does not prune unchanged keys, clean display names or sync to central.
     * DataAccessException is logged, and any other exception is rethrown as RuntimeException.
     */
    public void updateDeviceDetails(ManagedObject mo, Vector<String> keysModified, String module) {
        try {
            if (keysModified.isEmpty()){
                DiscoveryAPI.println(4, MessageFormat.format("For device {0} The properties are empty in MO update", mo));
                return;
            }
            if (mo instanceof OpManagerObject || mo instanceof ExternalObject) {
                DiscoveryAPI.println(4, MessageFormat.format("For device {0} The properties {1} are going to update from {2} module by {3} using MO update", mo, keysModified, module, WebClientUtilities.getLoggedInUserName()));
                DataObject dObj = UnifiedDevicePropertiesUtil.getInstance().getDevicePropertiesDO(mo.getName());
                Row updateRow = null;
                // An empty DataObject means no row has this MO's name yet, so the missed-device
                // path below tries to create one first.
                if (!dObj.isEmpty()) {
                    updateRow = dObj.getFirstRow("DeviceProperties");
                } else {                    // add object handling
                    UnifiedDevicePropertiesListener.getInstance().addMissedDevice(mo);
                    dObj = UnifiedDevicePropertiesUtil.getInstance().getDevicePropertiesDO(mo.getName());
                    if(!dObj.isEmpty()) {
                        updateRow = dObj.getFirstRow("DeviceProperties");
                    }
                }
                if (updateRow != null) {
                    String prevDisplayName = updateRow.get("DISPLAYNAME")+"";
                    // Looked up once before the loop, so each case below sees the same answer.
                    boolean isSPMDevice = SPMUtil.getConfigIDWithMoID(mo.getMoID()) != null;
                    for (String key : keysModified) {
                        // Arrow cases do not fall through, and keys are matched case-sensitively:
                        // "macaddress" is lower case, "sysDescr" sets SYSDESC, "vendorID" sets
                        // VENDOR and "type" sets MODEL. Keys with no case are ignored.
                        switch (key) {
                            case "ipAddress" -> {
                                // The casts assume mo is of that subtype. A ClassCastException
                                // reaches the generic catch and is rethrown as RuntimeException.
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} ipaddress changed  from {1} to {2}", mo, updateRow.get("IPADDRESS"), ((TopoObject)mo).getIpAddress()));
                                updateRow.set("IPADDRESS", ((TopoObject) mo).getIpAddress());
                                updateRow.set("IPADDRINLONG", NetUtilities.getAddrLong(((TopoObject) mo).getIpAddress()) + "");
                            }
                            case "dnsName" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} dnsName changed  from {1} to {2}", mo, updateRow.get("DNSNAME"), ((Node)mo).getDnsName()));
                                updateRow.set("DNSNAME", ((Node) mo).getDnsName());
                            }
                            case "displayName" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} displayName changed  from {1} to {2}", mo, updateRow.get("DISPLAYNAME"), mo.getDisplayName()));
                                updateRow.set("DISPLAYNAME", mo.getDisplayName());
                                if(isSPMDevice) {
                                    // The audit arguments are joined with "@@@" in the order old
                                    // display name, new display name, IP address.
                                    String i8NArgs =  prevDisplayName+"@@@"+updateRow.get("DISPLAYNAME")+"@@@"+updateRow.get("IPADDRESS");
                                    new Audit().addAuditData("SWITCH_PORT_MAPPER", 2, prevDisplayName, "Switch Display Name changed","opu.common.spm.modify.displayName",i8NArgs);
                                }
                            }
                            case "POLLUSINGIPADDRESS" -> {
                                // Unlike the other cases, this one writes only when the MO's value
                                // differs from the stored text. The comparison ignores case.
                                if (!((OpManagerObject) mo).getPollUsingIPAddress().equalsIgnoreCase(updateRow.get("POLLUSINGIPADDRESS") + "")) {
                                    // Worked out before the column is overwritten, so the audit
                                    // records the old polling mode.
                                    String fromArg = (updateRow.get("POLLUSINGIPADDRESS")+"").equals("true") ? "IP Address" : "DNS";
                                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} pollUsingIpAddress changed  from {1} to {2}", mo, updateRow.get("POLLUSINGIPADDRESS"), ((OpManagerObject) mo).getPollUsingIPAddress()));
                                    updateRow.set("POLLUSINGIPADDRESS", ((OpManagerObject) mo).getPollUsingIPAddress());
                                    if(isSPMDevice) {
                                        // Update SPM Table
                                        SPMUtil.updateSwitchNameinSPM(((OpManagerObject) mo).getPollUsingIPAddress(), updateRow.get("IPADDRESS")+"", updateRow.get("DNSNAME")+"", SPMUtil.getConfigIDWithMoID(mo.getMoID()));
                                        String toArg = (((OpManagerObject) mo).getPollUsingIPAddress()+"").equals("true") ? "IP Address" : "DNS";
                                        String i8NArgs =  fromArg+"@@@"+toArg+"@@@"+updateRow.get("IPADDRESS");
                                        new Audit().addAuditData("SWITCH_PORT_MAPPER", 2, prevDisplayName, "Switch Poll Using IP changed","opu.common.spm.modify.pollUsingIp",i8NArgs);                                    }
                                }
                            }
                            case "serialNumber" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} SerialNumber changed  from {1} to {2}", mo, updateRow.get("SERIALNUMBER"), ((OpManagerObject)mo).getSerialNumber()));
                                updateRow.set("SERIALNUMBER", ((OpManagerObject) mo).getSerialNumber());

                            }
                            case "macaddress" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} MacAddress changed  from {1} to {2}", mo, updateRow.get("MACADDRESS"), ((OpManagerObject)mo).getMacAddress()));
                                updateRow.set("MACADDRESS", getMac(((OpManagerObject) mo).getMacAddress()));
                            }
                            case "category" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} Category changed  from {1} to {2}", mo, updateRow.get("CATEGORY"), ((OpManagerObject)mo).getCategory()));
                                updateRow.set("CATEGORY", ((OpManagerObject) mo).getCategory());
                            }
                            case "sysName" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysName changed  from {1} to {2}", mo, updateRow.get("SYSNAME"), ((OpManagerObject)mo).getSysName()));
                                updateRow.set("SYSNAME", ((OpManagerObject) mo).getSysName());
                            }
                            case "sysDescr" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysDesc changed  from {1} to {2}", mo, updateRow.get("SYSDESC"), ((OpManagerObject)mo).getSysDescr()));
                                updateRow.set("SYSDESC", ((OpManagerObject) mo).getSysDescr());
                            }
                            case "sysOID" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysOID changed  from {1} to {2}", mo, updateRow.get("SYSOID"), ((SnmpNode)mo).getSysOID()));
                                updateRow.set("SYSOID", ((SnmpNode) mo).getSysOID());
                            }
                            case "vendorID" -> {
                                // The vendor ID is turned into a name before it is stored, so
                                // VENDOR holds a name, not an ID.
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} vendor changed  from {1} to {2}", mo, updateRow.get("VENDOR"), OpManagerUtil.getVendorName(Long.valueOf(((OpManagerObject)mo).getVendorID()))));
                                updateRow.set("VENDOR", OpManagerUtil.getVendorName(Long.valueOf(((OpManagerObject) mo).getVendorID())));
                            }
                            case "type" -> {
                                DiscoveryAPI.println(4, MessageFormat.format("For device {0} model changed  from {1} to {2}", mo, updateRow.get("MODEL"), mo.getType()));
                                updateRow.set("MODEL", mo.getType());
                            }
                        }
                    }
                    // Runs for every OpManagerObject whatever keys were passed. For example, a
                    // call listing only "displayName" still corrects a stale VENDOR when the MO's
                    // non-zero vendor ID resolves to a different name.
                    if (mo instanceof OpManagerObject) {            //To update vendor if spm migration device does not have vendor
                                Long vendorID = ((OpManagerObject) mo).getVendorID();
                                if (vendorID != null && vendorID != 0) {
                                    String vendorName = OpManagerUtil.getVendorName(vendorID);
                                    if (vendorName != null && !vendorName.equalsIgnoreCase(updateRow.get("VENDOR") + "")) {
                                        DiscoveryAPI.println(4, MessageFormat.format("VENDOR MISMATCH DURING SPM MIGRATION :: For device {0} vendor changed  from {1} to {2}", mo, updateRow.get("VENDOR"), vendorName));
                                        updateRow.set("VENDOR", vendorName);
                                    }
                                }
                    }
                    // Written whenever a row was found, even if no key in the vector matched a
                    // case.
                    dObj.updateRow(updateRow);
                    DataAccess.update(dObj);
                } else {
                    DiscoveryAPI.println(4, MessageFormat.format("No Device with name {0} is found in DEVICEPROPERTIES table", mo));
                }
            }
        } catch (DataAccessException exception) {
            DiscoveryAPI.println(1, "Exception occurred while getting updateDeviceDetails()");
            exception.printStackTrace();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks the device up by exact NAME. Returns true only when ISACTIVE reads "true" in any case,
     * and false when no row exists.
     */
    private static boolean checkIsActiveDevice(String moName) throws DataAccessException {
        DiscoveryAPI.println(4, MessageFormat.format("Checking Device {0} is active  ", moName));
        DataObject dObj = DataAccess.get("DeviceProperties", new Criteria(new Column("DeviceProperties", "NAME"), moName, Criteria.EQUAL));
        if (!dObj.isEmpty()) {
            String isActive = dObj.getFirstRow("DeviceProperties").get("ISACTIVE") + "";
            DiscoveryAPI.println(4, MessageFormat.format(" Device {0} is :: active  ", moName));
            return isActive.equalsIgnoreCase("true");
        }
        DiscoveryAPI.println(4, MessageFormat.format(" Device {0} :: not present or InActive  ", moName));
        return false;
    }

    /**
     * Deletes by exact NAME. Any failure is wrapped in RuntimeException, so callers must handle it
     * or fail with it.
     */
    public void deleteDeviceDetails(String deviceName, String module) {
        try {

            DeleteQuery deleteQuery = new DeleteQueryImpl(new Table("DeviceProperties"));
            Criteria criteria1 = new Criteria(new Column("DeviceProperties", "NAME"), deviceName, Criteria.EQUAL);
            deleteQuery.setCriteria(criteria1);
            DataAccess.delete(deleteQuery);
            DiscoveryAPI.println(4, MessageFormat.format("Deleting device :: {0} in DEVICEPROPERTIES successfully executed by {1} module", deviceName, module));
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes, in place from the set passed in, every key whose new value already matches the
     * stored column. String fields are compared ignoring case; isActive and isPOEDevice are
     * compared exactly. Keys not checked here stay in the set. The String getters are called
     * directly, so a null value for a listed key throws NullPointerException. The ""+ forms, used
     * for booleans and sizes, turn null into "null" instead.
     */
    public void getOnlyToUpdateField(DeviceProperties device, HashSet modifiedKeys, Row prevRow) {
        if (modifiedKeys == null || modifiedKeys.isEmpty()) {
            return;
        }
        if (modifiedKeys.contains("ipAddress")) {
            // A null stored column reads as "null", so a new value of the literal text "null"
            // counts as unchanged and is pruned.
            if (device.getIpAddress().equalsIgnoreCase(prevRow.get("IPADDRESS") + "")) {
                modifiedKeys.remove("ipAddress");
            }
        }
        if (modifiedKeys.contains("dnsName")) {
            if (device.getDnsName().equalsIgnoreCase(prevRow.get("DNSNAME") + "")) {
                modifiedKeys.remove("dnsName");
            }
        }
        if (modifiedKeys.contains("displayName")) {
            if (device.getDisplayName().equalsIgnoreCase(prevRow.get("DISPLAYNAME") + "")) {
                modifiedKeys.remove("displayName");
            }
        }
        if (modifiedKeys.contains("POLLUSINGIPADDRESS")) {
            // The boolean becomes "true" or "false" and is compared with the stored text, so a
            // stored null never matches.
            if (("" + device.isPollUsingIpAddress()).equalsIgnoreCase(prevRow.get("POLLUSINGIPADDRESS") + "")) {
                modifiedKeys.remove("POLLUSINGIPADDRESS");
            }
        }
        if (modifiedKeys.contains("macaddress")) {
            if (device.getMacAddress().equalsIgnoreCase(prevRow.get("MACADDRESS") + "")) {
                modifiedKeys.remove("macaddress");
            }
        }
        if (modifiedKeys.contains("category")) {
            if (device.getCategory().equalsIgnoreCase(prevRow.get("CATEGORY") + "")) {
                modifiedKeys.remove("category");
            }
        }
        if (modifiedKeys.contains("sysName")) {
            if (device.getSysName().equalsIgnoreCase(prevRow.get("SYSNAME") + "")) {
                modifiedKeys.remove("sysName");
            }
        }
        if (modifiedKeys.contains("sysDescr")) {
            if (device.getSysDesc().equalsIgnoreCase(prevRow.get("SYSDESC") + "")) {
                modifiedKeys.remove("sysDescr");
            }
        }
        if (modifiedKeys.contains("sysContact")) {
            if (device.getSysContact().equalsIgnoreCase(prevRow.get("SYSCONTACT") + "")) {
                modifiedKeys.remove("sysContact");
            }
        }
        if (modifiedKeys.contains("sysOID")) {
            if (device.getSysOID().equalsIgnoreCase(prevRow.get("SYSOID") + "")) {
                modifiedKeys.remove("sysOID");
            }
        }
        if (modifiedKeys.contains("sysLocation")) {
            if (device.getSysLocation().equalsIgnoreCase(prevRow.get("SYSLOCATION") + "")) {
                modifiedKeys.remove("sysLocation");
            }
        }
        // The new value is expected to be epoch milliseconds as text. It is formatted in the
        // server's default zone as yyyy-MM-dd HH:mm:ss. The stored text is cut at its last "."
        // before comparing, so a stored value ending ".0" can still match. Text that does not
        // parse as a long throws NumberFormatException to the caller.
        if (modifiedKeys.contains("sysUpTime")) {
            if(device.getSysUpTime() != null && !device.getSysUpTime().equalsIgnoreCase("null")) {
                String currTime = Instant.ofEpochMilli(Long.parseLong(device.getSysUpTime())).atZone(ZoneId.systemDefault())
                        .toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                String prevTime = prevRow.get("SYSUPTIME") + "";
                if(!currTime.isEmpty()) {
                    // The formatted current time has no "." under this pattern, so only the stored
                    // side is ever shortened.
                    String prevFormatTime = prevTime.lastIndexOf(".") > 0 ? prevTime.substring(0, prevTime.lastIndexOf(".")) : prevTime;
                    String currFormatTime = currTime.lastIndexOf(".") > 0 ? currTime.substring(0, currTime.lastIndexOf(".")) : currTime;
                    if (prevFormatTime.equalsIgnoreCase(currFormatTime)) {
                        modifiedKeys.remove("sysUpTime");
                    }
                }

        }
        }
        if (modifiedKeys.contains("serialNumber")) {
            if (device.getSerialNo().equalsIgnoreCase(prevRow.get("SERIALNUMBER") + "")) {
                modifiedKeys.remove("serialNumber");
            }
        }
        if (modifiedKeys.contains("model")) {
            if (device.getModel().equalsIgnoreCase(prevRow.get("MODEL") + "")) {
                modifiedKeys.remove("model");
            }
        }
        if (modifiedKeys.contains("osVersion")) {
            if (device.getOsVersion().equalsIgnoreCase(prevRow.get("OSVERSION") + "")) {
                modifiedKeys.remove("osVersion");
            }
        }
        if (modifiedKeys.contains("vendor")) {
            if (device.getVendor().equalsIgnoreCase(prevRow.get("VENDOR") + "")) {
                modifiedKeys.remove("vendor");
            }
        }
        if (modifiedKeys.contains("osType")) {
            if (("" + device.getOsType()).equalsIgnoreCase(prevRow.get("OSTYPE") + "")) {
                modifiedKeys.remove("osType");
            }
        }
        if (modifiedKeys.contains("latitude")) {
            if (device.getLatitude().equalsIgnoreCase(prevRow.get("LATITUDE") + "")) {
                modifiedKeys.remove("latitude");
            }
        }
        if (modifiedKeys.contains("longitude")) {
            if (device.getLongitude().equalsIgnoreCase(prevRow.get("LONGITUDE") + "")) {
                modifiedKeys.remove("longitude");
            }
        }
        if (modifiedKeys.contains("ramSize")) {
            if (("" + device.getRamSize()).equalsIgnoreCase(prevRow.get("RAMSIZE") + "")) {
                modifiedKeys.remove("ramSize");
            }
        }
        if (modifiedKeys.contains("hdSize")) {
            if (("" + device.getHdSize()).equalsIgnoreCase(prevRow.get("HDSIZE") + "")) {
                modifiedKeys.remove("hdSize");
            }
        }
        if (modifiedKeys.contains("cpuCores")) {
            if (("" + device.getCpuCores()).equalsIgnoreCase(prevRow.get("CPUCORES") + "")) {
                modifiedKeys.remove("cpuCores");
            }
        }
        if (modifiedKeys.contains("isActive")) {
            // Compared exactly rather than ignoring case, so a stored "TRUE" does not match the
            // boolean's "true".
            if (("" + device.isActive()).equals(prevRow.get("ISACTIVE") + "")) {
                modifiedKeys.remove("isActive");
            }
        }
        if (modifiedKeys.contains("isPOEDevice")) {
            if (("" + device.isPOEDevice()).equals(prevRow.get("ISPOEDEVICE") + "")) {
                modifiedKeys.remove("isPOEDevice");
            }
        }
    }

    /**
     * Each device is updated on its own; the per-device true or false results are dropped.
     */
    public void updateDeviceDetails(ArrayList<DeviceProperties> deviceList, String module) {
        for (DeviceProperties device : deviceList) {
            updateDeviceDetails(device, module);
        }
    }

    /**
     * Returns false for a null device, for no modified keys, when no key differs from the stored
     * row, or when the update fails; otherwise it returns true. Columns are set in a fixed order,
     * so ipAddress and dnsName are applied before the POLLUSINGIPADDRESS step reads them for the
     * SPM update. Nothing is written unless at least one column was set.
     */
    public boolean updateDeviceDetails(DeviceProperties device, String module) {
        try {

            if (device == null) {
                return false;
            }
            // The same set is pruned in place by getOnlyToUpdateField below, and every later check
            // reads the pruned contents.
            HashSet<String> keysModified = device.getModifiedkeys();
            if (keysModified.isEmpty()) {
                return false;
            }
            boolean isUpdated = false;
            // Looked up by name only. Unlike the ManagedObject overload, nothing is inserted when
            // the row is missing; the method then logs and returns true.
            DataObject dObj = UnifiedDevicePropertiesUtil.getInstance().getDevicePropertiesDO(device.getName());
            Row updateRow = null;
            if (!dObj.isEmpty()) {
                updateRow = dObj.getFirstRow("DeviceProperties");
            }
            if (updateRow != null) {
                // Taken before any change, so the audits below name the device by its old display
                // name.
                String prevDisplayName = updateRow.get("DISPLAYNAME")+"";
                getOnlyToUpdateField(device, keysModified, updateRow);
                // Uses the stored row's MOID. A null MOID fails to parse, and the generic catch
                // returns false.
                boolean isSPMDevice = SPMUtil.getConfigIDWithMoID(Long.parseLong(updateRow.get("MOID")+"")) != null;
                if (keysModified.isEmpty()){
                    return false;
                }
                DiscoveryAPI.println(4, MessageFormat.format("For device {0} The properties {1} are going to update from {2} module by {3} using DeviceProperties update", device, keysModified, module, WebClientUtilities.getLoggedInUserName()));
                if (keysModified.contains("ipAddress")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} ipaddress changed  from {1} to {2}", device, updateRow.get("IPADDRESS"), device.getIpAddress()));
                    updateRow.set("IPADDRESS", device.getIpAddress());
                    updateRow.set("IPADDRINLONG", NetUtilities.getAddrLong(device.getIpAddress()) + "");
                    isUpdated = true;
                }
                if (keysModified.contains("dnsName")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} dnsName changed  from {1} to {2}", device, updateRow.get("DNSNAME"), device.getDnsName()));
                    updateRow.set("DNSNAME", device.getDnsName());
                    isUpdated = true;
                }
                if (keysModified.contains("displayName")) {
                    String dispName = device.getDisplayName();
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} displayName changed  from {1} to {2}", device, updateRow.get("DISPLAYNAME"), device.getDisplayName()));

                    // Any of < > " ' ( ) / ; $ is replaced by "-" before the name is stored. For
                    // example, "core(sw)/1" is stored as "core-sw--1". Names without these
                    // characters are stored unchanged.
                    if (dispName != null && dispName.matches(".*[<>\"'()\\/;\\$].*")) {
                        String santisedDisplayName = dispName.replaceAll("[<>\"'()\\/;\\$]", "-");
                        updateRow.set("DISPLAYNAME", santisedDisplayName);
                        DiscoveryAPI.println(4, MessageFormat.format("For device {0} displayName contained special characters. Changed displayName from {1} to {2}", device, dispName, santisedDisplayName));
                    } else {
                        updateRow.set("DISPLAYNAME", device.getDisplayName());
                    }
                    if(isSPMDevice) {
                        // Reads the new name back from the row, so the audit records the cleaned
                        // name, not the raw one.
                        String i8NArgs =  prevDisplayName+"@@@"+updateRow.get("DISPLAYNAME")+"@@@"+updateRow.get("IPADDRESS");
                        new Audit().addAuditData("SWITCH_PORT_MAPPER", 2, prevDisplayName, "Switch Display Name changed","opu.common.spm.modify.displayName",i8NArgs);
                    }
                    isUpdated = true;
                }
                if (keysModified.contains("POLLUSINGIPADDRESS")) {
                    // Worked out before POLLUSINGIPADDRESS is overwritten, so the audit shows the
                    // old mode.
                    String fromArg = (updateRow.get("POLLUSINGIPADDRESS")+"").equals("true") ? "IP Address" : "DNS";
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} pollUsingIpAddress changed  from {1} to {2}", device, updateRow.get("POLLUSINGIPADDRESS"), device.isPollUsingIpAddress()));
                    // Stored as the boolean itself, which is why the pruning step compares its
                    // string form with the column text.
                    updateRow.set("POLLUSINGIPADDRESS", device.isPollUsingIpAddress());
                    if(isSPMDevice) {
                        // Update SPM Table
                        SPMUtil.updateSwitchNameinSPM(device.isPollUsingIpAddress()+"", updateRow.get("IPADDRESS")+"", updateRow.get("DNSNAME")+"", SPMUtil.getConfigIDWithMoID(device.getMoId()));
                        String toArg = (""+device.isPollUsingIpAddress()).equals("true") ? "IP Address" : "DNS";
                        String i8NArgs =  fromArg+"@@@"+toArg+"@@@"+updateRow.get("IPADDRESS");
                        new Audit().addAuditData("SWITCH_PORT_MAPPER", 2, prevDisplayName, "Switch Poll Using IP changed","opu.common.spm.modify.pollUsingIp",i8NArgs);
                    }
                    isUpdated = true;
                }
                if (keysModified.contains("serialNumber")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} SerialNumber changed  from {1} to {2}", device, updateRow.get("SERIALNUMBER"), device.getSerialNo()));
                    updateRow.set("SERIALNUMBER", device.getSerialNo());
                    isUpdated = true;

                }
                if (keysModified.contains("macaddress")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} MacAddress changed  from {1} to {2}", device, updateRow.get("MACADDRESS"), device.getMacAddress()));
                    updateRow.set("MACADDRESS", getMac(device.getMacAddress()));
                    isUpdated = true;
                }
                if (keysModified.contains("category")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} Category changed  from {1} to {2}", device, updateRow.get("CATEGORY"), device.getCategory()));
                    updateRow.set("CATEGORY", device.getCategory());
                    isUpdated = true;
                }
                if (keysModified.contains("sysName")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysName changed  from {1} to {2}", device, updateRow.get("SYSNAME"), device.getSysName()));
                    updateRow.set("SYSNAME", device.getSysName());
                    isUpdated = true;
                }
                if (keysModified.contains("sysDescr")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysDesc changed  from {1} to {2}", device, updateRow.get("SYSDESC"), device.getSysDesc()));
                    updateRow.set("SYSDESC", device.getSysDesc());
                    isUpdated = true;
                }
                if (keysModified.contains("sysLocation")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysLocation changed  from {1} to {2}", device, updateRow.get("SYSLOCATION"), device.getSysLocation()));
                    updateRow.set("SYSLOCATION", device.getSysLocation());
                    isUpdated = true;
                }
                if (keysModified.contains("sysContact")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysContact changed  from {1} to {2}", device, updateRow.get("SYSCONTACT"), device.getSysContact()));
                    updateRow.set("SYSCONTACT", device.getSysContact());
                    isUpdated = true;
                }
                if (keysModified.contains("sysUpTime")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysUpTime changed  from {1} to {2}", device, updateRow.get("SYSUPTIME"), device.getSysUpTime()));
                    // Stored exactly as the device object gives it; the formatted text is used
                    // only for the comparison in the pruning step.
                    updateRow.set("SYSUPTIME", device.getSysUpTime());
                    isUpdated = true;
                }
                if (keysModified.contains("sysOID")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} sysOID changed  from {1} to {2}", device, updateRow.get("SYSOID"), device.getSysOID()));
                    updateRow.set("SYSOID", device.getSysOID());
                    isUpdated = true;
                }
                if (keysModified.contains("model")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} model changed  from {1} to {2}", device, updateRow.get("MODEL"), device.getModel()));
                    updateRow.set("MODEL", device.getModel());
                    isUpdated = true;
                }
                if (keysModified.contains("vendor")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} vendor changed  from {1} to {2}", device, updateRow.get("VENDOR"), device.getVendor()));
                    updateRow.set("VENDOR", device.getVendor());
                    isUpdated = true;
                }
                if (keysModified.contains("osVersion")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} osVersion changed  from {1} to {2}", device, updateRow.get("OSVERSION"), device.getOsVersion()));
                    updateRow.set("OSVERSION", device.getOsVersion());
                    isUpdated = true;
                }
                if (keysModified.contains("osType")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} osType changed  from {1} to {2}", device, updateRow.get("OSTYPE"), device.getOsType()));
                    updateRow.set("OSTYPE", device.getOsType());
                    isUpdated = true;
                }
                if (keysModified.contains("latitude")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} latitude changed  from {1} to {2}", device, updateRow.get("LATITUDE"), device.getLatitude()));
                    updateRow.set("LATITUDE", device.getLatitude());
                    isUpdated = true;
                }
                if (keysModified.contains("longitude")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} longitude changed  from {1} to {2}", device, updateRow.get("LONGITUDE"), device.getLongitude()));
                    updateRow.set("LONGITUDE", device.getLongitude());
                    isUpdated = true;
                }
                if (keysModified.contains("ramSize")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} ramSize changed  from {1} to {2}", device, updateRow.get("RAMSIZE"), device.getRamSize()));
                    updateRow.set("RAMSIZE", device.getRamSize());
                    isUpdated = true;
                }
                if (keysModified.contains("hdSize")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} hdSize changed  from {1} to {2}", device, updateRow.get("HDSIZE"), device.getHdSize()));
                    updateRow.set("HDSIZE", device.getHdSize());
                    isUpdated = true;
                }
                if (keysModified.contains("cpuCores")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} cpuCores changed  from {1} to {2}", device, updateRow.get("CPUCORES"), device.getCpuCores()));
                    updateRow.set("CPUCORES", device.getCpuCores());
                    isUpdated = true;
                }
                if (keysModified.contains("isActive")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} isActive changed  from {1} to {2}", device, updateRow.get("ISACTIVE"), device.isActive()));
                    updateRow.set("ISACTIVE", device.isActive());
                    isUpdated = true;
                }
                if (keysModified.contains("isPOEDevice")) {
                    DiscoveryAPI.println(4, MessageFormat.format("For device {0} isPOEDevice changed  from {1} to {2}", device, updateRow.get("ISPOEDEVICE"), device.isPOEDevice()));
                    updateRow.set("ISPOEDEVICE", device.isPOEDevice());
                    isUpdated = true;
                }

                // True only if at least one remaining key matched a branch above. A set that held
                // only keys with no branch leaves it false, so nothing is written.
                if (isUpdated) {
                    dObj.updateRow(updateRow);
                    // Taken before the local write. The mapping row added below goes only into
                    // this clone, so the local table never receives it.
                    DataObject cloneDO = (DataObject) dObj.clone();  // clone object to send central
                    DataAccess.update(dObj);
                    DiscoveryAPI.println(4, "Device Properties updated successfully");
                    // Only on a probe (getServerRole() returns PROBE) is a copy sent to central.
                    // The local write has already happened by this point.
                    if (NmsUtil.getServerRole() == NmsUtil.PROBE) {
                        addOPMTOSPMMappingRow(cloneDO, updateRow);
                        DiscoveryAPI.println(4, "DEVICEPROPERTIES Update :: DataObject for " + device.getName() + " send to Central DeviceProperties table for update");
                        UnifiedDevicePropertiesUtil.getInstance().updateDataInCentral(cloneDO);
                    }
                }
            } else {
                DiscoveryAPI.println(4, MessageFormat.format("No Device with name {0} is found in DEVICEPROPERTIES table", device));
            }
        } catch (DataAccessException exception) {
            DiscoveryAPI.println(1, "Exception occurred while getting updateDeviceDetails()");
            exception.printStackTrace();
            return false;
        } catch (Exception e) {
            DiscoveryAPI.println(1, "Exception occurred while getting updateDeviceDetails()");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Finds the SPM configuration from the row's IP address and DNS name. A mapping row is added
     * only when both that ID and the MOID are non-null; otherwise the DataObject is left as it
     * was.
     */
    private void addOPMTOSPMMappingRow(DataObject dObj, Row updateRow) throws DataAccessException {
        Long configId = SPMUtil.getConfigIdWithoutIPResTable(updateRow.getString("IPADDRESS"), updateRow.getString("DNSNAME"));
        Long moid = updateRow.getLong("MOID");
        if (moid != null && configId != null) {
            Row row = new Row("OPMToSPMMapping");
            row.set("MOID", moid);
            row.set("CONFIGID", configId);
            dObj.addRow(row);
        }
    }

    /**
     * Keeps only the text before the first comma and then formats it. For example,
     * "00:11:22:33:44:55,66:77:88:99:AA:BB" is reduced to its first address before formatting. A
     * null or blank value is returned as given, and a blank value is not trimmed.
     */
    public String getMac(String mac) {
        if (mac != null && !mac.trim().isEmpty()) {
            if (mac.contains(",")) {
                mac = mac.substring(0, mac.indexOf(","));
            }
            mac = CommonUtil.formatMAC(mac);
        }
        return mac;
    }
}
