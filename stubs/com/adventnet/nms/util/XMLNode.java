/* Stand-in for the framework's XML configuration node (not served by any registry); only passed to listeners. */
package com.adventnet.nms.util;

public class XMLNode {
}
