/*
 * Builds one proxy from the type, address and port kept in ItemStore and hands it to Java
 * networking through select. The single instance is created lazily under a lock. When the stored
 * settings can't form an address, the list stays empty and the ToutiaoViaProxy flag is set to
 * false. refreshProxy rebuilds the same list object in place, so callers still holding a list
 * returned by select see the change.
 */
package com.evrovan.toptennews.net.toutiaobase;

import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.utils.network.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts for which NetworkUtils.needsProxy is true get the configured proxy. All other hosts go to the
 * system selector captured at construction.
 */
public class ToutiaoProxySelector extends ProxySelector {
    private static ToutiaoProxySelector instance;
    private static Object lock = new Object();

    ProxySelector systemSelector;
    private List<Proxy> proxies;

    public static ToutiaoProxySelector getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ToutiaoProxySelector();
            }
            return instance;
        }
    }

    private Proxy buildProxy() {
        Proxy p = null;
        // The stored int is an ordinal into Proxy.Type, whose order is DIRECT, HTTP, SOCKS; for
        // example 2 selects SOCKS.
        Proxy.Type proxyType = Proxy.Type.values()[ItemStore.getInstance().getInt(ItemStore.ItemKey.ToutiaoProxyType)];
        try {
            // A port outside 0 to 65535 or a null host makes this throw, and the method then
            // returns null.
            InetSocketAddress socketAddress = new InetSocketAddress(
                    ItemStore.getInstance().getString(ItemStore.ItemKey.ToutiaoProxyAddr),
                    ItemStore.getInstance().getInt(ItemStore.ItemKey.ToutiaoProxyPort));
            // Every type but SOCKS, DIRECT included, becomes an HTTP proxy, since Proxy rejects
            // DIRECT with an address.
            if (proxyType == Proxy.Type.SOCKS) {
                p = new Proxy(Proxy.Type.SOCKS, socketAddress);
            }else {
                p = new Proxy(Proxy.Type.HTTP, socketAddress);
            }
        }catch (IllegalArgumentException e) {
        }
        return p;
    }

    private ToutiaoProxySelector() {
        // The default is read once; select keeps delegating to this captured selector even if the
        // default changes later.
        systemSelector = ProxySelector.getDefault();
        proxies = new ArrayList<Proxy>();
        Proxy p = buildProxy();
        if (p != null) {
            proxies.add(p);
        }else {
            ItemStore.getInstance().setBoolean(ItemStore.ItemKey.ToutiaoViaProxy, false);
        }
    }

    public void refreshProxy() {
        proxies.clear();
        Proxy p = buildProxy();
        if (p != null) {
            proxies.add(p);
        }else {
            ItemStore.getInstance().setBoolean(ItemStore.ItemKey.ToutiaoViaProxy, false);
        }

    }


    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
    }

    @Override
    public List<Proxy> select(java.net.URI uri) {
        // If the proxy could not be built, this returns an empty list.
        if (NetworkUtils.needsProxy(uri.getHost())) {
            return proxies;
        }
        else {
            return systemSelector.select(uri);
        }
    }

}
