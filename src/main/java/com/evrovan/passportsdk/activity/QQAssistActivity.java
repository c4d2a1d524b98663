/*
 * Hosts the QQ login flow in a short-lived activity. A caller starts it with startForResult, and
 * onCreate calls login on the shared Tencent instance. The SDK result then arrives in
 * onActivityResult and is forwarded to the QQLoginManager listener. A static sInstance lets other
 * code close the activity from outside through finishSelf or finishWithResult. finishWithResult
 * hands a string back under the extraData key, which getResultData reads on the caller's side.
 * When the activity is recreated, the login manager's state is written to the saved bundle and
 * rebuilt from it if the static Tencent instance is gone.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.QQLoginManager;
import com.evrovan.passportsdk.util.Logger;
import com.tencent.tauth.Tencent;

public class QQAssistActivity extends Activity {
    private final static String TAG = "QQAssistActivity";
    /**
     * Set in onCreate and cleared by finishSelf, so the static finishing calls act only on the
     * most recently created instance.
     */
    private static QQAssistActivity sInstance = null;

    /**
     * resultCode is not used; returns null when there is no intent or it carries no extras.
     */
    public static String getResultData(int resultCode, Intent data){
        String resultData = null;
        if (data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            resultData = extras.getString("extraData");
        }
        
        return resultData;
    }
    
    public static void finishSelf(){
        if (null != sInstance) {
            sInstance.finish();
            sInstance = null;
        }
    }
    
    /**
     * Does nothing when no instance is live, so the result is not delivered in that case.
     */
    public static void finishWithResult(int resultCode, String addData){
        if (null != sInstance) {
            Intent data = new Intent();
            data.putExtra("extraData", addData);
            sInstance.setResult(resultCode, data);
            
            finishSelf();
        }
    }

    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, QQAssistActivity.class);
        // The caller receives this activity's result in its own onActivityResult under request
        // code 60000.
        activity.startActivityForResult(intent, 60000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Logger.i(TAG, "[onActivityResult] [invoke QQ activity result data]");
            Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginManager.staticGetQQListener());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            Logger.e(TAG, "[onActivityResult] error=" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sInstance = this;
        
        // Login starts only on a fresh create; if either static is missing there is nothing to log
        // in with, so the activity closes at once.
        if(savedInstanceState == null){
            if (null == QQLoginManager.mTencent || null == QQLoginManager.mQQListener) {
              this.finishSelf();
            } else {
                Logger.i(TAG, "[onCreate] [invoke qq login]");
                QQLoginManager.mTencent.login(this, "all", QQLoginManager.mQQListener);
            }
        }else if (null == QQLoginManager.mTencent) {
            // restore the login manager from the saved state
            Logger.i(TAG, "[onCreate] [mTencent is null]");
            QQLoginManager loginManager = (QQLoginManager) QQLoginManager.getInstance(getApplicationContext(), savedInstanceState);
            if (loginManager == null) {
                Logger.i(TAG, "[onCreate] [get instance form saveInstanceState is null]");
                QQLoginManager.getDefaultListener().onFail(PassportConstant.ERR_CODE_LOGIN_PARAM,
                                PassportConstant.ERROR_MSG_DEFAULT);
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.i(TAG, "[onSaveInstanceState]");
        // Hands the bundle to QQLoginManager so its state can be restored from savedInstanceState
        // later.
        QQLoginManager.saveInstanceState(outState);
    }
}
