/*
 * Discovers devices on the local network by UDP broadcast, running as a thread named "Broadcast".
 * When Wi-Fi is connected, run() does two rounds in turn: a binary-framed request on port 7680,
 * then a request on port 7682 whose replies are JSON text. Each round sends through a new socket.
 * It then receives replies until two seconds pass without one, passing each accepted reply to the
 * BroadcastMessage that built the request.
 */
package com.ixritec.machtalk.socket;

import com.ixritec.machtalk.socket.message.channel.BroadcastMessage;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.NetworkUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastManager extends Thread {
    private static final String TAG = BroadcastManager.class.getSimpleName();
    public static final int DEFAULT_PORT = 7680;
    private static final int DEFAULT_PORT_FOR_OLD = 7682;

    public BroadcastManager() {
        setName("Broadcast");
    }

    @Override
    public void run() {
        // Nothing is sent without Wi-Fi. The second round starts only after the first has timed
        // out, so a run lasts at least about 2.2 s plus 2.6 s.
        if (NetworkUtil.isWifiConnected(MachtalkSDKGlobal.context)) {
            sendBroadcast();
            sendBroadcastForOld();
        }
    }

    private void sendBroadcast() {
        DatagramSocket udpSocket = null;
        try {
            Log.i(TAG, "发送广播包");
            udpSocket = new DatagramSocket();
            // The 2000 ms timeout is what ends the receive loop below: a receive that waits that
            // long throws, the catch swallows it and finally closes the socket.
            udpSocket.setSoTimeout(2000);
            BroadcastMessage msg = new BroadcastMessage();
            byte[] data = msg.getData(null);
            // The target address can be overridden with the lan.broadcast.address system property;
            // it defaults to the limited broadcast address.
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName(System.getProperty("lan.broadcast.address", "255.255.255.255")), DEFAULT_PORT);
            for (int i = 0; i < 1; i++) {
                udpSocket.send(sendPacket);
                Thread.sleep(200);
            }
            //解析广播包
            byte[] buffer = new byte[512];
            while (true) {
                DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
                udpSocket.receive(recvPacket);
                // The sender's address is recorded on the shared message before validation, so it
                // always reflects the latest packet received, whether or not that packet is
                // accepted.
                msg.setIp(recvPacket.getAddress().getHostAddress());
                int recvLength = recvPacket.getLength();
                // Frame layout: bytes 0-1 are the header 0xAA 0xBB, byte 2 is the command, byte 3
                // the payload length and byte 4 the payload checksum. Bytes 5-6 are skipped and
                // the payload starts at byte 7, so anything shorter than 7 bytes cannot hold a
                // header.
                if (recvLength < 7) {
                    Log.e(TAG, "广播包数据长度错误.");
                    continue;
                }
                int offset = 0;
                if (buffer[offset++] != (byte) 0xAA || buffer[offset++] != (byte) 0xBB) {
                    Log.e(TAG, "广播包数据头错误.");
                    continue;
                }
                int cmd = buffer[offset++] & 0xFF;
                //如果是\u6307令广播那么处理
                if (cmd != 11) {
                    Log.e(TAG, "广播命令码错误.");
                    continue;
                }
                int length = buffer[offset++] & 0xFF;
                int checksum = buffer[offset++] & 0xFF;
                offset++;
                offset++;
                // Rejects frames whose declared length runs past the received bytes. Since length
                // is read from one byte it is at most 255, so 7 + 255 always fits the 512-byte
                // buffer.
                if (offset + length > recvLength) {
                    Log.e(TAG, "广播包数据长度错误.");
                    continue;
                }
                //数据optstr
                byte[] opt = new byte[length];
                System.arraycopy(buffer, offset, opt, 0, length);

                //数据校验和
                int checksumInMsg = 0;
                for (byte b : opt) {
                    checksumInMsg += b & 0xFF;
                }
                if ((checksumInMsg & 0xFF) != checksum) {
                    Log.e(TAG, "广播包数据校验和错误" + (checksumInMsg & 0xFF) + "  " + checksum);
                    continue;
                }
                msg.handle(opt, null);
            }
        } catch (Exception e) {
        } finally {
            if (udpSocket != null)
                udpSocket.close();
        }
    }

    private void sendBroadcastForOld() {
        DatagramSocket udpSocket = null;
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(2000);
            BroadcastMessage msg = new BroadcastMessage();
            DatagramPacket sendPacket = new DatagramPacket(msg.getBytes(), msg.getBytes().length,
                    InetAddress.getByName(System.getProperty("lan.broadcast.address", "255.255.255.255")), DEFAULT_PORT_FOR_OLD);

            // The older protocol sends its request three times, 200 ms apart, before listening.
            for (int i = 0; i < 3; i++) {
                udpSocket.send(sendPacket);
                Thread.sleep(200);
            }
            byte[] recvBuff = new byte[512];
            while (true) {
                DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length);
                udpSocket.receive(recvPacket);
                InetAddress sendIP = recvPacket.getAddress();
                msg.setIp(sendIP.getHostAddress());
                // The reply bytes are decoded with the platform default charset and read as one
                // JSON object.
                String recvMessage = new String(recvPacket.getData(), 0, recvPacket.getLength());
                // A reply that is not valid JSON is skipped and listening goes on.
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(recvMessage);
                } catch (JSONException e) {
                    continue;
                }
                msg.handle(resultJson);
            }
        } catch (Exception e) {
        } finally {
            if (udpSocket != null)
                udpSocket.close();
        }
    }
}
