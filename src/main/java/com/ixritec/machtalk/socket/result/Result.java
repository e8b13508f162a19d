package com.ixritec.machtalk.socket.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a channel operation, posted from the :CloudService process to the app (what 10001).
 * code 0 is success; msgId says what happened (1007 ok, 1008 failed, 1009 refused, 1010 timeout,
 * 1012 no connection); error is the channel's error text, null when there is none. Each subclass
 * has its own CREATOR, which Bundle.getParcelable looks up by class.
 */
public class Result implements Parcelable {
    protected int code;
    protected int msgId;
    protected String error;

    public Result(int code, int msgId) {
        this.code = code;
        this.msgId = msgId;
    }

    /**
     * A failure described by the channel's error text.
     */
    protected Result(int msgId, String error) {
        this(-1, msgId);
        this.error = error;
    }

    protected Result(Parcel in) {
        code = in.readInt();
        msgId = in.readInt();
        error = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(msgId);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    public int getCode() {
        return code;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getError() {
        return error;
    }
}
