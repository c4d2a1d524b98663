/*
 * Runs a phone-and-password login screen: the login button hands the entered values to a
 * PassportLoginManager, and a weakly held PassportResponseListener receives the outcome. On
 * success the parsed user is stored, the last login platform is recorded, and submitUserInfo posts
 * the user id and phone to a server. onEvent, subscribed on the main thread for
 * LoginResultCallback objects, either saves the returned JSON and starts comment-system syncing,
 * or logs out and clears data. CyanLoginCallback finishes the flow: on success it posts login
 * state events and closes the screen, and on error it logs out. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, so onEvent only fires between those two
 * calls.
 */
package com.evrovan.toptennews.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.callback.JsonCallback;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.ui.a.EventRegistry;
import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.event.AccountEvent;
import com.evrovan.toptennews.event.LoginFlagEvent;
import com.evrovan.toptennews.event.LoginStateEvent;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.mine.CheckCodeDialog;
import com.evrovan.toptennews.mine.FindPasswordActivity;
import com.evrovan.toptennews.mine.RegisterActivity;
import com.evrovan.toptennews.passport.LoginPlatform;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.presenter.BasePresenter;
import com.evrovan.toptennews.profile.AboutActivity;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.timing.DisplayInfo;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for account login, with entry points to registration, password recovery and the about
 * screen.
 */
public class LoginActivityNew extends BaseActivity {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button registerButton;

    private ImageView phoneClearIcon;
    private ImageView passwordToggleIcon;
    private TextView findPasswordText;
    private TextView contactServiceText;

    /**
     * Starts false to match the hidden-password input type set in initView, and each tap of
     * passwordToggleIcon flips it.
     */
    private boolean passwordVisible = false;

