// Stand-in for the Weibo SDK's share API object (the SDK is not available here). The Weibo app
// counts as installed when the package manager knows WEIBO_PACKAGE; its support level is that
// package's version code. A share is checked and then taken: its answer (ERR_OK, or ERR_FAIL for a
// message that lacks something) goes, on the main thread, to the sending activity when that
// activity is an IWeiboHandler.Response, as Weibo answers it. handleWeiboResponse reads an answer
// from the intent Weibo answers with.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

final class WeiboShareAPIImpl implements IWeiboShareAPI {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;
    private final String appKey;
    private boolean registered;

    WeiboShareAPIImpl(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        registered = appKey != null && appKey.length() > 0;
        return registered;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        try {
            return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra("_weibo_resp_errcode", WBConstants.ErrorCode.ERR_FAIL);
        response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
        response.transaction = intent.getStringExtra("_weibo_transaction");
        handler.onResponse(response);
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
            String token, WeiboAuthListener listener) {
        if (!registered || !(activity instanceof IWeiboHandler.Response)) {
            return false;
        }
        final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
        final BaseResponse response = new BaseResponse();
        response.transaction = request.transaction;
        if (request.multiMessage != null && request.multiMessage.checkArgs()) {
            response.errCode = WBConstants.ErrorCode.ERR_OK;
        } else {
            response.errCode = WBConstants.ErrorCode.ERR_FAIL;
            response.errMsg = "share message lacks its content";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResponse(response);
            }
        });
        return true;
    }
}
