/*
 * Gson model pairing one sid with its comment total.
 */
package com.evrovan.toptennews.comment;

import com.google.gson.annotations.SerializedName;

public class CommentCount {

    @SerializedName("sid")
    public String sid;
    
    @SerializedName("comments")
    public long commentCount;

}
