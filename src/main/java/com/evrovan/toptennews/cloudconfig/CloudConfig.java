/*
 * Holds every cloud-controlled setting in memory as a CloudConfigItem, looked up by the key's
 * ordinal, and routes reads, writes, resets and JSON updates through it. init copies persisted
 * values in from each item's store; until it runs, reads return the declared defaults. setValue,
 * resetValue and loadFromJson write through to the store when the item has one. The typed getters
 * throw a RuntimeException when the held value's class does not match the one they expect.
 */
package com.evrovan.toptennews.cloudconfig;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云控配置的统一读写入口。如果需要添加新的云控配置，有以下几个步骤：
 * 1. 在CloudConfigKey添加一个新值，以后将通过该值来访问配置。
 * 2. 在ITEMS初始化的时候，添加新的对应值。各字段含义参考CloudConfigItem。
 *    按照键值对的读写，store只需要指定store即可，key值就是字符串的字面值。
 *    defaultValue默认值代表不发云控/服务器访问失败的时候，本地使用的配置策略。
 *    valueType为值的类型，目前支持Boolean, Integer, Long, String，将通过这里指明的类型读写其值，请在这里明确好对应的类型。
 *    jsonKey为该配置在服务器返回的json中的key
 * 3. getBooleanValue, getIntValue, getLongValue, getStringValue: 通过该方法来读取值，指定你的CloudConfigKey，就可以取回正确的值。
 * 4. 对于boolean类型，可以直接使用CloudConfig.getBooleanValue(CloudConfigKey.XXX)获取值。
 *    对于其他类型，可以使用getIntValue, getLongValue, getStringValue等接口获取配置。类型必须严格匹配，如非指定类型，则抛出异常。
 * 5. setValue: 可以通过CloudConfig.setValue方法来改变配置。如果指定了store，改变的值会写入存储。
 *    resetValue是重置配置项的值为默认值。
 * 6. loadFromJson是用远程云控配置来更新当前配置。如果对应项在json对象中不存在或解析失败，就重置为默认值。通常在CloudConfigFetcher中调用。
 * 7. checkIndex会检查key对应的配置项是否存在，否则抛出异常。
 */
public class CloudConfig {
    // 默认的作为key-value存储的对象
    private static final CloudConfigBridge store = new CloudConfigBridge();

