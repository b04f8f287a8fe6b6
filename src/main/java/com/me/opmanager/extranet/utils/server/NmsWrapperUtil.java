/*
 * Fetches the topology API from the server's registry of named APIs and casts it to TopoAPI.
 */
package com.me.opmanager.extranet.utils.server;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * Shortcuts to the server's registered APIs.
 */
public class NmsWrapperUtil {

	public static TopoAPI getTopoAPI() {
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}
}
