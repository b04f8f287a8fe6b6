/* Stand-in for the framework's alert listener contract (not served by any registry). */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.util.XMLNode;

public interface AlertListener {

	void update(XMLNode xmlNode);

	void listenAlert(AlertActionInformer actionInformer);
}
