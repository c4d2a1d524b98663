/*
 * Holds a fixed table of named service endpoints, each with a built-in default URL and an optional
 * override that wins when read. init loads overrides from local storage, applyServerConfig
 * replaces them from the "svr_cfg" object of a server config and persists them, and getDomain
 * reads them by index. All state is static and shared across callers, and the class refuses to
 * load unless the table's indexes run from 0 to 35 in order.
 */
package com.evrovan.toptennews.base.domain;

import android.text.TextUtils;

import com.evrovan.toptennews.localdata.NewsDao;

import org.json.JSONObject;

public class DomainConfig {
    /**
     * Callers address entries by numeric index, so reordering or inserting entries changes which
     * endpoint every existing index returns; the key is the name looked up in the server config.
     */
    private static final DomainEntry[] domains = new DomainEntry[] {
            new DomainEntry(0, "app_upgrade", "api.newsapp.example/pread/appupgrading", "mirror.newsapp.example/pread/appupgrading"),
            new DomainEntry(1, "ban_cheat", "stats.newsapp.example/df.gif", "stats.newsapp.example/df.gif"),
            new DomainEntry(2, "bannews", "api.newsapp.example/discover_agent/bannews", "mirror.newsapp.example/discover_agent/bannews"),
            new DomainEntry(3, "black_list", "api.newsapp.example/discover_agent/blacklist", "mirror.newsapp.example/discover_agent/blacklist"),
            new DomainEntry(4, "ch_list", "api.newsapp.example/discover_agent/getchlist", "mirror.newsapp.example/discover_agent/getchlist"),
            new DomainEntry(5, "feed_ctnt", "api.newsapp.example/discover_agent/getcontent", "api.newsapp.example/discover_agent/getcontent"),
            new DomainEntry(6, "feed_list", "api.newsapp.example/discover_agent/getlist", "api.newsapp.example/discover_agent/getlist"),
            new DomainEntry(7, "play_video", "api.newsapp.example/discover_agent/playvideo", "mirror.newsapp.example/discover_agent/playvideo"),
            new DomainEntry(8, "push_list", "api.newsapp.example/discover_agent/getpush", "mirror.newsapp.example/discover_agent/getpush"),
            new DomainEntry(9, "get_city", "api.newsapp.example/pread/client_city", "mirror.newsapp.example/pread/client_city"),
            new DomainEntry(10, "h5_app_res", "www.newsapp.example/app", "www.newsapp.example/app"),
            new DomainEntry(11, "h5_share_url", "www.newsapp.example/share", "www.newsapp.example/share"),
            new DomainEntry(12, "h5_site", "www.newsapp.example", "www.newsapp.example"),
            new DomainEntry(13, "h5_ttsearch", "www.newsapp.example/ttsearch", "www.newsapp.example/ttsearch"),
            new DomainEntry(14, "offline_feed", "api.newsapp.example/pread/offlineload", "mirror.newsapp.example/pread/offlineload"),
            new DomainEntry(15, "screen_ad", "api.newsapp.example/discover_agent/getad", "mirror.newsapp.example/discover_agent/getad"),
            new DomainEntry(16, "sms_code", "api.newsapp.example/discover_agent/sendsms", "mirror.newsapp.example/discover_agent/sendsms"),
            new DomainEntry(17, "bind_phone", "api.newsapp.example/discover_agent/bindmobile", "mirror.newsapp.example/discover_agent/bindmobile"),
            new DomainEntry(18, "deadlink", "api.newsapp.example/discover_agent/deadlink", "mirror.newsapp.example/discover_agent/deadlink"),
            new DomainEntry(19, "monitor_ad", "adtrack.newsapp.example/accpb", "adtrack.newsapp.example/accpb"),

            new DomainEntry(20, "yk_my_page", "https://user.newsapp.example/usercenter/mypage_v2", "http://203.0.113.10:8080/usercenter/mypage_v2"),
            new DomainEntry(21, "yk_user_info", "https://user.newsapp.example/usercenter/users/info", "http://203.0.113.10:8080/usercenter/users/info"),
            new DomainEntry(22, "yk_modify_info", "https://user.newsapp.example/usercenter/users/modify", "http://203.0.113.10:8080/usercenter/users/modify"),
            new DomainEntry(23, "yk_login", "https://user.newsapp.example/usercenter/users/login_v2", "http://203.0.113.10:8080/usercenter/users/login_v2"),
            new DomainEntry(24, "yk_bind_wx", "https://user.newsapp.example/usercenter/users/bind_wx", "http://203.0.113.10:8080/usercenter/users/bind_wx"),
            new DomainEntry(25, "yk_effective_reading", "https://user.newsapp.example/usercenter/readings", "http://203.0.113.10:8080/usercenter/readings"),
            new DomainEntry(26, "yk_upload_task", "https://user.newsapp.example/usercenter/tasks", "http://203.0.113.10:8080/usercenter/tasks"),
            new DomainEntry(27, "yk_h5_page", "https://user.newsapp.example/homepage/index.html", "https://user.newsapp.example/homepage/index.html"),
            new DomainEntry(28, "yk_share_red_packet", "https://user.newsapp.example/usercenter/users/share_red_bag", "http://203.0.113.10:8080/usercenter/users/share_red_bag"),
            new DomainEntry(29, "yk_support_topwindow", "https://user.newsapp.example/support/topwindow/info", "http://203.0.113.10:8080/support/topwindow/info"),
            new DomainEntry(30, "yk_tab_config", "https://user.newsapp.example/support/tabconfig/info", "http://203.0.113.10:8080/support/tabconfig/info"),
            new DomainEntry(31, "yk_share_gold", "https://user.newsapp.example/usercenter/task/doc_share", "http://203.0.113.10:8080/usercenter/task/doc_share"),
            new DomainEntry(32, "yk_share_profile_item", "https://user.newsapp.example/usercenter/feed_article", "http://203.0.113.10:8080/usercenter/feed_article"),
            new DomainEntry(33, "floating_pendant", "https://user.newsapp.example/support/pendant/list", "http://203.0.113.10:8080/support/pendant/list"),
            // feedback page
            new DomainEntry(34, "feedback_page", "https://support.newsapp.example/feedback/japi/auth/check-in/redirect?appKey=YOUR_APP_KEY&_successRedirect=https%3A%2F%2Fsupport.newsapp.example%2Ffeedback%2Fnview%2Fchat%2Fmain%3FappKey%3DYOUR_APP_KEY&baseTypeSource=wap_feedback_qa",
                    "http://support-dev.newsapp.example/webapp-feedback/japi/auth/check-in/redirect?appKey=YOUR_APP_KEY&_successRedirect=http%3A%2F%2Fsupport-dev.newsapp.example%2Fwebapp-feedback%2Fnview%2Fchat%2Fmain%3FappKey%3DYOUR_APP_KEY&baseTypeSource=wap_feedback_qa"),

            new DomainEntry(35, "daily_read_task", "https://user.newsapp.example/usercenter/reading/count", "http://203.0.113.10:8080/usercenter/reading/count"),
    };

