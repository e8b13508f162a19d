package com.ixritec.machtalk.bean.export;

/**
 * Result type for replies read by hand: HttpCallback gives it the whole response text.
 */
public class Custom {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
