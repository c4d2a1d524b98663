/*
 * Shares to Facebook by turning a FacebookShareObject into a Facebook SDK ShareContent and
 * launching FacebookShareAssistActivity, which reports the outcome through a callback registered
 * on that class. One process-wide instance holds the application context until destroy clears
 * both. share checks the network and the activity, builds content for the shareType, and asks
 * ShareDialog.canShow before launching. Every rejection is reported once through listener.onFail,
 * and share then returns without launching.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.internal.NativeProtocol;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.IResponseUIListener2;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.FacebookShareAssistActivity;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.FacebookShareObject;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookShareManager extends ShareManagerImpl {
    private static final String TAG = "FacebookShareManager";
    private Context context;
    private static FacebookShareManager instance;

    /**
     * Created lazily under the class lock. After destroy, the next call builds a fresh instance.
     */
    public static synchronized FacebookShareManager getInstance(Context context) {
        if(instance == null) {
            instance = new FacebookShareManager(context.getApplicationContext());
        }
        return instance;
    }

    private FacebookShareManager(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        // Clears the static instance as well as the context, so later users must call getInstance
        // again to get a working manager.
        Logger.i(TAG, "[destroy] [call] mContext =" + context + ",manager="+instance);
        context = null;
        instance = null;
    }

    @Override
    public boolean isInstalled(Activity activity) {
        boolean isInstalled = false;
        // The intent check runs only when the native protocol reports a usable version for this
        // service. Otherwise the method returns false without looking for an app.
        if(NativeProtocol.getLatestAvailableProtocolVersionForService(20121101) != NativeProtocol.NO_PROTOCOL_AVAILABLE) {
            isInstalled = NativeProtocol.createPlatformServiceIntent(activity) != null;
            Logger.i(TAG, "[isInstalled] [call] isInstalled =" + isInstalled);
        }
        return isInstalled;
    }

    @Override
    public void share(BaseShareObject shareObject, final IResponseUIListener listener) {
        // The network check runs before the cast, so the no-network failure is reported even for a
        // wrong object type.
        if(!NetworkUtil.isNetworkAvailable(context)) {
            Logger.i(TAG, "##share## [share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "网络不可用");
            return;
        }
        // Throws ClassCastException if the caller passes another BaseShareObject subclass.
        FacebookShareObject fbObject = (FacebookShareObject) shareObject;
        if(fbObject.activity == null) {
            listener.onFail(PassportConstant.ERR_CODE_FACEBOOK_PARAM_ERR, "BaseShareObject中activity不能为空");
            return;
        }
        IShareManager.ShareType shareType = fbObject.shareType;
        Logger.i(TAG, "##share## [share] type=" + shareType);
        ShareContent content = null;
        if(shareType == ShareType.SHARE_TO_FB_TYPE_WEBPAGE) {
            content = createLinkContent(fbObject);
        } else if(shareType == ShareType.SHARE_TO_FB_TYPE_IMAGE) {
            content = createPhotoContent(fbObject);
        } else if(shareType == ShareType.SHARE_TO_FB_TYPE_VIDEO) {
            content = createVideoContent(fbObject);
        } else if(shareType == ShareType.SHARE_TO_FB_TYPE_MEDIA) {
            content = createMediaContent(fbObject);
        }

        // Content is null for a non-Facebook shareType, or when createMediaContent rejects more
        // than six items.
        if(content == null) {
            Logger.i(TAG, "##share## [share] [create content fail]");
            listener.onFail(PassportConstant.ERR_CODE_FACEBOOK_PARAM_ERR, "build share content fail");
            return;
        }

        ShareDialog shareDialog = new ShareDialog(fbObject.activity);
        // The dialog is used only for the canShow check; the real launch goes through
        // FacebookShareAssistActivity.
        if(!shareDialog.canShow(content)) {
            Logger.i(TAG, "##share## [share] [no support share this content] type=" + shareType);
            listener.onFail(PassportConstant.ERR_CODE_FACEBOOK_PARAM_ERR, "share fail, no support this type");
            return;
        }
        // The callback is registered through a static method on the activity class rather than
        // passed with this launch.
        FacebookShareAssistActivity.startShare(fbObject.activity, content);
        FacebookShareAssistActivity.setCallback(new IResponseUIListener2() {
            // A cancel reaches the caller as onFail with ERR_CODE_USER_SHARE_CANCEL, not as a
            // separate callback.
            @Override
            public void onCancel() {
                Logger.i(TAG, "[share.onCancel]");
                if(listener != null) {
                    listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "user cancel facebook share");
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i(TAG, "[share.onFail]");
                if(listener != null) {
                    listener.onFail(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                Logger.i(TAG, "[share.onComplete]");
                if(listener != null) {
                    listener.onSuccess(data);
                }
            }
        });
    }

    /**
     * The title becomes the quote. webpageUrl must be non-null, because Uri.parse rejects null.
     */
    private ShareLinkContent createLinkContent(FacebookShareObject shareObject) {
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setQuote(shareObject.title)
                .setContentUrl(Uri.parse(shareObject.webpageUrl))
                .build();
        return linkContent;
    }

    /**
     * Bitmaps win whenever the bitmap list is non-empty, and imagePaths are read only otherwise.
     * When both are null or empty, the list is empty.
     */
    private ArrayList<SharePhoto> createPhotoList(FacebookShareObject shareObject) {
        ArrayList<SharePhoto> sharePhotoList = new ArrayList<SharePhoto>();
        if(shareObject.bitmaps != null && !shareObject.bitmaps.isEmpty()) {
            for(Bitmap photoBitmap : shareObject.bitmaps) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(photoBitmap)
                        .build();
                sharePhotoList.add(photo);
            }
        } else if(shareObject.imagePaths != null && !shareObject.imagePaths.isEmpty()) {
            for(String photoPath : shareObject.imagePaths) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setImageUrl(Uri.parse(photoPath))
                        .build();
                sharePhotoList.add(photo);
            }
        }

        return sharePhotoList;
    }

    private SharePhotoContent createPhotoContent(FacebookShareObject shareObject) {
        ArrayList<SharePhoto> photoList = createPhotoList(shareObject);
        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhotos(photoList)
                .build();
        return photoContent;
    }

    private ShareVideoContent createVideoContent(FacebookShareObject shareObject) {
        // Only the first local video is shared. localVideoPaths must be non-null and non-empty, or
        // get(0) throws.
        String videoPath = shareObject.localVideoPaths.get(0);
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(videoPath))
                .build();

        ShareVideoContent videoContent = new ShareVideoContent.Builder()
                .setContentDescription(shareObject.videoDescription)
                .setContentTitle(shareObject.videoTitle)
                .setVideo(shareVideo)
                .build();

        return videoContent;
    }

    private ShareMediaContent createMediaContent(FacebookShareObject shareObject) {
        List<SharePhoto> photoList = createPhotoList(shareObject);
        ArrayList<ShareMedia> mediaList = new ArrayList<ShareMedia>();
        // Photos come first and videos follow, each in list order. createPhotoList may return an
        // empty list, leaving only videos.
        mediaList.addAll(photoList);

        // Unlike createPhotoList, this path requires localVideoPaths to be non-null.
        List<String> videoList = shareObject.localVideoPaths;
        for(String videoPath : videoList) {
            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(Uri.parse(videoPath))
                    .build();
            mediaList.add(shareVideo);
        }

        ShareMediaContent facebookMedia= null;
        // For example, 4 photos and 3 videos make 7 items, so the method returns null and share
        // reports "build share content fail". Six items or fewer are built.
        if(mediaList.size() > 6) {
            Logger.i(TAG, "[createMediaContent] [media size > 6]");
        } else {
            facebookMedia = new ShareMediaContent.Builder()
                    .addMedia(mediaList)
                    .build();
        }

        return facebookMedia;
    }

}
