package com.evrovan.toptennews.comment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sohu.cyan.android.sdk.exception.CyanException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The comment service (Changyan) for the app's own articles, spoken to over HTTP with JSON
 * replies. Requests run on a background thread; every callback is delivered on the main thread.
 * The service address is a setting (setServiceUrl); paths are relative to it.
 */
public class CyanCommentService implements CommentLoginHelper {

    private static volatile String serviceUrl = "http://comment.example/api/";

    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String accessToken;

    public static void setServiceUrl(String url) {
        serviceUrl = url;
    }

    public static String getServiceUrl() {
        return serviceUrl;
    }

    private CyanCommentService() {
    }

    /**
     * Fails when no usable service address is set.
     */
    public static CommentLoginHelper init(Activity activity) throws CommentException {
        String base = serviceUrl;
        if (base == null || !(base.startsWith("http://") || base.startsWith("https://"))) {
            throw new CommentException("comment service url not set: " + base);
        }
        return new CyanCommentService();
    }

    /**
     * True once a passport user is bound to the comment service, so comments can be posted.
     */
    @Override
    public boolean isCommentEnabled() {
        return accessToken != null;
    }

    @Override
    public void syncWithCyan(final CyanCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                String token = boundToken();
                if (token == null) {
                    error = "no user bound";
                } else {
                    try {
                        request("GET", "user/info", params("access_token", token));
                    } catch (CommentException e) {
                        error = e.getMessage();
                    }
                }
                final String failure = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.success();
                        } else {
                            callback.error(new CyanException(failure));
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts text to the topic sid, as a reply when parentId is above 0. metadata is the article
     * JSON sent along. The callback gets the new comment id twice, or -1 twice on failure.
     */
    @Override
    public void postComment(Activity hostActivity, final String sid, final String text, final long parentId, final String userName,
                            final float score, final String metadata, final VoteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long id = -1L;
                String token = boundToken();
                try {
                    Map<String, String> p = params("topic_id", sid, "content", text, "reply_id", String.valueOf(parentId),
                            "score", String.valueOf(score));
                    putIfSet(p, "access_token", token);
                    putIfSet(p, "nickname", userName);
                    putIfSet(p, "metadata", metadata);
                    id = request("POST", "comment/submit", p).optLong("id", -1L);
                } catch (CommentException e) {
                    id = -1L;
                }
                final long result = id > 0 ? id : -1L;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVote(result, result);
                    }
                });
            }
        });
    }

    /**
     * Diggs (likes) comment commentId of topic sid; the callback tells whether it was accepted.
     */
    @Override
    public void requestLogin(final Activity hostActivity, final String sid, final long commentId, final LoginCallback2 callback) {
        final String token = accessToken;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    Map<String, String> p = params("topic_id", sid, "comment_id", String.valueOf(commentId));
                    putIfSet(p, "access_token", token);
                    ok = request("POST", "comment/digg", p).has("count");
                } catch (CommentException e) {
                    ok = false;
                }
                final boolean accepted = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoginResult(hostActivity, accepted);
                    }
                });
            }
        });
    }

    /**
     * One page of topic sid's comments, newest first, or by digg count when sortByHot is not 0.
     * The callback gets the topic's total count, or a null list and -1 on failure.
     */
    @Override
    public void loadCommentList(final String sid, final int pageSize, final int pageNo, final int orderBy, final int sortByHot,
                                final CommentListCallback callback) {
        loadList(sid, "topic/comments", params("topic_id", sid, "page_size", String.valueOf(pageSize),
                "page_no", String.valueOf(pageNo), "order_by", String.valueOf(orderBy), "hot", String.valueOf(sortByHot)), callback);
    }

    @Override
    public void loadReplies(final String sid, final long parentId, final int pageNo, final int pageSize, final CommentListCallback callback) {
        loadList(sid, "comment/replies", params("topic_id", sid, "comment_id", String.valueOf(parentId),
                "page_no", String.valueOf(pageNo), "page_size", String.valueOf(pageSize)), callback);
    }

    /**
     * Loads (creating it on the service if new) the topic for article sid and its first comments.
     * The callback gets the topic id, the total count, the newest comments and the hot ones; on
     * failure the topic id is null.
     */
    @Override
    public void reportComment(final String sid, final String url, final String title, final int sourceType, final int operationType,
                              final ReplyListCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String topicId = null;
                int total = 0;
                CommentList comments = null;
                CommentList hots = null;
                try {
                    Map<String, String> p = params("source_id", sid, "source_type", String.valueOf(sourceType),
                            "op", String.valueOf(operationType));
                    putIfSet(p, "url", url);
                    putIfSet(p, "title", title);
                    JSONObject reply = request("GET", "topic/load", p);
                    topicId = reply.optString("topic_id", null);
                    total = reply.optInt("cmt_sum", 0);
                    comments = parseComments(reply.optJSONArray("comments"));
                    hots = parseComments(reply.optJSONArray("hots"));
                } catch (CommentException e) {
                    topicId = null;
                }
                final String id = topicId;
                final int count = total;
                final CommentList latest = comments;
                final CommentList hot = hots;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReplies(sid, id, count, latest, hot);
                    }
                });
            }
        });
    }

    /**
     * The bound user's own comments, each carrying the article it was made on as share info.
     */
    @Override
    public void loadArticleComments(Activity hostActivity, final int pageNo, final int pageSize, final CommentListCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String token = boundToken();
                if (token == null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCommentsLoaded(null, null, -1);
                        }
                    });
                    return;
                }
                loadList(null, "user/comments", params("access_token", token, "page_no", String.valueOf(pageNo),
                        "page_size", String.valueOf(pageSize)), callback);
            }
        });
    }

    /**
     * Signs the passport user in to the comment service. On success the callback gets the user
     * back, otherwise null with the service's message and code.
     */
    @Override
    public void bindPassportUser(final PassportUser passportUser, final LoginCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PassportUser bound = null;
                String message = null;
                int code = 0;
                try {
                    if (passportUser == null) {
                        throw new CommentException("no passport user");
                    }
                    Map<String, String> p = params("user_id", passportUser.getUserId());
                    putIfSet(p, "nickname", passportUser.getUniqueName());
                    putIfSet(p, "img_url", passportUser.getTinyAvatar());
                    String token = request("POST", "user/login", p).optString("access_token", null);
                    if (token == null || token.isEmpty()) {
                        throw new CommentException("no access token");
                    }
                    accessToken = token;
                    bound = passportUser;
                } catch (CommentException e) {
                    message = e.getMessage();
                    code = -1;
                }
                final PassportUser user = bound;
                final String msg = message;
                final int errorCode = code;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPassportResult(user, msg, errorCode);
                    }
                });
            }
        });
    }

    /**
     * Blocking: comment counts for the given article ids. Ids the service does not know are left
     * out; on failure the list is empty.
     */
    @Override
    public List<CommentCount> fetchByIds(String[] sid) {
        StringBuilder ids = new StringBuilder();
        for (String s : sid) {
            if (s == null) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(s);
        }
        try {
            JSONObject reply = request("GET", "topic/count", params("sids", ids.toString()));
            JSONArray counts = reply.optJSONArray("counts");
            if (counts != null) {
                List<CommentCount> result = new Gson().fromJson(counts.toString(), new TypeToken<List<CommentCount>>() {
                }.getType());
                if (result != null) {
                    return result;
                }
            }
        } catch (CommentException e) {
            // reported as no counts
        }
        return new ArrayList<CommentCount>();
    }

    /**
     * On the executor: the bound user's token. While none is bound, the signed-in passport user
     * (if any) is signed in to the service first, as after an interactive login.
     */
    private String boundToken() {
        String token = accessToken;
        PassportUser user = SogouPassport.getInstance().getUserInfo();
        if (token == null && user != null) {
            try {
                Map<String, String> p = params("user_id", user.getUserId());
                putIfSet(p, "nickname", user.getUniqueName());
                putIfSet(p, "img_url", user.getTinyAvatar());
                token = request("POST", "user/login", p).optString("access_token", null);
                if (token != null && !token.isEmpty()) {
                    accessToken = token;
                } else {
                    token = null;
                }
            } catch (CommentException e) {
                token = null;
            }
        }
        return token;
    }

    private void loadList(final String sid, final String path, final Map<String, String> query, final CommentListCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CommentList list = null;
                int total = -1;
                try {
                    JSONObject reply = request("GET", path, query);
                    list = parseComments(reply.optJSONArray("comments"));
                    total = reply.optInt("cmt_sum", list.getCount());
                } catch (CommentException e) {
                    list = null;
                }
                final CommentList result = list;
                final int count = total;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCommentsLoaded(sid, result, count);
                    }
                });
            }
        });
    }

    /**
     * create_time is in seconds. A comment made on an article carries topic_source_id,
     * topic_title and topic_url, which become its share info.
     */
    static CommentList parseComments(JSONArray array) throws CommentException {
        CommentList list = new CommentList();
        if (array == null) {
            return list;
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.getJSONObject(i);
                CommentList.CommentInfo info = new CommentList.CommentInfo(c.optString("user_name"),
                        c.optString("user_profile_image_url"), c.optString("text"),
                        new Date(c.optLong("create_time") * 1000L), c.getLong("id"), c.optLong("digg_count"),
                        c.optLong("parent_id"), c.optLong("reply_count"), c.optLong("status"));
                if (c.has("topic_url")) {
                    info.setShareInfo(c.optString("topic_source_id", null), c.optString("topic_title"), c.optString("topic_url"));
                }
                list.insert(info, -1);
            }
        } catch (JSONException e) {
            throw new CommentException("bad comment list: " + e.getMessage());
        }
        return list;
    }

    /**
     * A reply carrying error_code other than 0, a non-200 status or a body that is not a JSON
     * object is a failure.
     */
    private JSONObject request(String method, String path, Map<String, String> p) throws CommentException {
        String base = serviceUrl;
        String query = encode(p);
        HttpURLConnection conn = null;
        try {
            String target = base + path;
            if ("GET".equals(method) && query.length() > 0) {
                target += "?" + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new CommentException("http " + status + " for " + path);
            }
            JSONObject reply = new JSONObject(readAll(conn.getInputStream()));
            int errorCode = reply.optInt("error_code", 0);
            if (errorCode != 0) {
                throw new CommentException(reply.optString("error_msg", "error " + errorCode));
            }
            return reply;
        } catch (IOException e) {
            throw new CommentException(path + ": " + e.getMessage());
        } catch (JSONException e) {
            throw new CommentException(path + ": " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            putIfSet(p, keyValues[i], keyValues[i + 1]);
        }
        return p;
    }

    private static void putIfSet(Map<String, String> p, String key, String value) {
        if (value != null) {
            p.put(key, value);
        }
    }

    private static String encode(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
