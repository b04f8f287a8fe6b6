/*
 * Serializable so it can travel between servers; the payload is fixed at construction, while the
 * operation type starts at 0, adding rows, until the setter changes it.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import java.io.Serializable;

/**
 * A change to the database as sent between central and probes: what was changed (the rows, the
 * update query or the delete criteria) and how (0 add, 1 update, 2 update by query, 4 delete by
 * criteria).
 */
public class DataObject implements Serializable {

	private final Object payload;
	private int operationType;

	public DataObject(Object payload) {
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}
}
