/*
 * Runs a menu-driven chat: every user step is an option id or a form submission, and every answer
 * is a reply built by small message helpers. The constructor registers an Answer per option id in
 * answers, with several ids sharing one, and the fields of each form in forms. next splits the
 * input into option and subject and runs that option's Answer; it handles forms and the
 * previous-node option itself. Each conversation's state is the JSONObject that ZiaBotMemory holds
 * for the chat key: previous (the input to replay), form (the form offered last) and the CONTEXT
 * object with probeId and device. A form must be offered through next before its submission is
 * accepted, and an END_NODE reply drops the conversation's memory.
 */
package com.adventnet.me.opmanager.aiops.ziabot;

import static com.adventnet.me.opmanager.aiops.ziabot.util.ZiaConstants.*;

import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat bot: a graph of nodes (MAIN_NODE, PROBESELECTION_NODE, SUCCESS_NODE, END_NODE,
 * ERROR_NODE) and of options that answer from the database about devices, alarms, groups and
 * interfaces. A reply is {"key": the node or option answered, "messages": [...]}, each message of a
 * ZiaConstants message type. An option id may carry its subject after ":::", such as
 * "Device_Actions:::web-1". The option "inputForm:::&lt;form of FORMSLIST&gt;" offers the form; its
 * submission (the form's fields as JSON) is checked for every field and answered with the
 * form-error type when one is missing. Suppressing a device's alarms for some minutes (0: until
 * further notice) writes its SuppressAlarm row; disabling the suppression removes it.
 */
public class ZiaBot {

	private static final String SEPARATOR = ":::";
	/**
	 * Interface status names indexed by status number; ifStatus shows 0 and numbers past the array
	 * as Unknown.
	 */
	private static final String[] IF_STATUS = {"", "Up", "Down", "Testing"};

	/** Answers an option for its subject (the text after ":::", or null) in a conversation's memory. */
	private interface Answer {
		JSONObject answer(String subject, JSONObject chat) throws Exception;
	}

	/**
	 * One memory for all conversations this bot serves, keyed by chat key.
	 */
	private final ZiaBotMemory memory = new ZiaBotMemory();
	private final Map<String, Answer> answers = new HashMap<>();
	/**
	 * Field names per form in insertion order; that order is used both to draw the form and to
	 * list missing fields.
	 */
	private final Map<String, String[]> forms = new LinkedHashMap<>();

