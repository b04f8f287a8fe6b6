/*
 * Stand-in for the AI vendors' servers (no model can run here): an HTTP server on localhost that
 * speaks the OpenAI style (GET /v1/models, POST /v1/chat/completions, for openai and deepseek) and
 * the Ollama style (GET /api/tags, POST /api/chat). The OpenAI-style calls need the bearer key
 * the server was started with and, when it was started with one, the same organization; a wrong
 * or missing one is refused with 401 and the vendor's error object. A chat naming a model the
 * server does not list is refused with 404. The answer is built from the request: for a system
 * prompt that asks for a JSON object or structure, a JSON object with the keys it names; otherwise
 * Markdown; both list the fields of the user's data. Token counts are a quarter of the characters.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=standin.LLMVendorServer [-Dexec.args="port apiKey [organization]"]
 * (defaults: server parameters LLM_STANDIN_PORT, LLM_STANDIN_APIKEY, LLM_STANDIN_ORGANIZATION;
 * the models served are LLM_STANDIN_MODELS, comma separated).
 */
package standin;

import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLMVendorServer {

	private static final Pattern JSON_CONTRACT = Pattern.compile("(?i)JSON (object|structure)");
	private static final Pattern SECTION_START = Pattern.compile("\\n\\s*[#=]");
	private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"(\\s*:)?");

	private final HttpServer server;
	private final String apiKey;
	private final String organization;
	private final List<String> models;

	private LLMVendorServer(int port, String apiKey, String organization, List<String> models) throws IOException {
		this.apiKey = apiKey;
		this.organization = organization;
		this.models = models;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on the port (0: any free one) with the key, the organization (may be null) and the models it serves. */
	public static LLMVendorServer start(int port, String apiKey, String organization, List<String> models) throws IOException {
		return new LLMVendorServer(port, apiKey, organization, models);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : NmsUtil.getParameter("LLM_STANDIN_PORT"));
		String key = args.length > 1 ? args[1] : NmsUtil.getParameter("LLM_STANDIN_APIKEY");
		String organization = args.length > 2 ? args[2] : NmsUtil.getParameter("LLM_STANDIN_ORGANIZATION");
		start(port, key, organization, Arrays.asList(NmsUtil.getParameter("LLM_STANDIN_MODELS").split(",")));
		System.out.println("LLM vendor stand-in listening on localhost:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		try {
			switch (call) {
			case "GET /v1/models":
				if (authorized(exchange)) {
					JSONArray list = new JSONArray();
					models.forEach(model -> list.put(new JSONObject().put("id", model).put("object", "model").put("owned_by", "standin")));
					send(exchange, 200, new JSONObject().put("object", "list").put("data", list));
				}
				break;
			// Stream, temperature, max_tokens and other settings are ignored here: one complete
			// JSON object always comes back, while the OpenAI API sends server-sent events when
			// stream is true.
			case "POST /v1/chat/completions":
				if (authorized(exchange)) {
					chat(exchange, false);
				}
				break;
			case "GET /api/tags":
				// Each entry has only name and model; Ollama's tag list also gives size, digest,
				// modified_at and details.
				JSONArray tags = new JSONArray();
				models.forEach(model -> tags.put(new JSONObject().put("name", model).put("model", model)));
				send(exchange, 200, new JSONObject().put("models", tags));
				break;
			case "POST /api/chat":
				// As with Ollama, no key is checked, but "stream" is ignored and one object always
				// comes back, where Ollama streams chunks unless stream is false.
				chat(exchange, true);
				break;
			default:
				send(exchange, 404, openAIError("Unknown request " + call, "invalid_request_error", "unknown_url"));
			}
		} catch (JSONException e) {
			// A body that is not JSON, or that lacks model or messages, gets an OpenAI-style error
			// even on the Ollama path, where Ollama answers {"error": text}.
			send(exchange, 400, openAIError("The request body is not valid: " + e.getMessage(), "invalid_request_error", null));
		}
	}

	/** Checks the bearer key and the organization header; answers 401 and returns false when they are wrong. */
	private boolean authorized(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		String key = header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
		String org = exchange.getRequestHeaders().getFirst("OpenAI-Organization");
		if (key == null) {
			send(exchange, 401, openAIError("You didn't provide an API key.", "invalid_request_error", "invalid_api_key"));
		} else if (!key.equals(apiKey)) {
			String shown = key.length() > 4 ? "****" + key.substring(key.length() - 4) : "****";
			send(exchange, 401, openAIError("Incorrect API key provided: " + shown + ".", "invalid_request_error", "invalid_api_key"));
		} else if (org != null && organization != null && !org.equals(organization)) {
			send(exchange, 401, openAIError("OpenAI-Organization header should match organization for API key", "invalid_request_error", "mismatched_organization"));
		} else {
			return true;
		}
		return false;
	}

	private void chat(HttpExchange exchange, boolean ollama) throws IOException {
		JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String model = request.getString("model");
		if (!models.contains(model)) {
			send(exchange, 404, ollama ? new JSONObject().put("error", "model \"" + model + "\" not found, try pulling it first")
					: openAIError("The model `" + model + "` does not exist or you do not have access to it.", "invalid_request_error", "model_not_found"));
			return;
		}
		StringBuilder system = new StringBuilder();
		StringBuilder user = new StringBuilder();
		JSONArray messages = request.getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++) {
			// Content must be a string here, so content given as an array of parts, which the
			// OpenAI API accepts, fails with 400; every role but system counts as user text.
			JSONObject message = messages.getJSONObject(i);
			("system".equals(message.getString("role")) ? system : user).append(message.getString("content"));
		}
		String answer = answer(system.toString(), user.toString());
		int promptTokens = tokens(system.toString()) + tokens(user.toString());
		int completionTokens = tokens(answer);
		JSONObject message = new JSONObject().put("role", "assistant").put("content", answer);
		if (ollama) {
			send(exchange, 200, new JSONObject().put("model", model).put("created_at", Instant.now().toString()).put("message", message).put("done", true)
					.put("prompt_eval_count", promptTokens).put("eval_count", completionTokens));
		} else {
			send(exchange, 200, new JSONObject().put("id", "chatcmpl-" + System.nanoTime()).put("object", "chat.completion").put("created", Instant.now().getEpochSecond())
					.put("model", model).put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message).put("finish_reason", "stop")))
					.put("usage", new JSONObject().put("prompt_tokens", promptTokens).put("completion_tokens", completionTokens).put("total_tokens", promptTokens + completionTokens)));
		}
	}

	/** A JSON object with the keys the prompt asks for, or Markdown, each listing the fields of the user's data. */
	static String answer(String systemPrompt, String userData) {
		String fields = describe(userData);
		List<String> keys = requestedKeys(systemPrompt);
		if (keys.isEmpty()) {
			return "**Summary**\n" + fields;
		}
		JSONObject answer = new JSONObject();
		keys.forEach(key -> answer.put(key, "**" + key + "**\n" + fields));
		return answer.toString();
	}

	/** The keys named after the prompt's first "JSON object"/"JSON structure", up to the next section; only the keys of a "key": value template when there is one. */
	private static List<String> requestedKeys(String prompt) {
		List<String> quoted = new ArrayList<>();
		List<String> keys = new ArrayList<>();
		Matcher contract = JSON_CONTRACT.matcher(prompt);
		if (contract.find()) {
			String text = prompt.substring(contract.end());
			Matcher end = SECTION_START.matcher(text);
			Matcher quote = QUOTED.matcher(end.find() ? text.substring(0, end.start()) : text);
			while (quote.find()) {
				(quote.group(2) != null ? keys : quoted).add(quote.group(1));
			}
		}
		return keys.isEmpty() ? quoted : keys;
	}

	/** One "- name: value" line per field of a JSON object (arrays and objects by their size), or the text itself. */
	private static String describe(String userData) {
		StringBuilder lines = new StringBuilder();
		try {
			JSONObject data = new JSONObject(userData);
			for (String key : data.keySet()) {
				Object value = data.get(key);
				String shown = value instanceof JSONArray ? ((JSONArray) value).length() + " entries"
						: value instanceof JSONObject ? ((JSONObject) value).length() + " fields" : String.valueOf(value);
				lines.append("- ").append(key).append(": ").append(abbreviate(shown)).append('\n');
			}
		} catch (JSONException e) {
			lines.append("- ").append(abbreviate(userData)).append('\n');
		}
		return lines.toString().trim();
	}

	private static String abbreviate(String text) {
		return text.length() > 120 ? text.substring(0, 117) + "..." : text;
	}

	private static int tokens(String text) {
		// Rounds up, e.g. 10 characters give (10 + 3) / 4 = 3 tokens, where the vendors count with
		// their tokenizers.
		return (text.length() + 3) / 4;
	}

	private static JSONObject openAIError(String message, String type, String code) {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("param", JSONObject.NULL).put("code", code == null ? JSONObject.NULL : code));
	}

	private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
