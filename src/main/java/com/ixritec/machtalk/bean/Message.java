package com.ixritec.machtalk.bean;

/**
 * Common state of a queued message: target and source ids, send and response flags, and the time
 * the 10 s reply timeout counts from.
 */
public abstract class Message {
    protected String to;
    protected String from;
    protected long time;
    protected boolean isSend;
    protected boolean needResponse = true;
    protected boolean isWan;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    public void setWan(boolean isWan) {
        this.isWan = isWan;
    }

    /**
     * Handles a binary reply (options and decrypted payload).
     */
    public boolean handle(byte[] opt, byte[] data) {
        return true;
    }

    public void timeout() {
    }
}
