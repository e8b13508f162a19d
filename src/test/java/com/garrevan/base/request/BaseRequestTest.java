package com.garrevan.base.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.garrevan.base.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own requests (BaseRequest through OkHttpUtil) against a local HTTP server: JSON
 * replies with and without an error code, a file reply, and a server that cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRequestTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HttpServer server;
    private String reply;
    private String type = "application/json";

    @Before
    public void start() throws Exception {
        Global.context = RuntimeEnvironment.getApplication();
        Constant.SOFT_PATH = dir.getRoot().getPath();
        Constant.LOG_PATH = Constant.SOFT_PATH + File.separator + "log";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", type);
            if (!type.contains("json")) {
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"1.zip\"");
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Server.httpServer_V20 = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void versionReplyFillsAppVersionAndErrorCodeGivesItsText() throws Exception {
        reply = "{\"version\":\"2.0\",\"versionCode\":3,\"force\":1}";
        HttpHelper.sendRequest(new LatestVersionRequest("7"));
        assertEquals("2.0", Global.appVersion.getVersion());
        assertEquals(3, Global.appVersion.getVersionCode());
        assertEquals(1, Global.appVersion.getForce());

        Files.write(new File(dir.getRoot(), com.garrevan.base.tools.Errors.ERROR_FILE_NAME).toPath(),
                "-1101=版本不存在\n".getBytes(StandardCharsets.UTF_8));
        com.garrevan.base.tools.Errors.instance().readErrors();
        reply = "{\"code\":\"-1101\"}";
        LatestVersionRequest failing = new LatestVersionRequest("8");
        HttpHelper.sendRequest(failing);
        assertEquals("版本不存在", failing.getError());
    }

    @Test
    public void fileReplyIsSavedUnderItsName() {
        type = "application/zip";
        reply = "zip bytes";
        final String[] saved = new String[1];
        Handler handler = new Handler(Looper.getMainLooper(), m -> {
            saved[0] = m.what == CommonFileRequest.DWONLOAD_SUCCESS ? (String) m.obj : null;
            return true;
        });
        HttpHelper.sendRequest(new CommonFileRequest(Server.httpServer_V20 + "/app/catalog/1/zip", handler));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.zip", saved[0]);
        assertArrayEquals("zip bytes".getBytes(StandardCharsets.UTF_8), readSaved("1.zip"));
    }

    @Test
    public void unreachableServerTimesOutWithTheUnconnectedText() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Server.httpServer_V20 = "http://127.0.0.1:" + port + "/v1";
        final CountDownLatch done = new CountDownLatch(1);
        LatestVersionRequest request = new LatestVersionRequest("7") {
            @Override
            protected void onTimeout() {
                done.countDown();
            }
        };
        HttpHelper.send(request);
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_server_unconnect), request.getError());
    }

    private byte[] readSaved(String name) {
        try {
            return Files.readAllBytes(new File(dir.getRoot(), name).toPath());
        } catch (Exception e) {
            return null;
        }
    }
}
