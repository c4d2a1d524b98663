/*
 * Holds boxed start, duration and interval values plus ActivityItem entries.
 */
package com.evrovan.plus.model.report;

import java.util.List;

public class SessionRecord {
    public Long duration;
    public Long start;
    public Long interval;
    public List<ActivityItem> activities;
}
