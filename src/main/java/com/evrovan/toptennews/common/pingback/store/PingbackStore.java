package com.evrovan.toptennews.common.pingback.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Pingbacks that could not be sent, kept across starts (at most MAX_ENTRIES, oldest dropped first)
 * until PingbackUploader sends them again.
 */
public class PingbackStore {
    static final int MAX_ENTRIES = 200;
    private static final String PREFS = "pingback_store";
    private static final String KEY = "pending";
    private static final PingbackStore instance = new PingbackStore();

    private SharedPreferences prefs;
    private final List<Pair<String, String>> pending = new ArrayList<Pair<String, String>>();

    public static PingbackStore getInstance() {
        return instance;
    }

    private PingbackStore() {
    }

    /** Loads what the last run left unsent. */
    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        pending.clear();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i + 1 < array.length(); i += 2) {
                pending.add(new Pair<String, String>(array.getString(i), array.getString(i + 1)));
            }
        } catch (JSONException e) {
            save();
        }
    }

    public synchronized void add(String url, String body) {
        pending.add(new Pair<String, String>(url, body == null ? "" : body));
        while (pending.size() > MAX_ENTRIES) {
            pending.remove(0);
        }
        save();
    }

    /** Removes and returns everything stored. */
    public synchronized List<Pair<String, String>> takeAll() {
        List<Pair<String, String>> all = new ArrayList<Pair<String, String>>(pending);
        pending.clear();
        save();
        return all;
    }

    private void save() {
        if (prefs == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Pair<String, String> p : pending) {
            array.put(p.first).put(p.second);
        }
        prefs.edit().putString(KEY, array.toString()).apply();
    }
}
