/*
 * Gson model for the startup config's activity entry: an image URL, a source URL, and a boxed show
 * flag that stays null when the key is absent.
 */
package com.evrovan.toptennews.welcome.startup;

import com.google.gson.annotations.SerializedName;

public class SplashData {

    @SerializedName("img_url")
    private String imageUrl;
    @SerializedName("src_url")
    private String srcUrl;
    @SerializedName("is_show")
    private Boolean isShow;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public Boolean getIsShow() {
        return isShow;
    }
}
