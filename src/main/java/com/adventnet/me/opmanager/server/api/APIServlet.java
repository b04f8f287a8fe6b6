/*
 * service checks the key first, then resolves the handler class and method from the path, binds
 * the caller, and invokes the method on a fresh handler instance. Every failure path writes the
 * error envelope through sendError. Handlers sit in a static concurrent map, so registration at
 * start and lookups on request threads can overlap. The thread-local binding is always removed
 * when service ends.
 */
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.api.handler.DefaultAPIHandler;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The API dispatcher: /api/json/&lt;handler&gt;/&lt;operation&gt;?apiKey=... runs the method
 * named by the operation on a new instance of the handler registered under that name. The apiKey
 * must belong to a user of the Users table; the user is bound to the thread while the handler runs
 * and kept in the "userIdcache" of ITOMCacheUtil.
 * A refused request and an exception from the handler are answered with the error envelope.
 */
public class APIServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(APIServlet.class.getName());
	private static final Map<String, Class<? extends DefaultAPIHandler>> HANDLERS = new ConcurrentHashMap<>();

	public static void registerHandler(String name, Class<? extends DefaultAPIHandler> handlerClass) {
		HANDLERS.put(name, handlerClass);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		APIRequestParams params = new APIRequestParams();
		try {
			// The key is checked before the path, so a bad key gets 401 even for an unknown
			// operation.
			Properties caller = findUser(request.getParameter("apiKey"));
			if (caller == null) {
				sendError(params, response, HttpServletResponse.SC_UNAUTHORIZED, 5001, "Invalid API key");
				return;
			}
			// For /api/json/zia/next the path info is "/zia/next", which splits into ["", "zia",
			// "next"]. A null path becomes "null" and deeper paths give other lengths, so both end
			// in 404. split drops trailing empty strings, so "/zia/next/" still matches.
			String[] path = String.valueOf(request.getPathInfo()).split("/");
			Class<? extends DefaultAPIHandler> handlerClass = path.length == 3 ? HANDLERS.get(path[1]) : null;
			Method method = null;
			if (handlerClass != null) {
				try {
					// getMethod finds only public methods, inherited ones included, that take
					// exactly these three parameter types.
					method = handlerClass.getMethod(path[2], APIRequestParams.class, HttpServletRequest.class, HttpServletResponse.class);
				} catch (NoSuchMethodException e) {
					method = null;
				}
			}
			if (method == null) {
				sendError(params, response, HttpServletResponse.SC_NOT_FOUND, 5002, "Unknown operation " + request.getPathInfo());
				return;
			}
			caller.setProperty("clientAddress", request.getRemoteAddr());
			APIThreadLocal.set(caller);
			// The cache entry under USERID is replaced on each request from that user.
			ITOMCacheUtil.getInstance().put("userIdcache", caller.get("USERID"), new OpManagerAPICache(caller));
			// Creating a new handler per request needs a public no-argument constructor; the
			// handler writes its own response.
			method.invoke(handlerClass.getDeclaredConstructor().newInstance(), params, request, response);
		} catch (InvocationTargetException e) {
			LOGGER.log(Level.WARNING, "API request " + request.getPathInfo() + " failed", e.getCause());
			sendError(params, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 5000, String.valueOf(e.getCause()));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "API request " + request.getPathInfo() + " failed", e);
			sendError(params, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 5000, String.valueOf(e));
		} finally {
			// Cleared on every path so that a pooled thread does not carry this caller into its
			// next request.
			APIThreadLocal.remove();
		}
	}

	private void sendError(APIRequestParams params, HttpServletResponse response, int status, int code, String message) throws IOException {
		// Once the response is committed the status can no longer change, so the error JSON
		// follows whatever the handler already sent; otherwise unsent body bytes are discarded
		// first.
		if (!response.isCommitted()) {
			response.resetBuffer();
			response.setStatus(status);
		}
		params.resp.sendResponse(response, params.resp.getErrorResponse(code, message));
	}

	/** USERID and USERNAME of the user owning the key, or null. */
	private Properties findUser(String apiKey) throws SQLException {
		if (apiKey == null || apiKey.isEmpty()) {
			return null;
		}
		// If several users share a key, only the first row is used.
		List<Object[]> users = DBQueryUtil.getRows("SELECT USERID, USERNAME FROM Users WHERE APIKEY = ?", apiKey);
		if (users.isEmpty()) {
			return null;
		}
		Properties caller = new Properties();
		caller.put("USERID", users.get(0)[0]);
		caller.setProperty("USERNAME", (String) users.get(0)[1]);
		return caller;
	}
}
