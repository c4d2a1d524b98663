/*
 * Runs a QQ or Qzone share for a caller and reports the outcome to QQShareManager. startShare
 * packs the share type, app id and parameter bundle into the launching intent. onCreate creates a
 * Tencent instance with that app id and passes the bundle to shareToQQ for type 1 or shareToQzone
 * for type 2. The SDK's answer comes back through onActivityResult to a ShareUiListener, which
 * maps cancel, complete and error to codes 3, 4 and 5. setShareResult wraps the code in a bundle,
 * passes it to the manager and finishes the activity. A missing bundle, an empty app id or an
 * exception while starting also end in code 5.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.share.manager.QQShareManager;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.plus.SogouPlus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareAssistActivity extends Activity{
    private final static String TAG = "QQShareAssistActivity";
    
    /**
     * Created only in onCreate on a fresh start; it stays null after a recreation.
     */
    private Tencent tencent;
    private ShareUiListener uiListener;
    /**
     * Read from the intent in onCreate; setShareResult uses it to look up the QQShareManager, and
     * it stays null on a recreated activity.
     */
    private String shareAppId;
    
    
     private void setShareResult(int code,Bundle errdata){
          Logger.d(TAG,"[setShareResult] result:"+code);
          Bundle bundle4share = new Bundle();
          // The code goes under share.result, with any error details nested under error_data; the
          // manager always receives -1 as its first argument.
          bundle4share.putInt("share.result", code);
          if(errdata != null){
              bundle4share.putBundle("error_data", errdata);
          }
          QQShareManager shareManager = (QQShareManager) QQShareManager.getInstance(this,shareAppId);
          shareManager.handleShareResult(-1, bundle4share);
          this.finish();
      }
    
    private class ShareUiListener implements IUiListener{
    
        @Override
        public void onCancel() {
            setShareResult(3,null);
        }
    
        @Override
        public void onComplete(Object arg0) {
            setShareResult(4,null);
        }
    
        @Override
        public void onError(UiError errorCode) {
            Bundle errdata = new Bundle();
            // Copies the SDK's error code and message so the manager receives them with result
            // code 5.
            errdata.putInt("error_code", errorCode.errorCode);
            errdata.putString("error_msg", errorCode.errorMessage);
            setShareResult(5,errdata);
            
        }
        
    }

    /**
     * The caller's intent is filled in place, so it must already target this activity; onCreate
     * reads back exactly these three extras.
     */
    public static void startShare(Activity launcher , Intent intent, int  shareType, String qqAppId,Bundle shareParams) {
        intent.putExtra("share.type", shareType);
        intent.putExtra("qq_share_id", qqAppId);
        intent.putExtra("qq.share.extra.data", shareParams);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A recreated activity builds no listener in onCreate, so one is made here so that SDK
        // results arriving then still reach setShareResult.
        if(uiListener == null){
            uiListener =  new  ShareUiListener(); 
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    @Override 
    protected  void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        Bundle shareParams = this.getIntent().getBundleExtra("qq.share.extra.data");
        if(savedInstanceState == null){
            if(shareParams != null){
                shareAppId = this.getIntent().getStringExtra("qq_share_id");
                // An empty or missing app id ends the share with code 5 before any Tencent
                // instance is created.
                if(TextUtils.isEmpty(shareAppId)){
                    Logger.e(TAG, "[onCreate] [qq app id is null] from="+getIntent().getStringExtra("start_from"));
                    setShareResult(5,null);
                    return ;
                }
                try {
					tencent  = Tencent.createInstance(shareAppId, this);

					uiListener =  new  ShareUiListener();
					Logger.d(TAG, "[onCreate] appid="+shareAppId);
                    int desShareType = getIntent().getIntExtra("share.type", -1);
                    
                    // Any other type, including the -1 default when the extra is absent, starts no
                    // share and sets no result.
                    switch (desShareType) {
                        case 1:
                            tencent.shareToQQ(this, shareParams, uiListener);
                            break;
                        case 2:
                            tencent.shareToQzone(this, shareParams, uiListener); 
                            break;
                        default :
                            break ;
                    }
                } catch (Exception e) {
                	SogouPlus.onException(e);
                	 Logger.e(TAG, "[onCreate] [start qq share fail] exception:"+e.toString());
                     Bundle errorBundle = new Bundle();
                     errorBundle.putInt("error_code", PassportConstant.ERR_CODE_USER_SHARE_FAIL);
                     errorBundle.putString("error_msg",e.getMessage());
                     this.setShareResult(5,errorBundle);
                }
            }else{
                Logger.i(TAG, "[onCreate] [share bundle is null]");
                this.setShareResult(5,null);
            }
        }else{
            // A recreated activity starts nothing new and waits for the SDK result through
            // onActivityResult.
            Logger.d(TAG, "[onCreate] [QQShareAssistActivity is restart]");
        }
    }
   }
