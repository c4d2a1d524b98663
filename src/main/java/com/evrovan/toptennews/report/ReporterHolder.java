/*
 * Creates one ReporterImpl on the first getReporter call, using double-checked locking on the
 * volatile field so every thread gets the same instance.
 */
package com.evrovan.toptennews.report;

public class ReporterHolder {
    private static volatile Reporter reporter = null;

    private ReporterHolder() {
    }

    public static Reporter getReporter() {
        if (reporter == null) {
            synchronized(ReporterHolder.class) {
                if (reporter == null) {
                    reporter = new ReporterImpl();
                }
            }
        }
        return reporter;
    }
}
