/*
 * Combines a device version and a module version, either of which may be null, into the single
 * values shown for an upgrade. Each accessor prefers the device part and falls back to the module
 * part, but the fallback test differs: an empty string for the new version, null for the info and
 * -1 for the cancel flag. Only the device part carries a timestamp.
 */
package com.ixritec.machtalk.bean.export;

import android.text.TextUtils;

/**
 * Description: 服务器返回的设备版本对象，该类需要处理以下情况
 * 1.模块无需升级，设备需要升级
 * 2.设备无需升级，模块需要升级
 * 3.设备，模块均需要升级
 */
public class DeviceVersion {
    private DevVer device;
    private ModVer module;

    public DevVer getDevice() {
        return device;
    }

    public void setDevice(DevVer device) {
        this.device = device;
    }

    public ModVer getModule() {
        return module;
    }

    public void setModule(ModVer module) {
        this.module = module;
    }

    /**
     * 设备显示的当前版本
     */
    public String getVersion() {
        // With both parts present, device "1.2" and module "3.4" give "1.2_3.4", and a non-empty
        // device version alone gives "1.2". If both versions are empty, the code falls through to
        // "".
        if (device != null && module != null) { // 既有设备版本,也有模块版本
            if (!TextUtils.isEmpty(device.getVer()) && !TextUtils.isEmpty(module.getVer())) { // 都有当前版本
                return device.getVer() + "_" + module.getVer();
            } else if (!TextUtils.isEmpty(device.getVer())) { // 只有设备当前版本
                return device.getVer();
            } else if (!TextUtils.isEmpty(module.getVer())) { // 只有模块当前版本
                return module.getVer();
            }
        } else {
            // With one part missing, that part's version is returned as is, so it may be null or
            // empty; with neither part, "".
            return device != null ? device.getVer() : module != null ? module.getVer() : "";
        }
        return "";
    }

    /**
     * 新版本
     */
    public String getNewVersion() {
        String newVersion = null;
        if (device != null) {
            newVersion = device.getNewVer();
        }
        // An empty device newVer, not just a null one, falls back to the module; the result is
        // null when neither part has a value.
        if (TextUtils.isEmpty(newVersion) && module != null) {
            newVersion = module.getNewVer();
        }
        return newVersion;
    }

    /**
     * 返回更新说明　优先显示设备的更新说明
     */
    public String getInfo() {
        String info = null;
        if (device != null) {
            info = device.getInfo();
        }
        // Only a null device info falls back to the module, so an empty device info string is
        // returned as is.
        if (info == null && module != null) {
            info = module.getInfo();
        }
        return info;
    }

    /**
     * 是否可以取消更新，优先取设备的值，均无时返回-1
     */
    public int getCancel() {
        // -1 means no value. Because cancel is an int field that defaults to 0, a device part
        // whose cancel was never set yields 0 and the module is not consulted; only an explicit -1
        // falls back.
        int cancel = -1;
        if (device != null) {
            cancel = device.getCancel();
        }
        if (cancel == -1 && module != null) {
            cancel = module.getCancel();
        }
        return cancel;
    }

    /**
     * 获取更新时间戳，无法取得时返回当前时间
     */
    public Long getTime() {
        // Defaults to now. A null device, an empty ts, or a ts that does not parse as a long
        // leaves that default, because every exception in the block is caught and ignored.
        Long time = System.currentTimeMillis();
        try {
            if (!TextUtils.isEmpty(device.getTs())) {
                time = Long.parseLong(device.getTs());
            }
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * 设备信息
     */
    public static class DevVer {
        private String ver;
        private String newVer;
        private String info;
        private int cancel;
        /**
         * Kept as a string and parsed to a long only in getTime.
         */
        private String ts;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getNewVer() {
            return newVer;
        }

        public void setNewVer(String newVer) {
            this.newVer = newVer;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getCancel() {
            return cancel;
        }

        public void setCancel(int cancel) {
            this.cancel = cancel;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }

        public String getTs() {
            return ts;
        }
    }

    /**
     * 模块信息
     */
    public static class ModVer {
        private String ver;
        private String newVer;
        private String info;
        private int cancel;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getNewVer() {
            return newVer;
        }

        public void setNewVer(String newVer) {
            this.newVer = newVer;
        }

        public int getCancel() {
            return cancel;
        }

        public void setCancel(int cancel) {
            this.cancel = cancel;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
