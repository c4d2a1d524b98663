/*
 * One menu entry parsed by Gson, holding display text, a task id, description, a platform key, an
 * int style, a banner list, a URL and an Action, all read-only through getters.
 */
package com.evrovan.toptennews.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskItem {
    /**
     * The JSON key is name, but the field and its getter call it text.
     */
    @SerializedName("name")
    private String text;
    @SerializedName("task_id")
    private String taskId;
    @SerializedName("desc")
    private String desc;
    @SerializedName("android_key")
    private String androidKey;
    @SerializedName("style")
    private int style;
    /**
     * Null when the JSON has no banners key, since Gson leaves missing fields unset.
     */
    @SerializedName("banners")
    private List<Banner2> banners;
    @SerializedName("face_to_face_url")
    private String faceToFaceUrl;
    @SerializedName("action")
    private Action action;

    public String getText() {
        return text;
    }

    public String getDesc() {
        return desc;
    }

    public Action getAction() {
        return action;
    }

    public int getStyle() {
        return style;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<Banner2> getBanners() {
        return banners;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public String getFaceToFaceUrl() {
        return faceToFaceUrl;
    }
}
