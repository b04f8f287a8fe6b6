/*
 * Keeps one SDWANOrchestratorStandIn per JVM on a free port and reseeds the database from seed.sql
 * on every seed() call. Each seed also points the two REST credentials at that port and clears
 * cached auth and sessions, so every test logs in afresh. clean() runs the script only up to its
 * "DROP TABLE SeedNames;" statement and then drops that table. sql, query and moid are helpers the
 * SDWAN tests share.
 */
package com.calvodex.opmanager.server.sdwan;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;
import com.calvodex.opmanager.server.restapi.RESTAPIHandler;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.sdwan.SDWANOrchestratorStandIn;

/** The orchestrator stand-in on a free port, and the database seeded with its entities (credentials pointing at that port). */
final class SDWANStandIn {

	/**
	 * Created lazily by the first seed() and reused afterwards; tests also call expireSessions on
	 * it directly.
	 */
	static SDWANOrchestratorStandIn standIn;
	static int port;

	/**
	 * Synchronized, so callers on several threads start only one server.
	 */
	static synchronized void seed() throws Exception {
		if (standIn == null) {
			TestServer.port();
			standIn = new SDWANOrchestratorStandIn("stubs/standin/sdwan/orchestrator-data.json");
			// start(0) lets the server pick a free port and returns it.
			port = standIn.start(0);
		}
		// The script runs on every call, so each test begins from the seeded rows whatever earlier
		// tests changed.
		sql(seedSQL());
		sql("UPDATE RESTAPICredential SET PORT = " + port + " WHERE CREDENTIALNAME IN ('aruba-admin', 'velocloud-token')");
		// Cached auth and contexts are keyed by host string, so both spellings are cleared.
		for (String host : new String[] {"localhost", "127.0.0.1"}) {
			SDWANPollHandler.getInstance().clearAuthParam(host);
			SDWANPollHandler.getInstance().clearLocalContext(host);
		}
	}

	private static String seedSQL() throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/standin/sdwan/seed.sql")));
	}

	/** Removes the seeded objects and polls, so that no later start polls them. */
	static void clean() throws Exception {
		String seed = seedSQL();
		// Requires seed.sql to contain "DROP TABLE SeedNames;": otherwise indexOf returns -1 and
		// substring throws.
		sql(seed.substring(0, seed.indexOf("DROP TABLE SeedNames;")));
		sql("DROP TABLE SeedNames");
	}

	static void sql(String sql) throws Exception {
		try (Statement statement = ConnectionPool.getInstance().getConnection().createStatement()) {
			// The whole text goes to a single execute call, so multi-statement scripts rely on the
			// database accepting several statements at once.
			statement.execute(sql);
		}
	}

	static List<List<Object>> query(String sql, Object... params) throws Exception {
		// Each row array becomes a List, so rows can be compared with List.equals.
		return DBQueryUtil.getRows(sql, params).stream().map(Arrays::asList).collect(Collectors.toList());
	}

	static long moid(String name) throws Exception {
		// Throws if no ManagedObject has that name, and the cast assumes MOID comes back as a
		// Long.
		return (Long) query("SELECT MOID FROM ManagedObject WHERE NAME = ?", name).get(0).get(0);
	}

	/** A builder for the Aruba stand-in, as the alarm poller makes it. */
	static RESTAPIInstanceBuilder arubaBuilder(String discoveryType, String password) {
		// Points at localhost on the server's current port, so seed() must have run first or port
		// is still 0.
		Map<String, String> connection = Map.of("host", "localhost", "port", String.valueOf(port), "protocol", "http", "apiDeviceType", "ArubaSDWAN");
		Map<String, String> auth = Map.of("userName", "admin", "password", password, "timeout", "10", "authType", "RESTAPIUserAuth");
		Map<String, Object> addnl = new HashMap<>(Map.of("discoveryType", discoveryType));
		return RESTAPIHandler.getInstance().createInstanceBuilder(connection, auth, addnl);
	}
}
