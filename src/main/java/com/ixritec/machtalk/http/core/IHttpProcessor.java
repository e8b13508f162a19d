/*
 * Declares what a request processor must offer: four HTTP verbs taking a URL, a parameter map and
 * an ICallback, plus clearList().
 */
package com.ixritec.machtalk.http.core;

import java.util.Map;

public interface IHttpProcessor {
    void get(String url, Map<String, Object> params, ICallback callback);

    void post(String url, Map<String, Object> params, ICallback callback);

    void put(String url, Map<String, Object> params, ICallback callback);

    void delete(String url, Map<String, Object> params, ICallback callback);

    void clearList();
}
