/*
 * Persists the AI vendor settings through the persistence layer's DataAccess API. Settings live in
 * a TPISettings row keyed by PRODUCTNAME, with TPIProps child rows on the same key. getSettings
 * reads both with a left join, addSettings and updateSettings write both, and the default vendor
 * is the ISDEFAULT flag that setDefaultAIVendor flips. Vendor keys become product names through
 * GenAIConstants on the way in, and back again on the way out.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The AI vendors' settings in the database: one TPISettings row per product (GENAI, DEEPSEEK,
 * OLLAMA) with its TPIProps rows, and the ISDEFAULT flag that marks the vendor the AI summaries use.
 */
public class GenAIServiceDBUtil {

	private static final GenAIServiceDBUtil INSTANCE = new GenAIServiceDBUtil();

	public static GenAIServiceDBUtil getInstance() {
		return INSTANCE;
	}

	/** The vendor key of the default vendor, or null when none is set. */
	public String getDefaultAIVendor() throws DataAccessException {
		// If more than one row is flagged, getFirstRow takes whichever comes first. A product
		// missing from the reverse map yields null, as if no default were set.
		Row row = DataAccess.get("TPISettings", new Criteria(new Column("TPISettings", "ISDEFAULT"), true, Criteria.EQUAL)).getFirstRow("TPISettings");
		return row == null ? null : GenAIConstants.PRODUCT_TO_AI_VENDOR_MAP.get(row.getString("PRODUCTNAME"));
	}

	/** Marks the vendor's settings as the default and clears the mark on the others. */
	public void setDefaultAIVendor(String aiVendor) throws DataAccessException {
		// A null aiVendor throws here, before any update runs.
		String productName = GenAIConstants.AI_VENDOR_TO_PRODUCT_MAP.get(aiVendor.toLowerCase());
		Connection connection = ConnectionPool.getInstance().getConnection();
		// The lock is on the pooled connection object itself, so it only serializes callers that
		// get the same object from the pool. Clearing the others before marking this product
		// leaves at most one row flagged when both updates succeed.
		synchronized (connection) {
			UpdateQuery clear = new UpdateQueryImpl("TPISettings");
			clear.setUpdateColumn("ISDEFAULT", false);
			clear.setCriteria(productCriteria(productName, Criteria.NOT_EQUAL));
			DataAccess.update(clear);
			UpdateQuery mark = new UpdateQueryImpl("TPISettings");
			mark.setUpdateColumn("ISDEFAULT", true);
			mark.setCriteria(productCriteria(productName, Criteria.EQUAL));
			DataAccess.update(mark);
		}
	}

	/** The stored settings of the product with their properties, or null when there are none. */
	public TPISettings getSettings(String productName) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("TPISettings"));
		// A left join, so a product with no properties still returns its settings row.
		query.addJoin(new Join("TPISettings", "TPIProps", new String[] {"PRODUCTNAME"}, new String[] {"PRODUCTNAME"}, Join.LEFT_JOIN));
		query.setCriteria(productCriteria(productName, Criteria.EQUAL));
		DataObject dataObject = DataAccess.get(query);
		Row row = dataObject.getFirstRow("TPISettings");
		if (row == null) {
			return null;
		}
		TPISettings settings = new TPISettings(productName);
		settings.setApikey(row.getString("APIKEY"));
		// A null or non-Boolean CONSENTSTATUS reads as no consent.
		settings.setConsentStatus(Boolean.TRUE.equals(row.get("CONSENTSTATUS")));
		settings.setServerURL(row.getString("SERVERURL"));
		List<TPIProps> props = new ArrayList<>();
		// The query's criteria limit the join to this product's rows, so every TPIProps row
		// returned belongs to it.
		for (Iterator rows = dataObject.getRows("TPIProps"); rows.hasNext();) {
			Row prop = (Row) rows.next();
			props.add(new TPIProps(prop.getString("PROPERTY"), prop.getString("VALUE")));
		}
		settings.setTpiProps(props);
		return settings;
	}

	/**
	 * Writes the settings row and its property rows together in one DataObject; it does not look
	 * for an existing row first.
	 */
	public void addSettings(TPISettings settings) throws DataAccessException {
		Row row = new Row("TPISettings");
		row.set("PRODUCTNAME", settings.getProductName());
		row.set("APIKEY", settings.getApikey());
		row.set("CONSENTSTATUS", settings.getConsentStatus());
		row.set("SERVERURL", settings.getServerURL());
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		addPropRows(dataObject, settings);
		DataAccess.add(dataObject);
	}

	/** Rewrites the stored settings of the product and replaces its properties; false when none are stored. */
	public boolean updateSettings(TPISettings settings) throws DataAccessException {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			UpdateQuery update = new UpdateQueryImpl("TPISettings");
			update.setUpdateColumn("APIKEY", settings.getApikey());
			update.setUpdateColumn("CONSENTSTATUS", settings.getConsentStatus());
			update.setUpdateColumn("SERVERURL", settings.getServerURL());
			update.setCriteria(productCriteria(settings.getProductName(), Criteria.EQUAL));
			// When no settings row matched, the method returns before touching TPIProps, so
			// properties of an unstored product are never written.
			if (DataAccess.update(update) == 0) {
				return false;
			}
			// Properties are replaced wholesale: all old rows are deleted and the current list is
			// inserted, so a property dropped from the list disappears.
			DataAccess.delete("TPIProps", new Criteria(new Column("TPIProps", "PRODUCTNAME"), settings.getProductName(), Criteria.EQUAL));
			DataObject dataObject = DataAccess.constructDataObject();
			addPropRows(dataObject, settings);
			DataAccess.add(dataObject);
			return true;
		}
	}

	/** Removes the product's settings and properties; false when none were stored. */
	public boolean deleteSettings(String productName) throws DataAccessException {
		return DataAccess.delete("TPISettings", productCriteria(productName, Criteria.EQUAL)) > 0;
	}

	/**
	 * Each property row takes its product name from the settings, not from the prop. A null
	 * property list throws NullPointerException.
	 */
	private void addPropRows(DataObject dataObject, TPISettings settings) throws DataAccessException {
		for (TPIProps prop : settings.getTpiProps()) {
			Row row = new Row("TPIProps");
			row.set("PRODUCTNAME", settings.getProductName());
			row.set("PROPERTY", prop.getProperty());
			row.set("VALUE", prop.getValue());
			dataObject.addRow(row);
		}
	}

	/**
	 * The one criterion on TPISettings.PRODUCTNAME used throughout this class, with EQUAL or
	 * NOT_EQUAL as the comparator.
	 */
	private static Criteria productCriteria(String productName, int comparator) {
		return new Criteria(new Column("TPISettings", "PRODUCTNAME"), productName, comparator);
	}
}
