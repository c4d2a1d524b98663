package com.evrovan.toptennews.net.toutiaobase;

/**
 * Product token appended to the system http.agent, naming the client build that the Toutiao
 * requests announce in their version_name/app_name parameters.
 */
public final class ToutiaoUserAgent {
    public static final String USER_AGENT = " NewsArticle/5.3.2";

    private ToutiaoUserAgent() {
    }
}
