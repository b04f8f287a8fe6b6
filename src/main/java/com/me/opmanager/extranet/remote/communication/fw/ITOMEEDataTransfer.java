/*
 * Outgoing changes go through send, which hands the message and payload to PeerServlet for each
 * peer address and logs whether it was acknowledged. An IOException is logged, not thrown, so a
 * failed send never undoes the local change. Incoming changes go through receiveData, which picks
 * the database operation from the payload's type first and the message second, then answers with
 * the message it acknowledged.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.services.noc.DistributedNocUtil;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Sends database changes between central and its probes (PeerServlet's messages), and applies
 * those it receives: a probe sends its changes to central (message type 563), central sends
 * default-rule changes to its probes (611). Each message is acknowledged by the peer's answer; a
 * message that fails is logged, and the local change stands. A standalone server sends nothing.
 */
public class ITOMEEDataTransfer {

	private static final ITOMEEDataTransfer INSTANCE = new ITOMEEDataTransfer();

	public static ITOMEEDataTransfer getInstance() {
		return INSTANCE;
	}

	/** Probe to central (the server parameter CENTRAL_URL); flag is always 1 here. */
	public void sendData(DataObject data, int messageType, int flag) {
		if (NmsUtil.isProbe) {
			// Only a probe sends; central and standalone servers return at once. The message is
			// the type alone, which receiveData reads as 563.
			send(NmsUtil.getParameter("CENTRAL_URL"), String.valueOf(messageType), data);
		}
	}

	/**
	 * Central to its probes; operation is "add", "update" or "delete" and the target always null
	 * (every probe). A probe sends the same message to its central server.
	 */
	public void sendData(String operation, Object payload, int messageType, Object target) {
		// The operation is appended to the type, giving for example 611/update, and receiveData
		// compares that whole string.
		String message = messageType + "/" + operation;
		if (NmsUtil.isCentral) {
			// Probes are sent to one after another, and a failed one does not stop the rest.
			DistributedNocUtil.getInstance().getProbeURLs().values().forEach(url -> send(url, message, payload));
		} else if (NmsUtil.isProbe) {
			send(NmsUtil.getParameter("CENTRAL_URL"), message, payload);
		}
	}

	private void send(String address, String message, Object payload) {
		try {
			PeerServlet.send(address, message, payload);
			OpManagerLogger.printLog(3, "Message " + message + " acknowledged by " + address);
		} catch (IOException e) {
			OpManagerLogger.printErr(1, "Message " + message + " not delivered to " + address, e);
		}
	}

	/**
	 * Applies a message of the peer server: "563" carries a DataObject whose operation type says
	 * how (0 add the rows, 1 update the rows, 2 run the update query, 4 delete by the criteria);
	 * "611/add" adds the rows, "611/update" updates the rows or replaces a profile's associations,
	 * "611/delete" deletes by the criteria.
	 */
	public JSONObject receiveData(String message, Object payload) throws DataAccessException {
		// A 563 payload is a DataObject wrapper, while 611 payloads arrive bare.
		Object change = payload instanceof DataObject ? ((DataObject) payload).getPayload() : payload;
		// For 563 the operation type decides whether to add, so type 1 falls through to an update;
		// for 611 only the add message adds. A 563 payload that is not a wrapper throws a
		// ClassCastException here.
		boolean add = message.equals("563") ? ((DataObject) payload).getOperationType() == 0 : message.equals("611/add");
		// The payload type is checked before add, so a query, criteria or association change is
		// applied the same way whatever the operation says.
		if (change instanceof Properties) {
			replaceAssociations((Properties) change);
		} else if (change instanceof UpdateQuery) {
			DataAccess.update((UpdateQuery) change);
		} else if (change instanceof Criteria) {
			DataAccess.delete((Criteria) change);
		} else if (add) {
			DataAccess.add((com.adventnet.persistence.DataObject) change);
		} else {
			// Anything else is taken as rows to update, after its mapping rows are swapped for the
			// stored ones.
			DataAccess.update(withStoredMappings((com.adventnet.persistence.DataObject) change));
		}
		return new JSONObject().put("acknowledged", message);
	}

	/**
	 * A probe's device-properties copy of a switch-port-mapper switch carries the switch's
	 * OPMToSPMMapping row every time: one for a device that central has a mapping for already is
	 * applied as an update of that row.
	 */
	private com.adventnet.persistence.DataObject withStoredMappings(com.adventnet.persistence.DataObject change) throws DataAccessException {
		com.adventnet.persistence.DataObject rows = DataAccess.constructDataObject();
		for (Row row : change.getAllRows()) {
			// Only OPMToSPMMapping rows are looked up, by their MOID; rows of other tables pass
			// through.
			Row stored = row.getTableName().equalsIgnoreCase("OPMToSPMMapping")
					? DataAccess.get("OPMToSPMMapping", new Criteria(new Column("OPMToSPMMapping", "MOID"), row.get("MOID"), Criteria.EQUAL)).getRow("OPMToSPMMapping") : null;
			if (stored != null) {
				// The stored row keeps its identity and takes the incoming CONFIGID, so an
				// existing mapping is updated rather than sent as a new row.
				stored.set("CONFIGID", row.get("CONFIGID"));
			}
			// When no mapping is stored for that MOID, the incoming row is used as it is.
			rows.addRow(stored == null ? row : stored);
		}
		return rows;
	}

	/** A cloned default rule's associations: profileId and selectedItems ("-1" for none, else MOIDs). */
	private void replaceAssociations(Properties association) throws DataAccessException {
		Long profileId = Long.valueOf(association.getProperty("profileId"));
		// Every existing association of the profile is deleted first, so what remains is exactly
		// the new list.
		DataAccess.delete(new Criteria(new Column("AlarmProfileAssociation", "ProfileId"), profileId, Criteria.EQUAL));
		String items = association.getProperty("selectedItems");
		if (!"-1".equals(items)) {
			com.adventnet.persistence.DataObject rows = DataAccess.constructDataObject();
			// For example, 101,102 adds two rows for the profile, one for each MOID.
			for (String moid : items.split(",")) {
				Row row = new Row("AlarmProfileAssociation");
				row.set("ProfileId", profileId);
				row.set("Moid", Long.valueOf(moid));
				rows.addRow(row);
			}
			DataAccess.add(rows);
		}
	}
}
