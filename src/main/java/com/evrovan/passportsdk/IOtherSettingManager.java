package com.evrovan.passportsdk;

import android.app.Activity;

/**
 * Extra checks of the login managers that go through a third-party app (QQ, Weibo, WeChat).
 */
public interface IOtherSettingManager {

    public boolean isInstalled(Activity activity);

    public boolean isSupportSSOLogin(Activity activity);
}
