/*
 * Runs the profile and settings screen: it shows who is logged in, opens the favorites,
 * commented-news, feedback and agreement pages, switches night mode, push, top-news notification,
 * data usage and font size, cleans the cache, and checks for, downloads and installs app updates.
 * Login and cache results arrive as EventBus events, registered in onCreate and unregistered in
 * onDestroy. Update checks and downloads report back through static callbacks that hold the
 * activity weakly and act only while it is in EventRegistry and not finishing. The updateCancelled
 * flag and the initial and current push and top-notify values link the dialogs, callbacks and back
 * navigation. initSettingsToggles runs again on every resume, so those snapshots follow the stored
 * preferences.
 */
package com.evrovan.toptennews.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.Services.MsgPullService;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.cache.CacheCleaner;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.common.http.download.DownloadTask;
import com.evrovan.toptennews.common.ui.a.EventRegistry;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.common.ui.viewgroup.ListenableScrollView;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.detail.CommentedNewsActivity;
import com.evrovan.toptennews.detail.wap.NormalWebActivity;
import com.evrovan.toptennews.event.IntLongPair;
import com.evrovan.toptennews.event.LoginEvent;
import com.evrovan.toptennews.favnews.FavNewsActivity;
import com.evrovan.toptennews.feedback.FeedBackActivity;
import com.evrovan.toptennews.login.LoginActivity;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.net.update.UpdateChecker;
import com.evrovan.toptennews.net.update.UpdateInfo;
import com.evrovan.toptennews.passport.PassportConstants;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.update.UpdateManager;
import com.evrovan.toptennews.utils.CommonUtils;
import com.evrovan.toptennews.utils.FileSizeUtils;
import com.evrovan.toptennews.utils.network.NetworkUtils;
import com.evrovan.toptennews.utils.prefs.PrefsManager;
import com.evrovan.udp.push.PushManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every dialog field is created lazily on first use and then reused, so its show method resets the
 * dialog's state before showing it rather than building a new one.
 */
