package com.evrovan.passportsdk.share.entity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrovan.passportsdk.share.manager.IShareManager;

import java.util.List;

public class FacebookShareObject extends BaseShareObject {
    public Activity activity;
    public IShareManager.ShareType shareType;

    //webpage
    public String title;
    public String webpageUrl;
    //image, from bitmaps or else from image paths
    public List<Bitmap> bitmaps;
    public List<String> imagePaths;
    //video
    public String videoTitle;
    public String videoDescription;
    public List<String> localVideoPaths;
}
