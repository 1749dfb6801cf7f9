/*
 * Stand-in for the app's back-end servers: the Sort endpoints. A sorting run is keyed by the
 * app's busiCode: it collects the scanned orders and box labels, and finishing compares the boxes
 * scanned with the orders' boxes. Exceptions registered on the missing lines are kept in state.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SortApi {
	static final String BASE = "/pages/WlLocationV2/";

	static void register(StandInServer s) {
		JsonObject runs = new JsonObject();
		JsonArray exceptions = new JsonArray();
		s.state.add("sortRuns", runs);
		s.state.add("sortExceptions", exceptions);

		s.route(BASE + "locationOrderSorting.56linked", r -> {
			synchronized (s.state) {
				JsonObject order = findOrder(s, r.param("scanCode"), r.param("locationId"));
				if (order == null) {
					return Reply.error("0", "订单" + r.param("scanCode") + "不存在");
				}
				JsonObject run = runs.getAsJsonObject(r.param("busiCode"));
				if (run == null) {
					run = new JsonObject();
					run.add("orders", new JsonArray());
					run.add("boxes", new JsonArray());
					runs.add(r.param("busiCode"), run);
				}
				JsonArray orders = run.getAsJsonArray("orders");
				if (!orders.contains(order.get("id"))) {
					orders.add(order.get("id"));
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("scanNum", String.valueOf(orders.size()));
				m.put("code", order.get("code").getAsString());
				return Reply.ok(m);
			}
		});

		s.route(BASE + "locationOrderDetailSorting.56linked", r -> {
			synchronized (s.state) {
				JsonObject run = runs.getAsJsonObject(r.param("busiCode"));
				if (run == null) {
					return Reply.error("0", "请先扫描订单");
				}
				String box = r.param("scanCode");
				int digits = "ET".equals(r.param("scanMethod")) ? 8 : 18;
				if (box == null || box.length() != digits) {
					return Reply.error("0", "箱码应为" + digits + "位: " + box);
				}
				List<JsonObject> lines = lines(s, run);
				int total = 0;
				boolean inOrder = false;
				for (JsonObject d : lines) {
					if (d.has("boxNo")) {
						total++;
						inOrder |= box.equals(d.get("boxNo").getAsString());
					}
				}
				if (!inOrder) {
					return Reply.error("0", "箱码" + box + "不属于已扫订单");
				}
				JsonArray boxes = run.getAsJsonArray("boxes");
				if (boxes.contains(new Gson().toJsonTree(box))) {
					return Reply.error("0", "箱码" + box + "已扫描");
				}
				boxes.add(box);
				return Reply.ok("箱码" + box + "分拣成功, 已扫" + boxes.size() + "/" + total + "箱");
			}
		});

		s.route(BASE + "locationSortingFinish.56linked", r -> {
			synchronized (s.state) {
				JsonObject run = runs.getAsJsonObject(r.param("busiCode"));
				if (run == null) {
					return Reply.error("0", "请先扫描订单");
				}
				int total = 0;
				for (JsonObject d : lines(s, run)) {
					total += d.has("boxNo") ? 1 : 0;
				}
				int scanned = run.getAsJsonArray("boxes").size();
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("sumBoxNum", String.valueOf(total));
				m.put("scanNum", String.valueOf(scanned));
				m.put("diffNum", String.valueOf(total - scanned));
				return Reply.ok(m);
			}
		});

		// The lines of the run whose box was not scanned: the ones to register an exception on.
		s.route(BASE + "locationSortingFDetail.56linked", r -> {
			synchronized (s.state) {
				JsonObject run = runs.getAsJsonObject(r.param("busiCode"));
				if (run == null) {
					return Reply.error("0", "没有分拣记录");
				}
				JsonArray result = new JsonArray();
				for (JsonObject d : lines(s, run)) {
					if (d.has("boxNo") && !run.getAsJsonArray("boxes").contains(d.get("boxNo"))) {
						JsonObject o = new JsonObject();
						o.add("orderId", d.get("orderId"));
						o.add("orderDetailId", d.get("orderDetailId"));
						o.add("orderCode", d.get("orderCode"));
						o.add("productCode", d.get("productCode"));
						o.add("productName", d.get("productName"));
						o.add("qwv", d.get("qwv"));
						result.add(o);
					}
				}
				JsonObject m = new JsonObject();
				m.add("result", result);
				return Reply.ok(m);
			}
		});

		s.route(BASE + "getLocationSortingUI.56linked", r -> {
			synchronized (s.state) {
				for (JsonElement o : s.state.getAsJsonArray("orders")) {
					if (o.getAsJsonObject().get("id").getAsString().equals(r.param("orderId"))) {
						JsonObject m = new JsonObject();
						m.addProperty("messageId", exceptions.size() + 1000);
						m.add("uis", s.state.get("sortExceptionForm"));
						return Reply.ok(m);
					}
				}
				return Reply.error("0", "订单不存在");
			}
		});

		// "强制签收" must be confirmed: its value "0" gets 202, the confirmed resubmit sends "1".
		s.route(BASE + "getLocationSortingException.56linked", r -> {
			synchronized (s.state) {
				JsonObject line = detail(s, r.param("orderDetailId"));
				if (line == null) {
					return Reply.error("0", "订单明细不存在");
				}
				JsonObject um = new Gson().fromJson(r.param("umessage"), JsonObject.class);
				Map<String, String> values = new LinkedHashMap<>();
				for (JsonElement u : um.getAsJsonArray("uis")) {
					JsonObject ui = u.getAsJsonObject();
					values.put(ui.get("name").getAsString(), ui.has("value") ? ui.get("value").getAsString() : "");
				}
				String button = um.get("button").getAsString();
				if ("强制签收".equals(button) && !"1".equals(values.get("强制签收"))) {
					return Reply.special("202", "明细" + line.get("productName").getAsString() + "将按已扫箱数强制签收, 是否继续?");
				}
				JsonObject e = new JsonObject();
				e.add("orderDetailId", line.get("orderDetailId"));
				e.addProperty("userId", r.param("userId"));
				e.addProperty("button", button);
				e.add("values", new Gson().toJsonTree(values));
				exceptions.add(e);
				return Reply.ok("异常登记成功");
			}
		});
	}

	/** The order of a warehouse by its code or customer code (relateBill1), or null. */
	static JsonObject findOrder(StandInServer s, String code, String wId) {
		return findOrder(s.state.getAsJsonArray("orders"), code, wId);
	}

	/** The same among the given orders. */
	static JsonObject findOrder(Iterable<? extends JsonElement> orders, String code, String wId) {
		for (JsonElement e : orders) {
			JsonObject o = e.getAsJsonObject();
			if ((o.get("code").getAsString().equals(code) || o.get("relateBill1").getAsString().equals(code))
					&& (wId == null || o.get("wId").getAsString().equals(wId))) {
				return o;
			}
		}
		return null;
	}

	/** An order line by its orderDetailId, with its order's id and code added, or null. */
	static JsonObject detail(StandInServer s, String orderDetailId) {
		for (JsonElement e : s.state.getAsJsonArray("orders")) {
			for (JsonObject d : lines(e.getAsJsonObject())) {
				if (d.get("orderDetailId").getAsString().equals(orderDetailId)) {
					return d;
				}
			}
		}
		return null;
	}

	static List<JsonObject> lines(JsonObject order) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement d : order.getAsJsonArray("details")) {
			JsonObject c = d.getAsJsonObject().deepCopy();
			c.add("orderId", order.get("id"));
			c.add("orderCode", order.get("code"));
			out.add(c);
		}
		return out;
	}

	private static List<JsonObject> lines(StandInServer s, JsonObject run) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.state.getAsJsonArray("orders")) {
			if (run.getAsJsonArray("orders").contains(e.getAsJsonObject().get("id"))) {
				out.addAll(lines(e.getAsJsonObject()));
			}
		}
		return out;
	}
}
