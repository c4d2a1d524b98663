/*
 * List adapter for article comments: position 0 is a label row, followed by locally added pending
 * comments, then comments loaded page by page from the server. Reads through getCommentAt ask the
 * Paginator to preload, which calls onPageRequested. That picks the Toutiao or the regular fetch
 * depending on the host activity, and appends the visible comments when the callback returns.
 */
package com.evrovan.toptennews.comment.ui;

import android.app.Activity;
import android.content.Context;

import com.evrovan.toptennews.comment.CommentAdapter;
import com.evrovan.toptennews.comment.CommentList;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.comment.Paginator;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.detail.DetailCommentActivity;

public class CommentListAdapter extends com.evrovan.toptennews.comment.CommentListAdapter {
    private static final String TAG = CommentListAdapter.class.getSimpleName();

    /**
     * PAGE_SIZE is the count requested from the server each time; pageSizeLabel and firstPageIndex
     * configure the Paginator.
     */
    private static int PAGE_SIZE = 20;
    private static int pageSizeLabel = 5;
    private static int firstPageIndex = 1;
    private static int maxPages = 10;

    /**
     * Comments added locally through addPendingComment. They are counted and shown ahead of the
     * loaded ones, and only clear removes them.
     */
    private CommentList pendingComments = new CommentList();

    @Override
    public CommentList.CommentInfo getItem(int position) {
        return getCommentAt(position);
    }

    public CommentListAdapter(Context context, int resource) {
        super(context, resource);
        latestLabelText = "最新评论";
    }

    @Override
    protected void createPager() {
        // Pages are loaded on demand through checkPreload as getCommentAt reaches loaded
        // positions.
        pager = new Paginator(pageSizeLabel, firstPageIndex, new Paginator.PageRequestListener() {
            @Override
            public void onPageRequested(final int pageId, final CommentAdapter.PositionListener listener) {
                final Activity activity = (Activity) getContext();

                CommentLoginHelper.CommentListCallback callback = new CommentLoginHelper.CommentListCallback() {
                    @Override
                    public void onCommentsLoaded(String news_id, CommentList commentInfoCollection, int pageIndex) {
                        // Only visible comments are appended and counted. The next page id
                        // advances by one only when at least one comment was kept; for example,
                        // page 3 returning 20 hidden comments reports count 0 and keeps page id 3.
                        // onPageLoaded is called in every case, so the pager always learns the
                        // result.
                        int count = 0;
                        int nextPageId = pageId;
                        if (commentInfoCollection != null && commentInfoCollection.getCount() > 0) {
                            int idx = 0;
                            while (idx < commentInfoCollection.getCount()) {
                                final CommentList.CommentInfo commentInfo = commentInfoCollection.getComment(idx);
                                if (commentInfo.isVisible()) {
                                    commentList.insert(commentInfo, -1);
                                    count++;
                                }
                                idx++;
                            }
                            if (count > 0) {
                                nextPageId++;
                                notifyDataSetChanged();
                                resetPaging(true);
                            }
                        }
                        pager.onPageLoaded(count, nextPageId);

                        loaded = true;
                        // A first page (id 0 or 1) also resets the counters. The listener receives
                        // the number of comments actually added.
                        if (pageId <= 1) {
                            resetCounters();
                        }

                        if (listener != null) {
                            listener.onPositionSelected(count);
                        }
                    }
                };

                boolean isTTDetail = false;
                if (DetailCommentActivity.class.isInstance(activity)) {
                    DetailCommentActivity detailCommentActivity = (DetailCommentActivity) activity;
                    isTTDetail = detailCommentActivity.getDetailType() == DetailActivity.DetailType.TT;
                }
                // The Toutiao path passes pageId unchanged, plus the current loaded count, while
                // the regular path sends pageId + 1. In the TT case the activity is cast to
                // DetailActivity to get the thread and news ids.
                if (isTTDetail) {
                    DetailActivity detailActivity = (DetailActivity) activity;
                    long tid = detailActivity.getTid();
                    long nid = detailActivity.getNid();
                    SocialLoginLauncher.fetchToutiaoComments(activity, topicId, tid, nid, PAGE_SIZE, pageId, commentList.getCount(), 1, 0, callback);
                } else {
                    SocialLoginLauncher.fetchComments(activity, topicId, PAGE_SIZE, pageId + 1, 1, 0, callback);
                }
            }
        });
    }

    public void addPendingComment(CommentList.CommentInfo commentInfo) {
        // Passes index 0 of the pending list. This does not notify, so callers must refresh the
        // adapter themselves.
        pendingComments.insert(commentInfo, 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ItemType.LabelView.ordinal() : ItemType.CommentView.ordinal();
    }

    @Override
    public int getCount() {
        // One row for the label plus both lists; for example, 2 pending and 10 loaded give 1 + 10
        // + 2 = 13.
        return 1 + commentList.getCount() + pendingComments.getCount();
    }

    @Override
    public CommentList.CommentInfo getCommentAt(int index) {
        Logger2.d(TAG, String.format("Get comment : %d", index));
        CommentList.CommentInfo commentInfo = null;

        // Position 0 is the label; pending comments come before the loaded ones.
        int idx = index - 1;
        assert (idx >= 0);

        // Example: with 2 pending comments, position 2 maps to pending index 1 and position 4 to
        // loaded index 1. Only reads from the loaded list trigger checkPreload, using the index
        // into that list.
        if (idx < pendingComments.getCount()) {
            commentInfo = pendingComments.getComment(idx);
        } else {
            if (pendingComments.getCount() > 0) {
                idx -= pendingComments.getCount();
            }
            if (idx >= 0) {
                pager.checkPreload(idx);
                commentInfo = commentList.getComment(idx);
            }
        }

        return commentInfo;
    }

    @Override
    public void clear() {
        // Pending comments live only in this subclass, so they are cleared before the base reset.
        pendingComments.clearAll();
        super.clear();
    }
}
