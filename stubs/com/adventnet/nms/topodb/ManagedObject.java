/*
 * Stand-in for the framework's topology object (not served by any registry). Its fields are a
 * property map of text values keyed by lower-camel names; TopoAPIImpl stores the properties that match a column
 * of the ManagedObject (or, for an OpManagerObject, the OpManagerObject) table in that column and
 * the rest as JSON text.
 */
package com.adventnet.nms.topodb;

import java.util.Properties;

public class ManagedObject implements Cloneable {

	protected Properties props = new Properties();

	public ManagedObject() {
		setManaged(true);
		setStatus(5);
	}

	protected void setProp(String key, Object value) {
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, String.valueOf(value));
		}
	}

	protected String getString(String key) {
		return props.getProperty(key);
	}

	protected Long getLongProp(String key) {
		String value = getString(key);
		return value == null ? null : Long.valueOf(value);
	}

	protected int getIntProp(String key, int defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	/** A copy of every property, with the status as text under "stringstatus". */
	public Properties getProperties() {
		Properties copy = new Properties();
		copy.putAll(props);
		copy.setProperty("stringstatus", SEVERITY_NAMES[Math.max(0, Math.min(5, getStatus()))]);
		return copy;
	}

	public void setProperties(Properties properties) {
		properties.forEach((key, value) -> setProp(String.valueOf(key), value));
		props.remove("stringstatus");
	}

	private static final String[] SEVERITY_NAMES = {"Unknown", "Critical", "Major", "Minor", "Warning", "Clear"};

	public Long getMoID() {
		return getLongProp("moid");
	}

	public void setMoID(Long moid) {
		setProp("moid", moid);
	}

	public String getName() {
		return getString("name");
	}

	public void setName(String name) {
		setProp("name", name);
	}

	public String getDisplayName() {
		return getString("displayName");
	}

	public void setDisplayName(String displayName) {
		setProp("displayName", displayName);
	}

	public String getType() {
		return getString("type");
	}

	public void setType(String type) {
		setProp("type", type);
	}

	public void setTester(String tester) {
		setProp("tester", tester);
	}

	public void setUClass(String uClass) {
		setProp("uClass", uClass);
	}

	public boolean getManaged() {
		return Boolean.parseBoolean(getString("managed"));
	}

	public void setManaged(boolean managed) {
		setProp("managed", managed);
	}

	/** The severity of the object's worst alarm; 5 is clear. */
	public int getStatus() {
		return getIntProp("status", 5);
	}

	public void setStatus(int status) {
		setProp("status", status);
	}

	public int getState() {
		return getIntProp("state", 1);
	}

	public void setState(int state) {
		setProp("state", state);
	}

	@Override
	public Object clone() {
		try {
			ManagedObject copy = (ManagedObject) super.clone();
			copy.props = (Properties) props.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + props;
	}
}
