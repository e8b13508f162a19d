package com.ixsara.cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsara.cloudstub.CloudStore.Device;
import com.ixsara.cloudstub.CloudStore.User;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login server and the connection server of the cloud stand-in (see CloudStub). Both speak the
 * SDK's frame: AA BB | type | optLen | checksum | bodyLen(2) | opt | AES-128-CBC(serial(2) + payload),
 * keyed by the md5 of the user's password (first half key, second half IV); a heartbeat is the
 * three bytes AA BB 01. The login server checks the password by decrypting the login and answers
 * token, uid, APIKey and 127.0.0.1 with the connection port; the connection server takes that token,
 * answers heartbeats, routes business JSON by cmd and delivers pushes. A second connection of the
 * same account kicks the older one out.
 */
final class CloudTcp implements CloudStore.Pusher {
	private static final int HEARTBEAT_SECONDS = 30;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Gson GSON = new Gson();
	private final CloudStore store;
	private final ServerSocket login, connection, relay;
	private final Map<String, Session> online = new ConcurrentHashMap<>();
	/** Video sessions handed out by startCamera: session -> did. */
	private final Map<String, String> videoSessions = new ConcurrentHashMap<>();

	/** One client connection; sends are framed with this connection's own increasing serial. */
	private static final class Session {
		final Socket socket;
		final OutputStream out;
		String uid, key;
		int serial = RANDOM.nextInt(10000);

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(int type, byte[] opt, byte[] payload) throws IOException {
			if (payload == null) {
				out.write(frame(type, opt, null, 0));
			} else {
				serial = (serial + 1) & 0xFFFF;
				byte[] plain = withSerial(serial, payload);
				out.write(frame(type, opt, crypt(Cipher.ENCRYPT_MODE, plain, key), checksum(plain)));
			}
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}

	CloudTcp(CloudStore store, int loginPort, int connectionPort) throws IOException {
		this.store = store;
		InetAddress local = InetAddress.getByName("127.0.0.1");
		login = new ServerSocket(loginPort, 50, local);
		connection = new ServerSocket(connectionPort, 50, local);
		relay = new ServerSocket(0, 50, local);
		accept(login, true);
		accept(connection, false);
		accept(relay, false);
	}

	int loginPort() {
		return login.getLocalPort();
	}

	int connectionPort() {
		return connection.getLocalPort();
	}

	void stop() {
		try {
			login.close();
			connection.close();
			relay.close();
		} catch (IOException ignored) {
			// closing anyway
		}
		online.values().forEach(Session::close);
	}

