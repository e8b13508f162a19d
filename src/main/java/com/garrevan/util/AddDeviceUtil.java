/*
 * Adds smart devices to Wi-Fi in three ways that share one listener and the volatile addOver flag,
 * which every worker loop checks before its next round. Smart config (SmartConfigThread) packs the
 * router password, SSID, local IP and a listening port into the lengths of broadcast packets and
 * the addresses of multicast groups, repeating for up to 60 s while two listener threads wait for
 * the device. AP config (BindDeviceThread) moves the phone onto the device's own hotspot, sends a
 * framed settings record over TCP, then returns to the router. Each AP thread stays current only
 * while its name maps to true in apConfigThreadMap.
 */
package com.garrevan.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.garrevan.base.util.Util;
import com.garrevan.util.ConfigListener.ApConfigCodeMessage;

/**
 * 添加智能设备工具类
 */
public class AddDeviceUtil {

    private static final String TAG = AddDeviceUtil.class.getSimpleName();

    /**
     * Static, so every instance shares the last application context given to a constructor;
     * WifiUtil and NetworkUtil are built from it.
     */
    public static Context sContext;

    /**
     * Volatile because the smart-config, V1 and V2 threads poll it from their own threads; setting
     * it true ends each of their loops at the next check.
     */
    private volatile boolean addOver = false;

    /**
     * Opened by SmartConfigThread on the random port, and closed either by SearchV1DeviceThread
     * after a success reply or by SmartConfigThread when its send loop ends.
     */
    private ServerSocket server = null;

    private ConfigListener listener;

    /**
     * Random port chosen by SmartConfigThread; it is encoded into the smart-config data, and the
     * V1 reply socket listens on port + 1.
     */
    private int port = 0;

    private WifiUtil wifiUtil = null;
    /**
     * Hotspot SSID of the device itself, joined during AP config and dropped from saved networks
     * after a successful return to the router.
     */
    private String deviceSSID;
    private String model;

    /**
     * Value 1 sets bit 5 of the flag byte in makeData; any other value leaves that bit clear.
     */
    private int bindType = 1;

    /**
     * Response code from the device's AP reply that is reported as
     * DEVICE_WIFI_CONFIG_MODEL_NOT_MATCH instead of a plain connect failure.
     */
    private final int AP_CONFIG_MODEL_NOT_MATCH = 2301;

    /**
     * Maps AP thread names to whether that thread is still current; startAP and cancle set every
     * entry to false so older threads stop and stay silent.
     */
    private Map<String, Boolean> apConfigThreadMap = new ConcurrentHashMap<String, Boolean>(6);

    /**
     * Only grows; each startAP takes the next value as the new thread's name, so the first thread
     * is "1", the next "2".
     */
    private int apConfigThreadCount = 0;

    /**
     * 是否正在AP配网
     */
    private boolean isApConfig = false;

    /**
     * ap配网连接家庭路由器需要的
     */
    private String ssid = null;

    private String password = null;

    /**
     * Setup AP WiFi默认连接端口
     */
    private final int AP_WIFI_PORT = 7681;

    public AddDeviceUtil(Context context) {
        sContext = context.getApplicationContext();
    }

    public AddDeviceUtil(Context context, int bindType, ConfigListener listener) {
        sContext = context.getApplicationContext();
        this.bindType = bindType;
        this.listener = listener;
    }

    /**
     * 启用log
     *
     * @param flag
     *        是否启用log
     * @param enableToFile
     *        是否log保存到文件
     * @param daysRetained
     *        log文件保存天数
     */
    public void enableLog(boolean flag, boolean enableToFile, int daysRetained) {
        Log.enableLog(flag, enableToFile, daysRetained);
    }

    /**
     * 设置日志路径
     *
     * @param context
     * @param path
     */
    public void setLogPath(Context context, String path) {
        // Passes the stored application context to Log; the context argument is not used.
        Log.setLogPath(sContext, path);
    }

    /**
     * 设置绑定类型
     *
     * @param bindType
     */
    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    /**
     * 设置配置监听器
     *
     * @param listener
     */
    public void setConfigListener(ConfigListener listener) {
        this.listener = listener;
    }