    /**
     * Position matters: lookups use CloudConfigKey.ordinal() as the array index and never compare
     * it with an item's key, so entries must follow the enum's declaration order exactly; an entry
     * out of place makes a key read another setting. Each default's class must equal its
     * valueType. For example, 6 * 60 * 60L is the Long 21600, while 6 * 60 * 60 without the L
     * would box to Integer and the constructor would throw during class initialization. Entries
     * with a null store (PreloadNeighbours, DataSource) live only in memory and start from their
     * default in each process.
     */
    private static CloudConfigItem[] ITEMS = {
            // 云控配置的名称
            new CloudConfigItem(CloudConfigKey.GROUP_NAME, store, "video_policy_name", "", String.class, "groupName"),

            // 刷新按钮
            new CloudConfigItem(CloudConfigKey.REFRESH_BTN, store, "show_refresh_btn", false, Boolean.class, "refreshbtn"),

            // 初始化冷启动和热启动划分间隔
            new CloudConfigItem(CloudConfigKey.REACTIVIE_INTERVAL, store, "reactive_interval", 6 * 60 * 60L, Long.class, "reactive_interval"),

            // 心跳使用protocol buffer还是json格式接口
            new CloudConfigItem(CloudConfigKey.HEART_BEAT_PB, store, "heartbeat", false, Boolean.class, "heartbeat"),

            // 心跳间隔
            new CloudConfigItem(CloudConfigKey.HEART_BEAT_INTERVAL, store, "heartbeat_interval", 30, Integer.class, "heartbeatinterval"),

            // 头条商业广告
            new CloudConfigItem(CloudConfigKey.TT_COMMERCIAL, store, "show_toutiao_commercial", false, Boolean.class, "ttcommercial"),

            // 新插入快闪策略
            new CloudConfigItem(CloudConfigKey.UPDATE_POS_TYPE, store, "update_pos_type", 0, Integer.class, "updatepostype"),

            // 实验设置 start
            new CloudConfigItem(CloudConfigKey.LAB_RES, store, "exp_magic", -1, Integer.class, "res"),
            // 播放策略 start
            new CloudConfigItem(CloudConfigKey.AUTO_PLAY, store, "video_autoplay", false, Boolean.class, "autoPlay"),
            new CloudConfigItem(CloudConfigKey.PLAY_GROUP, store, "video_policy", -1, Integer.class, "playGroup"),
            new CloudConfigItem(CloudConfigKey.PLAY_IN_DETAIL, store, "not_play_in_recommend_list", true, Boolean.class, "playInDetail"),
            // 播放策略 end

            // 实验室的相关资讯默认是否无图模式
            new CloudConfigItem(CloudConfigKey.RelativeNewNoPic, store, "relative_new_nopic", true, Boolean.class, "relativenewnopic"),
            // 顶部通知的样式的策略
            new CloudConfigItem(CloudConfigKey.TopNotificationType, store, "top_notification_type", 0, Integer.class, "topnotitype"),
            // 位于底部的视频搜索结果提示是否需要显示
            new CloudConfigItem(CloudConfigKey.ShowVideoTip, store, "show_video_tip", false, Boolean.class, "showvideotip"),
            // 视频搜索结果提示的间隔
            new CloudConfigItem(CloudConfigKey.VideoTipInterval, store, "video_tip_interval", 3600, Integer.class, "videotipinterval"),
            // 检查通知的间隔
            new CloudConfigItem(CloudConfigKey.NotificationCheckInterval, store, "check_notification_interval", 432000, Integer.class, "notitipinterval"),
            // 是否显示视频搜索来源
            new CloudConfigItem(CloudConfigKey.SHOW_VIDEO_SOURCE, store, "show_video_source", true, Boolean.class, "showVideoSource"),

            // 实验设置 end

            // 预加载后N条
            new CloudConfigItem(CloudConfigKey.PreloadNeighbours, null, "PreloadNeighbours", false, Boolean.class, "prefNei"),

            // 数据源，内置还是头条
            new CloudConfigItem(CloudConfigKey.DataSource, null, "DataSource", 0, Integer.class, "dataSource"),

            // 省流量模式
            new CloudConfigItem(CloudConfigKey.DATA_USAGE_MODE, store, "data_usage_mode", 1, Integer.class, "dataUsageMode"),
            // 刷新提示词显示时长
            new CloudConfigItem(CloudConfigKey.REFRESH_TIP_DURATION, store, "refresh_tip_duration", 1200, Integer.class, "refreshTipDuration"),
            // 启动和顶部刷新间隔
            new CloudConfigItem(CloudConfigKey.REFRESH_NEWS_LIST_INTERVAL, store, "refresh_news_list_interval", 21600, Integer.class, "refreshNewsListInterval"),
            // IJKPlayer
            new CloudConfigItem(CloudConfigKey.USE_IJKPLAYER, store, "ijkplayer", true, Boolean.class, "ijkplayer"),

            // 信息流静止顶部栏动态背景图片URL
            new CloudConfigItem(CloudConfigKey.TOPBAR_BG_URL, store, "topbar_bg_url", "", String.class, "topbarBgUrl"),
            new CloudConfigItem(CloudConfigKey.SHARE_APPID, store, "share_appid", "YOUR_SHARE_APP_ID", String.class, "shareAppid"),
            new CloudConfigItem(CloudConfigKey.SHARE_REDIRECT_URI, store, "share_redirect_uri", "https://share.example/homepage/index.html#bind_wechat", String.class, "shareRedirectUri"),

            // 点开红包提示
            new CloudConfigItem(CloudConfigKey.SHOW_RED_PACKET_TIP, store, "show_red_packet_tip", true, Boolean.class, "showRedPacketTip"),
    };

    /**
     * Call once at startup, before the getters, so persisted values replace the in-memory
     * defaults; items without a store keep their defaults.
     */
    public static void init() {
        for (int i = 0; i < ITEMS.length; i++) {
            CloudConfigItem item = ITEMS[i];
            if (item != null) {
                item.loadFromStore();
            }
        }
    }

