package com.ixritec.machtalk.bean.export;

/**
 * The cloud's clock, ms since the epoch.
 */
public class ServerTime {
    private long ts;

    public long getTs() {
        return ts;
    }
}
