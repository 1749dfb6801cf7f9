/*
 * Stand-in for the app's back-end servers (web service, LBS service, upgrade service): a small
 * HTTP server on 127.0.0.1 that keeps its state in memory, seeded from seed.json, and computes
 * every reply from the request. Tests and the start run it in-process; `main` runs it alone.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
	public static final int PORT = 18080;
	public static final String REMOTE_PATH = "/pages/WlRemoteV2/remote.56linked";

	public interface Handler {
		Reply handle(Req r) throws Exception;
	}

	private static StandInServer instance;

	/** The seed data, mutable: areas read and change it. */
	public final JsonObject state;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Handler> remotes = new HashMap<>();
	private final HttpServer http;

	public static synchronized StandInServer get() {
		if (instance == null) {
			try {
				instance = new StandInServer(PORT);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new StandInServer(port);
		System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
	}

	private StandInServer(int port) throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json");
		state = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
		route(REMOTE_PATH, r -> {
			Handler h = remotes.get(r.param("method"));
			return h == null ? Reply.error("0", "unknown method " + r.param("method")) : h.handle(r);
		});
		AccountApi.register(this);
		TrackLogApi.register(this);
		MessageApi.register(this);
		ScanApi.register(this);
		SortApi.register(this);
		NodeApi.register(this);
		DispatchApi.register(this);
		UpgradeApi.register(this);
		LbsApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		FrontDoor.open(port, http.getAddress().getPort());
	}

	/** Registers a handler for an exact path, e.g. "/pages/WlUserSecurityV2/login.56linked". */
	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** The handler registered for a path, or null; lets an area share a path that another area serves. */
	public Handler routeOf(String path) {
		return routes.get(path);
	}

	/** Registers a handler for a method of /pages/WlRemoteV2/remote.56linked. */
	public void remote(String method, Handler h) {
		remotes.put(method, h);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = new Req(ex, readAll(ex.getRequestBody()));
			String path = ex.getRequestURI().getPath().replaceAll("//+", "/");
			Handler h = routes.get(path);
			reply = h == null ? Reply.raw(404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8)) : h.handle(req);
			System.out.println("[stand-in] " + path + (req.param("method") != null ? " " + req.param("method") : "") + " -> " + reply.status);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			ex.getResponseBody().write(reply.body);
		}
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
