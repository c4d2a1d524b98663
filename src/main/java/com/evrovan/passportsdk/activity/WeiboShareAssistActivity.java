/*
 * Hosts a short-lived helper screen that runs one Weibo share and reports its result back. A
 * caller starts it with launch, which opens it for result with a fixed action. onCreate then asks
 * WeiboShareManager to send the share request. If the system recreated the activity, onCreate
 * instead rebuilds the manager from the saved bundle and hands the returning intent to the Weibo
 * response handler. Results reach WeiboShareManager.mInstance.onResponse from onResponse, or from
 * a later onResume that arrives with no callback. The static instance lets setResultAndFinish and
 * finishAssist end the screen from outside.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.evrovan.passportsdk.share.manager.WeiboShareManager;

public class WeiboShareAssistActivity extends Activity implements IWeiboHandler.Response {

    /**
     * Set on each onCreate and cleared by finishAssist; the static helpers do nothing while it is
     * null.
     */
    private static WeiboShareAssistActivity instance; //当前分享实例

    /**
     * Set on the first handled onResume and cleared in onResponse; if it is still set at a later
     * handled onResume, the share is treated as having returned with no callback.
     */
    private boolean awaitingResponse = false; //标识是否在等待分享结果的回调
    /**
     * Passed to the manager with every result, so it can tell apart a response that arrived after
     * it was rebuilt from the saved bundle.
     */
    private boolean restored = false; //标识本地是否已被系统回收

    //onResume回调多次重复的处理
    private long resumeIntervalMs = 1000L;
    /**
     * Time of the last onResume that was handled; resumes within resumeIntervalMs of it are
     * ignored, e.g. after one at 10000 a resume at 10400 is dropped and one at 11001 is handled.
     */
    private long lastResumeTime = 0L;

    /**
     * Reads the string that setResultAndFinish stores in a result intent; resultCode is not used,
     * and a null intent or one with no extras gives null.
     */
    public static String getResultExtra(int resultCode, Intent data) {
        if (data == null)
            return null;
        Bundle bundle = data.getExtras();
        if (bundle == null)
            return null;
        return bundle.getString("extraData");
    }

    /**
     * Finishing and clearing in one step makes a second call a no-op.
     */
    public static void finishAssist() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    /**
     * The result has to be set before finishAssist finishes the activity; with no live instance
     * nothing is delivered.
     */
    public static void setResultAndFinish(int resultCode, String extra) {
        if (instance != null) {
            Intent result = new Intent();
            result.putExtra("extraData", extra);
            instance.setResult(resultCode, result);
            finishAssist();
        }
    }

    /**
     * The action set here is the one onCreate checks; any other action makes the helper close at
     * once.
     */
    public static void launch(Activity activity) {
        Intent it = new Intent(activity, WeiboShareAssistActivity.class);
        it.setAction("com.evrovan.passport.sdk.weibo.share");
        activity.startActivityForResult(it, 60011);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any branch so the fallback paths below can close this very activity
        // through finishAssist.
        instance = this;
        // A null bundle means a fresh start; a non-null one means the system recreated the
        // activity.
        if (savedInstanceState == null) {
            String action = getIntent().getAction();
            if (TextUtils.equals("com.evrovan.passport.sdk.weibo.share", action)) {
                //检查API类是否存在
                if (WeiboShareManager.mWeiboShareAPI != null && WeiboShareManager.mInstance != null) {
                    //正常分享流程
                    WeiboShareManager.mInstance.sendRequest(WeiboShareAssistActivity.this);
                } else {
                    //关闭helper
                    finishAssist();
                }
            } else {
                //没有适合的Action，关闭helper
                finishAssist();
            }
        } else {
            //被回收回来
            if (WeiboShareManager.mWeiboShareAPI == null) {
                //API类已经找不到，标识已经被回收过
                restored = true;
                //通过之前存在bundle重新实例化
                WeiboShareManager.getInstance(getApplicationContext(), savedInstanceState);
            }
            //处理分享结果
            WeiboShareManager.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is already running, the reply from Weibo comes here instead of
        // onCreate; it is skipped if the manager's API was never set up.
        if (WeiboShareManager.mWeiboShareAPI != null) {
            //onNewIntent的情况也要处理
            WeiboShareManager.mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    /**
     * 收到微博的回调，重写{@link IWeiboHandler.Response#onResponse(BaseResponse)}
     *
     * @param baseResp 微博返回结果
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Clearing the flag first stops the next onResume from reporting a second result for the
        // same share.
        awaitingResponse = false;
        if (WeiboShareManager.mInstance != null) {
            WeiboShareManager.staticGetListener();
            WeiboShareManager.mInstance.onResponse(baseResp.errCode, baseResp.errMsg, restored);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //防多次onResume次数过多的情况
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastResumeTime > resumeIntervalMs) {
            lastResumeTime = currentTime;
            if (awaitingResponse) {
                //再次进入onResume，直接回调结果
                if (WeiboShareManager.mInstance != null) {
                    // Reports result code 1 with no message when the screen comes back to the
                    // front while a response is still awaited.
                    WeiboShareManager.mInstance.onResponse(1, null, restored);
                }
            } else {
                //第一次进入onResume，设置状态为等待分享回调中
                awaitingResponse = true;
            }
        }
    }

    //activity可能被回收，在onSaveInstanceState获取bundle存储，以供后续恢复
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Hands the bundle to the manager so that onCreate can rebuild it through getInstance
        // after the activity is recreated.
        WeiboShareManager.saveInstanceState(outState);
    }
}