    // Each entry's index must match its position in the array
    static {
        // A failed check throws during static initialization, so the class fails to load rather
        // than serve a shifted table; adding an entry means updating this count too.
        if (domains.length != 36) throw new RuntimeException("Domain length not matchOne");
        for (int i = 0; i < domains.length; ++ i) {
            if (domains[i].index != i) throw new RuntimeException("Domain length not matchOne");
        }
    }

    /**
     * Restores persisted overrides by index; it assigns unconditionally, so calling it after
     * applyServerConfig replaces the in-memory server values with whatever was stored.
     */
    public static void init() {

        for (int i = 0; i < domains.length; ++ i) {
            try {
                domains[i].overrideUrl = NewsDao.getDomain(i);
            } catch (Exception e) {
                // The first storage failure stops the loop, leaving that entry and every later one
                // with its current override.
                break;
            }
        }

    }

    /**
     * A null config or one without an "svr_cfg" object changes nothing. Example: {"svr_cfg":
     * {"feed_list": "x/getlist"}} sets only entry 6's override.
     */
    public static void applyServerConfig(JSONObject serverJson) {
        if (serverJson != null) {
            JSONObject svrCfg = serverJson.optJSONObject("svr_cfg");
            if (svrCfg != null) {
                for (int i = 0; i < domains.length; ++ i) {
                    // optString returns an empty string for a missing key, so entries absent from
                    // the server config keep their previous override.
                    String url = svrCfg.optString(domains[i].key);
                    if (!TextUtils.isEmpty(url)) {
                        domains[i].overrideUrl = url;
                    }
                }

                // Persists every non-empty override, including ones that came from init rather
                // than the server, and stops at the first save failure so later entries go
                // unsaved.
                for (int i = 0; i < domains.length; ++ i) {
                    try {
                        if (!TextUtils.isEmpty(domains[i].overrideUrl)) {
                            NewsDao.saveDomain(i, domains[i].overrideUrl);
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the override when it is non-empty and the default otherwise; an index outside 0 to
     * 35 throws a RuntimeException instead of returning null.
     */
    public static String getDomain(int index) {
        if (index >= 0 && index < domains.length) {
            if (!TextUtils.isEmpty(domains[index].overrideUrl)) return domains[index].overrideUrl;
            return domains[index].defaultUrl;
        } else {
            throw new RuntimeException("获取Domain时Index不对");
        }
    }

    /**
     * This address is kept outside the table, so neither init nor the server config can override
     * it.
     */
    public static String getConfigUrl() {
        return "config.newsapp.example/appcfg";
    }

    /**
     * One endpoint row; only overrideUrl is mutable, and it stays null until init or
     * applyServerConfig sets it.
     */
    private static class DomainEntry {
        final int index;
        final String key;
        final String defaultUrl;
        final String testUrl;
        String overrideUrl;

        public DomainEntry(int index, String key, String defaultUrl, String testUrl) {
            this.index = index;
            this.key = key;
            this.defaultUrl = defaultUrl;
            this.testUrl = testUrl;
        }
    }
}
