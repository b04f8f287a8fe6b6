/*
 * Stand-in for the storage module's helper (not served by any registry): the device categories,
 * in lower case, that are storage devices.
 */
package com.me.opstor.utils;

import java.util.Collection;
import java.util.Set;

public class SANUtil {

	public static Collection<String> storageTypes = Set.of("storage", "san", "nas", "fc switch", "tape library", "raid");
}