	public ZiaBot() {
		// Only these three forms can be offered or submitted; any other form name leads to the
		// error node.
		forms.put(FORM_CREATEDASHBOARD, new String[] {FORMFIELD_DASHBOARDNAME, FORMFIELD_WIDGETTYPE, FORMFIELD_LOGICALGROUP});
		forms.put(FORM_COPYDASHBOARD, new String[] {FORMFIELD_DASHBOARD_ID, FORMFIELD_DASHBOARDNAME});
		forms.put(FORM_SUPPRESSALARMS, new String[] {FORMFIELD_DEVICENAME, FORMFIELD_ENABLED, FORMFIELD_SUPPRESSINTERVAL});
		answers.put(SUCCESSNODE_MAINNODE, (subject, chat) -> mainNode());
		answers.put(SUCCESSNODE_ENDNODE, (subject, chat) -> reply(END_NODE, text("webclient.zia.bot.end")));
		answers.put(OPTION_SELECT_PROBE, (subject, chat) -> selectProbe(subject, chat));
		// probe(chat) is bound twice. With no probe chosen it is -1, the ? < 0 test is true and
		// devices of every probe are listed; otherwise only that probe's devices are listed. The
		// list stops at 50.
		answers.put(OPTION_SELECT_DEVICE, (subject, chat) -> choices(OPTION_SELECT_DEVICE, "webclient.zia.bot.choose.device", OPTION_DEVICEACTIONS,
				DBQueryUtil.query("SELECT mo.NAME, mo.DISPLAYNAME FROM ManagedObject mo INNER JOIN OpManagerObject opm ON opm.NAME = mo.NAME"
						+ " WHERE (? < 0 OR opm.PROBEID = ?) ORDER BY mo.DISPLAYNAME LIMIT 50", probe(chat), probe(chat))));
		// Each menu id carries the device name as its subject, so choosing one answers for the
		// same device; the last entry offers the alarm suppression form.
		answers.put(OPTION_DEVICEACTIONS, (subject, chat) -> deviceMenu(OPTION_DEVICEACTIONS, subject, chat, OPTION_DEVICEACTION_DEVICEDETAILS + SEPARATOR + subject,
				OPTION_DEVICE_DETAIL_INTF_SUMMARY + SEPARATOR + subject, MESSAGETYPE_INPUTFORM + SEPARATOR + FORM_SUPPRESSALARMS));
		// Reached both from the device menu and from grid rows, so both ids share this answer.
		Answer details = (subject, chat) -> deviceMenu(OPTION_DEVICEACTION_DEVICEDETAILS, subject, chat, OPTION_DEVICESUMMARY + SEPARATOR + subject,
				OPTION_DEVICEHEALTHSUMMARY + SEPARATOR + subject);
		answers.put(OPTION_DEVICEACTION_DEVICEDETAILS, details);
		answers.put(OPTION_DEVICEDETAILS, details);
		answers.put(OPTION_DEVICESUMMARY, (subject, chat) -> deviceSummary(subject));
		answers.put(OPTION_DEVICEHEALTHSUMMARY, (subject, chat) -> deviceHealth(subject));
		// NAME AS OPTION puts the interface name in the first column, which grid uses as each
		// row's subject. IFADMINSTATUS and IFOPERSTATUS end in status, so they show as interface
		// statuses.
		Answer interfaces = (subject, chat) -> grid(OPTION_DEVICE_DETAIL_INTF_SUMMARY, new String[] {"Interface", "Type", "Speed", "Admin Status", "Oper Status"}, OPTION_INTF_ACTIONS_INTF_DETAILS,
				DBQueryUtil.query("SELECT NAME AS OPTION, IFDESCR, IFTYPE, IFSPEED, IFADMINSTATUS, IFOPERSTATUS FROM SNMPInterface WHERE PARENTNAME = ? ORDER BY IFINDEX", subject));
		answers.put(OPTION_DEVICE_DETAIL_INTF_SUMMARY, interfaces);
		answers.put(OPTION_INTF_BYDEVICE, interfaces);
		// Only devices that have interfaces are offered, at most 50.
		Answer interfaceDevices = (subject, chat) -> choices(OPTION_SELECT_INTERFACE, "webclient.zia.bot.choose.device", OPTION_INTF_BYDEVICE,
				DBQueryUtil.query("SELECT DISTINCT mo.NAME, mo.DISPLAYNAME FROM ManagedObject mo INNER JOIN SNMPInterface i ON i.PARENTNAME = mo.NAME ORDER BY mo.DISPLAYNAME LIMIT 50"));
		answers.put(OPTION_SELECT_INTERFACE, interfaceDevices);
		answers.put(OPTION_INTF_DEVICE, interfaceDevices);
		answers.put(OPTION_INTF_ACTIONS_INTF_DETAILS, (subject, chat) -> reply(OPTION_INTF_ACTIONS_INTF_DETAILS, text("webclient.zia.bot.interface.details", subject),
				options(MESSAGETYPE_LIST, OPTION_INTF_SUMMARY + SEPARATOR + subject), link(REDIRECTPAGE_INTERFACESNAPSHOT, subject), navigation()));
		answers.put(OPTION_INTF_SUMMARY, (subject, chat) -> interfaceSummary(subject));
		answers.put(OPTION_SELECT_ALARM, (subject, chat) -> reply(OPTION_SELECT_ALARM, text("webclient.zia.bot.alarms"),
				options(MESSAGETYPE_LIST, OPTION_ALARMSEVERITYSUMMARY, OPTION_RECENTALARMS, OPTION_PROBLEMATICDEVICES), navigation()));
		// SEVERITY AS STATUS gives summary the status key it reads; alarms of severity 5 are left
		// out.
		answers.put(OPTION_ALARMSEVERITYSUMMARY, (subject, chat) -> summary(OPTION_ALARMSEVERITYSUMMARY,
				DBQueryUtil.query("SELECT SEVERITY AS STATUS, COUNT(*) AS COUNT FROM Alert WHERE SEVERITY <> 5 GROUP BY SEVERITY ORDER BY SEVERITY")));
		answers.put(OPTION_RECENTALARMS, (subject, chat) -> recentAlarms());
		// Sources with the most alarms other than severity 5 come first, ties broken by source, at
		// most 10. MAX picks one display name per source.
		answers.put(OPTION_PROBLEMATICDEVICES, (subject, chat) -> grid(OPTION_PROBLEMATICDEVICES, new String[] {"Device", "Active Alarms"}, OPTION_DEVICEDETAILS,
				DBQueryUtil.query("SELECT SOURCE AS OPTION, MAX(DISPLAYNAME), COUNT(*) AS ALARMS FROM Alert WHERE SEVERITY <> 5 GROUP BY SOURCE ORDER BY ALARMS DESC, SOURCE LIMIT 10")));
		answers.put(OPTION_ALARMACTIONS, (subject, chat) -> alarmMenu(subject));
		answers.put(OPTION_ALARMACTIONS_ACKNOWLEDGE, (subject, chat) -> alarmAction(subject, chat, userName()));
		answers.put(OPTION_ALARMACTIONS_UNACKNOWLEDGE, (subject, chat) -> alarmAction(subject, chat, null));
		answers.put(OPTION_ALARMACTIONS_CLEAR, (subject, chat) -> clearAlarm(subject, chat));
		answers.put(OPTION_SELECT_GROUP, (subject, chat) -> choices(OPTION_SELECT_GROUP, "webclient.zia.bot.choose.group", OPTION_GROUP_ACTIONS_GROUP_DETAILS,
				DBQueryUtil.query("SELECT mo.NAME, mo.DISPLAYNAME FROM ManagedObject mo INNER JOIN LogicalGroup lg ON lg.NAME = mo.NAME ORDER BY mo.DISPLAYNAME LIMIT 50")));
		// A group is listed when at least one member's status is other than 5.
		answers.put(OPTION_SELECT_ATTENTION_GROUP, (subject, chat) -> choices(OPTION_SELECT_ATTENTION_GROUP, "webclient.zia.bot.choose.group", OPTION_GROUP_ACTIONS_GROUP_DETAILS,
				DBQueryUtil.query("SELECT g.NAME, g.DISPLAYNAME FROM ManagedObject g INNER JOIN LogicalGroup lg ON lg.NAME = g.NAME WHERE EXISTS (SELECT 1 FROM LogicalGroupMembers m"
						+ " INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID WHERE m.GROUPID = g.MOID AND mo.STATUS <> 5) ORDER BY g.DISPLAYNAME LIMIT 50")));
		answers.put(OPTION_GROUP_ACTIONS_GROUP_DETAILS, (subject, chat) -> reply(OPTION_GROUP_ACTIONS_GROUP_DETAILS, text("webclient.zia.bot.group.details", subject),
				options(MESSAGETYPE_LIST, OPTION_GROUP_SUMMARY + SEPARATOR + subject, OPTION_GROUP_ATTENTION_SUMMARY + SEPARATOR + subject), link(REDIRECTPAGE_GROUPSNAPSHOT, subject), navigation()));
		answers.put(OPTION_GROUP_SUMMARY, (subject, chat) -> summary(OPTION_GROUP_SUMMARY, DBQueryUtil.query("SELECT mo.STATUS, COUNT(*) AS COUNT FROM LogicalGroupMembers m"
				+ " INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID INNER JOIN ManagedObject g ON g.MOID = m.GROUPID WHERE g.NAME = ? GROUP BY mo.STATUS ORDER BY mo.STATUS", subject)));
		answers.put(OPTION_GROUP_ATTENTION_SUMMARY, (subject, chat) -> grid(OPTION_GROUP_ATTENTION_SUMMARY, new String[] {"Device", "Status", "Active Alarms"}, OPTION_DEVICEDETAILS,
				DBQueryUtil.query("SELECT mo.NAME AS OPTION, mo.DISPLAYNAME, mo.STATUS, (SELECT COUNT(*) FROM Alert a WHERE a.SOURCE = mo.NAME AND a.SEVERITY <> 5) FROM LogicalGroupMembers m"
						+ " INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID INNER JOIN ManagedObject g ON g.MOID = m.GROUPID WHERE g.NAME = ? AND mo.STATUS <> 5 ORDER BY mo.STATUS, mo.DISPLAYNAME", subject)));
		answers.put(OPTION_DEVICEAVAILABILITYSUMMARY, (subject, chat) -> summary(OPTION_DEVICEAVAILABILITYSUMMARY, DBQueryUtil.query("SELECT mo.STATUS, COUNT(*) AS COUNT FROM ManagedObject mo"
				+ " INNER JOIN OpManagerObject opm ON opm.NAME = mo.NAME WHERE (? < 0 OR opm.PROBEID = ?) GROUP BY mo.STATUS ORDER BY mo.STATUS", probe(chat), probe(chat))));
		// The time shown is the newest severity-1 alarm of each status-1 device. MODTIME is in
		// milliseconds, hence the / 1000 for to_timestamp. The text sorts in time order, and
		// devices without such an alarm come last.
		answers.put(OPTION_RECENTDOWNDEVICES, (subject, chat) -> grid(OPTION_RECENTDOWNDEVICES, new String[] {"Device", "Down Since"}, OPTION_DEVICEDETAILS,
				DBQueryUtil.query("SELECT mo.NAME AS OPTION, mo.DISPLAYNAME, to_char(to_timestamp((SELECT MAX(a.MODTIME) FROM Alert a WHERE a.SOURCE = mo.NAME AND a.SEVERITY = 1) / 1000), 'YYYY-MM-DD HH24:MI')"
						+ " AS SINCE FROM ManagedObject mo INNER JOIN OpManagerObject opm ON opm.NAME = mo.NAME WHERE mo.STATUS = 1 ORDER BY SINCE DESC NULLS LAST LIMIT 10")));
		// The ten devices with the highest MOIDs.
		answers.put(OPTION_RECENTDISCOVEREDDEVICES, (subject, chat) -> grid(OPTION_RECENTDISCOVEREDDEVICES, new String[] {"Device", "Type", "IP Address"}, OPTION_DEVICEDETAILS,
				DBQueryUtil.query("SELECT mo.NAME AS OPTION, mo.DISPLAYNAME, mo.TYPE, mo.IPADDRESS FROM ManagedObject mo INNER JOIN OpManagerObject opm ON opm.NAME = mo.NAME ORDER BY mo.MOID DESC LIMIT 10")));
	}

