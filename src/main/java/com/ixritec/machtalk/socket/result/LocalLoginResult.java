package com.ixritec.machtalk.socket.result;

import android.os.Parcel;

/**
 * A device came online on the LAN; isOld tells the old newline-JSON protocol.
 */
public class LocalLoginResult extends Result {
    private String did;
    private boolean isOld;

    public LocalLoginResult(String did, byte isOld) {
        super(0, 0);
        this.did = did;
        this.isOld = isOld == 1;
    }

    protected LocalLoginResult(Parcel in) {
        super(in);
        did = in.readString();
        isOld = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(did);
        dest.writeInt(isOld ? 1 : 0);
    }

    public static final Creator<LocalLoginResult> CREATOR = new Creator<LocalLoginResult>() {
        @Override
        public LocalLoginResult createFromParcel(Parcel in) {
            return new LocalLoginResult(in);
        }

        @Override
        public LocalLoginResult[] newArray(int size) {
            return new LocalLoginResult[size];
        }
    };

    public String getDid() {
        return did;
    }

    public boolean isOld() {
        return isOld;
    }
}
