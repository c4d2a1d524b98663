/*
 * Base for the app's dialogs. Each subclass supplies a layout, a window gravity and optional show
 * and dismiss animations, and the constructor builds the window, the content view and the
 * animations once. show() reruns the setup hooks, opens the window and plays the show animation on
 * the content view. dismiss() starts the exit animation instead, and the window only closes when
 * that animation's end posts dismissRunnable. The dismissing flag is shared by dismiss, the
 * animation listener and both runnables, and it keeps repeated dismiss calls from stacking up
 * while the exit animation runs.
 */
package com.evrovan.toptennews.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

/**
 * 在该项目中使用的低成本Dialog基类
 */
public abstract class BaseDialog extends Dialog {
    private static final String TAG = BaseDialog.class.getSimpleName();

    /**
     * Both animations are built once in init and reused for every show and dismiss; a null one
     * means no animation in that direction.
     */
    private Animation showAnimation;
    private Animation dismissAnimation;

    /**
     * Root of the inflated layout, assigned once in setupContentView during construction, so it is
     * non-null whenever show or dismiss run.
     */
    private View mContentView;
    protected abstract int getGravity();


    /**
     * May return null, in which case show() opens the window without animating.
     */
    protected abstract Animation createShowAnimation();
    /**
     * Returning null makes dismiss() close the window at once; a non-null result gets the listener
     * that finishes the dismiss when the animation ends.
     */
    protected abstract Animation createDismissAnimation();

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the dialog; construction therefore needs a thread with a looper, normally the main one.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set by the first animated dismiss() or by the exit animation's start, and cleared only by
     * dismissRunnable after the window has closed.
     */
    private boolean dismissing;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any queued copy of itself and the 30 ms retry, so neither runs after the
            // window is gone.
            mHandler.removeCallbacks(dismissRunnable);
            mHandler.removeCallbacks(startDismissAnimationRunnable);
            dismissInternal();
            // Reset after closing so that a later show and dismiss of the same instance starts the
            // exit animation afresh.
            dismissing = false;
            Logger2.d(TAG, "listenerDissmiss : handler finish");
        }
    };
    private final Runnable startDismissAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Retry posted 30 ms after dismiss starts the exit animation: if the dialog is still
            // dismissing and the view has no animation attached, it starts the exit animation
            // again, so the close is still driven by that animation's end.
            if (dismissing && mContentView != null && mContentView.getAnimation() == null) {
                mContentView.startAnimation(dismissAnimation);
            }
        }
    };
    /**
     * Closes the window through Dialog.dismiss without any animation; both the animated path and
     * the unanimated path end here.
     */
    protected void dismissInternal() {
        super.dismiss();
    }

    /**
     * Inflated once in the constructor; the root's layout width and height become the window size.
     */
    protected abstract int getLayoutResId();

    /* public method */
    public BaseDialog(Context context, int themeResId) {
        // init runs inside this constructor, so getGravity, getLayoutResId, createShowAnimation
        // and createDismissAnimation are called before any subclass field initializer or
        // constructor body runs.
        super(context, themeResId);
        init();
    }

    public BaseDialog(final Context context) {
        this(context, R.style.dialog_common_style);
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public final void show() {
        Logger2.d(TAG, "show start");
        // A second show while the dialog is visible, including while the exit animation still
        // plays, returns here without rerunning the hooks.
        if (isShowing()) {
            Logger2.d(TAG, "show end : isShowing() || mAnimatingShow");
            return;
        }
        initViews();
        initListeners();
        initDialog();
        onBeforeShow();
        super.show();
        if (showAnimation != null) {
            mContentView.startAnimation(showAnimation);
        }
        Logger2.d(TAG, "show end");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.d(TAG, "onWindowFocusChanged " + hasFocus);
    }

    /**
     * Dismiss this dialog, removing it from the screen.
     * Go through exit animation if it is set.
     */
    @Override
    public final void dismiss() {
        // Called on every dismiss call, including repeat calls made while the exit animation is
        // already running.
        onDismissing();
        if (dismissAnimation != null) {
            if (!dismissing) {
                dismissing = true;
                // Clearing first replaces any show animation that is still running with the exit
                // animation.
                mContentView.clearAnimation();
                mContentView.startAnimation(dismissAnimation);
                // The close itself waits for the listener's onAnimationEnd; this only schedules
                // the 30 ms retry.
                mHandler.postDelayed(startDismissAnimationRunnable, 30);
                Logger2.d(TAG, "dissmiss : startAnimation");
            } else {
                // Repeat calls restart the exit animation only when none is attached; otherwise
                // they just log and wait for the running one to end.
                if (mContentView.getAnimation() == null) {
                    mContentView.startAnimation(dismissAnimation);
                }
                Logger2.d(TAG, "dissmiss : animation is ended" + dismissAnimation.hasEnded());
                Logger2.d(TAG, "dissmiss : animation is started" + dismissAnimation.hasStarted());
                Logger2.d(TAG, "dissmiss : animating is running end " + mContentView.getAnimation());
            }
        } else {
            // With no exit animation the window closes at once, and the dismissing flag is not
            // touched on this path.
            mHandler.removeCallbacks(startDismissAnimationRunnable);
            dismissInternal();
            Logger2.d(TAG, "dissmiss : super dissmiss");
        }
    }

    /**
     * get activity from current context
     */
    protected Activity getActivity() {
        // Activity is itself a ContextWrapper, so it is checked first. Otherwise one wrapper layer
        // is unwrapped and its base context is cast to Activity, which throws ClassCastException
        // if that base is not an Activity. Any other context yields null.
        Context context = getContext();
        Activity activity = null;
        if (context instanceof Activity)
            activity = (Activity)context;
        else if (context instanceof ContextWrapper)
            activity = (Activity)((ContextWrapper)context).getBaseContext();
        return activity;
    }

    /**
     * Invoked before the dialog starts animating in.
     * Subclasses can override this method to get to know when the dialog becomes visible.
     */
    protected void onBeforeShow() {
    }

    /* private method*/
    private void init() {
        // Back presses and outside touches cancel the dialog, and Dialog.cancel calls the
        // overridden dismiss, so they also play the exit animation.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Order matters: the gravity goes into the window attributes first, setupContentView then
        // reads those attributes to size the window, and the animations come last.
        setupWindow();
        setupContentView();
        setupAnimations();
    }

    /**
     * Hooks run on each show, before onBeforeShow, so what callers set after construction (text,
     * hint, ids) is there: look up views, bind listeners, then set dialog options (cancelable and
     * the like).
     */
    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initDialog() {
    }

    /**
     * Invoked when dismiss starts, before the exit animation (e.g. to hide the soft keyboard).
     */
    protected void onDismissing() {
    }

    private void setupContentView() {
        // Inflating against the decor view with attachToRoot false lets the root's layout_width
        // and layout_height produce LayoutParams without attaching the view yet.
        mContentView = LayoutInflater.from(getContext()).inflate(getLayoutResId(),
                (ViewGroup) getWindow().getDecorView(), false);
        SkinBinder.applyTagStringTree(mContentView);
        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        WindowManager.LayoutParams wParams = getWindow().getAttributes();
        // Every branch copies the root's size into the window. A match_parent root gives a
        // full-width window, a fixed 300px width gives a 300px window, and a root with no
        // LayoutParams makes the window wrap its content.
        if (wParams != null) {
            if (params != null) {
                if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    wParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    wParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    wParams.width = params.width;
                }
                if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    wParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    wParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    wParams.height = params.height;
                }
            } else {
                wParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                wParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            // Missing window attributes abort construction with this exception.
            throw new RuntimeException("WindowLayoutParams为空");
        }
        setContentView(mContentView, params);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = getGravity();
            window.setAttributes(layoutParams);
            // Zeroing the decor view's padding lets the content view sit flush against the window
            // edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
    }

    private void setupAnimations() {
        final Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The listener is attached only to the exit animation, so any start of it,
                // including one made by the 30 ms retry, marks a dismiss in progress.
                dismissing = true;
                Logger2.d(TAG, "listenerDissmiss : start");
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger2.d(TAG, "listenerDissmiss : end");
                // Posting instead of closing inline makes the close run after this animation
                // callback has returned.
                mHandler.post(dismissRunnable);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        showAnimation = createShowAnimation();
        dismissAnimation = createDismissAnimation();
        if (dismissAnimation != null) {
            dismissAnimation.setAnimationListener(listener);
        }
    }
}
