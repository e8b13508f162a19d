/*
 * Sends BaseRequest objects through one shared OkHttp client, either on OkHttp's threads
 * (requestAsync) or on the caller's thread (requestSync), and routes every outcome back into the
 * request's handle, fail or timeout callbacks. Both entry points first reject login-requiring
 * requests while unconnected, then drop duplicates: the URL plus body is the key in a synchronized
 * in-flight list, held until the call ends. buildRequest chooses the HTTP method and body type,
 * and setHeaders adds signing, locale and caller headers. getResponse splits on content type: text
 * and JSON go to handle as strings, HTML gives handle(null), and anything else is streamed to a
 * file named from Content-Disposition or the URL.
 */
package com.garrevan.base.util;

import android.support.annotation.NonNull;

import com.garrevan.base.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.request.GalanzMallLoginRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class OkHttpUtil {

    private static final String TAG = OkHttpUtil.class.getSimpleName();
    /**
     * Reassigned in buildRequest for every request; the body type depends on the target host.
     */
    private static MediaType MEDIA_TYPE_APP = MediaType.parse("application/octet-stream");
    /**
     * Keys of requests in flight, used by both send methods to refuse duplicates.
     */
    private static List<String> loadingList = Collections.synchronizedList(new ArrayList<String>());
    private OkHttpClient mHttpClient;
    /**
     * Incremented for each sent request; the "[serial]" log prefix ties a request's Load line to
     * its Resp line.
     */
    public static int serial = 0;
    /**
     * Eager singleton, so the client and its cache are set up when the class initializes.
     */
    private static OkHttpUtil mInstance = new OkHttpUtil();

    private OkHttpUtil(){
        // 10 * 1024 * 1024 = 10485760 bytes of HTTP response cache under the log path.
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        File cacheDirectory = new File(Constant.LOG_PATH + "/cache");
        Cache cache = new Cache(cacheDirectory, cacheSize);

        mHttpClient = new OkHttpClient();
        // Connect and read time out after 10 s, writes after 30 s.
        OkHttpClient.Builder builder = mHttpClient.newBuilder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        builder.cache(cache);
        // The rebuilt client replaces the default one so the timeouts and cache take effect.
        mHttpClient = builder.build();
    }

    public static OkHttpUtil getInstance(){
        return mInstance;
    }

    /**
     * Keeps only the text after the last slash or backslash, e.g. "a/b\\c.bin" gives "c.bin";
     * null, empty, "." and ".." give null, which the caller treats as no name ("dir/" gives "" and
     * so null).
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    /** 未连接服务器时直接返回失败: a login request is not sent while the cloud is not connected. */
    private static boolean failIfUnconnected(BaseRequest requestParam) {
        // Logout requests are exempt so they proceed offline; fail() is called at once and true
        // tells the caller to stop.
        if (requestParam.isNeedLogin() && !Global.isConnected && !"LogoutRequest".equals(requestParam.getClass().getSimpleName())) {
            requestParam.fail(Util.getString(R.string.tip_server_unconnect));
            return true;
        }
        return false;
    }

    /**
     * Builds a URL-encoded form from the map; a null map gives an empty form.
     */
    private RequestBody builderFormData(Map<String, String> params){
        RequestBody responseBody;
        FormBody.Builder builder = new FormBody.Builder();
        if(params!=null){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        responseBody = builder.build();
        return responseBody;
    }

    /**
     * Synchronized because it writes the shared static MEDIA_TYPE_APP and then reads it to build
     * the body.
     */
    private synchronized Request buildRequest(BaseRequest param, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(param.getUrl());
        String method = param.getMethod();
        // A null content becomes an empty body for POST and PUT.
        String content = param.getContent() == null ? "" : param.getContent();
        // URLs containing this host get an octet-stream body type; all others get JSON.
        if (param.getUrl().contains("newapi.devicecloud.example")){
            MEDIA_TYPE_APP = MediaType.parse("application/octet-stream");
        }else {
            MEDIA_TYPE_APP = MediaType.parse("application/json");
        }
        Log.i(TAG, "params=" + content);
        if ("POST".equalsIgnoreCase(method)) {
            // The form-login request type posts its parameter map as form fields instead of the
            // content string.
            if(param instanceof GalanzMallLoginRequest){
                RequestBody body = builderFormData(((GalanzMallLoginRequest)param).getParams());
                builder.post(body);
            }else {
                builder.post(RequestBody.create(MEDIA_TYPE_APP, content));
            }
        } else if ("DELETE".equalsIgnoreCase(method)) {
            // DELETE carries a body only when the request has content.
            if (param.getContent() == null) {
                builder.delete();
            }else {
                builder.delete(RequestBody.create(MEDIA_TYPE_APP, content));
            }
        } else if ("PUT".equalsIgnoreCase(method)) {
            builder.put(RequestBody.create(MEDIA_TYPE_APP, content));
        } else if ("GET".equalsIgnoreCase(method)) {
            builder.get();
        }
        // The content string is passed on so it can go into the request signature.
        setHeaders(builder, param, headers, content);
        return builder.build();
    }


    private void setHeaders(Request.Builder builder, BaseRequest requestParam, Map<String, String> headers, String params){

        // Only login-requiring requests get auth headers; ts is the current epoch time in
        // milliseconds, the same value that is fed into the hash.
        if (requestParam.isNeedLogin()) {
            String afterMd5;
            String time = String.valueOf(new Date().getTime());
            builder.header("ts", time);
            // Device users send their id and a 32-character MD5 of device key plus ts.
            if (Global.isDeviceUser) {
                afterMd5 = Util.md5(Global.deviceUser.getKey() + time, 32);
                builder.header("did", Global.deviceUser.getId());
                builder.header("key", afterMd5);
            } else {
                // For this host a user sends uid and an MD5 of API key plus ts.
                if (requestParam.getUrl().contains("newapi.devicecloud.example")){
                    afterMd5 = Util.md5(Global.user.getAPIkey() + time, 32);
                    builder.header("uid", Global.user.getUid());
                    builder.header("key", afterMd5);
                }else {
                    builder.header("openId", Global.user.getUid() == null ? "" : Global.user.getUid());
                    String requestUrl = requestParam.getUrl();
                    requestUrl = requestUrl.substring(requestUrl.indexOf(':') + 3);
                    if (requestUrl.contains("?")){
                        requestUrl = requestUrl.substring(0, requestUrl.indexOf("?"));
                    }
                    String srcSign = requestParam.getMethod() + requestUrl.substring(requestUrl.indexOf('/')) + params + time + Global.user.getAPIkey();
                    String desSign = com.ixritec.machtalk.util.Util.sha1(srcSign);
                    builder.header("sign", desSign);
                }
            }
        }

        // Locale is sent only when the request asks for it and multi-language support is not
        // turned off.
        if (requestParam.isLocale() && !Global.notSupportMultiLan) {
            builder.header("locale", Global.locale().toString());
        }

        // Caller headers come last, and header() replaces existing values, so they override
        // same-named headers set above.
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * 异步发送获取
     */
    public void requestAsync(final BaseRequest param) {
        // Dedupe key: URL followed by body; two requests equal in both count as duplicates.
        final String data = param.getContent() == null ? param.getUrl() : param.getUrl() + param.getContent();
        // The offline check runs before the key is registered, so a rejected request leaves no
        // entry behind.
        if (failIfUnconnected(param)) {
            return;
        }
        // The check and add share one lock so two threads cannot both register the same key; a
        // duplicate returns without calling any of the request's callbacks.
        synchronized (loadingList) {
            if (loadingList.contains(data)) {
                Log.w(TAG, data + ":正在发送中，不要重复发送");
                return;
            }
            loadingList.add(data);
        }
        param.setSerial(serial++);
        Log.i(TAG, "[" + param.getSerial() + "]Load " + param.getMethod() + " url:" + param.getUrl());
        // No extra headers for async calls, only auth and locale.
        Request request = buildRequest(param, null);
        Log.i(TAG, "headers=" + request.headers().toString());
        final String requestKey = data;
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // Each callback removes the key first, so the request can be sent again from
                // inside its own callback; an IOException is reported as timeout().
                loadingList.remove(requestKey);
                param.timeout();
                Log.i(TAG,"[" + param.getSerial() + "]Resp:无法连接到服务器，请检查网络及服务是否正常");
            }

            @Override public void onResponse(@NonNull Call call, Response response) throws IOException {
                loadingList.remove(requestKey);
                getResponse(response, param);
            }
        });
    }

    /**
     * 同步发送获取
     */
    public void requestSync(BaseRequest param, Map<String, String> headers) {
        // Same key scheme and shared list as requestAsync, so a sync and an async call with the
        // same key exclude each other.
        String data = param.getContent() == null ? param.getUrl() : param.getUrl() + param.getContent();
        if (failIfUnconnected(param)) {
            return;
        }
        synchronized (loadingList) {
            if (loadingList.contains(data)) {
                Log.w(TAG, data + ":正在发送中，不要重复发送");
                return;
            }
            loadingList.add(data);
        }
        try {
            param.setSerial(serial++);
            Log.i(TAG, "[" + param.getSerial() + "]Load " + param.getMethod() + " url:" + param.getUrl());
            Request request = buildRequest(param, headers);
            Log.i(TAG, "headers=" + request.headers().toString());

            // Blocks the calling thread until the response arrives, so this belongs off Android's
            // main thread.
            Response response = mHttpClient.newCall(request).execute();
            getResponse(response, param);
        } catch (Exception e) {
            Log.e(TAG, "requestSync Exception:" + e.getMessage());
            param.timeout();
        }finally {
            // The key is released whatever the outcome.
            loadingList.remove(data);
        }
    }

    /**
     * 数据解析处理
     *
     * @throws IOException
     */
    private void getResponse(Response response, BaseRequest request) throws IOException {
        // A response without a content type is closed and reported as a failure.
        MediaType mediaType = response.body().contentType();
        if (mediaType == null) {
            Log.e(TAG, "[" + request.getSerial() + "]Resp:no contentType from server");
            response.close();
            request.fail("no content type from server");
            return;
        }
        String contentType = mediaType.toString();
        Log.i(TAG, "contentType=" + contentType);
        // Any type containing "text" or "/json" counts as text; HTML is split out next.
        if (contentType.contains("text") || contentType.contains("/json")) {
            //文本或json类型
            if (!contentType.contains("text/html")) {
                if (response.body() == null) {
                    request.fail("no response body from server");
                    return;
                }
                //返回信息
                String respContent = response.body().string();
                // string() reads the whole body; a JSONException from handle is turned into fail.
                Log.i(TAG, "[" + request.getSerial() + "]Resp:" + respContent);
                try {
                    request.handle(respContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    request.fail("invalid response from server");
                }
            }else{
                Log.e(TAG, "[" + request.getSerial() + "]Resp:返回内容为网页类型.");
                response.close();
                try {
                    // An HTML reply is passed on as handle(null); a JSONException there is only
                    // printed.
                    request.handle(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //文件类型，需下载保存文件
            String fileName = null;
            // contentLength() is -1 when unknown, so fileSize is then 0; the value is passed to
            // writeSdcardFile.
            long fileSize = response.body().contentLength() + 1;
            String dispositionHeader = response.header("Content-Disposition");
            Log.i(TAG, "dispositionHeader="+dispositionHeader);
            if (dispositionHeader != null) {
                if (dispositionHeader.toLowerCase(Global.locale()).contains("filename")) {
                    // Takes the text after the last '=' and strips surrounding quotes:
                    // 'attachment; filename="a.bin"' gives a.bin. A header without "filename"
                    // leaves the name null.
                    fileName = dispositionHeader.substring(dispositionHeader.lastIndexOf("=") + 1).trim();
                    if (fileName.startsWith("\"") && fileName.endsWith("\"")){
                        fileName = fileName.substring(1, fileName.length() - 1); //去掉首尾引号
                    }
                }
            } else {
                // Without the header, the last URL segment is used, including any query string.
                fileName = request.getUrl().substring(request.getUrl().lastIndexOf("/") + 1);
            }
            // Only the last path segment of the result is used as the file name.
            fileName = baseFileName(Util.getSimpleNameOfPic(fileName));
            InputStream is = response.body().byteStream();

            //判断文件是否存在，如果存在，不再读流
            if (request.isSkipIfCached() && FileUtil.sdcardFileExist(request.getPath(), fileName)) {
                Log.i(TAG, "[" + request.getSerial() + "]Resp:文件" + fileName + "存在无需下载.");
                is.close();
                try {
                    request.handle("{\"fileName\":\"" + fileName + "\"}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (fileName != null) {
                    try {
                        // getSave() of 0 writes under the request's path on the SD card with the
                        // size above; any other value writes to flash storage.
                        if (request.getSave() == 0) {
                            request.setFileName(fileName);
                            FileUtil.writeSdcardFile(fileSize, is, request);
                        } else {
                            FileUtil.writeFlashFile(fileName, is);
                        }
                        //返回信息
                        request.handle("{\"fileName\":\"" + fileName + "\"}");
                        Log.i(TAG, "[" + request.getSerial() + "]Resp:文件" + fileName + "下载成功.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "writeSdcardFile error:"+e.getMessage());
                        // The partial file is deleted from the request's path and a
                        // server-unconnected message is reported.
                        FileUtil.deleteSdcardFile(request.getPath(), fileName);
                        request.fail(Util.getString(R.string.tip_server_unconnect));
                    }
                } else {
                    // A file-type response without a usable name is reported as a failure.
                    request.fail("HTTP响应为文件类型，但未返回文件名称.");
                    Log.i(TAG, "[" + request.getSerial() + "]Resp:HTTP响应为文件类型，但未返回文件名称.");
                }
                // The stream is closed after the write or the failure.
                is.close();
            }
        }

    }

}
