/*
 * A public-field holder for one Weibo share request. shareType selects the kind, activity is the
 * host screen, and the remaining fields carry the text, image, media and link content.
 */
package com.evrovan.passportsdk.share.entity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class WeiboShareObject extends BaseShareObject {
	public IShareManager.ShareType shareType;
	public Activity activity;
	public String defaultText;

	public String text;
	public Bitmap thumbBmp;
	public Bitmap imageBmp;
	public String imagePath;

	public String title;
	public String description;
	public String dataUrl;
	public String dataHdUrl;
	public String videoUrl;
	public String musicUrl;
	public String webpageUrl;

	/**
	 * Keeps 10 unless the caller sets another value.
	 */
	public int duration = 10;

}
