package com.ixsara.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsara.cloudstub.CloudStore.Device;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.ixsara.cloudstub.CloudStore.obj;

/**
 * Scenes of the cloud stand-in (see CloudStub): the recommended scenes, running a scene's actions
 * with a record of the run, and running the switched-on scenes whose conditions are met, when a
 * device reports a status or when a timing condition's minute comes. The device attributes a
 * scene may use come from the model's condition.json (cond 1 condition, 2 action). Callers lock
 * the store; the clock locks it itself.
 */
final class CloudScenes {
	/** The recommended scenes; a device part names the model (productId) the user's device must be of. */
	private static final String RECOMMENDED = "["
			+ "{'id':1,'name':'Warm welcome','conditionType':0,'sceneFromVOS':[{'type':0,'orderNo':0}],"
			+ "'sceneToVOS':[{'type':0,'orderNo':0,'productId':'100IXSHTR001','productName':'Heater','dvid':1,"
			+ "'deviceTypeId':2,'deviceValueName':'Power','value':'1'}]},"
			+ "{'id':2,'name':'Fresh air','conditionType':0,'sceneFromVOS':[{'type':4,'orderNo':0,'productId':'100IXSAPF001',"
			+ "'productName':'Air purifier','dvid':3,'deviceTypeId':1,'deviceValueName':'PM2.5','optTypeId':4,'value':'75'}],"
			+ "'sceneToVOS':[{'type':0,'orderNo':0,'productId':'100IXSAPF001','productName':'Air purifier','dvid':1,"
			+ "'deviceTypeId':2,'deviceValueName':'Power','value':'1'}]}]";
	private final CloudStore store;
	/** Per user, the recommended scenes switched or applied, in own-scene form with the chosen devices. */
	private final Map<String, Map<String, JsonObject>> chosen = new HashMap<>();
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(CloudStub.DAEMON);
	private int lastMinute = -1, depth;

