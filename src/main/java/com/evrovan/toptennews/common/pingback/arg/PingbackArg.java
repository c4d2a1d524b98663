/*
 * Base for named pingback arguments that render a value as query-string text.
 */
package com.evrovan.toptennews.common.pingback.arg;

public abstract class PingbackArg {

    public String argName;

    public PingbackArg(String argName) {
        this.argName = argName;
    }

    public abstract String toString(Object obj);
}
