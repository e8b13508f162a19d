/*
 * Holds one dvid value bound to an XmlContainer and an optional Condition. updateValue stores a
 * new value and re-runs the container's actions through ActionUtil, while setValue only stores it.
 * The level string decides which ActionUtil path refresh takes. setAttribute fills string fields
 * by name through reflection, as Config does.
 */
package com.garrevan.view.domain;

import com.garrevan.base.util.Log;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;

import java.lang.reflect.Field;

public class DvidInfo {

    private static final String TAG = DvidInfo.class.getSimpleName();

    private String id;

    private String value;

    private XmlContainer container;

    private String target;

    private Condition condition = null;
    
    /**
     * The default "0" sends refresh down the plain performAction path.
     */
    private String level = "0";

    public DvidInfo() {
    }

    public DvidInfo(String dvid, String value) {
        this.id = dvid;
        this.value = value;
    }

    /**
     * Names of non-String fields, such as container or condition, fail at set and are only logged.
     */
    public void setAttribute(String name, String value) {
        try {
            Field filed = getClass().getDeclaredField(name);
            filed.setAccessible(true);
            filed.set(this, value);
        } catch (Exception e) {
            Log.e(TAG, name + " 没有找到对应的字段信息。");
        }
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public XmlContainer getXmlContainer() {
        return container;
    }

    public void setXmlContainer(XmlContainer container) {
        this.container = container;
    }
    
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
    	this.level = level;
    }

    public String getDvid() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void updateValue(String value) {
        this.value = value;
        refresh();
    }
    
    /**
     * No refresh is run, so the container keeps showing the old state until refresh or updateValue
     * is called.
     */
    public void setValue(String value){
    	this.value = value;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Levels "levelNotify", "5" and "6" call performNotifyAction, which also receives this object.
     * Every other level calls performAction with only the container and the condition. The method
     * always returns true.
     */
    public boolean refresh() {
        if ("levelNotify".equals(level) || "5".equals(level) || "6".equals(level)) {
            ActionUtil.performNotifyAction(container, this, condition);
        } else {
            ActionUtil.performAction(container, condition);
        }
        return true;
    }
    
}
