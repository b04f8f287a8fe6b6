/* Stand-in for the framework's alert notification (not served by any registry): one changed alert, or a batch. */
package com.adventnet.nms.alertdb;

import java.util.Vector;

public class AlertActionInformer {

	private final Alert alert;
	private final Vector alertList;

	public AlertActionInformer(Alert alert) {
		this.alert = alert;
		this.alertList = null;
	}

	public AlertActionInformer(Vector alertList) {
		this.alert = null;
		this.alertList = alertList;
	}

	public boolean isBatchUpdate() {
		return alertList != null;
	}

	public Vector getAlertList() {
		return alertList;
	}

	public Alert getAlert() {
		return alert;
	}
}
