/*
 * Holds the ordered calls of one API group and the child calls run for them. A subclass fills
 * apiContainerMap and childApiContainerMap in init(). Callers read the maps through getAPIs() or
 * getChildAPIs(), and the first of these calls runs init() once. preProcessAPI lets the subclass
 * adjust each call just before it is sent.
 */
package com.calvodex.opmanager.server.restapi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue of a REST API's calls for one API group (a discovery type, a poll, ...): the
 * subclass declares its calls, registers those of the group in init(), and prepares each call
 * before it is sent in preProcessAPI. init() runs once, on the first getAPIs(), after the
 * subclass's fields are set.
 */
public abstract class RESTAPIContainer {

	protected RESTAPIInstanceBuilder builder;
	protected String apiType;
	/** The group's calls, in the order they are run. */
	protected Map<String, RESTAPIObject> apiContainerMap = new LinkedHashMap<>();
	/** Calls run on behalf of another call (for example "CategoryPollers" of a status poll). */
	protected Map<String, List<RESTAPIObject>> childApiContainerMap = new LinkedHashMap<>();
	protected Map<String, String> globalHeaders = new HashMap<>();

	/**
	 * Set to true before init() runs, so a getAPIs() call made from inside init() returns the
	 * partly filled map instead of running init() again.
	 */
	private boolean initialized;

	/**
	 * Sets only apiType; builder stays null for containers made this way.
	 */
	protected RESTAPIContainer(String apiType) {
		this.apiType = apiType;
	}

	/**
	 * Sets only builder; apiType stays null for containers made this way.
	 */
	protected RESTAPIContainer(RESTAPIInstanceBuilder builder) {
		this.builder = builder;
	}

	public abstract void init();

	public abstract void preProcessAPI(RESTAPIObject restAPIObj);

	public Map<String, RESTAPIObject> getAPIs() {
		if (!initialized) {
			initialized = true;
			init();
		}
		return apiContainerMap;
	}

	/**
	 * Calls getAPIs() first, so init() has filled the child map even when getAPIs() was never
	 * called before.
	 */
	public Map<String, List<RESTAPIObject>> getChildAPIs() {
		getAPIs();
		return childApiContainerMap;
	}
}
