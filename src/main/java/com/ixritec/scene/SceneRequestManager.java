package com.ixritec.scene;

import com.google.gson.Gson;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.util.Server;
import com.ixritec.scene.bean.SmartScene;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scene requests. Every call is signed as a logged-in user (need_login) and answers in the usual
 * envelope {code, msg, data, total}; the callers' HttpCallback types read data.
 */
public class SceneRequestManager {
    private static volatile SceneRequestManager manager = null;

    private SceneRequestManager() {
    }

    public static SceneRequestManager instance() {
        if (manager == null) {
            synchronized (SceneRequestManager.class) {
                if (manager == null) {
                    manager = new SceneRequestManager();
                }
            }
        }
        return manager;
    }

    private Map<String, Object> loginParams() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("need_login", "");
        return params;
    }

    /**
     * recommended scenes, with the user's status and devices filled in
     */
    public void getRecommendSmartScenes(int limit, ICallback callback) {
        String url = Server.baseScene + "/recommend?limit=" + limit;
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    /**
     * the user's own scenes, one page; -1 leaves a filter out
     *
     * @param type       scene type, 0 own scenes
     * @param switchable 1: only scenes another scene may switch
     * @param executable 1: only scenes another scene may execute
     */
    public void getSmartScenes(int type, int switchable, int executable, int pageNo, int pageSize,
            ICallback callback) {
        String url = Server.baseScene + "/custom/list?type=" + type + "&switchable=" + switchable
                + "&executable=" + executable + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    public void getProvinces(int country, ICallback callback) {
        String url = Server.baseScene + "/area/provinces?countryId=" + country;
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    /**
     * the province with its city list
     */
    public void getCities(int province, ICallback callback) {
        String url = Server.baseScene + "/area/cities?provinceId=" + province;
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    public void getDistricts(int city, ICallback callback) {
        String url = Server.baseScene + "/area/districts?cityId=" + city;
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    public void getWeathers(ICallback callback) {
        String url = Server.baseScene + "/weathers";
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    /**
     * the user's devices that can take part in scenes
     */
    public void getSceneUserDevices(ICallback callback) {
        String url = Server.baseScene + "/devices";
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    public void createCustomSmartScene(SmartScene scene, ICallback callback) {
        String url = Server.baseScene + "/custom";
        Map<String, Object> params = loginParams();
        params.put("json_string", new Gson().toJson(scene));
        HttpProxy.instance().post(url, params, callback);
    }

    public void editCustomSmartScene(String id, SmartScene scene, ICallback callback) {
        String url = Server.baseScene + "/custom/" + id;
        Map<String, Object> params = loginParams();
        params.put("json_string", new Gson().toJson(scene));
        HttpProxy.instance().put(url, params, callback);
    }

    public void editCustomSmartSceneName(String id, String name, ICallback callback) {
        String url = Server.baseScene + "/custom/" + id + "/name";
        Map<String, Object> params = loginParams();
        params.put("name", name);
        HttpProxy.instance().put(url, params, callback);
    }

    public void deleteCustomSmartScene(String id, ICallback callback) {
        String url = Server.baseScene + "/custom/" + id;
        HttpProxy.instance().delete(url, loginParams(), callback);
    }

    public void lookCustomSmartScene(String id, ICallback callback) {
        String url = Server.baseScene + "/custom/" + id;
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    /**
     * runs a scene's actions now
     *
     * @param type 0 recommended scene (id), 1 own scene (rid)
     */
    public void applySmartScene(int type, String id, ICallback callback) {
        String url = Server.baseScene + "/apply";
        Map<String, Object> params = loginParams();
        params.put("type", type);
        params.put("id", id);
        HttpProxy.instance().post(url, params, callback);
    }

    /**
     * switches a scene on (status 1) or off (0). Switching a recommended scene (type 0) on names,
     * for each of its device conditions and actions, the orderNo and the device chosen.
     */
    public void switchSmartScene(int type, int status, String id, List<Integer> conOrderNo,
            List<String> conDids, List<Integer> actOrderNo, List<String> actDids, ICallback callback) {
        String url = Server.baseScene + "/switch";
        Map<String, Object> params = loginParams();
        params.put("type", type);
        params.put("status", status);
        params.put("id", id);
        params.put("froms", pairs(conOrderNo, conDids));
        params.put("tos", pairs(actOrderNo, actDids));
        HttpProxy.instance().post(url, params, callback);
    }

    /**
     * [{"orderNo":n,"deviceId":did}, ...] from the two parallel lists, null when there are none
     */
    private JSONArray pairs(List<Integer> orderNos, List<String> dids) {
        if (orderNos == null || dids == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < orderNos.size(); i++) {
                JSONObject o = new JSONObject();
                o.put("orderNo", orderNos.get(i));
                o.put("deviceId", dids.get(i));
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * device models to buy for scenes
     *
     * @param type 1 for conditions, 2 for actions
     */
    public void getSceneRecommendDevices(int limit, int type, ICallback callback) {
        String url = Server.baseScene + "/recommend/devices?limit=" + limit + "&type=" + type;
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    /**
     * device models of a product a recommended scene's device part asks for
     */
    public void getRecommendSceneLockDevices(int limit, int type, String productId, ICallback callback) {
        String url = Server.baseScene + "/recommend/devices?limit=" + limit + "&type=" + type
                + "&productId=" + productId;
        HttpProxy.instance().get(url, loginParams(), callback);
    }

    /**
     * records of scene runs, newest first, one page
     */
    public void getSmartSceneRecords(int pageNo, int pageSize, ICallback callback) {
        String url = Server.baseScene + "/records?pageNo=" + pageNo + "&pageSize=" + pageSize;
        HttpProxy.instance().get(url, loginParams(), callback);
    }
}