	public ZiaBotMemory getMemory() {
		return memory;
	}

	/** The first node: the probe selection on a central server until a probe is chosen, the main node otherwise. */
	public JSONObject start(String chatKey) throws Exception {
		// probe requires the conversation's memory to hold a CONTEXT object, as every answer that
		// reads the probe or device does.
		return NmsUtil.isCentral && probe(memory.get(chatKey)) < 0 ? selectProbe(null, memory.get(chatKey)) : mainNode();
	}

	/** The answer to an option id, to a form submission (JSON) or to the navigation of the success node. */
	public JSONObject next(String input, String chatKey) throws Exception {
		JSONObject chat = memory.get(chatKey);
		// Anything starting with { after trimming is read as a form submission; every other input
		// is an option id.
		if (input.trim().startsWith("{")) {
			return submitForm(new JSONObject(input), chat);
		}
		// Splits at the first separator only: Device_Actions:::web-1 gives option Device_Actions
		// and subject web-1, and any later ::: stays in the subject.
		int at = input.indexOf(SEPARATOR);
		String option = at < 0 ? input : input.substring(0, at);
		String subject = at < 0 ? null : input.substring(at + SEPARATOR.length());
		if (option.equals(SUCCESSNODE_PREVIOUSNODE)) {
			// Replays the stored input, so the earlier node is rebuilt from fresh data. previous
			// never holds this option, because this branch returns before storing, so the replay
			// cannot loop. With nothing stored, the main node is shown.
			return chat.has("previous") ? next(chat.getString("previous"), chatKey) : mainNode();
		}
		if (option.equals(MESSAGETYPE_INPUTFORM) && forms.containsKey(subject)) {
			// Remembers which form was offered, since submitForm accepts only a submission for
			// that form. An unknown form name falls through to the option lookup below.
			chat.put("form", subject);
			return formNode(subject, chat);
		}
		Answer answer = answers.get(option);
		// An unknown option, or a separator followed by nothing, gives the error node.
		if (answer == null || (at >= 0 && subject.isEmpty())) {
			return reply(ERROR_NODE, text("webclient.zia.bot.error"), navigation());
		}
		JSONObject reply = answer.answer(subject, chat);
		// END_NODE wipes the conversation. Success replies are not stored, so the previous option
		// returns to the node that led to the action; every other reply, error nodes included,
		// becomes the new previous.
		if (END_NODE.equals(reply.getString(KEY))) {
			memory.clear(chatKey);
		} else if (!SUCCESS_NODE.equals(reply.getString(KEY))) {
			chat.put("previous", input);
		}
		return reply;
	}

