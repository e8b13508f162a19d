package com.ixsara.cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsara.cloudstub.CloudStore.Binding;
import com.ixsara.cloudstub.CloudStore.Device;
import com.ixsara.cloudstub.CloudStore.Relation;
import com.ixsara.cloudstub.CloudStore.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static com.ixsara.cloudstub.CloudStore.*;

/**
 * The HTTP API of the cloud stand-in (see CloudStub). Every reply has status 200: JSON as
 * application/json ({"code":0,...} or {"code":n,"msg":...}), files with their Content-Disposition
 * name. The user of a call is the one its openId header names; sign is not checked.
 */
final class CloudHttp implements HttpHandler {
	private static final Gson GSON = new Gson();
	private static final String[] PROFILE = {"nickname", "avatar", "sex", "birthday", "extPropVal"};
	private final CloudStore store;
	private final HttpServer server;
	private final byte[] png;
	/** The weather stations of weather.json, read once. */
	private final JsonArray weather = JsonParser.parseString(CloudStore.text("weather.json")).getAsJsonArray();

	/** A file reply. */
	private static final class FileReply {
		final String name, type;
		final byte[] bytes;

		FileReply(String name, String type, byte[] bytes) {
			this.name = name;
			this.type = type;
			this.bytes = bytes;
		}
	}

