package com.evrovan.toptennews.comment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

/**
 * Reply page list: row 0 is the comment being answered, the replies to it follow. Replies are
 * paged in through a Paginator as rows are read; ids already shown are skipped.
 */
public class ReplyListAdapter extends CommentAdapter {

    private static final int PAGE_SIZE = 30;
    private static final int PRELOAD_DISTANCE = 10;
    private static final int FIRST_PAGE_INDEX = 1;

    private String topicId;
    private CommentList.CommentInfo parentComment;
    private final CommentList replies = new CommentList();
    private final Paginator pager;

    public ReplyListAdapter(Context context, int resource) {
        super(context, resource);
        pager = new Paginator(PRELOAD_DISTANCE, FIRST_PAGE_INDEX, new Paginator.PageRequestListener() {
            @Override
            public void onPageRequested(final int page, final PositionListener listener) {
                final long parentId = parentComment == null ? 0L : parentComment.getId();
                SocialLoginLauncher.fetchReplies((Activity) getContext(), topicId, parentId, page + 1, PAGE_SIZE,
                        new CommentLoginHelper.CommentListCallback() {
                            @Override
                            public void onCommentsLoaded(String sid, CommentList list, int pageNo) {
                                int added = 0;
                                int nextPage = page;
                                if (list != null) {
                                    for (int i = 0; i < list.getCount(); i++) {
                                        CommentList.CommentInfo reply = list.getComment(i);
                                        if (reply != null && reply.isVisible() && !replies.contains(reply)) {
                                            replies.insert(reply, -1);
                                            added++;
                                        }
                                    }
                                }
                                if (added > 0) {
                                    nextPage++;
                                    notifyDataSetChanged();
                                }
                                pager.onPageLoaded(added, nextPage);
                                if (listener != null) {
                                    listener.onPositionSelected(added);
                                }
                            }
                        });
            }
        });
    }

    public void initComments(String topicId, CommentList.CommentInfo comment) {
        this.topicId = topicId;
        this.parentComment = comment;
        replies.clearAll();
        pager.reset();
        notifyDataSetChanged();
    }

    public void requestFirstPage() {
        pager.requestPage(0, null);
    }

    /**
     * Drops the loaded replies and loads them again from the first page, e.g. after a reply was
     * posted.
     */
    public void refresh() {
        replies.clearAll();
        notifyDataSetChanged();
        requestFirstPage();
    }

    @Override
    public int getCount() {
        return (parentComment != null ? 1 : 0) + replies.getCount();
    }

    @Override
    public CommentList.CommentInfo getItem(int position) {
        if (parentComment != null) {
            if (position == 0) {
                return parentComment;
            }
            position--;
        }
        pager.checkPreload(position);
        return replies.getComment(position);
    }

    @Override
    public long getItemId(int position) {
        CommentList.CommentInfo comment = getItem(position);
        return comment == null ? -1L : comment.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentList.CommentInfo comment = getItem(position);
        if (comment == null) {
            View empty = LayoutInflater.from(getContext()).inflate(R.layout.comment_list_item_empty, null);
            SkinBinder.applyTagStringTree(empty);
            return empty;
        }
        // Replies cannot be answered again from this page, so rows are bound without reply clicks.
        return bindView(comment, convertView, topicId, R.layout.comment_list_item, false);
    }
}
