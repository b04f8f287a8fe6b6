package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.nms.topodb.Node;

/**
 * A device brought into the topology by an outside source rather than by the server's own SNMP
 * discovery: it has an address and a DNS name, but none of the SNMP attributes of an
 * OpManagerObject.
 */
public class ExternalObject extends Node {
}
