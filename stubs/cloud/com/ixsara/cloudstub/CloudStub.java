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
	}

	/** The validation code last sent to a phone number or e-mail address, as the SMS or mail carries it. */
	public String validationCode(String value) {
		synchronized (store) {
			return store.codes.get(value);
		}
	}

	/** An account that exists already (as if registered earlier), host of the given devices; returns its uid. */
	public String account(String phone, String password, String nickname, String... dids) {
		synchronized (store) {
			CloudStore.User u = new CloudStore.User();
			u.telephone = phone;
			u.md5 = CloudStore.md5(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			u.profile.addProperty("nickname", nickname);
			store.users.put(u.uid, u);
			for (String did : dids) {
				store.bind(u.uid, store.device(did), true, null);
			}
			return u.uid;
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int[] ports = new CloudStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 6779, args.length > 2 ? Integer.parseInt(args[2]) : 6780);
		System.out.println("[cloud stand-in] HTTP http://127.0.0.1:" + ports[0] + ", login 127.0.0.1:" + ports[1]
				+ ", connection 127.0.0.1:" + ports[2]);
		new CountDownLatch(1).await();
	}
}