	private void accept(ServerSocket server, boolean isLogin) {
		CloudStub.DAEMON.newThread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					CloudStub.DAEMON.newThread(() -> {
						if (server == relay) {
							video(socket);
						} else {
							serve(socket, isLogin);
						}
					}).start();
				} catch (IOException e) {
					// server closed
				}
			}
		}).start();
	}

	static byte[] withSerial(int serial, byte[] payload) {
		byte[] b = new byte[payload.length + 2];
		b[0] = (byte) (serial >> 8);
		b[1] = (byte) serial;
		System.arraycopy(payload, 0, b, 2, payload.length);
		return b;
	}

	static int checksum(byte[] plain) {
		int sum = 0;
		for (byte b : plain) {
			sum += b & 0xFF;
		}
		return sum;
	}

	/** The frame; the checksum adds the body length bytes, the opt bytes and plainSum (of the plaintext body). */
	static byte[] frame(int type, byte[] opt, byte[] body, int plainSum) {
		int optLen = opt == null ? 0 : opt.length, len = body == null ? 0 : body.length;
		byte[] f = new byte[7 + optLen + len];
		f[0] = (byte) 0xAA;
		f[1] = (byte) 0xBB;
		f[2] = (byte) type;
		f[3] = (byte) optLen;
		f[5] = (byte) (len >> 8);
		f[6] = (byte) len;
		int sum = (len >> 8) + (len & 0xFF) + plainSum + (opt == null ? 0 : checksum(opt));
		f[4] = (byte) sum;
		if (opt != null) {
			System.arraycopy(opt, 0, f, 7, optLen);
		}
		if (body != null) {
			System.arraycopy(body, 0, f, 7 + optLen, len);
		}
		return f;
	}

	/** AES-128-CBC/PKCS5 with key = k[0:16] and IV = k[16:32]; null when it fails (a wrong key). */
	static byte[] crypt(int mode, byte[] data, String k) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(k.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"),
					new IvParameterSpec(k.substring(16).getBytes(StandardCharsets.US_ASCII)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] code(int code) {
		return new byte[] {(byte) (code >> 8), (byte) code};
	}

	private void serve(Socket socket, boolean isLogin) {
		Session s = null;
		try {
			s = new Session(socket);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				if (in.readUnsignedByte() != 0xAA || in.readUnsignedByte() != 0xBB) {
					continue;
				}
				int type = in.readUnsignedByte();
				if (type == 0x01) {
					s.send(0x02, null, null);
					continue;
				}
				byte[] opt = new byte[in.readUnsignedByte()];
				int checksum = in.readUnsignedByte();
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(opt);
				in.readFully(body);
				if (isLogin && type == 0x09) {
					login(s, opt, body);
				} else if (!isLogin && type == 0x0A) {
					connect(s, opt, body);
				} else if (s.uid != null && body.length > 0) {
					byte[] plain = crypt(Cipher.DECRYPT_MODE, body, s.key);
					User u = store.users.get(s.uid);
					if (plain == null && u != null && (plain = crypt(Cipher.DECRYPT_MODE, body, u.md5)) != null) {
						s.key = u.md5;
					}
					int len = body.length;
					if (plain == null || ((len >> 8) + (len & 0xFF) + checksum(opt) + checksum(plain) & 0xFF) != checksum) {
						continue;
					}
					if (type == 0x11) {
						business(s, JsonParser.parseString(new String(plain, 2, plain.length - 2, StandardCharsets.UTF_8))
								.getAsJsonObject());
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away
		} finally {
			if (s != null) {
				if (s.uid != null) {
					online.remove(s.uid, s);
				}
				s.close();
			}
		}
	}

	/** LOGIN: opt = [userType, platformId(2), loginName]; payload = [nameLen, loginName, ...]. */
	private void login(Session s, byte[] opt, byte[] body) throws IOException {
		String name = new String(opt, 3, opt.length - 3, StandardCharsets.UTF_8);
		User u;
		synchronized (store) {
			u = store.userByLogin(name);
		}
		byte[] plain = u == null ? null : crypt(Cipher.DECRYPT_MODE, body, u.md5);
		if (u == null || plain == null || plain.length < 3
				|| !name.equals(new String(plain, 3, Math.min(plain[2] & 0xFF, plain.length - 3), StandardCharsets.UTF_8))) {
			s.send(0x0B, code(u == null ? CloudStore.NO_ACCOUNT : CloudStore.WRONG_PASSWORD), null);
			return;
		}
		String token = CloudStore.id32();
		synchronized (store) {
			store.loginTokens.put(token, u.uid);
		}
		byte[] r = code(RANDOM.nextInt(0x10000));
		byte[] payload = new byte[104];
		System.arraycopy(r, 0, payload, 0, 2);
		System.arraycopy((token + u.uid + u.apiKey).getBytes(StandardCharsets.US_ASCII), 0, payload, 2, 96);
		payload[98] = 127;
		payload[101] = 1;
		payload[102] = (byte) (connectionPort() >> 8);
		payload[103] = (byte) connectionPort();
		s.key = u.md5;
		s.send(0x0B, r, payload);
	}

	/** CONNECT: opt = the login token; payload = [0, 0, interval(2)]. An older session of the user is kicked. */
	private void connect(Session s, byte[] opt, byte[] body) throws IOException {
		User u;
		boolean offlineWaiting;
		synchronized (store) {
			u = store.users.get(store.loginTokens.get(new String(opt, StandardCharsets.US_ASCII)));
			offlineWaiting = u != null && !store.list(store.offline, u.uid).isEmpty();
		}
		if (u == null || crypt(Cipher.DECRYPT_MODE, body, u.md5) == null) {
			s.send(0x0B, code(CloudStore.LOGIN_EXPIRED), null);
			return;
		}
		s.key = u.md5;
		s.uid = u.uid;
		Session old = online.put(u.uid, s);
		if (old != null) {
			try {
				old.send(0x03, null, new byte[] {1});
			} finally {
				old.close();
			}
		}
		byte[] r = code(RANDOM.nextInt(0x10000));
		s.send(0x0B, r, new byte[] {r[0], r[1], 0, HEARTBEAT_SECONDS, 0, 0, 0, 0, 0, (byte) (offlineWaiting ? 1 : 0)});
	}

	boolean online(String uid) {
		return online.containsKey(uid);
	}

	/** A client's login then connection, as another phone of the account would make them; the connection stays open. */
	void loginElsewhere(String name, String md5) throws IOException {
		byte[] n = name.getBytes(StandardCharsets.UTF_8), opt = new byte[3 + n.length], payload = new byte[1 + n.length];
		opt[0] = 1;
		opt[2] = 1;
		System.arraycopy(n, 0, opt, 3, n.length);
		payload[0] = (byte) n.length;
		System.arraycopy(n, 0, payload, 1, n.length);
		try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), loginPort())) {
			byte[] reply = exchange(s, 0x09, opt, payload, md5);
			Socket c = new Socket(InetAddress.getByName("127.0.0.1"), connectionPort());
			exchange(c, 0x0A, new String(reply, 4, 32, StandardCharsets.US_ASCII).getBytes(StandardCharsets.US_ASCII),
					new byte[] {0, 0, 0, 40}, md5);
		}
	}

	/** Sends one client frame and returns the decrypted body of the reply (serial first). */
	private static byte[] exchange(Socket s, int type, byte[] opt, byte[] payload, String key) throws IOException {
		byte[] plain = withSerial(1, payload);
		s.getOutputStream().write(frame(type, opt, crypt(Cipher.ENCRYPT_MODE, plain, key), checksum(plain)));
		DataInputStream in = new DataInputStream(s.getInputStream());
		in.skipBytes(3);
		byte[] ropt = new byte[in.readUnsignedByte()];
		in.readUnsignedByte();
		byte[] body = new byte[in.readUnsignedShort()];
		in.readFully(ropt);
		in.readFully(body);
		if (body.length == 0) {
			throw new IOException("refused with code " + ((ropt[0] & 0xFF) << 8 | ropt[1] & 0xFF));
		}
		return crypt(Cipher.DECRYPT_MODE, body, key);
	}

	@Override
	public boolean deliver(String uid, JsonObject msg) {
		Session s = online.get(uid);
		if (s == null) {
			return false;
		}
		try {
			s.send(0x11, null, GSON.toJson(msg).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Business JSON: query, opt, upgrade and startCamera (which names its device "did") to a device;
	 * anything else just gets code "0".
	 */
	private void business(Session s, JsonObject msg) throws IOException {
		String cmd = msg.has("cmd") ? msg.get("cmd").getAsString() : "";
		String did = msg.has("to") ? msg.get("to").getAsString() : msg.has("did") ? msg.get("did").getAsString() : "";
		JsonObject reply = new JsonObject();
		for (String k : new String[] {"mid", "sid"}) {
			if (msg.has(k)) {
				reply.add(k, msg.get(k));
			}
		}
		reply.addProperty("from", did);
		synchronized (store) {
			Device d = store.devices.get(did);
			if (d == null || !d.users.containsKey(s.uid)) {
				reply.addProperty("cmd", cmd);
				reply.addProperty("code", String.valueOf(d == null ? CloudStore.NO_DEVICE : CloudStore.NOT_BOUND));
			} else if ("query".equals(cmd)) {
				reply.addProperty("cmd", "resp");
				reply.addProperty("code", "0");
				reply.add("as", d.as());
			} else if ("opt".equals(cmd)) {
				reply.addProperty("cmd", "post");
				reply.addProperty("code", "0");
				reply.add("as", store.opt(s.uid, d, msg.getAsJsonObject("as")));
				ir(d, msg.getAsJsonObject("as"));
			} else {
				reply.addProperty("cmd", cmd);
				reply.addProperty("code", "0");
				if ("upgrade".equals(cmd)) {
					upgrade(d, msg.has("type") ? msg.get("type").getAsInt() : 1);
				} else if ("startCamera".equals(cmd)) {
					String session = CloudStore.id32();
					videoSessions.put(session, d.did);
					CloudStore.obj("cmd", "connectNotify", "to", d.did, "p2pIp", "127.0.0.1", "p2pPort", relay.getLocalPort(),
							"relayIp", "127.0.0.1", "relayPort", relay.getLocalPort(), "session", session).entrySet()
							.forEach(e -> reply.add(e.getKey(), e.getValue()));
				}
			}
		}
		s.send(0x11, null, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The IR remote (product 040) answers half a second later: IR mode on (16=1) learns the key
	 * pointed at it and reports its parameter (25, see ir.json selfMatched); a code of the own
	 * library (24) is taken (16=3 matched, 17=code, 18=0); another maker's library (18) clears 17;
	 * a test code (19) is sent (19=0).
	 */
	private void ir(Device d, JsonObject as) {
		JsonObject answer = new JsonObject();
		if (!"040".equals(d.product)) {
			return;
		}
		if (as.has("16") && "1".equals(as.get("16").getAsString())) {
			answer.addProperty("25", d.status.get("25"));
		}
		if (as.has("24")) {
			answer.addProperty("16", "3");
			answer.addProperty("17", as.get("24").getAsString());
			answer.addProperty("18", "0");
		}
		if (as.has("18")) {
			answer.addProperty("17", "0");
		}
		if (as.has("19")) {
			answer.addProperty("19", "0");
		}
		if (answer.size() > 0) {
			CloudStub.DAEMON.newThread(() -> {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (store) {
					store.opt(null, d, answer);
				}
			}).start();
		}
	}

	/** Firmware update: otaPost with status 2 (download) then 6 (update) up to 100, then 7 (done). */
	private void upgrade(Device d, int otaType) {
		CloudStub.DAEMON.newThread(() -> {
			int[][] steps = {{2, 25}, {2, 50}, {2, 100}, {6, 50}, {6, 100}, {7, 100}};
			for (int[] step : steps) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				JsonObject post = CloudStore.obj("cmd", "otaPost", "from", d.did, "type", otaType, "status", step[0], "percent", step[1]);
				synchronized (store) {
					if (step[0] == 7 && d.newVer != null) {
						d.ver = d.newVer;
						d.newVer = null;
					}
					d.users.keySet().forEach(uid -> deliver(uid, post));
				}
			}
		}).start();
	}

	/**
	 * The video relay: frames of type(1) + length(4) + payload. It reads the HELLO (type 1, JSON with
	 * the session of a connectNotify), answers RESULT (type 2) 0, or 2 for an unknown session, then
	 * sends VIDEO frames (type 3: codeType, frameRate, frameType, frameIndex, H.264) ten a second
	 * until the app closes the connection.
	 */
	private void video(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			int type = in.readUnsignedByte();
			byte[] hello = new byte[in.readInt()];
			in.readFully(hello);
			String session = type != 1 ? null : JsonParser.parseString(new String(hello, StandardCharsets.UTF_8))
					.getAsJsonObject().get("session").getAsString();
			boolean known = session != null && videoSessions.containsKey(session);
			out.writeByte(2);
			out.writeInt(4);
			out.writeInt(known ? 0 : 2);
			out.flush();
			for (int i = 0; known; i++) {
				byte[] frame = greyFrame(i % 2);
				out.writeByte(3);
				out.writeInt(16 + frame.length);
				out.writeInt(1);
				out.writeInt(10);
				out.writeInt(1);
				out.writeInt(i);
				out.write(frame);
				out.flush();
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException | RuntimeException e) {
			// the app closed the stream
		}
	}

	/** A 16x16 grey H.264 key frame (baseline, Annex-B): SPS, PPS and an IDR slice of one I_PCM macroblock. */
	static byte[] greyFrame(int idrPicId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		nal(out, 0x67, new Bits().u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(0).ue(0).u(1, 1)
				.u(1, 1).u(1, 0).u(1, 0).trailing());
		nal(out, 0x68, new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0)
				.u(1, 0).u(1, 0).u(1, 0).trailing());
		Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(idrPicId).u(1, 0).u(1, 0).ue(0).ue(25).align();
		for (int i = 0; i < 384; i++) {
			slice.u(8, 0x80);
		}
		nal(out, 0x65, slice.trailing());
		return out.toByteArray();
	}

	/** Writes a start code, the NAL header and the payload with emulation prevention bytes. */
	private static void nal(ByteArrayOutputStream out, int header, Bits rbsp) {
		out.write(0);
		out.write(0);
		out.write(0);
		out.write(1);
		out.write(header);
		int zeros = 0;
		for (byte b : rbsp.bytes.toByteArray()) {
			if (zeros == 2 && (b & 0xFF) <= 3) {
				out.write(3);
				zeros = 0;
			}
			out.write(b);
			zeros = b == 0 ? zeros + 1 : 0;
		}
	}

	/** A bit writer for the H.264 syntax: u(n), ue(v) (se(0) is ue(0)), alignment and trailing bits. */
	private static final class Bits {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int current, count;

		Bits u(int n, int value) {
			for (int i = n - 1; i >= 0; i--) {
				current = current << 1 | (value >> i & 1);
				if (++count == 8) {
					bytes.write(current);
					current = count = 0;
				}
			}
			return this;
		}

		Bits ue(int value) {
			int bits = 32 - Integer.numberOfLeadingZeros(value + 1);
			return u(bits - 1, 0).u(bits, value + 1);
		}

		Bits align() {
			return count == 0 ? this : u(8 - count, 0);
		}

		Bits trailing() {
			return u(1, 1).align();
		}
	}
}
