package com.ixritec.machtalk.socket.result;

import android.os.Parcel;

import com.ixritec.machtalk.util.export.Constant;

/**
 * Outcome of the login-server leg; on success it carries the account the app copies into its user.
 */
public class LoginResult extends Result {
    private int loginFrom;
    private String loginName;
    private String password;
    private String apiKey;
    private String uid;
    private Constant.USER_LOGIN_TYPE type;

    public LoginResult(int loginFrom, int msgId, String error) {
        super(msgId, error);
        this.loginFrom = loginFrom;
    }

    public LoginResult(int loginFrom, int msgId, int code) {
        super(code, msgId);
        this.loginFrom = loginFrom;
    }

    protected LoginResult(Parcel in) {
        super(in);
        loginFrom = in.readInt();
        loginName = in.readString();
        password = in.readString();
        apiKey = in.readString();
        uid = in.readString();
        type = Constant.USER_LOGIN_TYPE.valueOf(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(loginFrom);
        dest.writeString(loginName);
        dest.writeString(password);
        dest.writeString(apiKey);
        dest.writeString(uid);
        dest.writeInt(type == null ? 0 : type.getType());
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };

    /**
     * 10002 marks an automatic login.
     */
    public int getLoginFrom() {
        return loginFrom;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Constant.USER_LOGIN_TYPE getType() {
        return type;
    }

    public void setType(Constant.USER_LOGIN_TYPE type) {
        this.type = type;
    }
}
