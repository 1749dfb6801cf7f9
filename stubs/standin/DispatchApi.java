/*
 * Stand-in for the app's back-end servers: the Dispatch endpoints. Shipments (调度单) belong to a
 * company and hold order ids from "orders"; a busi user lists them, adds and removes orders,
 * confirms (生效) or cancels (取消) them. Drivers and their vehicles are looked up and stored,
 * with the photos of a multipart store counted.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DispatchApi {
	static final String SHIPMENT = "/pages/WlShipmentV2/";
	static final String ORDER = "/pages/WlOrderV2/";
	static final String DRIVER = "/pages/WlDriverV2/";

	static void register(StandInServer s) {
		s.route(SHIPMENT + "list.56linked", r -> {
			synchronized (s.state) {
				if (!isBusiUser(s, r.param("userId"))) {
					return Reply.error("0", "非业务人员,不能调度");
				}
				List<Map<String, Object>> list = new ArrayList<>();
				for (JsonElement e : s.state.getAsJsonArray("shipments")) {
					JsonObject sh = e.getAsJsonObject();
					if (sh.get("companyId").getAsString().equals(r.param("companyId")) && !"取消".equals(sh.get("status").getAsString())) {
						Map<String, Object> m = new LinkedHashMap<>();
						for (String k : new String[] {"wlId", "id", "driverName", "code", "vehicleNo", "vehicleType", "mobileTel", "status", "busiGroup"}) {
							m.put(k, sh.get(k).getAsString());
						}
						Set<String> cities = new HashSet<>();
						for (JsonObject o : orders(s, sh)) {
							cities.add(o.get("toCity").getAsString());
						}
						m.put("point", String.valueOf(cities.size()));
						m.put("orderNum", String.valueOf(sh.getAsJsonArray("orders").size()));
						list.add(m);
					}
				}
				return Reply.ok(list);
			}
		});

		s.route(SHIPMENT + "queryById.56linked", r -> {
			synchronized (s.state) {
				JsonObject sh = shipment(s, r);
				if (sh == null) {
					return Reply.error("0", "调度单不存在");
				}
				Map<String, Object> m = new LinkedHashMap<>();
				for (String k : new String[] {"id", "status", "busiGroup", "code"}) {
					m.put(k, sh.get(k).getAsString());
				}
				List<Map<String, String>> list = new ArrayList<>();
				for (JsonObject o : orders(s, sh)) {
					Map<String, String> om = new LinkedHashMap<>();
					for (String k : new String[] {"id", "code", "relateBill1", "toProvince", "toCity", "toAddress"}) {
						om.put(k, o.get(k).getAsString());
					}
					list.add(om);
				}
				m.put("orders", list);
				return Reply.ok(m);
			}
		});

		s.route(SHIPMENT + "confirmShipment.56linked", r -> {
			synchronized (s.state) {
				JsonObject sh = shipment(s, r);
				if (sh == null || !"新建".equals(sh.get("status").getAsString())) {
					return Reply.error("0", "调度单不能确认");
				}
				sh.addProperty("status", "生效");
				return Reply.ok("调度单" + sh.get("code").getAsString() + "已生效");
			}
		});

		s.route(SHIPMENT + "cancelShipment.56linked", r -> {
			synchronized (s.state) {
				JsonObject sh = shipment(s, r);
				if (sh == null) {
					return Reply.error("0", "调度单不存在");
				}
				sh.addProperty("status", "取消");
				return Reply.ok("调度单" + sh.get("code").getAsString() + "已取消");
			}
		});

		s.route(ORDER + "stowage.56linked", r -> {
			synchronized (s.state) {
				JsonObject sh = byId(s, r.param("shipmentId"), r.param("companyId"));
				if (sh == null || !"新建".equals(sh.get("status").getAsString())) {
					return Reply.error("0", "调度单不能添加订单");
				}
				JsonObject order = order(s, r.param("code"), r.param("companyId"));
				if (order == null) {
					return Reply.error("0", "订单" + r.param("code") + "不存在");
				}
				if (sh.getAsJsonArray("orders").contains(order.get("id"))) {
					return Reply.error("0", "订单" + r.param("code") + "已在调度单中");
				}
				sh.getAsJsonArray("orders").add(order.get("id"));
				return Reply.ok("添加成功");
			}
		});

		s.route(ORDER + "cancelStowage.56linked", r -> {
			synchronized (s.state) {
				JsonObject sh = byId(s, r.param("shipmentId"), r.param("companyId"));
				JsonObject order = order(s, r.param("code"), r.param("companyId"));
				if (sh == null || order == null || !sh.getAsJsonArray("orders").remove(order.get("id"))) {
					return Reply.error("0", "订单" + r.param("code") + "不在调度单中");
				}
				return Reply.ok("移除成功");
			}
		});

		s.route(DRIVER + "query.56linked", r -> {
			synchronized (s.state) {
				Map<String, Object> m = new LinkedHashMap<>();
				JsonObject d = driver(s, r.param("companyId"), r.param("query"));
				if (d == null) {
					m.put("message", "未找到司机" + r.param("query"));
					return Reply.ok(m);
				}
				Map<String, Object> dm = new LinkedHashMap<>();
				for (String k : new String[] {"mobileTel", "name", "vehicleNo", "vehicleType", "idCard"}) {
					dm.put(k, d.get(k).getAsString());
				}
				List<Map<String, String>> vehicles = new ArrayList<>();
				for (JsonElement e : s.state.getAsJsonArray("vehicles")) {
					if (e.getAsJsonObject().get("mobileTel").getAsString().equals(d.get("mobileTel").getAsString())) {
						Map<String, String> v = new LinkedHashMap<>();
						v.put("vehicleNo", e.getAsJsonObject().get("vehicleNo").getAsString());
						vehicles.add(v);
					}
				}
				dm.put("vehicle", vehicles);
				m.put("message", "查询成功");
				m.put("driver", dm);
				return Reply.ok(m);
			}
		});

		s.route(DRIVER + "store.56linked", r -> {
			synchronized (s.state) {
				if (empty(r.param("name")) || empty(r.param("mobile"))) {
					return Reply.error("0", "司机姓名和手机号不能为空");
				}
				JsonObject d = driver(s, r.param("companyId"), r.param("mobile"));
				if (d == null) {
					d = new JsonObject();
					d.addProperty("companyId", r.param("companyId"));
					d.addProperty("mobileTel", r.param("mobile"));
					s.state.getAsJsonArray("drivers").add(d);
				}
				d.addProperty("name", r.param("name"));
				d.addProperty("idCard", r.param("idCard"));
				d.addProperty("vehicleNo", r.param("vehicleNo"));
				d.addProperty("vehicleType", r.param("vehicleType"));
				d.addProperty("photos", r.files.size());
				if (driver(s, r.param("companyId"), r.param("vehicleNo")) != d) {
					JsonObject v = new JsonObject();
					v.addProperty("vehicleNo", r.param("vehicleNo"));
					v.addProperty("mobileTel", r.param("mobile"));
					s.state.getAsJsonArray("vehicles").add(v);
				}
				return Reply.ok("司机" + r.param("name") + "保存成功,照片" + r.files.size() + "张");
			}
		});

		s.route(SHIPMENT + "store.56linked", r -> {
			synchronized (s.state) {
				if (empty(r.param("name")) || empty(r.param("mobile")) || empty(r.param("vehicleNo"))) {
					return Reply.error("0", "司机、手机号和车牌号不能为空");
				}
				JsonArray shipments = s.state.getAsJsonArray("shipments");
				JsonObject sh = new JsonObject();
				sh.addProperty("id", "S" + (shipments.size() + 1));
				sh.addProperty("wlId", "S" + (shipments.size() + 1));
				sh.addProperty("code", "DD" + (1001 + shipments.size()));
				sh.addProperty("companyId", r.param("companyId"));
				sh.addProperty("driverName", r.param("name"));
				sh.addProperty("mobileTel", r.param("mobile"));
				sh.addProperty("vehicleNo", r.param("vehicleNo"));
				sh.addProperty("vehicleType", r.param("vehicleType"));
				sh.addProperty("status", "新建");
				sh.addProperty("busiGroup", "");
				sh.addProperty("photos", r.files.size());
				sh.add("orders", new JsonArray());
				shipments.add(sh);
				return Reply.ok("调度单" + sh.get("code").getAsString() + "创建成功,照片" + r.files.size() + "张");
			}
		});
	}

	static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	static boolean isBusiUser(StandInServer s, String userId) {
		for (JsonElement e : s.state.getAsJsonArray("roles")) {
			JsonObject role = e.getAsJsonObject();
			if (role.get("userId").getAsString().equals(userId) && role.get("busiUser").getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	static JsonObject shipment(StandInServer s, Req r) {
		return byId(s, r.param("id"), r.param("companyId"));
	}

	static JsonObject byId(StandInServer s, String id, String companyId) {
		for (JsonElement e : s.state.getAsJsonArray("shipments")) {
			JsonObject sh = e.getAsJsonObject();
			if (sh.get("id").getAsString().equals(id) && sh.get("companyId").getAsString().equals(companyId)) {
				return sh;
			}
		}
		return null;
	}

	/** The company's order with this code, or null. */
	static JsonObject order(StandInServer s, String code, String companyId) {
		for (JsonElement e : s.state.getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("code").getAsString().equals(code) && o.get("companyId").getAsString().equals(companyId)) {
				return o;
			}
		}
		return null;
	}

	static List<JsonObject> orders(StandInServer s, JsonObject shipment) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement id : shipment.getAsJsonArray("orders")) {
			for (JsonElement e : s.state.getAsJsonArray("orders")) {
				if (e.getAsJsonObject().get("id").equals(id)) {
					list.add(e.getAsJsonObject());
				}
			}
		}
		return list;
	}

	/** The company's driver whose mobile or one of whose vehicles matches query, or null. */
	static JsonObject driver(StandInServer s, String companyId, String query) {
		String mobile = query;
		for (JsonElement e : s.state.getAsJsonArray("vehicles")) {
			if (e.getAsJsonObject().get("vehicleNo").getAsString().equals(query)) {
				mobile = e.getAsJsonObject().get("mobileTel").getAsString();
			}
		}
		for (JsonElement e : s.state.getAsJsonArray("drivers")) {
			JsonObject d = e.getAsJsonObject();
			if (d.get("companyId").getAsString().equals(companyId) && d.get("mobileTel").getAsString().equals(mobile)) {
				return d;
			}
		}
		return null;
	}
}
