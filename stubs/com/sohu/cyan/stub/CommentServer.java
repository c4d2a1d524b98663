/*
 * Stand-in for the Changyan comment service (the outside server the app's CyanCommentService
 * speaks to), which can't be reached here. A localhost JDK HTTP server that keeps, in memory, the
 * topics (one per article source id), the comments and replies posted to them, their likes and the
 * users signed in, and answers each request from that state: topic/load, topic/comments,
 * topic/count, comment/replies, comment/submit, comment/digg, user/login, user/info and
 * user/comments. Replies are JSON; a refused request carries error_code and error_msg.
 */
package com.sohu.cyan.stub;

import com.evrovan.toptennews.stub.NewsServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommentServer {
    /** How many comments topic/load sends with the topic, and how many hot ones at most. */
    private static final int FIRST_COMMENTS = 10;
    private static final int HOT_COMMENTS = 3;

    private static class Topic {
        final String id;
        final String sourceId;
        String title;
        String url;

        Topic(String id, String sourceId) {
            this.id = id;
            this.sourceId = sourceId;
        }
    }

    private static class Comment {
        final long id;
        final Topic topic;
        final long parentId;
        final String userId;
        final String userName;
        final String avatar;
        final String text;
        final long createTime;
        long diggCount;

        Comment(long id, Topic topic, long parentId, String userId, String userName, String avatar, String text) {
            this.id = id;
            this.topic = topic;
            this.parentId = parentId;
            this.userId = userId;
            this.userName = userName;
            this.avatar = avatar;
            this.text = text;
            this.createTime = System.currentTimeMillis() / 1000;
        }
    }

    private static class User {
        final String id;
        final String name;
        final String avatar;

        User(String id, String name, String avatar) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
        }
    }

    private final Map<String, Topic> topicsBySource = new LinkedHashMap<>();
    private final Map<String, Topic> topicsById = new HashMap<>();
    /** All comments and replies, oldest first. */
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private long nextCommentId = 1000;
    private HttpServer server;

    public CommentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The service address the app is pointed at (CyanCommentService.setServiceUrl). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = NewsServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            p.putAll(NewsServer.parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String name = path.startsWith("/api/") ? path.substring(5) : path;
        String reply;
        int status = 200;
        try {
            synchronized (this) {
                reply = reply(name, p);
            }
            if (reply == null) {
                status = 404;
                reply = "";
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        System.out.println("CommentServer: " + exchange.getRequestMethod() + " " + name + " " + p);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private String reply(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "topic/load":
                return loadTopic(p);
            case "topic/comments":
                return topicComments(p);
            case "topic/count":
                return counts(p);
            case "comment/replies":
                return replies(p);
            case "comment/submit":
                return submit(p);
            case "comment/digg":
                return digg(p);
            case "user/login":
                return login(p);
            case "user/info":
                return userInfo(p);
            case "user/comments":
                return userComments(p);
            default:
                return null;
        }
    }

    /** The article's topic, made on first load, with its count, newest and most-liked comments. */
    private String loadTopic(Map<String, String> p) throws JSONException {
        String sourceId = p.get("source_id");
        if (sourceId == null) {
            return error(10, "source_id missing");
        }
        Topic topic = topicsBySource.get(sourceId);
        if (topic == null) {
            topic = new Topic("t" + (topicsBySource.size() + 1), sourceId);
            topicsBySource.put(sourceId, topic);
            topicsById.put(topic.id, topic);
        }
        if (p.containsKey("title")) {
            topic.title = p.get("title");
        }
        if (p.containsKey("url")) {
            topic.url = p.get("url");
        }
        List<Comment> top = topLevel(topic);
        List<Comment> hot = new ArrayList<>();
        for (Comment c : top) {
            if (c.diggCount > 0) {
                hot.add(c);
            }
        }
        hot.sort(Comparator.comparingLong((Comment c) -> c.diggCount).reversed());
        return new JSONObject()
                .put("topic_id", topic.id)
                .put("cmt_sum", count(topic))
                .put("comments", toJson(page(top, 1, FIRST_COMMENTS), false))
                .put("hots", toJson(hot.subList(0, Math.min(HOT_COMMENTS, hot.size())), false))
                .toString();
    }

    /** A page of the topic's comments (not replies), newest first or most liked first. */
    private String topicComments(Map<String, String> p) throws JSONException {
        Topic topic = topicsById.get(p.get("topic_id"));
        if (topic == null) {
            return error(11, "no such topic");
        }
        List<Comment> top = topLevel(topic);
        if (!"0".equals(p.getOrDefault("hot", "0"))) {
            top.sort(Comparator.comparingLong((Comment c) -> c.diggCount).reversed());
        }
        return new JSONObject()
                .put("cmt_sum", count(topic))
                .put("comments", toJson(page(top, intOf(p.get("page_no"), 1), intOf(p.get("page_size"), 30)), false))
                .toString();
    }

    private String counts(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        String sids = p.getOrDefault("sids", "");
        for (String sid : sids.split(",")) {
            Topic topic = topicsBySource.get(sid);
            if (topic != null) {
                out.put(new JSONObject().put("sid", sid).put("comments", count(topic)));
            }
        }
        return new JSONObject().put("counts", out).toString();
    }

    /** A page of the replies to one comment, oldest first. */
    private String replies(Map<String, String> p) throws JSONException {
        long parentId = longOf(p.get("comment_id"));
        List<Comment> found = new ArrayList<>();
        for (Comment c : comments) {
            if (c.parentId == parentId) {
                found.add(c);
            }
        }
        if (findComment(parentId) == null) {
            return error(12, "no such comment");
        }
        return new JSONObject()
                .put("cmt_sum", found.size())
                .put("comments", toJson(page(found, intOf(p.get("page_no"), 1), intOf(p.get("page_size"), 30)), false))
                .toString();
    }

    /** Posts a comment, or a reply when reply_id names one; a signed-in user is required. */
    private String submit(Map<String, String> p) throws JSONException {
        User user = sessions.get(p.get("access_token"));
        if (user == null) {
            return error(20, "not logged in");
        }
        Topic topic = topicsById.get(p.get("topic_id"));
        if (topic == null) {
            return error(11, "no such topic");
        }
        String text = p.getOrDefault("content", "").trim();
        if (text.isEmpty()) {
            return error(21, "empty comment");
        }
        long parentId = longOf(p.get("reply_id"));
        if (parentId > 0 && findComment(parentId) == null) {
            return error(12, "no such comment");
        }
        Comment comment = new Comment(nextCommentId++, topic, Math.max(parentId, 0), user.id, user.name, user.avatar, text);
        comments.add(comment);
        return new JSONObject().put("id", comment.id).toString();
    }

    private String digg(Map<String, String> p) throws JSONException {
        Comment comment = findComment(longOf(p.get("comment_id")));
        if (comment == null) {
            return error(12, "no such comment");
        }
        comment.diggCount++;
        return new JSONObject().put("count", comment.diggCount).toString();
    }

    private String login(Map<String, String> p) throws JSONException {
        String userId = p.get("user_id");
        if (userId == null || userId.isEmpty()) {
            return error(30, "user_id missing");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new User(userId, p.getOrDefault("nickname", userId), p.getOrDefault("img_url", "")));
        return new JSONObject().put("access_token", token).toString();
    }

    private String userInfo(Map<String, String> p) throws JSONException {
        User user = sessions.get(p.get("access_token"));
        if (user == null) {
            return error(20, "not logged in");
        }
        return new JSONObject().put("user_id", user.id).put("nickname", user.name).toString();
    }

    /** The signed-in user's comments, newest first, each with the article it was made on. */
    private String userComments(Map<String, String> p) throws JSONException {
        User user = sessions.get(p.get("access_token"));
        if (user == null) {
            return error(20, "not logged in");
        }
        List<Comment> mine = new ArrayList<>();
        for (Comment c : comments) {
            if (c.userId.equals(user.id)) {
                mine.add(0, c);
            }
        }
        return new JSONObject()
                .put("cmt_sum", mine.size())
                .put("comments", toJson(page(mine, intOf(p.get("page_no"), 1), intOf(p.get("page_size"), 30)), true))
                .toString();
    }

    private List<Comment> topLevel(Topic topic) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            if (c.topic == topic && c.parentId == 0) {
                out.add(0, c);
            }
        }
        return out;
    }

    private int count(Topic topic) {
        int n = 0;
        for (Comment c : comments) {
            if (c.topic == topic) {
                n++;
            }
        }
        return n;
    }

    private int replyCount(long id) {
        int n = 0;
        for (Comment c : comments) {
            if (c.parentId == id) {
                n++;
            }
        }
        return n;
    }

    private Comment findComment(long id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static List<Comment> page(List<Comment> all, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= all.size() ? new ArrayList<Comment>() : all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private JSONArray toJson(List<Comment> list, boolean withTopic) throws JSONException {
        JSONArray out = new JSONArray();
        for (Comment c : list) {
            JSONObject o = new JSONObject()
                    .put("id", c.id)
                    .put("user_name", c.userName)
                    .put("user_profile_image_url", c.avatar)
                    .put("text", c.text)
                    .put("create_time", c.createTime)
                    .put("digg_count", c.diggCount)
                    .put("parent_id", c.parentId)
                    .put("reply_count", replyCount(c.id))
                    .put("status", 0);
            if (withTopic) {
                o.put("topic_source_id", c.topic.sourceId)
                        .put("topic_title", c.topic.title == null ? "" : c.topic.title)
                        .put("topic_url", c.topic.url == null ? "" : c.topic.url);
            }
            out.put(o);
        }
        return out;
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", message).toString();
    }

    private static int intOf(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long longOf(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
