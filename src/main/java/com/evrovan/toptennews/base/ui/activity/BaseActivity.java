/*
 * Base for the app's activities, driven by the Android lifecycle. onCreate sets the layout, the
 * optional swipe-to-close layout and the skin, registers with EventRegistry and SkinBinder, and
 * builds the presenter from createLifecycleHandler. Each later callback records the stage in
 * lifecycleState, notifies ActivityMonitor, ActivityLifecycleTracker and analytics, and forwards
 * to the presenter. onDestroy undoes the registrations. Subclasses supply getLayoutResId and
 * createLifecycleHandler. Both setContentView overrides reapply status bar styling through
 * FullScreenUtils.
 */
package com.evrovan.toptennews.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.plus.SogouPlus;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.a.EventRegistry;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.StatusBarOwner;
import com.evrovan.toptennews.common.ui.statusbar.FullScreenUtils;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarProvider;
import com.evrovan.toptennews.common.ui.sliding.SlidingLayout;
import com.evrovan.toptennews.newslist.NewsListManager;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ActivityLifecycleTracker;
import com.evrovan.toptennews.utils.ActivityMonitor;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity implements StatusBarOwner, StatusBarProvider {

    /**
     * Created once in onCreate and possibly null, which is why every forwarding call checks it
     * first.
     */
    protected BasePresenter lifecycleHandler;
    protected SlidingLayout slidingLayout;

    /**
     * Reads Destroyed until onCreate sets Created, then follows each lifecycle callback.
     */
    private ActivityState lifecycleState = ActivityState.Destroyed;

    /**
     * Replaced on every setContentView call and stays null if no content view is ever set.
     */
    protected FullScreenUtils statusBarTinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // A layout id of 0 skips the content view here, so statusBarTinter stays null until a
        // subclass calls setContentView itself.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }

        // isSlidable returns false unless overridden, so slidingLayout is null by default and
        // setSlideEnabled does nothing.
        if (isSlidable()) {
            slidingLayout = new SlidingLayout(this);
            slidingLayout.setSlideEnable(true);
            slidingLayout.setOnFinishListener(new SlidingLayout.SlidingFinishListener() {
                @Override
                public void onFinish(Activity activity) {
                    BaseActivity.this.finish();
                    // Passing 0 for both animations removes the exit transition after a
                    // swipe-to-close.
                    BaseActivity.this.overridePendingTransition(0, 0);
                }
            });
        }

        SkinBinder.applyWindowBackground(this);
        unlockScreenIfRequested();
        setLifecycleState(ActivityState.Created);

        EventRegistry.getInstance().pushActivity(this);
        SkinBinder.addListener(this);

        // The presenter receives the launching intent right after it is built. Later intents reach
        // it through onNewIntent.
        lifecycleHandler = createLifecycleHandler();
        if (lifecycleHandler != null) {
            lifecycleHandler.handleIntent(getIntent());
        }

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    protected void setSlideEnabled(boolean enabled) {
        if (slidingLayout != null) {
            slidingLayout.setSlideEnable(enabled);
        }
    }

    protected boolean isSlidable() {
        return false;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        statusBarTinter = FullScreenUtils.apply(this, getStatusBarStyle());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        statusBarTinter = FullScreenUtils.apply(this, getStatusBarStyle());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (lifecycleHandler != null) {
            lifecycleHandler.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityMonitor.getInstance().onActivityStarted(this);
        ActivityLifecycleTracker.getInstance().onStarted(this);
        setLifecycleState(ActivityState.Started);
        if (lifecycleHandler != null) {
            lifecycleHandler.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLifecycleState(ActivityState.Resumed);

        ActivityMonitor.getInstance().onActivityResumed(this);
        ActivityLifecycleTracker.getInstance().onResumed(this);
        // Any exception from SogouPlus.onResume is swallowed so the remaining resume steps still
        // run.
        try {
            SogouPlus.onResume(this);
        } catch (Exception e) {
        }
        if (lifecycleHandler != null) {
            lifecycleHandler.onResume();
        }
        MobclickAgent.onResume(this);
        NewsListManager.getInstance().onResume();

        // The DAU ping fires on every resume. The activation ping fires only on the first resume
        // ever, because Conf_User_Activation is set to true before it is sent.
        PbiReporter.pingSearchDau();
        if (!AppConfig.getInstance().getBoolean(AppConfig.ConfigKey.Conf_User_Activation)) {
            AppConfig.getInstance().setBoolean(AppConfig.ConfigKey.Conf_User_Activation, true);
            PbiReporter.pingSearchActivation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A NullPointerException thrown during dispatch is swallowed, and the event is reported as
        // not handled (false).
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (lifecycleHandler != null) {
            lifecycleHandler.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setLifecycleState(ActivityState.Paused);

        ActivityMonitor.getInstance().onActivityPaused(this);
        ActivityLifecycleTracker.getInstance().onPaused(this);
        try {
            SogouPlus.onPause(this);
        } catch (Exception e) {
        }
        if (lifecycleHandler != null) {
            lifecycleHandler.onPause();
        }
        MobclickAgent.onPause(this);
        NewsListManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        ActivityMonitor.getInstance().onActivityStopped(this);
        ActivityLifecycleTracker.getInstance().onStopped(this);
        setLifecycleState(ActivityState.Stopped);

        if (lifecycleHandler != null) {
            lifecycleHandler.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from EventRegistry and the SkinBinder listeners, matching the
        // registrations made in onCreate.
        setLifecycleState(ActivityState.Destroyed);

        ActivityMonitor.getInstance().onActivityDestroyed(this);
        EventRegistry.getInstance().popActivity(this, false);
        SkinBinder.removeListener(this);

        if (lifecycleHandler != null) {
            lifecycleHandler.onDestroy();
        }
    }

    @Override
    public void applyStatusBar() {
        SkinBinder.applyWindowBackground(this);
        onThemeChanged();
    }

    /**
     * Called from applyStatusBar after the skin mode changed; subclasses re-skin their own views.
     */
    public void onThemeChanged() {
    }

    @Override
    public void onStatusBarChanged() {
        // do nothing
    }

    @Override
    public int getColor() {
        // Opaque dark gray in ARGB form.
        return 0xFF1E1E1E;
    }

    @Override
    public int getFullScreenColor() {
        int color = 0;

        // Only KitKat (API 19–20) gets the theme color. Lollipop and later, and anything older
        // than KitKat, return 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            color = getThemeStatusBarColor();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        return color;
    }

    @Override
    public int getPaddingViewId() {
        return 0;
    }

    private int getThemeStatusBarColor() {
        // White in light mode, near-black in every other mode.
        return (SkinBinder.SkinMode.LIGHT_MODE == SkinBinder.getMode()) ? 0xFFFFFFFF : 0xFF212226;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so that views inflated through it
        // get Calligraphy's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected abstract int getLayoutResId();

    protected abstract BasePresenter createLifecycleHandler();

    public void openActivity(Class<?> cls) {
        openActivityWithExtras(cls, null);
    }

    /**
     * extras may be null. The new screen slides in from the right while this one slides out to the
     * left.
     */
    public void openActivityWithExtras(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void closeActivity() {
        finish();
    }

    public ActivityState getLifecycleState() {
        return lifecycleState;
    }

    public void setLifecycleState(ActivityState state) {
        this.lifecycleState = state;
    }

    public enum ActivityState {
        Created, Started, Resumed, Paused, Stopped, Destroyed
    }

    private void unlockScreenIfRequested() {
        Intent intent = getIntent();
        if (intent != null) {
            // The screen is unlocked during onCreate only when the launching intent carries
            // "unlock_screen" set to true.
            boolean autoUnlock = intent.getBooleanExtra("unlock_screen", false);
            if (autoUnlock) {
                ScreenUtils.unlockScreen(this);
            }
        }
    }

    /**
     * Read by both setContentView overrides. Subclasses override it to change the styling.
     */
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color;
    }
}
