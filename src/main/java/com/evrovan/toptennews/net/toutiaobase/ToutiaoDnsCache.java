/*
 * Keeps an in-memory map from host names to lists of IP addresses and hands out a random address
 * for a host, falling back to the host name itself. On the first getInstance call the map is
 * parsed from a JSON array stored in ToutiaoPrefs. If nothing usable is stored, a request goes to
 * a remote domain service, and its callback writes the response's dns_mapping array back to the
 * same preference key. The callback never touches hostIpMap, so fetched mappings only take effect
 * when loadDnsMapping runs again, which here happens only through init.
 */
package com.evrovan.toptennews.net.toutiaobase;

import android.content.ContentValues;
import android.content.Context;

import com.evrovan.request.callback.StringCallback;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoDnsCache {
    // Singleton
    private static ToutiaoDnsCache instance;

    private Context context;

    /*
     * hostIpMap maps host to list of ips. This is simulation DNS A records
     */
    private Map<String, List<String>> hostIpMap;

    /**
     * Creates and loads the single instance under the class lock, so concurrent first calls build
     * only one; the context of the first call is kept and later ones are ignored.
     */
    public synchronized static ToutiaoDnsCache getInstance(Context context) {
        if (instance == null) {
            instance = new ToutiaoDnsCache(context);
            instance.init();
        }
        return instance;
    }

    protected ToutiaoDnsCache(Context context) {
        this.context = context;
        hostIpMap = new HashMap<String, List<String>>();
    }

    /**
     * Expects an array of objects each holding a "host" string and an "ip" array; objects without
     * a host are skipped, while a missing or non-array "ip" throws and abandons the rest, keeping
     * hosts already added.
     */
    private void loadDnsMapping() {
        boolean shouldFetchFromServer = true;
        String dnsCache = ToutiaoPrefs.getInstance().getString(
                ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_DNS);
        if (dnsCache != null && dnsCache.length() > 0) {
            try {
                JSONArray dnsMappings = new JSONArray(dnsCache);
                for (int i = 0; i < dnsMappings.length(); i++) {
                    JSONObject dnsMapping = dnsMappings.optJSONObject(i);
                    if (dnsMapping != null) {
                        String hostName = dnsMapping.optString("host");
                        if (hostName != null && !hostName.isEmpty()) {
                            JSONArray ips = dnsMapping.getJSONArray("ip");
                            if (ips != null) {
                                List<String> ipList = new ArrayList<String>();
                                for (int ipIndex = 0; ipIndex < ips.length(); ipIndex++) {
                                    ipList.add(ips.getString(ipIndex));
                                }
                                hostIpMap.put(hostName, ipList);
                            }
                        }
                    }
                }
                // If parsing threw, this check is skipped, so a fetch still happens even when some
                // hosts were already put in the map.
                if (hostIpMap.size() > 0) {
                    shouldFetchFromServer = false;
                }
            } catch (JSONException e) {
            }
        }

        if (shouldFetchFromServer) {
            fetchDomains();
        }
    }

    private void fetchDomains()
    {
        final String host = "dm.toutiao.com";
        final String path = "get_domains/v3/";

        // Fixed values are sent as constants; device-specific ones come from ToutiaoRequestParams,
        // several of which need the context.
        ContentValues params = new ContentValues();
        params.put("ac", "wifi");
        params.put("channel", "app_download");
        params.put("aid", "13");
        params.put("app_name", "news_article");
        params.put("version_code", "532");
        params.put("version_name", "5.3.2");
        params.put("device_platform", "android");
        params.put("abflag", "1");
        params.put("ssmix", "a");
        params.put("device_brand", ToutiaoRequestParams.getDeviceBrand());
        params.put("os_api", ToutiaoRequestParams.getOsApiLevel());
        params.put("os_version", ToutiaoRequestParams.getOsVersion());
        params.put("openudid", ToutiaoRequestParams.getOpenUdid(context));
        params.put("manifest_version_code", "532");
        params.put("resolution", ToutiaoRequestParams.getResolution(context));
        params.put("dpi", ToutiaoRequestParams.getDpi(context));
        params.put("update_version_code", "5320");

        RequestBuilder rb = new RequestBuilder().setDomain(host).setPath(path).setParams(params);
        BaseRequest request = new BaseRequest(rb, new DnsMappingCallback());
        // The send is asynchronous, so the result reaches DnsMappingCallback later rather than
        // this method.
        request.sendAsyncWithPolicy(1);
    }

    static class DnsMappingCallback extends StringCallback {
        @Override
        public void onResponse(Object data, int httpCode) {
            String strData = (String) data;
            storeDnsMapping(strData, httpCode);
        }

        /**
         * The response must be an object with data.dns_mapping as an array, which is stored
         * verbatim in the format loadDnsMapping parses; a null response or missing key leaves the
         * stored value unchanged.
         */
        public void storeDnsMapping(String response, int httpCode)
        {
            if (response != null) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    JSONObject dataJson = responseJson.getJSONObject("data");

                    JSONArray mappingArray = dataJson.getJSONArray("dns_mapping");
                    ToutiaoPrefs.getInstance().setString(
                            ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_DNS,
                            mappingArray.toString()
                    );
                } catch (JSONException e) {
                }
            }
        }
    }

    public String getRandomIp(String host) {
        String ip = null;
        List<String> ips = hostIpMap.get(host);
        if (ips != null) {
            int count = ips.size();
            if (count > 0) {
                // Math.random()*1000 yields 0 to 999, reduced modulo the list size; for example
                // 0.4567 gives 456, and with 3 addresses 456 % 3 = 0 picks the first.
                int index = (int)(Math.random()*1000) % count;
                ip = ips.get(index);
            }
        }
        // Unknown hosts and empty lists return the host unchanged, so callers can use the result
        // as a connect target either way.
        return ip != null? ip: host;
    }

    public void init() {
        // Obtains the preferences singleton before loadDnsMapping reads from it; the returned
        // value itself is not needed.
        ToutiaoPrefs.getInstance();
        loadDnsMapping();
    }

}
