package com.ixritec.machtalk.socket.result;

import android.os.Parcel;

/**
 * A device found by a LAN broadcast while being added. Nothing in the SDK posts one yet; the app
 * side reads it when it arrives.
 */
public class BroadcastResult extends Result {
    private String did;
    private String model;
    private String key;
    private String timeStr;

    protected BroadcastResult(Parcel in) {
        super(in);
        did = in.readString();
        model = in.readString();
        key = in.readString();
        timeStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(did);
        dest.writeString(model);
        dest.writeString(key);
        dest.writeString(timeStr);
    }

    public static final Creator<BroadcastResult> CREATOR = new Creator<BroadcastResult>() {
        @Override
        public BroadcastResult createFromParcel(Parcel in) {
            return new BroadcastResult(in);
        }

        @Override
        public BroadcastResult[] newArray(int size) {
            return new BroadcastResult[size];
        }
    };

    public String getDid() {
        return did;
    }

    public String getModel() {
        return model;
    }

    public String getKey() {
        return key;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
