/*
 * Stand-in for the SNMP library's variable binding (not served by any registry), handing on to
 * SNMP4J: an object id and its value.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind {

	private final VariableBinding binding;

	public SnmpVarBind(VariableBinding binding) {
		this.binding = binding;
	}

	/** The object id; its toString() is the dotted form without a leading dot, e.g. "1.3.6.1.2.1.1.6.0". */
	public OID getObjectID() {
		return binding.getOid();
	}

	/** The value; its toString() is the number of an integer and the text of a string. */
	public Variable getVariable() {
		return binding.getVariable();
	}
}
