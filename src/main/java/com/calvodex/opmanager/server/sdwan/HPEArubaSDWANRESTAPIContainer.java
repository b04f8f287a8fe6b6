package com.calvodex.opmanager.server.sdwan;

import com.calvodex.opmanager.server.restapi.RESTAPIContainer;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HPEArubaSDWANRESTAPIContainer extends RESTAPIContainer{
	
	public Map<String,Object> requestParams = new HashMap<>();

	private final String edgeDevices = "edgeDevices";
	private final RESTAPIObject edgeDevicesAPI = new RESTAPIObject(edgeDevices,"/gms/rest/appliance", "GET");
	
	private final String geoMap = "geoMap";
	private final RESTAPIObject geoMapAPI = new RESTAPIObject(geoMap,"/gms/rest/gms/grNode", "GET");
	
	private final String topology = "topology";
	private final RESTAPIObject topologyAPI = new RESTAPIObject(topology,"/gms/rest/gms/topologyConfig/linkInfo/all", "GET");
	
	private final String tunnels = "tunnels";
	private final RESTAPIObject tunnelsAPI = new RESTAPIObject(tunnels,"/gms/rest/stats2/aggregate/tunnel", "POST");

	private final String tunnelStatus = "tunnelStatus"; //category poller
	private final RESTAPIObject tunnelStatusAPI = new RESTAPIObject(tunnelStatus,"/gms/rest/tunnels/bonded", "POST");

	private final String underLay = "underLay";
	private final RESTAPIObject underLayAPI = new RESTAPIObject(underLay,"/gms/rest/tunnels/physical", "POST");
	
	private final String orchestAlarms = "orchestAlarms";
	private final RESTAPIObject orchestAlarmsAPI = new RESTAPIObject(orchestAlarms,"/gms/rest/alarm/gms?view=active&maxAlarms=100000", "GET");

	private final String alarms = "alarms";
	private final RESTAPIObject alarmsAPI = new RESTAPIObject(alarms,"/gms/rest/alarm/appliance?view=active&maxAlarms=100000", "POST");
	
	
	/**
	 * Uses the same path as edgeDevicesAPI, but under the key SPOLL, so the SPOLL group registers
	 * only this entry.
	 */
	private final String spoll = "SPOLL";
	private final RESTAPIObject spollAPI = new RESTAPIObject(spoll,"/gms/rest/appliance", "GET");
	
	
	private final String wanLinks = "wanLinks";
	/**
	 * The {nePk} placeholder is not filled in anywhere in this class.
	 */
	private final RESTAPIObject wanLinksAPI = new RESTAPIObject(wanLinks,"/gms/rest/interfaceState/{nePk}", "GET");
	
	
	public HPEArubaSDWANRESTAPIContainer(String apiType)
	{
		super(apiType);
	}
	
	
	public HPEArubaSDWANRESTAPIContainer(RESTAPIInstanceBuilder builder)
	{
		super(builder);
	}
	
	
	@Override	
	public void init()  
	{	
		if(builder != null) {
			replaceRequestHeaders();
		}
		
		// The single-argument constructor leaves builder null, so the group then comes from
		// apiType.
		String apiGroup = ((builder != null)?builder.discoveryType:apiType);
		// A group matching no case adds nothing to apiContainerMap, but the child pollers below
		// are still registered.
		switch(apiGroup) {
		
			case "discovery": case "rediscovery":		
				apiContainerMap.put(edgeDevices,edgeDevicesAPI);
				apiContainerMap.put(geoMap,geoMapAPI);
				apiContainerMap.put(topology,topologyAPI);
				apiContainerMap.put(tunnelStatus,tunnelStatusAPI);
				apiContainerMap.put(tunnels,tunnelsAPI);
				apiContainerMap.put(alarms,alarmsAPI);
				apiContainerMap.put(orchestAlarms,orchestAlarmsAPI);
				break;
				
			case "SPOLL":
				spollAPI.apiGroup="ArubaSDWAN";
				apiContainerMap.put(spoll,spollAPI);
				break;
				
			case "wanLinks":
				wanLinksAPI.apiGroup="ArubaSDWAN";
				apiContainerMap.put(wanLinks,wanLinksAPI);
				break;
				
			case "alarms":
				alarmsAPI.apiGroup="ArubaSDWAN";
				orchestAlarmsAPI.apiGroup="ArubaSDWAN";
				apiContainerMap.put(alarms,alarmsAPI);
        		apiContainerMap.put(orchestAlarms,orchestAlarmsAPI);
				break;
		
		}
		// These run whatever the group is, so tunnelStatusAPI and wanLinksAPI get apiGroup
		// "ArubaSDWAN" on every init, including discovery.
		List<RESTAPIObject> categoryPoller = new ArrayList<>();
		tunnelStatusAPI.apiGroup="ArubaSDWAN";
		categoryPoller.add(tunnelStatusAPI);
		
		List<RESTAPIObject> wanLinksPoller =new ArrayList<>();
		wanLinksAPI.apiGroup="ArubaSDWAN";
		wanLinksPoller.add(wanLinksAPI);
		
		childApiContainerMap.put("CategoryPollers", categoryPoller);
		childApiContainerMap.put("wanLinksPoller", wanLinksPoller);
		
	}
	
	
	private void replaceRequestHeaders(){ 
	}
	
	
	/**
	 * Returns the keys of result.edgeDevices.uuidVsIP, which is a view backed by that map rather
	 * than a copy. If the entry is absent, or a cast or null lookup throws, the exception is
	 * logged and the empty set is returned.
	 */
	private Set<String> getAllAppliancesPK()
	{
		Set<String> allNEPKs = new HashSet<>();
		try {
			Map resultMap = (LinkedHashMap) builder.responseDataHolder.get("result");
			if(resultMap != null && resultMap.containsKey("edgeDevices")) {
				HashMap edgeDevices = (HashMap) resultMap.get("edgeDevices");
				Map<String, String> uuidVsIP = (HashMap) edgeDevices.get("uuidVsIP");
				allNEPKs = uuidVsIP.keySet();
			}
		}
		catch(Exception ex) {
			RESTAPILogger.error("Exception occurred in getAllAppliancesPK",ex);
		}
		
		return allNEPKs;
	}
	
	
	@Override
	public void preProcessAPI(RESTAPIObject restAPIObj) {

		// The "result" entry must be present, because the next line dereferences it.
		LinkedHashMap resultMap = (LinkedHashMap) builder.responseDataHolder.get("result"); 

	    ArrayList<String> deviceIds = null;
	    if(resultMap.get("deviceIds") != null) {
	    	deviceIds = (ArrayList) resultMap.get("deviceIds");
	    }
	    
		JSONObject requestBodyObj = new JSONObject();
        JSONArray requestBodyArr = new JSONArray();
        // For alarms, device keys from discovery take priority. When those are empty during
        // alarms-only polling, the IDs come from builder.apiAddnlProps. Otherwise the result map's
        // deviceIds are kept.
        if("alarms".equals(restAPIObj.apiName))
        {
        	Set<String> allNEPKs = getAllAppliancesPK();
        	
        	if(allNEPKs != null && !allNEPKs.isEmpty()) {
        		deviceIds = new ArrayList<>(allNEPKs);
        	}
        	else if(builder.discoveryType.equalsIgnoreCase("alarms")) {
        		if(builder.apiAddnlProps != null && !builder.apiAddnlProps.isEmpty() && builder.apiAddnlProps.containsKey("deviceIds")) {
        			deviceIds = (ArrayList<String>) builder.apiAddnlProps.get("deviceIds");
        		}
        	}
        	
        	RESTAPILogger.debug("HPEAruba.preProcessAPI() alarms allNEPKs"+deviceIds);
        	
        	// With no IDs, the alarm request keeps whatever body it had and no Content-Type is
        	// added.
        	if(deviceIds != null && !deviceIds.isEmpty()) {
				requestBodyObj.put("ids", deviceIds);
				restAPIObj.requestBody = requestBodyObj.toString();
				
				RESTAPILogger.debug("HPEAruba.preProcessAPI() alarms requestBody"+restAPIObj.requestBody);
				restAPIObj.requestHeaders.put("Content-Type","application/json");
        	}
		}
        
        
        
	    // Builds one object per device, so ["a","b"] becomes [{"nePk":"a"},{"nePk":"b"}].
	    // deviceIds must be non-null here.
	    if(restAPIObj.apiName.equalsIgnoreCase("tunnels")) {
			for (int i = 0; i < deviceIds.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("nePk", deviceIds.get(i));
				requestBodyArr.put(obj);
			}
			
			// query window: the last 24 hours, in epoch seconds
	   	    long time= System.currentTimeMillis()/1000;
			
			restAPIObj.requestBody = requestBodyArr.toString();
			restAPIObj.requestHeaders.put("content-type", "application/json");
			restAPIObj.requestParams.put("metric","loss");
			restAPIObj.requestParams.put("granularity","hour");
			restAPIObj.requestParams.put("overlay","all");
			// For example, time=1,000,000 gives startTime=913,600, since 86,400 seconds is 24
			// hours.
			restAPIObj.requestParams.put("startTime",time-(24*60*60));
			restAPIObj.requestParams.put("endTime",time);
	    }
	     
	    
	   
		// Sends {"ids":[...]}. If deviceIds is null, org.json drops the key and the body becomes
		// "{}".
		if (restAPIObj.apiName.equalsIgnoreCase("tunnelStatus")) {
			requestBodyObj.put("ids", deviceIds);
			restAPIObj.requestBody = requestBodyObj.toString();
			restAPIObj.requestHeaders.put("content-type", "application/json");
	    }
	    
	    
	    // underLay builds the same {"ids":[...]} body as tunnelStatus.
	    if(restAPIObj.apiName.equalsIgnoreCase("underLay")) {
			requestBodyObj.put("ids", deviceIds);
			restAPIObj.requestBody = requestBodyObj.toString();
			restAPIObj.requestHeaders.put("content-type", "application/json");
	    }
	     
		
		if(restAPIObj.method.equals("POST")) {
			if(restAPIObj.url.indexOf("https://") == -1){
				restAPIObj.url = builder.connectUrl+restAPIObj.url;
			}
		}
			
	}

}
