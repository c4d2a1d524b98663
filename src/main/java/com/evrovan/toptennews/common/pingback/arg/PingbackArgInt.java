/*
 * Renders an Integer pingback value as name=value, rejecting an empty name at construction.
 */
package com.evrovan.toptennews.common.pingback.arg;

import android.text.TextUtils;

public class PingbackArgInt extends PingbackArg {

    public PingbackArgInt(String argName) {
        super(argName);
        if (TextUtils.isEmpty(argName)) {
            throw new RuntimeException("PingbackArgInt的ArgName为空");
        }
    }

    @Override
    public String toString(Object value) {
        // Only a boxed Integer is accepted, and a Long or null throws; e.g. name cnt with value 5
        // gives cnt=5.
        if (value == null || !(value instanceof Integer)) {
            throw new RuntimeException("pingback中Int类型的参数为空或者不是int");
        }
        int intValue = (int) value;
        return String.format("%s=%d", argName, intValue);
    }
}
