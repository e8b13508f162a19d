/*
 * Gives callers one entry point for account, device, group, infrared, smart-scene and file
 * requests by passing every argument straight to the object returned by
 * RequestManagerImpl.instance(). The class has no fields, so any number of RequestManager objects
 * behave alike and share whatever state that instance keeps. Every method returns void, and most
 * take an ICallback that they hand on unchanged, so results reach the caller through the callback.
 * Overloads that add a String token pass it as one extra argument to the matching overload on the
 * instance, and the untokened forms stay available beside them.
 */
package com.ixritec.machtalk.http;

import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.bean.export.DeviceAttrPostParam;
import com.ixritec.machtalk.bean.export.Group;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.util.EnumData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own, so it needs no setup before use and can be created freely; each
 * method simply reads the instance afresh.
 */
public class RequestManager {

    /**
     * Calls instance() on every call instead of caching it in a field, a pattern that repeats in
     * each method below, so the class never keeps a reference of its own.
     */
    public void isUserExist(String mUserName, EnumData.UserType userType, ICallback callback) {
        RequestManagerImpl.instance().isUserExist(mUserName, userType, callback);
    }

    /**
     * Only the phone number, the two enum values and the callback are forwarded; no token is sent
     * by this form.
     */
    public void sendValCode(String phoneNum, EnumData.UserType userType, EnumData.ValCodeType valCodeType, ICallback callback) {
        RequestManagerImpl.instance().sendValCode(phoneNum, userType, valCodeType, callback);
    }

    /**
     * The token form takes userName where the overload above takes phoneNum, and inserts the token
     * between the user type and the check type.
     */
    public void sendValCode(String userName, EnumData.UserType userType, String token, EnumData.ValCodeType checkType, ICallback callback) {
        RequestManagerImpl.instance().sendValCode(userName, userType, token, checkType, callback);
    }

    /**
     * Forwards the code with the phone number and both enum values; no token is sent by this form.
     */
    public void checkValCode(String phoneNum, String valCode, EnumData.UserType userType, EnumData.ValCodeType codeType, ICallback callback) {
        RequestManagerImpl.instance().checkValCode(phoneNum, valCode, userType, codeType, callback);
    }

    /**
     * The token sits after codeType and just before the callback, matching the argument order on
     * the instance.
     */
    public void checkValCode(String userName, String valCode, EnumData.UserType userType, EnumData.ValCodeType codeType, String token, ICallback callback) {
        RequestManagerImpl.instance().checkValCode(userName, valCode, userType, codeType, token, callback);
    }

    public void regUser(User user, EnumData.UserType userType, String valCode, ICallback callback) {
        RequestManagerImpl.instance().regUser(user, userType, valCode, callback);
    }

    /**
     * Same as the three-argument registration above, with the token added before the callback.
     */
    public void regUser(User user, EnumData.UserType userType, String valCode, String token, ICallback callback) {
        RequestManagerImpl.instance().regUser(user, userType, valCode, token, callback);
    }

    public void getDeviceList(ICallback callback) {
        RequestManagerImpl.instance().getDeviceList(callback);
    }

    public void logout(ICallback callback) {
        RequestManagerImpl.instance().logout(callback);
    }

    /**
     * Passes null for both longitude and latitude, so this call behaves exactly like the
     * eight-argument overload below given null for the two location strings.
     */
    public void bindDevice(String srOfSn, String srOfmodel, String srOfKey, String srOfTimestamp, String srOfname, ICallback callback) {
        RequestManagerImpl.instance().bindDevice(srOfSn, srOfmodel, srOfKey, srOfTimestamp, srOfname, null, null, callback);
    }

    public void bindDeviceByImei(String srOfImei, ICallback callback) {
        RequestManagerImpl.instance().bindDeviceByImei(srOfImei, callback);
    }

    /**
     * Hands the caller's longitude and latitude over as given; nothing here checks or converts
     * them.
     */
    public void bindDevice(String srOfSn, String srOfmodel, String srOfKey, String srOfTimestamp, String srOfname, String srOfLongitude, String srOfLatitude, ICallback callback) {
        RequestManagerImpl.instance().bindDevice(srOfSn, srOfmodel, srOfKey, srOfTimestamp, srOfname, srOfLongitude, srOfLatitude, callback);
    }

    /**
     * Takes a whole Device, while the overload below takes the id, an unbind type and a value
     * separately.
     */
    public void unbindDevice(Device device, ICallback callback) {
        RequestManagerImpl.instance().unbindDevice(device, callback);
    }

    public void unbindDevice(String srOfID, EnumData.UnbindType type, String value, ICallback callback) {
        RequestManagerImpl.instance().unbindDevice(srOfID, type, value, callback);
    }

    public void bindShareDevice(String deviceCode, ICallback callback) {
        RequestManagerImpl.instance().bindShareDevice(deviceCode, callback);
    }

