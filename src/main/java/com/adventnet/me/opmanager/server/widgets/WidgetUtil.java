/*
 * Passes the widget id straight to ReportUtil.getAdditionalCriteria and returns its result, and a
 * DataAccessException passes through unchanged.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.persistence.DataAccessException;

/**
 * Widget helpers.
 */
public class WidgetUtil {

	/** The widget's extra criteria (its ReportAdditionalCriteria row), or null. */
	public static String getAdditionalCriteria(long widgetId) throws DataAccessException {
		return ReportUtil.getAdditionalCriteria(widgetId);
	}
}
