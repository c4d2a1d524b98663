/*
 * Holds a page name with boxed start, duration and interval values.
 */
package com.evrovan.plus.model.report;

public class PageRecord {
    public Long interval;
    public String page;
    public Long duration;
    public Long start;
}
