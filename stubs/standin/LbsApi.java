/*
 * Stand-in for the app's back-end servers: the Lbs endpoints of the location library. The position
 * upload checks the apiKey (Base64(orgId + yyyyMMddHHmmss) + md5(yyyyMMddHHmmss + authKey)) against
 * the seed's lbsOrgs, keeps the positions and answers in the headers Status and content; the
 * heartbeat (headers only, URL-encoded) keeps the user's GPS state and answers the user's status
 * URL-encoded; the repair upload keeps the positions of its REPAIR_LOCATION tags.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

final class LbsApi {
	static final String UPLOAD_PATH = "/lbs/";
	static final String STATUS_PATH = "/pages/WlRemote/remote.action";
	static final String REPAIR_PATH = "/pages/WlRemoteV2/remote.action";

	static void register(StandInServer s) {
		JsonArray positions = new JsonArray();
		JsonArray heartbeats = new JsonArray();
		JsonArray repaired = new JsonArray();
		s.state.add("lbsPositions", positions);
		s.state.add("lbsHeartbeats", heartbeats);
		s.state.add("lbsRepaired", repaired);

		s.route(UPLOAD_PATH, r -> {
			synchronized (s.state) {
				String org = orgOf(s, r.header("apiKey"));
				if (org == null) {
					return Reply.text("refused").header("Status", "0").header("content", "apiKey refused");
				}
				if (r.param("content") == null) {
					return Reply.text("refused").header("Status", "0").header("content", "no content");
				}
				for (JsonElement e : new Gson().fromJson(r.param("content"), JsonArray.class)) {
					JsonObject p = e.getAsJsonObject();
					p.addProperty("orgId", org);
					p.addProperty("bizType", r.header("bizType"));
					positions.add(p);
				}
				return Reply.text("success").header("Status", "1").header("content", "success");
			}
		});

		s.route(STATUS_PATH, r -> {
			if (!"upGpsLocation".equals(r.header("method"))) {
				return Reply.error("0", "unknown method " + r.header("method"));
			}
			synchronized (s.state) {
				JsonObject beat = new JsonObject();
				for (String name : new String[]{"userId", "isGPS", "platform", "deviceId"}) {
					beat.addProperty(name, r.header(name) == null ? null : URLDecoder.decode(r.header(name), "UTF-8"));
				}
				heartbeats.add(beat);
				JsonObject status = new JsonObject();
				status.addProperty("status", user(s, r.header("userId") == null ? null : beat.get("userId").getAsString()) ? 1 : 0);
				Reply reply = Reply.ok(status.toString());
				return Reply.text(URLEncoder.encode(new String(reply.body, StandardCharsets.UTF_8), "UTF-8"));
			}
		});

		s.route(REPAIR_PATH, r -> {
			if (!"upAppTracklog".equals(r.param("method"))) {
				return Reply.error("0", "unknown method " + r.param("method"));
			}
			synchronized (s.state) {
				if (!user(s, r.param("userId"))) {
					return Reply.error("0", "unknown user " + r.param("userId"));
				}
				Gson gson = new Gson();
				for (JsonElement tag : gson.fromJson(r.param("content"), JsonArray.class)) {
					JsonObject t = tag.getAsJsonObject();
					if ("REPAIR_LOCATION".equals(t.get("tagName").getAsString())) {
						for (JsonElement e : gson.fromJson(t.get("tagNote").getAsString(), JsonArray.class)) {
							e.getAsJsonObject().addProperty("userId", r.param("userId"));
							repaired.add(e);
						}
					}
				}
				return Reply.ok("success");
			}
		});
	}

	/** The org whose auth key signs apiKey, or null. */
	private static String orgOf(StandInServer s, String apiKey) throws Exception {
		for (JsonElement e : s.state.getAsJsonArray("lbsOrgs")) {
			JsonObject o = e.getAsJsonObject();
			if (signed(apiKey, o.get("orgId").getAsString(), o.get("authKey").getAsString())) {
				return o.get("orgId").getAsString();
			}
		}
		return null;
	}

	/** Whether apiKey is Base64(org + yyyyMMddHHmmss) + md5(yyyyMMddHHmmss + key), as RequestSigner signs (the upgrade service too). */
	static boolean signed(String apiKey, String org, String key) throws Exception {
		if (apiKey == null || apiKey.length() <= 32) {
			return false;
		}
		String data;
		try {
			data = new String(Base64.getMimeDecoder().decode(apiKey.substring(0, apiKey.length() - 32)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return data.startsWith(org) && data.length() == org.length() + 14
				&& md5(data.substring(org.length()) + key).equals(apiKey.substring(apiKey.length() - 32));
	}

	private static boolean user(StandInServer s, String userId) {
		return AccountApi.user(s, userId) != null;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
