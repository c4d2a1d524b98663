/*
 * Gson model for one image entry, pairing its image URL (img_url) with its source URL (src_url).
 */
package com.evrovan.toptennews.main;

import com.google.gson.annotations.SerializedName;

public class ImageItem {
    @SerializedName("img_url")
    private String imgUrl;

    @SerializedName("src_url")
    private String srcUrl;

    public String getImgUrl() { return imgUrl; }
    public String getSrcUrl() { return srcUrl; }
}
