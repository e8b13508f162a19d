package com.ixritec.machtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.bean.export.DeviceAndGroup;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.RequestManager;
import com.ixritec.machtalk.service.CloudService;
import com.ixritec.machtalk.util.EnumData.UserType;
import com.ixritec.machtalk.util.EnumData.ValCodeType;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.MsgListener;
import com.ixritec.machtalk.util.Util;
import com.ixsara.cloudstub.CloudStub;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The account and device jobs through the SDK as the app joins it (MachtalkSDK.init, its
 * RequestManager, MessageManager and listeners) against the cloud stand-in on free local ports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudJobsTest {
    private final CloudStub cloud = new CloudStub();
    private ServiceController<CloudService> service;
    private volatile String reply, loginMsg, post;
    private volatile boolean replyOk;
    private volatile int loginCode;
    private final MsgListener listener = new MsgListener() {
        @Override
        public void onLogin(int code, boolean isAutoLogin, String msg) {
            loginMsg = msg;
            loginCode = code;
        }

        @Override
        public void onPost(String did, String json) {
            post = json;
        }
    };

    @Before
    public void joinCloud() throws Exception {
        int[] ports = cloud.start(0, 0, 0);
        System.setProperty("lan.broadcast.address", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CloudService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudService.class),
                service.get().onBind(new Intent(app, CloudService.class)));
        MachtalkSDKGlobal.user = new User();
        MachtalkSDK.init(app, "1", "1", null);
        MachtalkSDK.resetServer("http://127.0.0.1:" + ports[0], "127.0.0.1", ports[1]);
        MachtalkSDK.getMessageManager().addListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leaveCloud() throws Exception {
        MachtalkSDK.getMessageManager().logout();
        await(() -> !MachtalkSDK.getMessageManager().isServerConnected()
                && !MachtalkSDK.getMessageManager().isConnectingServer());
        MachtalkSDK.getMessageManager().removeListener(listener);
        service.destroy();
        cloud.stop();
    }

    @Test
    public void registerANewPhoneNumber() throws Exception {
        String phone = register("secret1");
        RequestManager requests = MachtalkSDK.getRequestManager();
        assertEquals(10003, code(expect(false, () -> requests.isUserExist(phone, UserType.PHONE, done()))));
        assertEquals(10003, code(expect(false,
                () -> requests.sendValCode(phone, UserType.PHONE, ValCodeType.VALCODE_REGIST, done()))));
    }

    @Test
    public void logInWithThePasswordOnly() throws Exception {
        String phone = register("secret1");
        logIn(phone, "secret2");
        assertEquals(1009, loginCode);
        assertEquals("10002", loginMsg);
        logIn(phone, "secret1");
        assertEquals(1007, loginCode);
        assertTrue(MachtalkSDK.getMessageManager().isServerConnected());
    }

    @Test
    public void listTheDevicesAfterBindingOne() throws Exception {
        logIn(register("secret1"), "secret1");
        assertEquals("", listDevices());
        RequestManager requests = MachtalkSDK.getRequestManager();
        expect(true, () -> requests.bindDevice("IXSAPF000000000001", "100IXSAPF001", "", "", "Purifier", done()));
        assertEquals("IXSAPF000000000001 Purifier 1 ", listDevices());
    }

    @Test
    public void controlADevice() throws Exception {
        logIn(register("secret1"), "secret1");
        RequestManager requests = MachtalkSDK.getRequestManager();
        expect(true, () -> requests.bindDevice("IXSHTR000000000002", "100IXSHTR001", "", "", null, done()));
        listDevices();
        MachtalkSDK.getMessageManager().operateDevice("IXSHTR000000000002", "2", "25");
        await(() -> post != null);
        JSONObject json = new JSONObject(post);
        assertEquals("IXSHTR000000000002", json.getString("from"));
        assertEquals("25", json.getJSONObject("as").getString("2"));
    }

    /** Registers a new phone number through the SDK (code sent, checked for a token, regist). */
    private String register(String password) throws Exception {
        String phone = "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
        RequestManager requests = MachtalkSDK.getRequestManager();
        expect(true, () -> requests.isUserExist(phone, UserType.PHONE, done()));
        expect(true, () -> requests.sendValCode(phone, UserType.PHONE, ValCodeType.VALCODE_REGIST, done()));
        String token = new JSONObject(expect(true, () -> requests.checkValCode(phone, cloud.validationCode(phone),
                UserType.PHONE, ValCodeType.VALCODE_REGIST, content()))).getString("token");
        User user = new User();
        user.setTelephone(phone);
        user.setPassword(password);
        user.setNickname("Tom");
        assertEquals(32, new JSONObject(expect(true, () -> requests.regUser(user, UserType.PHONE, token, content())))
                .getString("openId").length());
        return phone;
    }

    private void logIn(String phone, String password) throws Exception {
        loginCode = 0;
        MachtalkSDK.getMessageManager().login(new User(phone, Util.md5(password, 32)), 10001);
        await(() -> loginCode != 0);
    }

    /** The bound devices as "did name online " each. */
    private String listDevices() throws Exception {
        return expect(true, () -> MachtalkSDK.getRequestManager().getDeviceList(new HttpCallback<DeviceAndGroup>() {
            @Override
            public void onSuccess(DeviceAndGroup result) {
                StringBuilder sb = new StringBuilder();
                for (Device d : result.getDevs()) {
                    sb.append(d.getDid()).append(' ').append(d.getName()).append(' ').append(d.isOnline() ? 1 : 0).append(' ');
                }
                answer(true, sb.toString());
            }

            @Override
            public void onFailed(String error) {
                answer(false, error);
            }
        }));
    }

    private HttpCallback<Integer> done() {
        return new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                answer(true, String.valueOf(result));
            }

            @Override
            public void onFailed(String error) {
                answer(false, error);
            }
        };
    }

    private HttpCallback<Custom> content() {
        return new HttpCallback<Custom>() {
            @Override
            public void onSuccess(Custom result) {
                answer(true, result.getContent());
            }

            @Override
            public void onFailed(String error) {
                answer(false, error);
            }
        };
    }

    private void answer(boolean ok, String text) {
        replyOk = ok;
        reply = text;
    }

    /** Makes one call and returns its reply, which must be a success (ok) or a failure. */
    private String expect(boolean ok, Runnable call) throws Exception {
        reply = null;
        call.run();
        await(() -> reply != null);
        assertEquals(reply, ok, replyOk);
        return reply;
    }

    private static int code(String json) throws Exception {
        return new JSONObject(json).getInt("code");
    }

    /** Runs the main looper, where the SDK delivers its results, until done holds (at most 20 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
