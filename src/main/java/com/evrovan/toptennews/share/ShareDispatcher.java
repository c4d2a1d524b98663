/*
 * Routes a built ShareContent2 to the Weibo, WeChat or QQ SDK manager chosen by the which index,
 * copying its fields into each provider's share object. share() is the single entry point: it
 * picks a platform method, and the WeChat and QQ paths then branch on the content type (0 webpage,
 * 1 image, 2 text) to choose the SDK share type. Each of the three managers is created on first
 * use from ShareManagerFactory with the application context, then reused by the single
 * process-wide instance. Exceptions inside the platform methods are caught and dropped, so share()
 * returns normally even when an SDK call throws.
 */
package com.evrovan.toptennews.share;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.toptennews.main.SharePaths;

import java.io.File;

public class ShareDispatcher {
    private Context appContext;
    private IShareManager weiboShareManager;
    private IShareManager wechatShareManager;
    private IShareManager qqShareManager;

    /**
     * Process-wide instance, created by the first getInstance call and never replaced.
     */
    private static ShareDispatcher instance = null;

    public static ShareDispatcher getInstance(Context context) {
        // The context matters only on the first call; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new ShareDispatcher(context);
        }
        return instance;
    }

    private ShareDispatcher(Context context) {
        // Keeps the application context rather than the caller's, since the singleton outlives any
        // single screen.
        appContext = context.getApplicationContext();
    }

    // which: 0 Weibo, 1 WeChat session, 2 WeChat timeline, 3 QQ, 4 Qzone
    public void share(int which, ShareContent2 content, IResponseUIListener callback) {
        // Indexes outside 0 to 4 do nothing. Exceptions from any platform are swallowed, so the
        // caller gets no error from this method.
        switch (which) {
            case 0:
                try {
                    shareToWeibo(content, callback);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    shareToWechatSession(content, callback);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    shareToWechatTimeline(content, callback);
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    shareToQq(content, callback);
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    shareToQzone(content, callback);
                } catch (Exception e) {
                }
                break;
        }
    }

    private void shareToWeibo(ShareContent2 content, IResponseUIListener callback){
        WeiboShareObject shareObject = new WeiboShareObject();
        // Weibo always shares as a webpage, whatever the content type, so image content from
        // createImageShare goes out with only imageBmp filled.
        shareObject.shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE;
        shareObject.activity = content.getActivity();
        shareObject.text = content.getText();
        shareObject.title = content.getTitle();
        shareObject.description = content.getDescription();
        shareObject.webpageUrl = content.getWebpageUrl();
        shareObject.imageBmp = content.getImageBmp();
        shareObject.thumbBmp = content.getThumbBmp();

        // The Weibo manager is built once with the app id, redirect URL and requested scopes, then
        // cached in the field.
        if (weiboShareManager==null) {
            AppidObject appidObject = new AppidObject();
            appidObject.appid = "YOUR_WEIBO_APP_ID";
            appidObject.redirectUrl = "https://api.weibo.com/oauth2/default.html";
            appidObject.scope = "allemail,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

            weiboShareManager = ShareManagerFactory.getInstance(appContext)
                    .createShareManager(appidObject, ShareManagerFactory.ProviderType.WEIBO);
        }

        weiboShareManager.share(shareObject, callback);
    }

    private void shareToWechatSession(ShareContent2 content, IResponseUIListener callback) {
        shareToWechatByType(content, false, callback);
    }

    private void shareToWechatTimeline(ShareContent2 content, IResponseUIListener callback) {
        shareToWechatByType(content, true, callback);
    }

    private void shareImageToWechat(ShareContent2 content, boolean isTimeline, IResponseUIListener callback) {
        WeChatShareObject shareObject = new WeChatShareObject();
        shareObject.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_IMAGE;
        // scene is true for the timeline and false for a one-to-one session, as set by the two
        // wrappers above.
        shareObject.scene = isTimeline;
        shareObject.imageBmp = content.getImageBmp();
        shareObject.thumbByte = content.getThumbByte();
        // All three WeChat methods share one cached manager, so whichever runs first creates it.
        if (wechatShareManager == null) {
            AppidObject appidObject = new AppidObject();
            appidObject.appid = "YOUR_WECHAT_APP_ID";

            wechatShareManager = ShareManagerFactory.getInstance(appContext)
                    .createShareManager(appidObject, ShareManagerFactory.ProviderType.WECHAT);
        }
        wechatShareManager.share(shareObject, callback);
    }

    private void shareTextToWechat(ShareContent2 content, boolean isTimeline, IResponseUIListener callback) {
        WeChatShareObject shareObject = new WeChatShareObject();
        shareObject.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_TEXT;
        shareObject.scene = isTimeline;
        shareObject.text = content.getText();
        shareObject.description = content.getDescription();
        if (wechatShareManager == null) {
            AppidObject appidObject = new AppidObject();
            appidObject.appid = "YOUR_WECHAT_APP_ID";
            wechatShareManager = ShareManagerFactory.getInstance(appContext)
                    .createShareManager(appidObject, ShareManagerFactory.ProviderType.WECHAT);
        }
        wechatShareManager.share(shareObject, callback);
    }

    private void shareWebpageToWechat(ShareContent2 content, boolean isTimeline, IResponseUIListener callback) {
        WeChatShareObject shareObject = new WeChatShareObject();
        shareObject.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE;
        shareObject.title = content.getTitle();
        shareObject.webpageUrl = content.getWebpageUrl();
        shareObject.scene = isTimeline;
        shareObject.description = content.getDescription();
        shareObject.thumbByte = content.getThumbByte();
        if (wechatShareManager == null) {
            AppidObject appidObject = new AppidObject();
            appidObject.appid = "YOUR_WECHAT_APP_ID";
            wechatShareManager = ShareManagerFactory.getInstance(appContext)
                    .createShareManager(appidObject, ShareManagerFactory.ProviderType.WECHAT);
        }
        wechatShareManager.share(shareObject, callback);
    }

    // content type: 0 webpage, 1 image, 2 text
    private void shareToWechatByType(ShareContent2 content, boolean isTimeline, IResponseUIListener callback) {
        // Type 0 is the default, so content whose type was never set is sent as a webpage; any
        // other type value sends nothing.
        if (content.getType() == 0) {
            shareWebpageToWechat(content, isTimeline, callback);
        } else if (content.getType() == 1) {
            shareImageToWechat(content, isTimeline, callback);
        } else if (content.getType() == 2) {
            shareTextToWechat(content, isTimeline, callback);
        }
    }

    private void shareToQq(ShareContent2 content, IResponseUIListener callback) {
        // QQ handles only webpage content (sent as image-text) and image content; text content
        // (type 2) is not sent.
        if (content.getType() == 0) {
            shareToQqPlatform(content, IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT, callback);
        } else if (content.getType() == 1) {
            shareToQqPlatform(content, IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE, callback);
        }
    }

    private void shareToQzone(ShareContent2 content, IResponseUIListener callback) {
        // Qzone always uses the image-text share type, whatever the content type.
        shareToQqPlatform(content, IShareManager.ShareType.SHARE_TO_QZONE_TYPE_IMAGE_TEXT, callback);
    }

    private void shareToQqPlatform(ShareContent2 content, IShareManager.ShareType type, IResponseUIListener callback) {
        try {
            QQShareObject qqShareObject = new QQShareObject();
            qqShareObject.title = content.getTitle();
            qqShareObject.summary = content.getSummary();
            qqShareObject.shareType = type;
            qqShareObject.activity = content.getActivity();
            qqShareObject.targetUrl = content.getTargetUrl();
            if (content.getType() == 0) {
                // Webpage shares without an image URL fall back to a fixed hosted icon.
                qqShareObject.imageUrl = TextUtils.isEmpty(content.getImageUrl())?
                        "http://static.example/pic/appshare/share_icon.png":content.getImageUrl();
            } else if (content.getType() == 1) {
                // Image shares point the SDK at a fixed file in the share cache directory rather
                // than at the content's bitmap, so the picture must be at that path for the share
                // to carry it.
                File imageCacheFile = new File(SharePaths.SHARE_CACHE_DIR, "qq_share_picture");
                if (imageCacheFile != null)
                    qqShareObject.imageUrl = imageCacheFile.getAbsolutePath();
            } else if (content.getType() == 2) {
                // text shares set no image
            }
            // Built once and then reused; any Throwable from building or sharing is caught below
            // and dropped.
            if (qqShareManager == null) {
                AppidObject appidObject = new AppidObject();
                appidObject.appid = "YOUR_QQ_APP_ID";
                qqShareManager = ShareManagerFactory.getInstance(appContext)
                        .createShareManager(appidObject, ShareManagerFactory.ProviderType.QQ);
            }
            qqShareManager.share(qqShareObject, callback);
        } catch (Throwable t) {
        }
    }
}
