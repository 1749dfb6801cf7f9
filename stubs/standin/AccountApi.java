/*
 * Stand-in for the app's back-end servers: the account endpoints. The config (the server's own
 * base URL as the client reached it), login against the seeded users (recording the device each
 * user logged in from, so a login elsewhere puts the earlier device offline), logout, the user's
 * warehouses and roles, and on the remote path the login status, verify codes (the text message a
 * real server would send is written to the log; the codes stay in state "verifyCodes"), changing
 * the mobile and the password.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

final class AccountApi {
	static final String BASE = "/pages/WlUserSecurityV2/";
	private static final Random RANDOM = new Random();

	static void register(StandInServer s) {
		JsonObject devices = new JsonObject();
		JsonObject codes = new JsonObject();
		s.state.add("loginDevices", devices);
		s.state.add("verifyCodes", codes);

		s.route(BASE + "getURL.56linked", r -> {
			Map<String, String> urls = new LinkedHashMap<>();
			urls.put("serviceURL", r.base());
			urls.put("lbsURL", r.base() + "lbs/");
			urls.put("imageURL", r.base());
			urls.put("htmlURL", r.base());
			return Reply.ok(urls);
		});

		s.route(BASE + "login.56linked", r -> {
			synchronized (s.state) {
				JsonObject u = user(s, r.param("userId"));
				if (u == null || !u.get("password").getAsString().equals(r.param("password"))) {
					return Reply.error("-1", "用户名或密码错误");
				}
				devices.addProperty(r.param("userId"), String.valueOf(r.param("deviceId")));
				JsonArray companies = new JsonArray();
				for (JsonElement c : s.state.getAsJsonArray("companies")) {
					if (u.getAsJsonArray("companies").contains(c.getAsJsonObject().get("cid"))) {
						companies.add(c);
					}
				}
				JsonObject m = new JsonObject();
				for (String k : new String[]{"userId", "name", "type", "mobile", "address", "email", "isFirstLogin"}) {
					m.add(k, u.get(k));
				}
				m.add("companyList", companies);
				return Reply.ok(m);
			}
		});

		s.route(BASE + "loginOut.56linked", r -> {
			synchronized (s.state) {
				if (user(s, r.param("userId")) == null) {
					return Reply.error("0", "用户不存在");
				}
				devices.remove(r.param("userId"));
				return Reply.ok("退出成功");
			}
		});

		s.route("/pages/WlWarehouse/getWarehouseList.56linked", r -> {
			synchronized (s.state) {
				if (user(s, r.param("userId")) == null) {
					return Reply.error("0", "用户不存在");
				}
				JsonArray result = new JsonArray();
				for (JsonElement w : s.state.getAsJsonArray("warehouses")) {
					if (role(s, r.param("userId"), w.getAsJsonObject().get("wId").getAsString()) != null) {
						result.add(w);
					}
				}
				JsonObject m = new JsonObject();
				m.add("result", result);
				return Reply.ok(m);
			}
		});

		s.route(BASE + "getAuthUser.56linked", r -> {
			synchronized (s.state) {
				if (user(s, r.param("userId")) == null) {
					return Reply.error("0", "用户不存在");
				}
				JsonObject role = role(s, r.param("userId"), r.param("locationId"));
				JsonObject m = new JsonObject();
				for (String k : new String[]{"houseAdmin", "houseNode", "busiUser"}) {
					m.addProperty(k, role != null && role.get(k).getAsBoolean());
				}
				return Reply.ok(m);
			}
		});

		s.remote("checkLoginStatus", r -> {
			synchronized (s.state) {
				JsonElement device = devices.get(r.param("userId"));
				JsonObject m = new JsonObject();
				m.addProperty("status", device != null && device.getAsString().equals(String.valueOf(r.param("deviceId"))) ? "1" : "0");
				return Reply.ok(m);
			}
		});

		s.remote("getVerifyCode", r -> {
			synchronized (s.state) {
				String mobile = r.param("mobile");
				boolean forgot = "FORAGE_PASSWORD".equals(r.param("type"));
				if (forgot ? userByMobile(s, mobile) == null : user(s, r.param("userId")) == null) {
					return Reply.error("0", forgot ? "该手机号码未注册" : "用户不存在");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				JsonObject c = new JsonObject();
				c.addProperty("code", code);
				c.addProperty("type", r.param("type"));
				c.addProperty("userId", r.param("userId"));
				codes.add(mobile, c);
				System.out.println("[stand-in] SMS to " + mobile + ": 您的验证码是" + code);
				return Reply.ok("验证码已发送至" + mobile);
			}
		});

		s.remote("changeMobile", r -> {
			synchronized (s.state) {
				JsonObject u = user(s, r.param("userId"));
				if (u == null) {
					return Reply.error("0", "用户不存在");
				}
				if (!useCode(codes, r.param("mobile"), "CHANGE_MOBILE", r.param("verifyCode"))) {
					return Reply.error("0", "验证码错误");
				}
				u.addProperty("mobile", r.param("mobile"));
				return Reply.ok("手机号码修改成功");
			}
		});

		s.remote("updatePassword", r -> {
			synchronized (s.state) {
				JsonObject u = user(s, r.param("userId"));
				if (u == null || !u.get("password").getAsString().equals(r.param("password"))) {
					return Reply.error("0", "原密码错误");
				}
				if (!r.param("newPassword").equals(r.param("newRepeatPassword"))) {
					return Reply.error("0", "两次输入的新密码不一致");
				}
				u.addProperty("password", r.param("newPassword"));
				u.addProperty("isFirstLogin", "0");
				return Reply.ok("密码修改成功");
			}
		});

		s.remote("resetPassword", r -> {
			synchronized (s.state) {
				JsonObject u = userByMobile(s, r.param("mobile"));
				if (u == null) {
					return Reply.error("0", "该手机号码未注册");
				}
				if (!useCode(codes, r.param("mobile"), "FORAGE_PASSWORD", r.param("verifyCode"))) {
					return Reply.error("0", "验证码错误");
				}
				u.addProperty("password", r.param("password"));
				return Reply.ok("密码重置成功");
			}
		});
	}

	static JsonObject user(StandInServer s, String userId) {
		for (JsonElement e : s.state.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject userByMobile(StandInServer s, String mobile) {
		for (JsonElement e : s.state.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject role(StandInServer s, String userId, String wId) {
		for (JsonElement e : s.state.getAsJsonArray("roles")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("userId").getAsString().equals(userId) && o.get("wId").getAsString().equals(wId)) {
				return o;
			}
		}
		return null;
	}

	/** A code is good once, for the mobile and purpose it was issued for. */
	private static boolean useCode(JsonObject codes, String mobile, String type, String code) {
		JsonObject c = mobile == null ? null : codes.getAsJsonObject(mobile);
		if (c == null || !c.get("type").getAsString().equals(type) || !c.get("code").getAsString().equals(code)) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}
}
