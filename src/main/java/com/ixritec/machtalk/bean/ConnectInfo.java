/*
 * Describes one connection target by id and isOld. Depending on the constructor, it holds either
 * an ip and port or a SocketAddress; the fields the chosen constructor leaves unset stay null or
 * 0.
 */
package com.ixritec.machtalk.bean;

import java.net.SocketAddress;

public class ConnectInfo {
	private String id;
	private String ip;
	private int port;
	private boolean isOld;
	private SocketAddress socketAddress;

	public ConnectInfo(String id, String ip, int port, boolean isOld) {
		this.id = id;
		this.ip = ip;
		this.port = port;
		this.isOld = isOld;
	}
	
	/**
	 * getIp returns null and getPort returns 0 for objects built here.
	 */
	public ConnectInfo(String id, SocketAddress s, boolean isOld) {
		this.id = id;
		this.socketAddress = s;
		this.isOld = isOld;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public boolean isOld() {
		return isOld;
	}
	
	public SocketAddress getSocketAddress() {
		return socketAddress;
	}
}
