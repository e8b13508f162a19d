package com.ixritec.machtalk.bean.export;

/**
 * An official message: its title and HTML content.
 */
public class OfficialDetail {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
