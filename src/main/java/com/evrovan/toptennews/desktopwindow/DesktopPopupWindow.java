/*
 * Shows a full-screen overlay window that loads a push message's page in a WebView. When the page
 * calls back through the "App" JavaScript interface, it opens the linked news item. setPushMessage
 * must be called before the window is shown, because the show listener, the drag and close
 * handlers and the open action all read pushMessage. On show, the content container is sized from
 * its width and the message's ratio and animated in, and the WebView stays invisible until its
 * page finishes loading. Closing by the button or by dragging to an edge reports a cancel event; a
 * page click reports a click event and opens the article once, guarded by triggered.
 */
package com.evrovan.toptennews.desktopwindow;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.Services.MsgPullService;
import com.evrovan.toptennews.base.ui.viewgroup.DragableChildFrameLayout;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.window.WindowCustom;
import com.evrovan.toptennews.push.PushMsgData;
import com.evrovan.toptennews.push.PushStatistics;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.IntroLauncher;

public class DesktopPopupWindow extends WindowCustom {

    private static final String TAG = DesktopPopupWindow.class.getSimpleName();

    private View containerView;
    private View mClose;
    private MsgPullService.WindowMsgEvent pushMessage;
    private WebView mWebView;
    /**
     * Set on the first page click and never cleared, so later clicks neither reopen the article
     * nor report again.
     */
    private boolean triggered;

    public DesktopPopupWindow(Context context) {
        super(context, R.layout.window_desktop_popup_layout);
    }

    public void setPushMessage(MsgPullService.WindowMsgEvent message) {
        pushMessage = message;
    }

    public boolean isTriggered() {
        return triggered;
    }

    @Override
    protected void setContentView(View view) {
        super.setContentView(view);
        // Edge-drag dismissal is wired only when the inflated layout is a
        // DragableChildFrameLayout. Reaching an edge dismisses the window at once, without the
        // hide animation, and still reports a cancel.
        if (view instanceof DragableChildFrameLayout) {
            ((DragableChildFrameLayout) view).setEdgeTrackingEnabled(12);
            ((DragableChildFrameLayout) view).setDragListener(new DragableChildFrameLayout.DragListener() {
                @Override
                public void onEdgeReached() {
                    DesktopPopupWindow.this.dismiss();

                    PushStatistics.reportPush(pushMessage.newsData, pushMessage.newsData.getUrl(), PbiReporter.PushEventType.e_ClickCancel, PushStatistics.PushChannel.AppPull, 3);
                }
            });
        }
        initWebView(getContentView());
        containerView = view.findViewById(R.id.container_view);
        mClose = view.findViewById(R.id.close);
        mClose.setOnClickListener(new CloseClickListener());

        // Sizing and page loading are deferred to show time, so they use the current pushMessage
        // and real measured sizes.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(WindowCustom window) {
                containerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
                        // Height is the container width times the ratio, clamped between the close
                        // button's height and the root view's height. For example, a width of 1000
                        // and a ratio of 0.6 give 600, while a ratio of 0 falls back to the close
                        // button's height.
                        layoutParams.height = (int) (containerView.getMeasuredWidth() * pushMessage.ratio);
                        if (layoutParams.height > view.getMeasuredHeight()) {
                            layoutParams.height = view.getMeasuredHeight();
                        } else if (layoutParams.height < mClose.getMeasuredHeight()) {
                            layoutParams.height = mClose.getMeasuredHeight();
                        }
                        containerView.setLayoutParams(layoutParams);
                        // The listener removes itself, so the sizing runs once per show. Returning
                        // false skips this frame, so the next draw pass uses the new height.
                        containerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });

                setEnterState(true);
                animateContent(true);
                // Kept hidden until onPageFinished makes it visible, so a half-loaded page is not
                // shown.
                mWebView.setVisibility(View.INVISIBLE);
                mWebView.loadUrl(pushMessage.mUrl);
            }
        });
    }

    private class CloseClickListener extends ClickListener {
        @Override
        public void onThrottledClick(View v) {
            cancelPopup();
        }
    }

    private void cancelPopup() {
        setEnterState(false);
        animateContent(false);

        PushStatistics.reportPush(pushMessage.newsData, pushMessage.newsData.getUrl(), PbiReporter.PushEventType.e_ClickCancel, PushStatistics.PushChannel.AppPull, 3);
    }

    private void initWebView(View parent) {
        mWebView = (WebView) parent.findViewById(R.id.web_view);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Page scripts reach WebAppInterface under the name App; its click method leads to
        // onWebViewClick.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "App");
        // Mixed content mode is only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // keep every navigation inside this web view
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void animateContent(boolean enter) {
        int animId = enter ? R.anim.desktop_window_content_show : R.anim.desktop_window_content_hide;
        Animation anim = AnimationUtils.loadAnimation(getContext(), animId);
        anim.setDuration(200);
        // Only the hide animation dismisses the window, and only after it ends, so the content
        // slides out before the window is removed.
        if (!enter) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        containerView.startAnimation(anim);
    }

    private void setEnterState(boolean entered) {

    }

    @Override
    protected void setDefaultLayoutParams() {
        super.setDefaultLayoutParams();

        // Pins the window to the top-left corner at full width and height, laid out against the
        // whole screen.
        WindowManager.LayoutParams params = getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    /**
     * JavaScript interface calls arrive off the main thread, so the open action is posted to the
     * UI thread. The triggered check lets it run only once per window.
     */
    public void onWebViewClick() {
        if (!isTriggered()) {
            triggered = true;
            runOnUiThread(openAppAction);
        }
    }

    /**
     * Opens the URL from the push news data rather than the page loaded in the WebView. It then
     * plays the hide animation, which dismisses the window, and reports a click event.
     */
    private final Runnable openAppAction = new Runnable() {
        @Override
        public void run() {
            IntroLauncher.openUrl(getContext(), pushMessage.newsData.getUrl(), IntroLauncher.StartSource.FromPush);
            setEnterState(false);
            animateContent(false);
            PushStatistics.reportPush(pushMessage.newsData, pushMessage.newsData.getUrl(),
                    PbiReporter.PushEventType.e_Click, PushStatistics.PushChannel.AppPull , 3);
        }
    };
}
