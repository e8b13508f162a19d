package com.ixritec.scene.bean;

import java.util.List;

/**
 * A smart scene: "if" conditions and "then" actions. A user's own scene is addressed by rid,
 * a recommended one by id; recommended scenes carry their parts in sceneFromVOS and sceneToVOS.
 */
public class SmartScene {
    private String rid;
    private int id;
    private String name;
    private String fileId;
    /** 0 off, 1 on */
    private int status;
    /** 1 can be switched on; recommended -1, own 0: it cannot */
    private int enable;
    /** 0 any condition, otherwise all conditions */
    private int conditionType;
    private List<SmartSceneCondition> sceneFroms;
    private List<SmartSceneAction> sceneTos;
    private List<SmartSceneCondition> sceneFromVOS;
    private List<SmartSceneAction> sceneToVOS;

    public String getRid() {
        return rid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileId() {
        return fileId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public List<SmartSceneCondition> getSceneFroms() {
        return sceneFroms;
    }

    public void setSceneFroms(List<SmartSceneCondition> sceneFroms) {
        this.sceneFroms = sceneFroms;
    }

    public List<SmartSceneAction> getSceneTos() {
        return sceneTos;
    }

    public void setSceneTos(List<SmartSceneAction> sceneTos) {
        this.sceneTos = sceneTos;
    }

    public List<SmartSceneCondition> getSceneFromVOS() {
        return sceneFromVOS;
    }

    public List<SmartSceneAction> getSceneToVOS() {
        return sceneToVOS;
    }
}
