package com.evrovan.toptennews.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.utils.config.ItemStore;

/**
 * Which push channel this phone uses, and the pingback of every push event. The active channel is
 * chosen once at start (init) and kept in ItemStore.PushChannel as an ordinal; messages from
 * another push channel are dropped, while the app's own pulls (AppPull) always pass.
 */
public final class PushStatistics {
    /** Ordinals are stored and sent in intents and pingbacks: append only. */
    public enum PushChannel {
        Unknown,
        UPush,
        MiPush,
        AppPull,
        Flyme
    }

    private PushStatistics() {
    }

    /** MIUI phones use Xiaomi push, Meizu phones Flyme push, the others Umeng push. */
    public static void init(boolean isMiui, String channel, Context context) {
        PushChannel active;
        if (isMiui) {
            active = PushChannel.MiPush;
        } else if ("meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            active = PushChannel.Flyme;
        } else {
            active = PushChannel.UPush;
        }
        ItemStore.getInstance().setInt(ItemStore.ItemKey.PushChannel, active.ordinal());
    }

    private static PushChannel getActiveChannel() {
        int ordinal = ItemStore.getInstance().getInt(ItemStore.ItemKey.PushChannel);
        PushChannel[] channels = PushChannel.values();
        return ordinal >= 0 && ordinal < channels.length ? channels[ordinal] : PushChannel.Unknown;
    }

    /** Before init every channel passes; after it, the active one and AppPull. */
    public static boolean isChannelMatch(PushChannel channel) {
        PushChannel active = getActiveChannel();
        return active == PushChannel.Unknown || channel == PushChannel.AppPull || channel == active;
    }

    /** (app id, app key) of the app's push account, from the manifest's "appid"/"appkey" meta-data. */
    public static Pair<String, String> getAppCredentials(Context context) {
        String appId = "";
        String appKey = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object id = info.metaData.get("appid");
                Object key = info.metaData.get("appkey");
                appId = id == null ? "" : id.toString();
                appKey = key == null ? "" : key.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package is always there
        }
        return new Pair<String, String>(appId, appKey);
    }

    /**
     * Sends the push pingback: the message (null when none was parsed), info (the message id or a
     * reason such as "expire"), the event, the channel it came by, and the style (0 none, 1
     * normal, 2 big picture, 3 popup).
     */
    public static void reportPush(PushMsgData data, String info, PbiReporter.PushEventType event,
                                  PushChannel channel, int style) {
        int pushId = data == null || data.getId() == null ? 0 : data.getId().hashCode();
        int pushType = data == null ? -1 : data.getType();
        String title = data == null || data.getTitle() == null ? "" : data.getTitle();
        PbiReporter.pingPushMessage(pushId, pushType, event, info == null ? "" : info, style, title,
                channel, getActiveChannel().ordinal());
    }
}
