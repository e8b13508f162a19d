/*
 * Checks a request's URL against an http/https pattern, then hands the request to OkHttpUtil.
 * sendRequest runs it synchronously and send runs it asynchronously. A URL that fails the check is
 * only logged, and nothing is sent.
 */
package com.garrevan.base.util;

import com.garrevan.base.request.BaseRequest;

import java.util.Map;
import java.util.regex.Pattern;

public class HttpHelper {

    public static void sendRequest(BaseRequest myRequest) {
        sendRequest(myRequest, null);
    }

    public static void sendRequest(BaseRequest myRequest, Map<String, String> headers) {
        if (validateUrl(myRequest.getUrl())) {
            OkHttpUtil.getInstance().requestSync(myRequest, headers);
        } else {
            Log.e("Http", "invalidate url:" + myRequest.getUrl());
        }
    }

    /**
     * 发送OkHttp请求
     *
     * @param myRequest 请求参数
     */
    public static void send(BaseRequest myRequest) {
        if (validateUrl(myRequest.getUrl())) {
            OkHttpUtil.getInstance().requestAsync(myRequest);
        } else {
            Log.e("Http", "invalidate url:" + myRequest.getUrl());
        }
    }

    private static boolean validateUrl(String url) {
        Pattern p = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~/])+$", Pattern.CASE_INSENSITIVE);
        return p.matcher(url).matches();
    }
}
