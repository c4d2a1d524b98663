/*
 * Owns the single process-wide RuleList and fills it either from fresh JSON, downloading each
 * rule's script and caching it in a private file, or from a cached rule string, reading scripts
 * back from those files. refresh and loadCached must share cacheKey so files written by one are
 * found by the other.
 */
package com.evrovan.toptennews.e;

import android.text.TextUtils;

import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StorageUtils;

import org.json.JSONArray;

public class RuleStore {

    public static RuleList store = new RuleList();

    /**
     * Fetches each script in turn on the calling thread through BaseRequest.fetch; an empty
     * response leaves jsCode unchanged and skips the cache write.
     */
    public static void refresh(JSONArray jsonArray) {
        store.load(jsonArray);
        for (HostRule rule : store.rules) {
            if (rule != null && rule.isValid()) {
                if (TextUtils.isEmpty(rule.jsUrl)) {
                    rule.jsCode = "";
                }
                BaseRequest r = new BaseRequest(rule.jsUrl);
                String code = r.fetch(String.class);
                if (!TextUtils.isEmpty(code)) {
                    try {
                        // A failed write is ignored; the script is still assigned, only the cached
                        // copy is lost.
                        StorageUtils.saveToPrivateFile(SeNewsApplication.getAppContext(),
                                cacheKey(rule.jsUrl), code);
                    } catch (Exception ignored) {
                    }
                    rule.jsCode = code;
                }
            }
        }
    }

    /**
     * Names the file js plus the MD5 hex of the script URL, so each distinct URL gets its own
     * file.
     */
    private static String cacheKey(String url) {
        return "js" + ScreenUtils.md5Hex(url);
    }

    /**
     * Malformed JSON throws before load, leaving the current rules as they were; a later read
     * error leaves the loaded rules with some scripts unread.
     */
    public static void loadCached(String ruleStr) {
        try {
            JSONArray array = new JSONArray(ruleStr);
            store.load(array);

            for (HostRule rule : store.rules) {
                if (rule == null || !rule.isValid() || TextUtils.isEmpty(rule.jsUrl))
                    continue;
                rule.jsCode = StorageUtils
                        .readPrivateFile(SeNewsApplication.getAppContext(), cacheKey(rule.jsUrl));
            }
        } catch (Exception ignored) {

        }
    }

    public static void clear() {
        store.reset();
    }

    public static RuleList getStore() {
        return store;
    }

}
