/*
 * Stand-in for the app's back-end servers: one reply. The app reads {"type": "...", "message": ...}.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
	final int status;
	final String contentType;
	final byte[] body;
	final Map<String, String> headers = new LinkedHashMap<>();

	private Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** {"type":"1","message":message}: a String stays a JSON string, a Map, List or JsonElement is embedded. */
	public static Reply ok(Object message) {
		return envelope("1", message);
	}

	/** An error the app shows: any type other than 1, 202 and 203. */
	public static Reply error(String type, String text) {
		return envelope(type, text);
	}

	/** "202" or "203": the app asks the user to confirm the text. */
	public static Reply special(String type, String text) {
		return envelope(type, text);
	}

	public static Reply envelope(String type, Object message) {
		Gson gson = new Gson();
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.add("message", gson.toJsonTree(message));
		return text(gson.toJson(o));
	}

	public static Reply text(String body) {
		return raw(200, "text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply raw(int status, String contentType, byte[] body) {
		return new Reply(status, contentType, body);
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}
}
