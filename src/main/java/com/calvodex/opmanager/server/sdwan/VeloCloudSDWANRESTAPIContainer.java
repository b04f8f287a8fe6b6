/*
 * VeloCloudSDWANRESTAPIContainer declares the VeloCloud REST endpoints, all sent as POST, and
 * picks which of them to run for a given API group. init() puts the endpoints for that group into
 * apiContainerMap and always lists the link-metrics endpoint as a category poller. preProcessAPI()
 * then runs before each request: it sets the JSON and token headers, prefixes relative paths with
 * the connect URL, and writes the enterprise id into the request body. Both header steps read the
 * builder, so they need one to be set.
 */
package com.calvodex.opmanager.server.sdwan;

import com.calvodex.opmanager.server.restapi.RESTAPIContainer;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VeloCloudSDWANRESTAPIContainer extends RESTAPIContainer {

    private final String systemInfo = "systemInfo";
    /**
     * Each endpoint pairs the apiName used as its map key with a relative path; this one is not
     * added by any branch of init().
     */
    private final RESTAPIObject systemInfoAPI = new RESTAPIObject(systemInfo, "/portal/rest/system/getVersionInfo", "POST");

    private final String enterpriseWithProperty = "enterpriseWithProperty";
    private final RESTAPIObject enterpriseWithPropertyAPI = new RESTAPIObject(enterpriseWithProperty, "/portal/rest/enterprise/getEnterprisesWithProperty", "POST");

    private final String proxyEnterprises = "proxyEnterprises";
    private final RESTAPIObject proxyEnterprisesAPI = new RESTAPIObject(proxyEnterprises, "/portal/rest/enterpriseProxy/getEnterpriseProxyEnterprises", "POST");

    private final String enterprises = "enterprises";
    private final RESTAPIObject enterprisesAPI = new RESTAPIObject(enterprises, "/portal/rest/enterprise/getEnterprise", "POST");

    private final String edgeDevices = "edgeDevices";
    private final RESTAPIObject edgeDevicesAPI = new RESTAPIObject(edgeDevices, "/portal/rest/enterprise/getEnterpriseEdges", "POST");

    private final String edgeLinkStatus = "edgeLinkStatus";
    private final RESTAPIObject edgeLinkStatusAPI = new RESTAPIObject(edgeLinkStatus, "/portal/rest/monitoring/getEnterpriseEdgeLinkStatus", "POST");

    private final String edgeLinkMetrics = "edgeLinkMetrics";
    private final RESTAPIObject edgeLinkMetricsAPI = new RESTAPIObject(edgeLinkMetrics, "/portal/rest/monitoring/getAggregateEdgeLinkMetrics", "POST");

    private final String edgeHealthMetrics = "edgeHealthMetrics";
    private final RESTAPIObject edgeHealthMetricsAPI = new RESTAPIObject(edgeHealthMetrics, "/portal/rest/monitoring/getEnterpriseEdgeStatus", "POST");

    private final String edgePeers = "edgePeers";
    private final RESTAPIObject edgePeersAPI = new RESTAPIObject(edgePeers, "/portal/rest/edge/getEdgeSDWANPeers", "POST");

    private final String edgePeersPathMetrics = "edgePeersPathMetrics";
    private final RESTAPIObject edgePeersPathMetricsAPI = new RESTAPIObject(edgePeersPathMetrics, "/portal/rest/metrics/getEdgeSDWANPeerPathMetrics", "POST");

    private final String spoll = "SPOLL";
    /**
     * Same path as edgeDevicesAPI, but kept under the separate "SPOLL" key and given its own
     * apiGroup in init().
     */
    private final RESTAPIObject spollAPI = new RESTAPIObject(spoll, "/portal/rest/enterprise/getEnterpriseEdges", "POST");

    public VeloCloudSDWANRESTAPIContainer(String apiType) {
        super(apiType);
    }

    public VeloCloudSDWANRESTAPIContainer(RESTAPIInstanceBuilder builder) {
        super(builder);
    }

    @Override
    public void init() {
        // The container built from an API type alone has no builder, so headers are set only when
        // one exists.
        if (builder != null) {
            replaceRequestHeaders();
        }

        // A switch on a null String throws NullPointerException, so the builder's discovery type
        // or the API type must be non-null; a value no case matches adds nothing to
        // apiContainerMap.
        String apiGroup = builder != null ? builder.discoveryType : apiType;

        switch (apiGroup) {
            case "veloCloudEnterprise":
                apiContainerMap.put(enterpriseWithProperty, enterpriseWithPropertyAPI);

                break;

            case "veloCloudProxyEnterprise":
                apiContainerMap.put(proxyEnterprises, proxyEnterprisesAPI);

                break;
            case "discovery":
            case "rediscovery":
                // Discovery and rediscovery fetch the edge list together with the aggregate link
                // metrics.
                apiContainerMap.put(edgeDevices, edgeDevicesAPI);
                apiContainerMap.put(edgeLinkMetrics, edgeLinkMetricsAPI);
                break;

            case "edgePeers":
                apiContainerMap.put(edgePeers, edgePeersAPI);
                apiContainerMap.put(edgePeersPathMetrics, edgePeersPathMetricsAPI);
                break;
            case "edgePeersPathMetrics":
                apiContainerMap.put(edgePeersPathMetrics, edgePeersPathMetricsAPI);
                break;

            case "SPOLL":
                spollAPI.apiGroup = "VCSDWAN";
                apiContainerMap.put(spoll, spollAPI);
                break;

            default:
                break;
        }

        List<RESTAPIObject> categoryPoller = new ArrayList<>();
        // Runs whatever the group, so the shared edgeLinkMetricsAPI object carries the "VCSDWAN"
        // group in apiContainerMap too, after a discovery.
        edgeLinkMetricsAPI.apiGroup = "VCSDWAN";
        categoryPoller.add(edgeLinkMetricsAPI);
        childApiContainerMap.put("CategoryPollers", categoryPoller);

    }

    private void replaceRequestHeaders() {
        globalHeaders.put("Content-Type", "application/json");
        // The header value is "Token " followed by the stored API credential value.
        globalHeaders.put("Authorization", "Token " + builder.apiCredential.apiValue);
    }

    @Override
    public void preProcessAPI(RESTAPIObject restAPIObj) {
        // Headers are set again here because the container from the API-type constructor did not
        // set them in init().
        replaceRequestHeaders();
        // Relative API paths are resolved against the configured connect URL
        if (restAPIObj.method.equals("POST") && restAPIObj.url.indexOf("https://") == -1) {
            restAPIObj.url = builder.connectUrl + restAPIObj.url;
        }
        restAPIObj.requestHeaders = globalHeaders;
        String enterpriseID = (String) builder.apiAddnlProps.get("enterpriseID");
        JSONObject requestBodyObj = new JSONObject();
        // An existing body is parsed and kept, so the id is merged into it rather than replacing
        // it.
        if (restAPIObj.requestBody != null && !restAPIObj.requestBody.isEmpty()) {
            requestBodyObj = new JSONObject(restAPIObj.requestBody);
        }
        // Link metrics take an "enterprises" list, every other endpoint a single "enterpriseId";
        // with id "12" the body becomes {"enterprises":["12"]} or {"enterpriseId":"12"}.
        if (restAPIObj.apiName.equalsIgnoreCase("edgeLinkMetrics")) {
            ArrayList<String> arr = new ArrayList<>();
            arr.add(enterpriseID);
            requestBodyObj.put("enterprises", arr);
        } else {
            requestBodyObj.put("enterpriseId", enterpriseID);
        }
        restAPIObj.requestBody = requestBodyObj.toString();
    }
}
