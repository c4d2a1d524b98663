/*
 * Gson-bound pair of strings, a command and its target, read from the JSON keys command and
 * target.
 */
package com.evrovan.toptennews.main.model;

import com.google.gson.annotations.SerializedName;

public class Action {
    @SerializedName("command")
    private String command;
    @SerializedName("target")
    private String target;

    public String getCommand() {
        return command;
    }

    public String getTarget() {
        return target;
    }
}
