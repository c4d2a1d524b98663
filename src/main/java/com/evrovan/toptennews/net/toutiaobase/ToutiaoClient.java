package com.evrovan.toptennews.net.toutiaobase;

/**
 * Entry point of the Toutiao network side for settings that change at run time. The proxy lives
 * in ToutiaoProxySelector, which connections to proxied hosts consult.
 */
public class ToutiaoClient {
    private static ToutiaoClient instance;

    public static synchronized ToutiaoClient getInstance() {
        if (instance == null) {
            instance = new ToutiaoClient();
        }
        return instance;
    }

    private ToutiaoClient() {
    }

    /**
     * Re-reads the proxy address, port and type after the cloud config stored new ones. Lists
     * already handed out by the selector see the change, as it updates its list in place.
     */
    public void reloadProxy() {
        ToutiaoProxySelector.getInstance().refreshProxy();
    }
}
