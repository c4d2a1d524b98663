package com.evrovan.toptennews.source;

/**
 * The source an article page names for itself (e.g. the publishing site), with the page URL and
 * the category it was opened from.
 */
public class SourceInfo {
    final String url;
    final String sourceText;
    final String category;

    public SourceInfo(String url, String sourceText, String category) {
        this.url = url;
        this.sourceText = sourceText;
        this.category = category;
    }
}
