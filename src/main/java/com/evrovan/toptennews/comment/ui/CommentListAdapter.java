package com.evrovan.toptennews.comment.ui;

import android.app.Activity;
import android.content.Context;

import com.evrovan.toptennews.comment.CommentBaseAdapter;
import com.evrovan.toptennews.comment.CommentCollection;
import com.evrovan.toptennews.comment.CommentLoader;
import com.evrovan.toptennews.comment.CommentLoginHelper;
import com.evrovan.toptennews.comment.CommentPageLoader;
import com.evrovan.toptennews.comment.SocialLoginLauncher;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.detail.DetailActivity;
import com.evrovan.toptennews.detail.DetailCommentActivity;

/**
 * List layout: position 0 is the label, then locally added pending comments (newest first), then
 * server-loaded comments.
 */
public class CommentListAdapter extends CommentBaseAdapter {
    private static final String TAG = CommentListAdapter.class.getSimpleName();

    private static int PAGE_SIZE = 20;
    private static int pageSizeLabel = 5;
    private static int firstPageIndex = 1;
    private static int maxPages = 10;

    private CommentCollection pendingComments = new CommentCollection();

    @Override
    public Object getItem(int position) {
        return getCommentAt(position);
    }

    public CommentListAdapter(Context context, int newsId) {
        super(context, newsId);
        labelText = "最新评论";
    }

    @Override
    protected void createPageLoader() {
        // Pages are loaded on demand through checkLoadMore as getCommentAt reaches loaded
        // positions.
        pageLoader = new CommentPageLoader(pageSizeLabel, firstPageIndex, new CommentPageLoader.PageRequester() {
            @Override
            public void requestPage(final int pageId, final CommentLoader.LoadListener listener) {
                final Activity activity = (Activity) getContext();

                CommentLoginHelper.CommentListCallback callback = new CommentLoginHelper.CommentListCallback() {
                    @Override
                    public void onCommentsLoaded(String news_id, CommentCollection commentInfoCollection, int pageIndex) {
                        int count = 0;
                        // The page id advances only when at least one valid comment arrived, so an
                        // empty or all-invalid page requests the same page again.
                        int nextPageId = pageId;
                        if (commentInfoCollection != null && commentInfoCollection.getCount() > 0) {
                            int idx = 0;
                            while (idx < commentInfoCollection.getCount()) {
                                final CommentCollection.CommentInfo commentInfo = commentInfoCollection.getComment(idx);
                                if (commentInfo.isValid()) {
                                    // Invalid entries are dropped, so count can be smaller than
                                    // the server page size.
                                    comments.addComment(commentInfo, -1);
                                    count++;
                                }
                                idx++;
                            }
                            if (count > 0) {
                                nextPageId++;
                                notifyDataSetChanged();
                                setHasComments(true);
                            }
                        }
                        pageLoader.onPageLoaded(count, nextPageId);

                        loaded = true;
                        // Any page id of 1 or less counts as the first page.
                        if (pageId <= 1) {
                            onFirstPageLoaded();
                        }

                        if (listener != null) {
                            listener.onLoaded(count);
                        }
                    }
                };

                boolean isTTDetail = false;
                if (DetailCommentActivity.class.isInstance(activity)) {
                    DetailCommentActivity detailCommentActivity = (DetailCommentActivity) activity;
                    isTTDetail = detailCommentActivity.getDetailType() == DetailActivity.DetailType.TT;
                }
                if (isTTDetail) {
                    DetailActivity detailActivity = (DetailActivity) activity;
                    long tid = detailActivity.getTid();
                    long nid = detailActivity.getNid();
                    // The TT path sends the zero-based pageId plus the current loaded count; the
                    // other path sends pageId + 1.
                    SocialLoginLauncher.loadTTComments(activity, newsId, tid, nid, PAGE_SIZE, pageId, comments.getCount(), 1, 0, callback);
                } else {
                    SocialLoginLauncher.loadComments(activity, newsId, PAGE_SIZE, pageId + 1, 1, 0, callback);
                }
            }
        });
    }

    public void addPendingComment(CommentCollection.CommentInfo commentInfo) {
        // Inserted at index 0 so the newest pending comment is listed first.
        pendingComments.addComment(commentInfo, 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ItemViewType.LabelView.ordinal() : ItemViewType.CommentView.ordinal();
    }

    @Override
    public int getCount() {
        // One extra row for the label at position 0.
        return 1 + comments.getCount() + pendingComments.getCount();
    }

    @Override
    public CommentCollection.CommentInfo getCommentAt(int index) {
        Logger2.d(TAG, String.format("Get comment : %d", index));
        CommentCollection.CommentInfo commentInfo = null;

        // Position 0 is the label; pending comments come before the loaded ones.
        int idx = index - 1;
        assert (idx >= 0);

        if (idx < pendingComments.getCount()) {
            commentInfo = pendingComments.getComment(idx);
        } else {
            // Maps a list position past the pending block to a loaded-comment index; for example
            // with 2 pending, position 5 gives idx 4, then 2.
            if (pendingComments.getCount() > 0) {
                idx -= pendingComments.getCount();
            }
            if (idx >= 0) {
                // Reading a loaded position may trigger the next page request.
                pageLoader.checkLoadMore(idx);
                commentInfo = comments.getComment(idx);
            }
        }

        return commentInfo;
    }

    @Override
    public void onCommentsResult(String resultsType, int resultsTime, CommentCollection commentResult, CommentLoader.LoadListener listener) {
        super.onCommentsResult(resultsType, resultsTime, commentResult, listener);
    }

    @Override
    public void clear() {
        pendingComments.clearAll();
        super.clear();
    }
}
