// Stand-in for the servers the app's push and telemetry jobs call: the pull endpoint ("push_list",
// cmd=getpush), the dead-link endpoint ("deadlink") and the image host of push icons and big
// pictures. A localhost HTTP server: a pull is answered from what was queued
// (one push per pull, the top-news titles, a window message newer than the window_index the client
// sends); /img/<w>x<h>.png draws a PNG of that size; every request is kept for the tests to read.
package com.evrovan.toptennews.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class PushPullServer {

    /** One request as received: its path and its query and form parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final Map<String, BlockingQueue<Request>> received = new HashMap<String, BlockingQueue<Request>>();
    private final Deque<String> pushes = new ArrayDeque<String>();
    private final List<String> topNews = new ArrayList<String>();
    private JSONObject window;

    public PushPullServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : new String[]{"/getpush", "/deadlink", "/img"}) {
            received.put(path, new LinkedBlockingQueue<Request>());
            server.createContext(path, this::handle);
        }
        server.start();
    }

    /** host:port/path form the app's domain table takes, e.g. for "push_list". */
    public String domain(String path) {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    public String url(String path) {
        return "http://" + domain(path);
    }

    /** The "svr_cfg" object that points the app's push_list and deadlink entries here. */
    public JSONObject serverConfig() throws JSONException {
        return new JSONObject().put("svr_cfg", new JSONObject()
                .put("push_list", domain("/getpush")).put("deadlink", domain("/deadlink")));
    }

    public synchronized void queuePush(String payload) {
        pushes.add(payload);
    }

    public synchronized void setTopNews(String... titles) {
        topNews.clear();
        for (String title : titles) {
            topNews.add(title);
        }
    }

    public synchronized void setWindow(long index, String content, String url) throws JSONException {
        window = new JSONObject().put("index", index).put("content", content).put("url", url).put("ratio", 0.8);
    }

    /** Waits up to timeoutMs for the next request on the path; null if none came. */
    public Request next(String path, long timeoutMs) throws InterruptedException {
        return received.get(path).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getHttpContext().getPath();
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String body = read(exchange.getRequestBody());
        if (!body.isEmpty() && !body.startsWith("{")) {
            parse(body, params);
        }
        byte[] reply;
        String type = "application/json";
        int status = 200;
        try {
            if (path.equals("/getpush")) {
                reply = pull(params).getBytes("UTF-8");
            } else if (path.equals("/img")) {
                reply = image(exchange.getRequestURI().getPath().substring("/img/".length()));
                type = "image/png";
            } else {
                reply = "{\"status\":0}".getBytes("UTF-8");
            }
        } catch (IllegalArgumentException | JSONException e) {
            reply = e.toString().getBytes("UTF-8");
            status = 400;
        }
        received.get(path).add(new Request(exchange.getRequestURI().getPath(), params));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized String pull(Map<String, String> params) throws JSONException {
        if (!"getpush".equals(params.get("cmd"))) {
            throw new IllegalArgumentException("cmd " + params.get("cmd"));
        }
        JSONObject reply = new JSONObject();
        if (!pushes.isEmpty()) {
            reply.put("push_news", pushes.poll());
        }
        if (!topNews.isEmpty()) {
            reply.put("top_news", new JSONArray(topNews));
            reply.put("top_index", 0);
        }
        String seen = params.get("window_index");
        if (window != null && window.getLong("index") > (seen == null ? 0 : Long.parseLong(seen))) {
            reply.put("window_new", window);
        }
        return reply.toString();
    }

    /** "<w>x<h>.png": a PNG of that size, shaded by position. */
    static byte[] image(String name) throws IOException {
        String[] size = name.replace(".png", "").split("x");
        int w = Integer.parseInt(size[0]);
        int h = Integer.parseInt(size[1]);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
