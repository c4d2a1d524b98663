/*
 * Login screen that takes an account and password, offers third-party login buttons, and shows a
 * policy text whose links open in an embedded WebView laid over the form. A static instance lets
 * other code finish the screen or show the check-code dialog. webMode tracks whether the form (0)
 * or the web page (1) is showing, and that decides what the back key and title-left icon do.
 * onCreate must set the layout before binding views, and it reads clientId and clientSecret from
 * LoginManagerFactory.userEntity. Every click goes to the login manager singleton fetched with
 * those two values.
 */
package com.evrovan.passportsdk.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.SogouLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.ViewUtil;
import com.evrovan.passportsdk.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.view.PassportTextViewWithClean;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared by finishLogin. It is null before the first onCreate and after
     * finishLogin, so getInstance callers may get null.
     */
    private static LoginActivity instance;
    private static final String tag = LoginActivity.class.getSimpleName();
    private PassportTextViewWithClean accountInput;
    private PassportTextViewWithClean passwordInput;
    private Button loginButton;
    private TextView forgetButton;
    private TextView weiboButton;
    private TextView wechatButton;
    private TextView qqButton;
    private WebView webView;
    private int webMode;//登录页面有两种，一种是登录页面，一种是webView，返回按钮事件要区别处理
    /**
     * Copied from LoginManagerFactory.userEntity in onCreate and null when there is none. Both are
     * passed to every login-manager call and to the check-code dialog, and clientId is also added
     * to the policy link queries.
     */
    private String clientId;
    private String clientSecret;
    private TextView policyText;

    /**
     * Adds no extras; the screen takes everything from LoginManagerFactory's static state.
     */
    public static void start2(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @TargetApi(11)
    private void showWebPage(String weburl, String weboName) {
        // webMode 1 makes the back key and title-left icon close this page instead of the screen.
        // The title comes from a string resource name, and the register button is hidden while the
        // page shows.
        webMode = 1;
        super.setTitleText(getString(ResourceUtil.getStringId(this, weboName)));
        getTitleRightView().setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(weburl);
        // slide in
        ObjectAnimator.ofFloat(webView, "translationX",
                new float[]{getResources().getDisplayMetrics().widthPixels, 0}).setDuration(500).start();
    }

    /**
     * Static so other classes can close the screen. Once instance is null, later calls do nothing.
     */
    public static void finishLogin() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    public static LoginActivity getInstance() {
        return instance;
    }

    /**
     * Ids are looked up by resource name at runtime through ResourceUtil, so the layout set in
     * onCreate must contain these names. This has to run after setContentView.
     */
    private void bindViews() {
        accountInput = (PassportTextViewWithClean) super.findViewById(ResourceUtil.getId(this,
                "passport_activity_login_account_et"));
        passwordInput = (PassportTextViewWithClean) super.findViewById(ResourceUtil.getId(this,
                "passport_activity_login_psw_et"));
        loginButton = (Button) super.findViewById(ResourceUtil.getId(this,
                "passport_activity_login_login_btn"));
        forgetButton = (TextView) super.findViewById(ResourceUtil.getId(this,
                "passport_activity_login_forget_btn"));
        weiboButton = (TextView) super.findViewById(ResourceUtil.getId(this,
                "passport_activity_login_weibo_btn"));
        wechatButton = (TextView) super.findViewById(ResourceUtil.getId(this,
                "passport_activity_login_wechat_btn"));
        qqButton = (TextView) super.findViewById(ResourceUtil.getId(this,
                "passport_activity_login_qq_btn"));
        policyText = (TextView) this
                .findViewById(ResourceUtil.getId(this, "passport_activity_login_policy"));
        webView = (WebView) this
                .findViewById(ResourceUtil.getId(this, "passport_activity_webview"));
    }

    private void setupListeners() {
        loginButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);

        // 默认不可点击
        loginButton.setEnabled(false);

        showLoginTitle();// 设置标题与返回、注册按钮
        // Registers this activity as the listener, so the back icon is handled in onClick under
        // the title-left id.
        super.setTitleLeftIcon(ResourceUtil.getDrawableId(this, "passport_btn_back"), this);// 返回点击响应

        accountInput.addTextChangedListener(ViewUtil.getNewEditTextListener(accountInput.getEditText(),
                new EditText[]{accountInput.getEditText(), passwordInput.getEditText()},
                new TextView[]{loginButton}, 0));
        passwordInput.addTextChangedListener(ViewUtil.getNewEditTextListener(passwordInput.getEditText(),
                new EditText[]{accountInput.getEditText(), passwordInput.getEditText()},
                new TextView[]{loginButton}, 16));
    }

    /**
     * Also called by hideWebPage to restore the login title and the register button that
     * showWebPage hides.
     */
    private void showLoginTitle() {
        super.setTitleText(getString(ResourceUtil.getStringId(this, "passport_string_title_login")));
        getTitleRightView().setVisibility(View.VISIBLE);
        super.setTitleRight(getString(ResourceUtil.getStringId(this, "passport_string_titleright_login")),
                ResourceUtil.getDrawableId(this, "passport_activity_login_btn_regist"),
                this);
    }

    /**
     * Prefills the account only when the saved user entity has a non-empty account.
     */
    private void fillSavedAccount() {
        if ((LoginManagerFactory.userEntity != null)
                && (!TextUtils.isEmpty(LoginManagerFactory.userEntity.getUserAccount()))) {
            accountInput.setEditString(LoginManagerFactory.userEntity.getUserAccount());
        }
    }

    private void setupPolicyText() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load followed links itself rather than hand
                // them to another app.
                return false;
            }
        });

        String registPolicyStart = getString(ResourceUtil.getStringId(this,
                "passport_string_login_agree"));

        // 用于跳转至用户协议
        String registAgreement = getString(ResourceUtil.getStringId(this,
                "passport_string_regist_agreement"));

        // 用于跳转至隐私协议
        String registPrivatePolicy = getString(ResourceUtil.getStringId(this,
                "passport_string_regist_private_policy"));

        // The text is intro, then agreement, then privacy policy. The link color runs from the end
        // of the intro to the end of the text. For example, with lengths 10, 4 and 4 the color
        // covers 10 to 18, the agreement link 10 to 14 and the privacy link 14 to 18.
        StringBuilder privacyPolicy = new StringBuilder();
        privacyPolicy.append(registPolicyStart).append(registAgreement).append(registPrivatePolicy);

        SpannableString spannableString2 = new SpannableString(privacyPolicy.toString());
        spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#6EA7E7")),
                registPolicyStart.length(), spannableString2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Opens the agreement page with clientId as a query parameter. The second argument is a
        // string resource name used as the page title.
        spannableString2.setSpan(new AgreementSpan(
                        "https://account.vendor.example/static/agreement.html?client_id=" + clientId,
                        "passport_string_title_regist_page3"),
                registPolicyStart.length(), registPolicyStart.length() + registAgreement.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString2.setSpan(new AgreementSpan(
                        "http://corp.vendor.example/private.html?client_id=" + clientId,
                        "passport_string_title_private_policy"),
                privacyPolicy.indexOf(registPrivatePolicy),
                privacyPolicy.indexOf(registPrivatePolicy) + registPrivatePolicy.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight hides the pressed-link background.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        policyText.setText(spannableString2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so static callers can reach the screen as soon as it exists.
        instance = this;
        super.setContentView(ResourceUtil.getLayoutId(this, "passport_activity_login"));

        if (LoginManagerFactory.userEntity != null) {
            clientId = LoginManagerFactory.userEntity.getClientId();
            clientSecret = LoginManagerFactory.userEntity.getClientSecret();
        }
        webMode = 0;
        bindViews();
        setupListeners();
        fillSavedAccount();
        setupPolicyText();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
    }

    /**
     * Only slides the WebView off to the right; it stays VISIBLE with its page loaded behind the
     * screen edge. It then returns to form mode and restores the title.
     */
    @TargetApi(11)
    private void hideWebPage() {
        // slide out
        ObjectAnimator.ofFloat(webView, "translationX",
                new float[]{0, getResources().getDisplayMetrics().widthPixels}).setDuration(500).start();

        webMode = 0;
        showLoginTitle(); // 设置标题与返回、注册按钮
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the title-left click, so the key and the icon share the
        // webMode handling in onClick.
        hideKeyboard();
        super.getTitleLeftView().performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceUtil.getId(this,
                "passport_activity_login_forget_btn")) {
            SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret)
                    .startFindPassword(this);
        } else if (viewId == ResourceUtil.getId(this,
                "passport_activity_login_login_btn")) {
            // Only the account format is checked here; the password is passed on as typed.
            // showLoading runs before startLogin, and the login result is handled outside this
            // method.
            boolean checkAccountFormat = CommonUtil.checkAccountFormat(accountInput.getEditString());
            if (checkAccountFormat) {
                showLoading();
                SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret).startLogin(
                        accountInput.getEditString(), passwordInput.getEditString());
            } else {
                int id_account_not_correct = ResourceUtil.getStringId(this, "passport_string_account_not_correct");
                // Goes through getInstance, which is this activity while it is shown.
                LoginActivity.getInstance().showMessage(getString(id_account_not_correct));
            }
        } else if (viewId == ResourceUtil.getId(this,
                "passport_activity_login_qq_btn")) {
            SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret)
                    .startThirdLogin(LoginManagerFactory.ProviderType.QQ);
        } else if (viewId == ResourceUtil.getId(this,
                "passport_activity_login_weibo_btn")) {
            SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret)
                    .startThirdLogin(LoginManagerFactory.ProviderType.WEIBO);
        } else if (viewId == ResourceUtil.getId(this,
                "passport_activity_login_wechat_btn")) {
            SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret)
                    .startThirdLogin(LoginManagerFactory.ProviderType.WECHAT);
        } else if (viewId == ResourceUtil.getId(this,
                "passport_activity_base_title_left_iv")) {
            // In form mode, a back press reports a login cancel, sets RESULT_CANCELED and closes
            // the screen. In web mode it only hides the page.
            if (webMode == 0) {
                SogouLoginManager
                        .getInstance(getApplicationContext(), clientId, clientSecret)
                        .notifyFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "login cancel");
                setResult(RESULT_CANCELED);
                hideKeyboard();
                finishLogin();
            } else { // 非登录页面， 其实是webView
                hideWebPage();
            }

        } else if (viewId == ResourceUtil.getId(this,
                "passport_activity_base_title_right_tv")) {
            // The title-right view is the register button set up in showLoginTitle.
            SogouLoginManager.getInstance(getApplicationContext(), clientId, clientSecret).startRegist();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed here because it is not released along with the activity's other
        // views.
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.clearFormData();
            webView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5000 is passed on to LoginManagerFactory. On success the data is
        // reported and the screen closes; a failure is ignored here and the screen stays open.
        if (requestCode == 5000) {
            LoginManagerFactory.onActivityResultData(requestCode, resultCode, data,
                    new IResponseUIListener() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            SogouLoginManager.getInstance(getApplicationContext(),
                                    clientId, clientSecret).notifySuccess(
                                    LoginManagerFactory.ProviderType.SOGOU, data);
                            finishLogin();
                        }

                        @Override
                        public void onFail(int errorCode, String error_msg) {

                        }
                    });
        }
    }

    /**
     * Link span for the policy text. It holds the page URL and a string resource name for the
     * title, opens the page in the embedded WebView on tap, and draws without an underline.
     */
    private class AgreementSpan extends ClickableSpan {

        String url;
        private String title;


        public AgreementSpan(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            showWebPage(this.url, this.title);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); //去除超链接的下划线
        }
    }

    /**
     * The dialog is built with the current account and password field contents plus the client
     * values, so a retry uses what the user typed. errorCode and listener are passed through
     * unchanged.
     */
    public void showCheckCodeDialog(String errorCode,
                                    IResponseUIListener listener) {
        final BaseActivity context = this;

        PassportDialogCheckCode dialogCheckCode = new PassportDialogCheckCode(context, clientId, clientSecret,
                accountInput.getEditString(), passwordInput.getEditString(), errorCode, listener);
        dialogCheckCode.show();
    }
}
