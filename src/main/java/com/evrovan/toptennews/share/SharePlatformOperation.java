/*
 * Routes share requests from news lists, the platform dialog and web pages to ShareDispatcher, and
 * reports their outcome. Article shares turn a dialog index or a button id into a channel number,
 * build content with a lazily created ShareContentFactory and record a PbiReporter stat. Link,
 * picture and joke shares from the public methods pick either a ShareResponseListener or a
 * ShareResultListener. The static shareItem is the shared state: on a successful
 * ShareResponseListener result, reportShare reads it to post the share to the server or to store
 * it locally, and the item is then cleared.
 */
package com.evrovan.toptennews.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.request.callback.BitmapCallback;
import com.evrovan.request.callback.JsonCallback;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ItemActionListener;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.dialog.SharePlatformDialog;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.detail.web.WebActivity;
import com.evrovan.toptennews.jsbridge.WebJsBridge;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.IndexListener;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.gold.GoldRewardDialog;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.json.JSONObject;

public class SharePlatformOperation implements ItemActionListener {
    private Activity mActivity;
    /**
     * Null while no dialog is open; it is set in showPlatformDialog and dropped once a platform is
     * chosen or the dialog is cancelled.
     */
    private SharePlatformDialog platformDialog;
    /**
     * PLATFORM_ICONS and PLATFORM_TITLES are parallel arrays indexed by the dialog's selection,
     * and platformToType reads the icon at that same index, so their orders must match.
     */
    private final int[] PLATFORM_ICONS = {
            R.drawable.setting_pengyouquan,
            R.drawable.setting_webchat,
            R.drawable.setting_qq,
            R.drawable.setting_qzone
    };
    private final int[] PLATFORM_TITLES = {
            R.string.platform_wx_moment,
            R.string.platform_wx_friend,
            R.string.platform_qqmobile,
            R.string.platform_qzone
    };
    private ShareSelectionListener selectionListener;
    /**
     * Created on first use by whichever share method runs first, then reused by all of them.
     */
    private ShareContentFactory shareBuilder;
    /**
     * Column type for stats; onItemChanged overwrites it with its position, and the dialog's
     * selection listener reads it when a platform is chosen.
     */
    private int shareType = 1;

    /**
     * Static, so the item pending a share is shared by every instance and stays set until a
     * successful share or a cancelled platform dialog clears it.
     */
    private static NewsItem shareItem;

    public static SharePlatformOperation create(Activity context) {
        SharePlatformOperation operation = new SharePlatformOperation(context);
        return operation;
    }

    /**
     * Also sets the static shareItem, replacing any item still pending from another instance.
     */
    public static SharePlatformOperation createWithItem(Activity context, NewsItem item) {
        shareItem = item;
        SharePlatformOperation operation = new SharePlatformOperation(context);
        return operation;
    }

