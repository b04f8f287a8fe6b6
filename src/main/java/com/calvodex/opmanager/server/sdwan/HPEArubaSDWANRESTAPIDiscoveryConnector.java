/*
 * Logs in to an SD-WAN orchestrator's REST API and turns its discovery responses into device,
 * location, topology, tunnel, WAN-link and alarm data. Login posts form-encoded credentials, keeps
 * the first session cookie as a request header, and caches the HTTP context per host in
 * SDWANPollHandler so later logins for that host reuse it. Every response passed to
 * processResponse is stored raw under its API name and dispatched by that name to a handler, which
 * writes into the shared "result" LinkedHashMap in builder.responseDataHolder. Handlers depend on
 * each other through that map: tunnels read "tunnelStatus" and "uuidVsIP", and the per-device
 * WAN-link calls read "deviceIds", so edge devices and tunnel status must be handled before those
 * steps.
 */
package com.calvodex.opmanager.server.sdwan;

import com.calvodex.opmanager.server.restapi.RESTAPIConstants;
import com.calvodex.opmanager.server.restapi.RESTAPIContainer;
import com.calvodex.opmanager.server.restapi.RESTAPIDiscoveryConnector;
import com.calvodex.opmanager.server.restapi.RESTAPIExecutor;
import com.calvodex.opmanager.server.restapi.RESTAPIHandler;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works on the builder inherited from RESTAPIDiscoveryConnector, and keeps one counter that allows
 * a single re-login retry per instance.
 */
public class HPEArubaSDWANRESTAPIDiscoveryConnector extends RESTAPIDiscoveryConnector {
	
