/*
 * A NewsRequestCallback that also carries a load count and a page index, and its builder.
 * DefaultNewsProvider casts its callback to this class and reads the load count, so request
 * parameters for that provider are made here.
 */
package com.evrovan.toptennews.net.newslist.remote;

import com.evrovan.toptennews.net.newslist.NewsRequestCallback;

import java.util.Set;

public class RequestBuilder extends NewsRequestCallback {
    private int loadCount;
    private int pageIndex;

    public int getLoadCount() {
        return loadCount;
    }

    /**
     * ensureParams creates the RequestBuilder lazily on first use. All setters, inherited or
     * added, then write to that one instance.
     */
    public static class NewsRequestBuilder extends Builder {
        @Override
        protected NewsRequestCallback ensureParams() {
            if (params == null)
                params = new RequestBuilder();
            return params;
        }

        public NewsRequestBuilder setLoadCount(int count) {
            ((RequestBuilder) ensureParams()).loadCount = count;
            return this;
        }

        public NewsRequestBuilder setPageIndex(int index) {
            ((RequestBuilder) ensureParams()).pageIndex = index;
            return this;
        }

        @Override
        public NewsRequestCallback build() {
            // Returns the instance even when no setter was called, with loadCount and pageIndex
            // left at 0.
            return ensureParams();
        }
    }

    /**
     * Sets every field in one chained call. pageIndex is stored, but no getter for it appears
     * here.
     */
    public static NewsRequestCallback build(String channel,
                                            long lastIndex, long maxIndex,
                                            int count, int type, int loadCount, int pageIndex,
                                            boolean useCache, Set<Long> ids) {
        return new NewsRequestBuilder()
                .setPageIndex(pageIndex)
                .setLoadCount(loadCount)
                .setType(type)
                .setCount(count)
                .setLastIndex(lastIndex)
                .setMaxIndex(maxIndex)
                .setUseCache(useCache)
                .setIds(ids)
                .build();
    }
}
