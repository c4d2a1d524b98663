/*
 * Holds per-page state for web detail pages as a lazily created singleton. Callers store the
 * page's sgPv, sgAcc and URL, and sendPingback() builds a PingbackRequest from them. A static flag
 * paired with a one-minute CountDownTimer throttles pingbacks: startThrottle() sets it and the
 * timer clears it on finish. isAdPackage() checks a host against a comma-separated config list.
 */
package com.evrovan.toptennews.detail.wap;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

public class WapDetailManager {
    /**
     * volatile so the unsynchronized first check in getInstance never sees a partly constructed
     * object.
     */
    private volatile static WapDetailManager instance;
    public String sgPv;
    public String sgAcc;
    public String pageUrl;
    private String channelName;
    public static boolean pingbackThrottled = false;

    private static CountDownTimer countdownTimer;

    private WapDetailManager() {
    }

    public static WapDetailManager getInstance() {
        if (null == instance) {
            synchronized (WapDetailManager.class) {
                if (null == instance) {
                    // The timer is built before the instance is published, so startThrottle on any
                    // returned instance finds it non-null.
                    init();
                    instance = new WapDetailManager();
                }
            }
        }
        return instance;
    }

    private static void init() {
        // Total time and tick interval are both 60000 ms, so the timer acts as a single 60-second
        // delay whose finish clears the flag.
        countdownTimer = new CountDownTimer(60000, 60000) {

            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                pingbackThrottled = false;
            }
        };
    }

    public void setSgPv(String sgPv) {
        this.sgPv = sgPv;
    }

    public void setSgAcc(String sgAcc) {
        this.sgAcc = sgAcc;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setChannelName(String name) {
        this.channelName = name;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public boolean isAdPackage(String host) {
        String nameList = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Ad_Pkg_Name_List);
        if (nameList != null) {
            // Matching is exact and untrimmed. With the list "a.b, c.d", the host "c.d" fails
            // because the stored entry is " c.d". A null config returns false.
            String[] names = nameList.split(",");
            for (String name : names) {
                if (TextUtils.equals(name, host)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void startThrottle() {
        pingbackThrottled = true;
        if (null != countdownTimer) {
            countdownTimer.start();
        }
    }

    public void sendPingback() {
        // Fields not set beforehand go out as null. Each call gets a fresh pvid, with get_type
        // "shida", action 104 and empty domain and expand.
        PingbackRequest req = new PingbackRequest.Builder().setSgPv(sgPv).setSgAcc(sgAcc).setGetType("shida").setUid(ScreenUtils.getImei(SeNewsApplication.getAppContext())).generatePvId().setUrl(pageUrl).setDomain("").setAction(104).setExpand("").build();
        req.sendAsync();
    }
}