    /**
     * Assigned in initPassportManager during onCreate, and loginWithPassport dereferences it with
     * no null check.
     */
    private PassportLoginManager passportManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setupListeners();
        initPassportManager();
        // Subscribes onEvent to LoginResultCallback events, and the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected BasePresenter createLifecycleHandler() {
        // No presenter is used by this screen.
        return null;
    }

    private void initView() {
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        // Restricts the phone field to digit entry, and the watcher below also caps its length.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Masked password input, and the toggle listener switches it between this and the visible
        // variation.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginButton = (Button) findViewById(R.id.login_btn);
        registerButton = (Button) findViewById(R.id.register_btn);

        phoneClearIcon = (ImageView) findViewById(R.id.phone_clear);
        passwordToggleIcon = (ImageView) findViewById(R.id.password_icon);
        findPasswordText = (TextView) findViewById(R.id.find_pwd);
        contactServiceText = (TextView) findViewById(R.id.contact_service);
    }


    private void setupListeners() {
        // 输入手机号
        phoneEdit.addTextChangedListener(new TextWatcher() {
            // MAXCOUNT is the 11-digit phone length cap, and COUNT holds the field length seen on
            // the latest change.
            int COUNT = 0;
            int MAXCOUNT = 11;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Pasting 13 digits gives COUNT 13 > 11, so delete(11, 13) trims the text to 11.
                // That edit fires this method again with COUNT 11, and no further trim happens.
                COUNT = phoneEdit.length();
                if (COUNT > MAXCOUNT) {
                    editable.delete(MAXCOUNT, editable.length());
                }
                // The clear icon shows whenever the field has any text and hides again when it is
                // emptied.
                if (COUNT > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
            // Records the raw screen coordinates of every touch on the login button. Returning
            // false leaves the event unconsumed, so the click still fires, and the click handler
            // reads these coordinates for PbiReporter.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            DisplayInfo.setLast(x, y);
            return false;
            }
            });

        // 登录事件
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first attempt sends null captcha fields, and phone and password go to the
                // passport manager without any local empty check.
                loginWithPassport(phoneEdit.getText().toString(), passwordEdit.getText().toString(),
                        null, null);
                PbiReporter.pingLoginAction(DisplayInfo.getLastX(), DisplayInfo.getLastY());
            }
        });

        // 注册
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent intent = new Intent(LoginActivityNew.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // 清空输入手机号
        phoneClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text triggers the phone watcher, which sees length 0 and hides
                // this icon.
                phoneEdit.setText("");
            }
        });

        // 密码显隐
        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordVisible == false) {
                    passwordVisible = true;
                    passwordToggleIcon.setBackgroundResource(R.drawable.pwd_visible);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordVisible = false;
                    passwordToggleIcon.setBackgroundResource(R.drawable.pwd_invisible);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type change, so
                // typing continues after the existing characters.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        // 找回密码
        findPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent intent = new Intent(LoginActivityNew.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        // 联系客服
        contactServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                startAboutActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity no longer receives
        // onEvent.
        EventBus.getDefault().unregister(this);
    }

    private void startAboutActivity() {
        Intent intent = new Intent(LoginActivityNew.this, AboutActivity.class);
        startActivity(intent);
        // Uses slide animations for this transition only, while the register and find-password
        // screens open with the default animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void initPassportManager(){
        passportManager = PassportLoginManager.getInstance(this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
    }

    // 用户信息上报参数
    private String buildLoginParams() {
        // Returns null when no passport user is stored. Otherwise it returns a JSON object with
        // "ppid" from the stored user and "tel" read from the phone field at call time, which may
        // differ from the number used to log in if the field was edited since.
        PassportUser passportUser = SogouPassport.getInstance().getUserInfo();
        String postString = null;
        if (passportUser != null) {
            String ppid = passportUser.getUserId();
            String tel = phoneEdit.getText().toString();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ppid", ppid);
                jsonObject.put("tel", tel);
            } catch (JSONException e) {
            }
            postString = jsonObject.toString();
        }
        return postString;
    }

    //保存用户信息
    private void saveUserData(JSONObject jsonObject){
        // A null result is ignored. Otherwise the whole JSON object is saved as a string under the
        // Conf_YK_User_Data config key.
        if(jsonObject != null){
            String userData = jsonObject.toString();
            AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_YK_User_Data,userData);
        }
    }

    private void submitUserInfo() {
        RequestBuilder builder = new RequestBuilder<>();
        // Posts the JSON from buildLoginParams to domain index 23, and the body is null when no
        // passport user is stored.
        builder.setUrl(DomainConfig.getDomain(23))
                .setBody(buildLoginParams());
        LoginResultCallback callback = new LoginResultCallback();
        // The request's outcome arrives as a LoginResultCallback, the type onEvent subscribes to.
        callback.setFlags(24);
        BaseRequest request = new BaseRequest(builder, callback);
        request.sendAsyncWithTag();
    }


    private void setLoginCallback(CommentLoginHelper.CyanCallback callback){
        // Starts comment syncing, and the result comes back through the given callback's success
        // or error method.
        SocialLoginLauncher.syncComments(callback);
    }

    // 账号密码登录，可附带验证码
    private void loginWithPassport(String phone, String password, String checkCode, String checkCodeKey) {
        // Each attempt gets a fresh listener that holds this activity weakly, so a pending
        // response does not keep a closed screen in memory.
        passportManager.login(phone,password,checkCode,checkCodeKey,new PassportResponseListener(this));
    }

    private void logoutAndClear(){
        // Clears the stored user data, logs out of the passport and flushes comments.
        // CyanLoginCallback.error calls this after comment syncing fails.
        UserDataManager.clearUserData();
        SogouPassport.getInstance().logout();
        SocialLoginLauncher.flushComments();
    }


    private void showCaptchaDialog(){
        // Builds the nonce from an MD5 of the current time in milliseconds, so each dialog gets a
        // value based on when it opened.
        String nonce = CommonUtil.String2MD5(System.currentTimeMillis()+"" );
        final CheckCodeDialog checkCodeDialog = new CheckCodeDialog(LoginActivityNew.this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", nonce);
        checkCodeDialog.setCodeListener(new CheckCodeDialog.CodeListener() {
            @Override
            public void onCodeSubmitted(String key, String s) {
                // An empty key shows a toast and leaves the dialog open. Otherwise the login is
                // retried with the current phone and password plus key and s as the captcha
                // fields, and the dialog is cancelled.
                if (TextUtils.isEmpty(key)) {
                    ToastCustom.makeText(SeNewsApplication.getAppContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                }
                else {
                    loginWithPassport(phoneEdit.getText().toString(),passwordEdit.getText().toString(),key,s);
                    checkCodeDialog.cancel();
                }
            }
        });
        checkCodeDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResultCallback callback) {
        // Treats a null callback, a state of 16 or a null result as failure. It logs out, clears
        // stored data and shows a toast, but unlike logoutAndClear it does not flush comments.
        if (callback == null || callback.state == 16 || callback.mResult == null) {
            SogouPassport.getInstance().logout();
            UserDataManager.clearUserData();
            ToastCustom.makeText(SeNewsApplication.getAppContext(), "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // The cast expects mResult to hold a JSONObject, and any other type throws
        // ClassCastException here.
        JSONObject result = (JSONObject) callback.mResult;
        saveUserData(result);
        // Only after the user data is saved does comment syncing start, and it continues in
        // CyanLoginCallback.
        setLoginCallback(new CyanLoginCallback(this));

    }

    /**
     * Adds no members. Its distinct type is what the onEvent subscription matches and what
     * submitUserInfo hands to the request.
     */
    private static class LoginResultCallback extends JsonCallback {
    }

    private void registerEventHandlers() {
        // Posts three events in a row, the last a LoginFlagEvent with visible set to true.
        // CyanLoginCallback.success calls this just before finishing the activity.
        EventBus.getDefault().post(new LoginStateEvent());
        EventBus.getDefault().post(new AccountEvent());

        LoginFlagEvent holder;
        holder = new LoginFlagEvent();
        holder.visible = true;
        EventBus.getDefault().post(holder);
    }

    /**
     * Receives the passport login response and acts only while the activity is still reachable,
     * listed in EventRegistry and not finishing.
     */
    private static class PassportResponseListener implements IResponseUIListener{

        private WeakReference<LoginActivityNew> activityRef;

        private PassportResponseListener(LoginActivityNew activity) {
            this.activityRef = new WeakReference<LoginActivityNew>(activity);
        }

        @Override
        public void onSuccess(JSONObject jsonObject){
            if (activityRef == null) {
                return;
            }

            LoginActivityNew activity = activityRef.get();
            if (activity != null && EventRegistry.getInstance().containsActivity(activity) && activity.isFinishing() == false) {
                // Parses the response as a Sogou-platform user and stores it. It then saves that
                // platform's ordinal as the last login platform and calls submitUserInfo, which
                // reads back the user just stored.
                PassportUser passportUser = SogouPassport.getInstance().parseUserInfo(LoginPlatform.Sogou, jsonObject, false, null);
                SogouPassport.getInstance().setUserInfo(passportUser);
                AppConfig.getInstance().setInt(AppConfig.ConfigKey.Conf_Last_Login_Platform, LoginPlatform.Sogou.ordinal());
                activity.submitUserInfo();
            }
        }

        @Override
        public void onFail(int code, String message){
            if (activityRef == null) {
                return;
            }
            LoginActivityNew activity = activityRef.get();
            if(activity != null && EventRegistry.getInstance().containsActivity(activity) && activity.isFinishing() == false){
                // Code 20257 opens the captcha dialog. The server message is still shown as a
                // toast for that code and for every other failure code.
                if(code ==20257) {
                    activity.showCaptchaDialog();
                }
                ToastCustom.makeText(SeNewsApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Its constructor is private, so only LoginActivityNew creates it, and it holds the activity
     * weakly like PassportResponseListener.
     */
    public static class CyanLoginCallback implements CommentLoginHelper.CyanCallback{

        private WeakReference<LoginActivityNew> activityRef;

        private CyanLoginCallback(LoginActivityNew activity) {
            this.activityRef = new WeakReference<LoginActivityNew>(activity);
        }

        @Override
        public void success() {
            if (activityRef == null) {
                return;
            }
            LoginActivityNew activity = activityRef.get();
            if (activity != null && EventRegistry.getInstance().containsActivity(activity) && activity.isFinishing() == false) {
                // Reports the login, shows the success toast and posts the login state events
                // before calling finish, so subscribers are notified while this activity still
                // exists.
                PbiReporter.pingLoginYkAction(0);
                ToastCustom.makeText(SeNewsApplication.getAppContext(), "登录成功", Toast.LENGTH_SHORT).show();
                activity.registerEventHandlers();
                activity.finish();
            }

        }

        @Override
        public void error(CyanException e) {

            if (activityRef == null) {
                return;
            }
            LoginActivityNew activity = activityRef.get();

            if(activity!=null && EventRegistry.getInstance().containsActivity(activity)&&activity.isFinishing()==false) {
                // Reports the "e_cy" result and then undoes the login with logoutAndClear. The
                // activity stays open so the user can try again.
                PbiReporter.pingLogAction(PbiReporter.LoginAction.LoginResult, "e_cy");
                activity.logoutAndClear();
                ToastCustom.makeText(SeNewsApplication.getAppContext(), "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
