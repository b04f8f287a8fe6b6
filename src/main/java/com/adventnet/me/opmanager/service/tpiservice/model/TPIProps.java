/*
 * An immutable pair of property name and value with no setters; either part may be null, since the
 * constructor checks nothing.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * One named value of a vendor's stored settings, such as its organization ID.
 */
public class TPIProps {

	private final String property;
	private final String value;

	public TPIProps(String property, String value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getValue() {
		return value;
	}
}
