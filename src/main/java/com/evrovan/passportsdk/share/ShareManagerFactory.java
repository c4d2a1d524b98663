/*
 * Entry point that hands out a platform share manager and forwards activity results to the QQ and
 * Weibo managers. getInstance may run only after SogouPlus is initialized and PassportService is
 * declared in the manifest; otherwise it throws. It keeps one process-wide factory that holds the
 * application context from the first call. createShareManager syncs the debug flag, checks the
 * appid object, then returns the chosen platform's own singleton.
 */
package com.evrovan.passportsdk.share;

import android.content.Context;
import android.content.Intent;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.service.PassportService;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.manager.FacebookShareManager;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.passportsdk.share.manager.QQShareManager;
import com.evrovan.passportsdk.share.manager.WeChatShareManager;
import com.evrovan.passportsdk.share.manager.WeiboShareManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.plus.SogouPlus;

public class ShareManagerFactory {
    public enum ProviderType{
        QQ,WEIBO,WECHAT,FACEBOOK
    }

    private static ShareManagerFactory instance;

    private ShareManagerFactory(){}

    /**
     * Later calls return the first factory and ignore the context they pass.
     */
    public static synchronized ShareManagerFactory getInstance(Context context) {
        if (!SogouPlus.hasInitialized())
            throw new RuntimeException("passport sdk not initialized yet");
        if (!CommonUtil.checkPassportServiceConfig(context)) {
            throw new RuntimeException(
                    "Unable to find " + PassportService.class.getSimpleName() + ", have you" +
                            " declared this service in your AndroidManifest.xml?");
        }
        if (instance == null) {
            instance = new ShareManagerFactory(context);
        }
        return instance;
    }

    private Context context;
    /**
     * Keeps only the application context, so the factory never holds an Activity. Because this
     * constructor is public, calling it directly skips the checks in getInstance.
     */
    public ShareManagerFactory(Context context){
        this.context = context.getApplicationContext();
    }

    /**
     * Static, so a host activity can forward onActivityResult without a factory instance. Request
     * code 60011 goes to Weibo, while SHARE_REQUEST_CODE and 10104 go to QQ. Any other code is
     * ignored.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data,
                                            IResponseUIListener IShareListener) {
        if (requestCode == 60011) {//新浪
            WeiboShareManager.onActivityResultData(resultCode, data,
                    IShareListener);
        }else if (requestCode == QQShareManager.SHARE_REQUEST_CODE || requestCode == 10104) {//qq回调
            QQShareManager.onActivityResultData(requestCode, resultCode, data,
                    IShareListener);
        }
    }

    /**
     * Returns null when shareType is null. QQ and WeChat receive only the appid string, Weibo
     * receives the whole AppidObject, and Facebook ignores it. QQShareManager keeps the appId from
     * its first getInstance, so a new appid takes effect there only after destroy.
     */
    public IShareManager createShareManager(AppidObject appid,ProviderType shareType){
        ConfigUtils.syncIsDebug(context);
        ConfigUtils.checkArgs("[createShareManager] appidObject", appid);
        IShareManager manager = null;
        if(shareType == ProviderType.QQ){
            manager = QQShareManager.getInstance(context,appid.appid);
        }else if(shareType == ProviderType.WECHAT){
            manager = WeChatShareManager.getInstance(context,appid.appid);
        }else if (shareType == ProviderType.WEIBO){
            manager = WeiboShareManager.getInstance(context,appid);
        }else if (shareType == ProviderType.FACEBOOK){
            manager = FacebookShareManager.getInstance(context);
        }
        return manager;
    }


}
