package com.garrevan.videosdk.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Fetches a camera's stream from the relay named by connectNotify and hands it to an SDKListener.
 *
 * Framing, both directions, big-endian: type (1 byte), payload length (4 bytes), payload.
 * <pre>
 * 1 HELLO  app -> relay  UTF-8 JSON {"session","did","authId","key","camera"}, sent on connecting
 * 2 RESULT relay -> app  int32 code: 0 accepted, anything else refused (2 suggested)
 * 3 VIDEO  relay -> app  int32 codeType, frameRate, frameType, frameIndex, then one H.264 frame
 * 4 AUDIO  relay -> app  int32 codeType, channel, sampleRate, bitRate, then one AAC frame
 * </pre>
 * onResult gets the relay's RESULT code, or 1 when the relay cannot be reached, 3 when the
 * connection breaks, 5 when the relay ends the stream. Frames of unknown type are skipped.
 */
public class SDKUtil {

    private static final String TAG = SDKUtil.class.getSimpleName();

    private static final int TYPE_HELLO = 1;
    private static final int TYPE_RESULT = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_AUDIO = 4;

    private static final int RESULT_UNREACHABLE = 1;
    private static final int RESULT_BROKEN = 3;
    private static final int RESULT_CLOSED = 5;

    private static final int CONNECT_TIMEOUT = 10000;

    private static SDKUtil instance;

    private Socket socket;

    public static synchronized SDKUtil instance() {
        if (instance == null) {
            instance = new SDKUtil();
        }
        return instance;
    }

    /**
     * Stops any stream still running and fetches the one of the given server on a new thread.
     */
    public synchronized void initSDK(final VideoServer server, final SDKListener listener) {
        stop();
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(s, server, listener);
            }
        }, "VideoSDK").start();
    }

    /**
     * Closes the stream; no more callbacks follow.
     */
    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            socket = null;
        }
    }

    private void read(Socket s, VideoServer server, SDKListener listener) {
        try {
            s.connect(new InetSocketAddress(server.getRelaySevIP(), server.getRelayPort()), CONNECT_TIMEOUT);
            JSONObject hello = new JSONObject().put("session", server.getSession()).put("did", server.getDeviceId())
                    .put("authId", server.getAuthId()).put("key", server.getKey()).put("camera", server.isCamera());
            byte[] body = hello.toString().getBytes("UTF-8");
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeByte(TYPE_HELLO);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "relay unreachable: " + e);
            report(s, listener, RESULT_UNREACHABLE);
            return;
        }
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int type = in.read();
                if (type < 0) {
                    report(s, listener, RESULT_CLOSED);
                    return;
                }
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == TYPE_RESULT) {
                    listener.onResult(intAt(payload, 0));
                } else if (type == TYPE_VIDEO) {
                    byte[] data = Arrays.copyOfRange(payload, 16, payload.length);
                    listener.onVideoData(data, data.length, intAt(payload, 0), intAt(payload, 4), intAt(payload, 8),
                            intAt(payload, 12));
                } else if (type == TYPE_AUDIO) {
                    byte[] data = Arrays.copyOfRange(payload, 16, payload.length);
                    listener.onAudioData(data, data.length, intAt(payload, 0), intAt(payload, 4), intAt(payload, 8),
                            intAt(payload, 12));
                }
            }
        } catch (EOFException e) {
            report(s, listener, RESULT_CLOSED);
        } catch (IOException e) {
            report(s, listener, RESULT_BROKEN);
        }
    }

    /**
     * Reports the end of a stream unless stop() or a newer initSDK has replaced it.
     */
    private void report(Socket s, SDKListener listener, int result) {
        synchronized (this) {
            if (socket != s) {
                return;
            }
            socket = null;
        }
        try {
            s.close();
        } catch (IOException e) {
            // closed anyway
        }
        listener.onResult(result);
    }

    private static int intAt(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8)
                | (b[offset + 3] & 0xFF);
    }
}
