/*
 * Stand-in for the image and download hosts the feed's items point at and for the app's upgrade
 * service (DomainConfig "app_upgrade"), which can't be reached here. Served by NewsServer:
 * /img/<w>x<h>.png draws a PNG of that size; /apk/<name>.apk is the install file of that name, its
 * bytes made from the name and the version the server holds for it; the upgrade answer compares
 * the version the app sends ("v") with the version in stubs/data/news/upgrade.json (or the one
 * published since) and, when the server's is newer, names the file and its MD5.
 */
package com.evrovan.toptennews.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;


public class Downloads {
    /** The file name of the app's own install file on the download host. */
    static final String APP_APK = "todayread.apk";

    private String version;
    private String summary;

    Downloads(File dataDir) {
        try {
            JSONObject upgrade = new JSONObject(new String(
                    Files.readAllBytes(new File(dataDir, "upgrade.json").toPath()), StandardCharsets.UTF_8));
            version = upgrade.getString("app_version");
            summary = upgrade.getString("summary");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new build of the app is put on the server: later answers and downloads are of it. */
    public synchronized void publish(String version, String summary) {
        this.version = version;
        this.summary = summary;
    }

    /** The upgrade answer for the app's version "v"; base is this server's host:port. */
    synchronized String upgrade(Map<String, String> query, String base) throws JSONException {
        JSONObject reply = new JSONObject();
        if (compareVersions(version, query.get("v")) <= 0) {
            return reply.put("update", 0).put("bandwidth", 0).toString();
        }
        return reply.put("update", 1).put("bandwidth", 1)
                .put("app_url", "http://" + base + "/apk/" + APP_APK)
                .put("app_version", version)
                .put("app_md5", md5(apk(APP_APK)))
                .put("summary", summary)
                .toString();
    }

    /** Answers /img/ and /apk/ with the bytes of the file named in the path, 404 for no such file. */
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        String type = null;
        try {
            if (path.startsWith("/img/") && name.endsWith(".png")) {
                body = PushPullServer.image(name);
                type = "image/png";
            } else if (path.startsWith("/apk/") && name.endsWith(".apk")) {
                body = apk(name);
                type = "application/vnd.android.package-archive";
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            body = null;
        }
        System.out.println("NewsServer: " + exchange.getRequestMethod() + " " + path + (body == null ? " 404" : ""));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * The install file: 64 KiB of lines naming the file and its version (the app's own file has
     * the version the server holds, any other file version 1), so each build has its own MD5.
     */
    synchronized byte[] apk(String name) {
        String line = name + " version " + (APP_APK.equals(name) ? version : "1") + "\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < 64 * 1024) {
            out.write(line.getBytes(StandardCharsets.UTF_8), 0, line.length());
        }
        return out.toByteArray();
    }

    /** Dotted versions compared part by part as numbers: "1.10" is newer than "1.9"; null is oldest. */
    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