	CloudHttp(CloudStore store, int port) throws IOException {
		this.store = store;
		BufferedImage image = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 128; y++) {
			for (int x = 0; x < 72; x++) {
				image.setRGB(x, y, 0x3FA9F5 + y);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(CloudStub.DAEMON));
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Object reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			JsonObject in = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
			Map<String, String> q = new HashMap<>();
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int i = pair.indexOf('=');
				q.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
			String path = ex.getRequestURI().getRawPath();
			synchronized (store) {
				store.calls.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
				reply = route(ex, ex.getRequestMethod(), path, path.startsWith("/v1/") ? path.substring(4).split("/") : new String[] {path}, q, in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = err(UNKNOWN);
		}
		byte[] bytes;
		if (reply instanceof FileReply) {
			FileReply f = (FileReply) reply;
			ex.getResponseHeaders().set("Content-Type", f.type);
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
			bytes = f.bytes;
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			bytes = GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** {"code":0} with the given key, value pairs. */
	private static JsonObject ok(Object... kv) {
		JsonObject o = obj(kv);
		o.addProperty("code", 0);
		return o;
	}

	private JsonObject err(int code) {
		return obj("code", code, "msg", store.error(code));
	}

	private static JsonObject data(Object data) {
		return ok("data", data);
	}

	private static JsonArray array(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}

	private static double dist(JsonObject w, double lat, double lng) {
		return Math.hypot(w.get("lat").getAsDouble() - lat, w.get("lng").getAsDouble() - lng);
	}

	private static JsonObject page(List<JsonObject> items, Map<String, String> q) {
		int size = Integer.parseInt(q.getOrDefault("pageSize", "1000"));
		int from = Math.min(items.size(), (Integer.parseInt(q.getOrDefault("pageNo", "1")) - 1) * size);
		return ok("data", array(items.subList(from, Math.min(items.size(), from + size))), "total", items.size());
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(JsonObject o, String key) {
		String s = str(o, key);
		return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A file kept under the name (an uploaded picture), else the stand-in's picture. */
	private byte[] file(String name) {
		byte[] f = store.files.get(name);
		return f != null ? f : png;
	}

	private String host(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/v1/file/download/";
	}

	private Object route(HttpExchange ex, String m, String path, String[] s, Map<String, String> q, JsonObject in)
			throws IOException {
		User me = store.users.get(ex.getRequestHeaders().getFirst("openId"));
		String op = s.length > 1 ? s[1] : "", last = s[s.length - 1];
		switch (s[0]) {
		case "validCode":
			return validCode(op, in);
		case "errorcodes":
			return new FileReply("Errorcodes_" + last + ".properties", "application/octet-stream", store.errorFile(last));
		case "file":
		case "food":
			return "list".equals(op) ? data(new JsonArray()) : new FileReply(last, "image/png", file(last));
		case "system":
			return data(obj("ts", System.currentTimeMillis()));
		case "ip":
			return data("127.0.0.1");
		case "app":
			return app(me, op, s, in, ex);
		case "info":
			return info(op, s, ex);
		case "shop":
			return new FileReply("index.html", "text/html", "<html><head><title>Stand-in shop</title></head><body>Shop</body></html>"
					.getBytes(StandardCharsets.UTF_8));
		case "downloadApp":
			return last.endsWith(".apk") ? new FileReply(last, "application/vnd.android.package-archive", store.apk)
					: new FileReply("download.html", "text/html", "<html><body>Download</body></html>".getBytes(StandardCharsets.UTF_8));
		case "message": {
			List<JsonObject> board = store.list(store.boards, "list".equals(op) ? q.getOrDefault("deviceId", "") : store.boardOf(last));
			if ("list".equals(op)) {
				int count = Integer.parseInt(q.getOrDefault("count", "5"));
				int from = Math.min(board.size(), Integer.parseInt(q.getOrDefault("page", "0")) * count);
				return data(array(board.subList(from, Math.min(board.size(), from + count))));
			}
			if ("read".equals(op)) {
				board.stream().filter(b -> last.equals(str(b, "id"))).forEach(b -> b.addProperty("read", str(in, "read")));
				return ok();
			}
			// the detail: a zip holding the message's picture
			Map<String, byte[]> pictures = new LinkedHashMap<>();
			for (JsonObject b : board) {
				String img = str(b, "imgFileId"), name = img.substring(img.lastIndexOf('/') + 1);
				if (last.equals(str(b, "id")) && !name.isEmpty()) {
					pictures.put(name, file(name));
				}
			}
			return new FileReply(last + ".zip", "application/zip", zip(pictures));
		}
		case "/v2.0/app/ip":
			return ok("ip", "127.0.0.1");
		case "/gps-to-weather": { // WeatherUtil: the weather of the station (weather.json) nearest to lat, lng
			double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
			JsonObject near = null;
			for (JsonElement e : weather) {
				JsonObject w = e.getAsJsonObject();
				if (near == null || dist(w, lat, lng) < dist(near, lat, lng)) {
					near = w;
				}
			}
			return obj("showapi_res_code", 0, "showapi_res_body", obj("now", obj("temperature", str(near, "temperature"),
					"weather", str(near, "weather"), "aqiDetail", obj("aqi", str(near, "aqi"), "quality", str(near, "quality")))));
		}
		case "user":
			if (op.equals("valid") || op.equals("regist") || op.equals("forgetpassword") || op.equals("weixin")) {
				return account(op, q, in);
			}
			if (op.equals("shopUrl") || op.equals("shop")) {
				return shop(me, last, ex);
			}
			break;
		default:
			break;
		}
		if (me == null) {
			return err(NOT_LOGGED_IN);
		}
		switch (s[0]) {
		case "user":
			return "device".equals(op) || "devices".equals(op) ? userDevice(me, m, s, in) : user(me, m, op, q, in, ex);
		case "device":
			return device(me, m, op, last, in);
		case "data":
			Device d = store.devices.get(str(in, "did"));
			if ("faults".equals(op) && d != null) {
				JsonObject fault = obj("cmd", "fault", "from", d.did, "fids", JsonParser.parseString("[" + str(in, "fids") + "]"));
				d.users.keySet().forEach(u -> store.push(u, fault.deepCopy()));
			}
			return ok();
		case "ir":
			return ir(s);
		case "businessMessage":
			return store.officials.containsKey(op) ? data(store.officials.get(op)) : err(UNKNOWN);
		case "family":
			return family(me, m, s, in);
		case "deviceRule":
		case "scene":
			return scene(me, m, s, q, in);
		default:
			return err(UNKNOWN);
		}
	}

	/** validCode/send keeps a code for the phone or e-mail (printed, as the SMS would carry it); validate trades it for a token. */
	private JsonObject validCode(String op, JsonObject in) {
		String value = str(in, "value"), flag = str(in, "flag");
		User u = store.userByLogin(String.valueOf(value));
		if ("send".equals(op)) {
			if (u == null && "2".equals(flag) || u != null && !"2".equals(flag)) {
				return err(u == null ? NO_ACCOUNT : ACCOUNT_EXISTS);
			}
			String code = digits(6);
			store.codes.put(value, code);
			System.out.println("[cloud stand-in] validation code for " + value + ": " + code);
			return ok();
		}
		if (!String.valueOf(str(in, "valCode")).equals(store.codes.get(value))) {
			return err(WRONG_CODE);
		}
		store.codes.remove(value);
		String token = id32();
		store.tokens.put(token, value);
		return ok("token", token);
	}

	private JsonObject account(String op, Map<String, String> q, JsonObject in) {
		switch (op) {
		case "valid":
			return store.userByLogin(String.valueOf(q.get("value"))) == null ? ok() : err(ACCOUNT_EXISTS);
		case "regist": {
			String value = str(in, "telephone") != null ? str(in, "telephone") : str(in, "email");
			if (value == null || !value.equals(store.tokens.get(str(in, "token")))) {
				return err(BAD_TOKEN);
			}
			if (store.userByLogin(value) != null) {
				return err(ACCOUNT_EXISTS);
			}
			store.tokens.remove(str(in, "token"));
			User u = new User();
			u.telephone = str(in, "telephone");
			u.email = str(in, "email");
			u.md5 = str(in, "password");
			u.profile.addProperty("nickname", str(in, "nickname") != null ? str(in, "nickname") : value);
			store.users.put(u.uid, u);
			store.official(u.uid, "Welcome", "Welcome to the smart home cloud",
					"<p>Welcome, " + u.nick() + ". Add a device with the + button on the home page.</p>");
			return ok("openId", u.uid);
		}
		case "forgetpassword": {
			String value = String.valueOf(str(in, "value"));
			User u = store.userByLogin(value);
			if (u == null || !value.equals(store.tokens.remove(str(in, "token")))) {
				return err(u == null ? NO_ACCOUNT : BAD_TOKEN);
			}
			u.md5 = str(in, "newPassword");
			return ok();
		}
		case "weixin": {
			// A WeChat code opens a new account without a phone; its password is md5(accessToken), the app's login key.
			String token = id32();
			User u = new User();
			u.md5 = md5(token.getBytes(StandardCharsets.UTF_8));
			u.profile.addProperty("nickname", "WeChat user");
			store.users.put(u.uid, u);
			return data(obj("accessToken", token, "password", u.md5, "openid", u.uid));
		}
		default:
			return err(NO_WEIXIN);
		}
	}

	private JsonObject user(User me, String m, String op, Map<String, String> q, JsonObject in, HttpExchange ex) {
		switch (op) {
		case "":
			if ("GET".equals(m)) {
				return data(me.json());
			}
			for (String k : PROFILE) {
				if (in.has(k) && !"avatar".equals(k)) {
					me.profile.add(k, in.get(k));
				}
			}
			return ok();
		case "logout":
			return ok();
		case "editpassword":
			if (!me.md5.equals(str(in, "oldPassword"))) {
				return err(WRONG_OLD_PASSWORD);
			}
			me.md5 = str(in, "newPassword");
			return ok();
		case "telephone":
		case "email": {
			String value = str(in, op);
			if (value == null || !String.valueOf(str(in, "valcode")).equals(store.codes.remove(value))) {
				return err(WRONG_CODE);
			}
			if ("telephone".equals(op)) {
				me.telephone = value;
			} else {
				me.email = value;
			}
			return ok();
		}
		case "avatar": {
			String name = me.uid + "_" + str(in, "filename");
			store.files.put(name, Base64.getMimeDecoder().decode(str(in, "base64")));
			me.profile.addProperty("avatar", host(ex) + name);
			return ok("avatarPath", host(ex) + name);
		}
		case "offMsgs": {
			List<JsonObject> msgs = store.list(store.offline, me.uid);
			JsonObject o = page(new ArrayList<>(msgs), q);
			msgs.clear();
			return o;
		}
		default:
			return err(UNKNOWN);
		}
	}

	/** {"devs":[...]} of the user's devices in the user's order. */
	private JsonObject devs(User me) {
		List<Device> list = new ArrayList<>();
		for (Device d : store.devices.values()) {
			if (d.users.containsKey(me.uid)) {
				list.add(d);
			}
		}
		list.sort((a, b) -> a.users.get(me.uid).order - b.users.get(me.uid).order);
		JsonArray devs = new JsonArray();
		list.forEach(d -> devs.add(d.json(me.uid)));
		return obj("devs", devs);
	}

	/** user/devices and user/device/...: bindings, shares, users of a device, groups. */
	private JsonObject userDevice(User me, String m, String[] s, JsonObject in) {
		if ("devices".equals(s[1])) {
			JsonObject o = devs(me);
			o.add("group", array(store.list(store.groups, me.uid)));
			return data(o);
		}
		String op = s.length > 2 ? s[2] : "", arg = s[s.length - 1];
		if ("group".equals(op)) {
			return group(me, m, s, in);
		}
		if ("transfer".equals(op)) {
			Device d = store.devices.get(str(in, "did"));
			Binding to = d == null ? null : d.users.get(str(in, "to"));
			if (d == null || !me.uid.equals(d.host()) || to == null) {
				return err(d == null ? NO_DEVICE : to == null ? NOT_BOUND : NOT_HOST);
			}
			d.users.get(me.uid).host = false;
			to.host = true;
			store.push(str(in, "to"), store.notify("transfer", d, me));
			return ok();
		}
		if ("share".equals(op) && "bind".equals(s[3])) {
			Long made = store.shareTimes.get(arg);
			Device d = made == null || System.currentTimeMillis() - made > SHARE_LIFE ? null : store.devices.get(store.shares.get(arg));
			if (d == null) {
				return err(BAD_SHARE_CODE);
			}
			store.bind(me.uid, d, false, null);
			return ok("did", d.did);
		}
		Device d = store.device(arg);
		if (d == null) {
			return err(NO_DEVICE);
		}
		if ("bind".equals(op)) {
			int code = store.bind(me.uid, d, true, str(in, "name"));
			return code == 0 ? ok() : err(code);
		}
		boolean host = me.uid.equals(d.host());
		if (!d.users.containsKey(me.uid) || !host && ("share".equals(op) || str(in, "usr") != null)) {
			return err(d.users.containsKey(me.uid) ? NOT_HOST : NOT_BOUND);
		}
		switch (op) {
		case "unbind":
			if (str(in, "usr") != null) {
				d.users.remove(str(in, "usr"));
				store.push(str(in, "usr"), store.notify("unbind", d, me));
			} else if (host && str(in, "host") != null) {
				// the host leaves and hands the host role to the chosen user
				Binding to = d.users.get(str(in, "host"));
				if (to == null) {
					return err(NOT_BOUND);
				}
				d.users.remove(me.uid);
				to.host = true;
				store.push(str(in, "host"), store.notify("transfer", d, me));
			} else if (host) {
				store.unbindAll(me.uid, d, "unbind");
			} else {
				d.users.remove(me.uid);
			}
			return ok();
		case "share": {
			String sk = id32();
			store.shares.put(sk, d.did);
			store.shareTimes.put(sk, System.currentTimeMillis());
			return ok("sk", sk);
		}
		case "users": {
			JsonArray users = new JsonArray();
			d.users.forEach((uid, b) -> {
				JsonObject u = store.users.get(uid).json();
				u.addProperty("host", b.host ? 1 : 0);
				users.add(u);
			});
			return data(users);
		}
		default:
			return err(UNKNOWN);
		}
	}

	private JsonObject group(User me, String m, String[] s, JsonObject in) {
		List<JsonObject> groups = store.list(store.groups, me.uid);
		if ("GET".equals(m)) {
			return data(array(groups));
		}
		JsonObject g = null;
		for (JsonObject o : groups) {
			if (s.length > 3 && s[3].equals(str(o, "id"))) {
				g = o;
			}
		}
		if (s.length > 3 && g == null) {
			return err(NO_GROUP);
		}
		if ("DELETE".equals(m)) {
			groups.remove(g);
			return ok();
		}
		if (g == null) {
			g = obj("id", store.nextId++);
			groups.add(g);
		}
		for (String k : new String[] {"name", "icon", "pid", "dids"}) {
			if (in.has(k)) {
				g.add(k, in.get(k));
			}
		}
		return ok("id", g.get("id"));
	}

	private JsonObject device(User me, String m, String op, String arg, JsonObject in) {
		if ("timers".equals(op)) {
			return store.devices.containsKey(arg) ? ok() : err(NO_DEVICE);
		}
		if ("sort".equals(op)) {
			JsonElement dids = in.get("dids");
			JsonObject order = dids.isJsonObject() ? dids.getAsJsonObject() : JsonParser.parseString(dids.getAsString()).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : order.entrySet()) {
				Device d = store.devices.get(e.getKey());
				if (d != null && d.users.containsKey(me.uid)) {
					d.users.get(me.uid).order = e.getValue().getAsInt();
				}
			}
			return ok();
		}
		if ("feedback".equals(op) || "feedbacks".equals(op)) {
			return feedback(me, "device", op.equals("feedbacks"), in);
		}
		if ("desc".equals(op)) {
			return data(obj("attrs", store.automation.attrs(arg)));
		}
		Device d = store.devices.get("reset".equals(op) || "version".equals(op) ? arg : op);
		if (d == null || !d.users.containsKey(me.uid)) {
			return err(d == null ? NO_DEVICE : NOT_BOUND);
		}
		switch (op) {
		case "version":
			return data(obj("device", obj("ver", d.ver, "newVer", d.newVer, "info", d.newVer == null ? "" : "Firmware "
					+ d.newVer, "cancel", 1, "ts", String.valueOf(System.currentTimeMillis())), "module",
					obj("ver", "1.0", "info", "", "cancel", 1)));
		case "reset":
			// the cloud tells every user of the device of its reset, the one who reset it too
			store.unbindAll(null, d, "reset");
			d.status.clear();
			d.status.putAll(d.initial);
			return ok();
		default:
			if (!"PUT".equals(m)) {
				return err(UNKNOWN);
			}
			d.name = str(in, "name");
			return ok();
		}
	}

	/** App or device feedback: kept with a reply, which is also pushed as a type 3 message. */
	private JsonObject feedback(User me, String kind, boolean list, JsonObject in) {
		List<JsonObject> items = store.list(store.feedbacks, kind + me.uid);
		if (list) {
			Map<String, String> q = new HashMap<>();
			for (String k : new String[] {"pageNo", "pageSize"}) {
				if (str(in, k) != null) {
					q.put(k, str(in, k));
				}
			}
			return page(items, q);
		}
		String reply = "Thank you, we will look into it.";
		JsonObject f = in.deepCopy();
		f.addProperty("createTime", now());
		f.addProperty("reply", reply);
		items.add(0, f);
		store.push(me.uid, obj("cmd", "message", "type", 3, "title", "Feedback", "intro", "Your feedback has a reply", "param", reply));
		return ok();
	}

	private Object app(User me, String op, String[] s, JsonObject in, HttpExchange ex) throws IOException {
		switch (op) {
		case "base": {
			String locale = ex.getRequestHeaders().getFirst("locale");
			JsonObject o = version(ex);
			o.addProperty("errorMd5", md5(store.errorFile(locale == null ? "zh_CN" : locale)));
			o.addProperty("catalogMd5", md5(store.catalogZip(str(in, "cid") == null ? "1" : str(in, "cid"))));
			return data(o);
		}
		case "version":
			return data(version(ex));
		case "startpage":
			return new FileReply("startpage.png", "image/png", png);
		case "catalog":
			return new FileReply(s[2] + ".zip", "application/zip", store.catalogZip(s[2]));
		case "deviceIntro": {
			JsonArray a = new JsonArray();
			a.add(obj("index", 1, "desc", "Power the device on and hold its key for five seconds until the light blinks.",
					"image", host(ex) + "guide.png"));
			return data(a);
		}
		case "feedback":
			return me == null ? err(NOT_LOGGED_IN) : feedback(me, "app", "list".equals(s[s.length - 1]), in);
		case "config":
			if ("md5".equals(s[2])) {
				JsonArray md5s = new JsonArray();
				for (String model : String.valueOf(str(in, "models")).split(",")) {
					byte[] zip = store.pageZips.get(model);
					md5s.add(zip == null ? "" : md5(zip));
				}
				return ok("models", md5s);
			}
			for (Device d : store.devices.values()) {
				if (d.modelId.equals(s[2])) {
					return new FileReply(d.folder() + "_" + d.resVer + ".zip", "application/zip", store.pageZips.get(d.modelId));
				}
			}
			return err(NO_DEVICE);
		default:
			return err(UNKNOWN);
		}
	}

	/**
	 * ir/...: the IR code library the app matches appliances with (ir.json): deviceId, brands/{type},
	 * codes/{type}/{brand}, libraries/{rid}, selfMatched/{learnt parameter} (empty lists for an
	 * unknown one); report takes a brand and model.
	 */
	private JsonObject ir(String[] s) throws IOException {
		JsonObject ir = JsonParser.parseString(text("ir.json")).getAsJsonObject();
		String op = s.length > 1 ? s[1] : "";
		if ("deviceId".equals(op) || "report".equals(op)) {
			return "report".equals(op) ? ok() : data(ir.get("deviceId"));
		}
		JsonObject table = ir.getAsJsonObject(op);
		JsonElement e = table == null || s.length < 3 ? null : table.get("codes".equals(op) && s.length > 3 ? s[2] + "/" + s[3] : s[2]);
		if (e == null) {
			return "selfMatched".equals(op) ? data(obj("en", new JsonArray(), "cn", new JsonArray())) : err(UNKNOWN);
		}
		return data(e.isJsonArray() ? obj("rs", e) : e);
	}

	/** The latest app version: 1.0 unless a test set a newer one, whose APK is served under downloadApp/file/. */
	private JsonObject version(HttpExchange ex) {
		if (store.appVersion == null) {
			return obj("version", "1.0", "versionCode", 1, "note", "", "url", "", "md5", "", "force", 0);
		}
		JsonObject o = store.appVersion.deepCopy();
		o.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/v1/downloadApp/file/app_" + str(o, "version") + ".apk");
		o.addProperty("md5", md5(store.apk));
		return o;
	}

	/** The mall: its home page on this stand-in with a client id, and mall tokens (a login token needs a user). */
	private JsonObject shop(User me, String op, HttpExchange ex) {
		if ("login".equals(op) && me == null) {
			return err(NOT_LOGGED_IN);
		}
		if (!"login".equals(op) && !"initToken".equals(op)) {
			return data(obj("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/v1/shop/index.html", "clientId", "stand-in-shop"));
		}
		return data(obj("access_token", id32(), "cookie_key", me == null ? null : "shop_user", "cookie_value", me == null ? null : me.uid));
	}

	/** Find page: the card zip (cards_{appId}.json and images/), 12 news items paged by num and page, their contents. */
	private Object info(String op, String[] s, HttpExchange ex) throws IOException {
		String web = "http://" + ex.getRequestHeaders().getFirst("Host") + "/v1/";
		if ("content".equals(op)) {
			int n = Integer.parseInt(s[2]) % 100;
			return data(obj("title", "News " + n, "content", "<p>Content of news " + n + "</p>"));
		}
		if ("find".equals(op) && "cards".equals(s[2])) {
			Map<String, byte[]> entries = new LinkedHashMap<>();
			JsonArray cards = new JsonArray();
			cards.add(obj("name", "SmartScenarios", "title", "Scenes", "subTitle", "Smart scenes"));
			cards.add(obj("name", "ExperienceMuseum", "title", "Experience", "subTitle", "Try the devices"));
			cards.add(obj("name", "Guide", "title", "Guide", "subTitle", "How to use", "url", web + "shop/index.html"));
			entries.put("cards_" + s[3] + ".json", GSON.toJson(obj("data", cards)).getBytes(StandardCharsets.UTF_8));
			for (JsonElement c : cards) {
				entries.put("images/" + str(c.getAsJsonObject(), "name"), png);
			}
			byte[] zip = zip(entries);
			return "md5".equals(s[s.length - 1]) ? data(obj("md5", md5(zip)))
					: new FileReply("cards_" + s[3] + ".zip", "application/zip", zip);
		}
		if ("find".equals(op) || "latest".equals(op)) {
			// latest/{appId}/{num}: the first num of the news list, under ids of their own (100 + n),
			// since the app keeps both lists in one table keyed by id
			int num = Integer.parseInt(s[3]), from = "latest".equals(op) ? 0 : (Integer.parseInt(s[4]) - 1) * num;
			JsonArray a = new JsonArray();
			for (int i = from + 1; i <= Math.min(12, from + num); i++) {
				a.add(obj("id", String.valueOf(("latest".equals(op) ? 100 : 0) + i), "title", "News " + i, "time", String.valueOf(1577836800L + i * 3600),
						"url", web + "file/news" + i + ".png", "flag", "0", "resource", "Cloud", "orderNo", i));
			}
			return data(a);
		}
		return data(new JsonArray());
	}

	/** family/...: requests between users, their answers, relation names and shared devices. */
	private JsonObject family(User me, String m, String[] s, JsonObject in) {
		String op = s.length > 1 ? s[1] : "", fuid = str(in, "fuid");
		JsonArray a = new JsonArray();
		switch (op) {
		case "list":
			for (Relation r : store.relations) {
				boolean mine = r.from.equals(me.uid);
				if (mine || r.to.equals(me.uid)) {
					User other = store.users.get(mine ? r.to : r.from);
					a.add(obj("uid", other.uid, "nickname", other.nick(), "avatar", str(other.json(), "avatar"),
							"relationName", mine ? r.fromName : r.toName, "status", "2".equals(r.status) ? "2" : mine ? "0" : "1"));
				}
			}
			return data(a);
		case "search":
			for (User u : store.users.values()) {
				String key = String.valueOf(str(in, "key"));
				if (key.equals(u.telephone) || key.equals(u.email) || key.equals(u.nick())) {
					a.add(obj("uid", u.uid, "nickname", u.nick(), "avatar", str(u.json(), "avatar")));
				}
			}
			return data(a);
		case "":
			if (!store.users.containsKey(fuid) || fuid.equals(me.uid) || store.relation(me.uid, fuid) != null) {
				return err(!store.users.containsKey(fuid) ? NO_ACCOUNT : fuid.equals(me.uid) ? FAMILY_SELF : ALREADY_FAMILY);
			}
			Relation r = new Relation();
			r.from = me.uid;
			r.to = fuid;
			r.fromName = str(in, "relationName");
			r.toName = "";
			store.relations.add(r);
			store.push(fuid, store.notify("family", null, me));
			return ok();
		case "validate": {
			Relation v = store.relation(me.uid, s[2]);
			if (v == null || !v.to.equals(me.uid)) {
				return err(NO_ACCOUNT);
			}
			if ("2".equals(str(in, "status"))) {
				v.status = "2";
			} else {
				store.relations.remove(v);
			}
			store.push(v.from, obj("cmd", "notify", "type", "family", "fuid", me.uid, "nick", me.nick()));
			return ok();
		}
		case "devices":
			for (String[] sh : store.familyShares) {
				Device d = store.devices.get(sh[2]);
				if (sh[0].equals(me.uid) && sh[1].equals(s[2]) && d.users.containsKey(sh[1])) {
					a.add(obj("deviceId", d.did, "deviceName", d.name, "modelId", d.modelId, "shareTime", sh[3]));
				}
			}
			return data(a);
		case "share": {
			// Any account can be given a device (ShareDeviceActivity shares to a searched account).
			if (!store.users.containsKey(fuid)) {
				return err(NO_ACCOUNT);
			}
			for (String did : String.valueOf(str(in, "dids")).split(",")) {
				Device d = store.devices.get(did.trim());
				if (d == null || !me.uid.equals(d.host())) {
					return err(d == null ? NO_DEVICE : NOT_HOST);
				}
				store.bind(fuid, d, false, null);
				store.familyShares.add(new String[] {me.uid, fuid, d.did, String.valueOf(System.currentTimeMillis())});
				store.push(fuid, store.notify("shareDevice", d, me));
			}
			return ok();
		}
		default: {
			Relation e = store.relation(me.uid, op);
			if (e == null) {
				return err(NO_ACCOUNT);
			}
			if ("DELETE".equals(m)) {
				store.relations.remove(e);
			} else if (e.from.equals(me.uid)) {
				e.fromName = str(in, "relationName");
			} else {
				e.toName = str(in, "relationName");
			}
			return ok();
		}
		}
	}

	/** deviceRule/... (the scene SDK) and scene/{rid}: the user's scenes, applied, switched, their records. */
	private JsonObject scene(User me, String m, String[] s, Map<String, String> q, JsonObject in) {
		List<JsonObject> scenes = store.list(store.scenes, me.uid);
		String op = s.length > 1 ? s[1] : "";
		if ("scene".equals(s[0]) || "custom".equals(op) && s.length > 2 && !"list".equals(s[2])) {
			JsonObject sc = find(scenes, s["scene".equals(s[0]) ? 1 : 2]);
			if (sc == null) {
				return err(NO_SCENE);
			}
			if ("scene".equals(s[0])) {
				JsonObject o = sc.deepCopy();
				o.addProperty("code", 0);
				return o;
			}
			if ("GET".equals(m)) {
				return data(sc);
			}
			if ("DELETE".equals(m)) {
				scenes.remove(sc);
			} else if (s.length > 3) {
				sc.add("name", in.get("name"));
			} else {
				// enable is the cloud's (set at creation); the edited bean carries 0 for it
				in.entrySet().stream().filter(e -> !"rid".equals(e.getKey()) && !"enable".equals(e.getKey()))
						.forEach(e -> sc.add(e.getKey(), e.getValue()));
			}
			return ok();
		}
		switch (op) {
		case "custom":
			if ("POST".equals(m)) {
				JsonObject sc = in.deepCopy();
				sc.addProperty("rid", id32());
				sc.addProperty("enable", 1);
				scenes.add(sc);
				return ok();
			}
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject sc : scenes) {
				boolean manual = false;
				for (JsonElement c : sc.has("sceneFroms") ? sc.getAsJsonArray("sceneFroms") : new JsonArray()) {
					manual |= num(c.getAsJsonObject(), "type") == 0;
				}
				if (!("1".equals(q.get("switchable")) && manual) && !("1".equals(q.get("executable")) && !manual)) {
					found.add(sc);
				}
			}
			return page(found, q);
		case "apply":
		case "switch": {
			JsonObject sc = find(scenes, str(in, "id"));
			if (num(in, "type") == 0) {
				return store.automation.recommend(me.uid, "apply".equals(op), in) ? ok() : err(NO_SCENE);
			}
			if (sc == null) {
				return err(NO_SCENE);
			}
			if ("apply".equals(op)) {
				store.automation.run(me.uid, sc, 2);
			} else {
				sc.addProperty("status", num(in, "status"));
			}
			return ok();
		}
		case "records":
			return page(store.list(store.records, me.uid), q);
		case "rules": {
			// the older linkage rules: {id, did (the same id), name, enable, fromData, toData}
			List<JsonObject> rules = store.list(store.rules, me.uid);
			JsonObject r = s.length > 2 ? find(rules, s[2]) : null;
			if ("GET".equals(m)) {
				return data(array(rules));
			} else if ("POST".equals(m)) {
				r = in.deepCopy();
				r.addProperty("rid", id32());
				r.add("id", r.get("rid"));
				r.add("did", r.get("rid"));
				r.addProperty("enable", 1);
				rules.add(r);
				return ok("data", r);
			} else if (r == null) {
				return err(NO_SCENE);
			} else if ("DELETE".equals(m)) {
				rules.remove(r);
			} else {
				// a switch sends enable alone, an edit also name, fromData and toData
				for (String k : new String[] {"enable", "name", "fromData", "toData"}) {
					if (in.has(k)) {
						r.add(k, in.get(k));
					}
				}
			}
			return ok();
		}
		case "devices":
			return data(devs(me));
		case "weathers": {
			JsonArray a = new JsonArray();
			for (String w : new String[] {"Sunny", "Cloudy", "Rain", "Snow"}) {
				a.add(obj("info", w));
			}
			return data(a);
		}
		case "area": {
			JsonObject city = obj("cityId", 101, "cityName", "Beijing", "provinceId", 1);
			JsonArray cities = new JsonArray();
			cities.add(city);
			JsonObject province = obj("provinceId", 1, "provinceName", "Beijing", "cityList", cities);
			JsonArray a = new JsonArray();
			a.add(province);
			return data("districts".equals(s[2]) ? city : "cities".equals(s[2]) ? province : a);
		}
		case "recommend": {
			if (s.length == 2) {
				return data(store.automation.recommended(me.uid));
			}
			JsonArray a = new JsonArray();
			for (Device d : s.length > 2 ? store.devices.values() : new ArrayList<Device>()) {
				if (!a.toString().contains(d.modelId)) {
					a.add(obj("gid", d.modelId, "modelName", d.product + " " + d.model, "modelFileId", "", "buyAddress", ""));
				}
			}
			return data(a);
		}
		default:
			return err(UNKNOWN);
		}
	}

	private static JsonObject find(List<JsonObject> scenes, String rid) {
		for (JsonObject sc : scenes) {
			if (String.valueOf(rid).equals(str(sc, "rid"))) {
				return sc;
			}
		}
		return null;
	}
}