	private JSONObject mainNode() {
		List<String> main = new ArrayList<>(List.of(OPTION_SELECT_DEVICE, OPTION_SELECT_ALARM, OPTION_SELECT_GROUP, OPTION_SELECT_ATTENTION_GROUP, OPTION_SELECT_INTERFACE,
				OPTION_DEVICEAVAILABILITYSUMMARY, OPTION_RECENTDOWNDEVICES, OPTION_RECENTDISCOVEREDDEVICES,
				MESSAGETYPE_INPUTFORM + SEPARATOR + FORM_CREATEDASHBOARD, MESSAGETYPE_INPUTFORM + SEPARATOR + FORM_COPYDASHBOARD));
		// Probe selection is offered only on a central server.
		if (NmsUtil.isCentral) {
			main.add(OPTION_SELECT_PROBE);
		}
		return reply(MAIN_NODE, text("webclient.zia.bot.greeting", userName()), options(MESSAGETYPE_LIST, main.toArray(new String[0])));
	}

	/** Without a subject, the probes to choose from; with one, that probe becomes the context and the main node follows. */
	private JSONObject selectProbe(String probeId, JSONObject chat) throws Exception {
		if (probeId != null) {
			// A non-numeric subject makes Long.parseLong throw.
			chat.getJSONObject(CONTEXT).put("probeId", Long.parseLong(probeId));
			return mainNode();
		}
		JSONArray probes = new JSONArray();
		for (Map<String, Object> probe : DBQueryUtil.query("SELECT PROBEID, DISPLAYNAME FROM ProbeDetails ORDER BY DISPLAYNAME")) {
			// Each probe becomes a dynamic option whose id carries the probe id as subject, so
			// choosing it comes back here and sets probeId.
			probes.put(option(OPTION_SELECT_PROBE + SEPARATOR + probe.get("probeid"), (String) probe.get("displayname"), true));
		}
		return reply(PROBESELECTION_NODE, text("webclient.zia.bot.choose.probe"), message(MESSAGETYPE_DROPDOWN, probes).put(TYPE, TYPE_OPTIONS));
	}

	private JSONObject deviceMenu(String key, String name, JSONObject chat, String... menu) throws Exception {
		Map<String, Object> device = device(name);
		if (device == null) {
			return reply(ERROR_NODE, text("webclient.zia.bot.nodevice", name), navigation());
		}
		// Storing the device lets the suppression form fill in its device field later.
		chat.getJSONObject(CONTEXT).put("device", name);
		return reply(key, text("webclient.zia.bot.device.actions", device.get("displayname")), options(MESSAGETYPE_LIST, menu), link(REDIRECTPAGE_DEVICESNAPSHOT, name), navigation());
	}

