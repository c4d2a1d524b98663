/*
 * Fluent builder that collects pingback parameters in a SparseArray keyed by slot numbers 0 to 13,
 * each slot holding a named argument and its value. Every setter overwrites its own slot, so
 * calling one twice keeps the last value. fromNewsItem fills thirteen slots from a news item in
 * one call. getParams returns the builder's own array, not a copy.
 */
package com.evrovan.toptennews.stats;

import android.util.SparseArray;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.common.pingback.arg.PingbackArgInt;
import com.evrovan.toptennews.common.pingback.arg.PingbackArgString;
import com.evrovan.toptennews.common.pingback.arg.PingbackParam;
import com.evrovan.toptennews.utils.IntroLauncher;

public final class ParamsBuilder {
    /**
     * SparseArray keeps its keys sorted, so parameters come out in slot order 0 to 13 regardless
     * of the order the setters were called.
     */
    final SparseArray<PingbackParam> params;

    public ParamsBuilder() {
        this.params = new SparseArray<>();
    }

    public ParamsBuilder setUrl(String url) {
        params.put(0, new PingbackParam(new PingbackArgString("url"), url));
        return this;
    }

    public ParamsBuilder setWapUrl(String wapUrl) {
        params.put(12, new PingbackParam(new PingbackArgString("wapurl"), wapUrl));
        return this;
    }

    public ParamsBuilder setAction(int type) {
        params.put(1, new PingbackParam(new PingbackArgInt("at"), type));
        return this;
    }

    public ParamsBuilder setAbout(int about) {
        params.put(2, new PingbackParam(new PingbackArgInt("about"), about));
        return this;
    }

    public ParamsBuilder setListId(String listId) {
        params.put(3, new PingbackParam(new PingbackArgString("listid"), listId));
        return this;
    }

    public ParamsBuilder setDocId(String docId) {
        params.put(4, new PingbackParam(new PingbackArgString("docid"), docId));
        return this;
    }

    public ParamsBuilder setListIndex(int listIndex) {
        params.put(5, new PingbackParam(new PingbackArgInt("listindex"), listIndex));
        return this;
    }

    public ParamsBuilder setDocIndex(int docIndex) {
        params.put(6, new PingbackParam(new PingbackArgInt("docindex"), docIndex));
        return this;
    }

    public ParamsBuilder setSourceType(boolean isTT) {
        // Example: true sends nt=tt and false sends nt=yk.
        params.put(9, new PingbackParam(new PingbackArgString("nt"), isTT ? "tt" : "yk"));
        return this;
    }

    public ParamsBuilder setRefreshType(int refreshType) {
        // The only setter that fromNewsItem does not call, so slot 11 has to be set separately
        // when it is needed.
        params.put(11, new PingbackParam(new PingbackArgInt("refreshtype"), refreshType));
        return this;
    }

    public ParamsBuilder setListTrans(String listTrans) {
        params.put(7, new PingbackParam(new PingbackArgString("listtrans"), listTrans));
        return this;
    }

    public ParamsBuilder setDocTrans(String docTrans) {
        params.put(8, new PingbackParam(new PingbackArgString("doctrans"), docTrans));
        return this;
    }

    public ParamsBuilder setContentTrans(String contentTrans){
        params.put(10, new PingbackParam(new PingbackArgString("contentrans"), contentTrans));
        return this;
    }

    public ParamsBuilder setNewsDisType(int newsDisType) {
        params.put(13, new PingbackParam(new PingbackArgInt("newsdistype"), newsDisType));
        return this;
    }

    /**
     * A null item leaves the builder unchanged. Enums are sent as ordinals, and about is always
     * the UserStart ordinal. Field mapping: sourceName goes to wapurl, leftLabel to listtrans,
     * rightLabel to doctrans, loaded to nt, topRank to listindex, and slot to docindex.
     */
    public ParamsBuilder fromNewsItem(NewsItem item) {
        if (item != null) {
            setAction(item.articleType.ordinal());
            setAbout(IntroLauncher.StartSource.UserStart.ordinal());
            setUrl(item.url);
            setListId(item.getPrimaryIdText());
            setListTrans(item.leftLabel);
            setDocId(item.getSecondaryIdText());
            setWapUrl(item.sourceName);
            setDocTrans(item.rightLabel);
            setSourceType(item.loaded);
            setListIndex(item.topRank);
            setContentTrans(item.getTagText());
            setDocIndex(item.slot);
            setNewsDisType(item.getDisplayType().ordinal());
        }
        return this;
    }

    public SparseArray<PingbackParam> getParams() {
        return params;
    }
}
