/*
 * Holds the state of one socket connection: the channel, a byte buffer for incoming data, a
 * message list, connected and authenticated flags, send and receive timestamps for heartbeat and
 * timeout checks, and 16-bit serial counters. The id string is compared against SERVER_ID and
 * LOGIN_SERVER_ID to tell server links apart. The constants list the connection statuses and
 * disconnect reasons.
 */
package com.ixritec.machtalk.bean;

import com.ixritec.machtalk.socket.message.ChannelMessage;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class Connection {
	public static final String SERVER_ID = "server";
	public static final String LOGIN_SERVER_ID = "loginServer";

	/*
	 * server连接状态
	 */
	public static final int STATUS_UNCONNECTED = 0;
	public static final int STATUS_LOGIN_CONNECTING = 1;
	public static final int STATUS_LOGIN_HANDSHAKE = 2;
	public static final int STATUS_LOGIN_OVER = 3;
	public static final int STATUS_CONNECT_CONNECTING = 4;
	public static final int STATUS_CONNECT_HANDSHAKE = 5;
	public static final int STATUS_CONNECT_OVER = 6;

	public static final int DIS_REASON_ERROR = 1000;
	public static final int DIS_REASON_LOGIN_OK = 1001;
	public static final int DIS_REASON_QUIT = 1002;
	public static final int DIS_REASON_TIMEOUT = 1003;
	public static final int DIS_REASON_LOGIC_ERROR = 1004;
	public static final int DIS_REASON_DEVICE_DELE = 1005;

	
	private String id = "0";
	private SocketChannel channel = null;
	private List<ChannelMessage> msgs = null;
	private boolean connected = false;
	private boolean authenticated = false;
	private long lastSendTime = 0;
	private long lastRecvTime = 0;
	private boolean isOld;
	private boolean isJson = true;
	private int recvSerial = 0;
	private int sendSerial = 0;
	private boolean isFirstRecv = true;
	/**
	 * Heartbeat interval in milliseconds; both timeout checks derive from it.
	 */
	private int heartbeatTime = 15000;

	public Connection(String id, SocketChannel channel, boolean isOld) {
		buffer = new ArrayList<Byte>();
		msgs = new ArrayList<ChannelMessage>();
		this.channel = channel;
		this.id = id;
		this.isOld = isOld;
		this.lastRecvTime = System.currentTimeMillis();
		this.lastSendTime = System.currentTimeMillis();
		// The serial starts at a random value from 0 to 9999, so the first getSendSerial returns
		// that value plus one.
		this.sendSerial = (int) (Math.random() * 10000.0);
	}

	public SocketChannel getChannel() {
		return channel;
	}

	private ArrayList<Byte> buffer = null;

	public ArrayList<Byte> getBuffer() {
		return buffer;
	}

	public void pushBuffer(Byte b) {
		buffer.add(b);
	}

	public List<ChannelMessage> getMsgs() {
		return msgs;
	}

	public void addMsg(ChannelMessage msg) {
		msgs.add(msg);
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	/**
	 * With the default of 15000 ms, this becomes true once more than 15 s have passed since the
	 * last send.
	 */
	public boolean sendTimeout() {
		return System.currentTimeMillis() - lastSendTime > heartbeatTime;
	}

	public void setLastRecvTime(long lastRecvTime) {
		this.lastRecvTime = lastRecvTime;
	}

	/**
	 * A connected link times out after heartbeat plus 20 s, which is 35000 ms by default. An
	 * unconnected one gets a fixed 10 s, whatever the heartbeat is.
	 */
	public boolean recvTimeout() {
		if (isConnected()) {
			return System.currentTimeMillis() - lastRecvTime > heartbeatTime + 20000;
		} else {
			return System.currentTimeMillis() - lastRecvTime > 10000L;
		}
	}

	public boolean isServer() {
		return id.equals(SERVER_ID);
	}

	public boolean isLoginServer() {
		return id.equals(LOGIN_SERVER_ID);
	}

	public String getId() {
		return id;
	}

	public boolean isJson() {
		return isJson;
	}

	public void setJson(boolean isJson) {
		this.isJson = isJson;
	}

	/**
	 * The first serial is always accepted. After that, only the next serial or the one after it is
	 * accepted, modulo 65536. For example, after 65535 the values 0 and 1 pass. Duplicates and
	 * other values are rejected and leave recvSerial unchanged.
	 */
	public boolean judgeRecvSerial(int serial) {
		boolean cc = false;
		if (isFirstRecv) {
			isFirstRecv = false;
			cc = true;
			recvSerial = serial;
		} else {
			if (serial == ((recvSerial + 1) & 0xFFFF) || serial == ((recvSerial + 2) & 0xFFFF)){
				cc = true;
				recvSerial = serial;
			}
		}
		return cc;
	}

	public int getSendSerial() {
		// Increments before returning and wraps 65535 to 0, so values stay within 16 bits.
		sendSerial++;
		if(sendSerial > 65535){
			sendSerial = 0;
		}
		return sendSerial;
	}

	public void setHeartbeatTime(int heartbeatTime) {
		this.heartbeatTime = heartbeatTime;
	}

	public boolean isOld() {
		return isOld;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

}
