/*
 * Holds one host rule parsed from JSON: the hosts it applies to, referrer whitelist and blacklist,
 * and the URL of a script whose text RuleStore puts into jsCode. All matching is substring
 * matching through containsAny.
 */
package com.evrovan.toptennews.e;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostRule {

    public List<String> hosts     = new ArrayList<>();
    public List<String> whitelist = new ArrayList<>();
    public List<String> blacklist = new ArrayList<>();

    public String jsUrl;
    public String jsCode;
    /**
     * True only after parse found at least one host; every query method returns false while it is
     * false.
     */
    public boolean valid;

    /**
     * Clears earlier state first, so reusing an instance never mixes rules. host is required:
     * getJSONArray throws when it is missing, and the catch leaves the rule empty and invalid;
     * whitelist, blacklist and js are optional.
     */
    public void parse(JSONObject obj) {
        reset();
        if (obj != null) {
            try {
                JSONArray hostArray = obj.getJSONArray("host");
                if (hostArray != null && hostArray.length() > 0) {
                    for (int i = 0; i < hostArray.length(); i++) {
                        hosts.add(hostArray.getString(i));
                    }

                    JSONArray whiteArray = obj.optJSONArray("whitelist");
                    if (whiteArray != null && whiteArray.length() > 0) {
                        for (int i = 0; i < whiteArray.length(); i++) {
                            whitelist.add(whiteArray.getString(i));
                        }
                    }

                    JSONArray blackArray = obj.optJSONArray("blacklist");
                    if (blackArray != null && blackArray.length() > 0) {
                        for (int i = 0; i < blackArray.length(); i++) {
                            blacklist.add(blackArray.getString(i));
                        }
                    }

                    // optString yields an empty string when js is absent.
                    jsUrl = obj.optString("js");

                    if (!hosts.isEmpty()) {
                        valid = true;
                    }
                }
            } catch (Exception ignored) {
                valid = false;
                reset();
            }
        }
    }

    /**
     * jsUrl and jsCode are left as they are.
     */
    public void reset() {
        hosts.clear();
        whitelist.clear();
        blacklist.clear();
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

    public static boolean containsAny(List<String> any, String value) {
        if (any == null) return false;
        if (TextUtils.isEmpty(value)) return false;
        for (String s : any) {
            if (s != null && value.contains(s))
                return true;
        }
        return false;
    }

    public boolean matchesHostRule(String host) {
        if (!valid) return false;
        return containsAny(hosts, host);
    }

    public boolean isBlacklisted(String host) {
        if (!valid) return false;
        return containsAny(blacklist, host);
    }

    public boolean isWhitelisted(String host) {
        if (!valid) return false;
        // an empty whitelist lets everything through
        if (whitelist == null || whitelist.isEmpty()) return true;
        return containsAny(whitelist, host);
    }
}
