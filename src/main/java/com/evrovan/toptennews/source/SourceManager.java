package com.evrovan.toptennews.source;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the sources the article pages report, one per page URL (a later report for the same page
 * replaces the earlier one), for the pages opened in this run.
 */
public class SourceManager {
    private static final SourceManager instance = new SourceManager();

    private final Map<String, SourceInfo> sources = new LinkedHashMap<String, SourceInfo>();

    public static SourceManager getInstance() {
        return instance;
    }

    public synchronized void add(SourceInfo info) {
        sources.remove(info.url);
        sources.put(info.url, info);
    }
}
