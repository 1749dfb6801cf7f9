/*
 * Stand-in for the app's back-end servers: the Scan endpoints. Receive, ship and continuous scans of
 * the orders (recorded in state "scanRecords"), the receive task sessions a receive scan creates
 * (added to the message centre's "messageSessions"; getSessionById answers them with the session
 * object, remoteCommit checks the received count), the picture upload, the order page a ship reply
 * links to and the task icons. The icons go out as application/octet-stream: for that type the
 * JVM's URL.getContent() hands the app the stream that Android's does, where for image/* it would
 * hand an image source instead.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class ScanApi {
	static final String BASE = "/pages/WlLocationV2/";

	static void register(StandInServer s) {
		JsonArray records = new JsonArray();
		s.state.add("scanRecords", records);
		JsonObject images = new JsonObject();
		s.state.add("attachments", images);

		s.route(BASE + "locationScan.56linked", r -> {
			synchronized (s.state) {
				return scan(s, r, records, false);
			}
		});
		s.route(BASE + "locationSeriesScan.56linked", r -> {
			synchronized (s.state) {
				return scan(s, r, records, true);
			}
		});

		// getSessionById and remoteCommit of the receive tasks; other methods and sessions go on.
		StandInServer.Handler remote = s.routeOf(StandInServer.REMOTE_PATH);
		s.route(StandInServer.REMOTE_PATH, r -> {
			synchronized (s.state) {
				if ("getSessionById".equals(r.param("method")) && session(s, r.param("sessionId")) != null) {
					// One object, so that each task keeps its session id (JSONUtils.getDMessageSessionList).
					return Reply.ok(session(s, r.param("sessionId")));
				}
				if ("remoteCommit".equals(r.param("method"))) {
					JsonObject data = new Gson().fromJson(r.param("data"), JsonObject.class);
					for (JsonElement e : s.state.getAsJsonArray("messageSessions")) {
						for (JsonElement m : e.getAsJsonObject().getAsJsonArray("messages")) {
							if (m.getAsJsonObject().has("orderDetailId") && data.has("messageId")
									&& m.getAsJsonObject().get("messageId").getAsLong() == data.get("messageId").getAsLong()) {
								return commit(s, e.getAsJsonObject(), m.getAsJsonObject(), values(data), records);
							}
						}
					}
				}
			}
			return remote.handle(r);
		});

		s.route("/pages/WlCommonV2/updateAttachment.56linked", r -> {
			byte[] image = r.files.get("image0");
			if (image == null || image.length == 0) {
				return Reply.error("0", "没有图片");
			}
			String name = "att" + (images.size() + 1);
			images.addProperty(name, image.length);
			ATTACHMENTS.put(name, image);
			s.route("/attachment/" + name + ".jpg", a -> Reply.raw(200, "image/jpeg", ATTACHMENTS.get(name)));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("url", r.base() + "attachment/" + name + ".jpg");
			List<String> list = new ArrayList<>();
			list.add(name);
			m.put("list", list);
			return Reply.ok(m);
		});

		// The order page that a ship reply links to: the order and its lines.
		s.route("/pages/order.html", r -> {
			JsonObject order = SortApi.findOrder(orders(s), r.param("code"), null);
			if (order == null) {
				return Reply.raw(404, "text/html;charset=UTF-8", "订单不存在".getBytes(StandardCharsets.UTF_8));
			}
			StringBuilder page = new StringBuilder("<html><body><h3>" + order.get("code").getAsString() + " "
					+ order.get("customerName").getAsString() + "</h3>");
			for (JsonObject d : SortApi.lines(order)) {
				page.append("<p>").append(d.get("productName").getAsString()).append(" ").append(d.get("qwv").getAsString()).append("</p>");
			}
			return Reply.raw(200, "text/html;charset=UTF-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		});

		// Task icons: webUrl + "drawable/" + name + ".png", one plain colour each.
		JsonObject icons = s.state.getAsJsonObject("scanIcons");
		for (Map.Entry<String, JsonElement> icon : icons.entrySet()) {
			byte[] png = png(Integer.parseInt(icon.getValue().getAsString(), 16));
			s.route("/drawable/" + icon.getKey() + ".png", a -> Reply.raw(200, "application/octet-stream", png));
		}
	}

	private static final Map<String, byte[]> ATTACHMENTS = new LinkedHashMap<>();

	private static Reply scan(StandInServer s, Req r, JsonArray records, boolean series) {
		String code = r.param("scanCode");
		String group = r.param("group");
		Map<String, String> values = values(new Gson().fromJson(r.param("umessage"), JsonObject.class));
		JsonObject order = SortApi.findOrder(orders(s), code, r.param("locationId"));
		JsonObject box = null;
		if (order == null) {
			for (JsonObject o : orders(s)) {
				for (JsonElement d : o.getAsJsonArray("details")) {
					if (d.getAsJsonObject().get("boxNo").getAsString().equals(code)) {
						order = o;
						box = d.getAsJsonObject();
					}
				}
			}
		}
		if (order == null || (box != null && !series)) {
			return Reply.error("0", "单号" + code + "不存在");
		}
		String orderCode = order.get("code").getAsString();
		boolean shipForm = "SHIP".equals(group) && order.has("shipForm") && order.get("shipForm").getAsBoolean();
		// From the scan screens (not from the form that a "-1" reply opens).
		boolean fromScreen = series || !"SHIP".equals(group) || "SHIP_UI".equals(r.param("shipUI"));
		Map<String, Object> m = new LinkedHashMap<>();
		if (box != null) {
			// A box code names one line: the reply shows its order instead of counting it.
			m.put("beMore", true);
			m.put("code", orderCode);
			m.put("relateBill1", order.get("relateBill1").getAsString());
			m.put("customerName", order.get("customerName").getAsString());
			m.put("vehicleNo", order.get("vehicleNo").getAsString());
			m.put("description", "箱号" + code + "属于订单" + orderCode);
			m.put("kpiDescription", "共" + order.getAsJsonArray("details").size() + "箱");
			m.put("orderDetail1", box.get("productName").getAsString() + " " + box.get("qwv").getAsString());
			return Reply.ok(m);
		}
		if ("SHIP".equals(group) && fromScreen && !series && !received(order, records) && !"1".equals(r.param("confim"))) {
			return Reply.special("202", "订单" + orderCode + "尚未收货，确认发货吗？");
		}
		if (shipForm && fromScreen) {
			JsonObject form = new JsonObject();
			form.addProperty("messageId", "-1");
			form.addProperty("title", "发货 " + orderCode);
			form.add("uis", s.state.get("shipForm"));
			return Reply.ok(form);
		}
		if (series && "RECEIVE".equals(group) && order.getAsJsonArray("details").size() > 1) {
			m.put("beReturn", true);
			m.put("orderId", order.get("id").getAsString());
			return Reply.ok(m);
		}
		JsonObject rec = new JsonObject();
		rec.addProperty("scanCode", orderCode);
		rec.addProperty("group", group);
		rec.addProperty("mode", series ? "series" : "single");
		rec.addProperty("userId", r.param("userId"));
		rec.add("values", new Gson().toJsonTree(values));
		rec.addProperty("time", System.currentTimeMillis());
		records.add(rec);
		if (series) {
			int items = 0;
			for (JsonElement d : order.getAsJsonArray("details")) {
				items += d.getAsJsonObject().get("qwv").getAsInt();
			}
			m.put("messageId", "");
			m.put("beMore", "");
			m.put("beReturn", false);
			m.put("orderNum", "1");
			m.put("detailNum", String.valueOf(items));
			return Reply.ok(m);
		}
		if ("SHIP".equals(group)) {
			return Reply.ok("订单" + orderCode + "发货成功<br/>客户：" + order.get("customerName").getAsString()
					+ "<br/>车牌：" + (values.containsKey("车牌号") ? values.get("车牌号") : order.get("vehicleNo").getAsString())
					+ "<br/><a href=\"" + r.base() + "pages/order.html?code=" + orderCode + "\">订单详情</a>");
		}
		JsonObject session = receiveSession(s, order, r.param("userId"));
		m.put("message", session.get("sessionId").getAsString());
		return Reply.ok(m);
	}

	/** The open receive session of an order, or a new one with a task for each of its lines. */
	private static JsonObject receiveSession(StandInServer s, JsonObject order, String userId) {
		long mid = 0;
		for (JsonElement e : s.state.getAsJsonArray("messageSessions")) {
			JsonObject o = e.getAsJsonObject();
			if (order.get("code").getAsString().equals(o.has("orderCode") ? o.get("orderCode").getAsString() : null)
					&& o.get("userId").getAsString().equals(userId) && "OPEN".equals(o.get("status").getAsString())) {
				return o;
			}
			for (JsonElement m : o.getAsJsonArray("messages")) {
				mid = Math.max(mid, m.getAsJsonObject().get("messageId").getAsLong());
			}
		}
		long now = System.currentTimeMillis();
		JsonObject session = new JsonObject();
		session.addProperty("userId", userId);
		session.addProperty("title", "收货 " + order.get("code").getAsString());
		session.addProperty("name", order.get("customerName").getAsString());
		session.addProperty("imageName", "notice");
		session.addProperty("status", "OPEN");
		session.addProperty("pushStatus", "PUSH");
		session.addProperty("content", "订单" + order.get("code").getAsString() + "待收货");
		session.addProperty("beEternal", false);
		session.addProperty("orderCode", order.get("code").getAsString());
		JsonArray messages = new JsonArray();
		for (JsonElement d : order.getAsJsonArray("details")) {
			JsonObject line = d.getAsJsonObject();
			JsonObject task = new JsonObject();
			task.addProperty("messageId", Math.max(mid, 100000) + messages.size() + 1);
			task.addProperty("title", "收货 " + line.get("productName").getAsString());
			task.addProperty("type", "1");
			task.addProperty("imageName", "receive");
			task.addProperty("message", line.get("productName").getAsString() + " 应收" + line.get("qwv").getAsString() + "件<br/>箱号：" + line.get("boxNo").getAsString());
			task.addProperty("validTime", now + 86400000L);
			task.addProperty("createTime", now);
			task.addProperty("status", "OPEN");
			task.add("uis", s.state.get("receiveForm").deepCopy());
			task.add("orderDetailId", line.get("orderDetailId"));
			task.add("qwv", line.get("qwv"));
			messages.add(task);
		}
		session.add("messages", messages);
		session.addProperty("messageNum", String.valueOf(messages.size()));
		MessageApi.addSession(s, session);
		return session;
	}

	/** A receive task's form: a count other than the line's asks to confirm first ("拦截提醒"). */
	private static Reply commit(StandInServer s, JsonObject session, JsonObject task, Map<String, String> values, JsonArray records) {
		if ("FINISH".equals(task.get("status").getAsString())) {
			return Reply.error("0", "任务已完成");
		}
		String count = values.get("实收件数");
		if (count != null && Double.parseDouble(count) != task.get("qwv").getAsDouble() && !"1".equals(values.get("拦截提醒"))) {
			return Reply.special("202", "实收" + count + "件，应收" + task.get("qwv").getAsString() + "件，确认提交吗？");
		}
		long now = System.currentTimeMillis();
		for (JsonElement u : task.getAsJsonArray("uis")) {
			JsonObject ui = u.getAsJsonObject();
			if (values.containsKey(ui.get("name").getAsString())) {
				ui.addProperty("value", values.get(ui.get("name").getAsString()));
			}
		}
		task.addProperty("status", "FINISH");
		task.addProperty("finishTime", now);
		int open = 0;
		for (JsonElement m : session.getAsJsonArray("messages")) {
			open += "FINISH".equals(m.getAsJsonObject().get("status").getAsString()) ? 0 : 1;
		}
		boolean all = open == 0;
		session.addProperty("status", all ? "FINISH" : "OPEN");
		session.addProperty("messageNum", String.valueOf(open));
		session.addProperty("updateTime", now);
		JsonObject rec = new JsonObject();
		rec.addProperty("scanCode", session.get("orderCode").getAsString());
		rec.addProperty("group", "RECEIVE");
		rec.addProperty("mode", "task");
		rec.add("orderDetailId", task.get("orderDetailId"));
		rec.add("values", new Gson().toJsonTree(values));
		rec.addProperty("time", now);
		records.add(rec);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("sessionId", session.get("sessionId").getAsLong());
		m.put("messageId", task.get("messageId").getAsLong());
		m.put("status", all ? "1" : "0");
		m.put("messageStatus", "1");
		m.put("message", "收货成功");
		return Reply.ok(m);
	}

	/** An order counts as received once a receive scan or a receive task of it is recorded. */
	private static boolean received(JsonObject order, JsonArray records) {
		if (order.has("received") && order.get("received").getAsBoolean()) {
			return true;
		}
		for (JsonElement e : records) {
			JsonObject rec = e.getAsJsonObject();
			if ("RECEIVE".equals(rec.get("group").getAsString()) && order.get("code").getAsString().equals(rec.get("scanCode").getAsString())
					&& !"single".equals(rec.get("mode").getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject session(StandInServer s, String id) {
		for (JsonElement e : s.state.getAsJsonArray("messageSessions")) {
			if (e.getAsJsonObject().has("orderCode") && e.getAsJsonObject().get("sessionId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The orders of the seed and of the scan seed. */
	static List<JsonObject> orders(StandInServer s) {
		List<JsonObject> out = new ArrayList<>();
		for (String key : new String[] {"orders", "scanOrders"}) {
			for (JsonElement e : s.state.getAsJsonArray(key)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** The UMessage entries by name. */
	private static Map<String, String> values(JsonObject umessage) {
		Map<String, String> values = new LinkedHashMap<>();
		if (umessage != null && umessage.has("uis")) {
			for (JsonElement u : umessage.getAsJsonArray("uis")) {
				JsonObject ui = u.getAsJsonObject();
				values.put(ui.get("name").getAsString(), ui.has("value") ? ui.get("value").getAsString() : "");
			}
		}
		return values;
	}

	private static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
