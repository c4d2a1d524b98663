package com.evrovan.passportsdk.share.entity;

import android.app.Activity;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class QQShareObject extends BaseShareObject {
    public Activity activity;
    public IShareManager.ShareType shareType;

    public String title;
    public String summary;
    public String targetUrl;
    //网络图片url，纯图分享时为本地图片路径
    public String imageUrl;
    public String audioUrl;
}
