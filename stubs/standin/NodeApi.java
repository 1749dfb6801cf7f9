/*
 * Stand-in for the app's back-end servers: the Node endpoints. The node menu of a warehouse, node
 * scans (recorded in state; a node with form fields first asks for them, "LOAD_END" sends an order
 * with open lines to its lines, an order shows its summary, a vehicle its driver from "drivers"),
 * the order lines and their loading form, and binding box codes to orders.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class NodeApi {
	static final String BASE = "/pages/WlLocationV2/";

	static void register(StandInServer s) {
		JsonArray scans = new JsonArray();
		JsonObject done = new JsonObject();
		JsonObject bindings = new JsonObject();
		s.state.add("nodeScans", scans);
		s.state.add("detailDone", done);
		s.state.add("boxBindings", bindings);

		s.route(BASE + "getLocationNodeList.56linked", r -> {
			JsonArray groups = new JsonArray();
			for (JsonElement g : s.state.getAsJsonArray("nodeGroups")) {
				if (g.getAsJsonObject().get("wId").getAsString().equals(r.param("locationId"))) {
					groups.add(g);
				}
			}
			return Reply.ok(groups);
		});

		// The scan path is shared with the receive and ship scans: other groups go to their handler.
		String scanPath = BASE + "locationScan.56linked";
		StandInServer.Handler others = s.routeOf(scanPath);
		s.route(scanPath, r -> {
			JsonObject view = view(s, r.param("group"), r.param("operationType"));
			if (view == null) {
				return others != null ? others.handle(r) : Reply.error("0", "未知节点");
			}
			synchronized (s.state) {
				return nodeScan(s, r, view, scans, done);
			}
		});

		s.route(BASE + "queryOrderDetailList.56linked", r -> {
			synchronized (s.state) {
				for (JsonObject e : ScanApi.orders(s)) {
					if (e.get("id").getAsString().equals(r.param("id"))) {
						JsonArray result = new JsonArray();
						for (JsonObject d : SortApi.lines(e)) {
							JsonObject o = new JsonObject();
							o.add("orderDetailId", d.get("orderDetailId"));
							o.add("productCode", d.get("productCode"));
							o.add("productName", d.get("productName"));
							o.add("qwvOrderDetail", d.get("qwv"));
							o.add("boxNo", d.get("boxNo"));
							o.addProperty("status", done.has(d.get("orderDetailId").getAsString()) ? "1" : "0");
							result.add(o);
						}
						JsonObject m = new JsonObject();
						m.add("result", result);
						return Reply.ok(m);
					}
				}
				return Reply.error("0", "订单不存在");
			}
		});

		s.route(BASE + "getLocationUI.56linked", r -> {
			JsonObject line = SortApi.detail(s, r.param("id"));
			if (line == null) {
				return Reply.error("0", "订单明细不存在");
			}
			JsonObject m = new JsonObject();
			m.addProperty("messageId", -1);
			m.addProperty("title", line.get("productName").getAsString());
			m.add("uis", s.state.get("detailForm"));
			return Reply.ok(m);
		});

		s.route(BASE + "warehouseScanByDetailId.56linked", r -> {
			synchronized (s.state) {
				JsonObject line = SortApi.detail(s, r.param("id"));
				if (line == null) {
					return Reply.error("0", "订单明细不存在");
				}
				done.add(r.param("id"), new Gson().fromJson(r.param("uimessage"), JsonObject.class));
				return Reply.ok(line.get("productName").getAsString() + "装货完成");
			}
		});

		s.route(BASE + "checkExistsOrder.56linked", r -> SortApi.findOrder(s, r.param("scanCode"), r.param("locationId")) == null
				? Reply.error("0", "订单" + r.param("scanCode") + "不存在") : Reply.ok("订单存在"));

		s.route(BASE + "bindOrderBoxNo.56linked", r -> {
			synchronized (s.state) {
				JsonObject order = SortApi.findOrder(s, r.param("scanCode"), r.param("locationId"));
				if (order == null) {
					return Reply.error("0", "订单" + r.param("scanCode") + "不存在");
				}
				String box = r.param("boxNo");
				if (box == null || box.isEmpty()) {
					return Reply.error("0", "箱号不能为空");
				}
				if (bindings.has(box)) {
					return Reply.error("0", "箱号" + box + "已绑定订单" + bindings.get(box).getAsString());
				}
				bindings.addProperty(box, order.get("code").getAsString());
				return Reply.ok("箱号绑定成功");
			}
		});
	}

	private static Reply nodeScan(StandInServer s, Req r, JsonObject view, JsonArray scans, JsonObject done) {
		String code = r.param("scanCode");
		JsonObject um = new Gson().fromJson(r.param("umessage"), JsonObject.class);
		Map<String, String> values = new LinkedHashMap<>();
		for (JsonElement u : um.getAsJsonArray("uis")) {
			JsonObject ui = u.getAsJsonObject();
			values.put(ui.get("name").getAsString(), ui.has("value") ? ui.get("value").getAsString() : "");
		}
		JsonArray form = view.has("uis") ? view.getAsJsonArray("uis") : new JsonArray();
		JsonObject order = SortApi.findOrder(s, code, r.param("locationId"));
		JsonObject vehicle = null;
		for (JsonElement v : s.state.getAsJsonArray("drivers")) {
			if (v.getAsJsonObject().get("vehicleNo").getAsString().equals(code)) {
				vehicle = v.getAsJsonObject();
			}
		}
		if (order == null && vehicle == null) {
			return Reply.error("0", "单号" + code + "不存在");
		}
		// A node with form fields asks for them first: the reply is the form, with messageId -1.
		for (JsonElement f : form) {
			JsonObject ui = f.getAsJsonObject();
			if (!ui.get("type").getAsString().matches("b|ub|lb|lbi|hide") && !values.containsKey(ui.get("name").getAsString())) {
				JsonObject m = new JsonObject();
				m.addProperty("messageId", "-1");
				m.addProperty("title", view.get("title").getAsString());
				m.add("uis", form);
				return Reply.ok(m);
			}
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JsonObject scan = new JsonObject();
		scan.addProperty("scanCode", code);
		scan.addProperty("group", r.param("group"));
		scan.addProperty("operationType", r.param("operationType"));
		scan.addProperty("userId", r.param("userId"));
		scan.add("values", new Gson().toJsonTree(values));
		scan.addProperty("time", now);
		scans.add(scan);
		Map<String, Object> m = new LinkedHashMap<>();
		if (vehicle != null) {
			m.put("driverName", vehicle.get("name").getAsString());
			m.put("mobileTel", vehicle.get("mobileTel").getAsString());
			m.put("vehicleNo", vehicle.get("vehicleNo").getAsString());
			m.put("dateStr", now);
			return Reply.ok(m);
		}
		int open = 0;
		int n = 0;
		for (JsonObject d : SortApi.lines(order)) {
			open += done.has(d.get("orderDetailId").getAsString()) ? 0 : 1;
			if (n < 3) {
				m.put("orderDetail" + ++n, d.get("productName").getAsString() + " " + d.get("qwv").getAsString());
			}
		}
		if ("LOAD_END".equals(view.get("operationType").getAsString()) && open > 0) {
			m.clear();
			m.put("beReturn", true);
			m.put("orderId", order.get("id").getAsString());
			return Reply.ok(m);
		}
		m.put("beMore", true);
		m.put("code", order.get("code").getAsString());
		m.put("relateBill1", order.get("relateBill1").getAsString());
		m.put("customerName", order.get("customerName").getAsString());
		m.put("vehicleNo", order.get("vehicleNo").getAsString());
		m.put("description", view.get("title").getAsString() + " " + now);
		m.put("kpiDescription", "未完成明细: " + open);
		return Reply.ok(m);
	}

	/** The node view of a group code and operation type, or null when the group is not a node group. */
	private static JsonObject view(StandInServer s, String group, String operationType) {
		for (JsonElement g : s.state.getAsJsonArray("nodeGroups")) {
			if (g.getAsJsonObject().get("code").getAsString().equals(group)) {
				for (JsonElement v : g.getAsJsonObject().getAsJsonArray("views")) {
					if (v.getAsJsonObject().get("operationType").getAsString().equals(operationType)) {
						return v.getAsJsonObject();
					}
				}
			}
		}
		return null;
	}
}
