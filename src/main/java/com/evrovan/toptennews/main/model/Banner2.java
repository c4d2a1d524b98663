/*
 * Gson-bound banner with an image URL from the img_url key and a link from link, exposed
 * read-only.
 */
package com.evrovan.toptennews.main.model;

import com.google.gson.annotations.SerializedName;

public class Banner2 {
    @SerializedName("img_url")
    private String imgUrl;
    @SerializedName("link")
    private String link;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }
}
