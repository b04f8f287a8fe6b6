/*
 * Stand-in for the AI client library's HTTP client (not served by any registry): sends a call's
 * request (through the proxy given to AIClientConnector.initialize, if any) and gives back
 * {"response": body, "responseCode": HTTP status}. When no reply comes, the status is 0 and the
 * response says "Connection Exception: ..." (the server cannot be reached) or
 * "Socket Exception: ..." (the connection broke or timed out).
 */
package com.zoho.platformai.ai.client;

import com.zoho.platformai.ai.conf.CallConfiguration;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AINetworkClientImpl {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 120000;

	private static CloseableHttpClient client = build(null, false);

	/** Builds the client anew, through the proxy (http.proxy.domain, .port, .username, .password) or the JVM's proxy settings. */
	public static synchronized void initialize(Map<String, String> proxyConfig, boolean useSystemProxy) {
		client = build(proxyConfig, useSystemProxy);
	}

	public static HashMap<String, Object> getRequest(CallConfiguration call) {
		return execute(new HttpGet(call.getURL()), call);
	}

	public static HashMap<String, Object> postRequest(CallConfiguration call, JSONObject body) {
		HttpPost post = new HttpPost(call.getURL());
		post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		return execute(post, call);
	}

	private static HashMap<String, Object> execute(HttpRequestBase request, CallConfiguration call) {
		call.getAuthorization().authorize(request);
		HashMap<String, Object> reply = new HashMap<>();
		try (CloseableHttpResponse response = client.execute(request)) {
			reply.put("responseCode", response.getStatusLine().getStatusCode());
			reply.put("response", response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			boolean broken = e instanceof SocketTimeoutException || (e instanceof SocketException && !(e instanceof java.net.ConnectException));
			reply.put("responseCode", 0);
			reply.put("response", (broken ? "Socket Exception: " : "Connection Exception: ") + e.getMessage());
		}
		return reply;
	}

	private static CloseableHttpClient build(Map<String, String> proxyConfig, boolean useSystemProxy) {
		HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(
				RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT_MS).setSocketTimeout(READ_TIMEOUT_MS).build());
		if (useSystemProxy) {
			builder.useSystemProperties();
		} else if (proxyConfig != null) {
			HttpHost proxy = new HttpHost(proxyConfig.get("http.proxy.domain"), Integer.parseInt(proxyConfig.get("http.proxy.port")));
			builder.setProxy(proxy);
			if (proxyConfig.containsKey("http.proxy.username")) {
				BasicCredentialsProvider credentials = new BasicCredentialsProvider();
				credentials.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(proxyConfig.get("http.proxy.username"), proxyConfig.get("http.proxy.password")));
				builder.setDefaultCredentialsProvider(credentials);
			}
		}
		return builder.build();
	}
}
