// Stand-in for the analytics service that takes the report SDK's uploads (/api/v1/event and
// /api/v1/exception). It runs on localhost and keeps every request it is sent.
package com.evrovan.plus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReportServer {

    /**
     * One upload as received: its path, query parameters and body text.
     */
    public static class Report {
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Report(String path, Map<String, String> params, String body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, BlockingQueue<Report>> received = new HashMap<String, BlockingQueue<Report>>();

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : new String[]{"/api/v1/event", "/api/v1/exception"}) {
            received.put(path, new LinkedBlockingQueue<Report>());
            server.createContext(path, this::handle);
        }
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /**
     * Waits up to timeoutMs for the next report on the path; null if none came.
     */
    public Report next(String path, long timeoutMs) throws InterruptedException {
        return received.get(path).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A POST with an appId and a body is kept and answered with status 4 (taken); anything else is
     * answered with status 1 and not kept.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            body.write(buf, 0, n);
        }
        int status = 1;
        if ("POST".equals(exchange.getRequestMethod()) && params.get("appId") != null && body.size() > 0) {
            received.get(exchange.getHttpContext().getPath())
                    .add(new Report(exchange.getHttpContext().getPath(), params, body.toString("UTF-8")));
            status = 4;
        }
        byte[] reply = ("{\"status\":" + status + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
}
