/*
 * Stand-in for the framework's file constants (not served by any registry): paths under the
 * server's home, the folder given by the system property opm.home (the working folder when unset).
 */
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {

	public static final String HOME_DIR = new File(System.getProperty("opm.home", ".")).getAbsolutePath() + File.separator;

	/** The conf folder, ending with a separator. */
	public static final String CONF_DIR = HOME_DIR + "conf" + File.separator;

	/** The conf folder as an absolute path, ending with a separator. */
	public static final String CONF_ACTUALDIR = CONF_DIR;

	/** The AI connector's configuration folder. */
	public static final String ZIA_PLATFORMAI_PATH = CONF_DIR + "platformai";
}
