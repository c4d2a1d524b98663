/*
 * Plain data holder for a crash record with counts, device, thread, logcat and trace fields, all
 * public.
 */
package com.evrovan.plus.model.report;

import java.util.Map;

public class CrashReport2 {
    public Map<Long, Long> counts;
    public String appVer;
    public String thread;
    public Map<String, ?> device;
    public Long ts;
    public String logcat;
    public String name;
    public String id;
    public Map<String, ?> traces;
}
