package com.evrovan.toptennews.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push message, parsed from the JSON payload a push channel delivers (or made locally for the
 * top-news and popup messages). It travels in intents, so it is Parcelable; toJsonString gives the
 * payload back, with the local image paths, for the push record store.
 * <p>
 * Payload keys: url_detail (or url), which is also the message id (the pull checks duplicates by
 * url_detail and a tap opens the id), type (0 notification, 1 silent time
 * range), title, sub_title, content, big_image, large_icon, small_icon, show_time, start_time,
 * end_time, expire_time (seconds), show, screen_off_only, sound, vibrate, auto_cancel.
 */
public class PushMsgData implements Parcelable {
    /** messageType of a message the app made itself (top news, desktop popup). */
    private static final int MESSAGE_LOCAL = 2;

    private int messageType;
    private String clientId;
    private String appId;
    private String id;
    private String url;
    private int type;
    private String title;
    private String subtitle;
    private String content;
    private String bigImageUrl;
    private String largeIconUrl;
    private String smallIconUrl;
    private long showTime;
    private long startTime;
    private long endTime;
    private long expireTime;
    private boolean show = true;
    private boolean screenOffOnly;
    private boolean sound;
    private boolean vibrate;
    private boolean autoCancel = true;
    private String localBigImagePath;
    private String localLargeIconPath;
    private String localSmallIconPath;

    private PushMsgData() {
    }

    /**
     * messageType: 1 received, 0 clicked. Null when the payload is not a JSON object.
     */
    public static PushMsgData parse(int messageType, String clientId, String appId, String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            PushMsgData data = new PushMsgData();
            data.messageType = messageType;
            data.clientId = clientId;
            data.appId = appId;
            data.url = json.optString("url_detail", json.optString("url", ""));
            data.id = data.url;
            data.type = json.optInt("type", 0);
            data.title = json.optString("title", "");
            data.subtitle = json.optString("sub_title", "");
            data.content = json.optString("content", "");
            data.bigImageUrl = json.optString("big_image", "");
            data.largeIconUrl = json.optString("large_icon", "");
            data.smallIconUrl = json.optString("small_icon", "");
            data.showTime = json.optLong("show_time", 0);
            data.startTime = json.optLong("start_time", 0);
            data.endTime = json.optLong("end_time", 0);
            data.expireTime = json.optLong("expire_time", 0);
            data.show = json.optBoolean("show", true);
            data.screenOffOnly = json.optBoolean("screen_off_only", false);
            data.sound = json.optBoolean("sound", false);
            data.vibrate = json.optBoolean("vibrate", false);
            data.autoCancel = json.optBoolean("auto_cancel", true);
            data.localBigImagePath = json.optString("local_big_image", null);
            data.localLargeIconPath = json.optString("local_large_icon", null);
            data.localSmallIconPath = json.optString("local_small_icon", null);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A message made by the app itself; null without a title. */
    public static PushMsgData create(int type, String id, String url, String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        PushMsgData data = new PushMsgData();
        data.messageType = MESSAGE_LOCAL;
        data.type = type;
        data.id = id;
        data.url = url;
        data.title = title;
        return data;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("url_detail", url);
            json.put("type", type);
            json.put("title", title);
            json.put("sub_title", subtitle);
            json.put("content", content);
            json.put("big_image", bigImageUrl);
            json.put("large_icon", largeIconUrl);
            json.put("small_icon", smallIconUrl);
            json.put("show_time", showTime);
            json.put("start_time", startTime);
            json.put("end_time", endTime);
            json.put("expire_time", expireTime);
            json.put("show", show);
            json.put("screen_off_only", screenOffOnly);
            json.put("sound", sound);
            json.put("vibrate", vibrate);
            json.put("auto_cancel", autoCancel);
            json.put("local_big_image", localBigImagePath);
            json.put("local_large_icon", localLargeIconPath);
            json.put("local_small_icon", localSmallIconPath);
        } catch (JSONException e) {
            // keys are never null
        }
        return json.toString();
    }

    public int getMessageType() {
        return messageType;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public long getShowTime() {
        return showTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isScreenOffOnly() {
        return screenOffOnly;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public String getLocalBigImagePath() {
        return localBigImagePath;
    }

    public void setLocalBigImagePath(String path) {
        this.localBigImagePath = path;
    }

    public String getLocalLargeIconPath() {
        return localLargeIconPath;
    }

    public void setLocalLargeIconPath(String path) {
        this.localLargeIconPath = path;
    }

    public void setLocalSmallIconPath(String path) {
        this.localSmallIconPath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageType);
        dest.writeString(clientId);
        dest.writeString(appId);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(content);
        dest.writeString(bigImageUrl);
        dest.writeString(largeIconUrl);
        dest.writeString(smallIconUrl);
        dest.writeLong(showTime);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(expireTime);
        dest.writeInt((show ? 1 : 0) | (screenOffOnly ? 2 : 0) | (sound ? 4 : 0) | (vibrate ? 8 : 0) | (autoCancel ? 16 : 0));
        dest.writeString(localBigImagePath);
        dest.writeString(localLargeIconPath);
        dest.writeString(localSmallIconPath);
    }

    public static final Creator<PushMsgData> CREATOR = new Creator<PushMsgData>() {
        @Override
        public PushMsgData createFromParcel(Parcel in) {
            PushMsgData data = new PushMsgData();
            data.messageType = in.readInt();
            data.clientId = in.readString();
            data.appId = in.readString();
            data.id = in.readString();
            data.url = in.readString();
            data.type = in.readInt();
            data.title = in.readString();
            data.subtitle = in.readString();
            data.content = in.readString();
            data.bigImageUrl = in.readString();
            data.largeIconUrl = in.readString();
            data.smallIconUrl = in.readString();
            data.showTime = in.readLong();
            data.startTime = in.readLong();
            data.endTime = in.readLong();
            data.expireTime = in.readLong();
            int flags = in.readInt();
            data.show = (flags & 1) != 0;
            data.screenOffOnly = (flags & 2) != 0;
            data.sound = (flags & 4) != 0;
            data.vibrate = (flags & 8) != 0;
            data.autoCancel = (flags & 16) != 0;
            data.localBigImagePath = in.readString();
            data.localLargeIconPath = in.readString();
            data.localSmallIconPath = in.readString();
            return data;
        }

        @Override
        public PushMsgData[] newArray(int size) {
            return new PushMsgData[size];
        }
    };
}
