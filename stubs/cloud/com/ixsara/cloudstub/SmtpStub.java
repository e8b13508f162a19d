package com.ixsara.cloudstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the mail server the crash reports go to (SMTP), on 127.0.0.1: it takes any
 * login, keeps each mail's text (headers and body) and answers every command with success.
 */
public final class SmtpStub {
	private final ServerSocket server;
	private final List<String> mails = new ArrayList<>();

	public SmtpStub() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = CloudStub.DAEMON.newThread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					session(s);
				} catch (IOException ignored) {
					// the next client gets a new session
				}
			}
		});
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The mails received so far, each as its raw text. */
	public synchronized List<String> mails() {
		return new ArrayList<>(mails);
	}

	public void stop() throws IOException {
		server.close();
	}

	private void session(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		out.print("220 stand-in SMTP\r\n");
		out.flush();
		for (String line; (line = in.readLine()) != null;) {
			String cmd = line.toUpperCase();
			if (cmd.startsWith("EHLO")) {
				out.print("250-127.0.0.1\r\n250 AUTH LOGIN PLAIN\r\n");
			} else if (cmd.startsWith("AUTH LOGIN")) {
				out.print("334 VXNlcm5hbWU6\r\n");
				out.flush();
				in.readLine();
				out.print("334 UGFzc3dvcmQ6\r\n");
				out.flush();
				in.readLine();
				out.print("235 OK\r\n");
			} else if (cmd.startsWith("AUTH")) {
				out.print("235 OK\r\n");
			} else if (cmd.startsWith("DATA")) {
				out.print("354 go on\r\n");
				out.flush();
				StringBuilder mail = new StringBuilder();
				for (String l; (l = in.readLine()) != null && !l.equals(".");) {
					mail.append(l.startsWith("..") ? l.substring(1) : l).append('\n');
				}
				synchronized (this) {
					mails.add(mail.toString());
				}
				out.print("250 kept\r\n");
			} else if (cmd.startsWith("QUIT")) {
				out.print("221 bye\r\n");
				out.flush();
				return;
			} else {
				out.print("250 OK\r\n");
			}
			out.flush();
		}
	}
}
