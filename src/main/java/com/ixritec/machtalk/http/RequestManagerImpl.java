package com.ixritec.machtalk.http;

import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.bean.export.DeviceAndGroup;
import com.ixritec.machtalk.bean.export.DeviceAttrPostParam;
import com.ixritec.machtalk.bean.export.Group;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.MessageManagerImpl;
import com.ixritec.machtalk.thead.ImageThreadManager;
import com.ixritec.machtalk.util.EnumData;
import com.ixritec.machtalk.util.EnumData.UnbindType;
import com.ixritec.machtalk.util.EnumData.UserType;
import com.ixritec.machtalk.util.EnumData.ValCodeType;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Server;
import com.ixritec.machtalk.util.Util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManagerImpl {
    private static volatile RequestManagerImpl manager = null;

    private RequestManagerImpl() {

    }

    public static RequestManagerImpl instance() {
        if (manager == null) {
            synchronized (RequestManagerImpl.class) {
                if (manager == null) {
                    manager = new RequestManagerImpl();
                }
            }
        }
        return manager;
    }

    /**
     * if user exist
     *
     * @param user     user account
     * @param type     user type, username/phone/email
     * @param callback
     */
    public void isUserExist(String user, UserType type, ICallback callback) {
        String userType;
        if (type == UserType.PHONE) {
            userType = "telephone";
        } else { // UserType.EMAIL
            userType = "email";
        }
        String url = Server.baseUser + "/valid?value=" + user + "&platformId=" + MachtalkSDKGlobal.PLATFORM_ID
                + "&type=" + userType;
        HttpProxy.instance().get(url, null, callback);
    }

    /**
     * send valCode
     *
     * @param type         user type, username/phone/email
     * @param valcodeType  valCode type
     * @param callback
     */
    public void sendValCode(String userName, UserType type, ValCodeType valcodeType, ICallback callback) {
        String url = Server.baseUrl + "/validCode/send";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (valcodeType == ValCodeType.VALCODE_BIND_PHONE) {
            params.put("flag", "7");
        } else {
            params.put("flag", String.valueOf(valcodeType.ordinal() + 1));
        }
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        params.put("value", userName);
        if (type == UserType.PHONE) {
            params.put("sendMode", 2);
        } else if (type == UserType.EMAIL) {
            params.put("sendMode", 1);
        }
        HttpProxy.instance().post(url, params, callback);
    }

    /**
     * send valCode
     *
     * @param type         user type, username/phone/email
     * @param appId        App ID
     * @param valcodeType  valCode type
     * @param callback
     */
    public void sendValCode(String userName, UserType type, String appId, ValCodeType valcodeType, ICallback callback) {
        String url = Server.baseUrl + "/validCode/send?appId=" + appId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (valcodeType == ValCodeType.VALCODE_BIND_PHONE) {
            params.put("flag", "7");
        } else {
            params.put("flag", String.valueOf(valcodeType.ordinal() + 1));
        }
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        params.put("value", userName);
        if (type == UserType.PHONE) {
            params.put("sendMode", 2);
        } else if (type == UserType.EMAIL) {
            params.put("sendMode", 1);
        }
        HttpProxy.instance().post(url, params, callback);
    }

    /**
     * check valCode
     *
     * @param userName usr name, phone or email
     * @param valCode  valCode
     * @param userType user type, username/phone/email
     * @param valcodeType  valCode type
     * @param appId    App ID
     * @param callback
     */
    public void checkValCode(final String userName, String valCode, UserType userType, ValCodeType valcodeType,
            String appId, ICallback callback) {
        String url = Server.baseUrl + "/validCode/validate?appId=" + appId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("flag", String.valueOf(valcodeType.ordinal() + 1));
        params.put("valCode", valCode);
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        params.put("sendMode", userType.ordinal());
        params.put("value", userName);
        HttpProxy.instance().post(url, params, callback);
    }

    /**
     * check valCode
     *
     * @param userName usr name, phone or email
     * @param valCode  valCode
     * @param userType user type, username/phone/email
     * @param valcodeType  valCode type
     * @param callback
     */
    public void checkValCode(final String userName, String valCode, UserType userType, ValCodeType valcodeType,
            ICallback callback) {
        String url = Server.baseUrl + "/validCode/validate";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("flag", String.valueOf(valcodeType.ordinal() + 1));
        params.put("valCode", valCode);
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        params.put("sendMode", userType.ordinal());
        params.put("value", userName);
        HttpProxy.instance().post(url, params, callback);
    }

    /**
     * registration
     *
     * @param user
     * @param userType user type, username/phone/email
     * @param valCode  token
     * @param callback
     */
    public void regUser(final User user, UserType userType, String valCode, ICallback callback) {
        String url = Server.baseUser + "/regist";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("password", Util.md5(user.getPassword(), 32));
        params.put("nickname", user.getNickname());
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        params.put("token", valCode);
        if (userType == UserType.PHONE) {
            params.put("telephone", user.getTelephone());
        } else if (userType == UserType.EMAIL) {
            params.put("email", user.getTelephone());
        }
        HttpProxy.instance().post(url, params, callback);
    }

    /**
     * registration
     *
     * @param user
     * @param userType user type, username/phone/email
     * @param valCode  token
     * @param appId    App ID
     * @param callback
     */
    public void regUser(final User user, UserType userType, String valCode, String appId, ICallback callback) {
        String url = Server.baseUser + "/regist?appId=" + appId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("password", Util.md5(user.getPassword(), 32));
        params.put("nickname", user.getNickname());
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        params.put("token", valCode);
        if (userType == UserType.PHONE) {
            params.put("telephone", user.getTelephone());
        } else if (userType == UserType.EMAIL) {
            params.put("email", user.getTelephone());
        }
        HttpProxy.instance().post(url, params, callback);

    }

    /**
     * get device list
     *
     * @param callback
     */
    public void getDeviceList(final ICallback callback) {
        String url = Server.baseUser + "/devices?appId=" + MachtalkSDKGlobal.APP_ID;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        ICallback tempCallback = new HttpCallback<DeviceAndGroup>() {
            @Override
            public void onSuccess(DeviceAndGroup dag) {
                List<Device> devList = dag.getDevs();
                if (devList != null) {
                    DeviceManagerImpl.instance().updateDeviceList(devList);
                    DeviceManagerImpl.instance().sortDeviceByOrderNo();
                }
                if (callback instanceof HttpCallback<?>) {
                    ((HttpCallback<DeviceAndGroup>) callback).onSuccess(dag);
                }
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(result);
            }
        };
        HttpProxy.instance().get(url, params, tempCallback);
    }

    /*************************************************************************************
     * user management
     *************************************************************************************/
    public void logout(final ICallback callback) {
        ICallback tempCallback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                DeviceManagerImpl.instance().clear();
                if (MachtalkSDKGlobal.serviceHandler != null) {
                    MachtalkSDKGlobal.serviceHandler.updatePassword("");
                }
                // clear all connections
                MessageManagerImpl.instance().disconnectAllConnections();
                ((HttpCallback<Integer>) callback).onSuccess(result);
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(result);
            }
        };
        String url = Server.baseUser + "/logout";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, tempCallback);
    }

    /*************************************************************************************
     * device management
     *************************************************************************************/
    public void bindDevice(String did, String model, String key, String timeStamp, String name,
            String latitude, String longitude, ICallback callback) {
        String url = Server.baseUser + "/device/bind/" + did;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (latitude != null && longitude != null) {
            try {
                params.put("latitude", Double.valueOf(latitude));
                params.put("longitude", Double.valueOf(longitude));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("RequestManagerImpl", "bindDevice error:" + e.getMessage());
            }
        }
        params.put("model", model);
        params.put("name", name);
        params.put("pin", key);
        params.put("timestamp", timeStamp);
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void bindDeviceByImei(String imei, ICallback callback) {
        String url = Server.baseUser + "/device/bind/mac/" + imei;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    public void unbindDevice(final Device device, final ICallback callback) {
        ICallback tempCallback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                DeviceManagerImpl.instance().remove(device.getDid());
                ((HttpCallback<Integer>) callback).onSuccess(result);
                if (device.isLanOnline() && MachtalkSDKGlobal.serviceHandler != null) {
                    MachtalkSDKGlobal.serviceHandler.closeDeviceConnect(device.getDid());
                }
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(result);
            }
        };
        if (device.isSubDevice()) {
            unbindDevice(device.getDid(), UnbindType.GATE_WAY_UNBIND, device.getPid(), tempCallback);
        } else {
            unbindDevice(device.getDid(), UnbindType.UNBIND, null, tempCallback);
        }
    }

    public void unbindDevice(final String did, final UnbindType type, final String data,
            final ICallback callback) {
        ICallback tempCallback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (type != UnbindType.HOST_UNBIND_CLIENT) {
                    DeviceManagerImpl.instance().remove(did);
                    if (MachtalkSDKGlobal.serviceHandler != null) {
                        MachtalkSDKGlobal.serviceHandler.closeDeviceConnect(did);
                    }
                }
                ((HttpCallback<Integer>) callback).onSuccess(result);
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(result);
            }
        };
        String url = Server.baseUser + "/device/unbind/" + did;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        switch (type) {
            case HOST_UNBIND:
                params.put("host", data);
                break;
            case HOST_UNBIND_CLIENT:
                params.put("usr", data);
                break;
            case GATE_WAY_UNBIND:
                params.put("sid", data);
                break;
            default:
                break;
        }
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, tempCallback);
    }

    public void bindShareDevice(String deviceCode, ICallback callback) {
        String url = Server.baseUser + "/device/share/bind/" + deviceCode;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void getShareCode(String did, ICallback callback) {
        String url = Server.baseUser + "/device/share/" + did;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    public void reportDeviceBrand(String deviceId, String brand) {
    }

    public void getDeviceVersion(String deviceId, ICallback callback) {
        String url = Server.baseDevice + "/version/" + deviceId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    public void getDeviceUsers(String did, ICallback callback) {
        String url = Server.baseUser + "/device/users/" + did;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    public void modDevice(final String did, final String sid, final String name, final ICallback callback) {
        ICallback tempCallback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                Device d;
                if (sid != null) {
                    d = DeviceManagerImpl.instance().getDevice(sid);
                } else {
                    d = DeviceManagerImpl.instance().getDevice(did);
                }

                if (d != null) {
                    d.setName(name);
                }
                ((HttpCallback<Integer>) callback).onSuccess(result);
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(result);
            }
        };
        String url = Server.baseDevice + "/" + did;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("name", name);
        params.put("sid", sid);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, tempCallback);
    }

    public void getIRDeviceSelfMatchedList(String deviceId) {
    }

    public void removeDeviceTimerTasks(String mDeviceId) {
    }

    /**
     * transfer device host
     *
     * @param did      device id, device code
     * @param callback
     */
    public void transferHost(String did, String uid, ICallback callback) {
        String url = Server.baseUser + "/device/transfer";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("did", did);
        params.put("to", uid);
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void sortDevice(JSONObject orderObj, ICallback callback) {
        String url = Server.baseDevice + "/sort";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("dids", orderObj);
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void addGroup(Group g, ICallback callback) {
        String url = Server.baseUser + "/device/group";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        List<String> dids = g.getDids();

        if (dids != null) {
            JSONArray jsonArray = new JSONArray(dids);
            params.put("dids", jsonArray);
        }
        params.put("icon", g.getIcon());
        params.put("name", g.getName());
        if (g.getPid() != -1) {
            params.put("pid", g.getPid());
        }
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void delGroup(int groupId, ICallback callback) {
        String url = Server.baseUser + "/device/group/" + groupId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().delete(url, params, callback);
    }

    public void modGroup(Group g, ICallback callback) {
        String url = Server.baseUser + "/device/group/" + g.getId();
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        List<String> dids = g.getDids();

        if (dids != null) {
            JSONArray jsonArray = new JSONArray(dids);
            params.put("dids", jsonArray);
        }


        params.put("icon", g.getIcon());
        params.put("name", g.getName());
        if (g.getPid() != -1) {
            params.put("pid", g.getPid());
        }
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    public void getGroupList(ICallback callback) {
        String url = Server.baseUser + "/device/group/list";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    /*************************************************************************************
     * infrared control
     *************************************************************************************/

    public void getIRDetailLibrary(String deviceId, String sCurrentEncodeIDLibrary,
            String zipType, String sIRDeviceIdForSelfMatch) {
    }

    public void getIRMatchCodeList(String irDeviceTypeId, String smart_annl_time, String valTemp, String op,
            String sIRDeviceIdForSelfMatch) {
    }

    public void getIRDeviceId() {
    }

    /*************************************************************************************
     * 用户资料修改
     *************************************************************************************/

    public void getUserInfo(ICallback callback) {
        String url = Server.baseUser;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    public void modPwd(String oldPwdSr, String newPwdStr, ICallback callback, String logoutFlag, boolean pwdNeedMd5) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("newPassword", pwdNeedMd5 == true ? Util.md5(newPwdStr, 32) : newPwdStr);
        params.put("oldPassword", pwdNeedMd5 == true ? Util.md5(oldPwdSr, 32) : oldPwdSr);
        params.put("need_login", "");
        String url;
        if (logoutFlag != null) {
            url = Server.baseUser + "/editpassword?logoutFlag=" + logoutFlag;
        } else {
            url = Server.baseUser + "/editpassword";
        }
        HttpProxy.instance().put(url, params, callback);
    }

    public void modUser(User user, ICallback callback) {
        String url = Server.baseUser;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("nickname", user.getNickname());
        params.put("birthday", user.getBirthday());
        params.put("extPropVal", user.getExtPropVal());
        params.put("sex", user.getSex());
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    /**
     * sendMode 用户账号验证类型  0 ： 用户名   1： 邮箱  2：手机
     */
    public void findPwd(final String userName, String token, final String newPwd, EnumData.UserType userType, ICallback callback) {
        ICallback tempCallback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (MachtalkSDKGlobal.serviceHandler != null) {
                    MachtalkSDKGlobal.serviceHandler.updatePassword("");
                }
                ((HttpCallback<Integer>) callback).onSuccess(result);
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(result);
            }
        };
        String url = Server.baseUser + "/forgetpassword";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("token", token);
        params.put("sendMode", userType.ordinal());
        params.put("value", userName);
        params.put("newPassword", Util.md5(newPwd, 32));
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        HttpProxy.instance().put(url, params, tempCallback);
    }

    /**
     * sendMode 用户账号验证类型  0 ： 用户名   1： 邮箱  2：手机
     */
    public void findPwd(final String userName, String token, final String newPwd, EnumData.UserType userType, String
                        appId,
                        ICallback callback) {
        ICallback tempCallback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (MachtalkSDKGlobal.serviceHandler != null) {
                    MachtalkSDKGlobal.serviceHandler.updatePassword("");
                }
                ((HttpCallback<Integer>) callback).onSuccess(result);
            }

            @Override
            public void onFailed(String result) {
                callback.onFailed(result);
            }
        };
        String url = Server.baseUser + "/forgetpassword?appId=" + appId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("token", token);
        params.put("sendMode", userType.ordinal());
        params.put("value", userName);
        params.put("newPassword", Util.md5(newPwd, 32));
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        HttpProxy.instance().put(url, params, tempCallback);
    }


    public void getAvatar(String url, ICallback callback) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    public void modAvatar(String imageFileName, String imgStr, ICallback callback) {
        String url = Server.baseUser + "/avatar";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        params.put("filename", imageFileName);
        params.put("base64", imgStr);
        HttpProxy.instance().put(url, params, callback);
    }

    public void modPhone(String telephone, String valCode, ICallback callback) {
        String url = Server.baseUser + "/telephone";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("telephone", telephone);
        params.put("valcode", valCode);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    public void modPhone(String telephone, String valCode, String appId, ICallback callback) {
        String url = Server.baseUser + "/telephone?appId=" + appId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("telephone", telephone);
        params.put("valcode", valCode);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    public void modEmail(String email, String valCode, ICallback callback) {
        String url = Server.baseUser + "/email";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("email", email);
        params.put("valcode", valCode);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    public void modEmail(String email, String valCode, String appId, ICallback callback) {
        String url = Server.baseUser + "/email?appId=" + appId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("email", email);
        params.put("valcode", valCode);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    /**
     * 绑定手机号码,
     *
     * @param telephone 手机
     * @param valCode   验证码
     * @param oldPwd    原密码
     * @param newPwd    新密码
     */
    public void bindPhone(String telephone, String valCode, String oldPwd, final String newPwd, final ICallback
            setPwdcallback, final ICallback bindPhoneCallback) {
        final String newPwdMd5 = Util.md5(newPwd, 32);
        ICallback callback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                ((HttpCallback<String>) setPwdcallback).onSuccess(newPwdMd5);
                ICallback modifyPhonecallback = new HttpCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        ((HttpCallback<Integer>) bindPhoneCallback).onSuccess(result);
                    }

                    @Override
                    public void onFailed(String result) {
                        bindPhoneCallback.onFailed(result);
                    }
                };
                modPhone(telephone, valCode, modifyPhonecallback);
            }

            @Override
            public void onFailed(String result) {
                setPwdcallback.onFailed(result);
            }
        };

        modPwd(oldPwd, newPwdMd5, callback, "1", false);
    }

    public void bindPhone(String telephone, String valCode, String oldPwd, final String newPwd, final String
            appId, final ICallback setPwdcallback, final ICallback bindPhoneCallback) {
        final String newPwdMd5 = Util.md5(newPwd, 32);
        ICallback callback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                ((HttpCallback<String>) setPwdcallback).onSuccess(newPwdMd5);
                ICallback modifyPhonecallback = new HttpCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        ((HttpCallback<Integer>) bindPhoneCallback).onSuccess(result);
                    }

                    @Override
                    public void onFailed(String result) {
                        bindPhoneCallback.onFailed(result);
                    }
                };
                modPhone(telephone, valCode, appId, modifyPhonecallback);
            }

            @Override
            public void onFailed(String result) {
                setPwdcallback.onFailed(result);
            }
        };
        modPwd(oldPwd, newPwdMd5, callback, "1", false);
    }

    /*************************************************************************************
     * 消息历史
     *************************************************************************************/
    public void getMsgDetail(String mid, ICallback callback) {
        String url = Server.baseUrl + "/businessMessage/" + mid;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    /*************************************************************************************
     * 智能场景
     *************************************************************************************/
    public void modSmartScene(String deviceId, int id, int groupId) {
    }

    public void resetDevice(String did, String pin, final String ts, ICallback callback) {
        String url = Server.baseDevice + "/reset/" + did;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        params.put("ts", ts);
        params.put("pin", pin);
        HttpProxy.instance().post(url, params, callback);
    }

    public void delSmartScene(String deviceId, int smartSceneId) {
    }

    public void getSmartSceneList() {
    }

    public void getIRBrandList(String sIRDeviceIdForSelfMatch, String irRootCodeSign) {
    }

    public void addSmartScene(String name, JSONArray fromData, JSONArray toData) {
    }

    public void getServerTime(ICallback callback) {
        String url = Server.baseUrl + "/system/timestamp";
        HttpProxy.instance().get(url, null, callback);
    }

    public void getClientIp(ICallback callback) {
        String url = Server.baseUrl + "/ip/clientip";
        HttpProxy.instance().get(url, null, callback);
    }

    public void getOfflineMsgs(ICallback callback) {
        String url = Server.baseUser + "/offMsgs";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void downloadFile(String fileUrl, ICallback callback) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("can_repeat", "");   // if the same download request exist, then can download same url
        HttpProxy.instance().get(fileUrl, params, callback);

    }

    public void imageLoader(String url, ICallback callback) {
        ImageThreadManager.instance().addImageRequest(url, callback);
    }

    /**
     * 获取设备属性描述
     *
     * @param id 属性ID
     */
    public void getDeviceAttributeDescription(String id, ICallback callback) {
        String url = Server.baseDevice + "/desc/" + id;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    /**
     * 获取微信access_token
     *
     * @param wxAppId
     * @param code
     * @param callback
     */
    public void getWXLoginAccessToken(String wxAppId, String code, ICallback callback) {
        String url = Server.baseUser + "/weixin/accessToken?appid=" + wxAppId + "&code=" + code;
        HttpProxy.instance().get(url, null, callback);
    }

    /**
     * 更新设备属性
     *
     * @param deviceAttrPostParam
     */
    public void postDeviceAttribute(DeviceAttrPostParam deviceAttrPostParam, ICallback callback) {
        if (deviceAttrPostParam != null) {
            String url = Server.baseData + "/datapoints/post";
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("need_login", "");
            params.put("gid", deviceAttrPostParam.getGid());
            params.put("did", deviceAttrPostParam.getDeviceId());
            params.put("data", deviceAttrPostParam.getData());
            HttpProxy.instance().post(url, params, callback);
        } else {
            Log.e("RequestManagerImpl", "postDeviceAttribute deviceAttrPostParam null");
        }
    }

    /**
     * 上报设备故障
     *
     * @param deviceId 设备ID
     * @param faultStr 一个或多个故障组成的字符串
     */
    public void postDeviceFault(String deviceId, String faultStr, ICallback callback) {
        if (deviceId != null && faultStr != null) {
            String url = Server.baseData + "/faults/post";
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("need_login", "");
            params.put("did", deviceId);
            params.put("fids", faultStr);
            HttpProxy.instance().post(url, params, callback);
        } else {
            Log.e("RequestManagerImpl", "postDeviceFault param null");
        }
    }

}
