/*
 * Builds a line of current time, thread and message only for priorities at or above
 * Config.maxRetries; the tag is not part of it.
 */
package com.evrovan.map.loc;

class LogPrinter {
    public void log(int priority, String tag, String info) {
        if (priority >= Config.maxRetries) {
            final StringBuilder sb = new StringBuilder();
            sb.append(LocationUtils.currentTime());
            sb.append(" > [").append(Thread.currentThread()).append("] ");
            sb.append(info);
        }
    }
}
