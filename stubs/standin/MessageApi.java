/*
 * Stand-in for the app's back-end servers: the message centre. Sessions (each with its messages)
 * live in state "messageSessions" (seeded notices; the scanning area adds task sessions there with
 * addSession); deletions the server still has to tell a client about live in "messageDeletes".
 * pullSessionList pages sessions by updateTime, updateReceiveMessage records what the client got,
 * and the remote methods finish, delete, page messages, commit a message and look a session up.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MessageApi {
	static final String BASE = "/pages/WlMessageV2/";
	static final int PAGE = 10;

	static void register(StandInServer s) {
		if (!s.state.has("messageSessions")) {
			s.state.add("messageSessions", new JsonArray());
		}
		if (!s.state.has("messageDeletes")) {
			s.state.add("messageDeletes", new JsonArray());
		}

		// DOWN: the newest page, or what changed after timestamp; UP: the page older than timestamp.
		s.route(BASE + "pullSessionList.56linked", r -> {
			synchronized (s.state) {
				String user = r.param("userId");
				long stamp = r.param("timestamp") == null || r.param("timestamp").isEmpty() ? 0 : Long.parseLong(r.param("timestamp"));
				boolean up = "UP".equals(r.param("type"));
				List<JsonObject> found = new ArrayList<>();
				for (JsonElement e : s.state.getAsJsonArray("messageSessions")) {
					JsonObject o = e.getAsJsonObject();
					long t = o.get("updateTime").getAsLong();
					if (o.get("userId").getAsString().equals(user) && (stamp == 0 || (up ? t < stamp : t > stamp))) {
						found.add(o);
					}
				}
				found.sort(Comparator.comparingLong((JsonObject o) -> o.get("updateTime").getAsLong()).reversed());
				JsonArray dels = new JsonArray();
				for (JsonElement e : s.state.getAsJsonArray("messageDeletes")) {
					if (e.getAsJsonObject().get("userId").getAsString().equals(user)) {
						dels.add(e);
					}
				}
				Map<String, Object> m = new HashMap<>();
				// Each pulled session carries its newest message only; the rest come page by page.
				JsonArray page = new JsonArray();
				for (JsonObject o : found.subList(0, Math.min(PAGE, found.size()))) {
					JsonObject p = o.deepCopy();
					p.add("messages", newest(o));
					page.add(p);
				}
				m.put("pullSessionList", page);
				m.put("delMessageList", dels);
				return Reply.ok(m);
			}
		});

		s.route(BASE + "updateReceiveMessage.56linked", r -> {
			synchronized (s.state) {
				for (String id : ids(r.param("sessionIds"))) {
					JsonObject o = session(s, Long.parseLong(id));
					if (o != null) {
						o.addProperty("pushStatus", "PUSH");
					}
				}
				List<String> tasks = ids(r.param("taskIds"));
				for (Iterator<JsonElement> it = s.state.getAsJsonArray("messageDeletes").iterator(); it.hasNext(); ) {
					JsonObject t = it.next().getAsJsonObject();
					if (t.get("userId").getAsString().equals(r.param("userId")) && tasks.contains(t.get("taskId").getAsString())) {
						it.remove();
					}
				}
				return Reply.ok("");
			}
		});

		s.remote("finishNoticeSessionByIds", r -> {
			synchronized (s.state) {
				for (String id : ids(r.param("ids"))) {
					JsonObject o = session(s, Long.parseLong(id));
					if (o == null || !o.get("userId").getAsString().equals(r.param("userId"))) {
						return Reply.error("0", "会话不存在：" + id);
					}
					o.addProperty("status", "FINISH");
					o.addProperty("messageNum", "0");
					for (JsonElement m : o.getAsJsonArray("messages")) {
						m.getAsJsonObject().addProperty("status", "FINISH");
					}
				}
				return Reply.ok("处理成功");
			}
		});

		s.remote("deleteSessionByIds", r -> {
			synchronized (s.state) {
				List<String> ids = ids(r.param("ids"));
				int before = s.state.getAsJsonArray("messageSessions").size();
				for (Iterator<JsonElement> it = s.state.getAsJsonArray("messageSessions").iterator(); it.hasNext(); ) {
					JsonObject o = it.next().getAsJsonObject();
					if (o.get("userId").getAsString().equals(r.param("userId")) && ids.contains(o.get("sessionId").getAsString())) {
						it.remove();
					}
				}
				if (before - s.state.getAsJsonArray("messageSessions").size() != ids.size()) {
					return Reply.error("0", "会话不存在");
				}
				return Reply.ok("删除成功");
			}
		});

		// Messages newest first, PAGE a page, pageNo counted from 0.
		s.remote("getMessageBySessionId", r -> {
			synchronized (s.state) {
				JsonObject o = session(s, Long.parseLong(r.param("sessionId")));
				if (o == null) {
					return Reply.error("0", "会话不存在");
				}
				List<JsonObject> all = new ArrayList<>();
				for (JsonElement m : o.getAsJsonArray("messages")) {
					all.add(m.getAsJsonObject());
				}
				all.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
				int from = Math.min(all.size(), Integer.parseInt(r.param("pageNo")) * PAGE);
				Map<String, Object> m = new HashMap<>();
				m.put("messages", new Gson().toJsonTree(all.subList(from, Math.min(all.size(), from + PAGE))));
				return Reply.ok(m);
			}
		});

		// data is a UMessage {messageId, uis:[{type,name,value}], button}: the user's message is finished
		// with the submitted values, and the session with it once all its messages are.
		s.remote("remoteCommit", r -> {
			synchronized (s.state) {
				JsonObject data = new Gson().fromJson(r.param("data"), JsonObject.class);
				long messageId = data.get("messageId").getAsLong();
				for (JsonElement e : s.state.getAsJsonArray("messageSessions")) {
					JsonObject o = e.getAsJsonObject();
					if (!o.get("userId").getAsString().equals(r.param("userId"))) {
						continue;
					}
					boolean allDone = true;
					JsonObject hit = null;
					for (JsonElement me : o.getAsJsonArray("messages")) {
						JsonObject m = me.getAsJsonObject();
						if (m.get("messageId").getAsLong() == messageId) {
							hit = m;
							m.addProperty("status", "FINISH");
							m.addProperty("finishTime", System.currentTimeMillis());
							if (data.has("uis")) {
								m.add("uis", data.get("uis"));
							}
						}
						allDone &= "FINISH".equals(m.get("status").getAsString());
					}
					if (hit != null) {
						if (allDone) {
							o.addProperty("status", "FINISH");
						}
						o.addProperty("messageNum", String.valueOf(unfinished(o)));
						Map<String, Object> st = new HashMap<>();
						st.put("sessionId", o.get("sessionId").getAsLong());
						st.put("messageId", messageId);
						st.put("status", allDone ? "1" : "0");
						st.put("messageStatus", "1");
						st.put("message", "提交成功");
						return Reply.ok(st);
					}
				}
				return Reply.error("0", "消息不存在");
			}
		});

		s.remote("getSessionById", r -> {
			synchronized (s.state) {
				JsonObject o = session(s, Long.parseLong(r.param("sessionId")));
				if (o == null || !o.get("userId").getAsString().equals(r.param("userId"))) {
					return Reply.error("0", "会话不存在");
				}
				JsonArray a = new JsonArray();
				a.add(o);
				return Reply.ok(a);
			}
		});
	}

	/** Adds a session for its userId (a task session from a scan, say) and returns its new id. */
	static long addSession(StandInServer s, JsonObject session) {
		synchronized (s.state) {
			long id = 1000;
			for (JsonElement e : s.state.getAsJsonArray("messageSessions")) {
				id = Math.max(id, e.getAsJsonObject().get("sessionId").getAsLong());
			}
			session.addProperty("sessionId", id + 1);
			session.addProperty("updateTime", System.currentTimeMillis());
			if (!session.has("messages")) {
				session.add("messages", new JsonArray());
			}
			s.state.getAsJsonArray("messageSessions").add(session);
			return id + 1;
		}
	}

	static JsonObject session(StandInServer s, long id) {
		for (JsonElement e : s.state.getAsJsonArray("messageSessions")) {
			if (e.getAsJsonObject().get("sessionId").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray newest(JsonObject o) {
		JsonArray a = new JsonArray();
		JsonObject last = null;
		for (JsonElement m : o.getAsJsonArray("messages")) {
			if (last == null || m.getAsJsonObject().get("createTime").getAsLong() > last.get("createTime").getAsLong()) {
				last = m.getAsJsonObject();
			}
		}
		if (last != null) {
			a.add(last);
		}
		return a;
	}

	private static int unfinished(JsonObject o) {
		int n = 0;
		for (JsonElement m : o.getAsJsonArray("messages")) {
			n += "FINISH".equals(m.getAsJsonObject().get("status").getAsString()) ? 0 : 1;
		}
		return n;
	}

	private static List<String> ids(String list) {
		return list == null || list.isEmpty() ? new ArrayList<>() : Arrays.asList(list.split(","));
	}
}
