package com.ixsara.cloudstub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain stand-in for a Wi-Fi device in pairing mode (a device can't be had here), on 127.0.0.1, as
 * com.garrevan.util.AddDeviceUtil and BroadcastMessage speak to it:
 * <ul>
 * <li>UDP 7683: the smart-config broadcast, whose values travel in packet lengths (position, value,
 * check); decoded it gives the phone's IP and port, the router password and SSID, a flag byte and an
 * XOR check. The device then counts as on the router.</li>
 * <li>TCP 7681 (its AP): the frame AA BB 23 len cs 00 00 | ssid, password, cipher, model; the reply's
 * bytes 7 (low) and 8 (high) carry the status, 0 or 2301 when the model is not the device's.</li>
 * <li>UDP 7680: a search that carries a model is answered, once the device is on a router, with
 * AA BB 0B len cs 00 00 | did length, did, pin length, pin, model length, model.</li>
 * </ul>
 * Its did, model and pin are the cloud stand-in's (CloudStub.device), so the app can bind it there.
 */
public final class DeviceStub {
	public final String did, model, pin;
	/** What the device heard, e.g. "smart ip:port ssid password flags" or "ap ssid password cipher model". */
	public final List<String> heard = Collections.synchronizedList(new ArrayList<>());
	/** The router the device joined, null until configured. */
	public volatile String ssid;
	/** False: the device never shows up on the router (it answers no search). */
	public volatile boolean answers = true;
	private final List<AutoCloseable> open = new ArrayList<>();

	public DeviceStub(String did, String model, String pin) {
		this.did = did;
		this.model = model;
		this.pin = pin;
	}

	/** Binds its ports on 127.0.0.1, waiting (up to 5 minutes) while another run's stand-in device holds them. */
	public DeviceStub start() throws IOException, InterruptedException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		DatagramSocket smart = null, search = null;
		ServerSocket ap = null;
		for (long end = System.currentTimeMillis() + 300000;;) {
			try {
				smart = new DatagramSocket(7683, local);
				search = new DatagramSocket(7680, local);
				ap = new ServerSocket(7681, 50, local);
				break;
			} catch (BindException busy) {
				for (AutoCloseable c : new AutoCloseable[] {smart, search}) {
					if (c != null) {
						try {
							c.close();
						} catch (Exception ignored) {
							// not bound
						}
					}
				}
				smart = search = null;
				if (System.currentTimeMillis() > end) {
					throw busy;
				}
				Thread.sleep(500);
			}
		}
		final DatagramSocket smartSocket = smart, searchSocket = search;
		final ServerSocket apSocket = ap;
		open.add(smart);
		open.add(search);
		open.add(ap);
		run(() -> smartConfig(smartSocket));
		run(() -> search(searchSocket));
		run(() -> {
			while (!apSocket.isClosed()) {
				try (Socket s = apSocket.accept()) {
					apConfig(s);
				} catch (IOException | RuntimeException other) {
					// not a config frame
				}
			}
		});
		return this;
	}

	public void stop() {
		for (AutoCloseable c : open) {
			try {
				c.close();
			} catch (Exception ignored) {
				// closed anyway
			}
		}
	}

	private interface Loop {
		void run() throws Exception;
	}

	private void run(Loop loop) {
		Thread t = new Thread(() -> {
			try {
				loop.run();
			} catch (Exception closed) {
				// the socket was closed by stop()
			}
		}, "device-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private void smartConfig(DatagramSocket socket) throws IOException {
		byte[] buf = new byte[512];
		int[] triple = new int[3];
		int n = 0;
		int[] data = null;
		boolean[] got = null;
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			if (p.getLength() == 0) {
				n = 0;
				continue;
			}
			triple[n++] = p.getLength();
			if (n < 3) {
				continue;
			}
			n = 0;
			if (triple[2] != (((triple[0] ^ triple[1]) & 0x7F) | 0x80)) {
				continue;
			}
			int pos = triple[0] > 64 ? triple[0] - 64 : triple[0];
			int value = triple[0] > 64 ? triple[1] : triple[1] - 128;
			if (pos == 1) {
				data = new int[value];
				got = new boolean[value];
			} else if (data != null && pos - 2 < data.length) {
				data[pos - 2] = value;
				got[pos - 2] = true;
				if (complete(got)) {
					configured(data);
					data = null;
				}
			}
		}
	}

	private static boolean complete(boolean[] got) {
		for (boolean b : got) {
			if (!b) {
				return false;
			}
		}
		return true;
	}

	private void configured(int[] data) {
		int check = 0;
		for (int v : data) {
			check ^= v;
		}
		if (check != 0) {
			return;
		}
		byte[] text = new byte[data.length - 9];
		for (int i = 0; i < text.length; i++) {
			text[i] = (byte) data[6 + i];
		}
		String[] pwdSsid = new String(text).split("\0", 2);
		heard.add("smart " + data[0] + "." + data[1] + "." + data[2] + "." + data[3] + ":" + (data[4] << 8 | data[5])
				+ " " + pwdSsid[1] + " " + pwdSsid[0] + " " + data[data.length - 2]);
		ssid = pwdSsid[1];
	}

	private void search(DatagramSocket socket) throws IOException {
		byte[] buf = new byte[512];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			int len = p.getLength();
			if (len < 15 || (buf[0] & 0xFF) != 0xAA || (buf[1] & 0xFF) != 0xBB || buf[2] != 6 || ssid == null || !answers) {
				continue;
			}
			heard.add("search " + new String(buf, 15, Math.min(buf[14] & 0xFF, len - 15)));
			ByteArrayOutputStream opt = new ByteArrayOutputStream();
			for (String s : new String[] {did, pin, model}) {
				opt.write(s.length());
				opt.write(s.getBytes(), 0, s.length());
			}
			byte[] reply = frame(0x0B, opt.toByteArray());
			socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
		}
	}

	private void apConfig(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] header = new byte[7];
		in.readFully(header);
		byte[] opt = new byte[header[3] & 0xFF];
		in.readFully(opt);
		int i = 0;
		String ssid = new String(opt, i + 1, opt[i] & 0xFF);
		i += 1 + (opt[i] & 0xFF);
		String pwd = new String(opt, i + 1, opt[i] & 0xFF);
		i += 1 + (opt[i] & 0xFF);
		int cipher = opt[i++];
		String devModel = new String(opt, i + 1, opt[i] & 0xFF);
		heard.add("ap " + ssid + " " + pwd + " " + cipher + " " + devModel);
		int status = model.equals(devModel) ? 0 : 2301;
		if (status == 0) {
			this.ssid = ssid;
		}
		OutputStream out = s.getOutputStream();
		out.write(frame(23, new byte[] {(byte) status, (byte) (status >> 8)}));
		out.flush();
	}

	private static byte[] frame(int cmd, byte[] opt) {
		byte[] f = new byte[7 + opt.length];
		f[0] = (byte) 0xAA;
		f[1] = (byte) 0xBB;
		f[2] = (byte) cmd;
		f[3] = (byte) opt.length;
		int sum = 0;
		for (byte b : opt) {
			sum += b & 0xFF;
		}
		f[4] = (byte) sum;
		System.arraycopy(opt, 0, f, 7, opt.length);
		return f;
	}
}
