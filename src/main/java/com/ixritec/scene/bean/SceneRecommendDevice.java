package com.ixritec.scene.bean;

/**
 * A device model recommended for scenes, with the page where it can be bought.
 */
public class SceneRecommendDevice {
    private String gid;
    private String modelName;
    private String modelFileId;
    private String buyAddress;

    public String getGid() {
        return gid;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelFileId() {
        return modelFileId;
    }

    public String getBuyAddress() {
        return buyAddress;
    }
}
