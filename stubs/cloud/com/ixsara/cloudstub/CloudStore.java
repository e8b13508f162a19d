package com.ixsara.cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * In-memory state of the cloud stand-in (see CloudStub): accounts, validation codes, login tokens,
 * the virtual devices with their status and bindings, shares, families, groups, scenes, messages
 * and the pushes kept for users who are offline. It also builds the files the stand-in serves
 * (catalog zip, device page zips, error-code files) from cloudstub/ on the class path. Callers lock
 * the store itself around every use.
 */
final class CloudStore {
	static final int NO_ACCOUNT = 10001, WRONG_PASSWORD = 10002, ACCOUNT_EXISTS = 10003, WRONG_CODE = 10004,
			BAD_TOKEN = 10005, NOT_LOGGED_IN = 10006, WRONG_OLD_PASSWORD = 10007, LOGIN_EXPIRED = 10008,
			NO_WEIXIN = 10009, NO_DEVICE = 20001, BOUND_ELSEWHERE = 20002, NOT_BOUND = 20003, NOT_HOST = 20004,
			BAD_SHARE_CODE = 10076, NO_GROUP = 20006, ALREADY_FAMILY = 30001, FAMILY_SELF = 30002,
			NO_SCENE = 40001, UNKNOWN = 40002;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Gson GSON = new Gson();
	private static final String DATA = "cloudstub/";

	static final class User {
		final String uid = id32(), apiKey = id32();
		String telephone, email, md5;
		/** nickname, avatar, sex, birthday, extPropVal as the app last sent them. */
		final JsonObject profile = new JsonObject();

		String nick() {
			return profile.get("nickname").getAsString();
		}

		JsonObject json() {
			JsonObject o = obj("uid", uid, "openId", uid, "loginName", telephone != null ? telephone : email,
					"telephone", telephone, "email", email, "avatar", "");
			profile.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
			return o;
		}
	}

	static final class Binding {
		boolean host;
		int order;
		final long bindTime = System.currentTimeMillis();

		Binding(boolean host, int order) {
			this.host = host;
			this.order = order;
		}
	}

	/** A virtual device: always online, keeps a status map that query reads and opt changes. */
	static final class Device {
		String did, name, modelId, firm, product, model, resVer, lanPin, pin, sn, imei, ver, newVer;
		boolean online = true;
		final Map<String, String> status = new LinkedHashMap<>();
		final Map<String, String> initial = new LinkedHashMap<>();
		final Map<String, Binding> users = new LinkedHashMap<>();
		JsonArray rules = new JsonArray();

		String host() {
			for (Map.Entry<String, Binding> e : users.entrySet()) {
				if (e.getValue().host) {
					return e.getKey();
				}
			}
			return null;
		}

		String folder() {
			return firm + "_" + product + "_" + model;
		}

		JsonObject json(String uid) {
			Binding b = users.get(uid);
			return obj("did", did, "name", name, "online", online ? 1 : 0, "lanPin", lanPin, "modelId", modelId, "firm", firm,
					"product", product, "model", model, "resVer", resVer, "pid", "0", "gateway", 0, "order",
					b == null ? 0 : b.order, "host", b != null && b.host, "isDefault", false, "bindTime",
					String.valueOf(b == null ? 0 : b.bindTime));
		}

		JsonObject as() {
			JsonObject as = new JsonObject();
			status.forEach(as::addProperty);
			return as;
		}
	}

	/** A family request from {@code from} to {@code to}; status "1" pending, "2" accepted. */
	static final class Relation {
		String from, to, fromName, toName, status = "1";
	}

	/** Where pushes go: the connection server delivers to online users and answers false otherwise. */
	interface Pusher {
		boolean deliver(String uid, JsonObject msg);
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Device> devices = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>(), loginTokens = new HashMap<>();
	final Map<String, String> shares = new HashMap<>();
	/** When each share code was made: a code is good for SHARE_LIFE ms. */
	final Map<String, Long> shareTimes = new HashMap<>();
	static final long SHARE_LIFE = 10 * 60 * 1000;
	final List<Relation> relations = new ArrayList<>();
	/** Devices shared within a family: {owner uid, family member uid, did, time}. */
	final List<String[]> familyShares = new ArrayList<>();
	final Map<String, List<JsonObject>> groups = new HashMap<>(), scenes = new HashMap<>(),
			records = new HashMap<>(), rules = new HashMap<>(), feedbacks = new HashMap<>(), offline = new HashMap<>();
	final Map<String, JsonObject> officials = new HashMap<>();
	/** The messages left on a device's message board, newest first: {id, ts, read, imgFileId, flag, users}. */
	final Map<String, List<JsonObject>> boards = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, byte[]> pageZips = new HashMap<>();
	final Properties errors = new Properties();
	Pusher pusher;
	/** Runs the users' scenes when a device report or a minute fulfils their conditions. */
	final CloudScenes automation = new CloudScenes(this);
	int nextId = 1;
	/** Every HTTP request as "METHOD path?query body", in order. */
	final List<String> calls = new ArrayList<>();
	/** The app version a test announced (null: 1.0 is the latest), and the APK served for it. */
	JsonObject appVersion;
	byte[] apk = new byte[0];

