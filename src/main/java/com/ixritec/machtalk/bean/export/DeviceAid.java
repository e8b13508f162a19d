package com.ixritec.machtalk.bean.export;

import java.util.Map;

/**
 * One attribute of a device model. type 1 number, 2 switch, 5 enum (vs: value -> name);
 * cond 1 condition, 2 action, 3 both.
 */
public class DeviceAid {
    private int aid;
    private String name;
    private int type;
    private int cond;
    private int readOnly;
    private long max;
    private long min;
    private Map<String, String> vs;

    public int getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getCond() {
        return cond;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public long getMax() {
        return max;
    }

    public long getMin() {
        return min;
    }

    public Map<String, String> getVs() {
        return vs;
    }
}
