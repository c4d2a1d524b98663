/*
 * Stand-in for the video part of the app's API server (api.newsapp.example), which can't be
 * reached here: the video items of the feed (stubs/data/news/videos.json, listed by the news
 * server like its articles), a video's content with its related videos ("similar_url", the other
 * videos of the catalogue), and the play reports (play_video, cmd=playvideo), counted per video URL.
 */
package com.evrovan.toptennews.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class VideoCatalog {
    private final File file;
    private final Map<String, Integer> plays = new HashMap<>();

    public VideoCatalog(File dataDir) {
        this.file = new File(dataDir, "videos.json");
    }

    /** The video items, each with its category as the articles carry it. */
    public JSONArray items() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("videos");
    }

    /**
     * The content of the video named by "docid" or "url", in the form the detail pages read
     * (url_info[0] with its similar_url), or null when it is no video of the catalogue.
     */
    public String content(Map<String, String> query) throws IOException, JSONException {
        JSONArray all = items();
        JSONObject found = null;
        JSONArray similar = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject video = new JSONObject(all.getJSONObject(i).toString());
            video.remove("category");
            if (video.getString("doc_id").equals(query.get("docid")) || video.getString("url").equals(query.get("url"))) {
                found = video;
            } else {
                similar.put(video);
            }
        }
        if (found == null) {
            return null;
        }
        found.put("similar_url", similar);
        return new JSONObject()
                .put("url_info", new JSONArray().put(found))
                .toString();
    }

    /** A play report: counts the play of the video "url" and answers the count so far. */
    public synchronized String play(Map<String, String> query) throws JSONException {
        String url = query.get("url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        int count = plays.containsKey(url) ? plays.get(url) + 1 : 1;
        plays.put(url, count);
        return new JSONObject().put("status", "success").put("url", url).put("play_count", count).toString();
    }

    /** The plays reported for a video URL. */
    public synchronized int plays(String url) {
        return plays.containsKey(url) ? plays.get(url) : 0;
    }
}