	CloudStore() {
		try {
			errors.load(new StringReader(text("Errorcodes_en_US.properties")));
			JsonObject data = JsonParser.parseString(text("devices.json")).getAsJsonObject();
			Map<String, JsonObject> models = new HashMap<>();
			for (JsonElement m : data.getAsJsonArray("models")) {
				models.put(m.getAsJsonObject().get("modelId").getAsString(), m.getAsJsonObject());
			}
			for (JsonElement e : data.getAsJsonArray("devices")) {
				JsonObject o = e.getAsJsonObject();
				JsonObject m = models.get(o.get("modelId").getAsString());
				Device d = new Device();
				d.did = o.get("did").getAsString();
				d.name = o.get("name").getAsString();
				d.modelId = m.get("modelId").getAsString();
				d.firm = m.get("firm").getAsString();
				d.product = m.get("product").getAsString();
				d.model = m.get("model").getAsString();
				d.resVer = m.get("resVer").getAsString();
				d.rules = m.getAsJsonArray("rules");
				d.lanPin = o.get("lanPin").getAsString();
				d.pin = o.get("pin").getAsString();
				d.sn = o.get("sn").getAsString();
				d.imei = o.get("imei").getAsString();
				d.ver = o.get("ver").getAsString();
				d.newVer = o.has("newVer") ? o.get("newVer").getAsString() : null;
				for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("status").entrySet()) {
					d.initial.put(s.getKey(), s.getValue().getAsString());
				}
				d.status.putAll(d.initial);
				devices.put(d.did, d);
				if (!pageZips.containsKey(d.modelId)) {
					pageZips.put(d.modelId, pageZip(d.folder()));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cloud stand-in data missing", e);
		}
	}

	/** A JSON object from key, value pairs; null values are left out. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
			}
		}
		return o;
	}

	static String id32() {
		return String.format("%032x", new BigInteger(128, RANDOM));
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	static String md5(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] resource(String name) throws IOException {
		InputStream in = CloudStore.class.getClassLoader().getResourceAsStream(DATA + name);
		if (in == null) {
			return null;
		}
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			i.transferTo(out);
			return out.toByteArray();
		}
	}

	static String text(String name) throws IOException {
		byte[] b = resource(name);
		if (b == null) {
			throw new IOException(DATA + name + " not found");
		}
		return new String(b, StandardCharsets.UTF_8);
	}

	/** A zip of the given entries, with fixed times so that its md5 stays the same from run to run. */
	static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry entry = new ZipEntry(e.getKey());
				entry.setTime(1577836800000L);
				zip.putNextEntry(entry);
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** The page zip of a model: those of its files in pages/{folder}/ that exist. */
	static byte[] pageZip(String folder) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (String name : new String[] {"config.xml", "design.xml", "faults.json", "condition.json", "resources/zh_CN.properties",
				"resources/en_US.properties", "index.html", "help/help.html"}) {
			byte[] b = resource("pages/" + folder + "/" + name);
			if (b != null) {
				entries.put(name, b);
			}
		}
		return zip(entries);
	}

	/** The catalog zip for cid: {cid}.json, from catalog/{cid}.json or else catalog/1.json. */
	byte[] catalogZip(String cid) throws IOException {
		byte[] b = resource("catalog/" + cid + ".json");
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put(cid + ".json", b != null ? b : resource("catalog/1.json"));
		return zip(entries);
	}

	byte[] errorFile(String locale) throws IOException {
		byte[] b = resource("Errorcodes_" + locale + ".properties");
		return b != null ? b : resource("Errorcodes_zh_CN.properties");
	}

	String error(int code) {
		return errors.getProperty(String.valueOf(code), "Error " + code);
	}

