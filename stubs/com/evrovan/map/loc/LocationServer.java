// Stands in for the location server (Config.serverUrl, http://location.example/location) and the
// sample-upload host (Config.uploadUrl, pb.stats.example), which can't be had. A JDK HttpServer on
// localhost: /location opens the request packet that RequestBuilder writes and computes a location
// from the cells and access points it names, out of a small table of its own; /pv.gif takes uploads.
package com.evrovan.map.loc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocationServer {
    /** key, WGS-84 latitude, longitude, radius in metres, province, city, district, address. */
    private static final String[][] TABLE = {
            {"cell:4567:89012", "39.9840", "116.3070", "800", "北京市", "北京市", "海淀区", "中关村"},
            {"cell:4567:89013", "39.9760", "116.3180", "800", "北京市", "北京市", "海淀区", "海淀黄庄"},
            {"ap:0a:1b:2c:3d:4e:5f", "39.9832", "116.3105", "40", "北京市", "北京市", "海淀区", "中关村大街27号"},
            {"ap:0a:1b:2c:3d:4e:60", "39.9829", "116.3112", "40", "北京市", "北京市", "海淀区", "中关村大街29号"},
            {"cdma:13824:1:27010", "31.2304", "121.4737", "1000", "上海市", "上海市", "黄浦区", "人民广场"},
    };
    private static final int CELL_WEIGHT = 10;

    private final HttpServer server;
    private final Map<String, String[]> places = new HashMap<>();
    public final AtomicInteger locateRequests = new AtomicInteger();
    public final List<String> uploads = new ArrayList<>();

    private LocationServer() throws IOException {
        for (String[] row : TABLE) {
            places.put(row[0], row);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/location", this::locate);
        server.createContext("/pv.gif", this::upload);
        server.start();
    }

    public static LocationServer start() throws IOException {
        return new LocationServer();
    }

    /** Points the location SDK here: its location requests and its sample uploads. */
    public LocationServer use() {
        Config.serverUrl = url("/location");
        Config.uploadUrl = url("/pv.gif?uigs_productid=map_location_collector");
        return this;
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void locate(HttpExchange exchange) throws IOException {
        locateRequests.incrementAndGet();
        String answer;
        try {
            byte[] packet = Base64.getDecoder().decode(form(exchange).get("data"));
            byte[] header = new byte[8];
            System.arraycopy(packet, 0, header, 0, 8);
            byte[] sealed = new byte[packet.length - 8];
            System.arraycopy(packet, 8, sealed, 0, sealed.length);
            answer = answer(ShadowEncodeUtil.decode(header, sealed));
        } catch (Exception e) {
            reply(exchange, 400, "");
            return;
        }
        reply(exchange, 200, answer);
    }

    private synchronized void upload(HttpExchange exchange) throws IOException {
        uploads.add(form(exchange).get("info"));
        reply(exchange, 200, "");
    }

    /** Weighted centre of the known cells (weight 10) and access points (100 + rssi, at least 1). */
    private String answer(byte[] body) {
        double weights = 0, lat = 0, lng = 0, radius = 0, heaviest = 0;
        String[] named = null;
        for (Map.Entry<String, Integer> seen : readKeys(body).entrySet()) {
            String[] row = places.get(seen.getKey());
            if (row == null) {
                continue;
            }
            double w = seen.getValue();
            weights += w;
            lat += w * Double.parseDouble(row[1]);
            lng += w * Double.parseDouble(row[2]);
            radius += w * Double.parseDouble(row[3]);
            if (w > heaviest) {
                heaviest = w;
                named = row;
            }
        }
        if (named == null) {
            return "{\"e\":1}";
        }
        return String.format(Locale.US, "{\"e\":0,\"x\":%.6f,\"y\":%.6f,\"r\":%.1f,\"a\":\"%s\",\"r1\":\"%s\",\"r2\":\"%s\",\"r3\":\"%s\"}",
                lng / weights, lat / weights, radius / weights, named[7], named[4], named[5], named[6]);
    }

    /** The cells and access points the body names, each with its weight; sections as RequestBuilder writes them. */
    private static Map<String, Integer> readKeys(byte[] body) {
        Map<String, Integer> keys = new HashMap<>();
        ByteBuffer b = ByteBuffer.wrap(body);
        b.getShort();
        while (b.hasRemaining()) {
            int tag = b.get() & 0xff;
            if (tag == 1 || tag == 8 || tag == 2 || tag == 9) {
                for (int n = b.get(); n > 0; n--) {
                    int field = b.get();
                    boolean single = (tag == 2 || tag == 9) && (field == 3 || field == 4);
                    int length = single ? 1 : b.get() & 0xff;
                    b.position(b.position() + length);
                }
            } else if (tag == 3) {
                for (int n = b.get(); n > 0; n--) {
                    keys.put("cell:" + b.getInt() + ":" + b.getInt(), CELL_WEIGHT);
                    b.getInt();
                }
            } else if (tag == 4) {
                for (int n = b.get(); n > 0; n--) {
                    int nid = b.getInt(), sid = b.getInt(), bid = b.getInt();
                    keys.put("cdma:" + sid + ":" + nid + ":" + bid, CELL_WEIGHT);
                    b.position(b.position() + 12);
                }
            } else if (tag == 5) {
                int flags = b.get() & 0xff;
                for (int n = (flags & 127) + (flags >> 7); n > 0; n--) {
                    int ssidLength = b.get() & 0xff;
                    b.position(b.position() + ssidLength);
                    StringBuilder bssid = new StringBuilder("ap");
                    for (int i = 0; i < 6; i++) {
                        bssid.append(String.format(":%02x", b.get() & 0xff));
                    }
                    keys.put(bssid.toString(), Math.max(1, 100 + b.getInt()));
                }
            } else if (tag == 7) {
                int which = b.get() & 0xff;
                b.position(b.position() + 16 + ((which & 128) != 0 ? 17 : 0));
            } else if (tag == 10) {
                for (int buckets = b.get(); buckets > 0; buckets--) {
                    int type = b.get();
                    if (type != 3) {
                        b.getInt();
                    }
                    for (int n = b.get(); n > 0; n--) {
                        if (type == 1 || type == 4) {
                            keys.put("cell:" + b.getInt() + ":" + b.getInt(), CELL_WEIGHT);
                        } else if (type == 3) {
                            int sid = b.getInt(), bid = b.getInt(), nid = b.getInt();
                            keys.put("cdma:" + sid + ":" + nid + ":" + bid, CELL_WEIGHT);
                        } else {
                            b.getInt();
                        }
                        b.getShort();
                    }
                }
            } else {
                break;
            }
        }
        return keys;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("ISO-8859-1").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
