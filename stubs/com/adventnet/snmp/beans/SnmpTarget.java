/*
 * Stand-in for the SNMP library's target bean (not served by any registry), handing on to SNMP4J:
 * one agent (host, UDP port, community, version 1 or 2c) and the object id to ask it for. Each
 * request opens a UDP session and closes it after the answer.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

public class SnmpTarget {

	public static final int VERSION1 = SnmpConstants.version1;
	public static final int VERSION2C = SnmpConstants.version2c;

	private static final Logger LOGGER = Logger.getLogger(SnmpTarget.class.getName());

	private String host;
	private int port;
	private String community;
	private int version;
	private String oid;

	public void setTargetHost(String host) {
		this.host = host;
	}

	public void setTargetPort(int port) {
		this.port = port;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setSnmpVersion(int version) {
		this.version = version;
	}

	/** The object id the next request asks for, in dotted form (a leading dot is allowed). */
	public void setSnmpOID(String oid) {
		this.oid = oid;
	}

	/** The value of the object id as text, or null when the agent does not answer or has no such object. */
	public String snmpGet() {
		try (Snmp snmp = open()) {
			PDU request = new PDU();
			request.add(new VariableBinding(new OID(oid)));
			ResponseEvent<UdpAddress> event = snmp.send(request, target());
			PDU response = event.getResponse();
			if (response == null || response.getErrorStatus() != PDU.noError || response.get(0).getVariable().isException()) {
				LOGGER.fine("No value of " + oid + " from " + host + ":" + port);
				return null;
			}
			return response.get(0).getVariable().toString();
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "SNMP get of " + oid + " from " + host + ":" + port + " failed", e);
			return null;
		}
	}

	/**
	 * Walks the subtree of the object id (one column of a table): one row of one binding per
	 * object found, in the agent's order. A failed walk gives the rows read before the failure.
	 */
	public SnmpVarBind[][] snmpGetAllVariableBindings() {
		List<SnmpVarBind[]> rows = new ArrayList<>();
		try (Snmp snmp = open()) {
			for (TreeEvent event : new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT)).getSubtree(target(), new OID(oid))) {
				if (event.isError()) {
					LOGGER.warning("SNMP walk of " + oid + " on " + host + ":" + port + " failed: " + event.getErrorMessage());
				}
				if (event.getVariableBindings() != null) {
					for (VariableBinding binding : event.getVariableBindings()) {
						rows.add(new SnmpVarBind[] {new SnmpVarBind(binding)});
					}
				}
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "SNMP walk of " + oid + " on " + host + ":" + port + " failed", e);
		}
		return rows.toArray(new SnmpVarBind[0][]);
	}

	private Snmp open() throws IOException {
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		snmp.listen();
		return snmp;
	}

	private CommunityTarget<UdpAddress> target() {
		CommunityTarget<UdpAddress> target = new CommunityTarget<>((UdpAddress) GenericAddress.parse("udp:" + host + "/" + port), new OctetString(community));
		target.setVersion(version);
		target.setTimeout(3000);
		target.setRetries(1);
		return target;
	}
}
