package com.ixritec.machtalk.bean.export;

import java.util.List;

/**
 * A device group on the cloud. pid -1 means none, and is then left out of requests.
 */
public class Group {
    private int id;
    private String name;
    private String icon;
    private int pid = -1;
    private List<String> dids;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public int getPid() {
        return pid;
    }

    public List<String> getDids() {
        return dids;
    }

    public void setDids(List<String> dids) {
        this.dids = dids;
    }
}
