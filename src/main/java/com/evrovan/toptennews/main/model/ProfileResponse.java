/*
 * Top-level profile reply parsed by Gson: has_msg and has_new_task as int flags, and the
 * ProfileData under data.
 */
package com.evrovan.toptennews.main.model;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse {
    @SerializedName("has_msg")
    private int hasMsg;
    @SerializedName("has_new_task")
    private int hasNewTask;
    @SerializedName("data")
    private ProfileData data;

    public int getHasMsg() {
        return hasMsg;
    }

    public int getHasNewTask() {
        return hasNewTask;
    }

    public ProfileData getData() {
        return data;
    }
}
