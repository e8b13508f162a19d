/*
 * Keeps the state of one socket link, whose id may equal LOGIN_SERVER_ID or SERVER_ID: its
 * channel, a list of ChannelMessage objects, a byte buffer for incoming data, connection and
 * authentication flags, send and receive timestamps, and 16-bit send and receive serial counters.
 * Callers record traffic times with setLastSendTime and setLastRecvTime, then poll sendTimeout and
 * recvTimeout, which compare elapsed time against heartbeatTime. judgeRecvSerial and getSendSerial
 * each advance their own counter, so every call changes state.
 */
package com.garrevan.base.domain;

import com.garrevan.base.message.ChannelMessage;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class Connection {
    public final static int STATUS_UNCONNECTED = 0;
    public final static int STATUS_LOGIN_CONNECTING = 1;
    public final static int STATUS_LOGIN_HANDSHAKE = 2;
    public final static int STATUS_LOGIN_OVER = 3;
    public final static int STATUS_CONNECT_CONNECTING = 4;
    public final static int STATUS_CONNECT_HANDSHAKE = 5;
    public final static int STATUS_CONNECT_OVER = 6;

    public final static String LOGIN_SERVER_ID = "loginServer";
    public final static String SERVER_ID = "server";

    public final static int DIS_REASON_ERROR = 1000;
    public final static int DIS_REASON_LOGIN_OK = 1001;
    public final static int DIS_REASON_QUIT = 1002;
    public final static int DIS_REASON_TIMEOUT = 1003;
    public final static int DIS_REASON_LOGIC_ERROR = 1004; // 逻辑问题
    public final static int DIS_REASON_DEVICE_DELE = 1005;

    private String id = "0";
    private SocketChannel channel = null;
    private List<ChannelMessage> tcp_msgs = null;

    private boolean connected = false;
    private boolean authenticated = false;
    private long lastSendTime = 0;  //tcp time
    private long lastRecvTime = 0; //tcp time

    private boolean isJson = true;
    private int recvSerial =0;
    private int sendSerial =0;
    private boolean isFirstRecv = true;
    private int heartbeatTime = 15000; // 默认心跳间隔
    /**
     * Received bytes are added here one boxed Byte at a time through pushBuffer. getBuffer hands
     * out this same list, so callers see and change the live contents.
     */
    private ArrayList<Byte> buffer = null;

    private boolean isOld;
    /**
     * Both timestamps start at construction time, so the 10-second connect limit in recvTimeout
     * counts from here. sendSerial starts at a random value from 0 to 9999.
     */
    public Connection(String id, SocketChannel channel,boolean isOld) {
        tcp_msgs = new ArrayList<ChannelMessage>();
        buffer = new ArrayList<Byte>();
        this.channel = channel;
        this.id = id;
        this.isOld = isOld;
        lastRecvTime = System.currentTimeMillis();
        lastSendTime = System.currentTimeMillis();
        sendSerial = (int) (Math.random() * 10000);
    }

    public SocketChannel getChannel() {
        return channel;
    }

    public ArrayList<Byte> getBuffer() {
        return this.buffer;
    }

    public void pushBuffer(Byte buffer) {
        this.buffer.add(buffer);
    }

    /**
     * Returns the live list, not a copy; addMsg appends to this same list.
     */
    public List<ChannelMessage> getMsgs() {
        return tcp_msgs;
    }

    public void addMsg(ChannelMessage msg) {
        tcp_msgs.add(msg);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean done) {
        this.connected = done;
    }

    public void setLastSendTime(long time) {
        lastSendTime = time;
    }

    /**
     * True once more than heartbeatTime milliseconds (15000 by default) have passed since the time
     * last given to setLastSendTime or set at construction.
     */
    public boolean sendTimeout() {
        return System.currentTimeMillis() - lastSendTime > heartbeatTime;
    }

    public void setLastRecvTime(long time) {
        lastRecvTime = time;
    }

    /**
     * While connected, the limit is heartbeatTime plus 20 seconds: 35000 ms with the default
     * 15000. Before setConnected(true), it is a flat 10 seconds. Both are measured from the last
     * setLastRecvTime value or from construction.
     */
    public boolean recvTimeout() {
        if (isConnected()) {
            return System.currentTimeMillis() - lastRecvTime > heartbeatTime + 20000; // 心跳超时
        } else {
            return System.currentTimeMillis() - lastRecvTime > 10000;// 连接超时
        }
    }

    public boolean isServer() {
        return id.equals(SERVER_ID);
    }

    public boolean isLoginServer() {
        return id.equals(LOGIN_SERVER_ID);
    }

    public String getId(){
        return id;
    }
    public boolean isJson() {
        return isJson;
    }


    public void setJson(boolean isJson) {
        this.isJson = isJson;
    }

    // 验证接收到的协议是否正常,是否为重复包
    public boolean judgeRecvSerial(int serial) {
        // The first serial received is accepted whatever it is. After that only the next serial or
        // the one after it, modulo 65536, is accepted, and a rejected serial leaves recvSerial
        // unchanged. Example: with recvSerial 65535, 0 and 1 pass, while a repeated 65535 or a 5
        // fails.
        boolean result = false;
        if (isFirstRecv) {
            isFirstRecv = false;
            recvSerial = serial;
            result = true;
        } else {
            if (serial == ((recvSerial + 1) & 0xFFFF) || serial == ((recvSerial + 2) & 0xFFFF)) {
                recvSerial = serial;
                result = true;
            }
        }
        return result;
    }

    public int getSendSerial() {
        // Pre-increments, so the first value returned is the random start plus one. 65535 + 1
        // wraps to 0, keeping every result in 0 to 65535.
        sendSerial++;
        if (sendSerial > 0xFFFF) {
            sendSerial = 0;
        }

        return sendSerial;
    }

    /**
     * Changes the limit used by both sendTimeout and recvTimeout; it applies from the next poll.
     */
    public void setHeartbeatTime(int time) {
        heartbeatTime = time;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated){
        this.authenticated = authenticated;
    }

    public boolean isOld(){
        return  isOld;
    }
}
