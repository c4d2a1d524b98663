/*
 * Top-level Gson model of the fetched tab configuration, holding an activityData SplashData entry
 * and a taskData ImageSource entry.
 */
package com.evrovan.toptennews.welcome.startup;

import com.google.gson.annotations.SerializedName;

public class StartupConfig {

    @SerializedName("activityData")
    private SplashData activityData;
    @SerializedName("taskData")
    private ImageSource taskData;

    public SplashData getActivityData() {
        return activityData;
    }

    public ImageSource getTaskData() {
        return taskData;
    }
}
