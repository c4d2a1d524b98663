package com.evrovan.toptennews.net.toutiaobase;

import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.config.ConfigBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stored identifiers of the Toutiao backend: the install and device ids it registered, the DNS
 * mapping it served, and whether the list request already went out once as a POST.
 */
public class ToutiaoPrefs extends ConfigBase<ToutiaoPrefs.ToutiaoPrefKey> {
    private static String prefsName = "com.evrovan.se.toutiao";

    /**
     * Per-category behot_time bounds of the items received so far, in seconds. A refresh asks for
     * items newer than the min, a load-more for items older than the max. Kept in memory only;
     * the category key may be null for the recommend list.
     */
    public static Map<String, Integer> maxBehotTimes = Collections.synchronizedMap(new HashMap<String, Integer>());
    public static Map<String, Integer> minBehotTimes = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * Each item's position in this array must equal its key's ordinal, because indexOf returns
     * the ordinal.
     */
    private ConfigItem[] items = {
            new ConfigItem<>(ToutiaoPrefKey.Conf_Toutiao_Install_ID, 0L, "tt_install_id"),
            new ConfigItem<>(ToutiaoPrefKey.Conf_Toutiao_Device_ID, 0L, "tt_device_id"),
            new ConfigItem<>(ToutiaoPrefKey.Conf_Toutiao_DNS, "", "tt_dns"),
            new ConfigItem<>(ToutiaoPrefKey.Conf_ListRequestPosted, false, "tt_list_posted")
    };

    public static ToutiaoPrefs getInstance() {
        return InstanceHolder.instance;
    }

    private ToutiaoPrefs() {
        attach(SeNewsApplication.getAppContext());
    }

    @Override
    protected ConfigItem[] getItems() {
        return items;
    }

    @Override
    protected String getPrefsName() {
        return prefsName;
    }

    @Override
    protected String getSeparator() {
        return ":";
    }

    @Override
    protected int indexOf(ToutiaoPrefKey key) {
        return key.ordinal();
    }

    private static class InstanceHolder {
        private static ToutiaoPrefs instance = new ToutiaoPrefs();
    }

    public enum ToutiaoPrefKey {
        Conf_Toutiao_Install_ID,
        Conf_Toutiao_Device_ID,
        Conf_Toutiao_DNS,
        Conf_ListRequestPosted
    }
}
