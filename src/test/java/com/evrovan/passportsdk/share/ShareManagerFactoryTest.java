package com.evrovan.passportsdk.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.QQShareAssistActivity;
import com.evrovan.passportsdk.activity.WeiboShareAssistActivity;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.plus.SogouPlus;
import com.evrovan.todayread.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A web page shared as the app's ShareDispatcher shares it, through the platform stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareManagerFactoryTest {
    private static final String PAGE = "http://news.example/article/1";
    private final Application app = RuntimeEnvironment.getApplication();

    static class Result implements IResponseUIListener {
        JSONObject data;
        Integer errCode;

        @Override
        public void onSuccess(JSONObject result) {
            data = result;
        }

        @Override
        public void onFail(int code, String msg) {
            errCode = code;
        }
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static AppidObject appid(String id) {
        AppidObject appid = new AppidObject();
        appid.appid = id;
        appid.redirectUrl = "https://api.weibo.com/oauth2/default.html";
        appid.scope = "all";
        return appid;
    }

    /** Starts the activity the share asked for, and lets its posted answers run. */
    private <T extends Activity> void runNext(Class<T> activityClass) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(activityClass.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(activityClass, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharesWebPageThroughWeChatQqAndWeibo() throws Exception {
        SogouPlus.setAppId("passport-test");
        install("com.tencent.mm", 1);
        install("com.tencent.mobileqq", 1);
        install("com.sina.weibo", 10351);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManagerFactory factory = ShareManagerFactory.getInstance(app);

        // WeChat answers at the app's wxapi.WXEntryActivity.
        WeChatShareObject wechat = new WeChatShareObject();
        wechat.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE;
        wechat.webpageUrl = PAGE;
        wechat.title = "title";
        wechat.description = "description";
        Result wechatResult = new Result();
        factory.createShareManager(appid("wx-app"), ShareManagerFactory.ProviderType.WECHAT).share(wechat, wechatResult);
        runNext(WXEntryActivity.class);
        assertEquals(PassportConstant.ERR_CODE_USER_SHARE_SUCC, wechatResult.data.getInt("ret"));

        QQShareObject qq = new QQShareObject();
        qq.activity = activity;
        qq.shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT;
        qq.title = "title";
        qq.summary = "summary";
        qq.targetUrl = PAGE;
        qq.imageUrl = "http://news.example/icon.png";
        Result qqResult = new Result();
        factory.createShareManager(appid("qq-app"), ShareManagerFactory.ProviderType.QQ).share(qq, qqResult);
        runNext(QQShareAssistActivity.class);
        assertEquals(PassportConstant.ERR_CODE_USER_SHARE_SUCC, qqResult.data.getInt("ret"));

        WeiboShareObject weibo = new WeiboShareObject();
        weibo.activity = activity;
        weibo.shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE;
        weibo.title = "title";
        weibo.description = "description";
        weibo.webpageUrl = PAGE;
        weibo.thumbBmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Result weiboResult = new Result();
        factory.createShareManager(appid("weibo-app"), ShareManagerFactory.ProviderType.WEIBO).share(weibo, weiboResult);
        runNext(WeiboShareAssistActivity.class);
        assertEquals(PassportConstant.ERR_CODE_USER_SHARE_SUCC, weiboResult.data.getInt("ret"));
    }
}
