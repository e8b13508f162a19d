package com.ixritec.machtalk.http.core;

import java.util.Map;

/**
 * Hands every HTTP call to the processor installed by init.
 */
public class HttpProxy {
    private static final HttpProxy proxy = new HttpProxy();
    private static IHttpProcessor processor = null;

    private HttpProxy() {
    }

    public static void init(IHttpProcessor httpProcessor) {
        processor = httpProcessor;
    }

    public static HttpProxy instance() {
        return proxy;
    }

    public void get(String url, Map<String, Object> params, ICallback callback) {
        processor.get(url, params, callback);
    }

    public void post(String url, Map<String, Object> params, ICallback callback) {
        processor.post(url, params, callback);
    }

    public void put(String url, Map<String, Object> params, ICallback callback) {
        processor.put(url, params, callback);
    }

    public void delete(String url, Map<String, Object> params, ICallback callback) {
        processor.delete(url, params, callback);
    }

    public void clearList() {
        processor.clearList();
    }
}
