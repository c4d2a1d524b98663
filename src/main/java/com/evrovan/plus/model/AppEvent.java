package com.evrovan.plus.model;

/**
 * One reported event: its kind (6 is a crash), when it happened, the app version it came from and
 * the record itself, serialised by Gson as it is.
 */
public class AppEvent {
    public int type;
    public long ts;
    public String appVer;
    public Object data;

    public AppEvent(int type, long ts, String appVer, Object data) {
        this.type = type;
        this.ts = ts;
        this.appVer = appVer;
        this.data = data;
    }
}
