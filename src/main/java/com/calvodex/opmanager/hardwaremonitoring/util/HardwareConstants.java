/*
 * Holds shared string and list constants for hardware monitoring: polling setting keys, sensor
 * category names, attribute keys for sensor monitors, device-type lists, vendor names and names of
 * vendor-specific hardware monitoring devices. Every member is public, static and final, so the
 * class keeps no state and runs no logic.
 */
package com.calvodex.opmanager.hardwaremonitoring.util;

import java.util.Arrays;
import java.util.List;

public class HardwareConstants {

    // Hardware info polling setting keys
    public static final String  HW_INFO_POLLING_INTERVAL = "HW_INFO_POLLING_INTERVAL";
    public static final String  HW_INFO_POLLING = "HW_INFO_POLLING";

    //Hardware sensor categories
    public static final String HW_POWER = "power";
    public static final String HW_TEMPERATURE = "temperature";
    public static final String HW_FAN = "fan";
    public static final String HW_VOLTAGE = "voltage";
    public static final String HW_PROCESSOR = "processor";
    public static final String HW_BATTERY = "battery";
    /**
     * This is the only category value that contains spaces, so a comparison has to match it with
     * the spaces included.
     */
    public static final String HW_DISK_ARRAY_DATA = "disk array data";
    public static final String HW_MEMORY = "memory";

    //Hardware monitor attribute keys
    public static final String  HW_NAME_OID = "hw_name_oid";
    public static final String HW_VALUE_OID = "hw_value_oid";
    public static final String HW_STATUS_OID = "hw_status_oid";
    public static final String HW_PRECISION_OID = "hw_precision_oid";
    public static final String HW_SCALE_OID = "hw_scale_oid";
    public static final String HW_UNITS = "hw_units";
    public static final String HW_ENTITY_TYPE = "hw_entity_type";
    public static final String HW_FUNC_EXP = "hw_func_exp";

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. However, set still works and would change the value for every
     * user of this shared constant. Lookups with contains use String.equals and are
     * case-sensitive, so "mds" does not match "MDS".
     */
    public static final List<String>  NEXUS_FLOW_TYPES = Arrays.asList("nexus", "MDS", "C8500");
    public static final List<String> ENTITY_SENSOR_MIB_TYPES = Arrays.asList("asa", "palo");
    /**
     * Besides names, this list holds model-number tokens such as "3130" and "8200". Each token is
     * an exact string, and contains matches only an identical element.
     */
    public static final List<String> CISCO_ENTITY_SENSOR_MIB_TYPES = Arrays.asList("isr", "asr", "ncs", "3130", "8200", "8300", "2900");

    //Vendor names
    public static final String FORTINET = "Fortinet";
    /**
     * The value is the full company string, so a check against it needs "Dell Inc." exactly.
     */
    public static final String DELL_NETWORK = "Dell Inc.";
    public static final String EXTREME_NETWORK = "Extreme Networks";
    public static final String ERICSSON = "Ericsson";
    public static final String ADTRAN = "Adtran";
    public static final String BROADCOM = "Broadcom";
    public static final String UBIQUITI_NETWORK = "Ubiquiti Networks";
    public static final String BROCADE = "Brocade";
    public static final String FORCE10_NETWORK = "Force10 Networks";
    public static final String SANGFOR = "Sangfor";
    public static final String MITSUBISHI = "Mitsubishi";
    public static final String ARISTA_NETWORK = "Arista Networks";
    public static final String F5_NETWORK = "F5 Networks";
    public static final String FUJITSU = "Fujitsu";
    public static final String NETGEAR = "Netgear";
    public static final String A3COM = "3Com";
    public static final String H3C = "H3C";
    /**
     * The mixed case "MiKroTik" differs from the token "Mikrotik" in MIKROTIK_PD_NAME, so that
     * device name cannot be built by inserting this constant unchanged.
     */
    public static final String MIKROTIK = "MiKroTik";
    public static final String CISCO = "Cisco";
    public static final String AVAYA = "Avaya";
    public static final String HEWLETT_PACKARD = "Hewlett-Packard";
    public static final String LENOVO = "Lenovo";
    public static final String NOKIA = "Nokia";

    //Vendor specific hardware monitoring device names
    public static final String FORTINET_PD_NAME = "HardwareMonitoring_Fortinet_Device";
    /**
     * Each device name is PD_NAME_PREFIX, PD_NAME_DELIMITER, a vendor token, PD_NAME_DELIMITER and
     * PD_NAME_SUFFIX. For example, "HardwareMonitoring" + "_" + "DellNetwork" + "_" + "Device"
     * gives this value.
     */
    public static final String DELL_NETWORK_PD_NAME = "HardwareMonitoring_DellNetwork_Device";
    public static final String EXTREME_NETWORK_PD_NAME = "HardwareMonitoring_ExtremeNetwork_Device";
    public static final String ERICSSON_PD_NAME = "HardwareMonitoring_Ericsson_Device";
    public static final String ADTRAN_PD_NAME = "HardwareMonitoring_Adtran_Device";
    public static final String BROADCOM_PD_NAME = "HardwareMonitoring_Broadcom_Device";
    public static final String UBIQUITI_NETWORK_PD_NAME = "HardwareMonitoring_UbiquitiNetwork_Device";
    public static final String BROCADE_PD_NAME = "HardwareMonitoring_Brocade_Device";
    public static final String FORCE10_NETWORK_PD_NAME = "HardwareMonitoring_Force10Network_Device";
    public static final String SANGFOR_PD_NAME = "HardwareMonitoring_Sangfor_Device";
    public static final String MITSUBISHI_PD_NAME = "HardwareMonitoring_Mitsubishi_Device";
    public static final String ARISTA_NETWORK_PD_NAME = "HardwareMonitoring_AristaNetwork_Device";
    public static final String F5_NETWORK_PD_NAME = "HardwareMonitoring_F5Network_Device";
    public static final String FUJITSU_PD_NAME = "HardwareMonitoring_Fujitsu_Device";
    public static final String NETGEAR_PD_NAME = "HardwareMonitoring_Netgear_Device";
    /**
     * The token here is "3com", while A3COM holds "3Com".
     */
    public static final String A3COM_PD_NAME = "HardwareMonitoring_3com_Device";
    public static final String H3C_PD_NAME = "HardwareMonitoring_H3C_Device";
    public static final String MIKROTIK_PD_NAME = "HardwareMonitoring_Mikrotik_Device";
    /**
     * The token "HPNetwork" does not match the HEWLETT_PACKARD value "Hewlett-Packard". LENOVO and
     * NOKIA have no device-name constant in this class.
     */
    public static final String HP_NETWORK_PD_NAME = "HardwareMonitoring_HPNetwork_Device";
    public static final String CISCO_PD_NAME = "HardwareMonitoring_Cisco_Device";
    public static final String AVAYA_PD_NAME = "HardwareMonitoring_Avaya_Device";
    /**
     * These are the parts the device names above are built from. Splitting
     * "HardwareMonitoring_Cisco_Device" on "_" gives prefix, vendor token and suffix.
     */
    public static final String PD_NAME_PREFIX = "HardwareMonitoring";
    public static final String PD_NAME_SUFFIX = "Device";
    public static final String PD_NAME_DELIMITER = "_";
    /**
     * This value contains PD_NAME_DELIMITER itself, so splitting a name that includes it on "_"
     * alone yields extra parts, with "custom" as a separate piece.
     */
    public static final String PD_VENDOR_DELIMITER = "_custom_";

}
