/*
 * Carries messages between servers that share a peer key. send serializes a payload and POSTs it
 * to a peer. On the peer, doPost checks the key, reads the payload through a class filter, passes
 * it by message name to the report or data-transfer handler, and writes back that handler's JSON.
 * A failure on the receiving side comes back as an HTTP error, which send throws as an
 * IOException.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.me.opmanager.server.reports.QueryMetaData;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The messages between a central server and its probes, over HTTP: a POST to
 * &lt;server address&gt;/api/peer/&lt;message&gt; carries the payload as a serialized Java object
 * and the server parameter PEER_KEY, which both servers share, in the X-Peer-Key header; the
 * answer is JSON. Messages: "563" a probe's database change for central, "611/&lt;operation&gt;"
 * a change for the other side (central's default-rule changes for its probes), "report" central's
 * on-demand report request, answered with the tables that hold the probe's data and their rows.
 */
public class PeerServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(PeerServlet.class.getName());
	private static final String KEY_HEADER = "X-Peer-Key";
	/** The longest a peer may take to answer: a report's wait for its probes. */
	private static final int TIMEOUT_MILLIS = 80_000;
	/** Payloads are built of the JDK's and the server's own classes. */
	private static final ObjectInputFilter PAYLOAD_CLASSES = ObjectInputFilter.Config.createFilter("java.**;com.adventnet.**;com.calvodex.**;com.me.**;!*");

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String key = NmsUtil.getParameter("PEER_KEY");
		// The key is checked before the body is read; with PEER_KEY unset or empty on this server,
		// every message is refused with 401.
		if (key == null || key.isEmpty() || !key.equals(request.getHeader(KEY_HEADER))) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Wrong peer key");
			return;
		}
		// The message is the path after the servlet's mapping without its leading slash, e.g.
		// "/report" gives "report".
		String message = String.valueOf(request.getPathInfo()).substring(1);
		try (ObjectInputStream in = new ObjectInputStream(request.getInputStream())) {
			// The filter must be set before readObject; a class outside its patterns makes
			// readObject throw, which ends in the 500 answer below.
			in.setObjectInputFilter(PAYLOAD_CLASSES);
			Object payload = in.readObject();
			// Only "report" goes to the report handler, and its payload must be a QueryMetaData;
			// every other message, with any payload, goes to ITOMEEDataTransfer.
			JSONObject answer = message.equals("report") ? OnDemandReportUtil.getInstance().answerCentralRequest((QueryMetaData) payload)
					: ITOMEEDataTransfer.getInstance().receiveData(message, payload);
			response.setContentType("application/json");
			response.getWriter().write(answer.toString());
		} catch (Exception e) {
			// Filter, cast and handler errors all end here: they are logged with the sender's
			// address and answered with 500.
			LOGGER.log(Level.WARNING, "Peer message " + message + " from " + request.getRemoteAddr() + " failed", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
		}
	}

	/** Sends the message to the server at the address and returns its answer; a refusal or an error throws. */
	public static JSONObject send(String address, String message, Object payload) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address + "/api/peer/" + message).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		connection.setDoOutput(true);
		connection.setRequestProperty(KEY_HEADER, String.valueOf(NmsUtil.getParameter("PEER_KEY")));
		// The stream is closed before the response code is read, so the whole payload is sent
		// first.
		try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
			out.writeObject(payload);
		}
		// Any code but 200 throws, e.g. a 401 from a peer with another key; the error body is not
		// read.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(address + " answered message " + message + " with " + connection.getResponseCode() + " " + connection.getResponseMessage());
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
