/*
 * Stand-in for the app's back-end servers: one request, with its form fields (URL-encoded or
 * multipart), file parts and headers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {
	public final String path;
	public final Map<String, String> params = new HashMap<>();
	/** Multipart file parts by field name. */
	public final Map<String, byte[]> files = new HashMap<>();
	public final byte[] body;
	private final HttpExchange ex;

	Req(HttpExchange ex, byte[] body) throws UnsupportedEncodingException {
		this.ex = ex;
		this.body = body;
		this.path = ex.getRequestURI().getPath();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (ex.getRequestURI().getRawQuery() != null) {
			parseForm(ex.getRequestURI().getRawQuery());
		}
		if (type != null && type.startsWith("multipart/")) {
			parseMultipart(type.substring(type.indexOf("boundary=") + 9));
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** The base URL of this server as the client reached it, ending with "/". */
	public String base() {
		String host = header("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + StandInServer.PORT) + "/";
	}

	private void parseForm(String form) throws UnsupportedEncodingException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private void parseMultipart(String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			int n = head.indexOf("name=\"");
			if (n < 0) {
				continue;
			}
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			if (head.contains("filename=")) {
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
