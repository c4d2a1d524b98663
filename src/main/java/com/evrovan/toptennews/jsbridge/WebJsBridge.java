/*
 * Exposes native actions to JavaScript running in a WebView: sharing to four social targets and
 * SMS, reading user and app data, opening app screens, starting a WeChat bind, opening
 * notification settings and closing the page. Each bridge call arrives as strings, usually a JSON
 * payload plus the name of a page-side callback function. The payload is parsed on the calling
 * thread, and the native work is posted to the main thread through one shared Handler. ykShare is
 * the routed entry point: it picks a target by shareType, then a content kind by type, and each
 * leaf reports back by loading "javascript:<callback>('0')" on success or "('1')" on failure into
 * the same WebView. The other annotated methods are standalone entries, several with no callback,
 * so for those the page learns nothing of the outcome.
 */
package com.evrovan.toptennews.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.login.SmsLoginActivity;
import com.evrovan.toptennews.main.MainTabActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.main.WxBindCallback;
import com.evrovan.toptennews.main.fragment.UrlBuilder;
import com.evrovan.toptennews.passport.LoginPlatform;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.share.SharePlatformOperation;
import com.evrovan.toptennews.utils.AppOpsUtils;
import com.evrovan.toptennews.utils.CryptoUtils;
import com.evrovan.toptennews.utils.NotificationSettingsOpener;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is tied to one Activity and one WebView for its lifetime; its annotated methods
 * become callable from page JavaScript only once the instance is registered with the WebView
 * through addJavascriptInterface.
 */
public class WebJsBridge {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Host used for starting screens, logins and share UI; readNews, watchVideo, openService,
     * openLoginPage and closeWebPage do nothing when it is null.
     */
    private Activity activity;
    /**
     * Target for all callback JavaScript; every callback is skipped when this is null, while the
     * share itself still runs.
     */
    private WebView webView;
    private SharePlatformOperation sharePlatform;

    /**
     * Result hook handed to SharePlatformOperation; the leaf share methods implement it so that
     * onSuccess becomes a '0' and onFailure becomes a '1' argument to the page's callback
     * function.
     */
    public interface ShareCallback {
        void onSuccess();

        void onFailure();
    }

