package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the web hosts the app reads (the joke API, the vendor's online parameters and
 * images), which can't be reached here. It listens on 127.0.0.1 only. The jokes file is a JSON object
 * whose keys are API paths and whose values are arrays of joke items; a GET on such a path answers one
 * page of them ({@code page} from 1, {@code pagesize}) as {@code {"reason","result":{"data":[...]},"error_code"}},
 * or error_code 10001 for a bad page or page size. Any other path is a file of the files folder.
 * The system property {@code online.host} points the app's URLs at this server.
 */
public class WebServer {

	private final HttpServer server;
	private final JSONObject jokes;
	private final File files;

	private WebServer(File jokesFile, File files) throws IOException, JSONException {
		this.jokes = jokesFile == null ? new JSONObject()
				: new JSONObject(new String(Files.readAllBytes(jokesFile.toPath()), StandardCharsets.UTF_8));
		this.files = files;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("online.host", url());
	}

	public static WebServer start(File jokesFile, File files) throws IOException, JSONException {
		return new WebServer(jokesFile, files);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("online.host");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		try {
			if (jokes.has(path)) {
				send(exchange, 200, page(jokes.getJSONArray(path), uri.getRawQuery()).toString()
						.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
				return;
			}
		} catch (JSONException e) {
			send(exchange, 500, new byte[0], "text/plain");
			return;
		}
		File file = new File(files, path);
		if (files != null && file.isFile() && file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
			send(exchange, 200, Files.readAllBytes(file.toPath()), contentType(path));
		} else {
			send(exchange, 404, new byte[0], "text/plain");
		}
	}

	private static JSONObject page(JSONArray all, String query) throws JSONException {
		int page = intParam(query, "page", 1);
		int size = intParam(query, "pagesize", 20);
		JSONObject answer = new JSONObject();
		if (page < 1 || size < 1) {
			return answer.put("reason", "参数错误").put("result", JSONObject.NULL).put("error_code", 10001);
		}
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			data.put(all.get(i));
		}
		return answer.put("reason", "Success").put("result", new JSONObject().put("data", data)).put("error_code", 0);
	}

	/** The named parameter, its default when absent, or -1 when it is not a number. */
	private static int intParam(String query, String name, int missing) {
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name)) {
					try {
						return Integer.parseInt(URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
					} catch (Exception e) {
						return -1;
					}
				}
			}
		}
		return missing;
	}

	private static String contentType(String path) {
		if (path.endsWith(".json")) return "application/json; charset=utf-8";
		if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
