/*
 * Gson model holding one URL read from the JSON key src_url.
 */
package com.evrovan.toptennews.welcome.startup;

import com.google.gson.annotations.SerializedName;

public class ImageSource {
    @SerializedName("src_url")
    private String srcUrl;

    public String getSrcUrl() {
        return srcUrl;
    }
}