    public void getShareCode(String srOfID, ICallback callback) {
        RequestManagerImpl.instance().getShareCode(srOfID, callback);
    }

    /**
     * Takes no callback, so whatever the request yields is not reported back through this method.
     */
    public void reportDeviceBrand(String brand, String model) {
        RequestManagerImpl.instance().reportDeviceBrand(brand, model);
    }

    public void getDeviceVersion(String deviceId, ICallback callback) {
        RequestManagerImpl.instance().getDeviceVersion(deviceId, callback);
    }

    public void getDeviceUsers(String id, ICallback callback) {
        RequestManagerImpl.instance().getDeviceUsers(id, callback);
    }

    public void modDevice(String id, String key, String value, ICallback callback) {
        RequestManagerImpl.instance().modDevice(id, key, value, callback);
    }

    /**
     * Has no callback parameter; any result has to reach the caller by some other route than this
     * method.
     */
    public void getIRDeviceSelfMatchedList(String deviceId) {
        RequestManagerImpl.instance().getIRDeviceSelfMatchedList(deviceId);
    }

    /**
     * Also callback-free: the caller gets no outcome from this method.
     */
    public void removeDeviceTimerTasks(String mDeviceId) {
        RequestManagerImpl.instance().removeDeviceTimerTasks(mDeviceId);
    }

    public void transferHost(String srOfID, String srOfHostUID, ICallback callback) {
        RequestManagerImpl.instance().transferHost(srOfID, srOfHostUID, callback);
    }

    public void sortDevice(JSONObject srOfOrderResult, ICallback callback) {
        RequestManagerImpl.instance().sortDevice(srOfOrderResult, callback);
    }

    public void addGroup(Group group, ICallback callback) {
        RequestManagerImpl.instance().addGroup(group, callback);
    }

    /**
     * Groups are removed by their int id, while adding and modifying take the full Group object.
     */
    public void delGroup(int groupId, ICallback callback) {
        RequestManagerImpl.instance().delGroup(groupId, callback);
    }

    public void modGroup(Group group, ICallback callback) {
        RequestManagerImpl.instance().modGroup(group, callback);
    }

    public void getGroupList(ICallback callback) {
        RequestManagerImpl.instance().getGroupList(callback);
    }

    /**
     * Forwards four strings in the order received; the second and fourth, named alike, are not
     * checked against each other here.
     */
    public void getIRDetailLibrary(String sIRDeviceIdForSelfMatch, String currentRcid, String sIRDeviceIdForSelfMatch1, String sIRDeviceIdForSelfMatch2) {
        RequestManagerImpl.instance().getIRDetailLibrary(sIRDeviceIdForSelfMatch, currentRcid, sIRDeviceIdForSelfMatch1, sIRDeviceIdForSelfMatch2);
    }

    public void getIRMatchCodeList(String irDeviceTypeId, String brand, String operator, String matchCode, String sIRDeviceIdForSelfMatch) {
        RequestManagerImpl.instance().getIRMatchCodeList(irDeviceTypeId, brand, operator, matchCode, sIRDeviceIdForSelfMatch);
    }

    public void getUserInfo(ICallback callback) {
        RequestManagerImpl.instance().getUserInfo(callback);
    }

    public void modPwd(String srOfOldPw, String srOfNewPw, ICallback callback) {
        // Adds two fixed trailing arguments, null and true, after the callback; callers of this
        // wrapper cannot change either of them.
        RequestManagerImpl.instance().modPwd(srOfOldPw, srOfNewPw, callback, null, true);
    }

    public void modUser(User user, ICallback callback) {
        RequestManagerImpl.instance().modUser(user, callback);
    }

    /**
     * Forwards all five arguments unchanged; no token is sent by this form.
     */
    public void findPwd(String userName, String newPwd, String valCode, EnumData.UserType userType, ICallback callback) {
        RequestManagerImpl.instance().findPwd(userName, newPwd, valCode, userType, callback);
    }

    /**
     * Same as the five-argument findPwd above, with the token inserted before the callback.
     */
    public void findPwd(String userName, String newPwd, String valCode, EnumData.UserType userType, String token, ICallback callback) {
        RequestManagerImpl.instance().findPwd(userName, newPwd, valCode, userType, token, callback);
    }

    public void getAvatar(String name, ICallback callback) {
        RequestManagerImpl.instance().getAvatar(name, callback);
    }

    /**
     * The avatar arrives as a Base64 string and is forwarded without decoding or checking.
     */
    public void modAvatar(String userName, String srOfBase64String, ICallback callback) {
        RequestManagerImpl.instance().modAvatar(userName, srOfBase64String, callback);
    }

    public void modPhone(String phoneNum, String valCode, ICallback callback) {
        RequestManagerImpl.instance().modPhone(phoneNum, valCode, callback);
    }

