package com.garrevan.bean;

/**
 * An information article (data of /v1/info/content/{id}); content is html.
 */
public class InformationDetail {

    private String title;
    private String content;

    public String getContent() {
        return content;
    }
}