	User userByLogin(String name) {
		for (User u : users.values()) {
			if (name.equals(u.telephone) || name.equals(u.email) || name.equals(u.uid)) {
				return u;
			}
		}
		return null;
	}

	/** A device by its did, its scan code (sn) or its IMEI. */
	Device device(String id) {
		for (Device d : devices.values()) {
			if (d.did.equals(id) || d.sn.equals(id) || d.imei.equals(id)) {
				return d;
			}
		}
		return null;
	}

	List<JsonObject> list(Map<String, List<JsonObject>> map, String uid) {
		return map.computeIfAbsent(uid, k -> new ArrayList<>());
	}

	/** Delivers a push to an online user, or keeps it for the user's next offMsgs call. */
	void push(String uid, JsonObject msg) {
		msg.addProperty("ts", String.valueOf(System.currentTimeMillis()));
		if (pusher == null || !pusher.deliver(uid, msg)) {
			list(offline, uid).add(msg);
		}
	}

	JsonObject notify(String type, Device d, User from) {
		return obj("cmd", "notify", "type", type, "did", d == null ? null : d.did, "deviceName", d == null ? null : d.name,
				"uid", from == null ? null : from.uid, "nick", from == null ? null : from.nick());
	}

	/** Binds did to uid; the first user of a device becomes its host. */
	int bind(String uid, Device d, boolean asHost, String name) {
		String host = d.host();
		if (d.users.containsKey(uid)) {
			return 0;
		}
		if (asHost && host != null) {
			return BOUND_ELSEWHERE;
		}
		int order = 0;
		for (Device o : devices.values()) {
			if (o.users.containsKey(uid)) {
				order = Math.max(order, o.users.get(uid).order + 1);
			}
		}
		d.users.put(uid, new Binding(host == null, order));
		if (name != null && !name.isEmpty()) {
			d.name = name;
		}
		if (host != null && !asHost) {
			push(host, notify("bind", d, users.get(uid)));
		}
		return 0;
	}

	/** Merges as into the device status; pushes post to its other users, runs the model's rules and the scenes it fulfils. */
	JsonObject opt(String uid, Device d, JsonObject as) {
		JsonObject changed = new JsonObject();
		for (Map.Entry<String, JsonElement> e : as.entrySet()) {
			d.status.put(e.getKey(), e.getValue().getAsString());
			changed.addProperty(e.getKey(), e.getValue().getAsString());
		}
		for (String other : d.users.keySet()) {
			if (!other.equals(uid) && pusher != null) {
				pusher.deliver(other, obj("cmd", "post", "from", d.did, "as", changed));
			}
		}
		for (JsonElement r : d.rules) {
			JsonObject rule = r.getAsJsonObject().deepCopy();
			String dvid = rule.remove("dvid").getAsString();
			double atLeast = rule.remove("atLeast").getAsDouble();
			if (changed.has(dvid) && Double.parseDouble(changed.get(dvid).getAsString()) >= atLeast) {
				rule.addProperty("from", d.did);
				for (String u : d.users.keySet()) {
					push(u, rule.deepCopy());
				}
			}
		}
		automation.reported(d, changed);
		return changed;
	}

	/** Removes every binding of a device, telling the users other than uid (null: all) with a notify of type. */
	void unbindAll(String uid, Device d, String type) {
		for (String other : new ArrayList<>(d.users.keySet())) {
			if (!other.equals(uid)) {
				push(other, notify(type, d, users.get(uid)));
			}
		}
		d.users.clear();
		shares.values().removeIf(d.did::equals);
	}

	Relation relation(String a, String b) {
		for (Relation r : relations) {
			if ((r.from.equals(a) && r.to.equals(b)) || (r.from.equals(b) && r.to.equals(a))) {
				return r;
			}
		}
		return null;
	}

	/** The device whose board holds the message id ("" for none). */
	String boardOf(String id) {
		for (Map.Entry<String, List<JsonObject>> e : boards.entrySet()) {
			for (JsonObject m : e.getValue()) {
				if (id.equals(m.get("id").getAsString())) {
					return e.getKey();
				}
			}
		}
		return "";
	}

	/** An official message kept for businessMessage/{id} and pushed as a type 1 message. */
	void official(String uid, String title, String intro, String content) {
		String id = String.valueOf(nextId++);
		officials.put(id, obj("id", id, "title", title, "content", content));
		push(uid, obj("cmd", "message", "type", 1, "title", title, "intro", intro, "param", id));
	}
}
