/*
 * Stand-in for the news server's "not interested" record (DomainConfig's "bannews" entry), which
 * can't be reached here: keeps each banned article with the reasons and the category it was
 * banned from, as the app sends them (url, rz, froms).
 */
package com.evrovan.toptennews.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BannedNews {
    /** Banned article URL → "reasons|category". */
    private final Map<String, String> bans = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** Records the ban named by the request; the reply tells how many the server now holds. */
    String record(Map<String, String> query) throws JSONException {
        String url = query.get("url");
        if (url == null || url.isEmpty()) {
            return new JSONObject().put("status", 1).put("msg", "no url").toString();
        }
        bans.put(url, query.get("rz") + "|" + query.get("froms"));
        return new JSONObject().put("status", 0).put("banned", bans.size()).toString();
    }

    /** The reasons and category recorded for a URL ("reasons|category"), or null. */
    public String reasonsFor(String url) {
        return bans.get(url);
    }
}