    public void cancle(String desc) {
        Log.i(TAG, "取消添加");
        // Stops the smart-config send loop, the V1 receive loop and the V2 search loop at their
        // next check of the flag.
        addOver = true;
        // Only AP config switched the phone off the router, so only that mode needs its threads
        // invalidated and the router joined again.
        if (isApConfig) {
            // 设置所有的线程为false
            Iterator<Map.Entry<String, Boolean>> iterator = apConfigThreadMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();
                entry.setValue(false);
            }

            // 切换回路由wifi
            if (!ssid.equals(wifiUtil.getCurrentSSID())) {
                // Joining the router runs on a new thread so this call does not block on the Wi-Fi
                // switch; it is skipped when the phone is already on the router SSID.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "cancel connect ssid: " + ssid);
                        wifiUtil.connect(ssid, null);
                    }
                }).start();
            }
        }
    }

    private AddDeviceMessage parseJson(JSONObject json) {
        // optString yields an empty string for a missing key, so an incomplete reply still builds
        // a message.
        String did = json.optString("did");
        String pin = json.optString("pin");
        String model = json.optString("type");

        // Nonce is the current Unix time in seconds as decimal text; enKey is derived from its
        // bytes and the pin through Util.encodeHexStr.
        String nonce = String.valueOf(System.currentTimeMillis() / 1000);
        String enKey = Util.encodeHexStr(nonce.getBytes(), pin);
        return new AddDeviceMessage(did, enKey, nonce, model);
    }

    /**
     * 配置设备
     *
     * @param model    最终小电匣型号
     * @param ssid     设备所在无线网SSID
     * @param password 设备所在无线网密码
     */
    public void configDevice(String model, String ssid, String password) {
        // PLATFORM_ID is static and read later by makeData for the flag byte, so it has to be set
        // before smartStart starts the send thread.
        Constant.PLATFORM_ID = 0;

        // Without an SSID no credentials can be sent, so only the V2 search runs, looking for a
        // device already on the network.
        if (ssid == null) {
            addOver = false;
            new SearchV2DeviceThread(model).start();
        } else {
            smartStart(model, ssid, password);
        }
    }

    /**
     * Stores the bind type and listener first so the send thread and search threads started next
     * pick them up.
     */
    public void configDevice(String model, String ssid, String password, int type,
                             ConfigListener listener) {
        this.bindType = type;
        this.listener = listener;
        configDevice(model, ssid, password);
    }

    /**
     * 配置设备
     *
     * @param model      最终小电匣型号
     * @param ssid       设备所在无线网SSID
     * @param password   设备所在无线网密码
     * @param platformId 平台id
     */
    public void configDevice(String model, String ssid, String password, int platformId) {
        // Same flow as the three-argument form, but the caller supplies the platform id that goes
        // into the low bits of the flag byte.
        Constant.PLATFORM_ID = platformId;

        if (ssid == null) {
            addOver = false;
            new SearchV2DeviceThread(model).start();
        } else {
            smartStart(model, ssid, password);
        }
    }

    /**
     * 配置Gome设备
     *
     * @param model    最终小电匣型号
     * @param ssid     设备所在无线网SSID
     * @param password 设备所在无线网密码
     */
    public void configGomeDevice(String model, String ssid, String password) {
        // Same flow as configDevice with the platform id fixed at 1.
        Constant.PLATFORM_ID = 1;

        if (ssid == null) {
            addOver = false;
            new SearchV2DeviceThread(model).start();
        } else {
            smartStart(model, ssid, password);
        }
    }

    /**
     * 启动Smart连接
     *
     * @param model    最终小电匣型号
     * @param ssid     设备所在无线网SSID
     * @param password 设备所在无线网密码
     */
    public void smartStart(String model, String ssid, String password) {
        // Clears addOver from any earlier run; otherwise the new threads would exit at once.
        addOver = false;
        this.ssid = ssid;
        this.password = password;

        // Leaves AP mode so a later cancle does not try to restore the router connection.
        isApConfig = false;
        new SmartConfigThread(model, ssid, password).start();
    }

    /**
     * Builds the three packets that carry one value; n is its 1-based position, with position 1
     * holding the data count and position 2 onward the values.
     */
    private DatagramPacket[] getPackage(int package_num, int n)
            throws UnknownHostException {
        // Only the lengths matter; every buffer is left zero-filled.
        DatagramPacket[] pack = new DatagramPacket[3];
        int len_1 = n;
        if (package_num >= 128) {
            len_1 += 64;
        }
        byte[] buf0 = new byte[len_1];
        int len_2 = package_num;
        if (len_2 < 128) {
            len_2 += 128;
        }
        byte[] buf1 = new byte[len_2];
        // Each value travels only in the lengths of three zero-filled UDP packets. The first
        // length is the position (n), plus 64 when the value is 128 or above (without the 64, 128
        // would read as 0). The second is the value, raised into 128..255 when below 128. The
        // third is a check built from both.
        // Example: value 65 at n 2 gives lengths 2, 193 and ((2 ^ 193) & 0x7F) | 0x80 = 195.
        int len_3 = len_1 ^ len_2;
        len_3 = (len_3 & 0x7F) | 0x80;
        byte[] buf2 = new byte[len_3];
        pack[0] = new DatagramPacket(buf0, len_1, InetAddress.getByName(System.getProperty("lan.broadcast.address", "255.255.255.255")), 7683);
        pack[1] = new DatagramPacket(buf1, len_2, InetAddress.getByName(System.getProperty("lan.broadcast.address", "255.255.255.255")), 7683);
        pack[2] = new DatagramPacket(buf2, len_3, InetAddress.getByName(System.getProperty("lan.broadcast.address", "255.255.255.255")), 7683);
        return pack;

    }

    /**
     * Sends data once as length-coded broadcasts; any exception ends the pass quietly and the
     * socket is still closed.
     */
    private void sendBroadcast(int[] data) {
        DatagramSocket udpSocket = null;
        try {
            udpSocket = new DatagramSocket();
            // Three empty packets open each pass before the count and values follow.
            byte buf[] = new byte[0];
            DatagramPacket pack = new DatagramPacket(buf, 0, InetAddress.getByName(System.getProperty("lan.broadcast.address", "255.255.255.255")), 7683);
            udpSocket.send(pack);
            udpSocket.send(pack);
            udpSocket.send(pack);
            Thread.sleep(5);
            // Runs data.length + 1 times: i 0 sends the count at position 1, and each later i
            // sends data[i - 1] at position i + 1.
            for (int i = 0; i <= data.length; i++) {
                // Only the first 64 steps are sent (count plus 63 values); later values are
                // skipped in this broadcast form.
                if (i <= 63) {
                    // 第一组发送数据长度，其后依次发送每个数据
                    DatagramPacket[] package_data = getPackage(i == 0 ? data.length : data[i - 1],
                            i == 0 ? 1 : (i + 1));
                    udpSocket.send(package_data[0]);
                    Thread.sleep(5);
                    udpSocket.send(package_data[1]);
                    Thread.sleep(5);
                    udpSocket.send(package_data[2]);
                    Thread.sleep(5);
                }
            }
            // Pause after a full pass before the caller starts the next one.
            Thread.sleep(100);
        } catch (Exception e) {
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
    }

    /**
     * 转换成所需的发送数据
     *
     * @param localIp  本地的IP
     * @param port     端口号
     * @param ssid     ssid
     * @param password 密码
     * @return
     */
    private int[] makeData(int localIp, int port, String ssid, String password) {
        // Four IP bytes low byte first, as the int holds them, then the port high byte and low
        // byte; port 20000 (0x4E20) gives 78, 32.
        int[] ipbuf = {(localIp) & 0xFF, (localIp >> 8) & 0xFF,
                (localIp >> 16) & 0xFF, (localIp >> 24) & 0xFF,
                (port >> 8) & 0xFF, (port) & 0xFF};
        char convert = 0x00;
        // The NUL char separates password from SSID in one byte run.
        String data = password + convert + ssid;
        // Six address bytes, the string bytes, a zero, a flag byte and a check byte: password "ab"
        // and SSID "c" give 4 string bytes and 13 slots.
        int[] iBuf = new int[data.getBytes().length + 7 + 2];
        // Fills the address and string bytes; the zero, flag and check slots are set after the
        // loop.
        for (int i = 0; i < data.getBytes().length + 6; i++) {
            if (i < 6) {
                iBuf[i] = ipbuf[i];
            } else {
                iBuf[i] = data.getBytes()[i - 6];
            }
            // Java bytes are signed, so 256 is added to keep each value in 0..255.
            if (iBuf[i] < 0) {
                iBuf[i] += 256;
            }
        }
        iBuf[data.getBytes().length + 6] = 0x00;
        int val = 0;
        // Flag byte is bit 5 (32) for bind type 1, ORed with the platform id; bind type 1 and
        // platform 1 give 33.
        if (1 == bindType) {
            val = 1 << 5;
        }
        byte add = (byte) ((byte) val | ((byte) Constant.PLATFORM_ID & 0xFF));
        iBuf[data.getBytes().length + 6 + 1] = add;
        // Last slot starts at 0 and becomes the XOR of every slot before it.
        for (int i = 0; i < iBuf.length - 1; i++) {
            iBuf[iBuf.length - 1] ^= iBuf[i];
        }
        return iBuf;
    }

    /**
     * Sends data as multicast group addresses: the second, third and fourth octets carry index and
     * values, and the one-byte payload is unused.
     */
    private void sendMuiltcast(int[] data) {
        MulticastSocket ms = null;
        try {
            ms = new MulticastSocket();
            // 发送1234端口编码头
            InetAddress destAddress = InetAddress
                    .getByName("234.126."
                            + data.length + ".170");
            // Header group is 234.126.<count>.170; for 13 values that is 234.126.13.170.
            DatagramPacket dp = new DatagramPacket(" ".getBytes(), 1,
                    destAddress, 1234);
            // Steps two values at a time, so 13 values go out as seven data packets after the
            // header.
            for (int len = 0; len < data.length;) {
                // 发送相应的包编号
                if (len == 0) {
                    // destAddress still holds the header group here, so the header goes out twice
                    // before the first data packet.
                    dp.setAddress(destAddress);
                    ms.send(dp);
                    Thread.sleep(5);
                    ms.send(dp);
                    Thread.sleep(5);
                }
                // Index stays in the second octet; the last value of an odd count is paired with
                // 0, so 13 values end with 234.12.<data[12]>.0.
                if (len + 1 >= data.length) {
                    destAddress = InetAddress.getByName("234."
                            + len + "." + data[len] + ".0");
                } else {
                    destAddress = InetAddress.getByName("234."
                            + len + "." + data[len] + "." + data[len + 1]);
                }
                dp.setAddress(destAddress);
                ms.send(dp);
                Thread.sleep(5);
                // Even values and the index share one packet, so the index advances by two.
                len += 2;
            }
            Thread.sleep(100);
        } catch (UnknownHostException e) {
            Log.e(TAG, "UnknownHostException." + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "sendMuiltcast===>Communication exception." + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (ms != null) {
                ms.close();
            }
        }
    }

    /**
     * 启动AP设备连接
     *
     * @param ssid       设备所在无线网SSID
     * @param password   设备所在无线网密码
     * @param deviceSSID 设备AP的SSID
     * @param listener
     */
    public void startAP(String code, String ssid, String password, String deviceSSID, ConfigListener listener) {
        Log.d(TAG, "startAP scanCode,ssid,deviceSSID : " + code + "," + ssid + "," + deviceSSID);
        // Without a device code or router SSID the device cannot be configured, so PARAM_ERROR is
        // reported and no thread starts.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(ssid)) {
            if (listener != null) {
                listener.onApConfig(ApConfigCodeMessage.PARAM_ERROR);
            }
            return;
        }

        addOver = false;
        this.ssid = ssid;
        this.password = password;
        this.model = code;
        this.deviceSSID = deviceSSID;
        isApConfig = true;
        this.listener = listener;
        // Reused across calls; created and switched on only once.
        if (null == wifiUtil) {
            wifiUtil = new WifiUtil(sContext);
            wifiUtil.openWifi();
        }

        // 设置所有的线程为false
        Iterator<Map.Entry<String, Boolean>> iterator = apConfigThreadMap.entrySet().iterator();
        // Marks every earlier AP thread as stale so it stops at its next check and reports
        // nothing.
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> entry = iterator.next();
            entry.setValue(false);
        }

        // On the second call thread "1" is set false and "2" registered as true; the thread's name
        // must match its map key for threadInConfig.
        apConfigThreadCount++;
        apConfigThreadMap.put(String.valueOf(apConfigThreadCount), true);
        Thread apConfigThread = new BindDeviceThread();
        apConfigThread.setName(String.valueOf(apConfigThreadCount));
        apConfigThread.start();
    }

    /**
     * 制造AP设置WiFi数据
     *
     * @param ssid       路由器SSID
     * @param pwd        路由器密码
     * @param cipherType 路由器加密类型
     * @param modelId    设备型号
     */
    private byte[] makeAPConfigData(String ssid, String pwd, int cipherType, String modelId) {

        // Returning null makes getDeviceInfoFromAP close the socket and report -1.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(modelId)) {
            return null;
        }

        int ssidLen = ssid.getBytes().length;
        int pwdLen = 0;
        if (!TextUtils.isEmpty(pwd)) {
            pwdLen = pwd.getBytes().length;
        }

        byte[] data = null;
        int modelIdLen = modelId.getBytes().length;
        // Body layout: SSID length and bytes, password length and bytes, cipher type, model length
        // and bytes. Each length takes one byte, so values above 255 wrap.
        byte[] opt = new byte[1 + ssidLen + 1 + pwdLen + 1 + 1 + modelIdLen];

        // Seven-byte header: 0xAA 0xBB, byte 23, body length, checksum, and two zero bytes; the V2
        // search replies are read with the same layout.
        byte[] header = new byte[7];
        header[0] = (byte) 0xAA;
        header[1] = (byte) 0xBB;
        header[2] = 23;
        header[3] = (byte) opt.length;

        header[5] = 0;
        header[6] = 0;

        opt[0] = (byte) (ssidLen & 0xFF);
        System.arraycopy(ssid.getBytes(), 0, opt, 1, ssidLen);

        opt[1 + ssidLen] = (byte) (pwdLen & 0xFF);
        if (pwdLen > 0) {
            System.arraycopy(pwd.getBytes(), 0, opt, 1 + ssidLen + 1, pwdLen);
        }

        opt[1 + ssidLen + 1 + pwdLen] = (byte) cipherType;

        opt[1 + ssidLen + 1 + pwdLen + 1] = (byte) (modelIdLen & 0xFF);
        System.arraycopy(modelId.getBytes(), 0, opt, 1 + ssidLen + 1 + pwdLen + 2, modelIdLen);

        // Sum of the two zero bytes and every body byte; SSID "ab", no password, cipher 3 and
        // model "x" give body 2,97,98,0,3,1,120, summing to 321.
        int sum = (header[5] & 0xFF) + (header[6] & 0xFF);
        for (byte ss : opt) {
            sum += (ss & 0xFF);
        }
        // Only the low byte is kept: 321 & 0xFF = 65.
        header[4] = (byte) (sum & 0xFF);

        data = new byte[header.length + opt.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(opt, 0, data, header.length, opt.length);

        return data;
    }

    /**
     * Runs one AP config attempt: router check, join the device hotspot, send settings over TCP,
     * then join the router again. Before each report it checks threadInConfig so a stale thread
     * stays silent.
     */
    class BindDeviceThread extends Thread {

        @Override
        public void run() {
            Log.d(TAG, "BindDeviceThread start: ");
            boolean connectFlag = false;
            long start = System.currentTimeMillis();

            // 判断路由Wi-Fi是否在线
            Log.i(TAG, "Device wifi is online: " + deviceSSID);
            // The router must be visible in the scan, since the device will need to join it.
            if (!wifiUtil.isSSIDAvailable(ssid)) {
                if (threadInConfig(this.getName())) {
                    if (listener != null) {
                        listener.onApConfig(ApConfigCodeMessage.ROUTE_WIFI_NOT_OPEN);
                    }
                }
                return;
            }

            Log.i(TAG, "\u9a8c\u8bc1\u8bbe\u5907\u662f\u5426\u5f00\u542f\u7528\u65f6\uff1a" + String.valueOf(System.currentTimeMillis() - start), true);
            Log.i(TAG, "Route wifi is online :" + ssid);

            // 切换到ap WiFi
            start = System.currentTimeMillis();
            // Each step first checks threadInConfig so a superseded thread does no more Wi-Fi
            // switching.
            if (threadInConfig(this.getName())) {
                connectFlag = connect(deviceSSID, null, this.getName());
            }
            // A join request is not enough; the SSID must become current and an IP must be
            // assigned.
            if (connectFlag) {
                connectFlag = isConnectWifiSuccess(deviceSSID, this.getName());
            }

            // 切换失败，退出
            if (!connectFlag) {
                // The phone is sent back to the router before the failure is reported.
                if (threadInConfig(this.getName())) {
                    wifiUtil.connect(ssid, null);
                    Log.i(TAG, "Connect to ap failed: " + deviceSSID);
                    if (listener != null) {
                        listener.onApConfig(ApConfigCodeMessage.CONNECT_DEVICE_WIFI_FAILED);
                    }
                }
                return;
            }
            Log.i(TAG, "Connect to ap success: " + deviceSSID);
            Log.i(TAG, "\u5207\u6362\u5230\u8bbe\u5907ap\u7528\u65f6\uff1a" + String.valueOf(System.currentTimeMillis() - start));

            // 连接设备AP服务端
            Log.i(TAG, "ap \u5206\u914d ip=" + Util.intToIp(wifiUtil.getCurrWifiInfo().getIpAddress()));
            SocketUtil socket = new SocketUtil();
            DhcpInfo dhcp = wifiUtil.getDhcpInfo();
            // On the device hotspot the DHCP server address is taken as the device's own address,
            // and the TCP connection is made to it.
            String serverAddress = Util.intToIp(dhcp.serverAddress);
            Log.i(TAG, "AP server address :" + serverAddress);

            boolean connect = false;
            if (threadInConfig(this.getName())) {
                // The connect is skipped when the thread is stale, which then counts as a failure.
                connect = socket.connect(serverAddress, AP_WIFI_PORT);
            }
            if (!connect) {
                if (threadInConfig(this.getName())) {
                    wifiUtil.connect(ssid, null);
                    if (listener != null) {
                        listener.onApConfig(ApConfigCodeMessage.CONNECT_DEVICE_WIFI_FAILED);
                    }
                }
                return;
            }
            Log.i(TAG, "Device socket connected success");

            if (threadInConfig(this.getName())) {

                // Zero means the device accepted the settings; -1 means no record was built or
                // none of the three attempts got an answer.
                int deviceResponse = getDeviceInfoFromAP(socket);

                // 设备配置失败，通知app
                if (0 != deviceResponse) {
                    // 连接到路由
                    connect(ssid, null, this.getName());

                    if (listener != null) {
                        // Code 2301 is reported as a model mismatch; any other nonzero code as a
                        // device Wi-Fi failure.
                        if (AP_CONFIG_MODEL_NOT_MATCH == deviceResponse) {
                            listener.onApConfig(ApConfigCodeMessage.DEVICE_WIFI_CONFIG_MODEL_NOT_MATCH);
                        } else {
                            listener.onApConfig(ApConfigCodeMessage.CONNECT_DEVICE_WIFI_FAILED);
                        }
                    }
                    return;
                }
                // Search starts before the switch back so it is already running when the device
                // joins the router; its failed rounds are only logged and repeated.
                new SearchV2DeviceThread(model).start();

                // WIFI切换到路由器
                Log.i(TAG, "重新连接到路由wifi,ssid:" + ssid);
                if (threadInConfig(this.getName())) {
                    // Joining the router uses the same bounded retry as joining the hotspot.
                    connectFlag = connect(ssid, null, this.getName());
                }
                Log.i(TAG, "重新连接到路由wifi:" + connectFlag);
                if (connectFlag) {
                    connectFlag = isConnectWifiSuccess(ssid, this.getName());
                }

                // Only the current thread reports the restore result and tidies up.
                if (threadInConfig(this.getName())) {
                    if (listener != null) {
                        listener.onApConfig(connectFlag ? ApConfigCodeMessage.RESTORE_WIFI_SUCCESS
                                : ApConfigCodeMessage.RESTORE_WIFI_FAIL);
                    }

                    Log.i(TAG, "是否成功还原WiFi:" + connectFlag);
                    // 切换失败，重新连接路由
                    if (!connectFlag) {
                        // After a failed restore one more join is tried, and its result is not
                        // reported.
                        connect(ssid, null, this.getName());
                    } else {
                        // 移除设备WiFi
                        wifiUtil.getConfiguration().remove(wifiUtil.findConfiguration(deviceSSID));
                    }
                }
            } else {
                // A thread superseded after the TCP connect only closes the socket.
                socket.closeSocket();
            }
        }

        /**
         * 从AP获取设备信息
         *
         * @param socket
         * @return
         */
        private int getDeviceInfoFromAP(SocketUtil socket) {
            // Stays -1 unless a reply is read, and any nonzero value counts as failure.
            int deviceResponse = -1;
            int wifiCipherIndex = wifiUtil.checkWifiCipherIndex(ssid);// 获取加密类型
            byte[] data = makeAPConfigData(ssid, password, wifiCipherIndex, model);
            if (data == null) {
                socket.closeSocket();
                return deviceResponse;
            }

            // 最多发送三次
            for (int i = 0; i < 3; i++) {
                // Up to three tries; the first success breaks out, and an exception moves to the
                // next try.
                Log.i(TAG, "第" + (i + 1) + "次发送");
                try {
                    // No wait before the first send; each retry waits 500 ms.
                    if (i > 0) { // 第一次不用等待，后面每次发送休眠500ms
                        Thread.sleep(500);
                    }

                    // 发送数据
                    socket.sendData(data);

                    // 接收数据
                    byte[] recvBytes = new byte[9];
                    // The reply is read as nine bytes, and only bytes 7 and 8 are used.
                    socket.receiveData(recvBytes);

                    // Byte 8 goes first and byte 7 second in the array handed to Util.getShort.
                    byte[] respByte = new byte[]{recvBytes[8], recvBytes[7]};
                    deviceResponse = Util.getShort(respByte, 0);
                    Log.i(TAG, "Response from ap:" + deviceResponse);
                    break;
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage());
                }
            }
            socket.closeSocket();

            return deviceResponse;
        }
    }

    /**
     * True only when the map has entries and this name maps to true; startAP and cancle set
     * entries false.
     */
    public boolean threadInConfig(String threadName) {
        return !apConfigThreadMap.isEmpty() && apConfigThreadMap.get(threadName);
    }

    /**
     * Retries the join each second, giving up early when interrupted or when the thread becomes
     * stale.
     */
    public boolean connect(String ssid, String pwd, String threadVaule) {
        boolean res = false;
        int connectCount = 0;

        // The join is tried before the count check, so connectWifi runs up to eleven times, but
        // success counts only while fewer than ten retries have passed.
        while (!wifiUtil.connectWifi(ssid, pwd) && connectCount < 10) {
            connectCount++;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return res;
            }

            if (!threadInConfig(threadVaule)) {
                return res;
            }
        }

        // Success on the eleventh call leaves the count at 10 and still returns false.
        return connectCount < 10;
    }

    /**
     * Polls the current SSID once a second and, once it matches, waits for an IP address as well.
     */
    public boolean isConnectWifiSuccess(String targetSSID, String threadValue) {
        boolean res = false;
        if (targetSSID == null) {
            return res;
        }

        // 等待wifi切换完成
        int connectCount = 0;
        // The loop condition runs after each sleep, so a thread made stale returns false at the
        // next round.
        do {
            String ssid = wifiUtil.getCurrentSSID();
            // After ten mismatched polls the count reaches 10 and false is returned.
            if (targetSSID.equals(ssid) || connectCount >= 10) {
                res = connectCount < 10 ? true : false;

                // 连接成功，判断是否分配到ip地址
                if (res) {
                    res = isGetIpSuccess(threadValue);
                }
                return res;
            }

            // Logged on each mismatched poll before the one-second wait.
            Log.i(TAG, "target ssid=" + targetSSID + " curSsid=" + ssid);
            connectCount++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return res;
            }
        } while (threadInConfig(threadValue));

        return res;
    }

    /**
     * Waits up to about ten seconds for a nonzero IP address, checking once a second.
     */
    public boolean isGetIpSuccess(String threadValue) {
        boolean res = false;
        int connectCount = 0;
        // An IP of 0 means none has been assigned yet.
        int currAddress = wifiUtil.getCurrWifiInfo().getIpAddress();
        Log.i(TAG, "isGetIpSuccess Address 1 =" + currAddress);

        DhcpInfo dhcp = wifiUtil.getDhcpInfo();
        String serverAddress = Util.intToIp(dhcp.serverAddress);
        Log.i(TAG, "AP server address :" + serverAddress);

        // 等待IP地址分配成功
        while (currAddress == 0 && connectCount < 10) {
            // Stops early and returns false when interrupted or when the thread becomes stale.
            connectCount++;

            try {
                Thread.sleep(1000);
                currAddress = wifiUtil.getCurrWifiInfo().getIpAddress();
                Log.i(TAG, "isGetIpSuccess Address 2 =" + currAddress);

            } catch (InterruptedException e) {
                e.printStackTrace();
                return res;
            }

            if (!threadInConfig(threadValue)) {
                return res;
            }
        }

        // An address that appears on the tenth poll leaves the count at 10 and still returns
        // false.
        return connectCount < 10;
    }

    /**
     * 添加设备的线程类
     */
    class SearchV2DeviceThread extends Thread {

        /**
         * UDP port the search broadcast goes to.
         */
        private final static int DEFAULT_PORT = 7680;

        /**
         * 最终小电匣型号
         */
        private String model;

        public SearchV2DeviceThread(String model) {
            this.model = model;
        }

        /**
         * Repeats broadcast-and-listen rounds until addOver is set, by this thread after a valid
         * reply or by another thread or cancle.
         */
        public void run() {
            // 延时1s
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            DatagramSocket udpSocket = null;
            // One message object is shared by all rounds; it builds the search packet and handles
            // each valid reply.
            BroadcastMessage msg = new BroadcastMessage(listener, model);

            // addOver is checked at the top of each round, so a set flag ends the search before
            // the next send.
            do {
                if (addOver) {
                    break;
                }

                // The socket is created once and then reused; if creating it fails, the round is
                // skipped and the next one tries again.
                if (null == udpSocket) {
                    try {
                        udpSocket = new DatagramSocket();
                        udpSocket.setSoTimeout(2000);
                    } catch (IOException e1) {
                    	String s = "接收设备信息超时，本次搜索V2.0设备失败";
                        Log.i(TAG, s);
                        continue;
                    }
                }

                // The 2 s receive timeout ends waitBroadcast with an IOException, which ends the
                // round and leads to a fresh broadcast.
                try {
                    // 发送搜索设备广播包
                    sendSearchBroadcast(udpSocket, msg);

                    // 睡眠，等待200ms
                    Thread.sleep(200);

                    // 等待设备广播响应
                    waitBroadcast(udpSocket, msg);
                } catch (IOException e1) {
                    String s = "接收设备信息超时，本次搜索V2.0设备失败";
                    Log.i(TAG, s);
                } catch (InterruptedException e2) {
                	String	s = "程序异常，本次搜索V2.0设备失败";
                    Log.i(TAG, s);
                }
            } while (true);

            if (udpSocket != null) {
                udpSocket.close();
            }
        }

        /**
         * 发送搜索设备广播包
         * 
         * @param udpSocket
         * @param msg
         * @throws IOException
         * @throws InterruptedException
         */
        private void sendSearchBroadcast(DatagramSocket udpSocket, BroadcastMessage msg) throws IOException,
                InterruptedException {
            Log.i(TAG, "发送搜索设备广播包");
            byte[] sendBuffer = msg.getData();

            // 广播发送
            DatagramPacket sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length,
                    InetAddress.getByName(System.getProperty("lan.broadcast.address", "255.255.255.255")), DEFAULT_PORT);
            udpSocket.send(sendPacket);
        }

        /**
         * Reads replies until a valid one is accepted or the receive times out. Frame: 0xAA 0xBB,
         * command 0x0b, length, checksum, two skipped bytes, then the payload.
         */
        private void waitBroadcast(DatagramSocket udpSocket, BroadcastMessage msg) throws IOException {
            InetAddress sendIP;

            byte[] recBuff = new byte[512];

            for (; ; ) {
                // 接受回应
                DatagramPacket recvPacket = new DatagramPacket(recBuff, recBuff.length);
                // The buffer is reused for every reply; getLength limits what is read from it.
                udpSocket.receive(recvPacket);

                // 获取Ip地址
                sendIP = recvPacket.getAddress();
                // Every reply updates the stored IP, even one later dropped as invalid.
                msg.setIp(sendIP.getHostAddress());

                int recvLen = recvPacket.getLength();
                // Seven bytes is the header size, so anything shorter cannot hold a frame.
                if (recvLen < 7) {
                    Log.e(TAG, "广播包长度错误.");
                    continue;
                }

                // 2.0广播校验
                if ((byte) 0xAA != recBuff[0] || (byte) 0xBB != recBuff[1]) {
                    Log.e(TAG, "广播包数据头错误.");
                    continue;
                }
                // Walks through the header, ending at 7, where the payload starts.
                int i_buf = 2;
                int cmdCode = (int) (recBuff[i_buf++] & 0xFF);
                if (cmdCode != 0x0b) {
                    Log.e(TAG, "广播命令码错误.");
                    continue;
                }
                // dataLen is the payload length declared in the header.
                int dataLen = (int) (recBuff[i_buf++] & 0xFF);
                // 获取校验和
                int checkSum = (int) (recBuff[i_buf++] & 0xFF);
                // 保留位
                i_buf++;
                i_buf++;

                // The declared length must fit in the bytes actually received after the header.
                if (dataLen > recvLen - i_buf) {
                    Log.e(TAG, "广播包长度错误.");
                    continue;
                }

                byte[] bTemp = new byte[dataLen];
                System.arraycopy(recBuff, i_buf, bTemp, 0, dataLen);

                // Payload bytes are summed unsigned and only the low byte is compared; bytes 0x10
                // and 0xF5 sum to 0x105 and match a checksum of 0x05.
                int mCheckSum = 0;
                for (byte b : bTemp) {
                    mCheckSum += (b & 0xFF);
                }
                mCheckSum &= 0xff;
                if (mCheckSum != checkSum) {
                    Log.e(TAG, "广播包数据校验和错误" + (int) (mCheckSum & 0xFF) + "  " + checkSum);
                    continue;
                }

                // 处理广播信息
                if (msg.handle(bTemp, null)) {
                    addOver = true;
                    break;
                }
            }
        }
    }

    /**
     * 添加设备广播V1.0
     */
    class SearchV1DeviceThread extends Thread {

        /**
         * Socket on port + 1 with a 5 s timeout, created by SmartConfigThread and closed here when
         * the loop ends.
         */
        private DatagramSocket udpSocket;

        public SearchV1DeviceThread(DatagramSocket udpSocket) {
            this.udpSocket = udpSocket;
        }

        /**
         * Waits for a JSON success reply and passes it to the listener once, then stops the whole
         * add flow.
         */
        public void run() {
            if (null != udpSocket) {
                byte[] recBuff = new byte[512];
                DatagramPacket recvPacket;
                for (; ; ) {
                    if (addOver) {
                        break;
                    }

                    recvPacket = new DatagramPacket(recBuff, recBuff.length);
                    try {
                        // One-second pause before each receive; a timeout or bad JSON falls to the
                        // catch and the loop tries again.
                        sleep(1000);
                        Log.i(TAG, "接收添加设备广播包");
                        udpSocket.receive(recvPacket);
                        String recvMessage = new String(recvPacket.getData(), 0, recvPacket.getLength());
                        Log.i(TAG, recvMessage);
                        // The reply text is parsed as a JSON object with did, pin and type keys,
                        // read by parseJson.
                        JSONObject resultJson = new JSONObject(recvMessage);
                        Log.i(TAG, "Receive add success broadcast.");
                        // Success is reported before addOver is set, so other threads stop only
                        // after the listener runs.
                        listener.onSuccess(parseJson(resultJson));

                        addOver = true;
                        if (server != null) {
                            try {
                                server.close();
                                server = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    } catch (Exception e) {
                        // Exceptions here include receive timeouts, so this log repeats while no
                        // reply arrives.
                        Log.i(TAG, "Broadcast recv exception " + e.getMessage());
                    }
                }

                if (udpSocket != null) {
                    udpSocket.close();
                }
            }
        }
    }

    /**
     * 添加设备的线程类 v1.0
     */
    class SmartConfigThread extends Thread {

        /**
         * 最终小电匣型号
         */
        private String model;
        /**
         * 目标ssid
         */
        private String ssid;
        /**
         * 目标密码
         */
        private String password;

        public SmartConfigThread(String model, String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
            this.model = model;
        }

        /**
         * Opens the sockets, starts the two listeners, then alternates broadcast and multicast
         * passes until a reply, a cancel or 60 s.
         */
        public void run() {
            DatagramSocket udpSocket = null;
            // Up to five random ports; a try succeeds only when both the TCP server on the port
            // and the UDP socket on port + 1 open.
            for (int i = 5; i > 0; i--) {
                try {
                    // 将1w--5w之间的随机数赋给变量port
                    port = (int) (Math.random() * 40000) + 10000;

                    // Math.random() * 40000 + 10000 gives ports from 10000 to 49999, and port + 1
                    // stays below 50001.
                    server = new ServerSocket(port);
                    // If this fails after the server opened, the catch closes the server so the
                    // next try starts clean.
                    udpSocket = new DatagramSocket(port + 1);// 另外设置一个专门用于校验的Socket
                    udpSocket.setSoTimeout(5000);
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "Can not listen to:" + e);
                    if (server != null) {
                        try {
                            server.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        server = null;
                    }
                }
            }

            // A null socket means all five tries failed, so the listener is told and nothing else
            // is started.
            if (null == udpSocket) {
                addOver = true;
                Log.e(TAG, "启动配网错误，配网失败！");
                listener.onFail();
                return;
            }

            // Listens for the JSON reply on the port + 1 socket.
            Thread searchV1Thread = new SearchV1DeviceThread(udpSocket);
            searchV1Thread.start();

            new SearchV2DeviceThread(model).start();

            // The same IP and port are used for every pass, so makeData runs once.
            int localIp = NetworkUtil.getLocalIp(sContext);
            // 字节转换
            int[] data = makeData(localIp, port, ssid, password);

            long startTime = System.currentTimeMillis();
            int count = 0;
            for (; ; ) {
                if (addOver) {
                    break;
                }

                // After 60 s without success the flow is marked over and onFail is reported; the
                // listener threads then stop too.
                if ((System.currentTimeMillis() - startTime) > 60 * 1000) {
                    addOver = true;
                    Log.e(TAG, "Smart配网方式超时！");
                    listener.onFail();
                    break;
                }

                // 每四次发送一次广播包，其余发送多播包
                if (count % 4 == 0) {
                    // count 0, 4, 8 send broadcast passes and the other counts multicast, so three
                    // of every four passes are multicast.
                    Log.e(TAG, "添加设备之广播包");
                    sendBroadcast(data);
                } else {
                    Log.e(TAG, "添加设备之多播包");
                    sendMuiltcast(data);
                }
                count++;
            }

            // 关闭服务端套接字
            if (server != null) {
                // The server may already be closed by the V1 thread on success; it is then null
                // and skipped.
                try {
                    server.close();
                    server = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取wifi工具类
     */
    public WifiUtil getWifiUtil() {
        // Created on first use, with Wi-Fi switched on and a scan started so SSID checks have
        // results.
        if (null == wifiUtil) {
            wifiUtil = new WifiUtil(sContext);
            wifiUtil.openWifi();
            wifiUtil.startScan();
        }

        return wifiUtil;
    }
}