    /**
     * doc_id comes from the static shareItem's secondary id text, or from the WebActivity topic id
     * when that text is empty, so shareItem must be set before this runs; any Throwable is
     * swallowed.
     */
    private void reportShare(String docId) {

        try{
            // When UserDataManager is empty, the share is only stored in AppConfig as JSON, and
            // index 1002 is signalled if the activity is an IndexListener.
            if (UserDataManager.isEmpty()) {
                JSONObject val = new JSONObject();
                if (TextUtils.isEmpty(shareItem.getSecondaryIdText())) {
                    if (mActivity instanceof WebActivity) {
                        WebActivity activity = (WebActivity) mActivity;
                        val.put("doc_id", activity.getTopicId());
                    }
                } else {
                    val.put("doc_id", shareItem.getSecondaryIdText());
                }
                AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Tab_Unlogin_Share_Info, val.toString());
                if (mActivity instanceof IndexListener) {
                    ((IndexListener) mActivity).onIndexChanged(1002);
                }
            } else {
                // Otherwise the user id and doc id are posted to the server.
                JSONObject obj = new JSONObject();
                obj.put("user_id", UserDataManager.getUserId());
                if(TextUtils.isEmpty(shareItem.getSecondaryIdText())){
                    if(mActivity instanceof WebActivity){
                        WebActivity activity = (WebActivity) mActivity;
                        obj.put("doc_id", activity.getTopicId());
                    }
                }else{
                    obj.put("doc_id", shareItem.getSecondaryIdText());
                }

                // The body goes to domain 31; a response with gold 5 shows a GoldRewardDialog for
                // 5, while a missing field defaults to 0 and shows nothing.
                RequestBuilder builder = new RequestBuilder<>();
                builder.setUrl(DomainConfig.getDomain(31)).setBody(obj.toString());
                BaseRequest request = new BaseRequest(builder, new JsonCallback() {
                    @Override
                    public void onResponse(Object rawResponse, int httpCode) {
                        super.onResponse(rawResponse, httpCode);
                        JSONObject response = (JSONObject) rawResponse;
                        if (response != null) {
                            int gold = response.optInt("gold", 0);
                            if (gold > 0) {
                                new GoldRewardDialog(SeNewsApplication.getAppContext(), gold).show();
                            }
                        }
                    }
                });
                request.sendAsyncAuto();
            }
        }catch (Throwable throwable){
        }
    }

    /**
     * Every result is pinged to PbiReporter; on success the share is reported once, with a pending
     * shareItem that has a secondary id taking precedence over taskId.
     */
    private class ShareResponseListener implements IResponseUIListener{
        private String taskId;

        public ShareResponseListener(){

        }

        public ShareResponseListener(String taskId){
            this.taskId = taskId;
        }

        @Override
        public void onSuccess(JSONObject response) {
            PbiReporter.pingShareResult(true);
            // Clearing shareItem after reporting keeps a later success callback from reporting the
            // same item again.
            if(shareItem != null && !TextUtils.isEmpty(shareItem.getSecondaryIdText())){
                reportShare(shareItem.getSecondaryIdText());
                shareItem = null;
            }else if(!TextUtils.isEmpty(taskId)){
                reportShare(taskId);
                taskId = null;
            }
        }

        @Override
        public void onFail(int errCode, String msg) {
            PbiReporter.pingShareResult(false);
        }
    }

    /**
     * Every instance sends platform selections to shareItem with the application's current tab and
     * the shareType field as it stands when the selection happens.
     */
    private SharePlatformOperation(Activity context) {
        this.mActivity = context;
        setListener(new ShareSelectionListener() {
            @Override
            public void onPlatformSelected(NewsItem item, int shareChannel) {
                shareItem(shareChannel, item, SeNewsApplication.getTabContent(), shareType);
            }
        });
    }

    private void setListener(ShareSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Marks the item as pending before showing, and builds the dialog only when none is open; the
     * reference is dropped after any selection, so the next call creates a new dialog.
     */
    private void showPlatformDialog(final NewsItem item) {
        shareItem = item;
        if (platformDialog == null) {
            platformDialog = new SharePlatformDialog(mActivity);
            platformDialog.setPlatforms(PLATFORM_ICONS, PLATFORM_TITLES);
            platformDialog.setPlatformListener(new SharePlatformDialog.PlatformSelectListener() {
                @Override
                public void onPlatformSelected(int index) {
                    if (index == -1) {
                        // dialog cancelled: the item is no longer pending a share
                        shareItem = null;
                    } else if (selectionListener != null) {
                        int shareChannel = platformToType(index);
                        selectionListener.onPlatformSelected(item, shareChannel);
                    }
                    platformDialog = null;
                }
            });
        }
        platformDialog.show();
    }

    /**
     * Builds article content for the channel, sends it with a ShareResponseListener and then
     * records the share stat.
     */
    private void shareItem(int shareChannel, NewsItem item, String tabName, int eventColumnType) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContent(shareChannel, shareBuilder.createArticleShare(shareChannel, item, tabName), item, eventColumnType);
    }

    /**
     * shareBitmap and shareBitmapTyped differ only in whether a share type reaches the
     * ShareResultListener; the callback is passed through in both.
     */
    public void shareBitmap(Bitmap bitmap, String text, int platform, WebJsBridge.ShareCallback callback) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContentByListener(platform, shareBuilder.createImageShare(bitmap, platform), text, callback);
    }

    public void shareBitmapTyped(Bitmap bitmap, String text, int platform, int shareType, WebJsBridge.ShareCallback callback) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContentByListener(platform, shareBuilder.createImageShare(bitmap, platform), text, shareType, callback);
    }

    /**
     * The receive string travels as the task id of a ShareResultListener together with shareType,
     * and no web callback is attached.
     */
    private void shareLinkInfo(String title, String text, String target, String img, String receive, int shareChannel, int shareType) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContent(shareChannel, shareBuilder.createTextShare(title, text, target, img, shareChannel), receive, shareType);
    }

    private void shareLinkInfoListener(String title, String text, String target, String img, String position, int shareChannel, WebJsBridge.ShareCallback callback) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContentByListener(shareChannel, shareBuilder.createTextShare(title, text, target, img, shareChannel), position, callback);
    }

    /**
     * Uses ShareResponseListener, so on success the position string is reported as a task id when
     * no shareItem with a secondary id is pending.
     */
    private void shareLinkInfoSimple(String title, String text, String target, String img, String position, int platform) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContentSimple(platform, shareBuilder.createTextShare(title, text, target, img, platform),position);
    }

    private void shareLinkInfoTyped(String title, String text, String target, String img, String click, int shareChannel, int shareType, WebJsBridge.ShareCallback callback) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContentByListener(shareChannel, shareBuilder.createTextShare(title, text, target, img, shareChannel), click, shareType, callback);
    }

    /**
     * The caller's listener receives the dispatcher's result directly, with no stat ping and no
     * server report from this class.
     */
    private void shareLinkInfoUi(String title, String text, String target, String img, IResponseUIListener listener, int shareChannel, int shareType) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContentByUi(shareChannel, shareBuilder.createTextShare(title, text, target, img, shareChannel), listener, shareType);
    }

    /**
     * Joke content from createJokeShare is sent with the click string as the task id of a
     * ShareResponseListener.
     */
    private void shareUrl(String text, String click, String blind, int shareChannel) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContentByTask(shareChannel, click, shareBuilder.createJokeShare(text, blind, shareChannel));
    }

    private void shareUrlListener(String text, String click, String blind, int shareChannel, WebJsBridge.ShareCallback callback) {
        if (shareBuilder == null) {
            shareBuilder = new ShareContentFactory(mActivity);
        }
        shareContentByTaskListener(shareChannel, click, shareBuilder.createJokeShare(text, blind, shareChannel), callback);
    }

    /**
     * The two shareContent overloads differ by their third argument: a NewsItem sends through
     * ShareResponseListener and records a stat, while a String task id sends through
     * ShareResultListener with no stat.
     */
    private void shareContent(int targetChannel, ShareContent2 content, NewsItem item, int eventColumnType) {
        ShareDispatcher dispatcher = ShareDispatcher.getInstance(mActivity);
        dispatcher.share(targetChannel, content, new ShareResponseListener());
        recordShareStat(targetChannel, content, item, eventColumnType);
    }

    private void shareContentByTask(int targetChannel, String taskId, ShareContent2 content) {
        ShareDispatcher dispatcher = ShareDispatcher.getInstance(mActivity);
        dispatcher.share(targetChannel, content, new ShareResponseListener(taskId));
    }

    private void shareContentByTaskListener(int targetChannel, String taskId, ShareContent2 content, WebJsBridge.ShareCallback callback) {
        ShareDispatcher dispatcher = ShareDispatcher.getInstance(mActivity);
        dispatcher.share(targetChannel, content, new ShareResultListener(taskId, callback));
    }

    private void shareContent(int targetChannel, ShareContent2 content, String taskId, int eventColumnType) {
        ShareDispatcher dispatcher = ShareDispatcher.getInstance(mActivity);
        dispatcher.share(targetChannel, content, new ShareResultListener(taskId, eventColumnType));
    }

    /**
     * The callback parameter is passed on, so this overload reaches the web caller.
     */
    private void shareContentByListener(int targetChannel, ShareContent2 content, String taskId, WebJsBridge.ShareCallback callback) {
        ShareDispatcher dispatcher = ShareDispatcher.getInstance(mActivity);
        dispatcher.share(targetChannel, content, new ShareResultListener(taskId, callback));
    }

    private void shareContentSimple(int targetChannel, ShareContent2 content, String taskId) {
        ShareDispatcher dispatcher = ShareDispatcher.getInstance(mActivity);
        dispatcher.share(targetChannel, content, new ShareResponseListener(taskId));
    }

    private void shareContentByListener(int targetChannel, ShareContent2 content, String taskId, int eventColumnType, WebJsBridge.ShareCallback callback) {
        ShareDispatcher dispatcher = ShareDispatcher.getInstance(mActivity);
        dispatcher.share(targetChannel, content, new ShareResultListener(taskId, eventColumnType, callback));
    }

    private void shareContentByUi(int targetChannel, ShareContent2 content, IResponseUIListener listener, int eventColumnType) {
        ShareDispatcher dispatcher = ShareDispatcher.getInstance(mActivity);
        dispatcher.share(targetChannel, content, listener);
    }

    public void release() {

    }

    /**
     * Expects an index from 0 to 3 and reads the icon at that index: index 0 gives 2, 1 gives 1, 2
     * gives 3 and 3 gives 4.
     */
    private int platformToType(int index) {
        int type = 0;
        switch (PLATFORM_ICONS[index]) {
            case R.drawable.setting_pengyouquan:
                type = 2;
                break;
            case R.drawable.setting_webchat:
                type = 1;
                break;
            case R.drawable.setting_qq:
                type = 3;
                break;
            case R.drawable.setting_qzone:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * Channel numbers map as 0 Weibo, 1 Weixin, 2 Pengyouquan, 3 QQ and 4 QZONE; any other value
     * is reported with a null channel.
     */
    private void recordShareStat(int shareChannel, ShareContent2 content, NewsItem item, int eventColumnType) {
        content.getWebpageUrl();
        PbiReporter.ShareChannel channel = null;
        switch (shareChannel) {
            case 1:
                channel = PbiReporter.ShareChannel.Weixin;
                break;
            case 3:
                channel = PbiReporter.ShareChannel.QQ;
                content.getTargetUrl();
                break;
            case 4:
                channel = PbiReporter.ShareChannel.QZONE;
                content.getTargetUrl();
                break;
            case 0:
                channel = PbiReporter.ShareChannel.Weibo;
                break;
            case 2:
                channel = PbiReporter.ShareChannel.Pengyouquan;
                break;
            default:
                break;
        }
        PbiReporter.pingArticleShare(channel, item, eventColumnType);
    }

    /**
     * Maps the clicked button to a channel (btn_weixinpengyou 1, btn_pengyouquan 2, btn_qq 3,
     * btn_qzone 4, anything else 0) and passes position as the stat's column type; this path does
     * not set shareItem.
     */
    @Override
    public void onItemRangeChanged(NewsItem item, int buttonId, int position) {
        if (item == null)
            return;

        int shareChannel = 0;
        switch (buttonId) {
            case R.id.btn_weixinpengyou:
                shareChannel = 1;
                break;
            case R.id.btn_pengyouquan:
                shareChannel = 2;
                break;
            case R.id.btn_qq:
                shareChannel = 3;
                break;
            case R.id.btn_qzone:
                shareChannel = 4;
                break;
            default:
                break;
        }
        shareItem(shareChannel, item, SeNewsApplication.getTabContent(), position);
    }

    /**
     * The public share methods from here on only forward their arguments to the matching private
     * builder.
     */
    public void shareLink(String title, String text, String target, String img, String cls, int shareChannel, int shareType) {
        shareLinkInfo(title, text, target, img, cls, shareChannel, shareType);
    }

    public void shareLinkListener(String title, String text, String target, String img, String position, int shareChannel, WebJsBridge.ShareCallback callback) {
        shareLinkInfoListener(title, text, target, img, position, shareChannel, callback);
    }

    public void shareLinkSimple(String title, String text, String target, String img, String position, int shareChannel){
        shareLinkInfoSimple(title, text, target, img, position, shareChannel);
    }

    public void shareLinkTyped(String title, String text, String target, String img, String receive, int shareChannel, int shareType, WebJsBridge.ShareCallback callback) {
        shareLinkInfoTyped(title, text, target, img, receive, shareChannel, shareType, callback);
    }

    public void shareLinkUi(String title, String text, String target, String img, IResponseUIListener listener, int shareChannel, int shareType) {
        shareLinkInfoUi(title, text, target, img, listener, shareChannel, shareType);
    }

    public void shareUrlLink(String text, String click, String blind, int shareChannel) {
        shareUrl(text, click, blind, shareChannel);
    }

    public void shareUrlLinkListener(String text, String click, String blind, int shareChannel, WebJsBridge.ShareCallback callback) {
        shareUrlListener(text, click, blind, shareChannel, callback);
    }

    /**
     * Fetches the image with an async request, then shares the resulting Bitmap with the given
     * title, platform and share type and no web callback.
     */
    public void sharePicture(final String url, final String title, final int platform, final int shareType) {
        BaseRequest request = new BaseRequest(url, new BitmapCallback() {
            @Override
            public void onResponse(Object rawResponse, int httpCode) {
                super.onResponse(rawResponse, httpCode);
                Bitmap response = (Bitmap) rawResponse;
                shareBitmapTyped(response, title, platform, shareType, null);
            }
        });
        request.sendAsync();
    }

    /**
     * Works like sharePicture but without a share type, and first saves the fetched bitmap through
     * ScreenUtils.saveDebugBitmap under the name qq_share_picture.
     */
    public void shareQqPicture(final String url, final String title, final int platform) {
        BaseRequest request = new BaseRequest(url, new BitmapCallback() {
            @Override
            public void onResponse(Object rawResponse, int httpCode) {
                super.onResponse(rawResponse, httpCode);
                Bitmap response = (Bitmap) rawResponse;
                ScreenUtils.saveDebugBitmap("qq_share_picture", response);
                shareBitmap(response, title, platform, null);
            }
        });
        request.sendAsync();
    }

    /**
     * Opens the SMS composer prefilled with text; nothing happens without an activity, and any
     * failure to start it, such as no app handling the intent, is swallowed.
     */
    public void shareBySms(String text) {
        try {
            if (mActivity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("smsto:"));
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("sms_body", text);
                mActivity.startActivity(intent);
            }
        } catch (Throwable throwable) {
        }

    }

    /**
     * The dialog is shown before shareType is set; this still works because the selection listener
     * reads shareType only when a platform is chosen later.
     */
    @Override
    public void onItemChanged(NewsItem newsItem, int position) {
        showPlatformDialog(newsItem);
        shareType = position;
    }

    /**
     * Passes platform activity results to ShareManagerFactory with a fresh ShareResponseListener,
     * so a success arriving here can still report the pending shareItem.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareManagerFactory.onActivityResultData(requestCode, resultCode, data, new ShareResponseListener());
    }

    public interface ShareSelectionListener {
        void onPlatformSelected(NewsItem item, int shareType);
    }
}
