/*
 * Shows a login screen built around a user account that another app passes in as JSON, plus
 * buttons for the QQ, Sogou, WeChat and Weibo providers and for phone registration. launch starts
 * the screen with that JSON. onCreate takes the client id and secret from
 * LoginManagerFactory.userEntity when it is set, then binds views, builds listeners and renders
 * the passed user. Tapping that user runs a two-step exchange: fetchToken gets a voucher whose
 * first part is decrypted with the client secret, then fetchSgid trades it for a new sgid,
 * decrypts it, stores the session and reports success. Success paths pass the response to
 * SSOManager.doListenerOnSucc and finish; the back arrow reports a cancel.
 */
package com.evrovan.passportsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.RegistManager;
import com.evrovan.passportsdk.SSOManager;
import com.evrovan.passportsdk.UserSessionManager;
import com.evrovan.passportsdk.entity.UserInfoEntity;
import com.evrovan.passportsdk.util.EnOrDecryped;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.Utils4UI;
import com.evrovan.passportsdk.view.PassportDynasticUserView;

import org.json.JSONObject;

public class SSOActivity extends BaseActivity implements View.OnClickListener{
    /*UI*/
    private LinearLayout dynasticUserContainer;
    /**
     * Provider and registration buttons; all use this activity as click listener, and onClick
     * tells them apart by resource id.
     */
    private TextView qqLoginButton, sogouLoginButton, wxLoginButton, sinaLoginButton, registButton;

    /**
     * Built once in initListeners and passed to the matching login or registration call in
     * onClick.
     */
    private IResponseUIListener qqListener,sogouListener,sinaListener,wxListener,registListener;
    private SSOManager ssoManager;
    /**
     * Defaults used unless LoginManagerFactory.userEntity supplies others in onCreate;
     * clientSecret is also the key for decrypting the voucher in fetchToken.
     */
    private String clientId="1100",clientSecret="";
    /**
     * The account parsed from the launch JSON; set only when it has a non-empty uid, and read when
     * its avatar is tapped.
     */
    private UserInfoEntity dynasticUser;
    