    /**
     * Guards every accessor: an ordinal past the end of ITEMS occurs when a key is added to
     * CloudConfigKey without a matching entry, and a null slot is rejected as well.
     */
    private static void checkIndex(int index) {
        if (index < 0 || index >= ITEMS.length) {
            throw new RuntimeException("Cloud Config index invalid");
        }
        if (ITEMS[index] == null) {
            throw new RuntimeException("Cloud Config value invalid");
        }
    }

    /**
     * No type check happens here, so value must match the item's valueType. Setting a String on an
     * Integer key succeeds, but every later getIntValue on that key throws. The value is persisted
     * at once when the item has a store.
     */
    public static <T> void setValue(CloudConfigKey key, T value) {
        int index = key.ordinal();
        checkIndex(index);
        ITEMS[index].setValue(value);
    }

    private static Object getValue(CloudConfigKey key) {
        int index = key.ordinal();
        checkIndex(index);
        return ITEMS[index].getValue();
    }

    /**
     * Restores the default both in memory and in the store, so the persisted value is overwritten
     * too.
     */
    public static void resetValue(CloudConfigKey key) {
        int index = key.ordinal();
        checkIndex(index);
        ITEMS[index].resetToDefault();
    }

    /**
     * There are three outcomes. A null json or an empty jsonKey leaves the current value
     * untouched. A missing key, an unreadable value or an unsupported valueType resets the item to
     * its default, also in the store. Otherwise the parsed value is set. For example,
     * {"heartbeatinterval": "abc"} makes getInt throw JSONException, so HEART_BEAT_INTERVAL goes
     * back to 30.
     */
    public static void loadFromJson(JSONObject json, CloudConfigKey key) {
        int index = key.ordinal();
        checkIndex(index);
        CloudConfigItem item = ITEMS[index];
        String jsonKey = item.jsonKey;
        Class<?> type = item.valueType;
        if (json == null || TextUtils.isEmpty(jsonKey)) {
            return;
        }
        Object result= null;
        boolean hasErr = false;
        try {
            if (!json.has(jsonKey)) {
                hasErr = true;
                result = null;
            } else {
                // The JSON getter is chosen from valueType so the stored object's class matches
                // what the typed getters expect; any other type leaves result null, which counts
                // as an error.
                if (type == Boolean.class) {
                    result = json.getBoolean(jsonKey);
                } else if (type == Integer.class) {
                    result = json.getInt(jsonKey);
                } else if (type == Long.class) {
                    result = json.getLong(jsonKey);
                } else if (type == String.class) {
                    result = json.getString(jsonKey);
                }

                if (result == null) {
                    hasErr = true;
                }
            }
        } catch (JSONException e) {
            hasErr = true;
        }
        if (hasErr) {
            item.resetToDefault();
        } else {
            item.setValue(result);
        }
    }

    /**
     * Each typed getter checks the held value with instanceof and throws on a mismatch instead of
     * converting; for example, getLongValue on HEART_BEAT_INTERVAL, an Integer, throws.
     */
    public static Boolean getBooleanValue(CloudConfigKey index) {
        Object v = getValue(index);
        if (!(v instanceof Boolean)) {
            throw new RuntimeException("Cloud config index value type is not boolean");
        }
        return (Boolean) v;
    }

    public static Integer getIntValue(CloudConfigKey index) {
        Object v = getValue(index);
        if (!(v instanceof Integer)) {
            throw new RuntimeException("Cloud config index value type is not int");
        }
        return (Integer) v;
    }

    public static Long getLongValue(CloudConfigKey index) {
        Object v = getValue(index);
        if (!(v instanceof Long)) {
            throw new RuntimeException("Cloud config index value type is not long");
        }
        return (Long) v;
    }

    public static String getStringValue(CloudConfigKey index) {
        Object v = getValue(index);
        if (!(v instanceof String)) {
            throw new RuntimeException("Cloud config index value type is not boolean");
        }
        return (String) v;
    }
}
