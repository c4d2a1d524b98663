/*
 * Gson model for an image configuration, holding a version string, a period and a list of image
 * entries.
 */
package com.evrovan.toptennews.main;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageConfig {
    @SerializedName("version")
    private String version;

    @SerializedName("period")
    private int period;

    @SerializedName("imgs")
    private List<ImageItem> imgs;

    public String getVersion() { return version; }
    /**
     * The period is stored as an int and widened to long on return.
     */
    public long getPeriod() { return period; }
    public List<ImageItem> getImgs() { return imgs; }
}
