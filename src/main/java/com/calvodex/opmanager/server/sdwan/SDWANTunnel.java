/*
 * SDWANTunnel is a plain holder for one tunnel's endpoints, state and path metrics, filled through
 * setters and compared with equals.
 */
package com.calvodex.opmanager.server.sdwan;

import java.util.Objects;

public class SDWANTunnel {
    /**
     * Primitive, so it reads 0 until set.
     */
    private long tunnelMOID;
    /**
     * Starts at -1 so an object whose SD-WAN id was never set can be told apart from one set to 0.
     */
    private long sdwanID = -1;
    private String tunnelMOName;
    private String tunnelName;
    private String localColor;
    private String localIP;
    private String remoteColor;
    private String remoteIP;
    private String tunnelState;
    private String health;
    /**
     * Jitter, latency, packet loss and VQoE score are kept as floats and take no part in equals.
     */
    private float jitter;
    private float latency;
    private float packetLoss;
    private float vqoeScore;
    private String tunnelType;
    private String deviceID;

    public void setTunnelMOID(long tunnelMOID) {
        this.tunnelMOID = tunnelMOID;
    }

    public void setTunnelMOName(String tunnelMOName) {
        this.tunnelMOName = tunnelMOName;
    }

    public void setSDWANID(long sdwanID) {
        this.sdwanID = sdwanID;
    }

    public void setTunnelName(String tunnelName) {
        this.tunnelName = tunnelName;
    }

    public void setLocalColor(String localColor) {
        this.localColor = localColor;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public void setRemoteColor(String remoteColor) {
        this.remoteColor = remoteColor;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    public void setTunnelState(String tunnelState) {
        this.tunnelState = tunnelState;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public void setJitter(float jitter) {
        this.jitter = jitter;
    }

    public void setLatency(float latency) {
        this.latency = latency;
    }

    public void setPacketLoss(float packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setVQOEScore(float vqoeScore) {
        this.vqoeScore = vqoeScore;
    }

    public void setTunnelType(String tunnelType) {
        this.tunnelType = tunnelType;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public long getTunnelMOID() {
        return this.tunnelMOID;
    }

    public long getSDWANID() {
        return this.sdwanID;
    }

    public String getTunnelMOName() {
        return this.tunnelMOName;
    }

    public String getTunnelName() {
        return this.tunnelName;
    }

    public String getLocalColor() {
        return this.localColor;
    }

    public String getLocalIP() {
        return this.localIP;
    }

    public String getRemoteColor() {
        return this.remoteColor;
    }

    public String getRemoteIP() {
        return this.remoteIP;
    }

    public String getTunnelState() {
        return this.tunnelState;
    }

    public String getHealth() {
        return this.health;
    }

    public float getJitter() {
        return this.jitter;
    }

    public float getLatency() {
        return this.latency;
    }

    public float getPacketLoss() {
        return this.packetLoss;
    }

    public float getVQOEScore() {
        return this.vqoeScore;
    }
    
    public String getTunnelType() {
        return this.tunnelType;
    }

    public String getDeviceID() {
        return this.deviceID;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SDWAN Entity");
        sb.append(" >> MOID :: ");
        sb.append(sdwanID);
        sb.append(" >> tunnelName :: ");
        sb.append(tunnelName);
        sb.append(" >> tunnelState :: ");
        sb.append(tunnelState);
        sb.append(" >> localIP :: ");
        sb.append(localIP);
        sb.append(" >> remoteIP :: ");
        sb.append(remoteIP);
        sb.append(" >> deviceID :: ");
        sb.append(deviceID);
        return sb.toString();
    }

    /**
     * Overloads equals(Object) instead of overriding it, so only calls whose argument is typed
     * SDWANTunnel reach it. It compares name, both colors and IPs, state, health and device id;
     * identifiers, tunnel type and all four metrics are left out, so a tunnel whose jitter changed
     * from 1.5 to 3.0 but is otherwise the same still compares equal.
     */
    public boolean equals(SDWANTunnel other) {
        if (other == null) {
            return false;
        }
        return Objects.equals(tunnelName, other.tunnelName)
                && Objects.equals(localColor, other.localColor)
                && Objects.equals(localIP, other.localIP)
                && Objects.equals(remoteColor, other.remoteColor)
                && Objects.equals(remoteIP, other.remoteIP)
                && Objects.equals(tunnelState, other.tunnelState)
                && Objects.equals(health, other.health)
                && Objects.equals(deviceID, other.deviceID);
    }
}
