/*
 * Gson model for a reward reply: a status string plus gold and extra gold; absent keys leave
 * status null and the counts 0.
 */
package com.evrovan.toptennews.gold;

import com.google.gson.annotations.SerializedName;

public class RewardResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("gold")
    private int gold;

    @SerializedName("extra_gold")
    private int extraGold;

    public String getStatus() {
        return status;
    }

    public int getGold() {
        return gold;
    }

    public int getExtraGold() {
        return extraGold;
    }

}
