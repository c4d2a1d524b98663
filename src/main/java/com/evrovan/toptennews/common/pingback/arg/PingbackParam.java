/*
 * Pairs a PingbackArg with one value and renders through it; a null arg renders as empty text.
 */
package com.evrovan.toptennews.common.pingback.arg;

public class PingbackParam {
    public PingbackParam(PingbackArg arg, Object value) {
        this.arg = arg;
        this.value = value;
    }

    @Override
    public String toString() {
        return arg == null ? "" : arg.toString(value);
    }

    public PingbackArg arg;
    public Object value;
}
