package com.ixsara.cloudstub;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;

/**
 * A plain stand-in for the vendor cloud, the server that commands the app's devices, which cannot be
 * had here. It answers on 127.0.0.1 what the app and its SDK send: the HTTP API (CloudHttp), the TCP
 * login and connection servers with pushes (CloudTcp), and a few virtual devices that keep a status
 * (CloudStore, data in stubs/cloud-data/cloudstub). Replies are computed from the requests and kept
 * in memory only.
 *
 * <p>Run: {@code java -cp <test class path> com.ixsara.cloudstub.CloudStub [httpPort loginPort
 * connectionPort]} (default 8080 6779 6780). The app reaches it through the SERVER row of
 * cloudwindow.db (API_ADDR http://127.0.0.1:8080, LOGIN_ADDR 127.0.0.1:6779); the SDK through
 * MachtalkSDK.resetServer("http://127.0.0.1:8080", "127.0.0.1", 6779).
 */
public final class CloudStub {
	static final ThreadFactory DAEMON = r -> {
		Thread t = new Thread(r, "cloud-stand-in");
		t.setDaemon(true);
		return t;
	};
	private final CloudStore store = new CloudStore();
	private CloudHttp http;
	private CloudTcp tcp;

	/** Starts the three servers (0 = a free port) and returns the bound ports: HTTP, login, connection. */
	public int[] start(int httpPort, int loginPort, int connectionPort) throws IOException {
		http = new CloudHttp(store, httpPort);
		tcp = new CloudTcp(store, loginPort, connectionPort);
		store.pusher = tcp;
		return new int[] {http.port(), tcp.loginPort(), tcp.connectionPort()};
	}

	public void stop() {
		http.stop();
		tcp.stop();
		store.automation.stop();
	}

	/** A stand-in for the device did in pairing mode (not started), with the did, model and pin the cloud knows. */
	public DeviceStub device(String did) {
		synchronized (store) {
			CloudStore.Device d = store.device(did);
			return new DeviceStub(d.did, d.modelId, d.pin);
		}
	}

	/** A share code of the device, as its host's share request makes one. */
	public String shareCode(String did) {
		synchronized (store) {
			String sk = java.util.UUID.randomUUID().toString().replace("-", "");
			store.shares.put(sk, did);
			store.shareTimes.put(sk, System.currentTimeMillis());
			return sk;
		}
	}

	/** The validation code last sent to a phone number or e-mail address, as the SMS or mail carries it. */
	public String validationCode(String value) {
		synchronized (store) {
			return store.codes.get(value);
		}
	}

	/** Sends a push (the JSON of an alarm, fault, message or notify) to a user, or keeps it for offMsgs. */
	public void push(String uid, String json) {
		synchronized (store) {
			store.push(uid, com.google.gson.JsonParser.parseString(json).getAsJsonObject());
		}
	}

	/** A message (a picture, served as file board{id}.png) left on the device's message board by the given users; returns its id. */
	public String leaveMessage(String did, String... users) {
		synchronized (store) {
			String id = String.valueOf(store.nextId++);
			store.list(store.boards, did).add(0, CloudStore.obj("id", id, "ts", String.valueOf(System.currentTimeMillis()),
					"read", "0", "imgFileId", "http://127.0.0.1:" + http.port() + "/v1/file/download/board" + id + ".png", "flag", "0",
					"users", users));
			return id;
		}
	}

	/** An official message: kept for businessMessage/{id} and pushed to the user as a type 1 message. */
	public void official(String uid, String title, String intro, String content) {
		synchronized (store) {
			store.official(uid, title, intro, content);
		}
	}

	/** The device a share code stands for, or null; ages every share code by ms first (0: as they are). */
	public String sharedDevice(String code, long ms) {
		synchronized (store) {
			store.shareTimes.replaceAll((k, t) -> t - ms);
			return store.shares.get(code);
		}
	}

	/** The uids of the users bound to a device, in the order they were bound. */
	public java.util.List<String> deviceUsers(String did) {
		synchronized (store) {
			return new java.util.ArrayList<>(store.devices.get(did).users.keySet());
		}
	}

