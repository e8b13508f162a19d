/*
 * Sends JSON HTTP requests through one OkHttp client and reports each outcome to an ICallback as a
 * JSON string, an error envelope or a file stream. The four verb methods all funnel into request,
 * which may refuse a login-only call while disconnected, builds the Request with a body and
 * signature headers, and drops a request if an identical one is still in flight. The static
 * loadingList is shared by every instance: request adds a key, and MyOkhttpCallback removes it
 * when the call ends. String results are posted through a Handler, but file downloads are
 * delivered directly on OkHttp's callback thread.
 */
package com.ixritec.machtalk.http;

import android.os.Handler;
import android.text.TextUtils;

import com.ixritec.machtalk.http.core.FileDownload;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.http.core.IHttpProcessor;
import com.ixritec.machtalk.util.Constant;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpProcessor implements IHttpProcessor {

    private static final String APP = "application/json";
    private OkHttpClient client = null;
    private static final String TAG = OKHttpProcessor.class.getSimpleName();
    private Handler mHandler = null;
    /**
     * Holds the url-plus-params key of every in-flight request; being static and synchronized, it
     * spans all processor instances.
     */
    private static List<String> loadingList = Collections.synchronizedList(new ArrayList<String>());

    public OKHttpProcessor() {
        client = new OkHttpClient();
        // The no-argument Handler binds to the constructing thread's Looper, so the processor must
        // be built on a Looper thread, and doCallback results run there.
        mHandler = new Handler();
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        File cacheDirectory = new File(Constant.HTTP_CACHE_PATH);
        Cache cache = new Cache(cacheDirectory, cacheSize);
        client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();

        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        // Connect and read give up after 10 seconds and writes after 30; a timeout reaches
        // onFailure as a SocketTimeoutException and becomes code -3003.
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.cache(cache);
        client = builder.build();
    }

    @Override
    public void post(final String url, final Map<String, Object> params, final ICallback callback) {
        request(url, "POST", params, callback);
    }

    @Override
    public void delete(String url, Map<String, Object> params, ICallback callback) {
        request(url, "DELETE", params, callback);
    }

    @Override
    public void put(String url, Map<String, Object> params, ICallback callback) {
        request(url, "PUT", params, callback);
    }

    @Override
    public void get(String url, Map<String, Object> params, ICallback callback) {
        request(url, "GET", params, callback);
    }

    private void request(final String url, String reqeustmethod, final Map<String, Object> params, final ICallback callback) {
        Log.i(reqeustmethod + ":" + url);

        if (needLogin(params)) {
            if (!MachtalkSDKGlobal.isConnected) {
                Log.d(TAG, "此请求需要登录，但当前与服务器连接断开");
                if (callback != null) {
                    // This early return skips the dedup list entirely, so the -3004 reply is
                    // posted without a network call.
                    doCallback("{\"code\":\"-3004\",\"msg\":\"http连接异常\"}", false, callback);
                }
                return;
            }
        }

        final Request request = buildRequest(url, reqeustmethod, params);

        Log.i("headers="+request.headers().toString());

        final String requestData;
        if (params == null) {
            requestData = url;
        } else {
            // The dedup key relies on the map's toString, so the same url and params in a
            // different iteration order can yield different keys and both be sent.
            requestData = url + params.toString();
        }

        synchronized (loadingList) {
            // With can_repeat the key is still added, once per send; each completion removes one
            // occurrence, so the count stays balanced.
            if (params != null && params.containsKey("can_repeat")) {
                //不进行重复检查
                loadingList.add(requestData);
                client.newCall(request).enqueue(new MyOkhttpCallback(requestData, url, callback));
            } else {
                if (!loadingList.contains(requestData)) {
                    loadingList.add(requestData);
                    client.newCall(request).enqueue(new MyOkhttpCallback(requestData, url, callback));
                } else {
                    // A duplicate is dropped silently: its callback is never invoked.
                    Log.w(TAG, requestData + ":正在发送中，不要重复发送");
                }
            }
        }
    }

    private Request buildRequest(String url, String reqeustmethod, Map<String, Object> params) {
        Request.Builder builder = new Request.Builder();
        String contentJson = generateContent(params);
        if ("POST".equalsIgnoreCase(reqeustmethod)) {
            // A POST always carries a body, so empty params become "{}", and the same "{}" then
            // enters the signature.
            if (TextUtils.isEmpty(contentJson)) {
                contentJson = "{}";
            }
            builder.url(url)
                    .post(appendBody(contentJson));
        } else if ("DELETE".equalsIgnoreCase(reqeustmethod)) {
            builder.url(url);
            if (params == null) {
                builder.delete();
            } else {
                builder.delete(appendBody(contentJson));
            }
        } else if ("PUT".equalsIgnoreCase(reqeustmethod)) {
            builder.url(url).put(appendBody(contentJson));
        } else if ("GET".equalsIgnoreCase(reqeustmethod)) {
            // GET sends no body and the params are not appended to the URL; the caller must place
            // query values in url.
            builder.url(url).get();
        }

        if (needLogin(params)) {
            // params is non-null here because needLogin returned true, and the signature covers
            // contentJson even when no body is sent.
            setHeaders(builder, url, reqeustmethod.toUpperCase(), contentJson, params.containsKey("need_uid"));
        }
        if (params != null && params.containsKey("locale")) {
            builder.header("locale", (String) params.get("locale"));
        }
        return builder.build();
    }

    private boolean needLogin(Map<String, Object> params) {
        return params != null && params.containsKey("need_login");
    }

    private void setHeaders(Request.Builder builder, String url, String reqeustmethod,
                            String params, boolean isContainUid) {
        if (MachtalkSDKGlobal.isConnected) {
            //构造sign
            int indexEnd = url.indexOf('?');
            if (indexEnd > 0) {
                url = url.substring(0, indexEnd);
            }

            String uid = MachtalkSDKGlobal.user.getOpenId();
            // The timestamp is the local clock shifted by MachtalkSDKGlobal.timestamp, and the
            // same value is sent in the ts header so the server can rebuild the signature.
            String time = String.valueOf(System.currentTimeMillis() + MachtalkSDKGlobal.timestamp);

            url = url.substring(url.indexOf(':') + 3);
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }

            url = url.substring(url.indexOf('/'));
            // The signed string is method + path + body JSON + ts + API key, e.g.
            // "POST/v1/dev{}1700...key", hashed with SHA-1.
            String srcSign = reqeustmethod + url + params + time + MachtalkSDKGlobal.user.getAPIkey();
            String desSign = Util.sha1(srcSign);
            builder.header("ts", time).header("openId", uid == null ? "" : uid).header("sign", desSign);

            if (isContainUid) {
                builder.header("uid", MachtalkSDKGlobal.user.getUid());
            }
        }
    }

    private RequestBody appendBody(String content) {
        Log.i("params:" + content);

        return RequestBody.create(MediaType.parse(APP), content);
    }

    private String generateContent(Map<String, Object> params) {
        if (params == null) {
            return "";
        } else if (params.containsKey("json_string")) {
            // 不需要添加其它
            return (String) params.get("json_string");
        } else {
            JSONObject jsonObject = new JSONObject();
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                // These keys only steer the request, so they are kept out of the body; null values
                // are skipped as well.
                if ("locale".equals(key) || "need_login".equals(key) ||
                        "can_repeat".equals(key) || "need_uid".equals(key)) {
                    continue;
                }
                Object value = params.get(key);
                if (value != null) {
                    try {
                        jsonObject.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returning "" rather than "{}" lets POST substitute "{}" while PUT and DELETE send an
            // empty body.
            return jsonObject.length() > 0 ? jsonObject.toString() : "";
        }
    }

    private void doCallback(final String result, final boolean success, final ICallback callback) {
        if (null != callback) {
            // Posting to mHandler moves every string result off OkHttp's worker thread onto the
            // constructor's Looper thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailed(result);
                    }
                }
            });
        }
    }

    private class MyOkhttpCallback implements Callback {

        private String requestData;
        private String url;
        private ICallback callback;

        public MyOkhttpCallback() {

        }

        public MyOkhttpCallback(String requestData, String url, ICallback callback) {
            this.requestData = requestData;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // The key is removed before the callback runs, so an identical request can be sent
            // again from inside that callback.
            loadingList.remove(requestData);
            Log.e("http 请求失败的原因===：" + e.toString());
            // SocketTimeoutException is tested first, so a timeout is reported as -3003 rather
            // than the generic -3000.
            if (e instanceof SocketTimeoutException) {
                // 判断超时异常
                doCallback("{\"code\":\"-3003\",\"msg\":\"http请求超时\"}", false, callback);
            } else if (e instanceof ConnectException) {
                // 判断连接异常
                doCallback("{\"code\":\"-3004\",\"msg\":\"http连接异常\"}", false, callback);
            } else {
                doCallback("{\"code\":\"-3000\",\"msg\":\"http请求失败\"}", false, callback);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            loadingList.remove(requestData);

            if (response.isSuccessful()) {
                if (response.body() == null) {
                    doCallback("{\"code\":\"-3002\",\"msg\":\"http返回内容为空\"}", false, callback);
                } else {
                    MediaType type = response.body().contentType();
                    if (type == null) {
                        response.body().close();
                        doCallback("{\"code\":\"-3001\",\"msg\":\"http返回内容类型错误\"}", false, callback);
                        Log.i("Response[" + call.request().url().toString()
                                + "]\n服务端未设置contentType，app不能解析此响应");
                    } else {
                        String contentType = response.body().contentType().toString();
                        Log.i("contentType="+contentType);
                        String result;
                        //application/json、text/plain都代表了文本，这里一起处理
                        if (contentType.contains("/json") || contentType.contains("text/plain")) {
                            Log.d("httpProcessor", "onResponse 1");
                            result = response.body().string();
                            doCallback(result, true, callback);
                        } else if (contentType.contains("text/html")) {
                            // The HTML body is read only so it can be logged; the caller gets the
                            // type-error envelope instead.
                            Log.i("返回内容为网页类型, 要求为json，请检查：" + response.body().string());
                            result = null;
                            doCallback("{\"code\":\"-3001\",\"msg\":\"http返回内容类型错误\"}", false, callback);
                        } else {
                            //要求以文件方式显示
                            long fileSize = Math.max(response.body().contentLength(), 0);

                            String fileName = null;
                            String dispositionHeader = response.header("Content-Disposition");
                            Log.i("dispositionHeader="+dispositionHeader);

                            if (contentType.contains("image")) {
                                fileName = url.substring(url.lastIndexOf("/") + 1);
                            } else {
                                if (dispositionHeader != null && dispositionHeader.toLowerCase().contains("filename")) {
                                    //dispositionHeader: attachment; filename*="UTF-8''word%E5%AD%A6%E4%B9%A0%E6%96%87%E4%BB%B6.docx"; filename="word学习文件.docx"
                                    fileName = dispositionHeader.substring(dispositionHeader.lastIndexOf("=")+1).trim();
                                    //去除双引号
                                    if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                                        fileName = fileName.substring(1, fileName.length() - 1);
                                    }
                                } else {
                                    fileName = url.substring(url.lastIndexOf("/") + 1);
                                }
                            }

                            // Strips any directory part the header or URL carries, e.g.
                            // "../../x.txt" becomes "x.txt".
                            fileName = toBaseName(fileName);

                            InputStream is = response.body().byteStream();
                            FileDownload fd = new FileDownload();
                            fd.setFileName(fileName);
                            fd.setFileSize(fileSize);
                            // The body is not closed here, so the stream handed over is still live
                            // and the receiver must read and close it.
                            fd.setInputStream(is);
                            if (callback != null) {
                                // Unlike doCallback, this runs on OkHttp's thread, and a null
                                // callback leaves the stream unread.
                                callback.onSuccess(fd);
                            }
                            result = "fileName:" + fileName + " fileSize=" + fileSize;
                        }

                        Log.i("Response[" + call.request().url().toString() + "]\n" + result);
                    }
                }
            } else {
                Log.i("Response[" + call.request().url().toString() + "]\n" + response.toString());
                if (response.body() != null) {
                    response.body().close();
                }
                // Any non-2xx status maps to -3000; the body is closed first to release the
                // connection.
                doCallback("{\"code\":\"-3000\",\"msg\":\"http请求失败\"}", false, callback);
            }
        }
    }

    public void clearList() {
        // Clears the keys of every instance, so requests still in flight can be sent again, and
        // their later completion removes nothing.
        loadingList.clear();
    }

    private static String toBaseName(String name) {
        // Handles both separators; with neither present, idx is -1 and the whole name is kept.
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(idx + 1);
        if (".".equals(base) || "..".equals(base)) {
            // A bare "." or ".." would name a directory rather than a file, so an empty name is
            // returned instead.
            return "";
        }
        return base;
    }

}