    /**
     * Shows nothing itself. It always hides loading, and only when rollbackToCaller is true does
     * it report the failure to the SSOManager listener and close the screen. With false the user
     * stays here and can try again.
     */
    private void showFailToast(final int code, final String msg, final boolean rollbackToCaller){
        hideLoading();
        if(rollbackToCaller){
            ssoManager.doListenerOnFail(code, msg);
            finish();
        }
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK lets ctx be a non-activity context, which Android otherwise rejects.
     * The JSON goes under userJson for initComponents.
     */
    public static void launch(Context ctx, String extraInfo){
        Logger.d("SSOActivity", "[startActivity]");
        Intent mIntent = new Intent(ctx,SSOActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("userJson", extraInfo);
        ctx.startActivity(mIntent);
    }
    
    /**
     * Second step of the tapped-user login: nsgid is the user id, deSgid is the sgid decrypted
     * from the voucher, and jifen is the voucher's second part.
     */
    private void fetchSgid(String nsgid,final String deSgid, final String jifen){
        ssoManager.obtainNewSgid(nsgid, deSgid, jifen,  new IResponseUIListener(){
            
            @Override
            public void onFail(int code, String msg) {
                // Failures at this step keep the screen open, because rollbackToCaller is false.
                SSOActivity.this.showFailToast(code, msg, false);
            }
            
            @Override
            public void onSuccess(JSONObject response) {
                String  sgid = response.optString("newsgid", "");
                try {
                    // The new sgid arrives encrypted and is decrypted with deSgid as the key.
                    String _sgid = EnOrDecryped.decryptSSO(sgid, deSgid);
                    response.remove("newsgid");
                    // The response, without newsgid and with the decrypted sgid, is copied into a
                    // new object that becomes both the stored user info and the success payload.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    jsonObject.put("sgid", _sgid);
                    // An empty decrypted sgid still reports success, but preferences and the
                    // session are not written.
                    if(!TextUtils.isEmpty(_sgid )){
                        PreferenceUtil.setSgid(SSOActivity.this, _sgid);
                        PreferenceUtil.setUserinfo(SSOActivity.this, jsonObject.toString());
                        UserSessionManager.getInstance(SSOActivity.this).saveSession(jsonObject, false);
                    }
                    SSOActivity.this.hideLoading();
                    ssoManager.doListenerOnSucc(jsonObject);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A decryption or JSON failure goes through onFail, so it also leaves the
                    // screen open.
                    onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "");
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5000 is handled. Its result goes through LoginManagerFactory: success
        // reaches SSOManager as the provider listeners do, and failure is ignored.
        switch(requestCode){
            case 5000 :
                LoginManagerFactory.onActivityResultData(requestCode,resultCode,data,  new IResponseUIListener(){

                    @Override
                    public void onSuccess(JSONObject response) {
                        SSOManager ssoManager = SSOManager.getInstance(SSOActivity.this, clientId, clientSecret);
                        ssoManager.doListenerOnSucc(response);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {}
                   
               });
                break;
        }
    }
    
    /**
     * extraInfo is the launch JSON. Without a parseable user that has a uid,
     * ERR_CODE_USERINFO_NO_CONTENT is reported to the caller and the activity finishes.
     */
    private void initComponents(String extraInfo) {
        ssoManager = SSOManager.getInstance(this, clientId, clientSecret);
        super.setTitleText(getResources().getString(ResourceUtil.getStringId(this, "passport_string_title_sso")));
        UserInfoEntity user = UserSessionManager.parseUserInfo(extraInfo);
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            showFailToast(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "\u65e0\u7528\u6237\u4fe1\u606f", true);
        }else{
            Logger.d("SSOActivity", "[initComponents] [get userinfo from other app] userId=" + user.getUid());
            this.dynasticUser = user;
            String padding_left_right = "passport_dimen_sso_dynasticuser_padding_left";
            // Horizontal spacing comes from an integer resource and is converted with
            // Utils4UI.dip2px for both side margins below.
            int hSpace = getResources().getInteger(ResourceUtil.getDiyId(this, padding_left_right, "integer"));
            // The cast assumes the container's parent is a FrameLayout, so that gravity can center
            // it there.
            FrameLayout.LayoutParams dynasticUserContainerLayoutParams = (FrameLayout.LayoutParams) dynasticUserContainer.getLayoutParams();
            dynasticUserContainerLayoutParams.gravity = Gravity.CENTER;
            PassportDynasticUserView passportDynasticUserView = new PassportDynasticUserView(this, user);
            // onClick checks this tag on clicks that match no known id, to recognise a tap on the
            // avatar image as choosing this user.
            passportDynasticUserView.getFrontIv().setTag("SSOActivity");
            passportDynasticUserView.getFrontIv().setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = Utils4UI.dip2px(this, hSpace);
            layoutParams.rightMargin = Utils4UI.dip2px(this, hSpace);
            dynasticUserContainer.addView(passportDynasticUserView, layoutParams);
        }
    }
    
    /**
     * First step of the tapped-user login. It requests a voucher of the form encryptedSgid|jifen.
     * For example, "ab|12" splits into "ab", which is decrypted with clientSecret, and "12"; both
     * are passed to fetchSgid with userId.
     */
    private void fetchToken(final String userId){
        ssoManager.obtainToken( new IResponseUIListener(){
            @Override
            public void onFail(int code, String msg) {
                // A failed request returns the error to the caller and closes the screen.
                SSOActivity.this.showFailToast(code, msg, true);
            }
            
            @Override
            public void onSuccess(JSONObject response) {
                final String  voucher = response.optString("voucher", "") ;
                if(TextUtils.isEmpty(voucher)){
                    // A malformed or undecryptable voucher keeps the screen open instead of
                    // closing it.
                    SSOActivity.this.showFailToast(PassportConstant.ERR_CODE_RESULT_FORMAT, "", false);
                }else{
                    // split takes a regular expression, so the bar is escaped; any parts after the
                    // second are ignored.
                    String[] enSgidAndJifen = voucher.split("\\|");
                    if(enSgidAndJifen == null || enSgidAndJifen.length < 2){
                        SSOActivity.this.showFailToast(PassportConstant.ERR_CODE_RESULT_FORMAT, "", false);
                    }else{
                        try {
                            String deSgid = EnOrDecryped.decryptSSO(enSgidAndJifen[0], clientSecret);
                            fetchSgid(userId, deSgid, enSgidAndJifen[1]);
                        } catch (Exception e) {
                            SSOActivity.this.showFailToast(PassportConstant.ERR_CODE_RESULT_FORMAT, "", false);
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    
    private void bindViews() {
        // Every view is looked up by resource name through ResourceUtil.
        dynasticUserContainer = (LinearLayout) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_dynastic_user"));
        qqLoginButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_login_ll1_qq"));
        sogouLoginButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_login_ll1_sogou"));
        wxLoginButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_login_ll1_wx"));
        sinaLoginButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_login_ll2_sina"));
        registButton = (TextView) super.findViewById(ResourceUtil.getId(this, "passport_activity_sso_regist"));
        
    }
    
    private void initListeners() {
        sogouLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        // The back icon also uses this activity as its listener; onClick recognises it by the base
        // title's left-icon id.
        super.setTitleLeftIcon(ResourceUtil.getDrawableId(this, "passport_btn_back"), this);
        // The five listeners below behave alike. On success each forwards the response to the
        // SSOManager for the current client id and secret and closes the screen. On failure each
        // does nothing, so the user stays here.
        sogouListener = new IResponseUIListener() {
            
            @Override
            public void onSuccess(JSONObject response) {
                SSOManager ssoManager = SSOManager.getInstance(SSOActivity.this, clientId, clientSecret);
                ssoManager.doListenerOnSucc(response);
                finish();
            }
            
            @Override
            public void onFail(int arg0, String arg1) {
            }
        };
        qqListener = new IResponseUIListener() {
            
            @Override
            public void onSuccess(JSONObject response) {
                SSOManager ssoManager = SSOManager.getInstance(SSOActivity.this, clientId, clientSecret);
                ssoManager.doListenerOnSucc(response);
                finish();
            }
            
            @Override
            public void onFail(int arg0, String arg1) {
            }
        };

        sinaListener = new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject response) {
                SSOManager ssoManager = SSOManager.getInstance(SSOActivity.this, clientId, clientSecret);
                ssoManager.doListenerOnSucc(response);
                finish();
            }

            @Override
            public void onFail(int arg0, String arg1) {
            }
        };
        wxListener = new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject response) {
                SSOManager ssoManager = SSOManager.getInstance(SSOActivity.this, clientId, clientSecret);
                ssoManager.doListenerOnSucc(response);
                finish();
            }

            @Override
            public void onFail(int arg0, String arg1) {
            }
        };
        registListener = new IResponseUIListener() {
            
            @Override
            public void onSuccess(JSONObject response) {
                SSOManager ssoManager = SSOManager.getInstance(SSOActivity.this, clientId, clientSecret);
                ssoManager.doListenerOnSucc(response);
                finish();
            }
            
            @Override
            public void onFail(int arg0, String arg1) {
            }
        };
    }
    
    @Override
    public void onBackPressed() {
        // Back performs a click on the title's left view, whose icon initListeners registered with
        // this activity as listener.
        super.getTitleLeftView().performClick();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click, and each provider's login manager is created
        // from the shared userEntity.
        LoginManagerFactory managerFactory = LoginManagerFactory.getInstance(this);
        if (ResourceUtil.getId(this, "passport_activity_sso_login_ll1_qq") == id) {
            managerFactory.createLoginManager(this, LoginManagerFactory.userEntity, LoginManagerFactory.ProviderType.QQ)
                    .login(this, null, qqListener, true);
        } else if (ResourceUtil.getId(this, "passport_activity_sso_login_ll1_sogou") == id) {
            managerFactory.createLoginManager(this, LoginManagerFactory.userEntity, LoginManagerFactory.ProviderType.SOGOU)
                    .login(this, null, sogouListener, true);
        } else if (ResourceUtil.getId(this, "passport_activity_sso_login_ll1_wx") == id) {
            managerFactory.createLoginManager(this, LoginManagerFactory.userEntity, LoginManagerFactory.ProviderType.WECHAT)
                    .login(this, null, wxListener, true);
        } else if (ResourceUtil.getId(this, "passport_activity_sso_login_ll2_sina") == id) {
            managerFactory.createLoginManager(this, LoginManagerFactory.userEntity, LoginManagerFactory.ProviderType.WEIBO)
                    .login(this, null, sinaListener, true);
        }
        else if(ResourceUtil.getId(this, "passport_activity_sso_regist") == id){
            RegistManager registManager = RegistManager.getInstance(this, clientId, clientSecret);
            registManager.registOnUI(RegistManager.AccountType.PHONE, this, registListener);
        }else if (ResourceUtil.getId(this, "passport_activity_base_title_left_iv") == id ) {
            // The cancel is reported to the SSOManager listener as ERR_CODE_LOGIN_CANCEL before
            // the activity closes with RESULT_CANCELED.
            SSOManager.getInstance(this, clientId, clientSecret).doListenerOnFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "login cancel");
            setResult(RESULT_CANCELED);
            finish();
        }else{
            // Clicks that match no id are checked for the avatar tag set in initComponents; the
            // cast assumes any tag is a String.
            String tag = (String) v.getTag();
            if("SSOActivity".equals(tag)){
                // walk up to the enclosing user view
                ViewParent viewParent = v.getParent();
                // Climbs the parent chain until a PassportDynasticUserView is found; reaching the
                // root leaves viewParent null, and the click is ignored.
                while(viewParent != null){
                    if(viewParent instanceof PassportDynasticUserView){
                        break;
                    }
                    viewParent = viewParent.getParent();
                }
                if(viewParent != null){
                    // Loading stays visible until fetchSgid succeeds or a failure path calls
                    // hideLoading through showFailToast.
                    showLoading();
                    if(dynasticUser != null && !TextUtils.isEmpty(dynasticUser.getUid()))
                        this.fetchToken(dynasticUser.getUid());
                    else
                        this.showFailToast(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "", false);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(ResourceUtil.getLayoutId(this, "passport_activity_sso"));
        // Credentials must be read before initComponents, which creates the SSOManager with them;
        // otherwise the field defaults stay.
        if(LoginManagerFactory.userEntity != null){
            clientId = LoginManagerFactory.userEntity.getClientId();
            clientSecret = LoginManagerFactory.userEntity.getClientSecret();
        }
        // Views are bound before listeners are attached and before initComponents adds the user
        // view to dynasticUserContainer.
        bindViews();
        initListeners();
        initComponents(getIntent().getStringExtra("userJson"));
    }

   
}
