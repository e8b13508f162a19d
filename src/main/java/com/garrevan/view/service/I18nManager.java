/*
 * Looks up localized strings for a device from .properties files and caches one Properties per key
 * in a static map. Virtual devices load lazily from the app's assets under their device id on the
 * first lookup. Other devices are served only from what loadResource stored under the type it was
 * given. loadResource reads the locale's file from external storage and falls back to
 * zh_CN.properties. Values are re-decoded from ISO-8859-1 bytes as UTF-8, so files written in
 * UTF-8 come out right.
 */
package com.garrevan.view.service;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class I18nManager {
    private static final String TAG = I18nManager.class.getSimpleName();
    /**
     * Shared by both paths: virtual entries are keyed by device id and loaded ones by the type
     * passed to loadResource, so a device id equal to a type would share one entry.
     */
    private static Map<String, Properties> propertiesMap = new HashMap<String, Properties>();

    public static String getString(Device device, String key) {

        String result = null;
        Properties p = null;

        // Virtual devices are loaded on demand. If loading fails, nothing is cached and the next
        // call tries again.
        if (device != null && key != null && device.isVirtual()) {
            p = propertiesMap.get(device.getId());
            if (p == null) {
                p = loadVirtualPropertie(device.getId());
                if (p != null) {
                    propertiesMap.put(device.getId(), p);
                }
            }
        } else {
            if (device == null || propertiesMap == null || key == null) {
                return result;
            }
            // Non-virtual devices never trigger a load here; without an earlier loadResource under
            // this model id, the result is null.
            p = propertiesMap.get(device.getModelId());
        }

        if (p != null) {
            // The first character of key is dropped before the lookup, so the key "$title" reads
            // the property "title".
            String tmp = p.getProperty(key.substring(1));
            if (tmp != null) {
                try {
                    // Properties.load reads bytes as ISO-8859-1, so encoding back to those bytes
                    // and decoding as UTF-8 restores UTF-8 text. For example, "é" stored as two
                    // UTF-8 bytes loads as two characters and becomes "é" again. If decoding
                    // fails, the exception is swallowed and null is returned.
                    result = new String(tmp.getBytes("ISO-8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return result;
    }

    public static boolean loadResource(String type, String version) {
        if (propertiesMap == null) {
            propertiesMap = new HashMap<String, Properties>();
        }

        Properties pps = loadProperties(version);
        if (pps == null) {
            return false;
        } else {
            // Replaces any earlier properties for this type; when loading fails, the method
            // returns before this point and the old entry is kept.
            propertiesMap.remove(type);
            propertiesMap.put(type, pps);
            return true;
        }
    }

    private static Properties loadProperties(String modelVer) {
        Properties pps = new Properties();
        InputStream in = null;
        try {
            in = FileUtil.readSdcardFile(modelVer + File.separator
                    + "resources", Global.locale().toString() + ".properties");

            // Locale.toString gives names like "en_US", so the first attempt reads
            // resources/en_US.properties under the modelVer folder. If that file is missing,
            // zh_CN.properties is tried.
            if (in == null) {
                Log.e(TAG, "Device i18n["
                        + Global.locale().toString()
                        + "] load fail. Try load zh_CN");
                in = FileUtil.readSdcardFile(modelVer + File.separator
                        + "resources", "zh_CN.properties");
            }
            if (in != null) {
                pps.load(in);
                return pps;
            } else {
                return null;
            }
        } catch (Exception e) {
            // A failure while reading restarts from zh_CN.properties, with the partly filled
            // properties cleared first.
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                pps.clear();
                in = FileUtil.readSdcardFile(modelVer + File.separator
                        + "resources", "zh_CN.properties");
                pps.load(in);
                if (in == null) {
                    return pps;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
            return pps;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads from the app assets under type/resources/, first for the current locale and then
     * zh_CN.properties. AssetManager.open throws when a file is missing, so the fallback actually
     * runs in the catch block.
     */
    private static Properties loadVirtualPropertie(String type) {
        Properties pps = new Properties();
        InputStream in = null;
        String path = null;
        try {

            path = type + "/resources/" + Global.locale().toString()
                    + ".properties";
            in = Global.context.getAssets().open(path);
            if (in == null) {
                Log.e(TAG, "Device i18n["
                        + Global.locale().toString()
                        + "] load fail. Try load zh_CN");
                path = type + "/resources/" + "zh_CN.properties";
                in = Global.context.getAssets().open(path);
            }
            if (in != null) {
                pps.load(in);
                return pps;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Only a failed open leaves in as null; a failure after the file was opened falls
            // through and returns null.
            if (in == null) {
                Log.e(TAG, "Device i18n[" + Global.locale().toString()
                        + "] load fail. Try load zh_CN");
                path = type + "/resources/" + "zh_CN.properties";
                try {
                    in = Global.context.getAssets().open(path);
                    if (in != null) {
                        pps.load(in);
                        return pps;
                    } else {
                        return null;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (null != in) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Drops both virtual and loaded entries. Later lookups reload virtual ones, but other devices
     * need loadResource again.
     */
    public static void clear() {
        propertiesMap.clear();
    }
}
