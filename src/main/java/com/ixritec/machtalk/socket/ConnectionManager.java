/*
 * Runs one background loop thread that owns every TCP connection of the SDK: one to the login
 * server, one to the long-lived server, and any number to LAN devices, all non-blocking channels
 * sharing one Selector. Each loop pass handles pending close requests, moves queued outgoing
 * messages onto their connections, opens queued connection requests, drops timed-out connections,
 * runs one select for connect, read and write events, expires unanswered messages and, when idle
 * with the network up, retries login. Login walks currentStatus from 0 to 6: the login server's
 * reply supplies the address, port and token of the long-lived server, whose reply marks the
 * session authenticated. Framed packets are decrypted with the user's password for the two servers
 * and with a per-device pin from lanPinMap for devices. Other threads mostly act by queuing work
 * or setting flags through sendMsg, connect, login and close, which the loop thread then carries
 * out.
 */
package com.ixritec.machtalk.socket;

import android.os.Bundle;

import com.ixritec.machtalk.bean.ConnectInfo;
import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.bean.Message;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.service.BaseThread;
import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.socket.message.ChannelMessage;
import com.ixritec.machtalk.socket.message.ProcessBusinessMessage;
import com.ixritec.machtalk.socket.message.channel.ConnectMessage;
import com.ixritec.machtalk.socket.message.channel.HeartMessage;
import com.ixritec.machtalk.socket.message.channel.LocalLoginMessage;
import com.ixritec.machtalk.socket.message.channel.LoginMessage;
import com.ixritec.machtalk.socket.result.LocalLoginResult;
import com.ixritec.machtalk.socket.result.LoginResult;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.NetworkUtil;
import com.ixritec.machtalk.util.Server;
import com.ixritec.machtalk.util.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ConnectionManager extends BaseThread {
	
	private static final String TAG = ConnectionManager.class.getSimpleName();
	/**
	 * When set, every sent and received frame is dumped in hex, and readMessage keeps a copy of
	 * the 7-byte header for that dump.
	 */
	private static final boolean PRINT_HEX = Log.DEBUG;
	private static volatile ConnectionManager manager = null;
	/**
	 * An outgoing message older than this (10 s) is expired by judgeMessage; keepLive also treats
	 * the loop as stalled when timestamp is older than this.
	 */
	private static final int MESSAGE_TIMEOUT = 10 * 1000;
	/**
	 * Minimum gap between automatic login attempts made by reconnect.
	 */
	private static final int RECONNECT_TIME = 20 * 1000;
	/**
	 * Value given to the inherited sleepTime while in the foreground; runInBackGroud and
	 * tryUnsubscribe swap it for BACK_GROUND_LOOP_TIME.
	 */
	private static final int FORE_GROUND_LOOP_TIME = 50;
	/**
	 * 定义后台运行时循环时间，由于不接收通道的读写，该时间可以适当延长。但是不能太长，避免登陆超时。
	 */
	private static final int BACK_GROUND_LOOP_TIME = 3 * 1000;

	/**
	 * Login source passed back in every LoginResult; 10002 is the source used by the automatic
	 * retry in reconnect, and failures for that source keep the stored password instead of
	 * clearing it.
	 */
	public static int LOGINFROM = 10000;
	/**
	 * Device id to pin: readMessage disconnects any non-server connection whose id is missing
	 * here, and the pin is the key for decrypting that device's packets.
	 */
	public static Map<String,String> lanPinMap = new HashMap<String, String>();
	
	private long lastReconnectTime = 0;
	/**
	 * Refreshed on every loop pass by tryUnsubscribe; keepLive compares the clock against it.
	 */
	private long timestamp = 0;
	/**
	 * Zero makes the first pass broadcast at once.
	 */
	private long lastBroadTime=0;
	
	/**
	 * Live connections; every add, remove and clear happens while holding the connectInfos
	 * monitor, which getConnectionById also takes.
	 */
	private List<Connection> connections = null;
	/**
	 * Pending connection requests, drained completely by buildConnect on each pass; its monitor
	 * also guards connections.
	 */
	private final List<ConnectInfo> connectInfos = new ArrayList<ConnectInfo>();
	/**
	 * Messages queued by sendMsg from any thread and handed to connections by tryObainMessage on
	 * the loop thread.
	 */
	private final List<ChannelMessage> messages = new ArrayList<ChannelMessage>();
	private Selector selector = null;
	
	/**
	 * Set by close and consumed by tryClose, so the sockets are actually closed on the loop thread
	 * that owns the selector.
	 */
	private boolean closeOpera = false;

	/**
	 * Set by closeServerConnect and consumed by tryCloseServer on the loop thread.
	 */
	private boolean closeServerOpera = false;
	
	/**
	 * Makes reconnect post 9010 and 9011 only once per change in network availability.
	 */
	private boolean hasSendNetError = false;
	
	/**
	 * Token from the login server's reply, sent to the long-lived server inside ConnectMessage.
	 */
	private String token = null;
	/**
	 * 0 idle, 1 connecting to the login server, 2 login handshake sent, 3 login accepted, 4
	 * connecting to the long-lived server, 5 connect handshake sent, 6 authenticated; isConnecting
	 * treats 1 to 5 as in progress.
	 */
	private int currentStatus = 0;
	
	/**
	 * 进入后台运行的时间点，-1表示在前台运行
	 */
	private long inBackgroudTime = -1;

	/**
	 * 记录设备消息退订状态，方便回到前台时重新订阅
	 */
	private boolean isUnSubscribe = false;
	
	/**
	 * 程序正在前台运行
	 */
	private boolean isForeGround = true;
	
	private int loginType = 1;
	
	/**
	 * 设置后台运行状态，延长循环间隔
	 */
	public void runInBackGroud(){
		Log.i(TAG, "后台运行中...");
		sleepTime = BACK_GROUND_LOOP_TIME;
		inBackgroudTime = System.currentTimeMillis();
		isForeGround = false;
	}
	/**
	 * Only stamps the background time when passed true, leaving the loop interval and isForeGround
	 * untouched; false does nothing.
	 */
	public void recordRunningStatus(boolean isInBackGroud){
		if(isInBackGroud){
			inBackgroudTime = System.currentTimeMillis();
			Log.i(TAG, "程序在后台运行");
		}
	}
	/**
	 * 设置前台运行状态，恢复循环间隔
	 */
	public void runInFront(){
		Log.i(TAG, "程序在前台运行.");
		inBackgroudTime=-1;
		sleepTime = FORE_GROUND_LOOP_TIME;
		if(isUnSubscribe){
			//重新订阅设备消息
			MessageProcessor.instance().subscribe();
		}
		isForeGround = true;
	}
	
	/**
	 * Non-positive values fall back to 5 s; for example 30 becomes 30000 ms on the "server"
	 * connection, and the value is dropped if that connection does not exist yet.
	 */
	public void setHeatbeatTime(int seconds) {
		if (seconds <= 0) {
			seconds = 5;
		}
		
		Log.i(TAG, "服务器要求的心跳时间间隔是"+seconds+"秒");
		Connection conn = getConnectionById("server");
		if (conn != null) {
			conn.setHeartbeatTime(seconds*1000);
		}
	}

	private ConnectionManager() {
		super();
		connections = new ArrayList<Connection>();
		sleepTime = FORE_GROUND_LOOP_TIME;
		// Backdating by RECONNECT_TIME minus one second lets reconnect fire about one second after
		// construction: with start time t it is t - 19000, so now - last exceeds 20000 once t +
		// 1000 has passed.
		lastReconnectTime = System.currentTimeMillis() - RECONNECT_TIME + 1000;
		lastBroadTime = 0;
		setName("ConnectionManager");
	}

	/**
	 * Double-checked locking on the volatile field builds exactly one manager until reset clears
	 * it.
	 */
	public static ConnectionManager instance() {
		if (manager == null) {
			synchronized (ConnectionManager.class) {
				if (manager == null) {
					manager = new ConnectionManager();
				}
			}
		}
		return manager;
	}

	/**
	 * True only while the thread is alive and a loop pass has refreshed timestamp within the last
	 * 10 s.
	 */
	public boolean keepLive() {
		if ((System.currentTimeMillis() - timestamp) <= MESSAGE_TIMEOUT && isAlive()) {
			return true;
		} else {
			Log.e(TAG, "Message manager die, restart it.");
			return false;
		}
	}

	/**
	 * Only queues the message; routing to a connection happens on the next loop pass.
	 */
	public void sendMsg(ChannelMessage msg) {
		synchronized (messages) {
			messages.add(msg);
		}
	}

	/**
	 * Drops the singleton so the next instance() builds a fresh manager; the running thread itself
	 * is not stopped here.
	 */
	public static void reset() {
		manager = null;
	}

	/**
	 * Clears the stored password and raises the flag; the teardown itself runs in tryClose on the
	 * next pass.
	 */
	public void close() {
		MachtalkSDKGlobal.user.setPassword("");
		closeOpera = true;
	}
	
	private void tryCloseServer() {
		if (closeServerOpera) {
			closeServerOpera = false;
			// reReceive true makes disconnect also expire queued non-handshake messages and remove
			// the connection from the list.
			disconnect(getConnectionById("server"), 1002, true);
		}
	}
	
	public void closeServerConnect() {
		closeServerOpera = true;
	}
	
	/**
	 * Queued messages on every connection are expired except the three handshake types, then every
	 * channel's key is cancelled and the channel closed before both lists are cleared and the
	 * status returns to idle.
	 */
	private void tryClose() {
		if (closeOpera) {
			closeOpera = false;
			for (Connection conn : connections) {
				List<ChannelMessage> msgs = conn.getMsgs();
				if (msgs != null) {
					for (ChannelMessage msg : msgs) {
						if (!(msg instanceof LoginMessage) && !(msg instanceof ConnectMessage)&&!(msg instanceof LocalLoginMessage)) {
							msg.timeout();
						}
					}
				}
				
				// 关闭连接
				SocketChannel sc = conn.getChannel();
				if (sc != null) {
					SelectionKey key = sc.keyFor(selector);
					if (key != null) {
						key.cancel();
					}
					try {
						sc.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 清理数据
			synchronized (connectInfos) {
				connections.clear();
				// Clearing connectInfos as well discards connection requests not yet opened.
				connectInfos.clear();
			}

			currentStatus = 0;
		}
	}

	public boolean isConnecting() {
		if (currentStatus == 0 || currentStatus == 6) {
			return false;
		}
		return true;
	}
	
	public boolean isConnected() {
		if (currentStatus == 6) {
			return true;
		}
		return false;
	}
	
	public boolean isDeviceConnected(String deviceId){
		Connection conn = getConnectionById(deviceId);
		return conn != null && conn.isAuthenticated();
	}

	/**
	 * Valid only right after the login reply was accepted (status 3); moves to 4 and queues the
	 * "server" connection with the token kept for the handshake.
	 */
	private void connectServer(String ip, int port, String token) {
		if (currentStatus != 3) {
			Log.e(TAG, "当前连接状态有误." + currentStatus);
			return;
		}
		this.token = token;
		currentStatus = 4;
		connect("server", ip, port, false);
	}

	/**
	 * Refused unless idle; otherwise stores the user and source, moves to status 1 and queues the
	 * login server connection, whose progress continues in select and recvMsg.
	 */
	public void login(User user,int loginfrom) {
		// Any source other than the automatic retry is recorded even when the call is then
		// refused.
		if(loginfrom!=10002){
			LOGINFROM = loginfrom;
		}
		if (currentStatus != 0) {
			Log.e(TAG, "当前连接状态有误." + currentStatus);
			return;
		}
		MachtalkSDKGlobal.user = user;//保存用户信息
		LOGINFROM = loginfrom;//保存登录来源信息
		currentStatus = 1;
		MsgHandler.sendMsg(9004);
		Log.d(TAG, "loginAddr,loginPort,loginType:" + Server.loginAddr +","+Server.loginPort+","+user.getType());
		connect("loginServer", Server.loginAddr, Server.loginPort, false);
	}

	/**
	 * 将待连接设备加入到设备连接列表中
	 * @param id 要连接设备ID
	 * @param ip IP地址
	 * @param port 端口
	 * @param isone 是否是旧协议连接
	 */
	public void connect(String id, String ip, int port, boolean isone) {
		if (id == null) {
			Log.e(TAG, "无效的设备，建立局域网连接失败");
			return;
		}
		if ("loginServer".equals(id) || "server".equals(id) || MachtalkSDKGlobal.isSaveLogin()) {
			synchronized (connectInfos) {
				for (ConnectInfo connect : connectInfos) {
					if (connect.getId() != null && connect.getId().equals(id)) {
						Log.e(TAG, "连接正在队列中，不能重复发送." + id);
						return;
					}
				}

				// The InetSocketAddress constructor resolves the host name, so the login server is
				// resolved on its own thread and its request only enters the queue once resolution
				// finishes; other requests resolve in buildConnect on the loop thread.
				if ("loginServer".equals(id)) {
					// 在独立线程中解析登录服务器地址
					new Thread(new Runnable() {
						@Override
						public void run() {
							SocketAddress address = new InetSocketAddress(Server.loginAddr, Server.loginPort);
							synchronized (connectInfos) {
								connectInfos.add(new ConnectInfo("loginServer", address, false));
							}
						}
					}, "DNSThread").start();
				} else {
					connectInfos.add(new ConnectInfo(id, ip, port, isone));
				}
			}
		}

	}

	/**
	 * Linear search under the connectInfos monitor; returns null for a null id or when no
	 * connection matches.
	 */
	public Connection getConnectionById(String connId) {
		Connection conn = null;
		if (connId != null) {
			synchronized (connectInfos) {
				for (Connection c : connections) {
					if (c.getId().equals(connId)) {
						conn = c;
						break;
					}
				}
			}
		}
		return conn;
	}

	/**
	 * Each request becomes a non-blocking channel registered for OP_CONNECT with its id as the key
	 * attachment, and connect only starts the handshake; select completes it.
	 */
	private void buildConnect() {
		synchronized (connectInfos) {
			for (ConnectInfo cinfo : connectInfos) {
				// An id that already has a connection is skipped, and because the queue is cleared
				// afterwards the request is dropped rather than retried.
				if (getConnectionById(cinfo.getId()) != null) {
					Log.e(TAG, "连接已经存在" + cinfo.getId());
					continue;
				}

				SocketChannel sc = null;
				try {
					SocketAddress address = null;
					if ("loginServer".equals(cinfo.getId())) {
						address = cinfo.getSocketAddress();
					} else {
						address = new InetSocketAddress(cinfo.getIp(), cinfo.getPort());
					}
					sc = SocketChannel.open();
					// The selector is opened lazily on the first connection and then reused for
					// all of them.
					if (selector == null) {
						selector = Selector.open();
					}
					sc.configureBlocking(false);
					SelectionKey key = sc.register(selector, SelectionKey.OP_CONNECT);
					key.attach(cinfo.getId());
					sc.connect(address);
					connections.add(new Connection(cinfo.getId(), sc, cinfo.isOld()));//将连接信息加入连接列表
				} catch (Exception e) {
					if (sc != null) {
						try {
							sc.socket().close();
							sc.close();
						} catch (IOException ex) {
							Log.e(TAG, e.getMessage());
						}
					}
					// A failure on either server connection aborts the login: status back to 0,
					// 9012 posted, and a 1012 failure result sent.
					if ("loginServer".equals(cinfo.getId()) || "server".equals(cinfo.getId())) {
						currentStatus = 0;
						MsgHandler.sendMsg(9012);
						if (LOGINFROM != 10002) {
							MachtalkSDKGlobal.user.setPassword("");
						}
						Util.sendResult(
								new LoginResult(LOGINFROM,1012,String.valueOf("{\"code\":\"-2000\",\"msg\":\"登录连接失败\"}"))		
							);
					}
					Log.e(TAG, e.getMessage());
				}
			}
			//遍历完要连接的连接信息列表后，清除全部
			connectInfos.clear();
		}
	}

	/**
	 * Read-and-clear: returns the flag and resets it in the same call.
	 */
	public boolean isUnSubscribe() {
		boolean tmp = isUnSubscribe;
		isUnSubscribe = false;
		Log.i(TAG, "设备消息退订状态：" + tmp);
		return tmp;
	}
	
	/**
	 * After more than two minutes in the background, for example backgrounded at t and a pass at t
	 * + 120001, this unsubscribes once; resetting inBackgroudTime to -1 prevents a repeat, and
	 * runInFront later resubscribes.
	 */
	private void tryUnsubscribe(){
		timestamp = System.currentTimeMillis();
		// 处理设备消息退订
		if(MachtalkSDKGlobal.isSaveLogin()){
			if (inBackgroudTime != -1 && ((timestamp - inBackgroudTime) > 2 * 60 * 1000)) {
				Log.i(TAG, "发送取消订阅消息");
				// 关闭消息接收程序
				MessageProcessor.instance().unsubscribe();
				// 修改循环间隔
				sleepTime = BACK_GROUND_LOOP_TIME;
				inBackgroudTime = -1;
				isUnSubscribe = true;
			}
		}
	}
	/**
	 * 发送局域网设备广播
	 */
	private void trySendBroadCast(){
		if(MachtalkSDKGlobal.isSaveLogin()){
			long tmp=System.currentTimeMillis()-lastBroadTime;
			if (tmp > 10 * 1000 || tmp<0) {
				lastBroadTime=System.currentTimeMillis();
				new BroadcastManager().start();
			}
		}
	}
	/**
	 * Commands "upgrade", "report" and "actsOpt" are routed through the server even when a direct
	 * device connection exists.
	 */
	private boolean isServerMsg(Message msg) {
		if (msg instanceof ProcessBusinessMessage) {
			String cmd = ((ProcessBusinessMessage) msg).getCmd();
			if ("upgrade".equals(cmd) || "report".equals(cmd)
					|| "actsOpt".equals(cmd)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A message goes to its addressed connection when that one is authenticated, otherwise to the
	 * server; if the chosen connection is not both authenticated and connected, the message is
	 * timed out at once, and the whole queue is emptied on every pass.
	 */
	private void tryObainMessage() {
		synchronized (messages) {
			for (ChannelMessage msg : messages) {
				String to = msg.getTo();
				Connection conn = getConnectionById(to);
				if (conn == null || !conn.isAuthenticated() || isServerMsg(msg)) {
					conn = getConnectionById("server");
				}

				if (conn != null && conn.isAuthenticated()) {
					// The fresh time is what judgeMessage measures the 10 s timeout from.
					msg.setTime(System.currentTimeMillis());// 记录消息发生时间
					msg.setSend(false);// 未发送
					if (conn.isConnected()) {
						conn.addMsg(msg);
					} else {
						msg.timeout();
						Log.e(TAG, "没有连接，消息丢弃。");
					}
				} else {
					msg.timeout();
					Log.e(TAG, "没有有效连接，消息丢弃" + msg);
				}
			}
			messages.clear();
		}
	}

	@Override
	protected void loop() throws InterruptedException {
		// 发送局域网广播
		trySendBroadCast();

		tryUnsubscribe();

		// 关闭与服务器连接
		tryCloseServer();

		// 关闭连接
		tryClose();

		// 取得消息
		tryObainMessage();

		// 建立连接
		buildConnect();

		// 判断连接是否超时
		judgeConnect();

		// 处理数据接收发送
		select();

		// 判断消息是否超时
		judgeMessage();

		// 重连处理
		reconnect();
	}
	
	/**
	 * While offline each pass sleeps an extra 1.5 s; once online, an automatic login with source
	 * 10002 starts only when idle, more than 20 s after the last attempt, and when the user can
	 * log in.
	 */
	private void reconnect() throws InterruptedException {
		boolean netOk = NetworkUtil.isNetworkAvailable(MachtalkSDKGlobal.context);
		if (!netOk) {
			if (!hasSendNetError) {
				MsgHandler.sendMsg(9010);
				hasSendNetError = true;
			}

			Thread.sleep(1500);// 断网状态下等待
		} else {
			if (hasSendNetError) {
				hasSendNetError = false;
				MsgHandler.sendMsg(9011);
			}
			// 自动重连
			if ((currentStatus == 0) && (System.currentTimeMillis() - lastReconnectTime) > RECONNECT_TIME && MachtalkSDKGlobal.user.canLogin()) {
				Log.i(TAG, "正在重连中..");
				lastReconnectTime = System.currentTimeMillis();
				login(MachtalkSDKGlobal.user,10002);
			}
		}
	}

	/**
	 * 判断消息发送是否超时，如果超时，则通知超时并移除
	 */
	private void judgeMessage() {
		if (connections == null || connections.size() == 0)
			return;

		long time = System.currentTimeMillis();
		for (Connection conn : connections) {
			List<ChannelMessage> msgs = conn.getMsgs();
			if (msgs == null || msgs.size() == 0)
				continue;

			List<ChannelMessage> timeoutMsgs = null;
			for (ChannelMessage msg : msgs) {
				if ((time - msg.getTime()) > MESSAGE_TIMEOUT) {
					if (msg instanceof ProcessBusinessMessage) {
						Log.e(TAG, "Message timeout, remove it(" + ((ProcessBusinessMessage) msg).getMsg()
								+ ").", true);
					}
					msg.timeout();

					if (timeoutMsgs == null) {
						timeoutMsgs = new ArrayList<ChannelMessage>();
					}
					timeoutMsgs.add(msg);

					if (msg instanceof LoginMessage || msg instanceof ConnectMessage || msg instanceof LocalLoginMessage) {
						// 如果是登陆或连接消息发生超时，直接结束操作
						Log.e(TAG, "登陆超时，连接断开"+msg);
						disconnect(conn, 1003, true);
						return;
					}
				}
			}
			if (timeoutMsgs != null && timeoutMsgs.size() > 0) {
				msgs.removeAll(timeoutMsgs);
			}
		}
	}

	/**
	 * 检查连接状态，如果发生超时，断开连接
	 */
	private void judgeConnect() {
		ArrayList<Connection> disconnectList = new ArrayList<Connection>();
		for (Connection conn : connections) {
			if (conn.isLoginServer()) {
				if ((currentStatus == 1) && conn.recvTimeout()) {
					Log.e(TAG, "与登陆服务器的连接超时！");
					disconnect(conn, 1003, false);
					disconnectList.add(conn);
					Util.sendResult(new LoginResult(LOGINFROM, 1010, ""));
				}
			} else if (conn.isServer()) {
				if ((currentStatus == 4) && conn.recvTimeout()) {
					Log.e(TAG, "与长连接服务器的连接超时！");
					disconnect(conn, 1003, false);

					disconnectList.add(conn);
					Util.sendResult(new LoginResult(LOGINFROM, 1010, ""));
					continue;
				} else if (conn.recvTimeout()) {
					Log.e(TAG, "与服务器的心跳超时，连接断开！");
					disconnect(conn, 1003, false);
					disconnectList.add(conn);
					MsgHandler.sendMsg(1011);
				}
			} else if (conn.recvTimeout()) {
				Log.e(TAG, "与设备" + conn.getId() + "的心跳超时，连接断开！");
				disconnect(conn, 1003, false);
				disconnectList.add(conn);
			}
		}

		for (Connection conn : disconnectList) {
			List<ChannelMessage> substitution = conn.getMsgs();
			if (substitution != null) {
				for (ChannelMessage msg : substitution) {
					msg.timeout();
				}
			}
		}
		synchronized (connectInfos) {
			connections.removeAll(disconnectList);
		}
	}

	/**
	 * 建立连接和数据交换采用Selector操作
	 */
	private void select() {
		try {
			if (selector == null)
				return;
			if (connections == null || connections.size() == 0)
				return;

			// 超时退出select
			selector.select(2000);

			Set<SelectionKey> keys = selector.selectedKeys();

			for (Iterator<SelectionKey> it = keys.iterator(); it.hasNext();) {
				SelectionKey key = it.next();
				// Removing the key from the selected set is required, or it would be reported
				// again after the next select.
				it.remove();
				if (key.isConnectable()) {
					SocketChannel sc = (SocketChannel) key.channel();
					if (sc.isConnectionPending()) {
						sc.finishConnect();
					}

					// 开始进行连接握手
					if (sc.isConnected()) {
						String connId = (String) key.attachment();
						Connection conn = getConnectionById(connId);
						conn.setConnected(true);
						conn.setLastRecvTime(System.currentTimeMillis());

						if (conn.isLoginServer()) {
							Log.i(TAG, "连接到登录服务器，发送登录握手消息！");
							currentStatus = 2;
							conn.addMsg(new LoginMessage(MachtalkSDKGlobal.user));
							//发送登录消息
							writeMessage(key);
						} else if (conn.isServer()) {
							Log.i(TAG, "连接到长连接服务器，发送连接握手消息！");
							currentStatus = 5;
							conn.addMsg(new ConnectMessage(token));
							conn.setLastRecvTime(System.currentTimeMillis());

							writeMessage(key);
						} else if (conn.isOld()){
							conn.setAuthenticated(true);
							android.os.Message msg = android.os.Message.obtain();
							msg.what = 10001;
							Bundle b = new Bundle();
							b.putParcelable("message", new LocalLoginResult(connId,(byte) 1));

							msg.setData(b);
							MsgHandler.sendMsg(msg);
							Log.i(TAG, "连接" + connId + "成功,设备成功上线！");
						} else {
							Log.i(TAG, "连接" + connId + "成功，发送连接鉴权消息！");
							
							// 发送认证消息
							conn.addMsg(new LocalLoginMessage(connId));
							writeMessage(key);
						}
						// Registering an already registered channel replaces the interest set on
						// the same key, switching it from connect to read and write.
						SelectionKey key2 = sc.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
						key2.attach(connId);// 设置附件
					}
				} else {
					if (key.isReadable()) {
						readMessage(key);
					}
					// readMessage may have disconnected and cancelled the key, and isWritable on a
					// cancelled key throws CancelledKeyException.
					if (!key.isValid()) {
						Log.e(TAG, "Socket通道无效");
						continue;
					}
					if (key.isWritable()) {
						writeMessage(key);
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * After closing the channel, a server drop reports failure with 1008 if not yet authenticated
	 * and always resets to idle and posts 9012 and 10002, plus 1011 for reason 1000. A login
	 * server drop is ignored at status 3, and reason 1004 suppresses its failure result. A device
	 * drop posts 10003 unless reason 1005. reReceive true also expires queued non-handshake
	 * messages and removes the connection.
	 */
	private void disconnect(Connection conn, int disReason, boolean reReceive) {
		SocketChannel sc = conn.getChannel();
		if (sc == null) {
			return;//设备未连接的情况
		}

		conn.setConnected(false);
		SelectionKey key = sc.keyFor(selector);

		if (key != null) {
			key.cancel();
		}

		try {
			sc.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}

		// 服务器连接断开的处理
		if (conn.isServer()) {
			if (currentStatus != 6) {
				if (LOGINFROM != 10002) {
					MachtalkSDKGlobal.user.setPassword("");
				}
				Util.sendResult(
						new LoginResult(LOGINFROM, 1008,
								"{\"code\":\"-2000\",\"msg\":\"登录连接失败\"}")
				);
			}

			currentStatus = 0;
			MsgHandler.sendMsg(9012);

			MsgHandler.sendMsg(10002);
			if (disReason == 1000) {
				MsgHandler.sendMsg(1011);
			}
		} else if (conn.isLoginServer()) { // 登陆服务器的连接断开处理
			// 登录成功后断开登录连接时不做处理
			if (currentStatus != 3) {
				MsgHandler.sendMsg(9012);
				currentStatus = 0;
				if (disReason != 1004) {
					if (LOGINFROM != 10002) {
						MachtalkSDKGlobal.user.setPassword("");
					}
					Util.sendResult(
							new LoginResult(LOGINFROM, 1008, "{\"code\":\"-2000\",\"msg\":\"登录连接失败\"}")
						);
				}
			}
		} else {// 局域网连接断开处理
			// 产生断开消息
			if (disReason != 1005) {
				MsgHandler.sendMsg(10003, conn.getId());
			}
		}

		
		if (reReceive) {
			List<ChannelMessage> substitution = conn.getMsgs();
			if (substitution != null) {
				for (ChannelMessage msg : substitution) {
					if (!(msg instanceof LoginMessage) && !(msg instanceof ConnectMessage)
							&& !(msg instanceof LocalLoginMessage)) {
						msg.timeout();
					}
				}
			}
			synchronized (connectInfos) {
				connections.remove(conn);
			}
		}
	}

	/**
	 * Frame: 0xAA 0xBB, type byte, option length, checksum, 2-byte big-endian payload length,
	 * options, encrypted payload whose decrypted form starts with a 2-byte serial. The checksum is
	 * the low byte of the sum of both length bytes, every option byte and every decrypted byte;
	 * for example length 0x0102 gives 3, option 0x05 makes 8, and decrypted 00 01 7B gives 132, so
	 * 0x84 must match.
	 */
	private boolean readMessage(SelectionKey key) {
		boolean result = true;

		SocketChannel sc = (SocketChannel) key.channel();
		String id = (String) key.attachment();
		
		Connection conn = getConnectionById(id);
		if (conn == null) {
			return false;
		}

		// Any device id without a pin is treated as unknown and removed with reason 1005, which
		// suppresses the disconnect notice.
		if (!"loginServer".equals(id) && !"server".equals(id)&& !lanPinMap.containsKey(id)) {
			Log.e(TAG, "设备不存在" + id);
			disconnect(conn, 1005, true);// 未知设备的连接，直接删除
			return false;
		}

		conn.setLastRecvTime(System.currentTimeMillis());
		if (conn.isOld()) {
			readMessageForOld(conn, sc);
			return true;
		}

		int n = 0;
		int i = 0;
		int tryCount = 0;
		try {
			byte[] printBuffer = null;

			// 逐字节读取包头 0xAA 0xBB
			ByteBuffer buf = ByteBuffer.allocate(1);
			buf.clear();
			// i counts matched sync bytes; a byte that is not 0xBB after 0xAA restarts the search,
			// and only this search is capped at 100 tries before disconnecting.
			while (true) {
				n = readData(sc, buf, 1, conn);

				
				if (n <= 0) {
					return false;
				}
				if (i == 0) {
					if (buf.get(0) == (byte) 0xAA) {
						i++;
					}
					buf.clear();
					continue;
				} else if (i == 1) {
					if (buf.get(0) == (byte) 0xBB) {
						i++;
						buf.clear();

						if (PRINT_HEX) {
							printBuffer = new byte[7];
							printBuffer[0] = (byte) 0xAA;
							printBuffer[1] = (byte) 0xBB;
						}

						break;
					} else {
						i = 0;
						buf.clear();
					}
				}

				tryCount++;
				if (tryCount > 100) {
					Log.e(TAG, "无法读取到有效数据.");
					disconnect(conn, 1000, true);
					return false;
				}
			}

			// 读取包数据类型，数据长度，数据校验和
			buf = ByteBuffer.allocate(5);
			n = readData(sc, buf, 5, conn);
			if (n <= 0) {
				return false;
			}
			buf.clear();

			if (PRINT_HEX) {
				buf.get(printBuffer, 2, 5);
			}

			// clear only resets the position to 0, so the following gets read the bytes just
			// filled.
			buf.clear();

			byte packetType = buf.get();
			int optLen = buf.get() & 0xFF;
			int checksum = buf.get() & 0xFF;
			int len = buf.getShort() & 0xFFFF;
			int sum = 0;
			sum += (int) (len & 0xFF);
			sum += (int) ((len >> 8) & 0xFF);

			byte[] opt = null;
			byte[] data = null;

			byte[] encData = null;
			byte[] decData = null;

			// 读取可选参数
			if (optLen > 0) {
				buf = ByteBuffer.allocate(optLen);
				n = readData(sc, buf, optLen, conn);
				if (n <= 0) {
					return false;
				}
				buf.clear();

				opt = new byte[optLen];
				buf.get(opt);

				// 加入校验和
				for (i = 0; i < optLen; i++) {
					sum += (int) (opt[i] & 0xFF);
				}
			}

			// 读取数据
			if (len > 0) {
				buf = ByteBuffer.allocate(len);
				n = readData(sc, buf, len, conn);
				if (n <= 0) {
					return false;
				}
				
				buf.clear();
				
				encData = new byte[len];
				buf.get(encData);
                
				// 解密数据
				if ("loginServer".equals(id)) {
					decData = Util.decrypt(encData, MachtalkSDKGlobal.user.getPassword()); // 登录服务器使用用户密码解密
				} else if ("server".equals(id)) {
					decData = Util.decrypt(encData, MachtalkSDKGlobal.user.getPassword()); // 长连接服务器使用用户密码解密
				} else { // 局域网设备使用pin解密
					String pin = lanPinMap.get(id);
					if (pin != null) {
						decData = Util.decrypt(encData, pin);
					}
				}

				if (decData == null) {//解密错误
					Log.i(TAG,"数据解密错误");
					return false;
				}

				// 加入校验和并验证包序号
				for (byte b : decData) {
					sum += (int) (b & 0xFF);
				}

				int verifyid = Util.getShort(decData, 0);
				// The connection decides whether the 2-byte serial is acceptable; a rejected
				// packet is dropped without disconnecting.
				if (!conn.judgeRecvSerial(verifyid)) {
					Log.e(TAG, "数据包序号错误");
					return false;
				}

				if (decData.length > 2) {
					data = new byte[decData.length - 2];
					System.arraycopy(decData, 2, data, 0, decData.length - 2);
				}
			}

			// 打印接收数据
			if (PRINT_HEX) {
				byte[] tdata = new byte[7 + optLen + (decData == null ? 0 : decData.length)];
				System.arraycopy(printBuffer, 0, tdata, 0, 7);
				if (opt != null) {
					System.arraycopy(opt, 0, tdata, 7, optLen);
				}
				if (decData != null) {
					System.arraycopy(decData, 0, tdata, 7 + optLen, decData.length);
				}

				StringBuilder sb = new StringBuilder();
				sb.append("RECV(").append(conn.getId()).append("):");
				Util.printHex(tdata, sb);
			}

			// 校验和验证
			if ((sum & 0xFF) == checksum) {
				recvMsg(conn, packetType, opt, data);
			} else {
				Log.e(TAG, "数据校验和错误" + (sum & 0xFF) + "  " + checksum);
				result = false;
			}
		} catch (IOException e) {
			Log.e(TAG, "读取时Socket连接异常，删除连接" + e.getMessage());
			disconnect(conn, 1000, true);
			return false;
		}
		return result;
	}
	
	/**
	 * 采取延迟等待的方式读取通道中的数据
	 */
	private int readData(SocketChannel sc,ByteBuffer buf,int len,Connection conn) throws IOException{
		int n = 0;
		int i = 0;
		int result = 0;
		while (n < len) {
			result = sc.read(buf);
			if (result < 0) {
				Log.w(TAG, "读取时Socket错误，删除连接");
				disconnect(conn, 1000, true);
				n = result;
				break;
			} else if (result == 0) {
				if(i < 1000){
					i++;
				}else{
					break;
				}
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			} else {
				n += result;
				if(i > 0)i=0;
			}
		}
		return n;
	}

	/**
	 * 读取旧协议连接的数据，以换行符分隔消息
	 */
	private void readMessageForOld(Connection conn, SocketChannel sc) {
		try {
			ByteBuffer buf = ByteBuffer.allocate(1);
			buf.clear();

			ArrayList<Byte> buffer = conn.getBuffer();

			int r;
			while (true) {
				r = sc.read(buf);
				if (r < 0) {
					Log.e(TAG, "读取时Socket错误，删除连接");
					disconnect(conn, 1000, true);
					return;
				} else if (r == 0)
					return;

				if (r > 0) {
					if (buf.get(0) == (byte) '\n') {
						// 返回消息包
						byte[] bs = new byte[buffer.size()];
						for (int i = 0; i < buffer.size(); i++) {
							bs[i] = buffer.get(i);
						}

						String str = new String(bs, "utf-8");
						buffer.clear();

						Log.i(TAG, "RECV Old Local:" + str);

						if ("{1}".equals(str))
							return;

						JSONObject json = new JSONObject(str);
						json.put("from", conn.getId());

						MessageProcessor.instance().recvMsg(conn, json.toString());
						return;
					} else if (buf.get(0) != (byte) '\r') {
						buffer.add(buf.get(0));
					}

					buf.clear();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "读取时Socket连接异常，删除连接" + e.getMessage());
			disconnect(conn, 1000, true);
		}
	}

	/**
	 * Unsent messages go out in queue order, and a heartbeat is appended when the connection's
	 * send interval has lapsed, never on the login server. Heartbeats and messages needing no
	 * reply are removed once written; the others stay with a fresh time so judgeMessage can expire
	 * them and recvMsg can find pending handshakes.
	 */
	private boolean writeMessage(SelectionKey key) {
		boolean result = true;

		SocketChannel sc = (SocketChannel) key.channel();
		String id = (String) key.attachment();
		Connection conn = getConnectionById(id);

		// 判断Channel的状态
		if (conn == null || !conn.isConnected()) {
			Log.e(TAG, "发送消息时，连接为空或正在连接中");
			return false;
		}

		try {
			HeartMessage heartMsg = null;

			// 构建心跳包数据
			if (!conn.isLoginServer() && conn.sendTimeout()) {// 当是登陆服务器时，不发送心跳包
				if (conn.isServer()) {
					Log.i(TAG, "向长连接服务器发送心跳包.");
				} else {
					Log.i(TAG, "向设备 " + id + " 发送心跳包.");
				}

				heartMsg = new HeartMessage();
			}

			List<ChannelMessage> msgs = conn.getMsgs();
			if (heartMsg != null) {
				conn.addMsg(heartMsg);
			}

			if (msgs.size() == 0)
				return result;

			iterator: for (Iterator<ChannelMessage> it = msgs.iterator(); it.hasNext();) {
				ChannelMessage msg = it.next();
				if (!msg.isSend()) {
					if (msg instanceof ProcessBusinessMessage) {
						Log.i(TAG, "SEND(" + conn.getId() + "):"
								+ ((ProcessBusinessMessage) msg).getMsg());
					}

					// 数据发送
					byte[] b = msg.getData(conn);
					// A message that produces no bytes is dropped instead of blocking the rest of
					// the queue.
					if (b == null) {
						Log.e(TAG, "数据异常." + msg.getClass());
						it.remove();
						continue;
					}

					if (PRINT_HEX) {
						StringBuilder sb = new StringBuilder();
						sb.append("SEND(").append(conn.getId()).append("):");
						Util.printHex(b, sb);
					}

					ByteBuffer buf = ByteBuffer.wrap(b);
					buf.clear();

					while (buf.hasRemaining()) {
						int n = sc.write(buf);
						if (n < 0) {
							disconnect(conn, 1000, true);
							Log.e(TAG, "写入时Socket错误，删除连接");
							return false;
						} else if (n == 0) {
							Log.e(TAG, "写缓冲区不可用,结束本次写操作");
							return false;
						}
					}

					msg.setTime(System.currentTimeMillis());
					msg.setSend(true);
					if (msg instanceof HeartMessage) {
						conn.setLastSendTime(System.currentTimeMillis());// 记录心跳发送包时间
						it.remove();
					}

					if (!msg.isNeedResponse()) {// 不需要应答
						it.remove();
					}
				}
			}

		} catch (IOException e) {
			Log.e(TAG, "写入时Socket连接异常，删除连接" + e.getMessage());
			disconnect(conn, 1000, true);
			return false;
		}
		return result;
	}

	/**
	 * Type 0x11 carries UTF-8 JSON for MessageProcessor; 0x0B carries handshake replies, matched
	 * against the pending handshake message in the connection's queue; 0x03 is a server close
	 * request; 0x10 and 0x02 are ignored.
	 */
	private void recvMsg(Connection conn, int type, byte[] opt, byte[] data) {
		switch (type) {
		case 0x11:// 透传数据至用户
			try {
				String jsonStr = new String(data, "utf-8");
				Log.i(TAG, "RECV[" + conn.getId() + "]:" + jsonStr);

				MessageProcessor.instance().recvMsg(conn, jsonStr);
			} catch (Exception e) {
				Log.e(TAG, "接收数据格式错误：");
				e.printStackTrace();
			}
			break;
		case 0x0B:// 连接消息,或者服务器发过来的登陆消息

			if (conn.isServer() || conn.isLoginServer()) {// 如果是服务器端的连接，则为登陆，或者连接消息
				// 状态机处理
				if (currentStatus == 2) {
					if (conn.getId().equals("loginServer")) {
						List<ChannelMessage> msgs = conn.getMsgs();
						if (msgs.size() == 0) {
							Log.e(TAG, "无法在消息发送缓冲区中发现登陆消息.");
							disconnect(conn, 1004, true);
							break;
						}

						LoginMessage loginMsg = null;
						for (ChannelMessage msg : msgs) {
							if (msg instanceof LoginMessage) {
								loginMsg = (LoginMessage) msg;
								break;
							}
						}

						if (loginMsg == null) {
							Log.e(TAG, "无法在消息发送缓冲区中发现登陆消息.");
							disconnect(conn, 1004, true);
							break;
						}

						if (loginMsg.handle(opt, data)) {
							currentStatus = 3;
							disconnect(conn, 1001, true);// 登录完成，断开登录连接

							connectServer(loginMsg.getIp(), loginMsg.getPort(), loginMsg.getToken());
						} else {
							disconnect(conn, 1004, true);// 系统错误，删除连接
						}
					} else {
						disconnect(conn, 1004, true);
						Log.e(TAG, "收到登陆包，但当前连接不是登陆连接，系统异常.");
						break;
					}
				} else if (currentStatus == 5) {
					if (conn.getId().equals("server")) {
						List<ChannelMessage> msgs = conn.getMsgs();
						if (msgs.size() == 0) {
							Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
							disconnect(conn, 1004, true);
							break;
						}

						ChannelMessage connectMsg = null;
						for (ChannelMessage msg : msgs) {
							if (msg instanceof ConnectMessage) {
								connectMsg = msg;
								break;
							}
						}

						if (connectMsg == null) {
							Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
							disconnect(conn, 1004, true);
							break;
						}
						boolean tempResult = connectMsg.handle(opt, data);
						
						msgs.remove(connectMsg);
						if (tempResult) {
							currentStatus = 6;
							conn.setAuthenticated(true);// 鉴权正确

							MsgHandler.sendMsg(9012);

							if (!isForeGround) {
								// 进来默认是前台运行状态，所以此处切换到后台状态
								sleepTime = BACK_GROUND_LOOP_TIME;
								inBackgroudTime = System.currentTimeMillis();
							}
							
						} else {
							disconnect(conn, 1004, true);
						}
					} else {
						disconnect(conn, 1004, true);
						Log.e(TAG, "收到连接包，但当前连接不是到长连接服务器的连接，系统异常.");
						break;
					}
				}
				// 当处于业务状态，一般不处理
			} else {// 连接鉴权包
				// On a device connection, 0x0B answers the LocalLoginMessage; success marks the
				// device authenticated, so tryObainMessage routes messages to it directly.
				List<ChannelMessage> msgs = conn.getMsgs();
				if (msgs.size() == 0) {
					Log.e(TAG, "无法在消息发送缓冲区中发现连接消息.");
					disconnect(conn, 1004, true);
					break;
				}

				LocalLoginMessage cmsg = null;
				for (ChannelMessage msg : msgs) {
					if (msg instanceof LocalLoginMessage) {
						cmsg = (LocalLoginMessage) msg;
						break;
					}
				}

				if (cmsg == null) {
					Log.e(TAG, "无法在消息发送缓冲区中发现局域网认证包.");
					disconnect(conn, 1004, true);
					break;
				}

				boolean result = cmsg.handle(opt, data);

				msgs.remove(cmsg);
				if (result) {
					conn.setAuthenticated(true);
				} else {
					disconnect(conn, 1004, true);
				}
			}
			break;
		case 0x10:
			break;
		case 0x02:
			break;
		case 0x03:// 服务器通知断开连接
			if (data == null || data.length == 0) {
				Log.e(TAG, "断开连接包数据为空");
				break;
			}
			// close only raises the flag, so the connections are torn down by tryClose on the next
			// pass; the first data byte is forwarded with 10004.
			close();

			MachtalkSDKGlobal.user.setPassword("");//删除用户密码

			String from = String.valueOf(data[0] & 0xFF);
			MsgHandler.sendMsg(10004, from);
			break;
		default:
			Log.e(TAG, "未识别的包类型" + type);
		}
	}
	
	/**
	 * 关闭与设备的连接
	 */
	public void closeDeviceConnect(String deviceId){
		synchronized (connectInfos) {
			for (Connection conn : connections) {
				if(!conn.getId().equals(deviceId))continue;
				SocketChannel socketChannel = conn.getChannel();
				if(socketChannel == null)continue;
				try {
					connections.remove(conn);
					lanPinMap.remove(deviceId);
					socketChannel.socket().close();
					socketChannel.close();
				} catch (Exception e) {
					Log.e(TAG, "closeDeviceConnect error: " + e.getMessage());
					continue;
				}
				break;
			}
		}
	} 
}
