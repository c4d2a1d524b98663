/*
 * Fans one news-list request out to two sources and reports them to the caller as a single result.
 * load creates one SourceState that both listeners share, and starts the Toutiao fetcher and the
 * remote provider with the same arguments. Each listener records its own source's status and list,
 * then calls a dispatch method. That method forwards an interleaved merge only once both sources
 * have reported. An error is forwarded only when both sources failed; otherwise the other source's
 * stored reply is replayed.
 */
package com.evrovan.toptennews.net.newslist.mixed;

import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.net.newslist.NewsListBase;
import com.evrovan.toptennews.net.newslist.NewsListener;
import com.evrovan.toptennews.net.newslist.NewsRequestCallback;
import com.evrovan.toptennews.net.newslist.NewsRequestTask;
import com.evrovan.toptennews.net.newslist.remote.DefaultNewsProvider;
import com.evrovan.toptennews.net.newslist.toutiao.ToutiaoNewsFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MixedNewsProvider extends NewsListBase {
    /**
     * The "first" source: its results go into SourceState.firstState and firstList through
     * ToutiaoListener.
     */
    ToutiaoNewsFetcher toutiaoLoader;
    /**
     * The "second" source: its results go into SourceState.secondState and secondList through
     * RemoteListener.
     */
    DefaultNewsProvider remoteLoader;

    /**
     * NotLoaded means the source has not reported yet. LoadOK and LoadError both count as reported
     * when the dispatch methods decide whether to forward the pair.
     */
    enum LoadState {
        NotLoaded,
        LoadOK,
        LoadError
    }

    /**
     * A new SourceState is made for each load call, so concurrent loads do not mix. The first*
     * fields are written only by ToutiaoListener and the second* fields only by RemoteListener.
     * The lists stay null until that source delivers a list.
     */
    class SourceState {
        LoadState firstState;
        List<NewsItem> firstList;
        LoadState secondState;
        List<NewsItem> secondList;
        int secondErrorCode;
        int firstErrorCode;
        NewsListener listener;
        // The last success or cached-list reply, replayed by dispatchError when the other source
        // then fails.
        Runnable pendingSuccess;

        SourceState(NewsListener listener) {
            firstState = LoadState.NotLoaded;
            secondState = LoadState.NotLoaded;
            secondErrorCode = 0;
            firstErrorCode = 0;
            this.listener = listener;
        }
    }

    /**
     * Records the Toutiao source's network list, cached list or error in the first* half of the
     * shared state, then hands off to the matching dispatch method.
     */
    class ToutiaoListener implements NewsListener {
        SourceState state;

        ToutiaoListener(SourceState st) {
            state = st;
        }

        @Override
        public void onNewsLoaded(String tag,
                              List<NewsItem> items, int resultCount,
                              long lastIndex, long maxIndex, long requestTime, NewsRequestTask.LoadMode loadMode,
                              Date timestamp, boolean hasMore, boolean fromCache) {

            state.firstState = LoadState.LoadOK;
            state.firstList = items;

            dispatchSuccess(state, tag, items, resultCount, lastIndex, maxIndex, loadMode, timestamp, hasMore, fromCache);
        }

        @Override
        public void onViewUpdate(String tag, int errorCode) {
            state.firstState = LoadState.LoadError;
            state.firstErrorCode = errorCode;

            dispatchError(state, tag, errorCode);
        }

        @Override
        public void onDbLoaded(List<NewsItem> items, String tag) {
            state.firstState = LoadState.LoadOK;
            state.firstList = items;
            dispatchList(state, items, tag);
        }
    }

    /**
     * Mirrors ToutiaoListener for the remote source, writing only the second* half of the shared
     * state.
     */
    class RemoteListener implements NewsListener {
        SourceState state;

        RemoteListener(SourceState st) {
            state = st;
        }


        @Override
        public void onNewsLoaded(String tag,
                              List<NewsItem> items, int resultCount,
                              long lastIndex, long maxIndex, long requestTime, NewsRequestTask.LoadMode loadMode,
                              Date timestamp, boolean hasMore, boolean fromCache) {

            state.secondState = LoadState.LoadOK;
            state.secondList = items;

            dispatchSuccess(state, tag, items, resultCount, lastIndex, maxIndex, loadMode, timestamp, hasMore, fromCache);
        }

        @Override
        public void onViewUpdate(String tag, int errorCode) {
            state.secondState = LoadState.LoadError;
            state.secondErrorCode = errorCode;
            dispatchError(state, tag, errorCode);
        }

        @Override
        public void onDbLoaded(List<NewsItem> items, String tag) {
            state.secondState = LoadState.LoadOK;
            state.secondList = items;
            dispatchList(state, items, tag);
        }
    }


    public MixedNewsProvider() {
        // The fetcher is bound to one fixed channel string, while the remote provider receives the
        // tag passed to load.
        toutiaoLoader = new ToutiaoNewsFetcher("推荐");

        remoteLoader = new DefaultNewsProvider();
    }

    @Override
    public void load(String tag, NewsRequestTask.LoadMode mode, int loadCount, boolean hasMore,
                     NewsRequestCallback listener, NewsListener resultHandler) {
        // Both loaders receive the same callback object. DefaultNewsProvider casts that callback
        // to RequestBuilder, so a caller of this load must also pass one.
        SourceState state = new SourceState(resultHandler);
        toutiaoLoader.load(tag, mode, loadCount, hasMore, listener, new ToutiaoListener(state));
        remoteLoader.load(tag, mode, loadCount, hasMore, listener, new RemoteListener(state));
    }

    /**
     * Alternates items from the two lists, and a null list counts as empty, so the result size is
     * the sum of both sizes. Example: first [R1,R2,R3] and second [T1] give R1,T1,R2,R3.
     */
    private List<NewsItem> mergeLists(List<NewsItem> firstList, List<NewsItem> secondList) {
        List<NewsItem> result = new ArrayList<NewsItem>();

        int c = 0;
        if (firstList != null) {
            c = firstList.size();
        }
        if (secondList != null) {
            c = Math.max(c, secondList.size());
        }

        for (int i = 0; i < c; i++) {
            if (firstList != null && i < firstList.size()) {
                result.add(firstList.get(i));
            }
            if (secondList != null && i < secondList.size()) {
                result.add(secondList.get(i));
            }
        }

        return result;
    }

    private void dispatchSuccess(SourceState state, String tag,
                                 List<NewsItem> items, int resultCount,
                                 long lastIndex, long maxIndex, NewsRequestTask.LoadMode loadMode,
                                 Date timestamp, boolean hasMore, boolean fromCache) {
        // Overwritten on every success, so only the most recent reply from either source is
        // replayed.
        state.pendingSuccess = new Runnable() {
            @Override
            public void run() {
                dispatchSuccess(state, tag, items, resultCount, lastIndex, maxIndex, loadMode,
                        timestamp, hasMore, fromCache);
            }
        };
        // The merged list passes the remote list first, so remote items take the even positions.
        // All other values, such as hasMore and lastIndex, come from whichever source reported
        // last, and requestTime is sent as -1.
        if (state.secondState != LoadState.NotLoaded && state.firstState != LoadState.NotLoaded) {
            // both loaded
            state.listener.onNewsLoaded(tag, mergeLists(state.secondList, state.firstList), resultCount,
                    lastIndex, maxIndex, -1, loadMode, timestamp, hasMore, fromCache);
        }
    }

    private void dispatchError(SourceState state, String tag, int errCode) {
        // Errors are forwarded only when both sources failed. The reported code is always the
        // remote source's code, whatever errCode was passed. When the other source had already
        // succeeded, its reply is forwarded now as the pair's result.
        if (state.secondState == LoadState.LoadError && state.firstState == LoadState.LoadError) {
            state.listener.onViewUpdate(tag, state.secondErrorCode);
        } else if (state.pendingSuccess != null) {
            // When the replay runs, the failed source is LoadError rather than NotLoaded, so the
            // gate passes. If that source never delivered a list, its null list is merged as
            // empty.
            state.pendingSuccess.run();
        }
    }

    private void dispatchList(SourceState state, List<NewsItem> items, String tag) {
        state.pendingSuccess = new Runnable() {
            @Override
            public void run() {
                dispatchList(state, items, tag);
            }
        };
        // If one source reports through onDbLoaded and the other through onNewsLoaded, the source
        // that reports second decides which listener callback receives the merge.
        if (state.secondState != LoadState.NotLoaded && state.firstState != LoadState.NotLoaded) {
            // both loaded
            state.listener.onDbLoaded(mergeLists(state.secondList, state.firstList), tag);
        }
    }
}
