/*
 * Bridge object that the popup's WebView exposes to page scripts as "App"; its click method
 * forwards to the popup window. The window is held through a weak reference, so once the window
 * has been collected a click does nothing.
 */
package com.evrovan.toptennews.desktopwindow;

import android.webkit.JavascriptInterface;

import com.evrovan.toptennews.common.log.Logger2;

import java.lang.ref.WeakReference;

/**
 * 桌面窗口 web view javascript 接口
 */
public final class WebAppInterface {

    private static final String TAG = WebAppInterface.class.getSimpleName();

    private WeakReference<DesktopPopupWindow> windowRef;

    public WebAppInterface(DesktopPopupWindow window) {
        windowRef = new WeakReference<>(window);
    }

    @JavascriptInterface
    public void click() {
        Logger2.d(TAG, "webview click");
        DesktopPopupWindow window = windowRef.get();
        if (window != null) {
            window.onWebViewClick();
        }
    }
}
