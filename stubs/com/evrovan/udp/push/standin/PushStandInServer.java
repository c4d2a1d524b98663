/*
 * Stands in for the push SDK's servers, which cannot be reached: the config server
 * (config.push.example: /config/pushserver.do host list, /config/sdk dynamic config), the report
 * server (pull.push.example: /report/log.do, /report/push_operation.do, /report/consumption) and
 * the TCP push hosts the host list names. One HTTP server and one TCP push host on 127.0.0.1; the
 * SDK reaches the HTTP part through HttpRequest.setHostOverride for those two hosts (use) and the
 * push host through the host list it is given. It holds the private half of RSACoder.PUBLIC_KEY to read the encrypted lists.
 */
package com.evrovan.udp.push.standin;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushStandInServer {

    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCdpsNVHoBiA0pvPfcLTW5IZWPe8C5XN0eUoO4eL1GElBK46RsSowpQLghYm/TV91vMDkGJv5tJg8w3T1NaR/lklhoZAZAdsBjCenlWNMd+/ln4n+CYrPuraoJsM2dAA0UG/FyHvgangxmv1nIBcl3C3CMLRQSnkxkTQdXfVHR+hGuE2JkozTyW0fGA5m5u+qy3LTfxWQ5FIhEzRd3zfNkLQxKqrAUh4+5/wZirVKlJoTNhIPdFv5YwvxZ8rvHPBGoS2P9NAwNjVupCEwktpDJqH99U7/gU0kjg6+CPauscjLLRoOaDuRsZfDBLozvJsDo2eZdRn4LePKZeJLnk+zEDAgMBAAECggEAAdBI2HJNLpe81QJhrk9FqVED8wry1g98aFKUBmy8zBH8i9F94+fc7E9YDvgZqfQ2EDPkLpags/e8QAZfqOd9VITVzkpfLdt0Bf+osYz89CNh35ZnyvnYVbwpNSP7lAcCZuEr8CJ/KxnDdp50VW512YmwgpVprbH4hBO7FBFfhfmXhEqnqrZ8DSQxdG2CLk3CPc44k5FZaBtFHUj/w2Kljerkt11O5Taagrkdl6SvBO9CitmG3CzdRdGZn/GGHuWGEBxxNlJocFiLhcLcwVvj3BZn41YbAAul6sOCA+S+uejOQu2OEGs62k/wSwavQyQVMlZR+i6cu2JH+da5okwhkQKBgQDQc54IvzR2xX4swp1QMp17+M67CBKBzxIhjmtZBpBxKyAUY4AlSmVPzoK9PzJ+c2w6Grdpfzi0XA3M68on37Fr0BNX2fFDSAU4BEpHPIJJ7gXOnsluCANXhLnrKtzX+qJDWJU4AAGbVXFF+1Lo5R3jLJhnQFzCLucNqApSOgSY2wKBgQDBnLQ0uLqggNxcSjGYcqrr2WYfZvsEqp8hMEfWt7k4wf2nVTh2eKhu7k+RtUrkc95FaSi1D5/PyKAALIRJ8HDjOHtdCCBGIelz+gPBQW67MjFjt8KNH2ZCmYhTRGyWkO1jXK0VxSDCOXxHXPPj5VCOT5tQctoKjNqfzRz1+lzM+QKBgQCFqh2kLjdOEcWengyR6GLjo9+sPrjfVBCkQ9bB91uXtbeUW1lIkDP2wM1E3MlcHFdByu/hThrmTEDtLiUq/F2gbIR6yN3T7tKp4NZgZ4SEM4S1wUwYqjq6W/l7urhyJdz2ok7M4fQlztwbq9S2UnSfv3DahIL2YWz3bNFxeJKKEQKBgQCJ0j8FeKqBLrmuiLIdTyMUmMD1gZ0WiU6VlYTN+CLFoHIr96Il02Yy8Tl7A464aTLEPkNYADNG+g3LkeTprVrupHpMk0hGJEXG5SZfH3DvmJ9H2LuJMdzdc+VzQLX7yFbz8DjV0mmrWLh7JFQI2mgppcltzxQfhnzqXFxNTVdaIQKBgGXo4C38P4QCEft4ion0KklYGuMf5ff1CEhOZY//lWAlWCz+b/IXlhNnAKrrmAyoT5Pl36Swp5bQG6eAmV1zzTzFoYG8F+naOCEyVEA80wlOcOGrYusTJpu2V8F1XPKqDFsWvJW5s1jNCs4VbEhZ6XY2rBf2vYUJEoI7u8ROhbmf";

    /** How long a host list stays valid, and the heartbeat period given at login (s). */
    private static final long HOST_LIST_TTL = 60L * 60 * 1000;
    private static final int HEARTBEAT_SECONDS = 240;
    private static final String[] HOSTS = {"config.push.example", "pull.push.example"};

    private final HttpServer http;
    private final ServerSocket push;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final List<JSONObject> queued = new ArrayList<JSONObject>();
    private final List<String> acks = new CopyOnWriteArrayList<String>();
    private final List<String> clicks = new CopyOnWriteArrayList<String>();
    private final List<String> reports = new CopyOnWriteArrayList<String>();

    private PushStandInServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        push = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/config/pushserver.do", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                JSONObject reply = new JSONObject();
                try {
                    if (isEmpty(params.get("udid"))) {
                        reply.put("code", "400").put("msg", "udid required");
                    } else {
                        JSONObject data = new JSONObject();
                        data.put("time_interval", String.valueOf(HOST_LIST_TTL));
                        data.put("array", new JSONArray().put(push.getInetAddress().getHostAddress() + ":" + push.getLocalPort()));
                        reply.put("code", "200").put("msg", "ok").put("data", data);
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                reply(exchange, reply);
            }
        });
        http.createContext("/config/sdk", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject reply = new JSONObject();
                try {
                    JSONObject request = new JSONObject(params(exchange).get("data"));
                    if (isEmpty(request.optString("udid"))) {
                        reply.put("code", 400);
                    } else {
                        reply.put("code", 200).put("request_cycle", 24L * 60 * 60 * 1000).put("sleep_cycle", 10)
                                .put("sleep_mobile_limit", 5).put("sleep_wifi_limit", 10);
                    }
                } catch (Exception e) {
                    try {
                        reply.put("code", 400);
                    } catch (JSONException ignored) {
                    }
                }
                reply(exchange, reply);
            }
        });
        HttpHandler report = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                for (String key : new String[]{"pushApps", "appList"}) {
                    if (params.containsKey(key)) {
                        params.put(key, decryptList(params.get(key)));
                    }
                }
                reports.add(exchange.getRequestURI().getPath() + " " + params);
                JSONObject reply = new JSONObject();
                try {
                    reply.put("code", "200").put("msg", "ok");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                reply(exchange, reply);
            }
        };
        http.createContext("/report/", report);
        http.start();
        Thread acceptor = new Thread("push-standin-accept") {
            public void run() {
                while (!push.isClosed()) {
                    try {
                        Client client = new Client(push.accept());
                        clients.add(client);
                        client.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static PushStandInServer start() throws IOException {
        return new PushStandInServer();
    }

    /** host:port of the HTTP side, for HttpRequest.setHostOverride. */
    private String getHttpHost() {
        return http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** Sends the SDK's requests for the config and report hosts here, until stop. */
    public PushStandInServer use() {
        for (String host : HOSTS) {
            HttpRequest.setHostOverride(host, getHttpHost());
        }
        return this;
    }

    /**
     * Queues a message for the app with this id; a client logged in for it gets it at once,
     * otherwise it goes out right after the next login. type "1" is a notification whose data
     * holds its title and text; key is its notification id and sendTimes the send count.
     */
    public void queueMessage(String appId, String id, String type, String data, String payload, String key,
                             String sendTimes) throws JSONException {
        JSONObject message = new JSONObject().put("appid", appId).put("id", id).put("message_type", type)
                .put("data", data).put("payload", payload).put("msg_key", key).put("st", sendTimes);
        synchronized (queued) {
            queued.add(message);
        }
        for (Client client : clients) {
            client.deliverQueued();
        }
    }

    /** Message ids the clients acknowledged, in order. */
    public List<String> getAcks() {
        return acks;
    }

    /** Message ids whose notification was tapped. */
    public List<String> getClicks() {
        return clicks;
    }

    /** "path {params}" of each report received. */
    public List<String> getReports() {
        return reports;
    }

    public void stop() {
        for (String host : HOSTS) {
            HttpRequest.setHostOverride(host, null);
        }
        http.stop(0);
        try {
            push.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            client.close();
        }
    }

    private String decryptList(String envelope) {
        try {
            byte[] cipherText = Base64.getMimeDecoder().decode(new JSONObject(envelope).getString("data"));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < cipherText.length; offset += 256) {
                out.write(cipher.doFinal(cipherText, offset, 256));
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "undecryptable";
        }
    }

    /** One connection on the push host: 4-byte header (length of body + 2, version, type), JSON body. */
    private class Client extends Thread {
        private final Socket socket;
        private String clientId;
        private String appId;

        Client(Socket socket) {
            super("push-standin-client");
            this.socket = socket;
            setDaemon(true);
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] header = new byte[4];
                    in.readFully(header);
                    byte[] body = new byte[((header[0] & 0xff) << 8 | (header[1] & 0xff)) - 2];
                    in.readFully(body);
                    handle(header[3], new String(body, "UTF-8"));
                }
            } catch (IOException e) {
                clients.remove(this);
            }
        }

        private void handle(int type, String body) throws IOException {
            try {
                JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                switch (type) {
                    case 1: // heartbeat
                        send(1, "");
                        break;
                    case 11: // login
                        JSONObject login = new JSONObject().put("op", "login");
                        if (isEmpty(json.optString("udid")) || json.optLong("appid") <= 0) {
                            send(20, login.put("code", 1001).put("msg", "udid and appid required").toString());
                            break;
                        }
                        clientId = "c" + Integer.toHexString(json.getString("udid").hashCode());
                        appId = String.valueOf(json.getLong("appid"));
                        send(20, login.put("code", 200).put("clientid", clientId).put("appid", json.getLong("appid"))
                                .put("heartbeat_time", String.valueOf(HEARTBEAT_SECONDS)).toString());
                        deliverQueued();
                        break;
                    case 12: // bind
                    case 18: // unbind
                        send(20, new JSONObject().put("op", type == 12 ? "bind" : "unbind").put("code", clientId == null ? 1002 : 200)
                                .put("clientid", clientId).put("appid", json.optLong("appid")).put("msg", json.optString("pack")).toString());
                        break;
                    case 15: // ack
                        for (String id : json.optString("msgids").split(",")) {
                            acks.add(id);
                        }
                        break;
                    case 16: // click
                        clicks.add(json.optString("messageid"));
                        break;
                    default: // active, inactive, upload
                        reports.add("tcp " + type + " " + body);
                        break;
                }
            } catch (JSONException e) {
                reports.add("tcp " + type + " malformed " + body);
            }
        }

        /** Sends the queued messages for this client's app once it is logged in. */
        void deliverQueued() {
            if (clientId == null) {
                return;
            }
            List<JSONObject> mine = new ArrayList<JSONObject>();
            synchronized (queued) {
                for (JSONObject message : new ArrayList<JSONObject>(queued)) {
                    if (appId.equals(message.optString("appid"))) {
                        queued.remove(message);
                        mine.add(message);
                    }
                }
            }
            try {
                for (JSONObject message : mine) {
                    send(14, message.put("clientid", clientId).toString());
                }
            } catch (Exception e) {
                close();
            }
        }

        private synchronized void send(int type, String body) throws IOException {
            byte[] data = body.getBytes("UTF-8");
            byte[] packet = new byte[data.length + 4];
            packet[0] = (byte) ((data.length + 2) >> 8);
            packet[1] = (byte) (data.length + 2);
            packet[2] = 1;
            packet[3] = (byte) type;
            System.arraycopy(data, 0, packet, 4, data.length);
            OutputStream out = socket.getOutputStream();
            out.write(packet);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Query and form parameters of a request (a multipart body is recorded by its size). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            body.write(buf, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            params.put("multipart", body.size() + " bytes");
        } else {
            parse(body.toString("UTF-8"), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void reply(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
