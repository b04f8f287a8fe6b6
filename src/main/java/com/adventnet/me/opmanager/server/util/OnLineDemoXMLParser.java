/*
 * Parses the file once, when the class is first initialized, and keeps the root element's
 * attribute in a final field that isOnLineDemo returns. A read or parse failure makes class
 * initialization fail, so there is never an instance without a decided flag.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.FileConstants;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads conf/OnLineDemo.xml, which says whether the server runs as the online demo (the root
 * element's attribute isOnLineDemo).
 */
public class OnLineDemoXMLParser {

	private static final OnLineDemoXMLParser INSTANCE = new OnLineDemoXMLParser();

	private final boolean onLineDemo;

	private OnLineDemoXMLParser() {
		boolean demo;
		try {
			// Only the text true, in any letter case, sets the flag.
			demo = Boolean.parseBoolean(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(FileConstants.CONF_DIR + "OnLineDemo.xml"))
					.getDocumentElement().getAttribute("isOnLineDemo"));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read OnLineDemo.xml", e);
		}
		onLineDemo = demo;
	}

	public static OnLineDemoXMLParser getInstance() {
		return INSTANCE;
	}

	public boolean isOnLineDemo() {
		return onLineDemo;
	}
}
