/*
 * Sends calls through one shared HttpClient. execute picks GET or POST by the call's method, uri
 * resolves the URL and adds the query parameters, and send applies the builder's timeout and the
 * call's headers. send then writes the status code and any requested headers onto the builder
 * before it returns the body. Because they are written on the builder, responseCode and headers
 * always describe the most recent call made with that builder.
 */
package com.calvodex.opmanager.server.restapi;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Sends REST API calls with HttpClient in the builder's HTTP context (which holds the session
 * cookies): a relative URL is resolved against the builder's connect URL, the call's parameters
 * go in the query string, and the builder gets the response code (and, for sendPOST, the
 * response headers asked for).
 */
public class RESTAPIExecutor {

	private static final RESTAPIExecutor INSTANCE = new RESTAPIExecutor();

	/**
	 * One client serves every call of the singleton; session state lives in each builder's HTTP
	 * context, not here.
	 */
	private final CloseableHttpClient client = HttpClients.createDefault();

	public static RESTAPIExecutor getInstance() {
		return INSTANCE;
	}

	public String sendGET(RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder) throws Exception {
		return send(new HttpGet(uri(restAPIObj, builder)), restAPIObj, builder, null);
	}

	public String sendPOST(RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder, String responseHeaderName) throws Exception {
		HttpPost post = new HttpPost(uri(restAPIObj, builder));
		if (restAPIObj.requestBody != null) {
			post.setEntity(new StringEntity(restAPIObj.requestBody, StandardCharsets.UTF_8));
		}
		return send(post, restAPIObj, builder, responseHeaderName);
	}

	/** Sends the call by its method; returns the body, or null (logged) when it could not be sent. */
	String execute(RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder) {
		try {
			// Any method other than "GET" in any case, including a null method, is sent as POST.
			return "GET".equalsIgnoreCase(restAPIObj.method) ? sendGET(restAPIObj, builder) : sendPOST(restAPIObj, builder, null);
		} catch (Exception e) {
			RESTAPILogger.error("REST API call " + restAPIObj.apiName + " to " + restAPIObj.url + " failed", e);
			return null;
		}
	}

	private static String uri(RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder) throws Exception {
		String url = restAPIObj.url.contains("://") ? restAPIObj.url : builder.connectUrl + restAPIObj.url;
		URIBuilder uri = new URIBuilder(url);
		for (Map.Entry<String, Object> param : restAPIObj.requestParams.entrySet()) {
			// String.valueOf turns a null parameter value into the text "null".
			uri.addParameter(param.getKey(), String.valueOf(param.getValue()));
		}
		return uri.build().toString();
	}

	private String send(HttpRequestBase request, RESTAPIObject restAPIObj, RESTAPIInstanceBuilder builder, String responseHeaderName) throws Exception {
		// builder.timeout is in seconds, e.g. 30 becomes 30000 ms for both the connect and the
		// socket timeout; 0 means no limit to HttpClient.
		int timeout = builder.timeout * 1000;
		request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build());
		// setHeader replaces any header of the same name already on the request.
		restAPIObj.requestHeaders.forEach(request::setHeader);
		// Without a builder context a fresh one is used, so cookies set by that response are not
		// kept for the next call; try-with-resources closes the response after the body is read.
		try (CloseableHttpResponse response = client.execute(request, builder.localContext != null ? builder.localContext : new BasicHttpContext())) {
			builder.responseCode = response.getStatusLine().getStatusCode();
			// Only sendPOST can ask for a header; every other send resets the builder's headers to
			// an empty array.
			builder.headers = responseHeaderName == null ? new Header[0] : response.getHeaders(responseHeaderName);
			// A response without an entity yields "" rather than null, so a null from execute only
			// ever comes from an exception.
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		}
	}
}
