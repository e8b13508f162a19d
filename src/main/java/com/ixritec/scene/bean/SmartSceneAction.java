package com.ixritec.scene.bean;

/**
 * The "then" part of a scene. type: 1 switch a scene, 2 execute a scene, 3 notify the phone, 4 device;
 * on the edit screen 0 is a delay row, in recommended scenes 0 is a device. delay is in minutes.
 */
public class SmartSceneAction extends SmartSceneItem {
    private int delay;
    private String rid;
    private String sceneName;
    private int sceneStatus;
    private int productAttrId;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getSceneStatus() {
        return sceneStatus;
    }

    public void setSceneStatus(int sceneStatus) {
        this.sceneStatus = sceneStatus;
    }

    public int getProductAttrId() {
        return productAttrId;
    }

    public void setProductAttrId(int productAttrId) {
        this.productAttrId = productAttrId;
    }
}
