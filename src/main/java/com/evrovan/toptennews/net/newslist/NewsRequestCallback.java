/*
 * Holds the parameters of one list load (count, type, paging indices, cache flag, id set), passed
 * to NewsListBase.load and created through Builder. Builder makes its target on the first setter
 * or build call and build returns that same object, so further setter calls on the builder change
 * an instance already handed out.
 */
package com.evrovan.toptennews.net.newslist;

import java.util.Set;

public class NewsRequestCallback {
    private int count;
    private int type;
    private long lastIndex;
    private long maxIndex;
    private boolean useCache;
    private Set<Long> ids;

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    public long getLastIndex() {
        return lastIndex;
    }

    public long getMaxIndex() {
        return maxIndex;
    }

    /**
     * Returns the stored set whatever category is passed, or null if setIds was never called.
     */
    public Set<Long> getIds(String category) {
        return ids;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public static class Builder {
        protected NewsRequestCallback params;

        /**
         * Creates the target once; every setter and build work on that single object.
         */
        protected NewsRequestCallback ensureParams() {
            if (params == null) {
                params = new NewsRequestCallback();
            }
            return params;
        }

        public Builder setCount(int count) {
            ensureParams().count = count;
            return this;
        }

        public Builder setType(int type) {
            ensureParams().type = type;
            return this;
        }

        public Builder setLastIndex(long lastIndex) {
            ensureParams().lastIndex = lastIndex;
            return this;
        }

        public Builder setMaxIndex(long maxIndex) {
            ensureParams().maxIndex = maxIndex;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            ensureParams().useCache = useCache;
            return this;
        }

        public Builder setIds(Set<Long> ids) {
            ensureParams().ids = ids;
            return this;
        }

        /**
         * With no setter called this returns an instance with zero count, type and indices,
         * useCache false and null ids.
         */
        public NewsRequestCallback build() {
            return ensureParams();
        }
    }
}
