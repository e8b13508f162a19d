/*
 * Builds and sends the platform's HTTP requests for accounts, devices, groups, infrared libraries,
 * linkage rules and device data through the shared HttpProxy. Each method joins a Server base URL
 * and path, fills an ordered parameter map and issues a GET, POST, PUT or DELETE. Most results go
 * straight to the caller's ICallback. Where local state must follow the server, a wrapping
 * HttpCallback first updates DeviceManagerImpl, the service handler's stored password or the
 * message connections, and then forwards to the caller. The IR and linkage-rule calls take no
 * callback: IRCallback and smartSceneCallback turn their replies into numbered OTHER messages on
 * MsgListenerManager, and the only instance comes from instance().
 */
package com.ixritec.machtalk.http;

import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.bean.export.DeviceAndGroup;
import com.ixritec.machtalk.bean.export.DeviceAttrPostParam;
import com.ixritec.machtalk.bean.export.Group;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.http.core.FileDownload;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.MessageManagerImpl;
import com.ixritec.machtalk.manager.MsgListenerManager;
import com.ixritec.machtalk.thead.ImageThreadManager;
import com.ixritec.machtalk.util.EnumData;
import com.ixritec.machtalk.util.EnumData.UnbindType;
import com.ixritec.machtalk.util.EnumData.UserType;
import com.ixritec.machtalk.util.EnumData.ValCodeType;
import com.ixritec.machtalk.util.Constant;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Server;
import com.ixritec.machtalk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManagerImpl {
    /**
     * Holds the lazily built single instance; volatile so that a thread passing the unlocked null
     * check in instance() sees a fully constructed object.
     */
    private static volatile RequestManagerImpl manager = null;

    /**
     * Private, so the only instance is the one built by instance().
     */
    private RequestManagerImpl() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each building
     * one.
     */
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
        // Only PHONE gives "telephone"; every other UserType, a username type included, falls into
        // the email branch.
        if (type == UserType.PHONE) {
            userType = "telephone";
        } else { // UserType.EMAIL
            userType = "email";
        }
        // The query is built by plain concatenation, so user appears in the URL exactly as passed;
        // the request has null params and no need_login entry.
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
        // flag comes from the enum position: ordinal 0 gives "1" and ordinal 2 gives "3".
        // VALCODE_BIND_PHONE is the one exception and is always sent as "7", so reordering
        // ValCodeType changes what the server receives for every other kind.
        if (valcodeType == ValCodeType.VALCODE_BIND_PHONE) {
            params.put("flag", "7");
        } else {
            params.put("flag", String.valueOf(valcodeType.ordinal() + 1));
        }
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        params.put("value", userName);
        // sendMode is 2 for PHONE and 1 for EMAIL; any other user type leaves sendMode out of the
        // body entirely.
        if (type == UserType.PHONE) {
            params.put("sendMode", 2);
        } else if (type == UserType.EMAIL) {
            params.put("sendMode", 1);
        }
        // Sent before login, so unlike the account calls below no need_login entry is added.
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
        // Body and flag rules are the same as the overload above; only the appId query parameter
        // on the URL differs.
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
        // flag is always ordinal + 1 here with no "7" case; for example, the third ValCodeType
        // constant is sent as "3".
        params.put("flag", String.valueOf(valcodeType.ordinal() + 1));
        params.put("valCode", valCode);
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        // sendMode is the raw UserType ordinal, so its value follows the order of UserType's
        // constants rather than the fixed 2 and 1 that sendValCode uses.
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
        // Same body as the appId overload above; the URL carries no appId.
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
        // The password goes out as Util.md5(password, 32), and the valCode obtained beforehand is
        // sent under the key "token".
        params.put("password", Util.md5(user.getPassword(), 32));
        params.put("nickname", user.getNickname());
        params.put("platformId", MachtalkSDKGlobal.PLATFORM_ID);
        params.put("token", valCode);
        // The contact key is chosen by userType, and its value is read from user.getTelephone();
        // types other than PHONE and EMAIL send neither key.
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
        // Same body as the overload above, with appId added as a URL query parameter.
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
        // appId comes from MachtalkSDKGlobal.APP_ID rather than from a parameter.
        String url = Server.baseUser + "/devices?appId=" + MachtalkSDKGlobal.APP_ID;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // Calls made for a logged-in user in this class put an empty need_loginentry into the
        // params. The pre-login calls (user check, codes, registration, password reset, server
        // time) do not.
        params.put("need_login", "");
        // Wraps the caller so that the local device cache is refreshed before the caller learns of
        // success.
        ICallback tempCallback = new HttpCallback<DeviceAndGroup>() {
            @Override
            public void onSuccess(DeviceAndGroup dag) {
                List<Device> devList = dag.getDevs();
                // A reply without a device list leaves the cache untouched; otherwise the list is
                // passed to updateDeviceList and then sorted by order number, both before the
                // caller is notified.
                if (devList != null) {
                    DeviceManagerImpl.instance().updateDeviceList(devList);
                    DeviceManagerImpl.instance().sortDeviceByOrderNo();
                }
                // Success is forwarded only when callback is an HttpCallback; a plain ICallback
                // gets no success call, while failures reach any callback.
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
        // On success, local session state is torn down before the caller hears of it: the cached
        // devices are cleared, the service handler's stored password is set to "", and all message
        // connections are closed. The final cast expects callback to be an HttpCallback.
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
        // The wrapper above is what HttpProxy receives; the logout itself is a GET.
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
        // Coordinates are added only when both are given, and a value that is not a number is
        // logged and skipped. If latitude parses but longitude does not, latitude is already in
        // the map and is sent alone.
        if (latitude != null && longitude != null) {
            try {
                params.put("latitude", Double.valueOf(latitude));
                params.put("longitude", Double.valueOf(longitude));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("RequestManagerImpl", "bindDevice error:" + e.getMessage());
            }
        }
        // The request is posted whether or not the coordinates parsed; key travels as "pin" next
        // to the timestamp.
        params.put("model", model);
        params.put("name", name);
        params.put("pin", key);
        params.put("timestamp", timeStamp);
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void bindDeviceByImei(String imei, ICallback callback) {
        // The IMEI goes in the path and the bind is issued as a GET.
        String url = Server.baseUser + "/device/bind/mac/" + imei;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    /**
     * Wraps the caller so that, after the server confirms, the device leaves the cache and the
     * caller is told. A device that is LAN-online then also has its local connection closed, after
     * the caller has been notified.
     */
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
        // A sub-device is unbound through its gateway, using GATE_WAY_UNBIND with getPid() sent as
        // sid; other devices use plain UNBIND with no data. Both go through the overload below,
        // whose own wrapper removes the did and closes its connection before it calls tempCallback
        // here.
        if (device.isSubDevice()) {
            unbindDevice(device.getDid(), UnbindType.GATE_WAY_UNBIND, device.getPid(), tempCallback);
        } else {
            unbindDevice(device.getDid(), UnbindType.UNBIND, null, tempCallback);
        }
    }

    /**
     * data fills one type-specific key: host for HOST_UNBIND, usr for HOST_UNBIND_CLIENT and sid
     * for GATE_WAY_UNBIND. Any other type sends no extra key.
     */
    public void unbindDevice(final String did, final UnbindType type, final String data,
            final ICallback callback) {
        ICallback tempCallback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // For HOST_UNBIND_CLIENT the cached device and its connection are left as they
                // are; every other type removes did from the cache and, when a service handler
                // exists, closes its connection.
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
        // The share code goes in the path, posted with an empty body apart from need_login.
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

    /**
     * Reports the brand and model of an appliance the IR library lacks: 1034, or 1035 with the
     * reply.
     */
    public void reportDeviceBrand(String brand, String model) {
        String url = Server.baseUrl + "/ir/report";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("brand", brand);
        params.put("model", model);
        params.put("need_login", "");
        // failJson is true here, so 1035 carries the whole error reply as a JSONObject rather than
        // only its msg text.
        HttpProxy.instance().post(url, params, new IRCallback(1034, 1035, true));
    }

    public void getDeviceVersion(String deviceId, ICallback callback) {
        // The version is read under the device base, while the user list below is read under the
        // user base.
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
        // The name is changed locally only after the server accepts it. The cache lookup uses sid
        // when one is given and did otherwise, and a device missing from the cache is skipped
        // without error.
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
        // sid is put even when null; how a null entry is sent is left to HttpProxy.
        params.put("sid", sid);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, tempCallback);
    }

    /**
     * The codes of the own IR library that fit the parameter the device learnt: 2079 with
     * {"en":[...],"cn":[...]}, or 2080.
     */
    public void getIRDeviceSelfMatchedList(String deviceId) {
        String url = Server.baseUrl + "/ir/selfMatched/" + deviceId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        // failJson is false, so 2080 carries only the reply's msg string, or null when there is
        // none.
        HttpProxy.instance().get(url, params, new IRCallback(2079, 2080, false));
    }

    /**
     * Removes the timer tasks of a device whose IR library changed: 2078 with the device's name.
     */
    public void removeDeviceTimerTasks(final String mDeviceId) {
        String url = Server.baseDevice + "/timers/" + mDeviceId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        // failWhat is 0, so a failed delete sends no message at all.
        HttpProxy.instance().delete(url, params, new IRCallback(2078, 0, false) {
            @Override
            Object data(Object data) {
                // The reply's data is ignored: 2078 carries the name of the cached device, or null
                // when mDeviceId is not in the cache.
                Device device = DeviceManagerImpl.instance().getDevice(mDeviceId);
                return device == null ? null : device.getName();
            }
        });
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
        // The device id and the target user id go in the body as did and to.
        params.put("did", did);
        params.put("to", uid);
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void sortDevice(JSONObject orderObj, ICallback callback) {
        String url = Server.baseDevice + "/sort";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // The whole orderObj is sent under the key "dids"; its layout is up to the caller.
        params.put("dids", orderObj);
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void addGroup(Group g, ICallback callback) {
        String url = Server.baseUser + "/device/group";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        List<String> dids = g.getDids();

        // The id list is sent as a JSONArray; a null list leaves the dids key out.
        if (dids != null) {
            JSONArray jsonArray = new JSONArray(dids);
            params.put("dids", jsonArray);
        }
        params.put("icon", g.getIcon());
        params.put("name", g.getName());
        // A pid of -1 means no parent and omits the key; any other value, 0 included, is sent.
        if (g.getPid() != -1) {
            params.put("pid", g.getPid());
        }
        params.put("need_login", "");
        HttpProxy.instance().post(url, params, callback);
    }

    public void delGroup(int groupId, ICallback callback) {
        // The group id goes in the path and the group is removed with DELETE.
        String url = Server.baseUser + "/device/group/" + groupId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().delete(url, params, callback);
    }

    public void modGroup(Group g, ICallback callback) {
        // Body rules match addGroup; the group's id goes in the path and the update is a PUT.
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

    /**
     * Downloads the key codes of library sCurrentEncodeIDLibrary and keeps them as
     * IRLibrary/<rid>.json, where the control pages read them: 2074 with the library, or 2075.
     */
    public void getIRDetailLibrary(String deviceId, String sCurrentEncodeIDLibrary,
            String zipType, String sIRDeviceIdForSelfMatch) {
        // The library id is the last path segment; zipType, the device id and the IR device id are
        // concatenated into the query as given.
        String url = Server.baseUrl + "/ir/libraries/" + sCurrentEncodeIDLibrary + "?zip=" + zipType + "&did=" + deviceId
                + "&irDeviceId=" + sIRDeviceIdForSelfMatch;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, new IRCallback(2074, 2075, false) {
            @Override
            Object data(Object data) throws Exception {
                // rid from the reply names the file. A reply without rid, or whose data is not a
                // JSONObject, throws here, and IRCallback then sends 2075 with the raw reply
                // instead of 2074.
                File file = new File(Constant.SOFT_PATH + File.separator + "IRLibrary", ((JSONObject) data).getString("rid") + ".json");
                // Creates the IRLibrary folder under SOFT_PATH when missing, so that the stream
                // can be opened.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // finally closes the stream even when the write fails; the exception still reaches
                // IRCallback and turns the reply into 2075.
                try {
                    out.write(data.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                // Returns the same JSONObject, so 2074 carries the library in memory as well as
                // having it on disk.
                return data;
            }
        });
    }

    /**
     * The test codes of a brand's appliances of an IR type: 2072 with {"rs":[{rid, zip, v,
     * rc_command}]}, or 2073 with the error text.
     */
    public void getIRMatchCodeList(String irDeviceTypeId, String brand, String operator, String matchCode,
            String sIRDeviceIdForSelfMatch) {
        // The IR type and brand form the path; operator, matchCode and the IR device id go in the
        // query.
        String url = Server.baseUrl + "/ir/codes/" + irDeviceTypeId + "/" + brand + "?operator=" + operator
                + "&matchCode=" + matchCode + "&irDeviceId=" + sIRDeviceIdForSelfMatch;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, new IRCallback(2072, 2073, false));
    }

    /**
     * The id under which the IR library serves this app: 2076 with the id, or 2077 with the error
     * text.
     */
    public void getIRDeviceId() {
        String url = Server.baseUrl + "/ir/deviceId";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, new IRCallback(2076, 2077, false));
    }

    /**
     * Hands an IR reply to the screens (MsgListener.onOther): code 0 sends data(reply's data) as
     * okWhat; anything else sends failWhat with the reply (failJson) or its msg text.
     */
    private static class IRCallback implements ICallback {
        /**
         * okWhat is sent on code 0 and failWhat on any other outcome, where a failWhat of 0
         * suppresses the failure message.
         */
        private final int okWhat, failWhat;
        /**
         * When true, a failure sends the reply as a JSONObject; when false, it sends only its msg
         * string.
         */
        private final boolean failJson;

        IRCallback(int okWhat, int failWhat, boolean failJson) {
            this.okWhat = okWhat;
            this.failWhat = failWhat;
            this.failJson = failJson;
        }

        /**
         * Hook applied to the reply's data before the success message; subclasses transform or
         * persist it, and anything it throws turns the success into a failure.
         */
        Object data(Object data) throws Exception {
            return data;
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject json = new JSONObject(response);
                // A missing code reads as -1 and counts as a failure. For example,
                // {"code":0,"data":{...}} sends data() of that object as okWhat, while
                // {"code":5,"msg":"x"} falls through to onFailed.
                if (json.optInt("code", -1) == 0) {
                    MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.OTHER, okWhat, data(json.opt("data")));
                    return;
                }
            } catch (Exception e) {
                // Unparsable replies and exceptions from data() are only logged here; execution
                // continues to onFailed with the same response.
                Log.e("RequestManagerImpl", "IR reply error:" + e.getMessage());
            }
            // Reached for any non-zero code and after any exception, so such replies end as
            // failWhat messages built from the raw response.
            onFailed(response);
        }

        @Override
        public void onSuccess(FileDownload fileDownload) {
        }

        @Override
        public void onFailed(String result) {
            // A failure body that is not JSON becomes an empty object, so failJson callers get {}
            // and the others get a null msg.
            JSONObject json;
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            if (failWhat != 0) {
                MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.OTHER, failWhat,
                        failJson ? json : json.optString("msg", null));
            }
        }
    }

    /*************************************************************************************
     * 用户资料修改
     *************************************************************************************/

    public void getUserInfo(ICallback callback) {
        // The bare user base URL is the profile resource: a GET here reads it, and modUser PUTs to
        // it.
        String url = Server.baseUser;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    public void modPwd(String oldPwdSr, String newPwdStr, ICallback callback, String logoutFlag, boolean pwdNeedMd5) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // pwdNeedMd5 applies to both passwords at once. With false, both values are sent exactly
        // as passed, which bindPhone relies on after hashing the new password itself.
        params.put("newPassword", pwdNeedMd5 == true ? Util.md5(newPwdStr, 32) : newPwdStr);
        params.put("oldPassword", pwdNeedMd5 == true ? Util.md5(oldPwdSr, 32) : oldPwdSr);
        params.put("need_login", "");
        String url;
        // logoutFlag is added as a query parameter only when non-null; bindPhone passes "1".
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
        // Only nickname, birthday, extPropVal and sex are sent; the other User fields are not part
        // of this update.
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
        // On success, the service handler's stored password is reset to "" before the caller's
        // HttpCallback is told.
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
        // sendMode is the UserType ordinal, so the mapping in the comment above holds only while
        // UserType keeps that constant order.
        params.put("sendMode", userType.ordinal());
        params.put("value", userName);
        // The new password is sent as its 32-character MD5. The token from the code check travels
        // with it, and there is no need_login entry.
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
        // Same wrapper and body as the overload above, with appId added to the URL.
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
        // url is used exactly as given, with no Server base prefixed.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    public void modAvatar(String imageFileName, String imgStr, ICallback callback) {
        // The image travels inline as a base64 string with its file name, sent by PUT.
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
        // The code is sent under the lower-case key "valcode", unlike the "valCode" key in
        // checkValCode.
        params.put("telephone", telephone);
        params.put("valcode", valCode);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    public void modPhone(String telephone, String valCode, String appId, ICallback callback) {
        // Same as the overload above, with appId added to the URL.
        String url = Server.baseUser + "/telephone?appId=" + appId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("telephone", telephone);
        params.put("valcode", valCode);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    public void modEmail(String email, String valCode, ICallback callback) {
        // Same shape as modPhone, with the email address in place of the telephone number.
        String url = Server.baseUser + "/email";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("email", email);
        params.put("valcode", valCode);
        params.put("need_login", "");
        HttpProxy.instance().put(url, params, callback);
    }

    public void modEmail(String email, String valCode, String appId, ICallback callback) {
        // Same as the overload above, with appId added to the URL.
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
        // Two requests run in a chain: modPwd first with logoutFlag "1", then modPhone only if
        // that succeeds. The new password is hashed here and modPwd is told not to hash, so it is
        // hashed exactly once, and oldPwd is sent exactly as passed.
        final String newPwdMd5 = Util.md5(newPwd, 32);
        ICallback callback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                ((HttpCallback<Integer>) setPwdcallback).onSuccess(result);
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
                // telephone and valCode are captured from the enclosing call's parameters; the
                // phone result goes only to bindPhoneCallback.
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
        // Same chain as above, except appId is passed to modPhone only; the password step carries
        // no appId.
        final String newPwdMd5 = Util.md5(newPwd, 32);
        ICallback callback = new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                ((HttpCallback<Integer>) setPwdcallback).onSuccess(result);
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
        // The message id goes in the path and is read with GET.
        String url = Server.baseUrl + "/businessMessage/" + mid;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, callback);
    }

    /*************************************************************************************
     * 智能场景
     *************************************************************************************/
    /**
     * Switches a linkage rule on or off; the reply (2027) or the error (2028) goes to the app's handlers.
     *
     * @param deviceId the rule's id, id its list position, groupId the new enable value (1 on, 0 off)
     */
    public void modSmartScene(String deviceId, int id, int groupId) {
        String url = Server.baseScene + "/rules/" + deviceId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        // groupId is what is sent as enable; the rule is addressed by deviceId in the path.
        params.put("enable", groupId);
        // result is null, so 2027 carries the reply parsed as a JSONObject.
        HttpProxy.instance().put(url, params, smartSceneCallback(2027, 2028, null));
    }

    /**
     * Saves an edited linkage rule (name, enable, conditions and actions): the reply (2027) or the
     * error (2028) goes to the app's handlers.
     */
    public void editSmartScene(String rid, String name, int enable, JSONArray fromData, JSONArray toData) {
        String url = Server.baseScene + "/rules/" + rid;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        params.put("name", name);
        params.put("enable", enable);
        // The conditions and actions are put as JSONArrays under fromData and toData, and the
        // whole rule is replaced by PUT.
        params.put("fromData", fromData);
        params.put("toData", toData);
        HttpProxy.instance().put(url, params, smartSceneCallback(2027, 2028, null));
    }

    public void resetDevice(String did, String pin, final String ts, ICallback callback) {
        // pin and ts travel in the body of a POST to the reset path.
        String url = Server.baseDevice + "/reset/" + did;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        params.put("ts", ts);
        params.put("pin", pin);
        HttpProxy.instance().post(url, params, callback);
    }

    /**
     * Deletes a linkage rule: the list position (2025) or the error (2026) goes to the app's handlers.
     */
    public void delSmartScene(String deviceId, int smartSceneId) {
        String url = Server.baseScene + "/rules/" + deviceId;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        // smartSceneId is passed as the result, so 2025 carries that list position and the reply
        // body is never parsed.
        HttpProxy.instance().delete(url, params, smartSceneCallback(2025, 2026, smartSceneId));
    }

    /**
     * The user's linkage rules: the reply {data:[...]} (2023) or the error (2024) goes to the app's handlers.
     */
    public void getSmartSceneList() {
        String url = Server.baseScene + "/rules";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        // The full rule list is fetched with GET; 2023 carries the parsed reply object.
        HttpProxy.instance().get(url, params, smartSceneCallback(2023, 2024, null));
    }

    /**
     * The brands of an IR appliance type: 2070 with {"rs":[{bid, name, common}]}, or 2071 with
     * the error text.
     */
    public void getIRBrandList(String sIRDeviceIdForSelfMatch, String irDeviceTypeId) {
        // The appliance type goes in the path, and the IR device id goes in the query.
        String url = Server.baseUrl + "/ir/brands/" + irDeviceTypeId + "?irDeviceId=" + sIRDeviceIdForSelfMatch;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, new IRCallback(2070, 2071, false));
    }

    /**
     * Adds a linkage rule: the reply (2027) or the error (2028) goes to the app's handlers.
     */
    public void addSmartScene(String name, JSONArray fromData, JSONArray toData) {
        String url = Server.baseScene + "/rules";
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        params.put("name", name);
        params.put("fromData", fromData);
        params.put("toData", toData);
        // A new rule is POSTed to the collection URL, while edits PUT to /rules/<rid>.
        HttpProxy.instance().post(url, params, smartSceneCallback(2027, 2028, null));
    }

    /**
     * Hands a linkage rule reply to the app as an OTHER message: what with result, or the reply
     * as a JSONObject when result is null; failed with the raw error reply.
     */
    private ICallback smartSceneCallback(final int what, final int failed, final Object result) {
        // The callback is typed on Custom so that the raw reply text is available through
        // getContent().
        return new HttpCallback<Custom>() {
            @Override
            public void onSuccess(Custom custom) {
                // A non-null result always wins, and the reply is then not looked at.
                Object obj = result;
                if (obj == null) {
                    try {
                        obj = new JSONObject(custom.getContent());
                    } catch (JSONException e) {
                        // A success body that is not JSON is reported under the failed code with
                        // its raw content. Listeners on that code can therefore receive either an
                        // error reply or an unparsable success body.
                        onFailed(custom.getContent());
                        return;
                    }
                }
                MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.OTHER, what, obj);
            }

            @Override
            public void onFailed(String error) {
                // The error string is passed on unchanged.
                MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.OTHER, failed, error);
            }
        };
    }

    public void getServerTime(ICallback callback) {
        // Server time and client IP are fetched with null params, so they carry no need_login
        // entry.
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
        // Images do not go through HttpProxy; the URL and callback are queued with
        // ImageThreadManager.
        ImageThreadManager.instance().addImageRequest(url, callback);
    }

    /**
     * 获取设备属性描述
     *
     * @param id 属性ID
     */
    public void getDeviceAttributeDescription(String id, ICallback callback) {
        // The attribute id goes in the path under the device base.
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
        // appid and code are concatenated into the query, and the call carries no need_login
        // entry.
        String url = Server.baseUser + "/weixin/accessToken?appid=" + wxAppId + "&code=" + code;
        HttpProxy.instance().get(url, null, callback);
    }

    /**
     * 更新设备属性
     *
     * @param deviceAttrPostParam
     */
    public void postDeviceAttribute(DeviceAttrPostParam deviceAttrPostParam, ICallback callback) {
        // A null parameter is only logged, and callback is never called, so a caller waiting on it
        // hears nothing.
        if (deviceAttrPostParam != null) {
            String url = Server.baseData + "/datapoints/post";
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("need_login", "");
            // gid, the device id and the data payload are read from the parameter object and
            // posted under the data base.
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
        // Both values are required; if either is null the call is logged and skipped, and callback
        // is never invoked.
        if (deviceId != null && faultStr != null) {
            String url = Server.baseData + "/faults/post";
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("need_login", "");
            params.put("did", deviceId);
            // The fault string is sent unchanged as fids, whether it holds one fault or several.
            params.put("fids", faultStr);
            HttpProxy.instance().post(url, params, callback);
        } else {
            Log.e("RequestManagerImpl", "postDeviceFault param null");
        }
    }

}
