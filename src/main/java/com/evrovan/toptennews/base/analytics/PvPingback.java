package com.evrovan.toptennews.base.analytics;

// PV pingback
public class PvPingback extends Pingback<PvPingback> {
    /**
     * Both constructors send the same fixed PV endpoint and product id; this one keeps the
     * realtime default set by Pingback.
     */
    public PvPingback(EventType pingbackId, Object... items) {
        super("https://pingback.example/pv.gif?uigs_productid=personalized_news_reader_android&", pingbackId, true, items);
    }
    public PvPingback(boolean realtime, EventType pingbackId, Object... items) {
        // realtime is passed on in place of the default true.
        super("https://pingback.example/pv.gif?uigs_productid=personalized_news_reader_android&", pingbackId, realtime, items);
    }
}