	/** The uid of the device's host, or null. */
	public String deviceHost(String did) {
		synchronized (store) {
			return store.devices.get(did).host();
		}
	}

	/** The family relations as "from>to:status:fromName:toName". */
	public java.util.List<String> relations() {
		synchronized (store) {
			java.util.List<String> out = new java.util.ArrayList<>();
			store.relations.forEach(r -> out.add(r.from + ">" + r.to + ":" + r.status + ":" + r.fromName + ":" + r.toName));
			return out;
		}
	}

	/** The pushes kept for a user who is offline, as JSON. */
	public java.util.List<String> offline(String uid) {
		synchronized (store) {
			java.util.List<String> out = new java.util.ArrayList<>();
			store.list(store.offline, uid).forEach(m -> out.add(m.toString()));
			return out;
		}
	}

	/** An account that exists already (as if registered earlier), host of the given devices (a user of those another account hosts); returns its uid. */
	public String account(String phone, String password, String nickname, String... dids) {
		synchronized (store) {
			CloudStore.User u = new CloudStore.User();
			u.telephone = phone;
			u.md5 = CloudStore.md5(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			u.profile.addProperty("nickname", nickname);
			store.users.put(u.uid, u);
			for (String did : dids) {
				store.bind(u.uid, store.device(did), false, null);
			}
			return u.uid;
		}
	}

	/** Takes a device off line (or back on): its users get an offline (online) push. */
	public void online(String did, boolean online) {
		synchronized (store) {
			CloudStore.Device d = store.devices.get(did);
			d.online = online;
			d.users.keySet().forEach(u -> store.pusher.deliver(u, CloudStore.obj("cmd", online ? "online" : "offline", "from", did)));
		}
	}

	/** The HTTP requests so far, each as "METHOD path?query body". */
	public java.util.List<String> calls() {
		synchronized (store) {
			return new java.util.ArrayList<>(store.calls);
		}
	}

	/** Announces a newer app version (force 1: the update can't be put off) with an APK of size bytes; returns the APK's md5. */
	public String appVersion(String version, int versionCode, int force, int size) {
		synchronized (store) {
			store.appVersion = CloudStore.obj("version", version, "versionCode", versionCode, "note", "Faster", "force", force);
			store.apk = new byte[size];
			new java.util.Random(versionCode).nextBytes(store.apk);
			return CloudStore.md5(store.apk);
		}
	}

	/** A virtual device reports a status value by itself (which runs the scenes it fulfils). */
	public void report(String did, String dvid, String value) {
		synchronized (store) {
			store.opt(null, store.devices.get(did), CloudStore.obj(dvid, value));
		}
	}

	/** What the stand-in keeps of a user's scenes: {"scenes":[...],"rules":[...],"records":[...]}. */
	public String scenes(String uid) {
		synchronized (store) {
			return CloudStore.obj("scenes", store.list(store.scenes, uid), "rules", store.list(store.rules, uid),
					"records", store.list(store.records, uid)).toString();
		}
	}

	/** The status value dvid of a virtual device. */
	public String status(String did, String dvid) {
		synchronized (store) {
			return store.devices.get(did).status.get(dvid);
		}
	}

	/** An account as the stand-in keeps it (uid, telephone, nickname, sex, avatar...), as JSON; null if none. */
	public String user(String login) {
		synchronized (store) {
			CloudStore.User u = store.userByLogin(login);
			return u == null ? null : u.json().toString();
		}
	}

	/** Whether the account has a session on the connection server. */
	public boolean online(String login) {
		synchronized (store) {
			CloudStore.User u = store.userByLogin(login);
			return u != null && tcp.online(u.uid);
		}
	}

	/** Logs the account in as another client would, over the login and connection servers; an older session is kicked out. */
	public void loginElsewhere(String login, String password) throws IOException {
		tcp.loginElsewhere(login, CloudStore.md5(password.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int[] ports = new CloudStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 6779, args.length > 2 ? Integer.parseInt(args[2]) : 6780);
		System.out.println("[cloud stand-in] HTTP http://127.0.0.1:" + ports[0] + ", login 127.0.0.1:" + ports[1]
				+ ", connection 127.0.0.1:" + ports[2]);
		new CountDownLatch(1).await();
	}
}
