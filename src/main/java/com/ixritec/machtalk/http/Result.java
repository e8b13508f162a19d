package com.ixritec.machtalk.http;

/**
 * The cloud's reply envelope {code, msg, data, total}; code 0 is success.
 */
public class Result<T> {
    private int code;
    private T data;
    private int total;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
