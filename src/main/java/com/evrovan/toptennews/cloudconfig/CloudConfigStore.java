/*
 * Provides the process-wide preferences store that backs cloud config. It is created on the first
 * getInstance call and initialized with the application context. PrefsBase obtains its file name
 * through getPrefsName, which returns STORE_NAME, so all cloud config values share that one name.
 */
package com.evrovan.toptennews.cloudconfig;

import com.evrovan.toptennews.common.b.f.PrefsBase;
import com.evrovan.toptennews.main.SeNewsApplication;

public class CloudConfigStore extends PrefsBase {
    private static String STORE_NAME = "com.evrovan.se.sogouhotspot.cloudconfig";

    private static volatile CloudConfigStore instance = null;
    /**
     * Double-checked lazy init; instance is volatile and is published only after init has
     * finished.
     */
    public static CloudConfigStore getInstance() {
        if (instance == null) {
            synchronized (CloudConfigStore.class) {
                if (instance == null) {
                    CloudConfigStore store = new CloudConfigStore();
                    store.init(SeNewsApplication.getAppContext());
                    instance = store;
                }
            }
        }
        return instance;
    }

    @Override
    protected String getPrefsName() {
        return STORE_NAME;
    }
}
