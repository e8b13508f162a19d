package com.ixritec.machtalk.socket.result;

import android.os.Parcel;

/**
 * Outcome of the long-connection handshake; on success it says whether offline messages wait.
 */
public class ConnectResult extends Result {
    private int loginFrom;
    private int needGetOffline;

    public ConnectResult(int loginFrom, int msgId, String error) {
        super(msgId, error);
        this.loginFrom = loginFrom;
    }

    public ConnectResult(int loginFrom, int msgId, int code) {
        super(code, msgId);
        this.loginFrom = loginFrom;
    }

    public ConnectResult(int loginFrom, byte needGetOffline) {
        super(0, 1007);
        this.loginFrom = loginFrom;
        this.needGetOffline = needGetOffline;
    }

    protected ConnectResult(Parcel in) {
        super(in);
        loginFrom = in.readInt();
        needGetOffline = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(loginFrom);
        dest.writeInt(needGetOffline);
    }

    public static final Creator<ConnectResult> CREATOR = new Creator<ConnectResult>() {
        @Override
        public ConnectResult createFromParcel(Parcel in) {
            return new ConnectResult(in);
        }

        @Override
        public ConnectResult[] newArray(int size) {
            return new ConnectResult[size];
        }
    };

    public int getLoginFrom() {
        return loginFrom;
    }

    /**
     * 1 when the cloud holds offline messages for the user.
     */
    public int getNeedGetOffline() {
        return needGetOffline;
    }
}
