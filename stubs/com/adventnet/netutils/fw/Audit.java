/*
 * Stand-in for the network-utilities framework's audit trail (not served by any registry): one
 * row of the ModuleAudit table per audited change, with the user of the request running on this
 * thread. A record that cannot be written is logged; the audited change goes on.
 */
package com.adventnet.netutils.fw;

import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Audit {

	private static final Logger LOGGER = Logger.getLogger(Audit.class.getName());

	/** i18nArgs are the arguments of the i18nKey text, separated by "@@@". */
	public void addAuditData(String module, int type, String resourceName, String message, String i18nKey, String i18nArgs) {
		Row row = new Row("ModuleAudit");
		row.set("MODULE", module);
		row.set("TYPE", type);
		row.set("RESOURCENAME", resourceName);
		row.set("MESSAGE", message);
		row.set("I18NKEY", i18nKey);
		row.set("I18NARGS", i18nArgs);
		row.set("USERNAME", WebClientUtilities.getLoggedInUserName());
		row.set("TIME", System.currentTimeMillis());
		try {
			DataObject dataObject = DataAccess.constructDataObject();
			dataObject.addRow(row);
			DataAccess.add(dataObject);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot write the audit record " + row, e);
		}
	}
}