	private JSONObject deviceSummary(String name) throws Exception {
		Map<String, Object> device = device(name);
		if (device == null) {
			return reply(ERROR_NODE, text("webclient.zia.bot.nodevice", name), navigation());
		}
		JSONObject data = new JSONObject().put("Device Name", device.get("displayname")).put("IP Address", device.get("ipaddress")).put("Type", device.get("type"))
				.put("Category", device.get("category")).put("Status", severity(device.get("status"))).put("System Description", device.get("sysdescr"));
		return reply(OPTION_DEVICESUMMARY, message(MESSAGETYPE_SUMMARY, data), link(REDIRECTPAGE_DEVICESNAPSHOT, name), navigation());
	}

	private JSONObject deviceHealth(String name) throws Exception {
		Map<String, Object> device = device(name);
		if (device == null) {
			return reply(ERROR_NODE, text("webclient.zia.bot.nodevice", name), navigation());
		}
		JSONObject data = new JSONObject().put("Device Name", device.get("displayname")).put("Status", severity(device.get("status")));
		List<Map<String, Object>> alarms = DBQueryUtil.query("SELECT SEVERITY, MESSAGE FROM Alert WHERE SOURCE = ? AND SEVERITY <> 5 ORDER BY MODTIME DESC", name);
		data.put("Active Alarms", alarms.size());
		// Each severity name becomes a key counting that severity's alarms, so three alarms of two
		// severities add counts such as 2 and 1 beside Active Alarms 3. The latest alarm is the
		// first row, by MODTIME descending.
		alarms.forEach(alarm -> data.put(severity(alarm.get("severity")), data.optInt(severity(alarm.get("severity"))) + 1));
		if (!alarms.isEmpty()) {
			data.put("Latest Alarm", alarms.get(0).get("message"));
		}
		return reply(OPTION_DEVICEHEALTHSUMMARY, message(MESSAGETYPE_SUMMARY, data), navigation());
	}

	private JSONObject interfaceSummary(String name) throws Exception {
		// The left join gives one row per active alarm of the interface, and only the first row is
		// shown; an interface with no alarm shows -.
		List<Map<String, Object>> rows = DBQueryUtil.query("SELECT i.IFDESCR, i.PARENTNAME, i.IFTYPE, i.IFSPEED, i.IFADMINSTATUS, i.IFOPERSTATUS, a.MESSAGE FROM SNMPInterface i"
				+ " LEFT JOIN Alert a ON a.ENTITY = i.NAME AND a.SEVERITY <> 5 WHERE i.NAME = ?", name);
		if (rows.isEmpty()) {
			return reply(ERROR_NODE, text("webclient.zia.bot.nodata"), navigation());
		}
		Map<String, Object> row = rows.get(0);
		JSONObject data = new JSONObject().put("Interface", row.get("ifdescr")).put("Device", row.get("parentname")).put("Type", row.get("iftype")).put("Speed", row.get("ifspeed"))
				.put("Admin Status", ifStatus(row.get("ifadminstatus"))).put("Oper Status", ifStatus(row.get("ifoperstatus"))).put("Alarm", row.get("message") == null ? "-" : row.get("message"));
		return reply(OPTION_INTF_SUMMARY, message(MESSAGETYPE_SUMMARY, data), link(REDIRECTPAGE_INTERFACESNAPSHOT, name), navigation());
	}

	private JSONObject recentAlarms() throws Exception {
		List<Map<String, Object>> rows = new ArrayList<>();
		// TRUE is the condition, so only the order and limit narrow the result: the ten newest
		// alarms of any severity.
		for (Map<String, Object> alarm : AlarmApiUtil.getInstance().getAlarms("TRUE ORDER BY a.MODTIME DESC LIMIT 10", TimeZone.getDefault())) {
			// Insertion order puts alarmId first, because grid takes the first entry as the row's
			// subject and shows the other four under the headers. statusStr shows as given, since
			// its key neither equals nor ends in status.
			Map<String, Object> row = new LinkedHashMap<>();
			for (String field : new String[] {"alarmId", "displayName", "message", "statusStr", "modTime"}) {
				row.put(field, alarm.get(field));
			}
			rows.add(row);
		}
		return grid(OPTION_RECENTALARMS, new String[] {"Device", "Message", "Severity", "Time"}, OPTION_ALARMACTIONS, rows);
	}

