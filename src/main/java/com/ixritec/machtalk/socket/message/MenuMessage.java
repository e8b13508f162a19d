/*
 * Builds the JSON text for menu commands sent to the device whose id is held in to, and reshapes
 * menu status replies. getJson picks a form from actsType or cmd: start, stop or pause, a step
 * command, or sending a stored menu. setActsType, setStep and setMenuId must be called before
 * getJson for the forms that read them. handle rewrites replies that carry an acts object into the
 * flat actsPost shape.
 */
package com.ixritec.machtalk.socket.message;

import com.ixritec.machtalk.bean.Menu;
import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.MenuManagerImpl;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuMessage extends BusinessMessage {
    private final static String TAG = MenuMessage.class.getSimpleName();
    private String menuId;
    private String step;
    private String actsType;

    public MenuMessage(String did) {
        to = did;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    @Override
    public String getJson() {
        String s;
        Device d = DeviceManagerImpl.instance().getDevice(to);
        // An unknown device, an unknown command, or a menu that cannot be loaded or parsed all
        // yield an empty string.
        if (d == null) {
            s = "";
        } else if ("start".equals(actsType) || "actsStart".equals(cmd)) {
            // Devices for which both isOld() and isLanOnline() are true get cmd acts with the
            // action in actsType. Every other device gets the combined command name, e.g.
            // actsStart.
            if (d.isOld() && d.isLanOnline()) {
                s = Util.getJsonString(new String[]{"to", "cmd", "actsType", "mid"}, new Object[]{to, "acts", "start", mid});
            } else {
                s = Util.getJsonString(new String[]{"to", "cmd", "mid"}, new Object[]{to, "actsStart", mid});
            }
        } else if ("stop".equals(actsType) || "actsStop".equals(cmd)) {
            if (d.isOld() && d.isLanOnline()) {
                s = Util.getJsonString(new String[]{"to", "cmd", "actsType", "mid"}, new Object[]{to, "acts", "stop", mid});
            } else {
                s = Util.getJsonString(new String[]{"to", "cmd", "mid"}, new Object[]{to, "actsStop", mid});
            }
        } else if ("pause".equals(actsType) || "actsPause".equals(cmd)) {
            if (d.isOld() && d.isLanOnline()) {
                s = Util.getJsonString(new String[]{"to", "cmd", "actsType", "mid"}, new Object[]{to, "acts", "pause", mid});
            } else {
                s = Util.getJsonString(new String[]{"to", "cmd", "mid"}, new Object[]{to, "actsPause", mid});
            }
        } else if ("actsStep".equals(cmd)) {
            // A missing step is sent as an empty realStep and logged rather than dropped.
            if (step == null) {
                step = "";
                Log.e(TAG, "菜谱下一步指令出错，无步骤。");
            }
            s = Util.getJsonString(new String[]{"to", "cmd", "realStep", "mid"}, new Object[]{to, "actsStep", step, mid});
        } else {
            s = "";
            if ("send".equals(actsType) || "actsOpt".equals(cmd)) {
                // Loads the menu by menuId. Its stored JSON is copied with to and mid added and
                // name removed before sending.
                Menu m = MenuManagerImpl.instance().getMenu(menuId, true);
                if (m == null) {
                    return "";
                }
                String cmdStr = m.getMenuJson();
                if (cmdStr != null) {
                    try {
                        JSONObject tempjson = new JSONObject(cmdStr);
                        tempjson.put("to", to);
                        tempjson.put("mid", mid);

                        if (tempjson.has("name")) {
                            tempjson.remove("name");
                        }
                        // A menu without a steps array throws here, is caught below and leaves s
                        // empty.
                        JSONArray steps = tempjson.getJSONArray("steps");
                        JSONArray deviceSteps = new JSONArray();
                        for (int i = 0; i < steps.length(); i++) {
                            JSONObject step = steps.getJSONObject(i);
                            // Steps lacking needDevice read as -1 and are kept; only needDevice 0
                            // is skipped. E.g. steps with needDevice 1, 0 and none produce two
                            // device steps.
                            int needDevice = step.optInt("needDevice", -1);
                            if (needDevice == 0)
                                continue;
                            // The fields notice, pic and intro and the needDevice flag itself are
                            // stripped from each kept step.
                            if (step.has("notice")) {
                                step.remove("notice");
                            }
                            if (step.has("pic")) {
                                step.remove("pic");
                            }
                            if (step.has("intro")) {
                                step.remove("intro");
                            }
                            if (step.has("needDevice")) {
                                step.remove("needDevice");
                            }
                            deviceSteps.put(step);
                        }
                        tempjson.put("steps", deviceSteps);
                        s = tempjson.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "menu[" + menuId + "] not found, send failed");
                }
            }
        }
        return s;
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        // Example: {"acts":{"actsid":"A","status":"s","step":"2","leftTime":"30"}} becomes cmd
        // actsPost with did A, status s, step and realStep 2, and left 30. Missing acts fields
        // become empty strings.
        if (json.has("acts")) {
            JSONObject acts = json.getJSONObject("acts");
            json.remove("actsType");
            json.remove("acts");
            json.put("cmd", "actsPost");
            json.put("did", acts.optString("actsid"));
            json.put("status", acts.optString("status"));
            json.put("step", acts.optString("step"));
            json.put("realStep", acts.optString("step"));
            json.put("left", acts.optString("leftTime"));
        }
        cmd = json.optString("cmd");
        // Only actsPost replies set from.
        if ("actsPost".equals(cmd)) {
            from = json.optString("from");
            DeviceManagerImpl.instance().getDevice(from);
        }
        return true;
    }

    public void setActsType(String actsType) {
        this.actsType = actsType;
    }

    public void setStep(String step) {
        this.step = step;
    }

}
