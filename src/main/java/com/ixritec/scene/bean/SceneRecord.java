package com.ixritec.scene.bean;

import java.util.List;

/**
 * One run of a scene, with a line per action carried out. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class SceneRecord {
    private String sceneName;
    /** 0 executed */
    private int status;
    private String createTime;
    private List<SceneRecordDetail> details;

    public String getSceneName() {
        return sceneName;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<SceneRecordDetail> getDetails() {
        return details;
    }

    public static class SceneRecordDetail {
        /** 0 device control, 1 scene switch, 2 scene execution, 3 notification */
        private int type;
        /** 0 executed, 2 device offline */
        private int status;
        private String createTime;
        private String deviceName;
        private int deviceTypeId;
        private String deviceValueName;
        private String value;
        private String enumValue;
        private String sceneName;

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public int getDeviceTypeId() {
            return deviceTypeId;
        }

        public String getDeviceValueName() {
            return deviceValueName;
        }

        public String getValue() {
            return value;
        }

        public String getEnumValue() {
            return enumValue;
        }

        public String getSceneName() {
            return sceneName;
        }
    }
}