	private JSONObject alarmMenu(String alarmId) throws Exception {
		// The alarm id comes from the option subject; a non-numeric one makes Long.parseLong
		// throw.
		Object message = DBQueryUtil.getFirstValue("SELECT MESSAGE FROM Alert WHERE ID = ?", Long.parseLong(alarmId));
		if (message == null) {
			return reply(ERROR_NODE, text("webclient.zia.bot.nodata"), navigation());
		}
		return reply(OPTION_ALARMACTIONS, text("webclient.zia.bot.alarm.actions", message), options(MESSAGETYPE_LIST, OPTION_ALARMACTIONS_ACKNOWLEDGE + SEPARATOR + alarmId,
				OPTION_ALARMACTIONS_UNACKNOWLEDGE + SEPARATOR + alarmId, OPTION_ALARMACTIONS_CLEAR + SEPARATOR + alarmId), navigation());
	}

	/** Acknowledges the alarm for the technician, or unacknowledges it when null. */
	private JSONObject alarmAction(String alarmId, JSONObject chat, String technician) throws Exception {
		// WHO holds the acknowledging user, and null empties it. Zero updated rows means the alarm
		// id is unknown.
		if (DBQueryUtil.update("UPDATE Alert SET WHO = ? WHERE ID = ?", technician, Long.parseLong(alarmId)) == 0) {
			return reply(ERROR_NODE, text("webclient.zia.bot.nodata"), navigation());
		}
		return success(technician == null ? "webclient.zia.bot.alarm.unacknowledged" : "webclient.zia.bot.alarm.acknowledged", null, null);
	}

	private JSONObject clearAlarm(String alarmId, JSONObject chat) throws Exception {
		List<Map<String, Object>> alarms = DBQueryUtil.query("SELECT ENTITY, SOURCE, DISPLAYNAME, CATEGORY, ALARMCODE, EVENTTYPE FROM Alert WHERE ID = ?", Long.parseLong(alarmId));
		if (alarms.isEmpty()) {
			return reply(ERROR_NODE, text("webclient.zia.bot.nodata"), navigation());
		}
		Map<String, Object> alarm = alarms.get(0);
		// A new event with the alarm's entity, source, display name, category, alarm code and
		// event type is raised at severity 5 through EventMgr; the Alert row itself is not written
		// here.
		Event event = new Event();
		event.setEntity((String) alarm.get("entity"));
		event.setSource((String) alarm.get("source"));
		event.setDisplayName((String) alarm.get("displayname"));
		event.setCategory((String) alarm.get("category"));
		event.setAlarmCode((String) alarm.get("alarmcode"));
		event.setEventType((String) alarm.get("eventtype"));
		event.setSeverity(5);
		event.setText(MessageFormat.format(NmsUtil.GetString("webclient.zia.bot.alarm.cleared.event"), userName()));
		EventMgr.emgr.addEvent(event);
		return success("webclient.zia.bot.alarm.cleared", null, null);
	}

	/** The input form, with the chosen device filled in for the alarm suppression. */
	private JSONObject formNode(String form, JSONObject chat) {
		JSONArray fields = new JSONArray();
		for (String field : forms.get(form)) {
			// The enabled field is a radio button; every other field is a text box.
			JSONObject input = new JSONObject().put("name", field).put(TYPE, field.equals(FORMFIELD_ENABLED) ? TYPE_RADIO : FORMTYPE_TEXTBOX);
			if (field.equals(FORMFIELD_DEVICENAME) && chat.getJSONObject(CONTEXT).has("device")) {
				input.put("value", chat.getJSONObject(CONTEXT).getString("device"));
			}
			fields.put(input);
		}
		return reply(form, message(MESSAGETYPE_INPUTFORM, new JSONObject().put("form", form).put("fields", fields)));
	}

