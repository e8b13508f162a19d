/*
 * Holds the process-wide server endpoints as mutable static fields: the login host and port, the
 * apply host and port, the HTTP base address with its versioned prefix, and the open-API paths
 * built from it. The fields start with the same values that init gives for SERVER_TYPE_DEFAULT. A
 * caller switches environments by calling init with one of the SERVER_TYPE or SERVER_OPEN_API
 * codes before reading the fields. Nothing here is final, so readers get whatever the last init
 * call left.
 */
package com.garrevan.base.define;

public class Server {
    /**
     * Environment codes accepted by init; a code matching none of them makes init change nothing.
     */
    public static int SERVER_TYPE_DEFAULT = 0; // 正式环境
    public static int SERVER_TYPE_TEST = 1; // 测试环境
    public static int SERVER_TYPE_DEVELOP = 2; // 内网开发环境
    public static int SERVER_TYPE_ESURFING = 3; // 电信环境
    public static int SERVER_OPEN_API=4; //对外开放API
    public static int SERVER_OPEN_API_TEST=5; //测试开放API

    public static String loginAddr = "nls.cloud.example"; // login 服务器ip或者域名
    public static int loginPort = 6779; // login 服务器端口

    public static String httpServer = "http://newapi.cloud.example";
    /**
     * Derived once at class load from the starting httpServer. Assigning httpServer later does not
     * update it, which is why every init branch recomputes it.
     */
    public static String httpServer_V20 = httpServer + "/v2.0";

    //开放API
    public static String httpServer_open_api_v1 = httpServer + "/v1";
    /**
     * Each open-API path is built from httpServer_open_api_v1 and, like it, is recomputed only in
     * the two open-API branches of init.
     */
    public static String open_api_baseUser = httpServer_open_api_v1 + "/user";
    public static String open_api_baseDevice = httpServer_open_api_v1 + "/device";
    public static String open_api_baseApp = httpServer_open_api_v1 + "/app";
    public static String open_api_baseInfo = httpServer_open_api_v1 + "/info";
    public static String open_api_baseFamily = httpServer_open_api_v1 + "/family";
    public static String open_api_baseScene= httpServer_open_api_v1 + "/deviceRule";
    public static String open_api_baseData= httpServer_open_api_v1 + "/data";

    public static String applyAddr = "ds.cloud.example"; // apply 服务器地址
    public static int applyPort = 10080;

    private Server() {

    }

    /**
     * Overwrites the endpoint fields for the chosen environment. The branches are independent, so
     * a field a branch does not assign keeps whatever an earlier call set. Example:
     * init(SERVER_TYPE_ESURFING) sets the HTTP and login fields but leaves applyAddr and applyPort
     * as they were, and only the two open-API codes touch the open_api_* paths.
     */
    public static void init(int code) {
        if (code == SERVER_TYPE_DEFAULT) {
            httpServer = "http://newapi.cloud.example";
            httpServer_V20 = httpServer + "/v2.0";
            loginAddr = "nls.cloud.example";
            loginPort = 6779;

            applyAddr = "ds.cloud.example";
            applyPort = 10080;
        } else if (code == SERVER_TYPE_TEST) {
            httpServer = "http://test.cloud.example:11086";
            httpServer_V20 = httpServer + "/v2.0";
            loginAddr = "test.cloud.example";
            loginPort = 36779;

            applyAddr = "test.cloud.example";
            applyPort = 10088;
        } else if (code == SERVER_TYPE_DEVELOP) {
            httpServer = "http://demo.cloud.example:20086";
            httpServer_V20 = httpServer + "/v2.0";
            loginAddr = "demo.cloud.example";
            loginPort = 7778;

            applyAddr = "demo.cloud.example";
            applyPort = 7777;
        } else if (code == SERVER_TYPE_ESURFING) {
            httpServer = "http://203.0.113.10:11086";
            httpServer_V20 = httpServer + "/v2.0";
            loginAddr = "203.0.113.10";
            loginPort = 6779;
        }else if (code == SERVER_OPEN_API_TEST) {
            httpServer = "http://test.cloud.example:10014";
            httpServer_V20 = httpServer + "/v1";
            httpServer_open_api_v1 = httpServer + "/v1";
            open_api_baseUser = httpServer_open_api_v1 + "/user";
            open_api_baseDevice = httpServer_open_api_v1+ "/device";
            open_api_baseApp = httpServer_open_api_v1 + "/app";
            open_api_baseInfo = httpServer_open_api_v1 + "/info";
            open_api_baseFamily = httpServer_open_api_v1 + "/family";
            open_api_baseScene= httpServer_open_api_v1 + "/deviceRule";
            open_api_baseData= httpServer_open_api_v1 + "/data";

            loginAddr = "test.cloud.example";
            loginPort = 10006;
        }else if (code == SERVER_OPEN_API) {
            httpServer = "https://papi.openapi.example";
            httpServer_V20 = httpServer + "/v1";
            httpServer_open_api_v1 = httpServer + "/v1";
            open_api_baseUser = httpServer_open_api_v1 + "/user";
            open_api_baseDevice = httpServer_open_api_v1+ "/device";
            open_api_baseApp = httpServer_open_api_v1 + "/app";
            open_api_baseInfo = httpServer_open_api_v1 + "/info";
            open_api_baseFamily = httpServer_open_api_v1 + "/family";
            open_api_baseScene= httpServer_open_api_v1 + "/deviceRule";
            open_api_baseData= httpServer_open_api_v1 + "/data";

            loginAddr = "nls.cloud.example";
            loginPort = 6779;
        }
    }
}
