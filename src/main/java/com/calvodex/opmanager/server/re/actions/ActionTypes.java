/*
 * Maps numeric action-type ids 1 to 38 to the handler classes that carry out each action, loading
 * each class by name through reflection. Each constant builds one handler instance when the enum
 * is initialized and keeps it, while getNewActionHandler makes a fresh instance on each call. Two
 * static tables, filled after all constants exist, resolve an id to a class name or to its
 * constant. The ids from 19 to 38 all share one suppression handler class.
 */
package com.calvodex.opmanager.server.re.actions;

import com.calvodex.opmanager.server.re.actions.handlers.ActionHandler;

import java.util.Hashtable;
import java.util.Map;

public enum ActionTypes
{
	ADDPROCESS(1, "com.calvodex.opmanager.server.re.actions.handlers.ProcessActionHandler"),
	ADDSERVICE(2, "com.calvodex.opmanager.server.re.actions.handlers.ServiceActionHandler"),
	ADDNT(3, "com.calvodex.opmanager.server.re.actions.handlers.NTActionHandler"),
	ADDFILE(4, "com.calvodex.opmanager.server.re.actions.handlers.FileActionHandler"),
	ADDFOLDER(5, "com.calvodex.opmanager.server.re.actions.handlers.FolderActionHandler"),
	ADDSCRIPT(6, "com.calvodex.opmanager.server.re.actions.handlers.ScriptActionHandler"),
	ADDTOBV(7, "com.calvodex.opmanager.server.re.actions.handlers.BVActionHandler"),
	ADDURL(8, "com.calvodex.opmanager.server.re.actions.handlers.URLActionHandler"),
	ADDEVENTLOG(9, "com.calvodex.opmanager.server.re.actions.handlers.EventLogActionHandler"),
	ADDMSSQL(10, "com.calvodex.opmanager.server.re.actions.handlers.MSSQLActionHandler"),
	ASSOCIATETONPROFILE(11, "com.calvodex.opmanager.server.re.actions.handlers.NotificationActionHandler"),
	ASSOCIATECF(12, "com.calvodex.opmanager.server.re.actions.handlers.CustomFieldsActionHandler"),
	ASSOCIATEWF(13, "com.calvodex.opmanager.server.re.actions.handlers.AssociateWFActionHandler"),
	ASSOCIATEDOWNTIMSCHEDULE(14, "com.calvodex.opmanager.server.re.actions.handlers.AssociateDTSchActionHandler"),
	UPLINKDEPENDENCY(15, "com.calvodex.opmanager.server.re.actions.handlers.UplinkDependencyActionHandler"),
	MONITORINTERVAL(16, "com.calvodex.opmanager.server.re.actions.handlers.MonitoringIntervalActionHandler"),
	DEVICETEMPLATE(17, "com.calvodex.opmanager.server.re.actions.handlers.DeviceTemplateActionHandler"),
	ALARMSUPPRESSION(18, "com.calvodex.opmanager.server.re.actions.handlers.AlarmSuppressionActionHandler"),
	SUPPRESSPROCESSMONITOR(19, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	/**
	 * Each of these constants still gets its own instance of the shared handler class.
	 */
	SUPPRESSSCRIPTMONITOR(20, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSEVENTLOGMONITOR(21, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSPERFORMANCEMONITOR(22, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSMSSQLMONITOR(23, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSADMONITOR(24, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSEXCHANGEMONITOR(25, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSSERVICEMONITOR(26, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSNTSERVICEMONITOR(27, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSMSSQLSERVICEMONITOR(28, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSADSERVICEMONITOR(29, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSEXCHANGESERVICEMONITOR(30, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSFILEMONITOR(31, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSFOLDERMONITOR(32, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSURLMONITOR(33, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSSYSLOGS(34, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSTRAPS(35, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSEVENTTYPES(36, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSSENSOR(37, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler"),
	SUPPRESSSENSORTYPE(38, "com.calvodex.opmanager.server.re.actions.handlers.MonitorSuppressionActionHandler");

	/**
	 * Enum constants are built before these static fields are set, so the constructor must not
	 * touch either map, since both are still null at that point.
	 */
	private static Map<Integer,String> idVsHandlerMap = new Hashtable<Integer,String>();
	private static Map<Integer,ActionTypes> idVsObjMap = new Hashtable<Integer,ActionTypes>();
	static{
		// Keys come from getValue(), so two constants with the same id would leave only the later
		// one in each map.
		for(ActionTypes at :ActionTypes.values()){
			idVsHandlerMap.put(at.getValue(),at.getHandlerName());
			idVsObjMap.put(at.getValue(),at);
		}
	}
	private final int actionTypeId; 
	private final String handlerName;
	private final ActionHandler handler;

	private ActionTypes(int actionTypeId,String handlerName)
	{
		this.actionTypeId=actionTypeId;
		this.handlerName=handlerName;
		// The handler is created once per constant during enum initialization; if that fails, it
		// is null for the life of the class.
		this.handler=getNewActionHandler();
	}

	/**
	 * Instantiates handlerName through its no-arg constructor; any reflection or cast failure is
	 * printed and null is returned.
	 */
	public  ActionHandler getNewActionHandler()
	{
		ActionHandler handler=null;
		try
		{
			handler=(ActionHandler)Class.forName(handlerName).newInstance();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return handler;
	} 

	/**
	 * An unknown id gives a null class name, and the resulting exception is caught, so the caller
	 * gets null. For example, id 5 resolves to FolderActionHandler and returns a new instance of
	 * it.
	 */
	public static ActionHandler getNewActionHandler(Integer actionId)
	{
		ActionHandler handler=null;
		try
		{
			handler = (ActionHandler)Class.forName(getHandlerName(actionId)).newInstance();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return handler;
	} 

	public int getValue(){
		return this.actionTypeId;
	}

	public ActionHandler getHandler()
	{
		return this.handler;
	}

	public String getHandlerName()
	{
		return this.handlerName;
	}

	public static String getHandlerName(Integer type)
	{
		return idVsHandlerMap.get(type);
	}
	
	/**
	 * Returns the enum constant, not its ActionHandler, or null for an id with no entry.
	 */
	public static ActionTypes getHandler(Integer type)
	{
		return idVsObjMap.get(type);
	}
	
	/**
	 * Returns the live map itself, so changes a caller makes affect every later lookup.
	 */
	public static Map getActionTypeHandlerMap(){
		return idVsObjMap;
	}

	public static Map getHandlerNameMap(){
		return idVsHandlerMap;
	}
}
