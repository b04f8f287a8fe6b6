/*
 * Starts the server once per JVM on a port the system picks, and makes sure a user named tester
 * holds API_KEY. It then lets tests send GET requests under /api/json/ with that key and read the
 * body, whether the status is a success or an error. Every call goes through port(), so the first
 * request from any test class triggers the start and the user upsert; later calls reuse the cached
 * port.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.management.transaction.ConnectionPool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.util.Map;

import org.json.JSONObject;

/** The server as its start runs it, once per test run, on a free port, with a user for the tests. */
public class TestServer {

	public static final String API_KEY = "test-api-key";

	private static int port;

	public static synchronized int port() throws Exception {
		// Zero means the server is not started yet; start(0) then hands back the port it actually
		// bound.
		if (port == 0) {
			port = OpManagerServer.start(0);
			// The upsert keeps a rerun on the same database from failing on an existing tester
			// row, and it resets that row's key.
			try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(
					"INSERT INTO Users (USERNAME, APIKEY) VALUES ('tester', ?) ON CONFLICT (USERNAME) DO UPDATE SET APIKEY = EXCLUDED.APIKEY")) {
				ps.setString(1, API_KEY);
				ps.executeUpdate();
			}
		}
		return port;
	}

	/** GETs /api/json/path with the parameters (and the test user's apiKey unless given) and returns the body. */
	public static String call(String path, Map<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder();
		// A caller-supplied apiKey, even an empty one, replaces the default; only values are
		// URL-encoded, while keys and path go out as given.
		if (!params.containsKey("apiKey")) {
			query.append("apiKey=").append(API_KEY);
		}
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port() + "/api/json/" + path + "?" + query).openConnection();
		// Error statuses carry their JSON in the error stream, and the tests assert on that body.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	public static JSONObject callJSON(String path, Map<String, String> params) throws Exception {
		return new JSONObject(call(path, params));
	}
}
