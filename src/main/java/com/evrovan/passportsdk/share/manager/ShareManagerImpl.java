package com.evrovan.passportsdk.share.manager;

import android.content.Context;

import com.evrovan.plus.SogouPlus;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the platform share managers: a finished share is counted as an SDK event named by the
 * platform.
 */
public abstract class ShareManagerImpl implements IShareManager {

    protected void onShareSuccess(Context context, String providerName) {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("provider", providerName);
        SogouPlus.onEvent(context, "sg_passport_share", attrs);
    }
}
