/*
 * Runs a phone-number-and-SMS-code sign-in screen: the user requests a code, types it and submits,
 * with a picture check code dialog on the failure code that the existing comments explain. A
 * successful passport login stores the user on the passport singleton and calls uploadLoginInfo.
 * uploadLoginInfo sends a LoginResultEvent request, and onEvent subscribes to that same type on
 * the main thread. onEvent then saves the server's JSON, posts login events and finishes with
 * RESULT_OK, or clears all login data on failure. A Handler-driven countdown locks the send-code
 * button between requests, and text watchers set the flags that enable the login button.
 */
package com.evrovan.toptennews.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.callback.JsonCallback;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.ui.a.EventRegistry;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.event.CommitCommentEvent;
import com.evrovan.toptennews.event.LoginStateEvent;
import com.evrovan.toptennews.event.LoginEvent;
import com.evrovan.toptennews.event.UserInfoEvent;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.login.keyboard.KeyboardWatcher;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.mine.CheckCodeDialog;
import com.evrovan.toptennews.passport.LoginPlatform;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.AppConfig.ConfigKey;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginActivity extends BaseActivity {
    private PassportLoginManager passportLoginManager;
    private EditText accountEdit;
    private EditText smsEdit;
    private TextView sendSmsTv;
    private Button loginBtn;
    private TextView welcomeLoginTv;
    private ImageView closeBtn;
    /**
     * Built in initLoginComponents, cancelled in onDestroy and after a successful login.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * Set true only when a countdown reaches zero and never set back, so every send-code click
     * after the first completed countdown reports "re" instead of "fr".
     */
    private boolean canResendSms;
    /**
     * The watchers keep this and phoneValid in step with the two fields, and
     * updateLoginButtonState needs both to be true.
     */
    private boolean smsCodeFilled;
    private boolean phoneValid;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sms_login;
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        bindListeners();
        initLoginComponents();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the Handler does not keep updating sendSmsTv after the
        // activity is destroyed.
        cancelCountDown();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void finish() {
        // Overriding finish applies the slide-out animation on every exit path: close button,
        // success and back.
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    private void startCountDown() {
        // Null only before initLoginComponents runs, which onCreate does right after the views are
        // bound.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initView() {
        accountEdit = (EditText) findViewById(R.id.account_edit);
        smsEdit = (EditText) findViewById(R.id.sms_edit);
        sendSmsTv = (TextView) findViewById(R.id.send_sms_tv);
        loginBtn = (Button) findViewById(R.id.login_btn);
        welcomeLoginTv = (TextView) findViewById(R.id.welcome_login_tv);
        closeBtn = (ImageView) findViewById(R.id.login_page_close);
    }

    private void bindListeners() {

        sendSmsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the 11-digit format check in the account watcher
                // gates the login button but not this button.
                if (checkPhoneInput()) {
                    String account = accountEdit.getText().toString();
                    sendSmsCode(account, null, null);
                    // This reads the flag before the request returns, so it shows whether an
                    // earlier countdown has ended, not the result of this send.
                    if (canResendSms) {
                        PbiReporter.pingSmsLoginAction("re", "");
                    } else {
                        PbiReporter.pingSmsLoginAction("fr", "");
                    }
                }
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run even though the button is only enabled when both fields are
                // filled, because a click can come before the watchers have run.
                if (checkPhoneInput() && checkSmsInput()) {
                    PbiReporter.pingSmsLoginAction("", "click");
                    String account = accountEdit.getText().toString();
                    String code = smsEdit.getText().toString();
                    loginBySmsCode(account, code, null, null);
                }
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            int phoneLength = 0;
            // The longest phone number the field keeps; longer input is cut back to this length.
            int maxPhoneLength = 11;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneLength = accountEdit.length();
                // Example: pasting 13 digits deletes characters 11 to 12, leaving 11. The delete
                // fires afterTextChanged again, and that second pass finds the length within
                // range.
                if (phoneLength > maxPhoneLength) {
                    s.delete(maxPhoneLength, s.length());
                }
                String phoneNumber = accountEdit.getText().toString();
                // phoneValid follows every edit, so deleting one digit from a valid number
                // disables the login button at once.
                if (ScreenUtils.isValidPhone(phoneNumber)) {
                    phoneValid = true;
                } else {
                    phoneValid = false;
                }
                updateLoginButtonState();
            }
        });

        smsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code counts as filled; its length and content are not checked
                // here.
                if (smsEdit.length() > 0) {
                    smsCodeFilled = true;
                } else {
                    smsCodeFilled = false;
                }
                updateLoginButtonState();
            }
        });

        // Moves the welcome text by swapping its top margin between two dimension resources, so
        // the form can stay visible above the soft keyboard.
        KeyboardWatcher.attach(this, new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                LinearLayout.LayoutParams originalLayoutParams = (LinearLayout.LayoutParams) welcomeLoginTv.getLayoutParams();
                // Only the top margin changes; the other three margins are copied from the current
                // params.
                originalLayoutParams.setMargins(originalLayoutParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.sms_login_show_status_top_margin), originalLayoutParams.rightMargin, originalLayoutParams.bottomMargin);
                welcomeLoginTv.setLayoutParams(originalLayoutParams);
            }

            @Override
            public void onKeyboardHidden(int height) {
                LinearLayout.LayoutParams originalLayoutParams = (LinearLayout.LayoutParams) welcomeLoginTv.getLayoutParams();
                originalLayoutParams.setMargins(originalLayoutParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.sms_login_hide_status_top_margin), originalLayoutParams.rightMargin, originalLayoutParams.bottomMargin);
                welcomeLoginTv.setLayoutParams(originalLayoutParams);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED tells the caller no login happened; handleLoginSuccess sets
                // RESULT_OK instead.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void updateLoginButtonState() {
        // Enabled and clickable are set together, and the background switches between red and grey
        // to match.
        if (smsCodeFilled && phoneValid) {
            loginBtn.setEnabled(true);
            loginBtn.setClickable(true);
            loginBtn.setBackgroundResource(R.drawable.rounded_red_btn_solid);
        } else {
            loginBtn.setEnabled(false);
            loginBtn.setClickable(false);
            loginBtn.setBackgroundResource(R.drawable.rounded_grey_btn_solid);
        }
    }

    private void initLoginComponents() {
        // These arguments do not control the timing, because start() first calls cancel(), which
        // sets 60000 ms and a 1000 ms step.
        countDownTimer = new SmsCountDownTimer(60000, 1000);
        passportLoginManager = PassportLoginManager.getInstance(this, "YOUR_APP_ID", "YOUR_APP_KEY");
    }

    private void sendSmsCode(String phone, String captcha, String captchaToken) {
        // The listener is an anonymous class, so it holds the activity until the request returns;
        // each callback first checks that the activity is still registered and not finishing.
        passportLoginManager.sendSmsCode(phone, captcha, captchaToken, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (!EventRegistry.getInstance().containsActivity(SmsLoginActivity.this) || isFinishing()) {
                    return;
                }
                ToastCustom.makeText(SeNewsApplication.getAppContext(),
                        "验证码已发送，注意查收", Toast.LENGTH_SHORT).show();
                // The button is disabled only after the server accepts the request, so a failed
                // send leaves it usable at once.
                sendSmsTv.setClickable(false);
                sendSmsTv.setEnabled(false);
                sendSmsTv.setTextColor(Color.parseColor("#BBBBBB"));
                // Makes the code field focusable and moves focus there so the user can type the
                // received code straight away.
                smsEdit.setFocusable(true);
                smsEdit.setFocusableInTouchMode(true);
                smsEdit.requestFocus();
                startCountDown();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // The error is reported before the liveness check, so failures are counted even
                // when the screen has already gone away.
                PbiReporter.pingSmsSendErr(errorCode, errorMsg);
                if (!EventRegistry.getInstance().containsActivity(SmsLoginActivity.this) || isFinishing()) {
                    return;
                }
                // The server requires a picture verification code first
                if (errorCode == 20257) {
                    // The MD5 of the current time in milliseconds, as decimal text, is passed to
                    // the dialog with the app id and key.
                    long timestamp = System.currentTimeMillis();
                    String timestampMd5 = CommonUtil.String2MD5(timestamp + "");
                    final CheckCodeDialog dialog = new CheckCodeDialog(SmsLoginActivity.this,
                            "YOUR_APP_ID", "YOUR_APP_KEY", timestampMd5);
                    dialog.setCodeListener(new CheckCodeDialog.CodeListener() {
                        @Override
                        public void onCodeSubmitted(String checkCode, String checkToken) {
                            // An empty entry leaves the dialog open with a toast; a non-empty one
                            // retries the send and closes the dialog.
                            if (TextUtils.isEmpty(checkCode)) {
                                ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码为空",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // The phone is read again from the field, so edits made while the
                                // dialog was open are used.
                                sendSmsCode(accountEdit.getText().toString(), checkCode, checkToken);
                                dialog.cancel();
                            }

                        }
                    });
                    dialog.show();
                } else {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Returns null when the passport singleton has no user; otherwise returns JSON such as
     * {"ppid":"<user id>","tel":"<field text>"}.
     */
    private String buildLoginJson() {
        PassportUser user = SogouPassport.getInstance().getUserInfo();
        String loginJson = null;
        if (user != null) {
            String userId = user.getUserId();
            String phoneNumber = accountEdit.getText().toString();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ppid", userId);
                jsonObject.put("tel", phoneNumber);
            } catch (JSONException e) {

            }
            loginJson = jsonObject.toString();
        }
        return loginJson;
    }

    private void loginBySmsCode(String phone, String code, String checkCode, String checkToken) {
        // A static listener holding only a weak reference, so a slow login response does not keep
        // a closed activity alive.
        passportLoginManager.loginBySmsCode(phone, code, checkCode, checkToken,
                new PassportResponseListener(this));
    }

    private void uploadLoginInfo() {
        RequestBuilder requestBuilder = new RequestBuilder<>();
        // buildLoginJson can give a null body when no passport user is set; this follows the
        // passport listener setting one.
        requestBuilder.setUrl(DomainConfig.getDomain(23)).setBody
                (buildLoginJson());
        // onEvent subscribes to this callback type, which is how the upload's result comes back to
        // this activity.
        LoginResultEvent callback = new LoginResultEvent();
        callback.setFlags(24);
        BaseRequest baseRequest = new BaseRequest(requestBuilder, callback);
        baseRequest.sendAsyncWithTag();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResultEvent callback) {
        // Three cases count as failure: no event, state 16, or no result object.
        if (callback == null || callback.state == 16 || callback.mResult ==
                null) {
            handleLoginFailure();
            if (callback.mResult != null) {
                PbiReporter.pingYkServerLoginErr(((JSONObject) callback.mResult).toString());
            }
        } else {
            JSONObject jsonObject = (JSONObject) callback.mResult;
            // optString gives an empty string when "status" is missing, so only an explicit
            // "failed" is a failure; a body with no status is treated as success.
            if (!TextUtils.isEmpty(jsonObject.optString("status")) && TextUtils.equals(jsonObject
                    .optString("status"), "failed")) {
                handleLoginFailure();
                PbiReporter.pingYkServerLoginErr(jsonObject.toString());
                return;
            }
            // The whole response object, not one field, becomes the stored user data.
            handleLoginSuccess(jsonObject);
        }
    }

    private void handleLoginFailure() {
        PbiReporter.pingLogAction(PbiReporter.LoginAction.LoginResult, "e_cy");
        clearLoginData();
        ToastCustom.makeText(SeNewsApplication.getAppContext(), "登录失败，请重新登录", Toast
                .LENGTH_SHORT).show();
    }

    private void handleLoginSuccess(JSONObject jsonObject) {
        // User data is saved before the events are posted, so subscribers reading UserDataManager
        // see the new login.
        saveUserData(jsonObject);
        PbiReporter.pingLoginYkAction(0);
        ToastCustom.makeText(SeNewsApplication.getAppContext(), "登录成功", Toast
                .LENGTH_SHORT).show();
        PbiReporter.pingSmsLoginAction("", "succ");
        // Stops the send-code countdown before finishing so no tick touches the views afterwards.
        cancelCountDown();
        initSubscribers();
        // The same transition is applied again by the overridden finish.
        overridePendingTransition(0, R.anim.slide_bottom_out);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void saveUserData(JSONObject jsonObject) {
        if (jsonObject != null) {
            String userJsonStr = jsonObject.toString();
            AppConfig.getInstance().setString(ConfigKey.Conf_YK_User_Data, userJsonStr);
        }
    }

    private boolean checkPhoneInput() {
        // A blank field is rejected with a toast; the format is not checked here.
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            ToastCustom.makeText(SeNewsApplication.getAppContext(), "手机号为空", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    private boolean checkSmsInput() {
        // Rejects an empty SMS code field with a toast and returns false.
        if (TextUtils.isEmpty(smsEdit.getText().toString())) {
            ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码为空", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    private void initSubscribers() {
        // Announces the login, the user info and the visible login state to other subscribers,
        // and has a comment screen send the draft whose send opened this login.
        EventBus.getDefault().post(new CommitCommentEvent());
        EventBus.getDefault().post(new LoginEvent());
        EventBus.getDefault().post(new UserInfoEvent());
        LoginStateEvent event = new LoginStateEvent();
        event.visible = true;
        EventBus.getDefault().post(event);
    }

    private void clearLoginData() {
        // Wipes both the stored server user data and the passport session, so a half-finished
        // login leaves neither behind.
        UserDataManager.clearUserData();
        SogouPassport.getInstance().logout();
    }

    /**
     * Same dialog flow as the one in sendSmsCode, but a submitted code retries the SMS login with
     * the typed phone and code instead of resending the SMS.
     */
    private void loginWithCaptcha() {
        long timestamp = System.currentTimeMillis();
        String timestampMd5 = CommonUtil.String2MD5(timestamp + "");
        final CheckCodeDialog dialog = new CheckCodeDialog(SmsLoginActivity.this,
                "YOUR_APP_ID", "YOUR_APP_KEY", timestampMd5);
        dialog.setCodeListener(new CheckCodeDialog.CodeListener() {
            @Override
            public void onCodeSubmitted(String checkCode, String checkToken) {
                if (TextUtils.isEmpty(checkCode)) {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码为空",
                            Toast.LENGTH_SHORT).show();
                } else {
                    loginBySmsCode(accountEdit.getText().toString(), smsEdit.getText().toString
                            (), checkCode, checkToken);
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Exists only to give the upload callback a distinct type that onEvent can subscribe to.
     */
    private static class LoginResultEvent extends JsonCallback {

    }

    private static class PassportResponseListener implements IResponseUIListener {
        /**
         * Weak so the pending passport callback does not keep the activity alive; get() returns
         * null once the activity has been collected.
         */
        private WeakReference<SmsLoginActivity> activityRef;

        private PassportResponseListener(SmsLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (activityRef != null) {
                SmsLoginActivity activity = activityRef.get();
                if (activity != null) {
                    if (!EventRegistry.getInstance().containsActivity(activity) || activity
                            .isFinishing()) {
                        return;
                    }
                    // Parses the passport response into a user and stores it, and records the
                    // platform's ordinal as the last one used, before the upload builds its body
                    // from that user.
                    PassportUser user = SogouPassport.getInstance().parseUserInfo(LoginPlatform
                            .Sogou, json, false, null);
                    SogouPassport.getInstance().setUserInfo(user);
                    AppConfig.getInstance().setInt(ConfigKey.Conf_Last_Login_Platform, LoginPlatform
                            .Sogou.ordinal());
                    activity.uploadLoginInfo();
                }
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            // Reported before the liveness checks, so the error is counted even if the screen is
            // gone.
            PbiReporter.pingSmsLoginErr(errorCode, errorMsg);
            if (activityRef != null) {
                SmsLoginActivity activity = activityRef.get();
                if (activity != null) {
                    if (!EventRegistry.getInstance().containsActivity(activity) || activity
                            .isFinishing()) {
                        return;
                    }
                    // The server requires a picture verification code first
                    if (errorCode == 20257) {
                        // The dialog opens and the error toast below is shown as well; other error
                        // codes only get the toast.
                        activity.loginWithCaptcha();
                    }
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), errorMsg, Toast
                            .LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * An inner class because its ticks write to sendSmsTv and canResendSms on the activity; all
     * work runs on the main-thread Handler.
     */
    class SmsCountDownTimer {
        private long millisUntilFinished;
        private long countDownInterval;
        final Handler handler = new Handler();
        Runnable tickRunnable;

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            this.millisUntilFinished = millisInFuture;
            this.countDownInterval = countDownInterval;
        }

        public void start() {
            // Cancelling first drops any pending tick and resets the time, so pressing start twice
            // never runs two countdowns together.
            cancel();
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    // Example: the first tick shows "60秒", and each later one 1000 ms on shows one
                    // second less down to "1秒". The tick after that finds 0, restores the button
                    // and sets canResendSms.
                    if (millisUntilFinished <= 0) {
                        canResendSms = true;
                        sendSmsTv.setText("获取验证码");
                        sendSmsTv.setClickable(true);
                        sendSmsTv.setEnabled(true);
                        sendSmsTv.setTextColor(Color.parseColor("#333333"));
                        cancel();
                    } else {
                        // Integer division, so 59000 ms shows as 59.
                        long seconds = millisUntilFinished / 1000;
                        sendSmsTv.setText(seconds + "秒");
                        millisUntilFinished -= countDownInterval;
                        // Reposts the same runnable, so removeCallbacks in cancel() is enough to
                        // stop the chain.
                        handler.postDelayed(this, countDownInterval);
                    }
                }
            };
            handler.post(tickRunnable);
        }

        public void cancel() {
            // Resetting here lets the next start() always count from 60 seconds.
            millisUntilFinished = 60000;
            countDownInterval = 1000;
            handler.removeCallbacks(tickRunnable);
        }
    }

}
