/*
 * Reads conf/WorkflowTasks.json on every call and reshapes its categories into lists of named task
 * maps for the API; nothing is cached, so edits to the file show on the next call.
 */
package com.adventnet.me.opmanager.server.rba;

import com.adventnet.nms.util.FileConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The workflow (run book) tasks the server offers, by category, from conf/WorkflowTasks.json.
 */
public class RunBookUtil {

	private static final RunBookUtil INSTANCE = new RunBookUtil();

	public static RunBookUtil getInstance() {
		return INSTANCE;
	}

	/** One single-entry map per category: category name to its tasks, each a map with "name". */
	public List<Map<String, List<Map<String, Object>>>> getWorkFlowTaskList() throws IOException {
		// Expects {"categories": [{"category": ..., "tasks": [...]}]}; a missing key or an
		// unreadable file throws, rather than giving a partial list.
		JSONArray categories = new JSONObject(new String(Files.readAllBytes(Paths.get(FileConstants.CONF_DIR + "WorkflowTasks.json")), StandardCharsets.UTF_8)).getJSONArray("categories");
		List<Map<String, List<Map<String, Object>>>> taskList = new ArrayList<>();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			List<Map<String, Object>> tasks = new ArrayList<>();
			for (Object task : category.getJSONArray("tasks")) {
				Map<String, Object> entry = new HashMap<>();
				// Each task is wrapped as a map with the single key name.
				entry.put("name", task);
				tasks.add(entry);
			}
			// {"category": "Network", "tasks": ["Ping"]} becomes {Network=[{name=Ping}]}; the
			// singleton map cannot be changed afterwards.
			taskList.add(Collections.singletonMap(category.getString("category"), tasks));
		}
		return taskList;
	}
}
