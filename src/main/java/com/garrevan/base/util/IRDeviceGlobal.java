/*
 * Keeps process-wide state for infrared remote-code libraries: a map from device id to library
 * rid, an in-memory list of parsed library JSON objects, and flags and ids that other code reads
 * while libraries are downloaded or matched. loadDeviceIRLibrary fills the map and list in bulk
 * from the cache and from JSON files in the IRLibrary folder. getIRLib resolves one device lazily,
 * falling back from the map to the cache and then to the device's "as" status, and writes what it
 * finds back to both. Both methods match libraries by their "rid" field, so a parsed library is
 * kept in the list at most once. Nothing here is synchronized; callers share these static fields
 * directly.
 */
package com.garrevan.base.util;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IR 调试设备类快捷操作辅助全局参数
 */

public class IRDeviceGlobal {

    /**
     * Both methods fill this map; a value can be an empty string when it was taken from a device
     * status that lacked the rid key.
     */
    public static Map<String, String> sDeviceRidMap = new HashMap<>();//设备id对应的码库rid
    /**
     * Each element is a whole library JSON; lookups scan the list in order, comparing each
     * element's RID field.
     */
    public static List<JSONObject> sIRLibraryList = new ArrayList<>();
    public static String sIRDeviceIdForDownLoadLib;
    public static String sIRDeviceIdForSelfMatch;
    public static boolean sIsIRLibDownloadingPassive = false;//是否被动下载
    public static boolean sIsIRLibDownloading = false;//是否下载中
    public static boolean sIsRemoveTimerTaskTipShown = false;
    public static String sSelfLibId = null;


    /**
     * 载入到手机存储中所有设备里面具有rid属性的码库
     */
    public static void loadDeviceIRLibrary(List<Device> deviceList) {
        // A null list does nothing.
        if (deviceList == null) return;
        for (Device device : deviceList){
            boolean needLoad = true;
            // The cache key is "ir_rcid_" plus the device id; devices without a cached rid are
            // skipped and get no map entry.
            String rid = CacheManager.getString("ir_rcid_" + device.getId(), null);
            if (rid != null){
                // The scan stops at the first library with the same rid, so devices that share a
                // rid cause only one load.
                for (JSONObject libJson : sIRLibraryList){
                    if (libJson.optString(RID, "").equals(rid)){
                        needLoad = false;
                        break;
                    }
                }
                if (needLoad){
                    String fileName = rid + ".json";
                    // A missing file is skipped silently; the rid is still mapped below, so a
                    // later getIRLib can try the file again.
                    if (FileUtil.sdcardFileExist("IRLibrary", fileName)) {
                        String reuslt = FileUtil.readSdcardFileContent("IRLibrary", fileName);
                        try {
                            sIRLibraryList.add(new JSONObject(reuslt));
                        } catch (JSONException e) {
                            // On a parse failure nothing is added, so the next getIRLib call for
                            // this rid reads and parses the file again.
                            Log.e("loadDeviceIRLibrary", e.getMessage());
                        }
                    }
                }
                // The mapping is stored even when no library could be loaded.
                sDeviceRidMap.put(device.getId(), rid);
            }
        }
    }

    /**
     * 获取设备对应码库的json，先从已载入的码库中查找，没有时从本地文件载入
     *
     * @return ir lib detail
     */

    public static JSONObject getIRLib(Device device) {
        JSONObject libraryJsonObj = null;
        // A null device gives null.
        if (device == null) return libraryJsonObj;

        // Lookup order is memory map, then cache, then device status; only a non-null cached rid
        // is stored, so a missing cache entry falls through to the status path.
        if (!sDeviceRidMap.containsKey(device.getId())){//内存中无记录时从Cache读取
            String rid = CacheManager.getString("ir_rcid_" + device.getId(), null);
            if (rid != null){
                sDeviceRidMap.put(device.getId(), rid);
            }
        }

        String savedRid = sDeviceRidMap.get(device.getId());
        Log.i("IRDeviceGlobal", "getIRLib sDeviceRidMap savedRid:" + savedRid);
        if (savedRid == null) {
            // 从设备状态中读取rid并写入Cache
            JSONObject deviceStatus = device.getStatus();
            if (deviceStatus != null) {
                JSONObject deviceAs = deviceStatus.optJSONObject("as");
                if (deviceAs != null) {
                    // When "as" lacks this key, the default empty string becomes the rid and is
                    // cached, so later calls stop at the map lookup.
                    savedRid = deviceAs.optString(Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid(), "");
                    // Persisting it lets the cache lookup above find the rid in a later session.
                    CacheManager.addCache(new String[]{"ir_rcid_" + device.getId()}, new String[]{savedRid});
                    sDeviceRidMap.put(device.getId(), savedRid);
                }
            }
        }
        Log.i("IRDeviceGlobal", "getIRLib getStatus savedRid:" + savedRid);
        // savedRid stays null only when the device has no status or no "as" object.
        if (savedRid != null){
            for (JSONObject libJson : sIRLibraryList){
                if (libJson.optString(RID, "").equals(savedRid)){
                    libraryJsonObj = libJson;
                    break;
                }
            }
            String fileName = savedRid + ".json";
            // The file is read only when no loaded library matches; a successfully parsed one is
            // added so later calls find it in the list.
            if (libraryJsonObj == null && FileUtil.sdcardFileExist("IRLibrary", fileName)) { // json文件存在且全局变量内无此库时，取出
                Log.i("IRDeviceGlobal", "load ir lib");
                String reuslt = FileUtil.readSdcardFileContent("IRLibrary", fileName);
                try {
                    libraryJsonObj = new JSONObject(reuslt);
                    sIRLibraryList.add(libraryJsonObj);
                }catch (JSONException e){
                    Log.e("IRDeviceGlobal", "getIRLib error:" + e.getMessage());
                    // libraryJsonObj is still null here, so a parse failure returns null.
                    return libraryJsonObj;
                }
            }
        }else {
            Log.e("IRDeviceGlobal", "getIRLib savedRid null");
        }
        return libraryJsonObj;
    }

    /**
     * Each constant carries a lowercase key string, returned by getKey.
     */
    public enum IR_YAOKAN_KEY_VERSION_1 {
        ON("on"),
        OFF("off"),
        AH("ah"),
        AR("ar"),
        AA("aa"),
        AD("ad"),
        AW("aw");

        private String mValue;
        IR_YAOKAN_KEY_VERSION_1(String value) {
            mValue = value;
        }

        public String getKey(){
            return mValue;
        }

    }

    /**
     * Field name holding a library's rid; both methods match on it.
     */
    public static final String RID = "rid";
    public static final String AS = "as";
    public static final String RC_COMMAND = "rc_command";
    public static final String VERSION_TYPE = "1";
    public static final String ZIP_TYPE = "1";
    public static final String VERSION = "version";
    public static final String ZIP = "zip";
    public static final String YAOkAN_V = "v";
}
