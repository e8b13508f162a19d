package com.garrevan.bean;

/**
 * The MD5 of the find page's cards zip (data of /v1/info/find/cards/{appId}/zip/md5).
 */
public class FindCardsMd5Info {

    private String md5;

    public String getMd5() {
        return md5;
    }
}
