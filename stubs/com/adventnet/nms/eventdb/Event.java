/* Stand-in for the framework's fault event (not served by any registry): a property map. */
package com.adventnet.nms.eventdb;

import java.util.Properties;

public class Event {

	private final Properties props = new Properties();

	private void set(String key, Object value) {
		if (value == null) {
			props.remove(key);
		} else {
			props.put(key, value);
		}
	}

	public void setSource(String source) {
		set("source", source);
	}

	public String getSource() {
		return props.getProperty("source");
	}

	public void setDisplayName(String displayName) {
		set("displayName", displayName);
	}

	public String getDisplayName() {
		return props.getProperty("displayName");
	}

	public void setCategory(String category) {
		set("category", category);
	}

	public String getCategory() {
		return props.getProperty("category");
	}

	public void setSeverity(int severity) {
		set("severity", severity);
	}

	public int getSeverity() {
		return (Integer) props.getOrDefault("severity", 5);
	}

	public void setEntity(String entity) {
		set("entity", entity);
	}

	public String getEntity() {
		return props.getProperty("entity");
	}

	public void setText(String text) {
		set("text", text);
	}

	public String getText() {
		return props.getProperty("text");
	}

	public void setAlarmCode(String alarmCode) {
		set("alarmCode", alarmCode);
	}

	public String getAlarmCode() {
		return props.getProperty("alarmCode");
	}

	public void setEventType(String eventType) {
		set("eventType", eventType);
	}

	public String getEventType() {
		return props.getProperty("eventType");
	}

	public Properties getProperties() {
		return (Properties) props.clone();
	}
}
