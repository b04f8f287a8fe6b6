/*
 * Builds one Audit row from the given properties and adds it through DataAccess. doAudit fills
 * those properties from its arguments and the current time, then calls auditEntry, so both paths
 * write the same columns. Catching and logging happen inside auditEntry only.
 */
package com.adventnet.me.opmanager.server.audit;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Properties;

/**
 * Writes audit records to the Audit table. Level 3 is a success, 1 a failure. The user and client
 * address default to those of the request running on this thread. A record that cannot be
 * written is logged; the audited action goes on.
 */
public class AuditUtil {

	private static final AuditUtil INSTANCE = new AuditUtil();

	public static AuditUtil getInstance() {
		return INSTANCE;
	}

	/** Stores one record: OPERATIONID, TIME, USERNAME, CLIENTADDRESS, MOID, LEVEL and DESCRIPTION. */
	public void auditEntry(Properties auditProps) {
		// Read before the try, since the USERNAME and CLIENTADDRESS defaults below depend on
		// whether a request is running on this thread.
		Properties caller = (Properties) APIThreadLocal.get();
		try {
			Row row = new Row("Audit");
			// A key missing from auditProps sets that column to null.
			for (String column : new String[] {"OPERATIONID", "TIME", "MOID", "LEVEL", "DESCRIPTION"}) {
				row.set(column, auditProps.get(column));
			}
			// getOrDefault takes the default only when the key is absent; with a request running,
			// the default is that request's USERNAME property.
			row.set("USERNAME", auditProps.getOrDefault("USERNAME", caller == null ? "System" : caller.getProperty("USERNAME")));
			row.set("CLIENTADDRESS", auditProps.getOrDefault("CLIENTADDRESS", caller == null ? NmsUtil.localHostName : caller.getProperty("clientAddress")));
			DataObject dataObject = DataAccess.constructDataObject();
			dataObject.addRow(row);
			DataAccess.add(dataObject);
		} catch (Exception e) {
			// Catching Exception here means a failed insert is only logged, and the caller carries
			// on.
			OpManagerLogger.printErr(1, "Cannot write the audit record " + auditProps, e);
		}
	}

	public void doAudit(Long operationID, String description, int level, Object moid) {
		Properties auditProps = new Properties();
		auditProps.put("OPERATIONID", operationID);
		auditProps.put("TIME", System.currentTimeMillis());
		// A null moid is stored as -1.
		auditProps.put("MOID", moid == null ? -1 : moid);
		auditProps.put("LEVEL", level);
		// Left out when null, since a Properties (a Hashtable) cannot hold a null value.
		if (description != null) {
			auditProps.put("DESCRIPTION", description);
		}
		auditEntry(auditProps);
	}
}