public class ProfileActivity extends BaseActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    @Override
    public int getPaddingViewId() {
        return 0;
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    private View backView;
    private ImageView backButton;

    private FontSizeSelectDialog fontSizeDialog;
    private DataUsageSelectDialog dataUsageDialog;
    private PushCloseDialog pushCloseDialog;
    private UpdateCheckDialog updateCheckDialog;
    /**
     * Set by any cancel path (the update_cancel row, cancelling the check or downloading dialog,
     * cancelUpdate) and cleared only when a new check starts. handleUpdateInfo and the Wi-Fi
     * branch of onUpdateReady both stop early while it is true, so a late check or download result
     * is ignored after the user backs out.
     */
    private boolean updateCancelled;
    private UpdateDownloadingDialog updateDownloadingDialog;

    private TextView dataUsageText;
    private TextView redCircleText;

    /**
     * Snapshot of the push preference taken by initSettingsToggles; back navigation compares it
     * with pushEnabled to decide whether a push state change is reported.
     */
    private boolean initialPushEnabled;
    private boolean pushEnabled;
    private boolean initialTopNotifyEnabled;
    private boolean topNotifyEnabled;
    private View cacheCleanView;
    private TextView cacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skin attributes are applied to the whole decor view before any child view is looked up,
        // so views configured below start from the current theme.
        SkinBinder.applyTagStringTree(getWindow().getDecorView());
        // Registration must stay paired with the unregister in onDestroy; onEventCache and
        // onEventLogin touch views owned by this activity.
        EventBus.getDefault().register(this);

        dataUsageText = (TextView) findViewById(R.id.data_usage_mode_text);
        // The cloud-config integer is used directly as an array index, so it must lie within
        // DATA_USAGE_MODE_NAMES or this line throws.
        dataUsageText.setText(PassportConstants.DATA_USAGE_MODE_NAMES[CloudConfig.getIntValue(CloudConfigKey.DATA_USAGE_MODE)]);

        backView = findViewById(R.id.back);
        backButton = (ImageView) backView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ProfileActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                // Only the push change is reported here, not the top-notify change; resetting
                // pushEnabled afterwards keeps a later onBackPressed from reporting the same
                // change twice.
                if (pushEnabled != initialPushEnabled) {
                    PbiReporter.pingPushStateChange(pushEnabled);
                    pushEnabled = initialPushEnabled;
                }
            }
        });

        findViewById(R.id.show_my_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passport singleton decides login here, while the logout and avatar handlers
                // below ask SocialLoginLauncher. When logged out, a short toast appears and no
                // page opens.
                if (SogouPassport.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(ProfileActivity.this, CommentedNewsActivity.class);
                    startActivity(intent);
                    ProfileActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    ToastCustom.makeText(ProfileActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setupLogoutButton();

        initUpdateViews();
        initSettingsToggles();

        findViewById(R.id.favnews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, FavNewsActivity.class);
                startActivity(intent);
                ProfileActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        findViewById(R.id.feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, FeedBackActivity.class);
                startActivity(intent);
                ProfileActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        findViewById(R.id.user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, NormalWebActivity.class);
                intent.putExtra(NormalWebActivity.EXTRA_URL, "http://agreement.example/user_agreement.html");
                intent.putExtra(NormalWebActivity.EXTRA_TITLE, "用户协议");
                startActivity(intent);
                ProfileActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        // The header image shows only in light mode; onThemeChanged repeats this check so it
        // follows skin switches.
        findViewById(R.id.header_image).setVisibility(SkinBinder.getMode() == SkinBinder.SkinMode.LIGHT_MODE ? View.VISIBLE : View.INVISIBLE);

        cacheCleanView = findViewById(R.id.cache_clean);
        cacheSizeText = (TextView) findViewById(R.id.cache_size);
        // The clean entry starts disabled and is enabled only when the size read now is positive,
        // or later by a code-0 cache event. A zero size leaves the size text as the layout set it.
        cacheCleanView.setEnabled(false);
        long cacheSize = CacheCleaner.getCacheSize();
        if (cacheSize > 0) {
            cacheCleanView.setEnabled(true);
            cacheSizeText.setText(FileSizeUtils.formatSize(cacheSize));
        }
        cacheCleanView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The throttled click and the isShowing check together keep a second tap from
                // starting another clean while the dialog is open. The async clear starts 500 ms
                // after the dialog appears.
                if (cacheCleanDialog == null || !cacheCleanDialog.isShowing()) {
                    showCacheCleanDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CacheCleaner.clearCacheAsync();
                        }
                    }, 500);
                }
            }
        });

        ListenableScrollView scrollView = (ListenableScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollListener(new ListenableScrollView.ScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                // The vertical offset t is converted to dp before the comparison, so the 150
                // threshold is in dp. Once it reaches 150 the dark back icon and the back bar
                // appear; below it the light icon shows and the bar is hidden but keeps its space.
                int height = (int) CommonUtils.pxToDp(ProfileActivity.this, t);
                Logger2.d(TAG, String.format("scroll Y : %d", height));
                if (height >= 150) {
                    backButton.setImageResource(R.drawable.back);
                    backBar.setVisibility(View.VISIBLE);
                } else {
                    backButton.setImageResource(R.drawable.back_btn_light);
                    backBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        // backBar is assigned after the listener is installed; the listener reads the field only
        // when a scroll happens, which is after onCreate returns.
        backBar = findViewById(R.id.back_bar);
    }

    private View backBar;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCache(IntLongPair event) {
        // Code 0 only reports a size: it re-enables the entry and shows event.time formatted as a
        // size. Any other code also shows the size, then moves the clean dialog to its finished
        // state and closes it.
        if (event.code == 0) {
            cacheCleanView.setEnabled(true);
            cacheSizeText.setText(FileSizeUtils.formatSize(event.time));
        } else {
            cacheSizeText.setText(FileSizeUtils.formatSize(event.time));
            finishCacheCleanDialog();
        }
    }

    private void finishCacheCleanDialog() {
        // Does nothing unless the dialog is currently showing. It switches the dialog to its
        // finished view first, then dismisses it 500 ms later on the main thread.
        if (cacheCleanDialog != null && cacheCleanDialog.isShowing()) {
            cacheCleanDialog.onFinish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissCacheCleanDialog();
                }
            }, 500);
        }
    }

    private CacheCleanDialog cacheCleanDialog;

    private void showCacheCleanDialog() {
        // The dialog is built once; each later show calls showChecking so a reused dialog does not
        // still display the previous finished state.
        if (cacheCleanDialog == null || !cacheCleanDialog.isShowing()) {
            if (cacheCleanDialog == null) {
                cacheCleanDialog = new CacheCleanDialog(this);
            }

            cacheCleanDialog.showChecking();
            cacheCleanDialog.show();
        }
    }

    private void dismissCacheCleanDialog() {
        if (cacheCleanDialog != null) {
            cacheCleanDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The open dialogs are dismissed here so they are not left attached to a destroyed window.
        // The data usage and downloading dialogs are not in this list.
        EventBus.getDefault().unregister(this);
        dismissFontSizeDialog();
        dismissPushCloseDialog();
        dismissUpdateCheckDialog();
        dismissCacheCleanDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads night mode, push and top-notify from storage and re-snapshots their initial
        // values on every resume, including after onCreate has already called it once.
        initSettingsToggles();
    }


    @Override
    public StatusBarMode getStatusBarStyle() {
        return StatusBarMode.status_bar_color;
    }

    protected void showLoggedInUser() {
        PassportUser user = SogouPassport.getInstance().getUserInfo();
        // With no user info the views are left as they are, so a logged-in state with no user data
        // keeps whatever text and icon were shown before.
        if (user == null) {
            return;
        }

        View logoutButton = findViewById(R.id.logout_btn);
        TextView userName = (TextView) findViewById(R.id.user_name);
        if (user != null) {
            userName.setText(user.getUniqueName());

            SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.user_icon);
            // An empty or null avatar URL clears the image instead of parsing an empty Uri.
            if (!TextUtils.isEmpty(user.getAvatarUrl())) {
                imageView.setImageURI(Uri.parse(user.getAvatarUrl()));
            } else {
                imageView.setImageURI((String) null);
            }
        }

        logoutButton.setVisibility(View.VISIBLE);
    }

    protected void showLoggedOutUser() {
        View logoutButton = findViewById(R.id.logout_btn);
        TextView userName = (TextView) findViewById(R.id.user_name);
        userName.setText("登录");
        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.user_icon);
        imageView.setImageURI((String) null);
        logoutButton.setVisibility(View.GONE);
    }

    protected void setupLogoutButton() {
        View logoutButton = findViewById(R.id.logout_btn);
        // Chooses the initial header state; afterwards onEventLogin and the logout click keep it
        // current.
        if (SocialLoginLauncher.isLoggedIn()) {
            showLoggedInUser();
        } else {
            showLoggedOutUser();
        }

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while already logged out does nothing. On logout the UI is switched at
                // once, without waiting for a LoginEvent.
                if (SocialLoginLauncher.isLoggedIn()) {
                    PbiReporter.pingLogAction(PbiReporter.LoginAction.ClickLogout, "");
                    SogouPassport.getInstance().logout();
                    showLoggedOutUser();
                    ToastCustom.makeText(ProfileActivity.this, "退出登录成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.user_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the login page only while logged out; when logged in it ignores
                // clicks.
                if (!SocialLoginLauncher.isLoggedIn()) {
                    PbiReporter.pingLogAction(PbiReporter.LoginAction.ClickLogin, "p");
                    Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ProfileActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });

    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Re-skins from the root view so views inflated after onCreate also pick up the new theme.
        SkinBinder.reapplySkin(getWindow().getDecorView().getRootView());
        findViewById(R.id.header_image).setVisibility(SkinBinder.getMode() == SkinBinder.SkinMode.LIGHT_MODE ? View.VISIBLE : View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        // Subscribed on the main thread, so the view updates here are allowed whichever thread
        // posts the LoginEvent.
        if (event.loggedIn) {
            showLoggedInUser();
        } else {
            showLoggedOutUser();
        }
    }

    private void showUpdateDialog(View.OnClickListener confirm, View.OnClickListener cancel,
                                  final UpdateInfo updateInfo, boolean isMobile, boolean isDownloaded) {
        // Any open check dialog is dismissed first, so the check and result dialogs never overlap.
        // A new Dialog is built on every call instead of being reused.
        dismissUpdateCheckDialog();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.update_dialog, null);
        SkinBinder.applyTagStringTree(view);
        dialog.setContentView(view);
        // A zero ColorDrawable makes the window background fully transparent, so only the inflated
        // layout is visible; outside touches cannot dismiss it, so one of the two buttons must be
        // used.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(false);

        TextView tipsText = (TextView) view.findViewById(R.id.update_tips);
        // The downloaded hint shows whenever the network is not mobile or the package is already
        // on disk. handleUpdateInfo passes isMobile false and isDownloaded true on Wi-Fi, so on
        // Wi-Fi the hint always shows.
        if (!isMobile || isDownloaded) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(Html.fromHtml("提示：安装包<font color='#dd383e'>已下载</font>"));
        } else {
            tipsText.setVisibility(View.INVISIBLE);
        }
        TextView changeLogText = (TextView) view.findViewById(R.id.change_log);
        changeLogText.setText(updateInfo.getSummary());
        View mobileNetworkNotifyView = view.findViewById(R.id.mobile_network_notify);
        if (isMobile) {
            mobileNetworkNotifyView.setVisibility(View.VISIBLE);
        } else {
            mobileNetworkNotifyView.setVisibility(View.GONE);
        }

        view.findViewById(R.id.confirm_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm cancels the dialog before reporting and running the caller's action;
                // close reports first. Both report the offered and installed versions through
                // versionNumber.
                dialog.cancel();
                PbiReporter.pingAppUpgradeConfirm(versionNumber(updateInfo.getAppVersion()),
                        versionNumber(CommonUtils.getVersionName(ProfileActivity.this)));
                if (confirm != null) {
                    confirm.onClick(v);
                }
            }
        });
        view.findViewById(R.id.close_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbiReporter.pingAppUpgradeClose(versionNumber(updateInfo.getAppVersion()),
                        versionNumber(CommonUtils.getVersionName(ProfileActivity.this)));
                dialog.cancel();
                if (cancel != null) {
                    cancel.onClick(v);
                }
            }
        });
        PbiReporter.pingAppUpgradeShow();
        dialog.show();
    }

    /**
     * A version name as the number the upgrade pings carry: its digits in order ("5.6.1" gives
     * 561); 0 when it has none or is too long for an int.
     */
    private static int versionNumber(String versionName) {
        // A null name becomes an empty string and gives 0. For example "V2.10-beta" keeps only
        // "210", and a digit run longer than an int parses with an error and also gives 0.
        String digits = versionName == null ? "" : versionName.replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showCloseConfirmDialog(int messageId, final int checkboxId, final PrefsManager.PrefKey pref, final ConfirmCallback callback) {
        if (pushCloseDialog == null) {
            pushCloseDialog = new PushCloseDialog(this);
        }
        // One PushCloseDialog serves both the push and top-notify toggles; each call replaces the
        // warning text and the listener, so the last caller's pref and checkbox are the ones
        // changed on confirm.
        pushCloseDialog.setWarningText(messageId);
        pushCloseDialog.setListener(new PushCloseDialog.CloseListener() {
            @Override
            public void onConfirm() {
                // The caller's callback runs before the preference is written as false and the
                // checkbox is unchecked; cancelling leaves both untouched.
                if (callback != null) {
                    callback.onConfirm();
                }
                PrefsManager.getInstance().putBoolean(pref, false);
                CompoundButton checkBox = (CompoundButton) findViewById(checkboxId);
                checkBox.setChecked(false);
                dismissPushCloseDialog();
            }

            @Override
            public void onCancel() {
                dismissPushCloseDialog();
            }
        });
        pushCloseDialog.show();
    }

    private void dismissPushCloseDialog() {
        if (pushCloseDialog != null) {
            pushCloseDialog.dismiss();
        }
    }

    private interface ConfirmCallback {
        void onConfirm();
    }

    private View checkUpdateView;
    private View updateProgressWrapper;
    private TextView updateProgressText;


    private static class UpdateCheckCallback implements UpdateChecker.Callback {

        /**
         * Only a weak reference is held, so a check that outlives the screen does not keep the
         * activity alive.
         */
        private WeakReference<ProfileActivity> activityRef;

        private UpdateCheckCallback(ProfileActivity activity) {
            activityRef = new WeakReference<ProfileActivity>(activity);
        }

        @Override
        public void onUpdateInfo(UpdateInfo info) {
            if (activityRef != null) {
                ProfileActivity activity = activityRef.get();
                // Results are delivered only while the activity is non-null, still in
                // EventRegistry and not finishing.
                if (activity != null && EventRegistry.getInstance().containsActivity(activity) && !activity.isFinishing()) {
                    activity.handleUpdateInfo(info);
                }
            }
        }

        @Override
        public void onCheckFinished() {
            if (activityRef != null) {
                ProfileActivity activity = activityRef.get();
                if (activity != null && EventRegistry.getInstance().containsActivity(activity) && !activity.isFinishing()) {
                    // Starts the dialog's finished state and a 2-second delayed dismiss on the
                    // same activity instance that passed the checks.
                    activityRef.get().dismissUpdateCheckDelayed();
                }
            }
        }
    }

    private static class DownloadCallback extends com.evrovan.toptennews.common.http.download.DownloadCallback {

        private WeakReference<ProfileActivity> activityRef;
        private boolean isWifi;
        private UpdateInfo updateInfo;

        private DownloadCallback(ProfileActivity activity, boolean isWifi, UpdateInfo updateInfo) {
            activityRef = new WeakReference<ProfileActivity>(activity);
            this.isWifi = isWifi;
            this.updateInfo = updateInfo;
        }

        @Override
        public void onProgress(String key, int progress, int total) {
            // Progress drives the on-screen percentage only for downloads started off Wi-Fi. If
            // the original activity is gone, the current top activity receives it instead, as long
            // as it is a ProfileActivity that is not finishing.
            if (!isWifi && activityRef != null) {
                ProfileActivity activity = activityRef.get();
                if (activity != null && EventRegistry.getInstance().containsActivity(activity) && !activity.isFinishing()) {
                    activity.updateDownloadProgress(progress, total);
                } else {
                    Activity act = EventRegistry.getInstance().getTopActivity();
                    if (act != null && act instanceof ProfileActivity && !act.isFinishing()) {
                        ((ProfileActivity) act).updateDownloadProgress(progress, total);
                    }
                }
            }
        }

        @Override
        public void onSaved(String name, String savePath, String tag) {
            // A saved package is handed to installApk, which decides whether to install now or
            // leave it to onUpdateReady.
            installApk(name, savePath, tag);
        }

        @Override
        public void onCancel(String name, boolean success) {
            // Only an unsuccessful cancel marks the update cancelled and closes the downloading
            // dialog; the activity is not checked against EventRegistry here.
            if (!success && activityRef != null && activityRef.get() != null) {
                activityRef.get().cancelUpdate();
            }
        }

        @Override
        public void onError(String error) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().dismissUpdateDownloadingDialog();
            }
        }

        private void installApk(String name, String savePath, String tag) {
            if (activityRef != null) {
                Activity activity;
                ProfileActivity profileActivity = activityRef.get();
                // With the original activity alive, onUpdateReady runs first. On Wi-Fi it returns,
                // because onUpdateReady decides about installing. Off Wi-Fi it falls through to
                // install with this activity.
                if (profileActivity != null && EventRegistry.getInstance().containsActivity(profileActivity) && !profileActivity.isFinishing()) {
                    profileActivity.onUpdateReady(savePath, isWifi, updateInfo);
                    if (isWifi) { // Wifi 环境下会自动安装
                        return;
                    }
                    activity = profileActivity;
                } else {
                    // With the original activity gone, a Wi-Fi download ends with no install;
                    // otherwise a ProfileActivity on top is refreshed and the install is launched
                    // with whatever top activity was found.
                    if (isWifi) { // Wifi 环境下会自动安装
                        return;
                    }
                    activity = EventRegistry.getInstance().getTopActivity();
                    if (activity != null && activity instanceof ProfileActivity && !activity.isFinishing()) {
                        ((ProfileActivity) activity).onUpdateReady(savePath, isWifi, updateInfo);
                    }
                }
                CommonUtils.installApk(activity, savePath);
            }
        }
    }

    private void dismissUpdateCheckDelayed() {
        // Moves the check dialog to its finished state, then dismisses it 2 seconds later.
        updateCheckDialog.onFinish();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissUpdateCheckDialog();
            }
        }, 2000);
    }

    private void updateDownloadProgress(int progress, int total) {
        int ratio = 0;
        if (total != 0) {
            // A zero total leaves the ratio at 0 instead of dividing by zero. The result is
            // truncated, not rounded: 512 of 2048 gives 25, and 1 of 3 gives 33.
            ratio = (int) (progress * 1.0f / total * 100);
        }
        if (updateProgressText != null) {
            updateProgressText.setText(ratio + "%");
        }
    }

    private void onUpdateReady(String installPath, boolean isWifi, UpdateInfo updateInfo) {
        dismissUpdateDownloadingDialog();
        // The finished flag is stored before the cancel check, so even a cancelled Wi-Fi download
        // lets a later confirm in the update dialog install straight from the download directory.
        PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Download_Finished_Type, true);
        if (isWifi) { // Wifi 环境下会自动安装
            if (updateCancelled) {
                return;
            }
            // Install happens automatically only if the user confirmed in the Wi-Fi dialog before
            // the download finished, which is when that handler sets the allowed flag to true.
            if (PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.Conf_Update_Allowed_Type)) {
                CommonUtils.installApk(this, installPath);
            }
        } else {
            // Off Wi-Fi, the check row comes back and the progress row is hidden, which undoes the
            // swap made when the download started.
            if (checkUpdateView != null) {
                checkUpdateView.setVisibility(View.VISIBLE);
                updateProgressWrapper.setVisibility(View.INVISIBLE);
            }
        }
        refreshCacheSize();
    }


    private void refreshCacheSize() {
        CacheCleaner.getCacheSize();
    }

    /**
     * 取消更新.
     */
    public void cancelUpdate() {
        updateCancelled = true;
        UpdateManager.getInstance().cancelDownload();
        dismissUpdateDownloadingDialog();
    }


    private void handleUpdateInfo(final UpdateInfo updateInfo) {
        // Once the check is cancelled, the result is dropped with no dialog shown.
        if (!updateCancelled) {
            final boolean isWifi = NetworkUtils.isWifiConnected(getApplicationContext());
            if (isWifi) { // Wifi 环境下进行自动下载，并提示是否安装
                // On Wi-Fi the download starts in the background at once and install is not yet
                // allowed. The dialog's confirm installs the saved file if it is already finished;
                // otherwise it shows the downloading dialog and sets the allowed flag for
                // onUpdateReady. Its close cancels the download and clears the flag.
                PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Update_Allowed_Type, false);
                showUpdateDialog(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         if (PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.Conf_Download_Finished_Type)) {
                                             CommonUtils.installApk(ProfileActivity.this,
                                                     AppInstallManager.downloadDir + "/" + updateInfo.getApkName() + ".apk");
                                         } else {
                                             showUpdateDownloadingDialog();
                                             PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Update_Allowed_Type, true);
                                         }
                                     }
                                 },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UpdateManager.getInstance().cancelDownload();
                                PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Update_Allowed_Type, false);
                            }
                        }, updateInfo, false, true);
                UpdateManager.getInstance().download(false, updateInfo, false,
                        new DownloadCallback(this, isWifi, updateInfo), DownloadTask.DownloadType.UpgradeSelf);
            } else { // 其他环境下提示是否下载，并提示是否安装
                // Off Wi-Fi nothing downloads until confirm. Whether the package is already on
                // disk only picks the dialog hint. Confirm swaps the check row for the progress
                // row so onProgress has a percentage to update.
                final boolean downloaded = CommonUtils.fileExists(AppInstallManager.downloadDir + "/" + updateInfo.getApkName() + ".apk");
                showUpdateDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissUpdateCheckDialog();
                        checkUpdateView.setVisibility(View.INVISIBLE);
                        updateProgressWrapper.setVisibility(View.VISIBLE);
                        UpdateManager.getInstance().download(true, updateInfo, true,
                                new DownloadCallback(ProfileActivity.this, isWifi, updateInfo), DownloadTask.DownloadType.UpgradeSelf);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissUpdateCheckDialog();
                    }
                }, updateInfo, true, downloaded);
            }
        }
    }

    protected void initUpdateViews() {
        checkUpdateView = findViewById(R.id.check_update);
        updateProgressWrapper = findViewById(R.id.update_progress_wrapper);
        updateProgressText = (TextView) findViewById(R.id.update_progress);

        redCircleText = (TextView) findViewById(R.id.red_circle_text);
        // The red dot follows a stored flag; tapping the check row clears both the dot and the
        // flag.
        if (PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.Conf_Update_RedCircle_Type)) {
            redCircleText.setVisibility(View.VISIBLE);
        } else {
            redCircleText.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.version_name)).
                setText("V " + CommonUtils.getVersionName(this) + "_" + CommonUtils.getBuildTag());
        findViewById(R.id.update_cancel).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Marking the update cancelled before stopping the download keeps a late result
                // from installing. The percentage text is reset to 0% for the next download.
                updateCancelled = true;
                UpdateManager.getInstance().cancelDownload();
                updateProgressText.setText("0%");
                checkUpdateView.setVisibility(View.VISIBLE);
                updateProgressWrapper.setVisibility(View.INVISIBLE);
            }
        });

        checkUpdateView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                redCircleText.setVisibility(View.GONE);
                PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Update_RedCircle_Type, false);
                // The check starts only if Wi-Fi or mobile data is connected; otherwise only the
                // no-network toast is shown. A new check clears updateCancelled so its result is
                // not dropped.
                if (!NetworkUtils.isWifiConnected(ProfileActivity.this)
                        && !NetworkUtils.isConnectedMobile(ProfileActivity.this)) {
                    ToastCustom.makeText(ProfileActivity.this, "暂无网络", Toast.LENGTH_SHORT).show();
                } else {
                    updateCancelled = false;
                    showUpdateCheckDialog();
                    UpdateManager.getInstance().checkUpdate(new UpdateCheckCallback(ProfileActivity.this), true, null);
                }
            }
        });
    }

    private void showUpdateCheckDialog() {
        if (updateCheckDialog == null) {
            updateCheckDialog = new UpdateCheckDialog(this);
            // The cancel listener is attached once, when the dialog is first built, so cancelling
            // any later check also marks the update cancelled.
            updateCheckDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateCancelled = true;
                }
            });
        }
        updateCheckDialog.showChecking();
        updateCheckDialog.show();
    }

    private void showUpdateDownloadingDialog() {
        if (updateDownloadingDialog == null) {
            updateDownloadingDialog = new UpdateDownloadingDialog(this);
            updateDownloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateCancelled = true;
                }
            });
        }
        updateDownloadingDialog.showChecking();
        updateDownloadingDialog.show();
    }

    private void dismissUpdateDownloadingDialog() {
        if (updateDownloadingDialog != null) {
            updateDownloadingDialog.dismiss();
        }
    }

    private void dismissUpdateCheckDialog() {
        if (updateCheckDialog != null) {
            updateCheckDialog.dismiss();
        }
    }

    protected void initSettingsToggles() {
        // The stored skin mode is shown before the listener is attached, so on the first call
        // restoring the switch does not switch the skin.
        boolean isNightMode = SkinBinder.getMode() == SkinBinder.SkinMode.NIGHT_MODE;
        final CompoundButton nightModeToggleBtn = (CompoundButton) findViewById(R.id.is_night_mode);
        nightModeToggleBtn.setChecked(isNightMode);
        nightModeToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SkinBinder.setMode2(SkinBinder.SkinMode.NIGHT_MODE);
                } else {
                    SkinBinder.setMode2(SkinBinder.SkinMode.LIGHT_MODE);
                }
                PbiReporter.pingSwitchNightMode(SkinBinder.getMode().ordinal());
            }
        });
        findViewById(R.id.night_mode_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick flips the switch, which runs its checked-change listener, so the
                // whole row works as the switch.
                nightModeToggleBtn.performClick();
            }
        });

        // The snapshot is taken on every call, so back navigation reports only changes made since
        // the last resume.
        initialTopNotifyEnabled = PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.Conf_Top_Notify);
        topNotifyEnabled = initialTopNotifyEnabled;
        final CompoundButton topToggleBtn = (CompoundButton) findViewById(R.id.is_top_enable);
        topToggleBtn.setChecked(initialTopNotifyEnabled);
        // The switch itself does not take clicks; only the wrapper row changes it, which keeps the
        // preference, the service intent and the switch in step.
        topToggleBtn.setClickable(false);
        findViewById(R.id.topnews_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topNotifyEnabled = PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.Conf_Top_Notify);
                // The stored value is read again on each tap instead of trusting the field.
                // Turning on happens at once and also enables push and asks MsgPullService to
                // start top news; turning off goes through the confirm dialog.
                if (!topNotifyEnabled) {
                    PushManager.setPushEnabled(getApplicationContext(), true);
                    PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Top_Notify, true);
                    topNotifyEnabled = true;
                    topToggleBtn.setChecked(topNotifyEnabled);

                    Intent intent = new Intent(ProfileActivity.this, MsgPullService.class);
                    intent.setAction("com.evrovan.todayread.pullservice.topnews.enable");
                    startService(intent);
                } else {
                    showCloseConfirmDialog(R.string.warning_close_top_text, R.id.is_top_enable,
                            PrefsManager.PrefKey.Conf_Top_Notify, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            topNotifyEnabled = false;
                            Intent intent = new Intent(ProfileActivity.this, MsgPullService.class);
                            intent.setAction("com.evrovan.todayread.pullservice.topnews.disable");
                            startService(intent);
                        }
                    });
                }
            }
        });

        // Same snapshot pattern as top-notify: pushEnabled starts equal to the stored value and is
        // compared against this on back navigation.
        initialPushEnabled = PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.Conf_Push_Enable);
        pushEnabled = initialPushEnabled;
        final CompoundButton pushToggleBtn = (CompoundButton) findViewById(R.id.is_push_enable);
        pushToggleBtn.setChecked(initialPushEnabled);
        // As with top-notify, only the wrapper row changes this switch. Enabling is immediate,
        // while disabling waits for the confirm dialog, which also turns push off in PushManager.
        pushToggleBtn.setClickable(false);
        findViewById(R.id.push_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushEnabled = PrefsManager.getInstance().getBoolean(PrefsManager.PrefKey.Conf_Push_Enable);
                if (!pushEnabled) {
                    PushManager.setPushEnabled(getApplicationContext(), true);
                    PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.Conf_Push_Enable, true);
                    pushEnabled = true;
                    pushToggleBtn.setChecked(pushEnabled);
                } else {
                    showCloseConfirmDialog(R.string.warning_close_push_text, R.id.is_push_enable,
                            PrefsManager.PrefKey.Conf_Push_Enable, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            pushEnabled = false;
                            PushManager.setPushEnabled(getApplicationContext(), false);
                        }
                    });
                }
            }
        });

        findViewById(R.id.wifi_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDataUsageDialog();
            }
        });

        SkinBinder.FontSize fontMode = SkinBinder.getFont();
        View fontSizeView = findViewById(R.id.font_size);
        TextView modeText = (TextView) fontSizeView.findViewById(R.id.font_mode_text);
        modeText.setText(SkinBinder.fontSizeLabels[fontMode.ordinal()]);
        fontSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizeDialog();
            }
        });

    }

    private void showDataUsageDialog() {
        if (dataUsageDialog == null) {
            dataUsageDialog = new DataUsageSelectDialog(this);
            dataUsageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The label is refreshed from cloud config whenever the dialog closes, with
                    // the same index-range requirement as in onCreate.
                    dataUsageText.setText(PassportConstants.DATA_USAGE_MODE_NAMES[CloudConfig.getIntValue(CloudConfigKey.DATA_USAGE_MODE)]);
                }
            });
        }
        // Resets the reused dialog's selection to the stored mode before it is shown.
        dataUsageDialog.checkSavedDataUsageMode();
        dataUsageDialog.show();
    }

    private void showFontSizeDialog() {
        if (fontSizeDialog == null) {
            fontSizeDialog = new FontSizeSelectDialog(this);
            fontSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    TextView text = (TextView) findViewById(R.id.font_mode_text);
                    text.setText(SkinBinder.fontSizeLabels[SkinBinder.getFont().ordinal()]);
                }
            });
        }
        // Resets the reused dialog's selection to the stored font size; the label is refreshed by
        // enum ordinal when it closes.
        fontSizeDialog.checkSavedFontSize();
        fontSizeDialog.show();
    }

    private void dismissFontSizeDialog() {
        if (fontSizeDialog != null) {
            fontSizeDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

        // Reports a push change only if it differs from the last resume snapshot, then resets it
        // so the report is sent once.
        if (pushEnabled != initialPushEnabled) {
            PbiReporter.pingPushStateChange(pushEnabled);
            pushEnabled = initialPushEnabled;
        }

        // Top-notify is reported here but not by the title-bar back button.
        if (topNotifyEnabled != initialTopNotifyEnabled) {
            PbiReporter.pingTopNotifyState(topNotifyEnabled);
            topNotifyEnabled = initialTopNotifyEnabled;
        }

        // Only the downloading dialog is dismissed here; an ongoing download is not cancelled by
        // leaving the screen.
        dismissUpdateDownloadingDialog();
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile;
    }
}
