package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.WeChatLoginManager;
import com.evrovan.passportsdk.prefs.WeixinPrefs;
import com.evrovan.passportsdk.share.manager.WeChatShareManager;
import com.evrovan.passportsdk.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answers arrive here (through the app's <package>.wxapi.WXEntryActivity, which extends
 * this). The request that is waiting is the one WeixinPrefs names: type 1 a login, handed to
 * WeChatLoginManager with the answer's extras, type 2 a share, handed to WeChatShareManager. The
 * managers are rebuilt from the ids kept in WeixinPrefs when the process was restarted meanwhile.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, new WeixinPrefs(this).getAppId(), false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!iwxapi.handleIntent(intent, this)) {
            Logger.i(TAG, "[handle] [not a wechat answer]");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeixinPrefs prefs = new WeixinPrefs(this);
        Logger.i(TAG, "[onResp] type=" + prefs.getType() + ", errCode=" + resp.errCode);
        switch (prefs.getType()) {
            case 1:
                WeChatLoginManager loginManager = (WeChatLoginManager) WeChatLoginManager.getInstance(this,
                        prefs.getAppId(), null, prefs.getClientId(), prefs.getClientSecret());
                loginManager.callback(resp, getIntent().getExtras());
                break;
            case 2:
                WeChatShareManager shareManager = (WeChatShareManager) WeChatShareManager.getInstance(this,
                        prefs.getAppId());
                shareManager.callback(resp.errCode, resp.errStr);
                break;
            default:
                break;
        }
        finish();
    }
}
