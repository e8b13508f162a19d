/*
 * Wraps the app's cloud API calls as static methods. Each method builds an endpoint URL from a
 * Server base plus path segments, fills an insertion-ordered parameter map, and passes both with
 * the caller's ICallback to the shared HttpProxy instance using the matching HTTP verb. Nothing is
 * kept between calls and no response is read here, so results and errors reach the caller only
 * through the callback. The one exception is the access-token check, which runs its own blocking
 * request on a new thread and reads the reply itself. Many of the account-bound calls add an empty
 * need_login entry to the map.
 */
package com.garrevan.garrevan.util;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.DeviceType;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：自定义接口请求
 */
public class CustomRequestManager {

    /**
     * 获取APP初始化数据
     *
     * @param appId      应用id
     * @param rootId
     * @param iCallback 响应回调
     */
    public static void getAppBaseInfo(String appId, String rootId, ICallback iCallback) {
        String url = Server.open_api_baseApp + "/base";

        Map<String, Object> params = new LinkedHashMap<>();
        // The locale is read from Global.locale() at call time, so a locale change applies to the
        // next request without any reset here.
        params.put("locale", Global.locale().toString());
        params.put("appId", appId);
        params.put("osName", "android");
        // rootId travels under the key cid, and LinkedHashMap keeps the four entries in the order
        // they are put.
        params.put("cid", rootId);

        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * 获取应用最新的版本信息
     *
     * @param appId      应用id
     * @param iCallback 响应回调
     */
    public static void getAppVersion(String appId, ICallback iCallback) {
        // appId and the platform name are path segments, so only the locale goes in the map.
        String url = Server.open_api_baseApp + "/version/" + appId + "/android";

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("locale", Global.locale().toString());

        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * GET 启动页
     *
     * @param appId      应用id
     * @param iCallback 响应回调
     */
    public static void getStartPage(String appId, ICallback iCallback) {
        // No parameters are needed, but an empty map is passed rather than null, unlike several
        // calls further down.
        String url = Server.open_api_baseApp + "/startpage/" + appId;
        Map<String, Object> params = new LinkedHashMap<>();
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * 获取最新的滚动资讯
     * @param appId
     * @param iCallback
     */
    public static void getLatestInformation(String appId,int max, ICallback iCallback) {
        // max is the last path segment after appId, so the URL ends latest/{appId}/{max}, and
        // nothing goes in the map.
        String url = Server.open_api_baseInfo + "/latest"+"/"+appId+"/"+max;
        Map<String, Object> params = new LinkedHashMap<>();
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * GET 发现界面资讯列表信息
     *
     * @param appId
     * @param iCallback 响应回调
     */
    public static void getInformationList(String appId, int page, int num, ICallback iCallback) {
        // The path puts num before page, the reverse of the argument order: page 2 with num 10
        // gives /find/{appId}/10/2. All three values are also repeated in the map.
        String url = Server.open_api_baseInfo + "/find/" + appId+"/"+num+"/"+page;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("num", num);
        params.put("page", page);
        HttpProxy.instance().get(url, params, iCallback);
    }


    /**
     * 获取资讯详情
     * @param inforId
     * @param ICallback
     */
    public static void getInformationDetail(String inforId, ICallback ICallback) {
        String url = Server.open_api_baseInfo + "/content/" + inforId;
        Map<String, Object> params = new LinkedHashMap<>();
        HttpProxy.instance().get(url, params, ICallback);
    }

    /**
     * GET 获取资讯卡片数据版本号（MD5）
     *
     * @param appId
     * @param iCallback 响应回调
     */
    public static void getFindCardsMd5(String appId, ICallback iCallback) {
        // Same path as getFindCardsZip with /md5 appended; neither call sends parameters.
        String url = Server.open_api_baseInfo + "/find/cards/" + appId + "/zip/md5";
        Map<String, Object> params = new LinkedHashMap<>();
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * GET 获取资讯卡片zip
     *
     * @param appId
     * @param iCallback 响应回调
     */
    public static void getFindCardsZip(String appId, ICallback iCallback) {
        String url = Server.open_api_baseInfo + "/find/cards/" + appId + "/zip";
        Map<String, Object> params = new LinkedHashMap<>();
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * POST APP意见反馈
     *
     * @param appId      应用id
     * @param iCallback 响应回调
     */
    public static void appFeedback(String appId, String content, String contact, ICallback iCallback) {
        // appId is only in the path; content and contact are sent as given, with no check for null
        // or empty values.
        String url = Server.open_api_baseApp + "/feedback/" + appId;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login","");
        params.put("content", content);
        params.put("contact", contact);
        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * POST APP意见反馈及回复列表
     *
     * @param appId      应用id
     * @param iCallback 响应回调
     */
    public static void getAppFeedbackAndResponse(String appId, int pageNo, int pageSize, ICallback iCallback) {
        // Paging goes in the POST parameters as pageNo and pageSize, not in the path.
        String url = Server.open_api_baseApp + "/feedback/" + appId + "/list";

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * POST 设备反馈
     *
     * @param iCallback 响应回调
     */
    public static void deviceFeedback(String appId, String deviceModel, String deviceId, String content, String contact, ICallback iCallback) {
        // Unlike the app feedback call, appId and deviceId go in the map, and the text is sent
        // under opinion rather than content.
        String url = Server.open_api_baseDevice + "/feedback";

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("opinion", content);
        params.put("contact", contact);
        params.put("gid", deviceModel);  // 接口“gid”字段保存deviceModel
        params.put("appId", appId);
        params.put("deviceId", deviceId);
        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * POST 设备反馈及回复列表
     *
     * @param iCallback 响应回调
     */
    public static void getDeviceFeedbackAndResponse(int pageNo, int pageSize, ICallback iCallback) {
        // No app or device id is sent, only the paging values and need_login.
        String url = Server.open_api_baseDevice + "/feedbacks";

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * GET 家人列表，查询用户家人信息
     *
     * @param iCallback 响应回调
     */
    public static void listFamily( ICallback iCallback) {
        String url = Server.open_api_baseFamily + "/list";

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * POST 家人验证
     *
     * @param fuid
     * @param status
     * @param iCallback 响应回调
     */
    public static void validateFamily(String fuid, String status, ICallback iCallback) {
        // fuid is a path segment and status goes in the map, passed through as a string.
        String url = Server.open_api_baseFamily + "/validate/" + fuid;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("status",status);
        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * PUT 修改家人信息
     *
     * @param fuid
     * @param relation 家人关系 E.g 爸爸
     * @param iCallback 响应回调
     */
    public static void editFamily(String fuid, String relation, ICallback iCallback) {
        // editFamily and deleteFamily hit the same {base}/{fuid} URL; only the verb differs, PUT
        // here and DELETE below.
        String url = Server.open_api_baseFamily + "/"+ fuid;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("relationName", relation);
        HttpProxy.instance().put(url, params, iCallback);
    }

    /**
     * DELETE 删除家人
     *
     * @param fuid
     * @param iCallback 响应回调
     */
    public static void deleteFamily(String fuid, ICallback iCallback) {
        String url = Server.open_api_baseFamily + "/"+ fuid;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        HttpProxy.instance().delete(url, params, iCallback);
    }

    /**
     * POST 家人查询
     *
     * @param key
     * @param iCallback 响应回调
     */
    public static void searchFamily(String key, ICallback iCallback) {
        String url = Server.open_api_baseFamily + "/search";

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("key", key);
        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * POST 家人添加
     *
     * @param fuid
     * @param relation
     * @param iCallback 响应回调
     */
    public static void addFamily(String fuid, String relation, ICallback iCallback) {
        // Adding posts to the bare family base URL, and the target fuid goes in the map rather
        // than the path, unlike validate, edit and delete.
        String url = Server.open_api_baseFamily;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("fuid", fuid);
        params.put("relationName", relation);
        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * GET 获取某家人共享的设备列表
     *
     * @param fuid
     * @param iCallback 响应回调
     */
    public static void getSharedDevicesOfFamily(String fuid, ICallback iCallback) {
        String url = Server.open_api_baseFamily + "/devices/"+fuid;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * POST 共享设备给某个家人
     *
     * @param fuid
     * @param dids
     * @param iCallback 响应回调
     */
    public static void shareDevice2Family(String fuid, String dids, ICallback iCallback) {
        String url = Server.open_api_baseFamily + "/share";

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("fuid", fuid);
        // dids is passed as a single string value exactly as the caller built it.
        params.put("dids", dids);
        HttpProxy.instance().post(url, params, iCallback);
    }

    /**
     * GET 下载设备分类文件
     *
     * @param catalogId
     * @param iCallback 响应回调
     */
    public static void getCategoryZip(String catalogId, ICallback iCallback) {
        // catalogId appears both as a path segment and as the id parameter.
        String url = Server.open_api_baseApp + "/catalog/"+ catalogId + "/zip";

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", catalogId);
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * GET 设备安装引导
     *
     * @param model
     * @param mode
     * @param iCallback 响应回调
     */
    public static void getDeviceGuideInfo(String model, int mode, ICallback iCallback) {
        // mode is an int placed both in the path and in the map, alongside model and the current
        // locale.
        String url = Server.open_api_baseApp + "/deviceIntro/"+ model +"/"+ mode;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        params.put("locale", Global.locale().toString());
        params.put("model", model);
        params.put("mode", mode);

        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * GET 获取图片
     *
     * @param iCallback 响应回调
     */
    public static void getDeviceGuidePic(int currentIndex,String imgUrl, ICallback iCallback) {

        Map<String, Object> params = new LinkedHashMap<>();
        // imgUrl is requested as is, with no Server base prefixed.
        HttpProxy.instance().get(imgUrl, params, iCallback);
    }

    /**
     * Get Json Config
     *
     * @param iCallback 响应回调
     */
    public static void getDeviceZip(DeviceType deviceType, ICallback iCallback) {
        // A null deviceType sends nothing and the callback is never invoked, so a caller waiting
        // on it gets no reply at all.
        if(deviceType != null) {
            // The URL uses the model id and the fixed AppConfig.APP_ID, and both are repeated in
            // the map with need_login and need_uid.
            String url = Server.open_api_baseApp + "/config/"+ deviceType.getModelId()+"/"+ AppConfig.APP_ID;
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("need_login", "");
            params.put("model", deviceType.getModelId());
            params.put("appId", AppConfig.APP_ID);
            params.put("need_uid", "");

            HttpProxy.instance().get(url, params, iCallback);
        }
    }



    /**
     * 使用授权码（code）获取 access_token和 openid
     *
     * @param iCallback 响应回调
     */
    public static void getWXLoginAccessToken(String wxAppId, String code, ICallback iCallback) {
        // Both values are concatenated straight into the query string, and params is null, so no
        // map entries are sent.
        String url = Server.open_api_baseUser + "/weixin/accessToken?appid=" + wxAppId + "&code=" + code;
        HttpProxy.instance().get(url, null, iCallback);
    }

    /**
     * access_token有效检验
     *
     * @param iCallback 响应回调
     */
    public static void checkWXAccessTokenValid(final String accessToken, final String openId, final ICallback iCallback) {
        // This URL is absolute rather than built from Server, and the request goes through
        // HttpHelper with a blocking request instead of HttpProxy.
        final String url = "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openId;

        // A new thread is started for each call because HttpBlockRequest waits for the reply, so
        // the callback runs on that thread and not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpBlockRequest request = new HttpBlockRequest(url, "GET");
                // Login is switched off on the request object itself rather than through a map
                // key.
                request.setNeedLogin(false);
                HttpHelper.sendRequest(request, null);

                JSONObject respJson = request.getData();
                // Failure means no JSON, an errcode whose string form is not "0", or no errmsg at
                // all; for example {"errcode":1,"errmsg":"x"} lands here, and onFailed receives an
                // empty string.
                if (respJson == null || !respJson.optString("errcode").equals("0") || !respJson.has("errmsg")) {
                    Log.e("CustomRequestManager", "checkWXAccessTokenValid 接口异常");
                    if (iCallback != null) {
                        iCallback.onFailed("");
                    }
                    return;
                }

                // Only an HttpCallback gets a result: onSuccess receives true when errmsg is
                // exactly "ok", so {"errcode":0,"errmsg":"ok"} gives true. Any other ICallback
                // type hears nothing on this path.
                if(iCallback != null && (iCallback instanceof HttpCallback)) {
                   ((HttpCallback)(iCallback)).onSuccess(respJson.optString("errmsg", "false").equals("ok"));
                }
            }
        }).start();
    }

    /**
     * GET 有赞商城登录授权
     *
     * @param iCallback 响应回调
     */
    public static void getYouZanMallLoginToken(ICallback iCallback) {
        // appId is appended to the query string, while the map carries only need_login.
        String url = Server.open_api_baseUser + "/shop/login?appId=" + AppConfig.APP_ID;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * GET 获取有赞商城初始化Token
     *
     * @param iCallback 响应回调
     */
    public static void getYouZanMallInitToken(ICallback iCallback) {
        String url = Server.open_api_baseUser + "/shop/initToken?appId=" + AppConfig.APP_ID;
        // Passes no map and no need_login entry, unlike the login and logout calls on either side.
        HttpProxy.instance().get(url, null, iCallback);
    }

    /**
     * GET 退出商城绑定账号
     *
     * @param iCallback 响应回调
     */
    public static void logoutYouZanMall(ICallback iCallback) {
        // The path is /logout directly under the user base, not under /shop like the two calls
        // above.
        String url = Server.open_api_baseUser + "/logout?appId=" + AppConfig.APP_ID;

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("need_login", "");
        HttpProxy.instance().get(url, params, iCallback);
    }

    /**
     * GET 获取店铺首页
     *
     * @param iCallback 响应回调
     */
    public static void getYouZanMallHomeUrl(ICallback iCallback) {
        // Here appId is a path segment, not a query parameter as in the other mall calls.
        String url = Server.open_api_baseUser + "/shopUrl/" + AppConfig.APP_ID;
        HttpProxy.instance().get(url, null, iCallback);
    }

    /**
     * GET 点击商城
     *
     * @param iCallback 响应回调
     */
    public static void reportMallClick(ICallback iCallback) {
        // The only call built on httpServer_open_api_v1 instead of an open_api_* base, and it
        // sends no parameters.
        String url = Server.httpServer_open_api_v1 + "/tmall/click";
        HttpProxy.instance().get(url, null, iCallback);
    }
}
