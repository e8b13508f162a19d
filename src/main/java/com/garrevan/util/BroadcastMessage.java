package com.garrevan.util;

import com.garrevan.base.util.Util;

/**
 * Search for a device being paired (UDP 7680). The search is AA BB 06 len cs 00 00 | opt with
 * opt = [0, unix seconds (4 bytes, high first), 0, 0, model length, model] and cs the byte sum of
 * opt; the device of that model answers with opt = [did length, did, pin length, pin, model
 * length, model] (did length 0: not yet authorised).
 */
public class BroadcastMessage {

    private static final String TAG = BroadcastMessage.class.getSimpleName();

    private final ConfigListener listener;
    private final String model;
    private String timeStr;
    private String ip;

    public BroadcastMessage(ConfigListener listener, String model) {
        this.listener = listener;
        this.model = model;
    }

    public byte[] getData() {
        byte[] modelBytes = model == null ? new byte[0] : model.getBytes();
        byte[] data = new byte[7 + 8 + modelBytes.length];
        int time = (int) (System.currentTimeMillis() / 1000);
        timeStr = String.valueOf(time);
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0xBB;
        data[2] = 6;
        data[3] = (byte) (8 + modelBytes.length);
        data[8] = (byte) (time >> 24);
        data[9] = (byte) (time >> 16);
        data[10] = (byte) (time >> 8);
        data[11] = (byte) time;
        data[14] = (byte) modelBytes.length;
        System.arraycopy(modelBytes, 0, data, 15, modelBytes.length);
        int sum = 0;
        for (int i = 7; i < data.length; i++) {
            sum += data[i] & 0xFF;
        }
        data[4] = (byte) sum;
        return data;
    }

    /**
     * Parses a reply's opt; true when it named a device, which then goes to the listener with the
     * key made from the search's time and the device pin.
     */
    public boolean handle(byte[] opt, byte[] data) {
        int index = 0;
        int didLen = opt[index++] & 0xFF;
        if (didLen == 0) {
            Log.i(TAG, "设备尚未授权");
            return false;
        }
        String did = new String(opt, index, didLen);
        index += didLen;
        int pinLen = opt[index++] & 0xFF;
        String pin = new String(opt, index, pinLen);
        index += pinLen;
        int modelLen = opt[index++] & 0xFF;
        String devModel = new String(opt, index, modelLen);
        Log.i(TAG, "found device " + did + " at " + ip);
        if (listener != null) {
            listener.onSuccess(new AddDeviceMessage(did, Util.encodeHexStr(timeStr.getBytes(), pin), timeStr, devModel));
        }
        return true;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
