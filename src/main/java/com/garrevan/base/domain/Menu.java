/*
 * Holds a menu described by a JSON object with a "steps" array. It keeps the raw text in menuJson
 * and, after setMenuJson(JSONObject), a parsed list of MenuStep objects. getStep reads that parsed
 * list, while getStepInfo, needDevice, getStepIndex and getMaxStepIndex re-parse menuJson on each
 * use. Step numbers are 1-based throughout. getStepIndex and getMaxStepIndex share one lazily
 * built map from displayed step numbers to actual steps.
 */
package com.garrevan.base.domain;

import android.text.TextUtils;

import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu {
    private String id;
    private String name;
    private String menuJson;
    /**
     * Only set from outside, and only read by getStepInfo to recognise the last step.
     */
    private int totalStep = 0;
    /**
     * Null until setMenuJson(JSONObject) runs; the String overload leaves it untouched.
     */
    private List<MenuStep> steps = null;
    /**
     * Maps displayed step numbers from "1" to 0-based array positions, both as strings; once built
     * it is not rebuilt when menuJson changes.
     */
    private Map<String, String> realStepMap;
    private String pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuJson() {
        return menuJson;
    }

    public void setMenuJson(String menuJson) {
        this.menuJson = menuJson;
    }

    /**
     * Needs a "steps" array, or getJSONArray throws after menuJson is already stored. The list is
     * created once, so each call appends its steps after earlier ones.
     */
    public void setMenuJson(JSONObject object) throws JSONException {
        menuJson = object.toString();
        JSONArray arr = object.getJSONArray("steps");
        if (arr != null) {
            if (steps == null) {
                steps = new ArrayList<MenuStep>();
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject step = (JSONObject) arr.get(i);
                MenuStep menuStep = new MenuStep();
                menuStep.setIndex(i + 1);
                // A missing flag reads as 0, so it means false here, unlike needDevice(int), which
                // treats a missing key as true.
                menuStep.setNeedDevice(step.optInt("needDevice") == 1);
                menuStep.setPause(step.optInt("pause") == 1);
                menuStep.setNotice(step.optString("notice"));
                menuStep.setIntro(step.optString("intro"));
                menuStep.setPic(step.optString("pic"));
                menuStep.setTime(step.optInt("time"));
                JSONObject opts = step.optJSONObject("opts");
                if (opts != null) {
                    // Every key in "opts" becomes a command on the step, with its value read as a
                    // string.
                    Iterator<String> keys = opts.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        menuStep.addCmd(key, opts.getString(key));
                    }
                }
                steps.add(menuStep);
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    /**
     * Returns {notice, picture location, intro}, or null when step is not numeric, the position is
     * out of range, menuJson is null or parsing fails.
     */
    public String[] getStepInfo(String step, String state, boolean isFirst) {
        if (!Util.isNumeric(step)) {
            return null;
        }
        int index;
        // The position is normally step - 2. It is step - 1 only when isFirst is true, or when
        // step equals totalStep with state "4". Example: step "3", not first, gives position 1;
        // totalStep 5, step "5", state "4" gives position 4.
        if ((totalStep == Integer.parseInt(step) && "4".equals(state))
                || isFirst) {
            index = Integer.parseInt(step) - 1;
        } else {
            index = Integer.parseInt(step) - 2;
        }
        if (menuJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(menuJson);
                JSONArray arr = jsonObject.getJSONArray("steps");
                if (index >= arr.length() || index < 0) {
                    return null;
                }
                JSONObject jsonObj = arr.getJSONObject(index);
                String[] ss = new String[3];
                ss[0] = jsonObj.optString("notice");
                String pic = jsonObj.optString("pic");
                // Without a "pic" value the picture falls back to a local path built from the
                // menu's "id" and the raw step string, not the computed position.
                if (TextUtils.isEmpty(pic)) {
                    pic = "file:///mnt/sdcard/garrevan" + Constant.MENU_PATH + "/"
                            + jsonObject.optString("id") + "/" + step;
                }
                ss[1] = pic;
                ss[2] = TextUtils.isEmpty(jsonObj.optString("intro")) ? ss[0] : jsonObj
                        .optString("intro");
                return ss;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null before setMenuJson(JSONObject) or when i exceeds the step count; callers must
     * pass i of at least 1.
     */
    public MenuStep getStep(int i) {
        if (steps == null || i > steps.size()) {
            return null;
        }
        return steps.get(i - 1);
    }

    /**
     * A step without a "needDevice" key needs the device; a null menuJson, a number past the end
     * or a parse failure give false.
     */
    public boolean needDevice(int stepNum) {
        if (menuJson == null) {
            return false;
        }
        try {
            JSONArray steps = new JSONObject(menuJson).getJSONArray("steps");
            if (stepNum <= steps.length()) {
                JSONObject object = steps.getJSONObject(stepNum - 1);
                if (object.has("needDevice")) {
                    return object.getInt("needDevice") == 1;
                } else {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将显示步骤转换为实际步骤，steps数组中needDevice不为0的步骤才计入显示步骤。
     * 
     * @param stepNum
     *            显示步骤
     * @return 实际步骤（从1开始），找不到时返回0
     */
    public int getStepIndex(int stepNum) {
        // Built on the first call here or in getMaxStepIndex. Example: needDevice values 0, 1,
        // absent, 0, 1 give {1→1, 2→2, 3→4}, so getStepIndex(2) returns 3 and getStepIndex(4)
        // returns 0.
        if (realStepMap == null) {
            if (menuJson == null) {
                return 0;
            }
            realStepMap = new HashMap<String, String>();
            try {
                JSONArray steps = new JSONObject(menuJson).optJSONArray("steps");
                int index = 1;
                for (int i = 0; i < steps.length(); i++) {
                    JSONObject object = steps.getJSONObject(i);
                    // An absent key reads as -1, so only an explicit 0 hides a step from the
                    // displayed numbering.
                    int needDevice = object.optInt("needDevice", -1);
                    if (needDevice != 0) {
                        realStepMap.put(String.valueOf(index++), String.valueOf(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String num = realStepMap.get(String.valueOf(stepNum));
        return num == null ? 0 : Integer.valueOf(num) + 1;
    }

    /**
     * Returns the actual step of the last displayed one, keyed by the map size; the example map
     * above gives 4 + 1 = 5, an empty map 0.
     */
    public int getMaxStepIndex() {
        if (realStepMap == null) {
            if (menuJson == null) {
                return 0;
            }
            realStepMap = new HashMap<String, String>();
            try {
                JSONArray steps = new JSONObject(menuJson).optJSONArray("steps");
                int index = 1;
                for (int i = 0; i < steps.length(); i++) {
                    JSONObject object = steps.getJSONObject(i);
                    int needDevice = object.optInt("needDevice", -1);
                    if (needDevice != 0) {
                        realStepMap.put(String.valueOf(index++), String.valueOf(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String num = realStepMap.get(String.valueOf(realStepMap.size()));
        return num == null ? 0 : Integer.valueOf(num) + 1;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
