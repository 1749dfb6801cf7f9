/*
 * Stand-in for the app's back-end servers: the upgrade service under the meta-data appUpgradeUrl
 * (/upgrade/). It checks the apiKey signature (Base64 of orgid + timestamp, then the MD5 of
 * timestamp + key) against the keys in state "upgrade", compares the client's version code with
 * the latest version of its app type, gives the download address of a version and serves a small
 * placeholder APK. Replies are URL-encoded {"status": ..., "message": ...}.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class UpgradeApi {
	static void register(StandInServer s) {
		s.route("/upgrade/checkAppVersion", r -> {
			JsonObject up = s.state.getAsJsonObject("upgrade");
			if (!signed(up, r.header("apiKey"))) {
				return reply("0", error("签名校验失败"));
			}
			JsonObject latest = null;
			for (JsonElement e : up.getAsJsonArray("versions")) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("appType").getAsString().equals(r.param("appType"))
						&& (latest == null || v.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt())) {
					latest = v;
				}
			}
			if (latest == null) {
				return reply("0", error("未知的应用类型"));
			}
			JsonObject m = new JsonObject();
			for (String k : new String[]{"appname", "appversionname", "appversionid", "isforce", "remark"}) {
				m.add(k, latest.get(k));
			}
			m.addProperty("isupdate", Integer.parseInt(r.param("versionCode")) < latest.get("versionCode").getAsInt() ? "TRUE" : "FALSE");
			return reply("1", m);
		});

		s.route("/upgrade/downloadAppVersion", r -> {
			if (!signed(s.state.getAsJsonObject("upgrade"), r.header("apiKey"))) {
				return reply("0", error("签名校验失败"));
			}
			if (version(s, r.param("appVersionId")) == null) {
				return reply("0", error("版本不存在"));
			}
			JsonObject m = new JsonObject();
			m.addProperty("fileUrl", r.base() + "upgrade/file?appVersionId=" + r.param("appVersionId"));
			return reply("1", m);
		});

		s.route("/upgrade/file", r -> {
			JsonObject v = version(s, r.param("appVersionId"));
			if (v == null) {
				return Reply.raw(404, "text/plain", new byte[0]);
			}
			String apk = "placeholder APK " + v.get("appname").getAsString() + " " + v.get("appversionname").getAsString();
			return Reply.raw(200, "application/vnd.android.package-archive", apk.getBytes(StandardCharsets.UTF_8));
		});
	}

	private static JsonObject version(StandInServer s, String appVersionId) {
		for (JsonElement e : s.state.getAsJsonObject("upgrade").getAsJsonArray("versions")) {
			if (e.getAsJsonObject().get("appversionid").getAsString().equals(appVersionId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean signed(JsonObject up, String apiKey) throws Exception {
		return LbsApi.signed(apiKey, up.get("orgid").getAsString(), up.get("key").getAsString());
	}

	private static JsonObject error(String msg) {
		JsonObject e = new JsonObject();
		e.addProperty("code", "0");
		e.addProperty("msg", msg);
		return e;
	}

	private static Reply reply(String status, JsonObject message) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.add("message", message);
		return Reply.text(URLEncoder.encode(o.toString(), "UTF-8"));
	}
}
