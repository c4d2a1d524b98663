package com.evrovan.toptennews.passport;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;

/**
 * The platforms a user can sign in with. The ordinal is stored under
 * AppConfig.ConfigKey.Conf_Last_Login_Platform, so the order must not change.
 */
public enum LoginPlatform {
    QQ(ProviderType.QQ),
    WeChat(ProviderType.WECHAT),
    Weibo(ProviderType.WEIBO),
    Sogou(ProviderType.SOGOU);

    /** The passport SDK's login manager type for this platform. */
    final ProviderType providerType;

    LoginPlatform(ProviderType providerType) {
        this.providerType = providerType;
    }
}
