/*
 * Page-exposed callback that adds the page's reported source text to SourceManager, together with
 * the url and category fixed at construction.
 */
package com.evrovan.toptennews.jsbridge;

public class ShowSourceBridge {

    private final String mUrl;
    private final String mCategory;

    public ShowSourceBridge(final String url, final String category) {
        mUrl = url;
        mCategory = category;
    }

    @android.webkit.JavascriptInterface
    public void showSource(String sourceText) {
        com.evrovan.toptennews.source.SourceManager.getInstance().add(new com.evrovan.toptennews.source.SourceInfo(mUrl, sourceText, mCategory));
    }
}
