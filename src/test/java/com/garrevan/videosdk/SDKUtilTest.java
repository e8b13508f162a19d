package com.garrevan.videosdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garrevan.videosdk.sdk.SDKListener;
import com.garrevan.videosdk.sdk.SDKUtil;
import com.garrevan.videosdk.sdk.VideoServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKUtilTest {

    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

    private final SDKListener listener = new SDKListener() {
        @Override
        public void onVideoData(byte[] data, int dataLength, int codeType, int frameRate, int frameType, int frameIndex) {
            events.add("video " + new String(data) + " " + dataLength + " " + codeType + " " + frameRate + " "
                    + frameType + " " + frameIndex);
        }

        @Override
        public void onResult(int result) {
            events.add("result " + result);
        }

        @Override
        public void onAudioData(byte[] data, int dataLength, int codeType, int channel, int sampleRate, int bitRate) {
            events.add("audio " + new String(data) + " " + channel + " " + sampleRate + " " + bitRate);
        }
    };

    private VideoServer server(int port) {
        VideoServer server = new VideoServer();
        server.setRelaySevIP("127.0.0.1");
        server.setRelayPort(port);
        server.setSession("s1");
        server.setDeviceId("cam1");
        server.setAuthId("u1");
        server.setKey("k1");
        return server;
    }

    private static void frame(DataOutputStream out, int type, int[] header, String data) throws Exception {
        out.writeByte(type);
        out.writeInt(header.length * 4 + data.length());
        for (int value : header) {
            out.writeInt(value);
        }
        out.writeBytes(data);
    }

    /** The relay gets the session and ids, and its frames reach the listener in order. */
    @Test
    public void framesFromTheRelayReachTheListenerInOrder() throws Exception {
        ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        SDKUtil.instance().initSDK(server(relay.getLocalPort()), listener);
        Socket s = relay.accept();
        DataInputStream in = new DataInputStream(s.getInputStream());
        assertEquals(1, in.read());
        byte[] hello = new byte[in.readInt()];
        in.readFully(hello);
        JSONObject json = new JSONObject(new String(hello, "UTF-8"));
        assertEquals("s1 cam1 u1 k1", json.getString("session") + " " + json.getString("did") + " "
                + json.getString("authId") + " " + json.getString("key"));

        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        frame(out, 2, new int[] {0}, "");
        frame(out, 3, new int[] {96, 25, 1, 0}, "idr");
        frame(out, 9, new int[] {}, "skipped");
        frame(out, 4, new int[] {15, 1, 8000, 16000}, "aac");
        frame(out, 3, new int[] {96, 25, 0, 1}, "p");
        s.close();
        relay.close();

        List<String> got = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            got.add(events.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(List.of("result 0", "video idr 3 96 25 1 0", "audio aac 1 8000 16000", "video p 1 96 25 0 1",
                "result 5"), got);
    }

    /** A relay that cannot be reached is reported as 1; after stop() nothing more is reported. */
    @Test
    public void unreachableRelayGivesOneAndStopSilences() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        SDKUtil.instance().initSDK(server(port), listener);
        assertEquals("result 1", events.poll(5, TimeUnit.SECONDS));

        ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        SDKUtil.instance().initSDK(server(relay.getLocalPort()), listener);
        Socket s = relay.accept();
        SDKUtil.instance().stop();
        s.close();
        relay.close();
        assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
    }
}
