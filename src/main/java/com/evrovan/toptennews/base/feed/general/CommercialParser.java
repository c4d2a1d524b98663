/*
 * Turns the "ad" block of a feed object into a CommercialItem, but only while the cloud config
 * flag TT_COMMERCIAL is on. It returns null when the flag is off, when obj is null or has no "ad",
 * when "mixed" has a display_subtype other than 3, or when the id is missing. It also returns null
 * when any exception occurs while reading. The singleton comes from a holder class.
 */
package com.evrovan.toptennews.base.feed.general;

import android.content.ContentValues;

import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.parser.NewsParser;
import com.evrovan.toptennews.base.model.identified.CommercialItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;

import org.json.JSONObject;

public class CommercialParser extends NewsParser {


    /**
     * The JVM loads Holder and builds the instance on the first getInstance call, under
     * class-initialization locking.
     */
    private static class Holder {
        static private CommercialParser instance = new CommercialParser();
    }

    static public CommercialParser getInstance() {
        return Holder.instance;
    }

    @Override
    public NewsItem parse(JSONObject obj, String kw, int from) {
        NewsItem result = null;

        // The flag is checked before obj is looked at, so with the flag off even a well-formed ad
        // yields null.
        if (!CloudConfig.getBooleanValue(CloudConfigKey.TT_COMMERCIAL)) {
            return null;
        }

        if (null != obj && obj.has("ad")) {
            try {
                JSONObject ad = obj.getJSONObject("ad");
                JSONObject mixed = ad.getJSONObject("mixed");
                // getInt throws if display_subtype is missing or not numeric, and the catch below
                // turns that into a null result.
                if (null != mixed && mixed.getInt("display_subtype") == 3) {
                    int id = mixed.optInt("id", -1);
                    if (id != -1) {
                        CommercialItem item = new CommercialItem();
                        item.url = mixed.optString("web_url");
                        item.articleType = NewsItem.ItemType.Commercial1;
                        item.displayType = DisplayType.DISPLAY_TYPE_TT_DETAIL_COMMERCIAL;
                        item.title = mixed.optString("title");
                        item.tagged = true;
                        item.clickable = false;
                        item.imageUrls[0] = mixed.optString("image");
                        if (item.contentValues == null) {
                            item.contentValues = new ContentValues();
                        }
                        // The ad id is kept in contentValues under "ad_id". Because -1 is rejected
                        // above, a stored id is never -1.
                        item.contentValues.put("ad_id", id);
                        result = item;
                    }
                }
            } catch (Exception e) {
            }
        }

        return result;
    }
}
