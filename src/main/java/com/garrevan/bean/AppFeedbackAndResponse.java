package com.garrevan.bean;

/**
 * An opinion the user sent about the app, with the reply to it (list of /v1/app/feedback/{appId}/list).
 */
public class AppFeedbackAndResponse {

    private String content;
    private String contact;
    private String createTime;
    private String reply;
}
