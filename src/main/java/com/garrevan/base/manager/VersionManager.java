/*
 * Keeps the latest upgrade information per device id in a static map. Data comes from a JSON
 * object or a machtalk DeviceVersion bean and is stored as the app's own DeviceVersion, whose
 * device and module parts are each optional. Each addVersion overload replaces whatever was stored
 * for that id. getVersion returns null for an unknown id, and removeVersion ignores one.
 */
package com.garrevan.base.manager;

import com.garrevan.base.domain.DeviceVersion;
import com.garrevan.base.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VersionManager {
    private static final String TAG = VersionManager.class.getSimpleName();
    private static VersionManager manager = null;

    /**
     * Static, so entries belong to the class rather than to the single instance.
     */
    private static Map<String, DeviceVersion> versionMap = new HashMap<String, DeviceVersion>();

    private VersionManager() {
    }

    public static VersionManager instance() {
        if (manager == null) {
            manager = new VersionManager();
        }
        return manager;
    }

    /**
     * A null json logs an error and stores nothing; an absent "device" or "module" object leaves
     * that part unset.
     */
    public void addVersion(String did, JSONObject json) {
        if (json == null) {
            Log.e(TAG, "升级信息为空");
            return;
        }
        JSONObject devJson = json.optJSONObject("device");
        JSONObject modJson = json.optJSONObject("module");
        com.garrevan.base.domain.DeviceVersion v = new com.garrevan.base.domain.DeviceVersion();
        if (devJson != null) {
            com.garrevan.base.domain.DeviceVersion.DevVer devVer = new com.garrevan.base.domain.DeviceVersion.DevVer();
            // An absent "cancel" reads as -1, and absent strings read as empty through optString.
            devVer.setCancel(devJson.optInt("cancel", -1));
            devVer.setInfo(devJson.optString("info"));
            devVer.setNewVer(devJson.optString("newVer"));
            devVer.setVer(devJson.optString("ver"));
            devVer.setTs(devJson.optString("ts"));
            v.setDeviceVer(devVer);
        }
        // The module part carries no timestamp, unlike the device part.
        if (modJson != null) {
            com.garrevan.base.domain.DeviceVersion.ModVer modVer = new com.garrevan.base.domain.DeviceVersion.ModVer();
            modVer.setCancel(modJson.optInt("cancel", -1));
            modVer.setInfo(modJson.optString("info"));
            modVer.setNewVer(modJson.optString("newVer"));
            modVer.setVer(modJson.optString("ver"));
            v.setModuleVer(modVer);
        }
        // The earlier entry is discarded whole, including any part the new data lacks.
        if (versionMap.containsKey(did)) {
            versionMap.remove(did);
        }
        versionMap.put(did, v);
    }

    /**
     * Copies the bean field by field into the domain type; a null bean is ignored without logging.
     */
    public void addVersion(String did, com.ixritec.machtalk.bean.export.DeviceVersion version) {
        if (version != null) {
            com.ixritec.machtalk.bean.export.DeviceVersion.DevVer devJson = version.getDevice();
            com.ixritec.machtalk.bean.export.DeviceVersion.ModVer modJson = version.getModule();
            com.garrevan.base.domain.DeviceVersion v = new com.garrevan.base.domain.DeviceVersion();
            if (devJson != null) {
                com.garrevan.base.domain.DeviceVersion.DevVer devVer = new com.garrevan.base.domain.DeviceVersion.DevVer();
                devVer.setCancel(devJson.getCancel());
                devVer.setInfo(devJson.getInfo());
                devVer.setNewVer(devJson.getNewVer());
                devVer.setVer(devJson.getVer());
                devVer.setTs(devJson.getTs());
                v.setDeviceVer(devVer);
            }
            if (modJson != null) {
                com.garrevan.base.domain.DeviceVersion.ModVer modVer = new com.garrevan.base.domain.DeviceVersion.ModVer();
                modVer.setCancel(modJson.getCancel());
                modVer.setInfo(modJson.getInfo());
                modVer.setNewVer(modJson.getNewVer());
                modVer.setVer(modJson.getVer());
                v.setModuleVer(modVer);
            }
            if (versionMap.containsKey(did)) {
                versionMap.remove(did);
            }
            versionMap.put(did, v);
        }
    }

    /**
     * Null for an id never added or since removed.
     */
    public com.garrevan.base.domain.DeviceVersion getVersion(String did) {
        if (versionMap.containsKey(did)) {
            return versionMap.get(did);
        } else {
            return null;
        }
    }

    public void removeVersion(String did) {
        if (versionMap.containsKey(did)) {
            versionMap.remove(did);
        }
    }
}
