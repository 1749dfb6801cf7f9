/*
 * Stand-in for the app's back-end servers: the track-log upload (remote method upAppTracklog).
 * Each event of the uploaded `content` array is stored in state "trackLogs" with the sender's
 * user, device and app data; an unknown user or content that is no array of events is refused.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TrackLogApi {
	static void register(StandInServer s) {
		s.state.add("trackLogs", new JsonArray());
		s.remote("upAppTracklog", r -> {
			synchronized (s.state) {
				boolean known = false;
				for (JsonElement u : s.state.getAsJsonArray("users")) {
					known |= u.getAsJsonObject().get("userId").getAsString().equals(r.param("userId"));
				}
				if (!known) {
					return Reply.error("0", "用户不存在");
				}
				JsonArray events;
				try {
					events = new Gson().fromJson(r.param("content"), JsonArray.class);
				} catch (RuntimeException e) {
					events = null;
				}
				if (events == null) {
					return Reply.error("0", "日志内容有误");
				}
				for (JsonElement e : events) {
					JsonObject log = e.getAsJsonObject().deepCopy();
					for (String k : new String[]{"userId", "appType", "appVersion", "serialNo", "platformType", "deviceOSVer", "createTime"}) {
						log.addProperty(k, r.param(k));
					}
					s.state.getAsJsonArray("trackLogs").add(log);
				}
				return Reply.ok("上传成功");
			}
		});
	}
}
