/*
 * Keeps the parsed HostRule list and answers lookups with the first valid rule that matches the
 * given string.
 */
package com.evrovan.toptennews.e;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RuleList {

    public List<HostRule> rules = new ArrayList<>();

    /**
     * Only valid rules are kept; if any element is not a JSON object, getJSONObject throws and the
     * whole list is cleared, not just that entry.
     */
    public void load(JSONArray jsonArray) {
        reset();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    HostRule r = new HostRule();
                    r.parse(jsonArray.getJSONObject(i));
                    if (r.isValid()) {
                        rules.add(r);
                    }
                }
            } catch (Exception ignored) {
                reset();
            }
        }
    }

    public void reset() {
        rules.clear();
    }

    public boolean matchesHost(String host) {
        if (TextUtils.isEmpty(host)) return false;
        for (HostRule hr : rules) {
            if (hr != null && hr.matchesHostRule(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching rule's jsCode, which stays null until RuleStore assigns it, and
     * an empty string when the host is empty or nothing matches.
     */
    public String getScript(String host) {
        if (TextUtils.isEmpty(host)) return "";
        for (HostRule hr : rules) {
            if (hr != null && hr.matchesHostRule(host)) {
                return hr.jsCode;
            }
        }
        return "";
    }

}
