package com.ixritec.machtalk.bean.export;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixritec.machtalk.util.export.Constant;

/**
 * The cloud user. Passed to the :CloudService process for login and back again, so Parcelable.
 * The openId the cloud gives at login is the user's uid: both names read and write one field.
 */
public class User implements Parcelable {
    private String loginName;
    private String password;
    private String uid;
    private String APIkey;
    private String username;
    private String nickname;
    private String telephone;
    private String email;
    private String avatar;
    private String sex;
    private String birthday;
    private String extPropVal;
    private String subscribe;
    private int host;
    private Constant.USER_LOGIN_TYPE type = Constant.USER_LOGIN_TYPE.NORMAL;

    public User() {
    }

    public User(String loginName, String password) {
        this.loginName = loginName;
        this.password = password;
    }

    protected User(Parcel in) {
        loginName = in.readString();
        password = in.readString();
        uid = in.readString();
        APIkey = in.readString();
        username = in.readString();
        nickname = in.readString();
        telephone = in.readString();
        email = in.readString();
        avatar = in.readString();
        sex = in.readString();
        birthday = in.readString();
        extPropVal = in.readString();
        subscribe = in.readString();
        host = in.readInt();
        type = Constant.USER_LOGIN_TYPE.valueOf(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginName);
        dest.writeString(password);
        dest.writeString(uid);
        dest.writeString(APIkey);
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeString(telephone);
        dest.writeString(email);
        dest.writeString(avatar);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeString(extPropVal);
        dest.writeString(subscribe);
        dest.writeInt(host);
        dest.writeInt(type == null ? 0 : type.getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * A login needs both the login name and the (md5) password.
     */
    public boolean canLogin() {
        return !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password);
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

    public String getUid() {
        return uid;
    }

    public String getOpenId() {
        return uid;
    }

    public void setOpenId(String openId) {
        this.uid = openId;
    }

    public String getAPIkey() {
        return APIkey;
    }

    public void setAPIkey(String APIkey) {
        this.APIkey = APIkey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getExtPropVal() {
        return extPropVal;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * 1 when the user owns the device whose user list this came in.
     */
    public int getHost() {
        return host;
    }

    public Constant.USER_LOGIN_TYPE getType() {
        return type;
    }

    public void setType(Constant.USER_LOGIN_TYPE type) {
        this.type = type;
    }
}
