/*
 * main reads the port and then blocks on the running Jetty server. start runs a fixed sequence: it
 * applies the schema, sets up probe keys on a probe, and registers the topology API, the rules,
 * the alarm listener and the background tasks. It then builds the chat bot and its handler, starts
 * serving, and finally starts the SD-WAN event handlers and the pollers. start and stop share the
 * static server field and are both synchronized, so they never interleave.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.aiops.platformAI.util.PlatformAIUtil;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaBotUtil;
import com.adventnet.me.opmanager.server.api.APIServlet;
import com.adventnet.me.opmanager.server.api.handler.ZiaAPIHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.poll.PollAPIImpl;
import com.adventnet.nms.topodb.TopoAPIImpl;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileHandler;
import com.calvodex.opmanager.fault.listener.ITOMFaultListener;
import com.calvodex.opmanager.server.advancedreports.RequestIdCleanUpTask;
import com.calvodex.opmanager.server.sdwan.SDWANConstants;
import com.calvodex.opmanager.server.sdwan.SDWANRESTAPIPoll;
import com.calvodex.opmanager.server.sdwan.SDWANUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.communication.fw.PeerServlet;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.logging.Logger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The server's start: applies conf/schema.sql to the database, registers the APIs and the API
 * handlers, serves
 * /api/json/&lt;handler&gt;/&lt;operation&gt; on the port of the server parameter WEBSERVER_PORT
 * and sets the background tasks going.
 */
public class OpManagerServer {

	private static final Logger LOGGER = Logger.getLogger(OpManagerServer.class.getName());

	private static Server server;

	public static void main(String[] args) throws Exception {
		String port = NmsUtil.getParameter("WEBSERVER_PORT");
		// An absent parameter falls back to 8060; a non-numeric value makes parseInt throw, and
		// the start never runs.
		start(port == null ? 8060 : Integer.parseInt(port));
		// Blocks the main thread until the server stops.
		server.join();
	}

	/** Starts the server on the given port (0 for any free one) and returns the port it listens on. */
	public static synchronized int start(int port) throws Exception {
		// This is the first step, so a schema that cannot be read or fails to run aborts the start
		// before anything is registered or listening.
		applySchema();
		if (NmsUtil.isProbe) {
			NOCServerCommAPI.getInstance().useProbeKeyRange();
		}
		NmsUtil.setAPI("TopoAPI", new TopoAPIImpl());
		ReportUtil.getInstance().loadBusinessRules();
		EventMgr.emgr.addAlertListener(new ITOMFaultListener());
		AlarmProfileHandler.getInstance().start();
		LoadBalancerUtil.getInstance().startKempPollers();
		RequestIdCleanUpTask.getInstance().run();
		// Sets the AI connector going (vendor configuration of conf/platformai, proxy).
		PlatformAIUtil.getInstance();
		// The bot is built and its handler registered before the server starts, so the first
		// /api/json/zia request finds both.
		ZiaBotUtil.getInstance().initialize();
		APIServlet.registerHandler("zia", ZiaAPIHandler.class);
		server = new Server(port);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(APIServlet.class, "/api/json/*");
		context.addServlet(PeerServlet.class, "/api/peer/*");
		server.setHandler(context);
		server.start();
		SDWANUtil.getInstance().startEventsHandlers();
		PollAPIImpl pollAPI = new PollAPIImpl();
		NmsUtil.setAPI("PollAPI", pollAPI);
		// Each SD-WAN poll group gets its own poller, created by the SDWANRESTAPIPoll constructor.
		SDWANConstants.POLL_GROUPS.forEach(group -> pollAPI.addPoller(group, SDWANRESTAPIPoll::new));
		pollAPI.start();
		// With port 0 the connector's local port is the free one the system chose, which is why it
		// is read back instead of the argument being returned.
		int boundPort = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		LOGGER.info("Server started on port " + boundPort);
		return boundPort;
	}

	public static synchronized void stop() throws Exception {
		// Stops only the web server; nulling the field makes a second stop do nothing.
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	static void applySchema() throws Exception {
		// The whole file goes to the database as one statement string, read as UTF-8.
		String schema = new String(Files.readAllBytes(Paths.get(FileConstants.CONF_DIR + "schema.sql")), StandardCharsets.UTF_8);
		Connection connection = ConnectionPool.getInstance().getConnection();
		// The pooled connection's monitor is held while the schema runs, so other code
		// synchronizing on the same connection waits.
		synchronized (connection) {
			try (Statement statement = connection.createStatement()) {
				statement.execute(schema);
			}
		}
	}
}
