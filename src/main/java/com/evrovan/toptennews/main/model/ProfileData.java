/*
 * Profile payload filled by Gson and exposed through getters only: nickname, avatar, a float money
 * amount, int gold and disc_cnt counts, and the task menu; it also serves as a TaskInfo.
 */
package com.evrovan.toptennews.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileData implements TaskInfo {
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("money")
    private float money;
    @SerializedName("gold")
    private int gold;
    @SerializedName("disc_cnt")
    private int discCount;
    /**
     * Two-level list: each inner list is built from a JSON array nested inside the menu array.
     */
    @SerializedName("menu")
    private List<List<TaskItem>> menu;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public float getMoney() {
        return money;
    }

    public int getGold() {
        return gold;
    }

    public int getDiscCount() {
        return discCount;
    }

    public List<List<TaskItem>> getMenu() {
        return menu;
    }
}
