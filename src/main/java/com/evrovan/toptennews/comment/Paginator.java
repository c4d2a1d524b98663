package com.evrovan.toptennews.comment;

/**
 * Pages a comment list in on demand. The adapter asks for a page through requestPage, reports
 * what arrived through onPageLoaded, and calls checkPreload for every row it reads, so the next
 * page is requested once reading comes within preloadDistance rows of the loaded end.
 */
public class Paginator {

    public interface PageRequestListener {
        void onPageRequested(int page, CommentAdapter.PositionListener listener);
    }

    private final int preloadDistance;
    private final int firstPageIndex;
    private final PageRequestListener requestListener;

    private int nextPage;
    private int loadedCount;
    private boolean loading;
    private boolean exhausted;

    public Paginator(int preloadDistance, int firstPageIndex, PageRequestListener listener) {
        this.preloadDistance = preloadDistance;
        this.firstPageIndex = firstPageIndex;
        this.requestListener = listener;
        reset();
    }

    /**
     * A page before firstPageIndex starts the list over, so counts from an earlier list are
     * dropped.
     */
    public void requestPage(int page, CommentAdapter.PositionListener listener) {
        if (page < firstPageIndex) {
            reset();
        }
        loading = true;
        requestListener.onPageRequested(page, listener);
    }

    /**
     * A page that added nothing ends the paging; nextPage is the page to ask for next.
     */
    public void onPageLoaded(int count, int nextPage) {
        loading = false;
        this.nextPage = nextPage;
        if (count > 0) {
            loadedCount += count;
        } else {
            exhausted = true;
        }
    }

    public void checkPreload(int position) {
        if (!loading && !exhausted && loadedCount > 0 && position >= loadedCount - preloadDistance) {
            requestPage(nextPage, null);
        }
    }

    public void reset() {
        nextPage = firstPageIndex;
        loadedCount = 0;
        loading = false;
        exhausted = false;
    }
}
