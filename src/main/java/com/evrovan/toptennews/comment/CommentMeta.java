/*
 * Keeps one instance per sid in a static map and uses it to look up a story's comment topic:
 * loadMeta submits the story's url and title, then hands back the topic id, total count and the
 * reply and hot lists. obtain must run before put, since only obtain creates the map. A reply is
 * delivered only while the sid is still cached, so calling remove stops delivery of a pending one.
 */
package com.evrovan.toptennews.comment;

import android.app.Activity;

import com.evrovan.toptennews.common.log.Logger2;

import java.util.HashMap;
import java.util.Map;

public class CommentMeta {

    private static final String TAG = CommentMeta.class.getSimpleName();
    private static Map<String, CommentMeta> cache = null;

    private Activity activity;

    private String sid;
    private String topicId;
    private String url;
    private String title;

    public interface MetaCallback {
        void onMetaLoaded(String topicId, int totalCount, CommentList reply, CommentList hotList);
    }


    /**
     * Reuses the cached instance for sid but points it at the newest activity; a null sid is a
     * valid HashMap key.
     */
    public static CommentMeta obtain(final Activity a, final String sid) {
        if (CommentMeta.cache == null) {
            CommentMeta.cache = new HashMap<String, CommentMeta>();
        }
        CommentMeta result = CommentMeta.cache.get(sid);
        if (result == null) {
            result = new CommentMeta(a, sid);
            CommentMeta.cache.put(sid, result);
        } else {
            result.activity = a;
        }
        return result;
    }

    /**
     * Throws if obtain has never run, because the map is still null then.
     */
    public static void put(final String sid, final CommentMeta meta) {
        CommentMeta.cache.put(sid, meta);
    }

    public static void remove(final String sid) {
        if (CommentMeta.cache != null) {
            CommentMeta.cache.remove(sid);
        }
    }

    public static boolean contains(final String sid) {
        return (CommentMeta.cache != null) && CommentMeta.cache.containsKey(sid);
    }

    protected CommentMeta(final Activity a, final String sid) {
        this.activity = a;
        this.sid = sid;
    }

    public void loadMeta(final String url, final String title, final MetaCallback callback) {
        Logger2.d(TAG, String.format("load comment meta for : %s, %s", new Object[] {url, title}));
        this.url = url;
        this.title = title;
        // Both codes are passed to submitComment as they are.
        final int sourceType = 10;
        final int operationType = 5;
        SocialLoginLauncher.submitComment(this.activity, this.sid, url, title, sourceType, operationType, new CommentLoginHelper.ReplyListCallback() {
            @Override
            public void onReplies(final String sid, final String topicId, final int totalCount, final CommentList reply, final CommentList hotList) {
                // Skipped when the sid has been removed or the topic id is null or empty; the
                // topic id is stored only after this check passes.
                if (contains(sid) && topicId != null && !topicId.isEmpty()) {
                    CommentMeta.this.topicId = topicId;
                    callback.onMetaLoaded(topicId, totalCount, reply, hotList);
                }
            }
        });
    }

    /**
     * Passes every argument straight to fetchToutiaoComments; none of this instance's fields is
     * used.
     */
    public void requestComments(final Activity a, final String sid, final long uid, final long gid, final int pageIndex, final int pageSize, final int page, final int orderBy, final int sortByHot, final CommentLoginHelper.CommentListCallback callback) {
        SocialLoginLauncher.fetchToutiaoComments(a, sid, uid, gid, pageIndex, pageSize, page, orderBy, sortByHot, callback);
    }

    public String getSid() {
        return this.sid;
    }
}
