/*
 * A public-field holder for one WeChat share request. shareType selects the kind, and the field
 * groups marked text, Image, music, video, webpage, app and emoji match the SHARE_TO_WECHAT
 * ShareType values.
 */
package com.evrovan.passportsdk.share.entity;

import android.graphics.Bitmap;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class WeChatShareObject extends BaseShareObject {
    public boolean scene;
    public IShareManager.ShareType shareType;
    //text
    public String text;
    //Image
    public byte[] thumbByte;
    public Bitmap imageBmp;
    public String imageLocalPath;
    //music
    public String musicUrl;
    //video
    public String videoUrl;
    //webpage
    public String webpageUrl;
    public String description;
    public String title;
    //app
    public String extInfo;
    public byte[] appFileData;
    public String appLocalFilePath;
    //emoji
    public byte[] emojiData;
    public String emojiPath;
}