	/** Stores what the form offered last asks for, or answers with the missing fields. */
	private JSONObject submitForm(JSONObject details, JSONObject chat) throws Exception {
		// The form comes from the conversation, not from the submission. A submission with no form
		// offered, or one sent after the form was handled, gives the error node.
		String form = chat.optString("form");
		if (!forms.containsKey(form)) {
			return reply(ERROR_NODE, text("webclient.zia.bot.error"), navigation());
		}
		List<String> missing = new ArrayList<>();
		for (String field : forms.get(form)) {
			// A field is missing when it is absent or blank after trimming. Missing fields are
			// listed in the form's field order, and the form stays stored so a corrected
			// submission is accepted.
			if (details.optString(field).trim().isEmpty()) {
				missing.add(field);
			}
		}
		if (!missing.isEmpty()) {
			return reply(form, message(MESSAGETYPE_FORMERROR, new JSONObject().put("form", form).put("missing", missing)
					.put("message", MessageFormat.format(NmsUtil.GetString("webclient.zia.bot.form.missing"), String.join(", ", missing)))));
		}
		// Removing the form before acting means the same submission sent again is refused.
		chat.remove("form");
		if (form.equals(FORM_SUPPRESSALARMS)) {
			String device = details.getString(FORMFIELD_DEVICENAME).trim();
			if (device(device) == null) {
				return reply(ERROR_NODE, text("webclient.zia.bot.nodevice", device), navigation());
			}
			// The interval is parsed even when disabling, so it must be a whole number; a
			// non-numeric value throws.
			long minutes = Long.parseLong(details.getString(FORMFIELD_SUPPRESSINTERVAL).trim());
			// Only true, in any case, enables; any other value removes the suppression.
			if (Boolean.parseBoolean(details.getString(FORMFIELD_ENABLED))) {
				// Upserts on (NAME, ELEMENTTYPE). Minutes above zero become an end time in epoch
				// ms, so 30 gives now + 1,800,000; zero or less stores -1.
				DBQueryUtil.update("INSERT INTO SuppressAlarm (NAME, ELEMENTTYPE, SUPPRESSUNTIL) VALUES (?, 'Devices', ?) ON CONFLICT (NAME, ELEMENTTYPE) DO UPDATE SET SUPPRESSUNTIL = EXCLUDED.SUPPRESSUNTIL",
						device, minutes > 0 ? System.currentTimeMillis() + minutes * 60000 : -1);
			} else {
				DBQueryUtil.update("DELETE FROM SuppressAlarm WHERE NAME = ? AND ELEMENTTYPE = 'Devices'", device);
			}
			return success("webclient.zia.bot.suppressed", REDIRECTPAGE_DEVICESNAPSHOT, device);
		}
		Object dashboardId;
		if (form.equals(FORM_CREATEDASHBOARD)) {
			// The logical group field must be numeric; the current user becomes the owner.
			dashboardId = DBQueryUtil.getFirstValue("INSERT INTO Dashboard (NAME, WIDGETTYPE, LOGICALGROUPID, OWNER, CREATEDTIME) VALUES (?, ?, ?, ?, ?) RETURNING DASHBOARDID",
					details.getString(FORMFIELD_DASHBOARDNAME).trim(), details.getString(FORMFIELD_WIDGETTYPE).trim(), Long.parseLong(details.getString(FORMFIELD_LOGICALGROUP).trim()),
					userName(), System.currentTimeMillis());
		} else {
			// The copy takes widget type and logical group from the source dashboard and its name
			// from the form. With no source row, nothing is inserted and no id comes back.
			dashboardId = DBQueryUtil.getFirstValue("INSERT INTO Dashboard (NAME, WIDGETTYPE, LOGICALGROUPID, OWNER, CREATEDTIME) SELECT ?, WIDGETTYPE, LOGICALGROUPID, ?, ? FROM Dashboard"
					+ " WHERE DASHBOARDID = ? RETURNING DASHBOARDID", details.getString(FORMFIELD_DASHBOARDNAME).trim(), userName(), System.currentTimeMillis(),
					Long.parseLong(details.getString(FORMFIELD_DASHBOARD_ID).trim()));
			if (dashboardId == null) {
				return reply(ERROR_NODE, text("webclient.zia.bot.nodata"), navigation());
			}
		}
		// The new dashboard's id becomes the link parameter.
		return success("webclient.zia.bot.dashboard.saved", REDIRECTPAGE_DASHBOARD, String.valueOf(dashboardId));
	}

	private JSONObject success(String messageKey, String page, String param) {
		// A success reply always ends with the previous, main and end options; a link, when a page
		// is given, comes before them.
		JSONObject reply = reply(SUCCESS_NODE, text(messageKey));
		if (page != null) {
			reply.getJSONArray(MESSAGE_DETAILS).put(link(page, param));
		}
		reply.getJSONArray(MESSAGE_DETAILS).put(options(MESSAGETYPE_LIST, SUCCESSNODE_PREVIOUSNODE, SUCCESSNODE_MAINNODE, SUCCESSNODE_ENDNODE));
		return reply;
	}

	/** Options for the rows (name and display name), or the no-data text. */
	private JSONObject choices(String key, String promptKey, String option, List<Map<String, Object>> rows) {
		if (rows.isEmpty()) {
			return reply(key, text("webclient.zia.bot.nodata"), navigation());
		}
		JSONArray choices = new JSONArray();
		// Each option id is option:::name, so the chosen name becomes the subject of the next
		// answer; a null display name falls back to the name.
		rows.forEach(row -> choices.put(option(option + SEPARATOR + row.get("name"), String.valueOf(row.get("displayname") == null ? row.get("name") : row.get("displayname")), true)));
		return reply(key, text(promptKey), message(MESSAGETYPE_DROPDOWN, choices).put(TYPE, TYPE_OPTIONS), navigation());
	}

	/**
	 * A grid of the rows; a row's first column is the subject of the option it leads to, the others
	 * are shown under the headers (a column "status" as its severity name, "...status" as an
	 * interface status).
	 */
	private JSONObject grid(String key, String[] headers, String rowOption, List<Map<String, Object>> rows) {
		if (rows.isEmpty()) {
			return reply(key, text("webclient.zia.bot.nodata"), navigation());
		}
		JSONArray gridRows = new JSONArray();
		for (Map<String, Object> row : rows) {
			List<Map.Entry<String, Object>> columns = new ArrayList<>(row.entrySet());
			JSONArray cells = new JSONArray();
			// Cells are the entries after the first, in the row's iteration order, so each query
			// puts the subject first. A null value shows empty, a column named status shows its
			// severity name, and one ending in status shows an interface status.
			for (Map.Entry<String, Object> column : columns.subList(1, columns.size())) {
				Object value = column.getValue();
				cells.put(value == null ? "" : column.getKey().equals("status") ? severity(value) : column.getKey().endsWith("status") ? ifStatus(value) : value);
			}
			gridRows.put(new JSONObject().put("option_id", rowOption + SEPARATOR + columns.get(0).getValue()).put("cells", cells));
		}
		return reply(key, message(MESSAGETYPE_LISTGRID, new JSONObject().put("headers", new JSONArray(headers)).put("rows", gridRows)), navigation());
	}

