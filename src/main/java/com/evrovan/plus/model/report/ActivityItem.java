/*
 * Pairs a name with a long duration, both set by its constructor.
 */
package com.evrovan.plus.model.report;

public class ActivityItem {
    public String name;
    public long duration;

    public ActivityItem(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
