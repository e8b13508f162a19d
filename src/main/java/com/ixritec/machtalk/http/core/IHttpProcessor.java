package com.ixritec.machtalk.http.core;

import java.util.Map;

/**
 * One method per HTTP verb, and outcomes arrive only through the callback.
 */
public interface IHttpProcessor {
    void get(String paramString, Map<String, Object> params, ICallback callback);

    void post(String paramString, Map<String, Object> params, ICallback callback);

    void put(String paramString, Map<String, Object> paramMap, ICallback callback);

    void delete(String paramString, Map<String, Object> params, ICallback callback);

    void clearList();
}
