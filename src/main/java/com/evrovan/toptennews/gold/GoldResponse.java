/*
 * Gson model holding base gold and extra gold from a reply; a missing key leaves its field at 0.
 */
package com.evrovan.toptennews.gold;

import com.google.gson.annotations.SerializedName;

public class GoldResponse {

    @SerializedName("gold")
    private int gold;
    @SerializedName("extra_gold")
    private int extraGold;

    public int getGold() {
        return gold;
    }

    public int getExtraGold() {
        return extraGold;
    }

}
