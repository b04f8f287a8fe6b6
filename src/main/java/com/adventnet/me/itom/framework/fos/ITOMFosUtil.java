/*
 * Holds one shared instance, created when the class loads, with only its accessor.
 */
package com.adventnet.me.itom.framework.fos;

/**
 * The failover-support (FOS) helper of the ITOM framework, one per server.
 */
public class ITOMFosUtil {

	private static final ITOMFosUtil INSTANCE = new ITOMFosUtil();

	public static ITOMFosUtil getInstance() {
		return INSTANCE;
	}
}
