/*
 * Renders an optional String value as name=value, URL-encoding it as UTF-8 through
 * StringUtils.urlEncode.
 */
package com.evrovan.toptennews.common.pingback.arg;

import android.text.TextUtils;

import com.evrovan.toptennews.utils.StringUtils;

public class PingbackArgString extends PingbackArg {

    public PingbackArgString(String argName) {
        super(argName);
        if (TextUtils.isEmpty(argName)) {
            throw new RuntimeException("PingbackArgString的ArgName为空");
        }
    }

    @Override
    public String toString(Object value) {
        // Null is allowed; any other non-String type throws.
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("PingbackArgString的Value必须为String类型");
        }

        String stringValue = (String) value;
        // Null and empty both render as the bare name with an equals sign, e.g. q=.
        if (TextUtils.isEmpty(stringValue)) {
            return argName + "=";
        }
        return String.format("%s=%s", argName,
                StringUtils.urlEncode(stringValue, "utf-8"));
    }
}
