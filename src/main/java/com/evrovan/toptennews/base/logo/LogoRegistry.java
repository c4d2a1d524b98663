/*
 * Maps channel names to drawable ids for channel logos and returns -1 when a name has no entry.
 * The single instance is created on the first getInstance call, with no synchronization.
 */
package com.evrovan.toptennews.base.logo;

import com.evrovan.todayread.R;

import java.util.HashMap;
import java.util.Map;

public class LogoRegistry {
    private static LogoRegistry instance = null;

    private Map<String, Integer> logoResIds = new HashMap<String, Integer>();

    public static LogoRegistry getInstance() {
        if (instance == null) {
            instance = new LogoRegistry();
        }

        return instance;
    }

    private LogoRegistry() {
        logoResIds.put("2116", R.drawable.channel_logo_mi_store);
    }

    public int getLogoResId(String cname) {
        Integer resId = logoResIds.get(cname);

        if (resId != null) {
            return resId;
        }

        return -1;
    }
}
