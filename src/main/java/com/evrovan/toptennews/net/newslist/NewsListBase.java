/*
 * Base type for the news-list providers that NewsListManager hands out per category; each subclass
 * implements load. ListTrace carries a list's position metadata, read from one JSON object and
 * copied both into an item's JSON and onto its NewsItem fields.
 */
package com.evrovan.toptennews.net.newslist;

import com.evrovan.toptennews.base.model.article.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewsListBase {

    public abstract void load(
            String category,
            NewsRequestTask.LoadMode mode,
            int contentSize,
            boolean delayed,
            NewsRequestCallback data,
            NewsListener listener
    );

    public static class ListTrace {
        public String listId;

        public int listIndex;

        public String listTrans;

        public boolean listTransBack;

        /**
         * Protected, so code outside this package and its subclasses obtains instances only
         * through fromJson.
         */
        protected ListTrace() {
        }

        /**
         * The org.json opt getters do not throw on missing keys: an absent list_id or list_trans
         * gives "", list_index gives 0 and list_transback gives false. A null object yields null,
         * which applyToItem treats as nothing to do.
         */
        public static ListTrace fromJson(JSONObject json) {
            if (json == null) {
                return null;
            } else {
                ListTrace trace = new ListTrace();
                trace.listId = json.optString("list_id");
                trace.listIndex = json.optInt("list_index");
                trace.listTrans = json.optString("list_trans");
                trace.listTransBack = json.optBoolean("list_transback");
                return trace;
            }
        }

        public static void applyToItem(ListTrace listTrace, JSONObject json, NewsItem item) {
            if (listTrace == null || item == null || json == null) {
                return;
            }

            // If any put throws, the NewsItem fields stay untouched, although keys written before
            // the failure remain in the JSON.
            try {
                json.put("list_id", listTrace.listId);
                json.put("list_index", listTrace.listIndex);
                json.put("list_trans", listTrace.listTrans);
                json.put("list_transback", listTrace.listTransBack);
            } catch (JSONException e) {
                return;
            }

            // Mapping: listId to primaryIdText, listIndex to topRank, listTransBack to
            // hasLeftLabel, listTrans to leftLabel.
            item.primaryIdText = listTrace.listId;
            item.topRank = listTrace.listIndex;
            item.hasLeftLabel = listTrace.listTransBack;
            item.leftLabel = listTrace.listTrans;
        }
    }
}
