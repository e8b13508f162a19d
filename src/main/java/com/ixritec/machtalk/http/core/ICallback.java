package com.ixritec.machtalk.http.core;

/**
 * Result sink of an HTTP call: a text reply, a file reply, or a failure given as a JSON string
 * such as {"code":"-3000","msg":...}.
 */
public interface ICallback {
    void onSuccess(String response);

    void onSuccess(FileDownload fileDownload);

    void onFailed(String result);
}
