/*
 * Adds a timeout to a ServerPush so that a natural sort orders addresses from the smallest timeout
 * to the largest.
 */
package com.evrovan.udp.push.packet;

/**
 * sorted sever 数据
 */

public class SortedServerPush extends ServerPush implements Comparable{

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for any other type.
        return compare((SortedServerPush) another);
    }
    private long timeout;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns -1, 0 or 1 by timeout, and a null argument sorts first; e.g. timeouts 200 against
     * 500 return -1.
     */
    public int compare(SortedServerPush lhs) {
        int result = 1;
        if (lhs == null) {
            return result;
        }
        if (this == lhs) {
            return 0;
        }
        if (this.getTimeout() < lhs.getTimeout()) {
            result = -1;
        } else if (this.getTimeout() > lhs.getTimeout()) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