	/** The count of each status (severity) in the rows. */
	private JSONObject summary(String key, List<Map<String, Object>> rows) {
		JSONObject data = new JSONObject();
		// Rows need status and count keys; a later row with the same severity name overwrites the
		// earlier count.
		rows.forEach(row -> data.put(severity(row.get("status")), row.get("count")));
		// No rows give {Total: 0} instead of an empty summary.
		return reply(key, message(MESSAGETYPE_SUMMARY, data.isEmpty() ? new JSONObject().put("Total", 0) : data), navigation());
	}

	private static Map<String, Object> device(String name) throws Exception {
		List<Map<String, Object>> rows = DBQueryUtil.query("SELECT mo.DISPLAYNAME, mo.IPADDRESS, mo.TYPE, mo.STATUS, opm.CATEGORY, opm.SYSDESCR FROM ManagedObject mo"
				+ " INNER JOIN OpManagerObject opm ON opm.NAME = mo.NAME WHERE mo.NAME = ?", name);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static long probe(JSONObject chat) {
		// -1 when no probe has been chosen, which the ? < 0 filters read as every probe.
		return chat.getJSONObject(CONTEXT).optLong("probeId", -1);
	}

	private static String userName() {
		Properties caller = (Properties) APIThreadLocal.get();
		// Without caller properties on the thread, the acting user is System.
		return caller == null ? "System" : caller.getProperty("USERNAME");
	}

	private static String severity(Object severity) {
		// The value must be a Number; it is narrowed to int for EventMgr.
		return EventMgr.emgr.getSeverityName(((Number) severity).intValue());
	}

	private static String ifStatus(Object status) {
		int value = status == null ? 0 : ((Number) status).intValue();
		// Example: 2 gives Down, while null, 0 and 4 give Unknown.
		return value > 0 && value < IF_STATUS.length ? IF_STATUS[value] : "Unknown";
	}

	private static JSONObject reply(String key, JSONObject... messages) {
		return new JSONObject().put(KEY, key).put(MESSAGE_DETAILS, new JSONArray(messages));
	}

	private static JSONObject message(String messageType, Object data) {
		return new JSONObject().put(MESSAGETYPE, messageType).put(MESSAGE_DATA, data);
	}

	private static JSONObject text(String messageKey, Object... args) {
		// The message key's text is filled with args by MessageFormat.
		return message(MESSAGETYPE_FORMATTEDTEXT, MessageFormat.format(NmsUtil.GetString(messageKey), args)).put(TYPE, TYPE_TEXT);
	}

	private static JSONObject link(String page, String param) {
		// The link's label comes from webclient.zia.bot.link.<page>.
		return message(MESSAGETYPE_LINK, new JSONObject().put(REDIRECTPAGE, page).put(REDIRECTPARAM, param).put(TYPE_TEXT, NmsUtil.GetString("webclient.zia.bot.link." + page)));
	}

	/** Fixed options, each shown with the text of webclient.zia.bot.option.&lt;option id or offered form&gt;. */
	private static JSONObject options(String messageType, String... ids) {
		JSONArray list = new JSONArray();
		for (String id : ids) {
			// The label key uses the form name for an offered form, and otherwise the option id
			// before any subject: Device_Actions:::web-1 uses
			// webclient.zia.bot.option.Device_Actions.
			String option = id.startsWith(MESSAGETYPE_INPUTFORM + SEPARATOR) ? id.substring(MESSAGETYPE_INPUTFORM.length() + SEPARATOR.length()) : id.split(SEPARATOR)[0];
			list.put(option(id, NmsUtil.GetString("webclient.zia.bot.option." + option), false));
		}
		return message(messageType, list).put(TYPE, TYPE_OPTIONS);
	}

	private static JSONObject option(String id, String text, boolean dynamic) {
		// choices and selectProbe mark options built from data rows as dynamic; options marks
		// fixed ids with OTHERS.
		return new JSONObject().put("option_id", id).put(TYPE_TEXT, text).put(TYPE_OPTIONTYPE, dynamic ? TYPE_DYNAMIC : OTHERS);
	}

	private static JSONObject navigation() {
		// The two ways out of any node: back to the main node, or end the chat.
		return options(MESSAGETYPE_LIST, SUCCESSNODE_MAINNODE, SUCCESSNODE_ENDNODE);
	}
}
