/*
 * Holds string display settings that are filled in by field name through reflection, plus a map of
 * DvidInfo entries keyed by their dvid. The map is created on the first addDvid call. Until then,
 * getDvid answers null for every key.
 */
package com.garrevan.view.domain;

import com.garrevan.base.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Config {

    private static final String TAG = Config.class.getSimpleName();

    private String name;

    private String bgColor;

    private String gradientColors;

    private String logo;

    private String help;
    
    private String guide;

    /**
     * Starts as the text "false" rather than null, so getKeepGuide returns a string even when it
     * is never set.
     */
    private String keepGuide = "false";

    private Map<String, DvidInfo> dvids = null;

    /**
     * Looks up a field declared on this class itself, not an inherited one. If no field has that
     * name, or the field's type is not String (as with dvids), the exception is caught and only
     * logged.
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

    public String getGuide() {
    	return this.guide;
    }
    
    public String getLogo() {
    	return this.logo;
    }

    public String getHelp() {
        return help;
    }
    
    public String getKeepGuide() {
        return keepGuide;
    }

    public String getName() {
        return name;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getGradientColors() {
        return gradientColors;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public void addDvid(DvidInfo dvidInfo) {
        if (dvids == null) {
            dvids = new HashMap<String, DvidInfo>();
        }
        // A later DvidInfo with the same dvid replaces the earlier one.
        dvids.put(dvidInfo.getDvid(), dvidInfo);
    }

    public DvidInfo getDvid(String dvid) {
        return dvids == null ? null : dvids.get(dvid);
    }
}
