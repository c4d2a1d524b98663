package com.evrovan.toptennews.net.toutiaobase;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the address to connect to for a Toutiao host: one of the IPs of the served DNS mapping,
 * or the host itself when it has none. Each IP handed out is remembered with its host, so the
 * request can still name the host (see ToutiaoInterceptors).
 */
public class ToutiaoHostProvider {
    private static ToutiaoHostProvider instance;

    private final ToutiaoDnsCache dnsCache;
    private static final Map<String, String> hostsByAddress = new ConcurrentHashMap<String, String>();

    public static synchronized ToutiaoHostProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ToutiaoHostProvider(context);
        }
        return instance;
    }

    private ToutiaoHostProvider(Context context) {
        dnsCache = ToutiaoDnsCache.getInstance(context.getApplicationContext());
    }

    public String resolveHost(String host) {
        String address = dnsCache.getRandomIp(host);
        if (!address.equals(host)) {
            hostsByAddress.put(address, host);
        }
        return address;
    }

    /**
     * The host an address was resolved from, or null when the address did not come from
     * resolveHost.
     */
    static String hostOf(String address) {
        return address == null ? null : hostsByAddress.get(address);
    }
}