	CloudScenes(CloudStore store) {
		this.store = store;
		clock.scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	void stop() {
		clock.shutdownNow();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject o, String key) {
		String s = str(o, key);
		return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
	}

	private static JsonArray parts(JsonObject sc, String key) {
		return sc.has(key) && sc.get(key).isJsonArray() ? sc.getAsJsonArray(key) : new JsonArray();
	}

	/** The recommended scenes as the user sees them: each device part lists the user's devices of its model. */
	JsonArray recommended(String uid) {
		JsonArray out = JsonParser.parseString(RECOMMENDED).getAsJsonArray();
		for (JsonElement e : out) {
			JsonObject sc = e.getAsJsonObject();
			JsonObject mine = mine(uid).get(str(sc, "id"));
			boolean enable = true;
			for (String key : new String[] {"sceneFromVOS", "sceneToVOS"}) {
				for (JsonElement p : parts(sc, key)) {
					JsonObject part = p.getAsJsonObject();
					if (part.has("productId")) {
						String did = mine == null ? null : chosenDevice(mine, key, num(part, "orderNo"));
						JsonArray extra = new JsonArray();
						for (Device d : store.devices.values()) {
							if (d.users.containsKey(uid) && d.modelId.equals(str(part, "productId"))) {
								extra.add(obj("deviceId", d.did, "deviceName", d.name, "actual", d.did.equals(did) ? 1 : 0));
							}
						}
						part.add("extra", extra);
						enable &= extra.size() > 0;
					}
				}
			}
			sc.addProperty("enable", enable ? 1 : -1);
			sc.addProperty("status", mine == null ? 0 : num(mine, "status"));
		}
		return out;
	}

	private Map<String, JsonObject> mine(String uid) {
		return chosen.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	private static String chosenDevice(JsonObject sc, String key, int orderNo) {
		for (JsonElement p : parts(sc, key.startsWith("sceneFrom") ? "sceneFroms" : "sceneTos")) {
			if (num(p.getAsJsonObject(), "orderNo") == orderNo) {
				return str(p.getAsJsonObject(), "deviceId");
			}
		}
		return null;
	}

	/**
	 * Switches (status in the body) or applies a recommended scene; froms/tos name the device of
	 * each device part, otherwise the device chosen before or the user's first one of the model.
	 * Answers false when there is no such scene.
	 */
	boolean recommend(String uid, boolean apply, JsonObject in) {
		JsonObject template = null;
		for (JsonElement e : recommended(uid)) {
			if (String.valueOf(str(in, "id")).equals(str(e.getAsJsonObject(), "id"))) {
				template = e.getAsJsonObject();
			}
		}
		if (template == null) {
			return false;
		}
		JsonObject sc = obj("id", num(template, "id"), "name", str(template, "name"), "conditionType", 0);
		String[][] keys = {{"sceneFromVOS", "sceneFroms", "froms"}, {"sceneToVOS", "sceneTos", "tos"}};
		for (String[] k : keys) {
			JsonArray list = new JsonArray();
			for (JsonElement p : parts(template, k[0])) {
				JsonObject part = p.getAsJsonObject().deepCopy();
				String did = null;
				for (JsonElement c : parts(in, k[2])) {
					if (num(c.getAsJsonObject(), "orderNo") == num(part, "orderNo")) {
						did = str(c.getAsJsonObject(), "deviceId");
					}
				}
				for (JsonElement x : parts(part, "extra")) {
					if (did == null && (num(x.getAsJsonObject(), "actual") == 1 || parts(part, "extra").size() == 1)) {
						did = str(x.getAsJsonObject(), "deviceId");
					}
				}
				if (did == null && parts(part, "extra").size() > 0) {
					did = str(parts(part, "extra").get(0).getAsJsonObject(), "deviceId");
				}
				part.remove("extra");
				if (did != null) {
					part.addProperty("deviceId", did);
				}
				list.add(part);
			}
			sc.add(k[1], list);
		}
		JsonObject old = mine(uid).get(str(sc, "id"));
		sc.addProperty("status", apply ? (old == null ? 0 : num(old, "status")) : num(in, "status"));
		mine(uid).put(str(sc, "id"), sc);
		if (apply) {
			run(uid, sc, 2);
		}
		return true;
	}

	/** Runs a scene's actions now, a delayed one later (device opt, switch or run another scene, notify) and keeps a record of the run. */
	void run(String uid, JsonObject sc, int level) {
		List<JsonObject> scenes = store.list(store.scenes, uid);
		JsonArray details = new JsonArray();
		for (JsonElement e : parts(sc, "sceneTos")) {
			JsonObject a = e.getAsJsonObject();
			if (num(a, "delay") > 0) {
				// a delayed action (delay in minutes after the start) runs on the clock then, with its own record
				JsonObject later = sc.deepCopy(), now = a.deepCopy();
				now.remove("delay");
				later.add("sceneTos", new JsonArray());
				later.getAsJsonArray("sceneTos").add(now);
				clock.schedule(() -> {
					synchronized (store) {
						run(uid, later, level);
					}
				}, num(a, "delay"), TimeUnit.MINUTES);
				continue;
			}
			int type = num(a, "type");
			JsonObject detail = obj("createTime", now(), "status", 0, "type", type == 4 ? 0 : type);
			if (type == 4 || type == 0) {
				Device d = store.devices.get(str(a, "deviceId"));
				for (String k : new String[] {"deviceName", "deviceTypeId", "deviceValueName", "value", "enumValue"}) {
					detail.add(k, a.get(k));
				}
				if (d == null || !d.users.containsKey(uid)) {
					detail.addProperty("status", 2);
				} else {
					detail.addProperty("deviceName", d.name);
					store.opt(null, d, obj(str(a, "dvid"), str(a, "value")));
				}
			} else if (type == 1 || type == 2) {
				JsonObject other = null;
				for (JsonObject o : scenes) {
					other = String.valueOf(str(a, "rid")).equals(str(o, "rid")) ? o : other;
				}
				detail.add("sceneName", a.get("sceneName"));
				if (other != null && type == 1) {
					other.addProperty("status", num(a, "sceneStatus"));
				} else if (other != null && level > 0) {
					run(uid, other, level - 1);
				}
			} else {
				store.push(uid, obj("cmd", "notify", "type", "sceneApply", "sceneName", str(sc, "name")));
			}
			details.add(detail);
		}
		store.list(store.records, uid).add(0, obj("sceneName", str(sc, "name"), "status", 0, "createTime", now(), "details", details));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A device reported a status: runs its users' switched-on scenes that this report fulfils. */
	void reported(Device d, JsonObject changed) {
		if (depth > 3) {
			return; // scenes that set each other's devices stop here
		}
		depth++;
		try {
			for (String uid : new ArrayList<>(d.users.keySet())) {
				for (JsonObject sc : switchedOn(uid)) {
					boolean hit = false;
					for (JsonElement c : parts(sc, "sceneFroms")) {
						JsonObject cond = c.getAsJsonObject();
						hit |= num(cond, "type") == 4 && d.did.equals(str(cond, "deviceId")) && changed.has(str(cond, "dvid"))
								&& met(cond, null);
					}
					if (hit && (num(sc, "conditionType") == 0 || all(sc, null))) {
						run(uid, sc, 2);
					}
				}
			}
		} finally {
			depth--;
		}
	}

	private List<JsonObject> switchedOn(String uid) {
		List<JsonObject> on = new ArrayList<>();
		for (JsonObject sc : store.list(store.scenes, uid)) {
			if (num(sc, "status") == 1) {
				on.add(sc);
			}
		}
		for (JsonObject sc : mine(uid).values()) {
			if (num(sc, "status") == 1) {
				on.add(sc);
			}
		}
		return on;
	}

	private boolean all(JsonObject sc, Calendar now) {
		for (JsonElement c : parts(sc, "sceneFroms")) {
			if (!met(c.getAsJsonObject(), now)) {
				return false;
			}
		}
		return true;
	}

	/** A device condition against the device's status; a timing condition against the minute now (null: not now). */
	private boolean met(JsonObject c, Calendar now) {
		if (num(c, "type") == 1) {
			return now != null && due(num(c, "time"), num(c, "period"), now);
		}
		if (num(c, "type") != 4 || !store.devices.containsKey(str(c, "deviceId"))) {
			return false;
		}
		String v = store.devices.get(str(c, "deviceId")).status.get(str(c, "dvid"));
		String want = String.valueOf(str(c, "value"));
		if (v == null) {
			return false;
		}
		int opt = num(c, "optTypeId");
		if (opt == 1 || opt == 4 || opt == 2 || opt == 5) {
			double d = Double.parseDouble(v) - Double.parseDouble(want);
			return opt == 1 || opt == 4 ? d > 0 : d < 0;
		}
		return v.equals(want) || v.matches("-?[0-9.]+") && want.matches("-?[0-9.]+") && Double.parseDouble(v) == Double.parseDouble(want);
	}

	/**
	 * Whether a timing condition is due at the minute of now: time is seconds of the day, period
	 * the weekday mask (Sunday 64 ... Saturday 1; 0 once).
	 */
	static boolean due(int time, int period, Calendar now) {
		int day = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		return time / 60 == now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
				&& (period == 0 || (period & (1 << (6 - day))) != 0);
	}

	/** Each new minute, runs the switched-on scenes with a timing condition due now; a once-only one is then off. */
	private void tick() {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		synchronized (store) {
			if (minute == lastMinute) {
				return;
			}
			lastMinute = minute;
			for (String uid : new ArrayList<>(store.users.keySet())) {
				for (JsonObject sc : switchedOn(uid)) {
					boolean hit = false, once = false;
					for (JsonElement c : parts(sc, "sceneFroms")) {
						JsonObject cond = c.getAsJsonObject();
						if (num(cond, "type") == 1 && met(cond, now)) {
							hit = true;
							once |= num(cond, "timerType") == 2;
						}
					}
					if (hit && (num(sc, "conditionType") == 0 || all(sc, now))) {
						if (once) {
							sc.addProperty("status", 0);
						}
						run(uid, sc, 2);
					}
				}
			}
		}
	}

	/** The attributes of a device (by did) or model (by modelId) for scenes, from its condition.json. */
	JsonArray attrs(String id) {
		Device dev = store.device(id);
		for (Device d : store.devices.values()) {
			dev = dev == null && d.modelId.equals(id) ? d : dev;
		}
		Map<String, JsonObject> byDvid = new LinkedHashMap<>();
		byte[] json;
		try {
			json = dev == null ? null : CloudStore.resource("pages/" + dev.folder() + "/condition.json");
		} catch (IOException e) {
			json = null;
		}
		for (JsonElement e : json == null ? new JsonArray() : JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonArray()) {
			JsonObject c = e.getAsJsonObject();
			JsonObject a = byDvid.get(str(c, "dvid"));
			if (a == null) {
				JsonObject vs = new JsonObject();
				for (JsonElement v : parts(c, "valuelist")) {
					v.getAsJsonObject().entrySet().forEach(kv -> vs.add(kv.getKey(), kv.getValue()));
				}
				a = obj("aid", num(c, "dvid"), "name", str(c, "dvname"), "type", num(c, "dvtype"), "cond", 0, "readOnly", 1,
						"min", num(c, "min"), "max", num(c, "max"), "vs", vs);
				byDvid.put(str(c, "dvid"), a);
			}
			a.addProperty("cond", num(a, "cond") | num(c, "cond"));
			if (num(c, "cond") == 2) {
				a.addProperty("readOnly", 0);
			}
		}
		JsonArray out = new JsonArray();
		byDvid.values().forEach(out::add);
		return out;
	}
}
