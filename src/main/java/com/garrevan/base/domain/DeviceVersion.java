/*
 * Combines a device record (DevVer) and a module record (ModVer) into single answers for the
 * current version, pending version, info text, cancel value and timestamp. Each getter prefers the
 * device record and falls back to the module record, but the fallback trigger differs per getter:
 * empty text for getNewVersion, null for getInfo and -1 for getCancel. Device.setStatus reads
 * getNewVersion and treats any non-empty result as a pending version.
 */
package com.garrevan.base.domain;

import android.text.TextUtils;

public class DeviceVersion {

    private ModVer moduleVer;

    private DevVer deviceVer;

    public DevVer getDeviceVer() {
        return deviceVer;
    }

    public void setDeviceVer(DevVer deviceVer) {
        this.deviceVer = deviceVer;
    }

    public ModVer getModuleVer() {
        return moduleVer;
    }

    public void setModuleVer(ModVer moduleVer) {
        this.moduleVer = moduleVer;
    }

    public String getVersion() {
        // With both records, the non-empty parts are joined by an underscore, e.g. "1.2" and "3.4"
        // give "1.2_3.4", and an empty part is dropped. With a single record, its ver is returned
        // unchanged, which may be null or empty.
        if (deviceVer != null && moduleVer != null) {
            if (!TextUtils.isEmpty(deviceVer.getVer()) && !TextUtils.isEmpty(moduleVer.getVer())) {
                return deviceVer.getVer() + "_" + moduleVer.getVer();
            } else if (!TextUtils.isEmpty(deviceVer.getVer())) {
                return deviceVer.getVer();
            } else if (!TextUtils.isEmpty(moduleVer.getVer())) {
                return moduleVer.getVer();
            } else {
                return "";
            }
        } else if (deviceVer != null) {
            return deviceVer.getVer();
        } else if (moduleVer != null) {
            return moduleVer.getVer();
        }

        return "";
    }

    public String getNewVersion() {
        // Falls back to the module's newVer when the device value is null or empty; returns null
        // if neither record supplies one.
        String retResult = null;
        if (deviceVer != null) {
            retResult = deviceVer.getNewVer();
        }
        if (TextUtils.isEmpty(retResult)) {
            if (moduleVer != null) {
                retResult = moduleVer.getNewVer();
            }
        }
        return retResult;
    }

    public String getInfo() {
        String retResult = null;
        if (deviceVer != null) {
            retResult = deviceVer.getInfo();
        }
        // Only a null device info triggers the fallback, so an empty string from the device is
        // returned as is.
        if (retResult == null) {
            if (moduleVer != null) {
                retResult = moduleVer.getInfo();
            }
        }
        return retResult;
    }

    public int getCancel() {
        // DevVer.cancel is an int that defaults to 0, so the module value is used only when the
        // device record is missing or its cancel is exactly -1. With neither record the result is
        // -1.
        int retResult = -1;
        if (deviceVer != null) {
            retResult = deviceVer.getCancel();
        }
        if (retResult == -1) {
            if (moduleVer != null) {
                retResult = moduleVer.getCancel();
            }
        }
        return retResult;
    }


    public Long getTime() {
        // Defaults to the current time. A missing deviceVer, a missing ts, or a ts that
        // Long.parseLong rejects all end at that default, because every exception is swallowed.
        Long retResult = System.currentTimeMillis();
        try {
            if (!TextUtils.isEmpty(deviceVer.getTs())) {
                retResult = Long.parseLong(deviceVer.getTs());
            }
        } catch (Exception e) {
        }
        return retResult;
    }

    public static class DevVer {
        private String ver;
        private String newVer;
        private String info;
        private int cancel;
        /**
         * Holds the timestamp text parsed by getTime. ModVer has no such field, so the module
         * record never affects the time.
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
            return this.ts;
        }
    }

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