	@Override
	public String login() throws Exception {
		// Passes a null authParam, so a fresh login here sets the cookie on the builder but stores
		// no auth params in SDWANPollHandler.
		String responseMessage = login(this.builder, null);
		RESTAPILogger.debug("HPEArubaSDWANRESTAPIDiscoveryConnector login response message after parsing ::: "+ responseMessage);
		return responseMessage;
    }
	@Override
	public String login(final RESTAPIInstanceBuilder builder, final Map<String, String> authParam) throws Exception {
		
		try {
			// A context cached for this host means a session already exists, so no login POST is
			// sent; if the lookup throws, the code falls through to a fresh login.
			HttpContext tempLocalContext = SDWANPollHandler.getInstance().getLocalContext(builder.host);
			if (tempLocalContext != null) {
				builder.localContext = tempLocalContext;
				return "success";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // A new context and cookie store replace any previous session state on the builder.
        builder.localContext = new BasicHttpContext();
        builder.cookieStore = new BasicCookieStore();
        // "http.cookie-store" is the attribute name Apache HttpClient reads the cookie store from,
        // so cookies sent back during login are kept in builder.cookieStore.
        builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);
        
        HashMap<String, String> credentials = new HashMap<String, String>();
        credentials.put("user", builder.apiCredential.userName);
        credentials.put("password", builder.apiCredential.password);
        credentials.put("loginType", "0");
      
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the field order in the body can vary; form
        // decoding does not depend on order. For user "a" and password "b" one possible body is
        // "user=a&password=b&loginType=0".
        for (String key : credentials.keySet()) {
            String encodedKey = URLEncoder.encode(key, "UTF-8");
            String encodedValue = URLEncoder.encode(credentials.get(key), "UTF-8");
            sb.append(encodedKey).append("=").append(encodedValue).append("&");
        }

        String reqBody = sb.toString();
        // Drops the trailing '&' left by the loop; the map always has three entries, so there is
        // one to remove.
        reqBody = reqBody.substring(0, reqBody.length() - 1);
        RESTAPIObject loginObj = new RESTAPIObject("login", "/gms/rest/authentication/login", "POST");
        loginObj.requestBody = reqBody;
        // The API path is relative and gets the builder's base URL put in front of it.
        loginObj.url = builder.connectUrl + loginObj.url;
        loginObj.requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		
		return login(loginObj, builder, authParam);
    }
	/**
	 * static synchronized serializes logins from all instances on the class lock, and the cache is
	 * checked again inside the lock, so a caller that waited reuses the context stored by the
	 * caller that finished first.
	 */
	public static synchronized String login(final RESTAPIObject loginObj, final RESTAPIInstanceBuilder builder, final Map<String, String> authParam) throws Exception {
		
		try {
			HttpContext tempLocalContext = SDWANPollHandler.getInstance().getLocalContext(builder.host);
			if (tempLocalContext != null) {
				builder.localContext = tempLocalContext;
				return "success";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The last argument names the response header asked for; parseLoginResponse then reads
		// builder.headers and builder.responseCode from this call.
		String response = RESTAPIExecutor.getInstance().sendPOST(loginObj, builder, "Set-Cookie");
        RESTAPILogger.critical("HPEArubaSDWANRESTAPIDiscoveryConnector login responseCode :: "+ builder.responseCode + ">> response ::: "+ response);
		return parseLoginResponse(response, builder, authParam);
	}
	private static String parseLoginResponse(String response, RESTAPIInstanceBuilder builder, final Map<String, String> authParam) throws Exception
    {
		boolean status = false;
        // Status 200 and 307 both count as a successful login; any other code returns "failure"
        // without throwing.
        if (builder.responseCode == 200 || builder.responseCode == 307) {
        	status = true;
            String fullCookie = "";
            final Header[] headers = builder.headers;
            // Only the first Set-Cookie header is taken
            if (headers.length > 0) {
            	final Header header = headers[0];
            	final String tempCookie = header.getValue();
                // Keeps only the name=value part before the first ';'. Example: "SESSION=abc;
                // Path=/; Secure" gives "SESSION=abc"; a value with no ';' is kept whole.
                final int cookieIndex = tempCookie.indexOf(';');
                fullCookie += ((cookieIndex > 0) ? tempCookie.substring(0, cookieIndex) : tempCookie);
            }
            
            if (fullCookie == null) {
                status = false;
            }else {
                // Later requests made through this builder send the session cookie as a Cookie
                // header.
                builder.requestHeaders.put("Cookie", fullCookie);
                if(authParam != null) {
            	 	// With a non-null authParam the cookie is also stored per host, so pollers can
            	 	// reuse it.
            	 	authParam.put("Cookie", fullCookie);
             		SDWANPollHandler.getInstance().setAuthParam(builder.host, authParam);
                }
            }
            // Caching the context per host is what makes later login calls for this host return
            // "success" at once.
            SDWANPollHandler.getInstance().setLocalContext(builder.host, builder.localContext);
        }
        if (status) {  // No I18N
        	RESTAPILogger.critical("HPEArubaSDWANRESTAPIDiscoveryConnector login success");
        	return "success"; // No I18N
        }
        return "failure"; // No I18N
    }
	@Override
    public boolean logout() throws Exception {
		try
        {
        	RESTAPIObject logoutObj = new RESTAPIObject("logout", "/gms/rest/authentication/logout", "GET");
        	String response = RESTAPIExecutor.getInstance().sendGET(logoutObj, this.builder);
            RESTAPILogger.debug("SilverPeakRESTAPIDiscoveryConnector logout >> Response Code :: " + this.builder.responseCode + " >> Response :: " + response);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        try {
            SDWANPollHandler.getInstance().clearAuthParam(this.builder.host);
            SDWANPollHandler.getInstance().clearLocalContext(this.builder.host);
            if (this.builder != null) {
                this.builder = null;
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        return true;
    }
	@Override
   public Map<String, Object> processRequest() throws Exception {
		// Each run starts with a new, empty "result" map; every handler below casts it to
		// LinkedHashMap and adds its section to it.
		this.builder.responseDataHolder.put("result", new LinkedHashMap<String, Object>());
        final String discoveryType = this.builder.discoveryType;
        // Fault discovery only logs here; for every discovery type the method returns null, and
        // results are read from responseDataHolder.
        if("faultDiscovery".equalsIgnoreCase(discoveryType)) {
            RESTAPILogger.debug("HPEArubaSDWANRESTAPIDiscoveryConnector processRequest >> Need to handle fault");     
        }else { 
        	super.processRequest();
        	// WAN links are fetched after the base run because they need the "deviceIds" list
        	// written by handleEdgeDevices.
        	if (("discovery".equalsIgnoreCase(discoveryType) || "rediscovery".equalsIgnoreCase(discoveryType))) {
                processWanLinkAPIS();
            }
        }
        return null;
    }
	
	/**
	 * Raised after each retry attempt and not reset in this class, so only the first call to
	 * checkReponseAndResend on an instance logs in again; later calls return the content
	 * unchanged.
	 */
	int resendCounter = 0;
	private String checkReponseAndResend(String responseContent, final RESTAPIObject restapiObject) {
        try {
            if (resendCounter >= 1) {
                return responseContent;
            }
            // The cache must be cleared first, or login() would find the stale context and return
            // "success" without authenticating.
            SDWANPollHandler.getInstance().clearAuthParam(this.builder.host);
            SDWANPollHandler.getInstance().clearLocalContext(this.builder.host);
            final String loginMessage = this.login();
            RESTAPILogger.debug("ArubaSDWAN checkandresend loginMessage " + loginMessage + "[" + restapiObject.apiName + "] ");
            if (loginMessage != null && loginMessage.equalsIgnoreCase("success")) {
                // The request is sent again only after a successful login; otherwise the original
                // error content is returned.
                responseContent = executeAPI(restapiObject);
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        // Counted even when login or the resend fails, so a failing login is tried just once.
        ++resendCounter;
        return responseContent;
    }
	public void processWanLinkAPIS() {
        try {
        	List<SDWANInterface> interfaces = new ArrayList<SDWANInterface>();
            // The container class name is looked up by key and built by reflection through its
            // String constructor; setAccessible lets a non-public constructor be used.
            final String containerName = RESTAPIConstants.getContainer("ArubaSDWAN");  // No I18N
            if (containerName == null) {
                throw new Exception("not supported container " + "containerName " + containerName);
            }
            final Class containerClass = Class.forName(containerName);
            final Constructor<RESTAPIContainer> containerConstructor = containerClass.getDeclaredConstructor(String.class);
            containerConstructor.setAccessible(true);
            final RESTAPIContainer container = containerConstructor.newInstance("wanLinks");  // No I18N
            final Map<String, RESTAPIObject> wanLinksAPI = container.getAPIs();
            if (wanLinksAPI == null || wanLinksAPI.isEmpty()) {
                return;
            }
            final RESTAPIObject wanLinkObj = wanLinksAPI.get("wanLinks");
            // "deviceIds" is only present when an edgeDevices response was handled earlier in this
            // run.
            LinkedHashMap resultMap = (LinkedHashMap)this.builder.responseDataHolder.get("result");
            ArrayList<String> deviceIds = null;
            if (resultMap.get("deviceIds") != null) {
            	deviceIds = (ArrayList<String>) resultMap.get("deviceIds");
            }
            // The template URL is saved so each device's {nePk} is substituted into the original,
            // not the previous device's URL. Example: ".../{nePk}/wan" with "3.NE" gives
            // ".../3.NE/wan". After the loop the object holds the last device's URL.
            final String url = wanLinkObj.url;
            for (String deviceID : deviceIds) {
                wanLinkObj.url = url.replace("{nePk}", deviceID);
                RESTAPILogger.debug("Going to execute the API " + wanLinkObj.apiName);
                final String responseContent = this.executeAPI(wanLinkObj);
        		List<SDWANInterface> tempList = SDWANDiscoveryUtil.getInstance().handleWanLinks(responseContent, deviceID);
        		interfaces.addAll(tempList);
            }
    		// Interfaces from all devices are stored as one list; if any step throws, nothing is
    		// stored and the error is logged.
    		resultMap.put("wanLinks", interfaces);
        }
        catch (Exception ex) {
            RESTAPILogger.error("Exception occurred while processing SDWAN WANLINKS data", ex);
        }
    }
	@Override
	protected String executeAPI(RESTAPIObject restAPIObj) {
		return super.executeAPI(restAPIObj);
	}
	
	@Override
	public Map<String, Object> processResponse(RESTAPIObject restAPIObj, String responseContent) {
   		RESTAPILogger.debug("Going to process API response in HPEArubaSDWANRESTAPIDiscoveryConnector "+restAPIObj.apiName+">>responseContent::"+responseContent);
   		// The raw response is stored under its API name before parsing, and the returned map is a
   		// shallow copy of the holder.
   		this.builder.responseDataHolder.put(restAPIObj.apiName, responseContent);
   		processDiscoveryResponse(restAPIObj, responseContent);
   		return new HashMap<String, Object>(this.builder.responseDataHolder);
   }
	protected void processDiscoveryResponse(RESTAPIObject restAPIObj, String responseContent) {
		// An HTML error box or a not-authenticated message means the session is no longer valid,
		// so one re-login and resend is tried before parsing.
		if(responseContent != null && (responseContent.contains("id=\"errorMessageBox\"") || responseContent.contains("You are not authenticated."))) {
			responseContent = checkReponseAndResend(responseContent, restAPIObj);
		}    		
        if(responseContent != null && !responseContent.isEmpty()) {       	
	   		// API names with no case here are not parsed; their raw content stays in
	   		// responseDataHolder.
	   		switch(restAPIObj.apiName) {
	   			case "edgeDevices":
	   				handleEdgeDevices(responseContent);
	   				break;
	   			case "geoMap":
	   				handleGeoMap(responseContent);
	   				break;
	   			case "topology":
	   				handleTopology(responseContent);
	   				break;
	   			case "tunnels":
	   				handleTunnels(responseContent);
	   				break;
	   			case "tunnelStatus":
	   				handleTunnelStatus(responseContent);
	   				break;
	   			case "underLay":
	   				handleunderLayTunnels(responseContent);
	   				break;
	   			case "alarms":
	   			case "orchestAlarms":
	   				handleAlarms(responseContent, restAPIObj);
	   				break;
	   			default :
	   		}
        }else {
        	RESTAPILogger.critical("No discovery response to be processed for REST API ::: "+	restAPIObj.apiName);
		}
	}
	
	/**
	 * Codes outside 0 to 5 also map to "Unknown".
	 */
	private String getApplianceState(Integer state) {
		String deviceState = "Unknown";
		switch(state) {
			case 0 :
				deviceState = "Unknown";
				break;
			case 1 :
				deviceState = "Normal";
				break;
			case 2 :
				deviceState = "Unreachable";
				break;
			case 3 :
				deviceState = "Unsupported Version";
				break;
			case 4 :
				deviceState = "Out of Synchronization";
				break;
			case 5 :
				deviceState = "Synchronization in Progress";
				break;
		}
		return deviceState;
	}
	@SuppressWarnings("rawtypes")
   	private void handleEdgeDevices(final String responseContent) {
		try {
			// Expects a JSON array of device objects, each converted to a Map.
			final List data = RESTAPIHandler.getInstance().JSONArrayToList(new JSONArray(responseContent));
			if (data == null || data.isEmpty()) {
				return;
			}
			Map<String, SDWANDevice> applianceMap = new HashMap<String, SDWANDevice>();
			Map<String, String> uuidVsIP = new HashMap<String, String>();
			String zeroIPAddr = "0.0.0.0";
			ArrayList<String> deviceIDs = new ArrayList<String>();
			for (Object obj : data) {
				if(obj == null) {
					continue;
				}
				Map attributeMap = (Map) obj;
				try {
					RESTAPILogger.debug("handleEdgeDevices() >>> attributeMap :: "+ attributeMap);
					String hostName	= (String) attributeMap.get("hostName");
					String uuid = (String) attributeMap.get("uuid");
					String nePk	= (String) attributeMap.get("nePk");
					String systemIP	= (String) attributeMap.get("ip");
					String siteID = (String) attributeMap.get("site");
					
					// Devices without an ID, a system IP or a site are skipped; every other field
					// is optional.
					if(nePk == null || systemIP == null || siteID == null) {
						RESTAPILogger.debug("vEdges Info is skipped >>> vEdge Name ::: "+	hostName+" >>> Infra IP Address ::: "+ systemIP+" >>> siteID ::: "+ siteID);
						continue;
					}
					// Optional fields
					String mode = (String) attributeMap.get("mode");
					String networkRole = (String) attributeMap.get("networkRole");
					String groupId = (String) attributeMap.get("groupId");
					String platform	= (String) attributeMap.get("platform");
					String hardwareRevision = (String) attributeMap.get("hardwareRevision");
					Integer discoveredFrom = (Integer) attributeMap.get("discoveredFrom");
					String deviceModel = (String) attributeMap.get("model");
					String deviceType = "Aruba "+deviceModel;
					String serialNumber = (String) attributeMap.get("serial");
					Integer state = (Integer) attributeMap.get("state");
					String deviceState = getApplianceState(state);
					// Only states 1 (Normal) and 5 (Synchronization in Progress) count as
					// reachable.
					String reachability = state == 1 || state == 5 ? "reachable": "unreachable";
					
					String managementSystemIP = (String) attributeMap.get("IP");
					String outBandIPAddr = managementSystemIP;
					outBandIPAddr = (outBandIPAddr == null || outBandIPAddr.isEmpty() || zeroIPAddr.equals(outBandIPAddr))? systemIP: outBandIPAddr;
					SDWANDevice sdwanDevice = new SDWANDevice();
					sdwanDevice.setHostName(hostName);
					// nePk serves as both UUID and ID, and is also the key in uuidVsIP and
					// deviceIDs.
					sdwanDevice.setUUID(nePk);
					sdwanDevice.setID(nePk);
					sdwanDevice.setSystemIP(systemIP);
					sdwanDevice.setDeviceType(deviceType);
					sdwanDevice.setModel(deviceModel);
					sdwanDevice.setSerialNumber(serialNumber);
					sdwanDevice.setOrgName("");
					sdwanDevice.setReachability(reachability);
					sdwanDevice.setDeviceState(deviceState);
					sdwanDevice.setGlobalState("");
					sdwanDevice.setHealthState("");
					sdwanDevice.setValidity("");
					sdwanDevice.setPersonality("appliance");
					sdwanDevice.setSDWANModel("ArubaSDWAN"); // No I18N
					sdwanDevice.setSDWANVendor("Aruba"); // No I18N
					sdwanDevice.setIsController(false);
					sdwanDevice.setSiteID(siteID);
					// IDs are added for every kept device, even one whose map entry a later
					// duplicate key replaces.
					deviceIDs.add(nePk);
					applianceMap.put(outBandIPAddr, sdwanDevice);
					uuidVsIP.put(nePk, outBandIPAddr);
					RESTAPILogger.debug("handleEdgeDevices() >> Added in list outBandIPAddr :: "+outBandIPAddr+" >> sdwanDevice :: "+ sdwanDevice);
				}catch(Exception ex) {
					RESTAPILogger.error("Exception occurred while processing EdgeDevice data for "+attributeMap, ex);
				}
			}
			Map edgeDevices = new HashMap();
			edgeDevices.put("devicesMap", applianceMap);
			edgeDevices.put("uuidVsIP", uuidVsIP);
			edgeDevices.put("childCredentials", this.builder.childCredentials);

			Map resultMap = (LinkedHashMap)this.builder.responseDataHolder.get("result");
			resultMap.put("edgeDevices", edgeDevices);
			resultMap.put("uuidVsIP", uuidVsIP);
			// processWanLinkAPIS reads this list to call the WAN-link API once per device.
			resultMap.put("deviceIds", deviceIDs);
		} catch (Exception ex) {
			RESTAPILogger.error("Exception occurred while processing SDWAN EdgeDevices data",ex);
		}
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
   	private void handleGeoMap(final String responseContent) {
		try {
			final List data = RESTAPIHandler.getInstance().JSONArrayToList(new JSONArray(responseContent));
			if (data == null || data.isEmpty()) {
				return;
			}
			Map devicesMap = new HashMap();
			for (Object obj : data) {
				try {
					Map attributeMap = (Map) obj;
					String sourceId = (String) attributeMap.get("sourceId");
					if (sourceId == null || sourceId.isEmpty()) {
						RESTAPILogger.critical("GMap Info is skipped >>> sourceId ::: "+	sourceId);
						continue;
					}
					// A missing "appliance" flag fails when unboxed; the catch below then skips
					// that entry.
					boolean appliance = (Boolean) attributeMap.get("appliance");
					if(!appliance) {
						RESTAPILogger.critical("GMap Info is skipped >>> Device Name ::: "+ sourceId+" >>> as it is not an appliance");
						continue;
					}
					BigDecimal latitude = (BigDecimal) attributeMap.get("latitude");
					BigDecimal longitude = (BigDecimal) attributeMap.get("longitude");
					Map geoMap = new HashMap();
					geoMap.put("LATITUDE", latitude);
					geoMap.put("LONGITUDE", longitude);
					// Coordinates are keyed by sourceId, and a repeated sourceId keeps the last
					// entry.
					devicesMap.put(sourceId, geoMap);
					RESTAPILogger.debug("Devices Info >>> source ID ::: "+ sourceId + " >>> geoMap ::: "+geoMap);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			Map resultMap = (LinkedHashMap) this.builder.responseDataHolder.get("result");
			resultMap.put("geoMap", devicesMap);
		} catch (Exception ex) {
			RESTAPILogger.error("Exception occurred while processing SDWAN GeoMap data", ex);
		}

	}
	
	/**
	 * Any value outside 1 to 4 gives "No tunnel"; handleTopology never passes 0.
	 */
	private String getLinkState(Integer state) {
		String linkState = "No tunnel";
		switch(state) {
			case 1 : linkState = "Up";
			break;
			case 2 : linkState = "Partially down";
			break;
			case 3 : linkState = "Down";
			break;
			case 4 : linkState = "Pending/No status";
			break;
		}
		return linkState;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
   	private void handleTopology(String responseContent) {
   		try {
   			Map responseMap = RESTAPIHandler.getInstance().JSONObjectToMap(new JSONObject(responseContent));
   			// linkInfo is a square matrix whose rows and columns both follow the order of nePks,
   			// and each non-zero cell becomes one directed link. Example: nePks [A, B] with
   			// linkInfo [[0,1],[3,0]] gives A→B "Up" and B→A "Down".
   			List<String> nePks = (List<String>) responseMap.get("nePks");
   			List<List<Integer>> linkInfo = (List<List<Integer>>) responseMap.get("linkInfo");
   			if (nePks == null || nePks.isEmpty() || linkInfo == null || linkInfo.isEmpty()) {
   				return;
   			}
   			
   			List<Map<String, Object>> connections = new ArrayList<Map<String,Object>>();
   			for(int i=0; i < linkInfo.size(); i++) {
   				String sourceKey = nePks.get(i);
   				for(int j=0; j < linkInfo.get(i).size(); j++) {
   					int linkStateNum = linkInfo.get(i).get(j);
   					if(linkStateNum != 0) {
   						String destKey = nePks.get(j);
   						Map<String, Object> connection = new HashMap<String, Object>();
   					   connection.put("sourceKey", sourceKey);
   					   connection.put("destKey", destKey);
   					   connection.put("dataKey", getLinkState(linkStateNum));
   					   connection.put("protocol", "");
   					   connections.add(connection);
   					}
   				}
   			}
   			
   			Map resultMap = (LinkedHashMap) this.builder.responseDataHolder.get("result");
   			resultMap.put("topology", connections);
   		} catch (Exception ex) {
   			RESTAPILogger.error("Exception occurred while processing Topology data", ex);
   		}

   	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
   	private void handleTunnels(final String responseContent) {
		try {
			Map resultMap = (LinkedHashMap) this.builder.responseDataHolder.get("result");
			// Needs the "tunnelStatus" and "uuidVsIP" entries written earlier; if they are
			// missing, null is passed to the utility.
			Map stateMap = (Map) resultMap.get("tunnelStatus");
			Map uuidVsIp = (Map) resultMap.get("uuidVsIP");
			final List<SDWANTunnel> tunnels = SDWANDiscoveryUtil.getInstance().getHPEArubaSDWANTunnels(responseContent, stateMap, uuidVsIp);
			if (tunnels.isEmpty()) {
	            return;
	        }

			if (resultMap == null) {
				resultMap = new LinkedHashMap();
			}
			resultMap.put("tunnels", tunnels);
		} catch (Exception ex) {
			RESTAPILogger.error("Exception occurred while processing Tunnels data", ex);
		}

   	}
	private void handleTunnelStatus(final String responseContent) {
		try {
			Map resultMap = (LinkedHashMap) this.builder.responseDataHolder.get("result");
			// The utility writes its results straight into the shared result map.
			SDWANDiscoveryUtil.getInstance().getHPEArubaSDWANTunnelStatus(responseContent, resultMap);
		} catch (Exception ex) {
			RESTAPILogger.error("Exception occurred while processing Tunnels data", ex);
		}

   	}
	private void handleunderLayTunnels(final String responseContent) {
		try {
			// Underlay WAN links are stored under "underLay" only when the parsed list is not
			// empty.
			final List<SDWANTunnel> tunnels = SDWANDiscoveryUtil.getInstance().getHPEArubaSDWANWanlinks(responseContent);
			if (tunnels.isEmpty()) {
				return;
			}
			Map resultMap = (LinkedHashMap) this.builder.responseDataHolder.get("result");
			if (resultMap == null) {
				resultMap = new LinkedHashMap();
			}
			resultMap.put("underLay", tunnels);
		} catch (Exception ex) {
			RESTAPILogger.error("Exception occurred while processing Tunnels data", ex);
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
   	private void handleAlarms(final String responseContent, RESTAPIObject restapiObject) {
   		try {
   			final List data = RESTAPIHandler.getInstance().JSONArrayToList(new JSONArray(responseContent));
   			
   			Map resultMap = (LinkedHashMap) this.builder.responseDataHolder.get("result");
   			// Both "alarms" and "orchestAlarms" responses add to the same entry, so the second
   			// response appends to the list made by the first.
   			HashMap alarmsData = resultMap.get("alarms") == null ? new HashMap() :(HashMap) resultMap.get("alarms");
   			List<Map> responseData = alarmsData.isEmpty() ? new ArrayList<Map>() :(List) alarmsData.get("responseData");
   			
   			for (Object dataObj : data) {
   				try {
   					Properties dataMap = (Properties) dataObj;
   					HashMap attributeMap = new HashMap();
   					attributeMap.put("rule_name_display", dataMap.get("name"));
   					attributeMap.put("entry_time", dataMap.get("timeOccurredInMills"));
   					attributeMap.put("message", dataMap.get("description"));
   					// Boolean.valueOf(String) is true only for "true" in any case, so a missing
   					// flag reads as false and that alarm is kept.
   					boolean isAcknowledged = Boolean.valueOf(String.valueOf(dataMap.get("acknowledged")));
               		String deviceID = dataMap.get("applianceId") == null ? null : (String) dataMap.get("applianceId");
               		String id = String.valueOf(dataMap.get("id"));
               		attributeMap.put("deviceID", deviceID);
               		attributeMap.put("id", id);
               		// Only unacknowledged alarms are collected; acknowledged ones are dropped.
               		if(!isAcknowledged) {
               			 responseData.add(attributeMap);
               		}
   				}catch(Exception ex) {
   					ex.printStackTrace();
   				}
   			}
   			
   			alarmsData.put("responseData", responseData);
			// The poll context values are copied into the alarms entry only when an "sdwanID" was
			// put in the holder.
			if(this.builder.responseDataHolder.get("sdwanID") != null) {
				Long sdwanID = (Long)this.builder.responseDataHolder.get("sdwanID");
				Long lastPolledTime = (Long)this.builder.responseDataHolder.get("lastPolledTime");
				alarmsData.put("sdwanID", sdwanID);
				alarmsData.put("lastPolledTime", lastPolledTime);
			}
   			resultMap.put("alarms", alarmsData);
   		} catch (Exception ex) {
   			RESTAPILogger.error("Exception occurred while processing Alarms data", ex);
   		}
   	}
}
