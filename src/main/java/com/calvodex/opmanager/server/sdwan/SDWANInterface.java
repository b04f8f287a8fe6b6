/*
 * SDWANInterface is a plain holder for one interface's settings and state, filled through setters
 * and compared field by field with equals.
 */
package com.calvodex.opmanager.server.sdwan;

import java.util.Objects;

public class SDWANInterface {
    private Long intfMoid;
    private String intfMoName;
    private String ifName;
    private boolean adminStatus;
    private boolean operStatus;
    private String ipAddress;
    private String speed;
    private Long ifIndex;
    private String macAddress;
    private boolean isWanIntf;
    private String deviceID;
    /**
     * Primitive, so it reads 0 until set, and getSDWANID never returns null.
     */
    private long sdwanID;
    private Long deviceMoid;
    private Long siteMoid;
    private String linkState;
    private String linkMode;
    private String linkID;

    public void setIntfMoid(Long intfMoid) {
        this.intfMoid = intfMoid;
    }

    public void setIntfMoName(String intfMoName) {
        this.intfMoName = intfMoName;
    }

    public void setifName(String ifName) {
        this.ifName = ifName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Takes a primitive and boxes it; ifIndex stays null only while this setter has not been
     * called.
     */
    public void setifIndex(long ifIndex) {
        this.ifIndex = ifIndex;
    }

    /**
     * Accepts a long and stores it in the primitive field; the getter boxes it back to Long.
     */
    public void setSDWANID(long sdwanID) {
        this.sdwanID = sdwanID;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setAdminStatus(boolean adminstatus) {
        this.adminStatus = adminstatus;
    }

    public void setOperStatus(boolean operStatus) {
        this.operStatus = operStatus;
    }

    public void setIsWanIntf(boolean isWanIntf) {
        this.isWanIntf = isWanIntf;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceMoid(Long deviceMoid) {
        this.deviceMoid = deviceMoid;
    }

    public void setSiteMoid(Long siteMoid) {
        this.siteMoid = siteMoid;
    }

    public void setLinkState(String linkState) {
        this.linkState = linkState;
    }

    public void setLinkMode(String linkMode) {
        this.linkMode = linkMode;
    }

    public void setLinkID(String linkID) {
        this.linkID = linkID;
    }

    public Long getIntfMoid() {
        return intfMoid;
    }

    public String getIntfMoName() {
        return intfMoName;
    }

    /**
     * The lower-case "if" in this and setifName is the accessor spelling callers must use.
     */
    public String getifName() {
        return ifName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Long getifIndex() {
        return ifIndex;
    }

    public String getSpeed() {
        return speed;
    }

    public boolean getAdminStatus() {
        return adminStatus;
    }

    public boolean getOperStatus() {
        return operStatus;
    }

    public boolean getIsWanIntf() {
        return isWanIntf;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public Long getDeviceMoid() {
        return deviceMoid;
    }

    public Long getSiteMoid() {
        return siteMoid;
    }

    /**
     * Boxes the primitive field, so a value that was never set comes back as 0, not null.
     */
    public Long getSDWANID() {
        return sdwanID;
    }
    
    public String getLinkState() {
        return linkState;
    }
    
    public String getLinkMode() {
        return linkMode;
    }
    
    public String getLinkID() {
        return linkID;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SDWAN Entity");
        sb.append(" >> MOID :: ");
        sb.append(sdwanID);
        sb.append(" >> ifName :: ");
        sb.append(ifName);
        sb.append(" >> ifindex :: ");
        sb.append(ifIndex);
        sb.append(" >> IP Address :: ");
        sb.append(ipAddress);
        sb.append(" >> siteMoid :: ");
        sb.append(siteMoid);
        return sb.toString();
    }

    /**
     * Overloads rather than overrides equals(Object), so it runs only when the argument's static
     * type is SDWANInterface; hashCode is left as is. It leaves out intfMoid, intfMoName, sdwanID,
     * deviceMoid and siteMoid, so two objects with different identifiers but the same interface
     * data compare equal.
     */
    public boolean equals(SDWANInterface other) {
        if (other == null) {
            return false;
        }
        return (Objects.equals(ifName, other.ifName))
                && (adminStatus == other.adminStatus)
                && (operStatus == other.operStatus)
                && (Objects.equals(ipAddress, other.ipAddress))
                && (Objects.equals(speed, other.speed))
                && (Objects.equals(ifIndex, other.ifIndex))
                && (Objects.equals(macAddress, other.macAddress))
                && (isWanIntf == other.isWanIntf)
                && (Objects.equals(deviceID, other.deviceID))
                && (Objects.equals(linkState, other.linkState))
                && (Objects.equals(linkMode, other.linkMode))
                && (Objects.equals(linkID, other.linkID));
    }
}
