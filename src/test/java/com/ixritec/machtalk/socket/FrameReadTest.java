package com.ixritec.machtalk.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.service.MsgHandler;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Frames built by Util.makeData go over a local socket and are read by ConnectionManager's own
 * reader (readMessage), which checks the checksum, the serial and the AES body and forwards the
 * business JSON to the app side as message 10000.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameReadTest {
    private static final String KEY = Util.md5("secret", 32);
    private final List<Message> received = new ArrayList<>();
    private final MsgHandler handler = new MsgHandler() {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    };
    private ServerSocketChannel listener;
    private SocketChannel cloud;
    private Selector selector;
    private SelectionKey key;

    @Before
    public void connect() throws Exception {
        MachtalkSDKGlobal.user = new User("13800000000", KEY);
        handler.addSelf(handler);
        listener = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        SocketChannel app = SocketChannel.open(listener.getLocalAddress());
        cloud = listener.accept();
        app.configureBlocking(false);
        selector = Selector.open();
        key = app.register(selector, SelectionKey.OP_READ, "server");
        Field f = ConnectionManager.class.getDeclaredField("connections");
        f.setAccessible(true);
        List<Connection> connections = (List<Connection>) f.get(ConnectionManager.instance());
        connections.clear();
        connections.add(new Connection("server", app, false));
    }

    @After
    public void close() throws Exception {
        handler.removeSelf(handler);
        key.channel().close();
        cloud.close();
        listener.close();
        selector.close();
    }

    private boolean readFrame(byte[] frame) throws Exception {
        cloud.write(ByteBuffer.wrap(frame));
        Method read = ConnectionManager.class.getDeclaredMethod("readMessage", SelectionKey.class);
        read.setAccessible(true);
        boolean ok = (Boolean) read.invoke(ConnectionManager.instance(), key);
        shadowOf(Looper.getMainLooper()).idle();
        return ok;
    }

    private static byte[] frame(int serial, String json, String key) {
        return Util.makeData((byte) 0x11, serial, json.getBytes(), null, key);
    }

    @Test
    public void businessFrameIsDecryptedAndForwarded() throws Exception {
        assertTrue(readFrame(frame(100, "{\"cmd\":\"post\",\"from\":\"d1\",\"as\":{\"1\":\"on\"}}", KEY)));

        assertEquals(1, received.size());
        assertEquals(10000, received.get(0).what);
        JSONObject json = new JSONObject((String) received.get(0).obj);
        assertEquals("post", json.getString("cmd"));
        assertEquals("on", json.getJSONObject("as").getString("1"));
        assertEquals(1, json.getInt("wan"));
    }

    @Test
    public void badChecksumSerialGapOrWrongKeyIsDropped() throws Exception {
        assertTrue(readFrame(frame(7, "{\"cmd\":\"online\",\"from\":\"d1\"}", KEY)));

        byte[] corrupt = frame(8, "{\"cmd\":\"offline\",\"from\":\"d1\"}", KEY);
        corrupt[4]++;
        assertFalse(readFrame(corrupt));
        // the corrupt frame still moved the serial to 8, so 9 and 10 are next; 13 is a gap
        assertFalse(readFrame(frame(13, "{\"cmd\":\"offline\",\"from\":\"d1\"}", KEY)));
        assertFalse(readFrame(frame(9, "{\"cmd\":\"offline\",\"from\":\"d1\"}", Util.md5("other", 32))));

        assertEquals(1, received.size());
    }
}
