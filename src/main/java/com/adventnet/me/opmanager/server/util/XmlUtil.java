/*
 * Builds a new DocumentBuilderFactory on each call, hardens it, and only then creates the builder,
 * because factory settings govern the builders made after them.
 */
package com.adventnet.me.opmanager.server.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML parsing for the server's configuration files.
 */
public class XmlUtil {

	/** A parser that refuses document types and reads no external entity or schema. */
	public static DocumentBuilder getSafeDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With this feature on, any document that carries a DOCTYPE declaration fails to parse; a
		// factory that does not know the feature throws ParserConfigurationException here.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}
}
