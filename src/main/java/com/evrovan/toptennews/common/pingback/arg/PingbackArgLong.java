/*
 * Renders a Long pingback value as name=value, rejecting an empty name at construction.
 */
package com.evrovan.toptennews.common.pingback.arg;

import android.text.TextUtils;

public class PingbackArgLong extends PingbackArg {

    public PingbackArgLong(String argName) {
        super(argName);
        if (TextUtils.isEmpty(argName)) {
            throw new RuntimeException("PingbackArgInt的ArgName为空");
        }
    }

    @Override
    public String toString(Object value) {
        // A boxed Integer is not widened and throws, so callers must pass a Long; e.g. name ts
        // with 42L gives ts=42.
        if (value == null || !(value instanceof Long)) {
            throw new RuntimeException("pingback中Long类型的参数为空或者不是long");
        }
        long longValue = (long) value;
        return String.format("%s=%d", argName, longValue);
    }
}