    public WebJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // Built once from the same activity stored above and reused by every share path in this
        // class, so all shares run against that one activity.
        sharePlatform = SharePlatformOperation.create(activity);
    }

    // Platform codes passed to the share calls: 1 WeChat friend, 2 WeChat moment, 3 QQ, 4 QZone
    @JavascriptInterface
    public void ykShare(String shareType, final String type, final String content, final String callback) {
        // Dispatch is by exact, case-sensitive match; a null or unknown shareType falls through
        // every branch, so nothing is shared and the callback is never called. Example: shareType
        // "QZONE" with type "TEXT" reaches shareTextToQzone, which shares with platform code 4.
        if (TextUtils.equals(shareType, "WX_FRIEND")) {
            shareToWxFriend(type, content, callback);
        } else if (TextUtils.equals(shareType, "WX_MOMENT")) {
            shareToWxMoment(type, content, callback);
        } else if (TextUtils.equals(shareType, "QQMOBILE")) {
            shareToQQ(type, content, callback);
        } else if (TextUtils.equals(shareType, "QZONE")) {
            shareToQzone(type, content, callback);
        } else if (TextUtils.equals(shareType, "SMS")) {
            // SMS drops the type argument entirely and uses only the content payload.
            shareSms(content, callback);
        }
    }

    /**
     * Reads only the "text" key. The callback is given '0' right after shareBySms returns, with no
     * outcome taken from the SMS step, so this path never reports '1'.
     */
    private void shareSms(final String content, final String callback) {
        try {
            // Content that is not valid JSON throws JSONException here; it is printed and the
            // method returns before anything is posted, so the page's callback is never called.
            // Every JSON-reading method in this class ends the same way on bad input.
            JSONObject jsonObject = new JSONObject(content);
            // optString returns an empty string rather than throwing for a missing key, so an
            // absent "text" still produces an SMS share, just with empty text.
            final String text = jsonObject.optString("text");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareBySms(text);
                    if (webView != null && !TextUtils.isEmpty(callback)) {
                        // The callback name is spliced into the URL unchanged, so it has to be a
                        // bare global function name; for callback "onShare" the WebView loads
                        // javascript:onShare('0').
                        String js = "javascript:" + callback + "('0')";
                        webView.loadUrl(js);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second-level dispatch for platform code 4; type must be exactly "ARTICLE", "PICTURE" or
     * "TEXT", otherwise nothing happens and no callback fires.
     */
    private void shareToQzone(final String type, final String content, String callback) {
        if (TextUtils.equals(type, "ARTICLE")) {
            shareArticleToQzone(content, callback);
        } else if (TextUtils.equals(type, "PICTURE")) {
            sharePictureToQzone(content, callback);
        } else if (TextUtils.equals(type, "TEXT")) {
            shareTextToQzone(content, callback);
        }
    }

    /**
     * Article share: reads the card fields, folds the task into the link, and shares a link card
     * with platform code 4.
     */
    private void shareArticleToQzone(final String content, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String articleUrl = jsonObject.optString("articleUrl");
            final String title = jsonObject.optString("title");
            final String imageUrl = jsonObject.optString("imageUrl");
            final String description = jsonObject.optString("description");
            // taskId is used twice: once inside the link built below and once as its own argument
            // to the share call.
            final String taskId = jsonObject.optString("taskId");
            // The link is computed before posting so the Runnable captures only final values;
            // articleUrl itself is not passed on.
            final String url = UrlBuilder.appendTaskParams(articleUrl, taskId);

            // Parsing stays on the bridge thread; only the share call and the callbacks that
            // follow it run on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Arguments go in the order title, image URL, link, description, taskId,
                    // platform code; the ShareCallback passed here is the only route by which the
                    // page hears '0' or '1'.
                    sharePlatform.shareLinkListener(title, imageUrl, url, description, taskId, 4, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picture share: the page sends the image inline as base64 text under "imageData", which is
     * decoded into a Bitmap on the bridge thread before anything is posted.
     */
    private void sharePictureToQzone(final String content, final String callback) {
        try {
            JSONObject contentObject = new JSONObject(content);
            String imageData = contentObject.optString("imageData");
            final String taskId = contentObject.optString("taskId");
            // replace strips every occurrence of the PNG data-URL prefix so that only the base64
            // body reaches the decoder; a payload carrying any other prefix keeps it and is handed
            // to the decoder as is.
            final Bitmap bitmap = ScreenUtils.decodeBase64Bitmap(imageData.replace("data:image/png;base64,", ""));

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareBitmap(bitmap, taskId, 4, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            // Catching Throwable rather than only JSONException means a failure while decoding the
            // image is also printed and swallowed here; nothing is posted and the callback is
            // never called.
            t.printStackTrace();
        }
    }

    /**
     * Text share for platform code 4: "text" is the shared text and the payload's "description"
     * goes in as the third argument, unlike the WeChat text paths, which pass the text twice.
     */
    private void shareTextToQzone(String content, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            final String shareText = jsonObject.optString("text");
            final String taskId = jsonObject.optString("taskId");
            final String smsContent = jsonObject.optString("description");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareUrlLinkListener(shareText, taskId, smsContent, 4, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three-way dispatch as shareToQzone, but everything below uses platform code 3.
     */
    private void shareToQQ(final String type, final String content, final String callback) {
        if (TextUtils.equals(type, "ARTICLE")) {
            shareArticleToQQ(content, callback);
        } else if (TextUtils.equals(type, "PICTURE")) {
            sharePictureToQQ(content, callback);
        } else if (TextUtils.equals(type, "TEXT")) {
            shareTextToQQ(content, callback);
        }
    }

    /**
     * Same steps as shareArticleToQzone with platform code 3 in place of 4.
     */
    private void shareArticleToQQ(final String content, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String articleUrl = jsonObject.optString("articleUrl");
            final String title = jsonObject.optString("title");
            final String imageUrl = jsonObject.optString("imageUrl");
            final String description = jsonObject.optString("description");
            final String taskId = jsonObject.optString("taskId");
            final String url = UrlBuilder.appendTaskParams(articleUrl, taskId);


            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareLinkListener(title, imageUrl, url, description, taskId, 3, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as the other base64 picture paths, plus one extra save step before
     * posting.
     */
    private void sharePictureToQQ(final String content, final String callback) {
        try {
            JSONObject contentObject = new JSONObject(content);
            String imageData = contentObject.optString("imageData");
            final String taskId = contentObject.optString("taskId");
            final Bitmap bitmap = ScreenUtils.decodeBase64Bitmap(imageData.replace("data:image/png;base64,", ""));
            // Called on the bridge thread before the share is posted, storing the bitmap under the
            // name "qq_share_picture"; this is the only picture path in the class that saves one.
            ScreenUtils.saveBitmap("qq_share_picture", bitmap);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareBitmap(bitmap, taskId, 3, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same field mapping as shareTextToQzone, including "description" as the third argument, with
     * platform code 3.
     */
    private void shareTextToQQ(String content, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            final String shareText = jsonObject.optString("text");
            final String taskId = jsonObject.optString("taskId");
            final String smsContent = jsonObject.optString("description");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareUrlLinkListener(shareText, taskId, smsContent, 3, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatch for platform code 1, again on the exact type strings.
     */
    private void shareToWxFriend(final String type, final String content, String callback) {
        if (TextUtils.equals(type, "ARTICLE")) {
            shareArticleAsWxFriend(content, callback);
        } else if (TextUtils.equals(type, "PICTURE")) {
            sharePictureAsWxFriend(content, callback);
        } else if (TextUtils.equals(type, "TEXT")) {
            shareTextAsWxFriend(content, callback);
        }
    }

    /**
     * Article link share with platform code 1, following the same steps as the Qzone article path.
     */
    private void shareArticleAsWxFriend(final String content, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String articleUrl = jsonObject.optString("articleUrl");
            final String title = jsonObject.optString("title");
            final String imageUrl = jsonObject.optString("imageUrl");
            final String description = jsonObject.optString("description");
            final String taskId = jsonObject.optString("taskId");
            final String url = UrlBuilder.appendTaskParams(articleUrl, taskId);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareLinkListener(title, imageUrl, url, description, taskId, 1, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64 picture share with platform code 1; no copy is saved, unlike the QQ picture path.
     */
    private void sharePictureAsWxFriend(String content, final String callback) {
        try {
            JSONObject contentObject = new JSONObject(content);
            String imageData = contentObject.optString("imageData");
            final String taskId = contentObject.optString("taskId");
            final Bitmap bitmap = ScreenUtils.decodeBase64Bitmap(imageData.replace("data:image/png;base64,", ""));

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareBitmap(bitmap, taskId, 1, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads no "description" key, so any description in the payload is ignored.
     */
    private void shareTextAsWxFriend(String content, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            final String shareText = jsonObject.optString("text");
            final String taskId = jsonObject.optString("taskId");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // shareText fills both the text and the third argument of
                    // shareUrlLinkListener.
                    sharePlatform.shareUrlLinkListener(shareText, taskId, shareText, 1, new ShareCallback(){
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatch for platform code 2, on the same type strings.
     */
    private void shareToWxMoment(final String type, final String content, String callback) {
        if (TextUtils.equals(type, "ARTICLE")) {
            shareArticleAsWxMoment(content, callback);
        } else if (TextUtils.equals(type, "PICTURE")) {
            sharePictureAsWxMoment(content, callback);
        } else if (TextUtils.equals(type, "TEXT")) {
            shareTextAsWxMoment(content, callback);
        }
    }

    /**
     * Article link share with platform code 2.
     */
    private void shareArticleAsWxMoment(final String content, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String articleUrl = jsonObject.optString("articleUrl");
            final String title = jsonObject.optString("title");
            final String imageUrl = jsonObject.optString("imageUrl");
            final String description = jsonObject.optString("description");
            final String taskId = jsonObject.optString("taskId");
            final String url = UrlBuilder.appendTaskParams(articleUrl, taskId);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareLinkListener(title, imageUrl, url, description, taskId, 2, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64 picture share with platform code 2, with no saved copy.
     */
    private void sharePictureAsWxMoment(String content, final String callback) {
        try {
            JSONObject contentObject = new JSONObject(content);
            String imageData = contentObject.optString("imageData");
            final String taskId = contentObject.optString("taskId");
            final Bitmap bitmap = ScreenUtils.decodeBase64Bitmap(imageData.replace("data:image/png;base64,", ""));

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareBitmap(bitmap, taskId, 2, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same text mapping as shareTextAsWxFriend, text passed twice, with platform code 2.
     */
    private void shareTextAsWxMoment(String content, final String callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            final String shareText = jsonObject.optString("text");
            final String taskId = jsonObject.optString("taskId");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sharePlatform.shareUrlLinkListener(shareText, taskId, shareText, 2, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('0')";
                                webView.loadUrl(js);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (webView != null && !TextUtils.isEmpty(callback)) {
                                String js = "javascript:" + callback + "('1')";
                                webView.loadUrl(js);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Direct page entry that shares an article link with platform code 1 and no callback:
     * shareLinkTyped receives null, so the page gets no result. Empty or null content is ignored
     * before any parsing.
     */
    @JavascriptInterface
    public void shareArticleToWxFriend(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String articleUrl = jsonObject.optString("articleUrl");
                final String title = jsonObject.optString("title");
                final String imageUrl = jsonObject.optString("imageUrl");
                final String description = jsonObject.optString("description");
                final String taskId = jsonObject.optString("taskId");
                final String url = UrlBuilder.appendTaskParams(articleUrl, taskId);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The second int after the platform code is passed through to
                        // shareLinkTyped unchanged; the article entries use 0 here, 1 in the
                        // moment variant and 6 in the two callback variants below.
                        sharePlatform.shareLinkTyped(title, imageUrl, url, description, taskId, 1, 0, null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Counterpart of shareArticleToWxFriend with platform code 2 and second int 1, also without a
     * callback.
     */
    @JavascriptInterface
    public void shareArticleToWxMoment(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String articleUrl = jsonObject.optString("articleUrl");
                final String title = jsonObject.optString("title");
                final String imageUrl = jsonObject.optString("imageUrl");
                final String description = jsonObject.optString("description");
                final String taskId = jsonObject.optString("taskId");
                final String url = UrlBuilder.appendTaskParams(articleUrl, taskId);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sharePlatform.shareLinkTyped(title, imageUrl, url, description, taskId, 2, 1, null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both content and callback must be non-empty, or the call returns silently without parsing; a
     * page that omits the callback gets no share at all.
     */
    @JavascriptInterface
    public void shareToMoment(String content, final String callback) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String articleUrl = jsonObject.optString("articleUrl");
                final String title = jsonObject.optString("title");
                final String imageUrl = jsonObject.optString("imageUrl");
                final String description = jsonObject.optString("description");
                final String taskId = jsonObject.optString("taskId");
                final String url = UrlBuilder.appendTaskParams(articleUrl, taskId);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Platform code 2 with second int 6; unlike the two entries above, a
                        // ShareCallback is supplied, so the page receives '0' or '1'.
                        sharePlatform.shareLinkTyped(
                                title, imageUrl, url, description, taskId,
                                2, 6,
                                new ShareCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The callback name was already checked as non-empty at
                                        // entry, so only webView needs checking here.
                                        if (webView != null) {
                                            String js = "javascript:" + callback + "('0')";
                                            webView.loadUrl(js);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (webView != null) {
                                            String js = "javascript:" + callback + "('1')";
                                            webView.loadUrl(js);
                                        }
                                    }
                                }
                        );
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of shareToMoment: same entry checks and callback protocol, platform code 1 with
     * second int 6.
     */
    @JavascriptInterface
    public void shareToFriend(String content, final String callback) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(callback)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String articleUrl = jsonObject.optString("articleUrl");
                final String title = jsonObject.optString("title");
                final String imageUrl = jsonObject.optString("imageUrl");
                final String description = jsonObject.optString("description");
                final String taskId = jsonObject.optString("taskId");
                final String url = UrlBuilder.appendTaskParams(articleUrl, taskId);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sharePlatform.shareLinkTyped(
                                title, imageUrl, url, description, taskId,
                                1, 6,
                                new ShareCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (webView != null) {
                                            String js = "javascript:" + callback + "('0')";
                                            webView.loadUrl(js);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (webView != null) {
                                            String js = "javascript:" + callback + "('1')";
                                            webView.loadUrl(js);
                                        }
                                    }
                                }
                        );
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares a picture by URL rather than by inline data: "imageUrl" and taskId go to sharePicture
     * with platform code 1 and second int 4, and no result reaches the page.
     */
    @JavascriptInterface
    public void sharePictureToWxFriendWithUrl(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                final String imageUrl = jsonObject.optString("imageUrl");
                final String taskId = jsonObject.optString("taskId");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sharePlatform.sharePicture(imageUrl, taskId, 1, 4);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inline base64 picture share to platform code 1 without a callback; shareBitmapTyped receives
     * second int 4 and null as its ShareCallback.
     */
    @JavascriptInterface
    public void sharePictureToWxFriend(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject contentObject = new JSONObject(content);
                String imageData = contentObject.optString("imageData");
                final String taskId = contentObject.optString("taskId");
                // Same PNG prefix stripping as the routed picture paths.
                final Bitmap bitmap = ScreenUtils.decodeBase64Bitmap(imageData.replace("data:image/png;base64,", ""));

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sharePlatform.shareBitmapTyped(bitmap, taskId, 1,
                                4, null);
                    }
                });
            } catch (Throwable t) {
                // As in the routed picture paths, any parse or decode error ends here and nothing
                // is shared.
                t.printStackTrace();
            }
        }
    }

    /**
     * Text share to platform code 1 without a callback; unlike shareTextAsWxFriend, it passes
     * "description" rather than the text as the third argument.
     */
    @JavascriptInterface
    public void shareTextToWxFriend(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                final String shareText = jsonObject.optString("text");
                final String taskId = jsonObject.optString("taskId");
                final String smsContent = jsonObject.optString("description");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sharePlatform.shareUrlLinkListener(shareText, taskId, smsContent, 1, null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SMS entry that reads the key "smsContent", whereas the routed SMS path through ykShare reads
     * "text"; the two SMS entries therefore expect different payload keys, and the wrong key
     * yields an empty message.
     */
    @JavascriptInterface
    public void shareToSms(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                final String smsContent = jsonObject.optString("smsContent");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sharePlatform.shareBySms(smsContent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronous getter: the value is returned straight to the page's JavaScript call on the
     * bridge thread, with nothing posted.
     */
    @JavascriptInterface
    public String getUserId() {
        return UserDataManager.getUserId();
    }

    /**
     * Same synchronous pattern as getUserId, returning whatever UserDataManager holds.
     */
    @JavascriptInterface
    public String getPhoneNumber() {
        return UserDataManager.getPhoneNumber();
    }

    @JavascriptInterface
    public String getAppVersion() {
        return ScreenUtils.getVersionName(SeNewsApplication.getAppContext())
                + "." + ScreenUtils.getBuildNumber();
    }

    /**
     * Returns CryptoUtils.encrypt applied to the userId the page supplies, with a key string fixed
     * in this method; it does not read UserDataManager itself, and the result goes back
     * synchronously.
     */
    @JavascriptInterface
    public String getEncryptData(String userId) {
        String key1 = "ENCRYPT_KEY_HERE";
        return CryptoUtils.encrypt(userId, key1);
    }

    /**
     * Sends the user to MainTabActivity with the extra "h5_action" set to 1, posted so the
     * activity start runs on the main thread.
     */
    @JavascriptInterface
    public void readNews() {
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, MainTabActivity.class);
                    intent.putExtra("h5_action", 1);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if MainTabActivity is already in the task, the
                    // activities above it, this host page included, are closed and MainTabActivity
                    // comes back to the top instead of a second copy being stacked on the page.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Overload taking one argument, so a page that passes a value still reaches the same action;
     * param is never read and the body matches readNews().
     */
    @JavascriptInterface
    public void readNews(String param) {
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, MainTabActivity.class);
                    intent.putExtra("h5_action", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Same navigation as readNews; the two differ only in the "h5_action" value, 2 here.
     */
    @JavascriptInterface
    public void watchVideo() {
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, MainTabActivity.class);
                    intent.putExtra("h5_action", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Starts the WeChat login flow through SogouPassport.login2, handing it a WxBindCallback built
     * from the payload's taskId and the host activity.
     */
    @JavascriptInterface
    public void bindWx(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                // A missing taskId becomes an empty string and is still passed on to
                // WxBindCallback.
                final String taskId = object.optString("taskId");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SogouPassport.getInstance().login2(LoginPlatform.WeChat, activity, new WxBindCallback(taskId, activity));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a NormalWebActivity page whose URL is DomainConfig.getDomain(34) with stat parameters
     * appended by UrlBuilder; the title extra is a fixed string literal.
     */
    @JavascriptInterface
    public void openService() {
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Built inside the Runnable, so the domain lookup happens on the main thread
                    // when the post runs, not when the page calls.
                    String url = UrlBuilder.appendStatParams(DomainConfig.getDomain(34));
                    Intent intent = new Intent(activity, NormalWebActivity.class);
                    intent.putExtra(NormalWebActivity.EXTRA_URL, url);
                    intent.putExtra(NormalWebActivity.EXTRA_TITLE, "\u95ee\u9898\u53cd\u9988\u53ca\u6295\u8bc9");
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens the SMS login screen for a result; the host activity's onActivityResult receives the
     * outcome under request code 7.
     */
    @JavascriptInterface
    public void openLoginPage() {
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, SmsLoginActivity.class);
                    activity.startActivityForResult(intent, 7);
                }
            });
        }
    }

    @JavascriptInterface
    public void enablePush() {
        // The permission check uses the application context, so this branch does not depend on
        // activity.
        if (AppOpsUtils.isPostNotificationAllowed(SeNewsApplication.getAppContext())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // The page must define window.SGS_FE_CBS.finishEnablePush for this script
                        // to do anything; it is called only when notifications are already
                        // allowed.
                        String js = "javascript:window.SGS_FE_CBS.finishEnablePush()";
                        webView.loadUrl(js);
                    }
                }
            });
        } else {
            // On this branch finishEnablePush is never called; the flag is stored as true before
            // the settings screen opens, and both steps run on the calling thread without posting.
            AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_Go_To_Push_Setting, true);
            NotificationSettingsOpener.openAppNotificationSettings(activity);
        }
    }

    /**
     * Finishes the host activity on the main thread, which removes the page and its WebView;
     * nothing happens when activity is null.
     */
    @JavascriptInterface
    public void closeWebPage() {
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
