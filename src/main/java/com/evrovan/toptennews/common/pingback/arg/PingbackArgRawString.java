/*
 * Passes a String through verbatim, with no name and no URL encoding, so the caller supplies
 * preformatted text.
 */
package com.evrovan.toptennews.common.pingback.arg;

public class PingbackArgRawString extends PingbackArg {

    public PingbackArgRawString() {
        super("");
    }

    @Override
    public String toString(Object value) {
        // Null renders as empty text.
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        throw new RuntimeException("PingbackArgRawString的Value必须是String类型");
    }
}