    /**
     * Token form of modPhone, with the token inserted before the callback.
     */
    public void modPhone(String phoneNum, String valCode, String token, ICallback callback) {
        RequestManagerImpl.instance().modPhone(phoneNum, valCode, token, callback);
    }

    public void modEmail(String email, String valCode, ICallback callback) {
        RequestManagerImpl.instance().modEmail(email, valCode, callback);
    }

    /**
     * The first argument fills the same place that email fills in the three-argument overload
     * above.
     */
    public void modEmail(String phoneNum, String valCode, String token, ICallback callback) {
        RequestManagerImpl.instance().modEmail(phoneNum, valCode, token, callback);
    }

    /**
     * Passes both callbacks on in the same order, setPwdcallback before smsCallback; this wrapper
     * does not decide which one is invoked.
     */
    public void bindPhone(String phone, String valCodeOrToken, String oldPwd, String newPwd, ICallback setPwdcallback,
                          ICallback smsCallback) {
        RequestManagerImpl.instance().bindPhone(phone, valCodeOrToken, oldPwd, newPwd, setPwdcallback, smsCallback);
    }

    /**
     * Adds the token after newPwd and before the two callbacks, otherwise matching the overload
     * above.
     */
    public void bindPhone(String phone, String valCodeOrToken, String oldPwd, String newPwd, String token,
                          ICallback setPwdcallback,
                          ICallback smsCallback) {
        RequestManagerImpl.instance().bindPhone(phone, valCodeOrToken, oldPwd, newPwd, token, setPwdcallback, smsCallback);
    }

    public void getMsgDetail(String deviceId, ICallback callback) {
        RequestManagerImpl.instance().getMsgDetail(deviceId, callback);
    }

    /**
     * Takes an int position and status but no callback, so the caller is not told the outcome
     * here.
     */
    public void modSmartScene(String srOfRid, int position, int statue) {
        RequestManagerImpl.instance().modSmartScene(srOfRid, position, statue);
    }

    /**
     * Forwards enable as an int along with the two JSON arrays as given.
     */
    public void editSmartScene(String rid, String name, int enable, JSONArray fromData, JSONArray toData) {
        RequestManagerImpl.instance().editSmartScene(rid, name, enable, fromData, toData);
    }

    public void resetDevice(String id, String key, String value, ICallback callback) {
        RequestManagerImpl.instance().resetDevice(id, key, value, callback);
    }

    /**
     * Like the other scene calls, deletion takes a position as well as the id and reports nothing
     * back here.
     */
    public void delSmartScene(String sceneId, int position) {
        RequestManagerImpl.instance().delSmartScene(sceneId, position);
    }

    public void getSmartSceneList() {
        RequestManagerImpl.instance().getSmartSceneList();
    }

    public void getIRBrandList(String sIRDeviceIdForSelfMatch, String irDeviceTypeId) {
        RequestManagerImpl.instance().getIRBrandList(sIRDeviceIdForSelfMatch, irDeviceTypeId);
    }

    public void getIRDeviceId() {
        RequestManagerImpl.instance().getIRDeviceId();
    }

    /**
     * Both JSON arrays are passed by reference to the instance; this wrapper neither copies nor
     * inspects them.
     */
    public void addSmartScene(String srOfSceneName, JSONArray srOfTaskFromArray, JSONArray srOfTaskToArray) {
        RequestManagerImpl.instance().addSmartScene(srOfSceneName, srOfTaskFromArray, srOfTaskToArray);
    }

    public void getServerTime(ICallback callback) {
        RequestManagerImpl.instance().getServerTime(callback);
    }

    public void getClientIp(ICallback callback) {
        RequestManagerImpl.instance().getClientIp(callback);
    }

    public void getOfflineMsgs(ICallback callback) {
        RequestManagerImpl.instance().getOfflineMsgs(callback);
    }

    public void downloadFile(String fileName, ICallback callback) {
        RequestManagerImpl.instance().downloadFile(fileName, callback);
    }

    /**
     * Takes a full URL rather than a file name, unlike downloadFile above.
     */
    public void imageLoader(String url, ICallback callback) {
        RequestManagerImpl.instance().imageLoader(url, callback);
    }

    public void getDeviceAttributeDescription(String appId, ICallback callback) {
        RequestManagerImpl.instance().getDeviceAttributeDescription(appId, callback);
    }

    public void getWXLoginAccessToken(String appId, String code, ICallback callback) {
        RequestManagerImpl.instance().getWXLoginAccessToken(appId, code, callback);
    }

    /**
     * The whole parameter object is handed over; any unpacking happens on the instance, not here.
     */
    public void postDeviceAttribute(DeviceAttrPostParam deviceAttrPostParam, ICallback callback) {
        RequestManagerImpl.instance().postDeviceAttribute(deviceAttrPostParam, callback);
    }

    public void postDeviceFault(String id, String attr, ICallback callback) {
        RequestManagerImpl.instance().postDeviceFault(id, attr, callback);
    }

}
