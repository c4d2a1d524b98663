/*
 * Shows a content view as its own window added straight to the WindowManager, by default a
 * wrap-content toast-type window at the bottom centre. show wraps the content in a frame that
 * catches the back key and routes it to onBackPressed, and dismiss removes that frame and releases
 * the content. Show and dismiss listeners are stored as template messages and delivered through a
 * handler that holds the window weakly, so callbacks arrive on that handler's thread after show or
 * dismiss has returned.
 */
package com.evrovan.toptennews.common.ui.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class WindowCustom {
    private Context mContext;

    private WindowManager mWindowManager;

    private View mContentView;

    private WindowManager.LayoutParams layoutParams;

    private DisplayMetrics displayMetrics;

    /**
     * Created with Handler's default constructor, so it is bound to the Looper of the thread that
     * builds this object; that thread needs one.
     */
    private Handler handler;
    private KeyInterceptFrameLayout decorView;

    private boolean showing;

    /**
     * Template messages holding the listeners; each notification sends a copy, so the template can
     * be used again.
     */
    private Message showMessage, dismissMessage;

    public WindowCustom(Context context) {
        mContext = context;
        initWindow();
    }

    public WindowCustom(Context context, int contentViewResId) {
        mContext = context;
        initWindow();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout params are dropped; createDecorView
        // later gives it match-parent params.
        setContentView(inflater.inflate(contentViewResId, null));
    }

    public Context getContext() {
        return mContext;
    }

    private void initWindow() {
        // Uses the application context's window manager; "window" is the name of WINDOW_SERVICE.
        mWindowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService("window");

        displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);

        handler = new WeakHandler(this);
    }

    protected void setContentView(View view) {
        this.mContentView = view;
    }

    public View getContentView() {
        return mContentView;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        // Built lazily on first request, so a subclass overriding setDefaultLayoutParams can rely
        // on layoutParams already existing there, and callers can change the returned object
        // before show.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            setDefaultLayoutParams();
        }
        return layoutParams;
    }

    protected void setDefaultLayoutParams() {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        // The decor frame is removed from the window manager before the content is detached from
        // it. The content reference is then dropped, so a later show does nothing until
        // setContentView supplies a view again.
        if (getContentView() != null && decorView != null && isShowing()) {
            mWindowManager.removeView(decorView);
            showing = false;
            decorView.removeView(mContentView);
            decorView = null;
            mContentView = null;
            notifyDismissed();
        }
    }

    public final void show() {
        if (getContentView() != null && !isShowing()) {
            // A new decor frame is built on every show, because dismiss discards the previous one.
            decorView = createDecorView();
            mWindowManager.addView(decorView, getLayoutParams());
            showing = true;
            notifyShown();
        }
    }

    private KeyInterceptFrameLayout createDecorView() {
        KeyInterceptFrameLayout decorView = null;
        if (getContentView() != null) {
            decorView = new KeyInterceptFrameLayout(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            decorView.addView(getContentView(), layoutParams);
        }
        return decorView;
    }

    private void notifyDismissed() {
        if (dismissMessage != null) {
            // Message.obtain copies the template, because a Message that has been sent cannot be
            // sent again.
            Message.obtain(dismissMessage).sendToTarget();
        }
    }

    private void notifyShown() {
        if (showMessage != null) {
            Message.obtain(showMessage).sendToTarget();
        }
    }

    public final void runOnUiThread(Runnable runnable) {
        if (handler != null) {
            // Posts to the handler built in the constructor, so the runnable runs on that thread's
            // Looper, which is not necessarily the main thread.
            handler.post(runnable);
        }
    }

    protected void onBackPressed() {
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        if (onDismissListener != null) {
            // The what codes 69 and 70 are matched in WeakHandler to pick the show or dismiss
            // callback.
            dismissMessage = handler.obtainMessage(70, onDismissListener);
        } else {
            dismissMessage = null;
        }
    }

    public void setOnShowListener(OnShowListener onShowListener) {
        if (onShowListener != null) {
            showMessage = handler.obtainMessage(69, onShowListener);
        } else {
            showMessage = null;
        }
    }

    public interface OnDismissListener {
        void onDismiss(WindowCustom window);
    }

    public interface OnShowListener {
        void onShow(WindowCustom window);
    }

    private static final class WeakHandler extends Handler {

        private WeakReference<WindowCustom> windowRef;

        public WeakHandler(WindowCustom window) {
            windowRef = new WeakReference<>(window);
        }

        @Override
        public void handleMessage(Message msg) {
            WindowCustom window = windowRef.get();
            // If the window has been garbage-collected, pending notifications are dropped.
            if (window != null) {
                switch (msg.what) {
                    case 69:
                        ((OnShowListener) msg.obj).onShow(windowRef.get());
                        break;
                    case 70:
                        ((OnDismissListener) msg.obj).onDismiss(windowRef.get());
                        break;
                }
            }
        }
    }

    private class KeyInterceptFrameLayout extends FrameLayout {
        public KeyInterceptFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean intercept = true;
            // Back is consumed in two steps: the first down press starts tracking, and the
            // matching up calls onBackPressed unless it was canceled. Other keys, and a back press
            // that is not tracked, go to normal dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Without a dispatcher state, for instance before the view is attached, back
                // cannot be tracked and is dispatched normally.
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                } else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        KeyEvent.DispatcherState dispatcherState = getKeyDispatcherState();
                        if (dispatcherState != null) {
                            dispatcherState.startTracking(event, this);
                        }
                        return intercept;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        KeyEvent.DispatcherState dispatcherState = getKeyDispatcherState();
                        if (dispatcherState != null
                                && dispatcherState.isTracking(event)
                                && !event.isCanceled()) {
                            onBackPressed();
                            return intercept;
                        }
                    }
                    return super.dispatchKeyEvent(event);
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
