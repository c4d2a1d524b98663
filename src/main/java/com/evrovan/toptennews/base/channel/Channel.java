/*
 * Models one news channel: its names, a flag word for subscribed and fixed, and a sort order.
 * Callers build a channel by copy, by arguments or from JSON, compare two channels field by field,
 * and derive the titles shown on screen. Changing the subscription or the local city also writes
 * the change through AsyncDbOps, keyed by name, so memory and storage change together.
 */
package com.evrovan.toptennews.base.channel;

import android.text.TextUtils;

import com.evrovan.toptennews.localdata.AsyncDbOps;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

    protected String name;
    protected String englishName;
    protected String displayName;
    protected String requestName;
    // bit 1: subscribed, bit 2: fixed
    protected int flags;
    /**
     * Sort position used by ChannelManager's ordered set; isSameChannel does not compare it.
     */
    protected int order;

    public Channel(Channel other) {
        this.name = other.name;
        this.englishName = other.englishName;
        this.displayName = other.displayName;
        this.requestName = other.requestName;
        this.flags = other.flags;
        this.order = other.getOrder();
    }

    public Channel(String name, int flags, String displayName, String requestName, String englishName) {
        // Order defaults to 0 when not given.
        this(name, flags, displayName, requestName, englishName, 0);
    }

    public Channel(String name, int flags, String displayName, String requestName, String englishName, int order) {
        this.name = name;
        this.englishName = englishName;
        this.displayName = displayName;
        this.requestName = requestName;
        this.flags = flags;
        this.order = order;
    }

    /**
     * Returns null when "name" or "flag" is missing or not convertible, because getString and
     * getInt throw JSONException and the catch drops it. The three optional names fall back to
     * null, so {"name":"x","flag":1} gives a subscribed channel with no display, request or
     * English name.
     */
    public static Channel fromJson(JSONObject json) {
        Channel channel = null;
        try {
            String name = json.getString("name");
            int flag = json.getInt("flag");
            String displayName = json.optString("name_display",null);
            String requestName = json.optString("name_request",null);
            String englishName = json.optString("name_eng",null);
            channel = new Channel(name, flag, displayName, requestName, englishName);

        } catch (JSONException e) {
        }

        return channel;
    }

    /**
     * Null-safe string equality: two nulls are equal, and one null against a value is not.
     */
    private static boolean equalsNullable(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean isHeadline(Channel channel) {
        // The reference has flags 3 (subscribed and fixed) and null display and request names, so
        // a channel counts as the headline only if all five compared fields match exactly.
        Channel headline = new Channel("推荐", 3, null, null, "Headline");
        return isSameChannel(channel, headline);
    }

    /**
     * Two nulls count as the same channel. Order is not compared, so channels that differ only in
     * position still match.
     */
    public static boolean isSameChannel(Channel one, Channel other) {
        if ((one == null) && (other == null)) {
            return true;
        }

        if ((one == null) || (other == null)) {
            return false;
        }

        if (equalsNullable(one.name, other.name)
                && equalsNullable(one.displayName, other.displayName)
                && equalsNullable(one.requestName, other.requestName)
                && equalsNullable(one.englishName, other.englishName)
                && one.flags == other.flags) {
            return true;
        }

        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setOrder(int order){
    	this.order = order;
    }

    public int getOrder() {
        return order;
    }
    
    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public boolean isFixed() {
        return (flags & 2) != 0;
    }

    public boolean isSubscribed() {
        return (flags & 1) != 0;
    }

    /**
     * Returns true only when the bit really changed, and only then persists both bits by name;
     * asking for the current state writes nothing. Example: flags 2 with subscribed=true becomes 3
     * and returns true.
     */
    public boolean setSubscribed(boolean subscribed) {
        if (subscribed != isSubscribed()) {
            if (subscribed) {
                flags |= 1;
            }
            else {
                flags &= ~1;
            }

            AsyncDbOps.updateFlags(name, isFixed(), isSubscribed());

            return true;
        }

        return false;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isLocalChannel() {
        return "本地".equals(name);
    }

    /**
     * The local channel shows its city wrapped in fixed text, or the raw name when no city is set.
     * Other channels prefer requestName over name. TextUtils.isEmpty treats null and "" alike.
     */
    public String getDisplayTitle() {
        if (isLocalChannel()) {
            return TextUtils.isEmpty(displayName) ? name : ("地方." + displayName + "市");
        } else {
            return TextUtils.isEmpty(requestName) ? name : requestName;
        }
    }

    public String getShortName() {
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    /**
     * Does nothing for non-local channels; otherwise it stores the city as displayName and
     * persists it by name.
     */
    public void setLocalCity(String city) {
        if (isLocalChannel()) {
            displayName = city;
            AsyncDbOps.updateDisplayName(name, displayName);
        }
    }


}
