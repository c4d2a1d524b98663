/*
 * Stand-in for the app's own API servers (the hosts of DomainConfig: ads, categories, feed list,
 * content, tab config) and the cloud config host (config.newsapp.example/appcfg), which can't be
 * reached here. A localhost JDK HTTP server that answers from the data files under stubs/data/news/,
 * computing each reply from the request (category, paging, ids), and keeps a log of the requests
 * it was sent (host, path and parameters), the pingbacks (pingback.example/pv.gif) among them. Requests wrapped by the encrypting gateway (see Gateway) are
 * unwrapped, answered the same way and the reply encrypted.
 */
package com.evrovan.toptennews.stub;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {
    /** A request as the server saw it. */
    public static class Hit {
        public final String host;
        public final String path;
        public final Map<String, String> query;

        Hit(String host, String path, Map<String, String> query) {
            this.host = host;
            this.path = path;
            this.query = query;
        }

        @Override
        public String toString() {
            return host + path + " " + query;
        }
    }

    private final File dataDir;
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    private HttpServer server;
    private final Gateway gateway;
    /** The user centre's accounts (yk_* entries). */
    public final UserCentre users;
    public final BannedNews bans = new BannedNews();
    public final ReadingTasks readings = new ReadingTasks();
    public final VideoCatalog videos;
    /** The image and download hosts and the upgrade service. */
    public final Downloads downloads;
    /** Startup actions put up since the start, handed out after those of appcfg.json ("startup"). */
    private final JSONArray startup = new JSONArray();

    /** The host the app's encrypting interceptor sends its wrapped requests to. */
    static final String GATEWAY_HOST = "gateway.example";

    public NewsServer(File dataDir, Gateway gateway) {
        this.dataDir = dataDir;
        this.gateway = gateway;
        this.users = new UserCentre(new File(dataDir, "tasks.json"));
        this.videos = new VideoCatalog(dataDir);
        this.downloads = new Downloads(dataDir);
    }

    /** The server with the data files of the project, read relative to the project root. */
    public static NewsServer withProjectData() {
        try {
            return new NewsServer(new File("stubs/data/news"), new Gateway(new File("stubs/data/gateway/private_key.pk8.b64")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public NewsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/img/", downloads::handle);
        server.createContext("/apk/", downloads::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Gateway.Wrapped wrapped = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] body = readAll(exchange);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (GATEWAY_HOST.equals(host) && "/q".equals(path)) {
                // The gateway's request carries the original one: answer that, encrypted.
                wrapped = gateway.unwrap(new String(body, StandardCharsets.UTF_8));
                URI url = URI.create(wrapped.url);
                host = url.getAuthority();
                path = url.getPath();
                query = parseQuery(wrapped.query);
                body = wrapped.body == null ? new byte[0] : wrapped.body;
            }
            if (type != null && type.startsWith("application/x-www-form-urlencoded") && wrapped == null) {
                query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            } else if (type != null && type.startsWith("application/json") && wrapped == null) {
                query.putAll(UserCentre.jsonFields(body));
            }
        }
        Hit hit = new Hit(host, path, query);
        hits.add(hit);
        System.out.println("NewsServer: " + exchange.getRequestMethod() + " " + hit);
        String reply;
        try {
            reply = reply(hit);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        if (wrapped != null && reply != null) {
            bytes = gateway.wrapReply(wrapped, bytes);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : bytes.length);
        if (reply != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /**
     * The "svr_cfg" override of the app's server table pointing each entry the server answers at
     * this server: keys of DomainConfig's entries, values as the callers expect them (host and
     * path for those that callers give a scheme, a full URL for the user-centre entries).
     */
    public org.json.JSONObject serverConfig() {
        try {
            JSONObject cfg = new JSONObject();
            String base = "127.0.0.1:" + port();
            for (String[] entry : ENTRIES) {
                cfg.put(entry[0], entry[1].startsWith("/") ? base + entry[1] : "http://" + base + entry[1].substring(1));
            }
            return new JSONObject().put("svr_cfg", cfg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entries served: key, then path ("/" for host and path, "~/" for a full URL). */
    private static final String[][] ENTRIES = {
            {"ch_list", "/discover_agent/getchlist"},
            {"feed_ctnt", "~/discover_agent/getcontent"},
            {"feed_list", "~/discover_agent/getlist"},
            {"play_video", "/discover_agent/playvideo"},
            {"screen_ad", "/discover_agent/getad"},
            {"yk_tab_config", "~/support/tabconfig/info"},
            {"yk_my_page", "~/usercenter/mypage_v2"},
            {"yk_share_profile_item", "~/usercenter/feed_article"},
            {"yk_share_gold", "~/usercenter/task/doc_share"},
            {"yk_upload_task", "~/usercenter/tasks"},
            {"app_upgrade", "/pread/appupgrading"},
            {"yk_user_info", "~/usercenter/users/info"},
            {"yk_modify_info", "~/usercenter/users/modify"},
            {"yk_login", "~/usercenter/users/login_v2"},
            {"yk_bind_wx", "~/usercenter/users/bind_wx"},
            {"bannews", "/discover_agent/bannews"},
            {"daily_read_task", "~/usercenter/reading/count"},
            {"floating_pendant", "~/support/pendant/list"},
            {"yk_effective_reading", "~/usercenter/readings"},
    };

    /** The reply for a request, or null when the server has nothing at that path. */
    private String reply(Hit hit) throws IOException, JSONException {
        String path = hit.path;
        if (path.endsWith("/appcfg")) {
            JSONObject config = new JSONObject(withServer(readData("appcfg.json")));
            synchronized (startup) {
                for (int i = 0; i < startup.length(); i++) {
                    config.getJSONArray("startup").put(startup.get(i));
                }
            }
            return config.toString();
        } else if (path.endsWith("/discover_agent/blacklist")) {
            return withdrawn(hit.query);
        } else if (path.endsWith("/getad")) {
            return readData("ads.json");
        } else if (path.endsWith("/getchlist")) {
            return readData("channels.json");
        } else if (path.endsWith("/tabconfig/info")) {
            return withServer(readData("tabconfig.json"));
        } else if (path.endsWith("/getlist")) {
            return newsList(hit.query);
        } else if (path.endsWith("/getcontent")) {
            String video = videos.content(hit.query);
            return video != null ? video : content(hit.query);
        } else if (path.endsWith("/playvideo")) {
            return videos.play(hit.query);
        } else if (path.endsWith("/feed_article")) {
            return tasks().shareItem(hit.query);
        } else if (path.endsWith("/appupgrading")) {
            return downloads.upgrade(hit.query, "127.0.0.1:" + port());
        } else if (users.answers(path)) {
            String answer = users.reply(path, hit.query);
            return answer == null ? null : withServer(answer);
        } else if (path.endsWith("/bannews")) {
            return bans.record(hit.query);
        } else if (path.endsWith("/usercenter/reading/count")) {
            return readings.count(hit.query);
        } else if (path.endsWith("/usercenter/readings")) {
            return readings.read(hit.query);
        } else if (path.endsWith("/usercenter/task/doc_share")) {
            return readings.share(hit.query);
        } else if (path.endsWith("/usercenter/tasks")) {
            return readings.task(hit.query, tasks());
        } else if (path.endsWith("/pendant/list")) {
            return withServer(readData("pendant.json"));
        } else if (path.endsWith("/pv.gif")) {
            // A pingback is kept in the hit log; an empty page tells the sender it arrived.
            return "";
        }
        return null;
    }

    /** Puts up a startup action (ActionParser's form) for the config replies from now on. */
    public void publishStartup(JSONObject action) {
        synchronized (startup) {
            startup.put(action);
        }
    }

    /**
     * The withdrawn articles (blacklist.json) after the app's "lastindex", the count of the list
     * as the index the app sends next time.
     */
    private String withdrawn(Map<String, String> query) throws IOException, JSONException {
        JSONArray urls = new JSONObject(readData("blacklist.json")).getJSONArray("withdrawn");
        JSONArray infos = new JSONArray();
        for (int i = Math.max(parseInt(query.get("lastindex"), 0), 0); i < urls.length(); i++) {
            infos.put(new JSONObject().put("url", urls.getString(i)));
        }
        return new JSONObject().put("lastindex", urls.length()).put("url_infos", infos).toString();
    }

    /** The data file text with "{server}" replaced by this server's host and port. */
    private String withServer(String text) {
        return text.replace("{server}", "127.0.0.1:" + port());
    }

    private ProfileTasks tasks() throws IOException {
        return new ProfileTasks(withServer(readData("tasks.json")));
    }

    private JSONArray articles() throws IOException, JSONException {
        JSONArray all = new JSONObject(withServer(readData("articles.json"))).getJSONArray("articles");
        JSONArray videoItems = videos.items();
        for (int i = 0; i < videoItems.length(); i++) {
            all.put(videoItems.get(i));
        }
        JSONArray media = new JSONObject(withServer(readData("media.json"))).getJSONArray("articles");
        for (int i = 0; i < media.length(); i++) {
            all.put(media.get(i));
        }
        return all;
    }

    /**
     * One page of a category ("b"): a refresh ("mode=up") gives the newest "count" items, a load
     * ("mode=down") the "count" items after "lastindex". Each item carries its index in the
     * category, which the app sends back as lastindex.
     */
    private String newsList(Map<String, String> query) throws IOException, JSONException {
        String category = query.get("b");
        int count = parseInt(query.get("count"), 10);
        long lastIndex = "down".equals(query.get("mode")) ? parseInt(query.get("lastindex"), 0) : 0;
        JSONArray all = articles();
        JSONArray page = new JSONArray();
        int index = 0;
        for (int i = 0; i < all.length() && page.length() < count; i++) {
            JSONObject article = all.getJSONObject(i);
            if (!FeedLists.inList(article, category)) {
                continue;
            }
            index++;
            if (index > lastIndex) {
                JSONObject item = FeedLists.listEntry(article);
                item.put("index", index);
                item.put("sourceid", article.getString("doc_id"));
                page.put(item);
            }
        }
        return new JSONObject()
                .put("url_infos", page)
                .put("timestamp", System.currentTimeMillis() / 1000)
                .toString();
    }

    /** The article named by "docid" or "url", or 404 when the server has none. */
    private String content(Map<String, String> query) throws IOException, JSONException {
        JSONArray all = articles();
        for (int i = 0; i < all.length(); i++) {
            JSONObject article = all.getJSONObject(i);
            if (article.getString("doc_id").equals(query.get("docid"))
                    || article.getString("url").equals(query.get("url"))) {
                // A picture set's data holds its detail reply (url_info) as the content server gives it.
                return article.has("url_info") ? article.toString() : ArticleContent.reply(article, all, query).toString();
            }
        }
        return null;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
