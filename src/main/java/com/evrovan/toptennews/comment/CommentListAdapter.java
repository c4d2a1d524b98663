/*
 * Feeds a list view with a topic's comments in two sections: a hot section taken whole from
 * setTopic, and a latest section filled page by page through a Paginator. Row 0 is always a label;
 * when hot comments exist they follow it, then a second label, then the latest comments, and
 * getCount, getItemViewType, getCommentAt and getView all follow that layout. setTopic resets both
 * lists and asks the pager for page 0, whose callback fetches comments for the current topic,
 * appends new visible ones and reports the loaded page back to the pager. Replies for a topic that
 * is no longer current are dropped.
 */
package com.evrovan.toptennews.comment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.comment.Paginator.PageRequestListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.SkinBinder.SkinMode;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.util.HashSet;
import java.util.Set;

public class CommentListAdapter extends CommentAdapter {
    
    private static String TAG = CommentListAdapter.class.getSimpleName();
    
    /**
     * PAGE_SIZE also scales the pageIndex row offset in getCount and getCommentAt; the first page
     * size and index go to the Paginator.
     */
    private static int PAGE_SIZE = 50;
    private static int FIRST_PAGE_SIZE = 20;
    private static int FIRST_PAGE_INDEX = 1;

    private static int MAX_CACHED_PAGES = 10;
    
    
    protected String topicId;
    
    protected CommentList commentList;
    protected Paginator pager;

    /**
     * Number of pages counted as rows in front of the loaded latest comments; init sets it to 0.
     */
    private int pageIndex;

    private Set<Long> seenIds;
    private CommentList hotList;
    private int totalCount2;

    /**
     * Row kinds by ordinal; TypeCount comes last, so its ordinal equals the number of real kinds,
     * 2.
     */
    public enum ItemType {
        CommentView,
        LabelView,
        TypeCount,
    }

    /**
     * Becomes true once any page reply for the current topic has been handled, even an empty or
     * failed one.
     */
    protected boolean loaded = false;

    protected String hotLabelText = "热门评论";
    protected String latestLabelText = "最新评论";

    /**
     * Same lookup as getCommentAt, so label rows do not yield a comment; for the second label the
     * index goes negative and the result is null.
     */
    @Override
    public CommentList.CommentInfo getItem(int position) {
        return getCommentAt(position);
    }

    public CommentListAdapter(Context context, int resource) {
        super(context, resource);
        init();
    }

    /**
     * The pager calls onPageRequested with a zero-based page, and the request sends page + 1. The
     * topic is captured here, so a reply that arrives after setTopic switched topics is ignored.
     */
    protected void createPager() {
        pager = new Paginator(FIRST_PAGE_SIZE, FIRST_PAGE_INDEX, new PageRequestListener() {
            @Override
            public void onPageRequested(final int page, final PositionListener callback) {
                final String requestedTopicId = topicId;
                SocialLoginLauncher.fetchComments((Activity)getContext(), topicId, PAGE_SIZE, page + 1, 1, 0, new CommentLoginHelper.CommentListCallback() {
                    @Override
                    public void onCommentsLoaded(final String topicId, final CommentList list, final int errorCode) {
                        if (!TextUtils.equals(requestedTopicId, CommentListAdapter.this.topicId)) {
                            return;
                        }
                        // prevCount counts only comments actually appended: hidden ones (status
                        // not 0) and ids already present are skipped. For example, 50 returned, 2
                        // hidden and 3 already present gives 45.
                        int prevCount = 0;
                        int loadedPage = page;
                        if (list != null && list.getCount() > 0) {
                            prevCount = 0;
                            int index = 0;
                            while (index < list.getCount()) {
                                final CommentList.CommentInfo comment = list.getComment(index);
                                if (comment.isVisible() && !commentList.contains(comment)) {
                                    commentList.insert(comment, -1);
                                    prevCount++;
                                }
                                ++index;
                            }
                            // The page number advances only when something was added; an empty,
                            // failed or fully duplicate page goes to the pager with the requested
                            // page unchanged and a count of 0.
                            if (prevCount > 0) {
                                loadedPage++;
                                notifyDataSetChanged();
                                resetPaging(true);
                            }
                        }
                        pager.onPageLoaded(prevCount, loadedPage);
                        loaded = true;
                        // page <= 1 covers page 0, which setTopic requests, and the page after it.
                        if (page <= 1) {
                            resetCounters();
                        }
                        // The caller's listener learns how many rows were appended.
                        if (callback != null) {
                            callback.onPositionSelected(prevCount);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates empty lists and a new pager; the constructor calls it.
     */
    public void init() {
        this.pageIndex = 0;
        this.commentList = new CommentList();
        this.seenIds = new HashSet<Long>();
        this.hotList = new CommentList();
        this.resetCounters();
        this.createPager();
    }

    /**
     * topicId is set before the request so the pager callback captures the new topic. hotComments
     * must not be null because insertAll reads its entries; they are copied into the adapter's own
     * list, so later changes to hotComments do not show here. totalCount is only stored.
     */
    public void setTopic(final String topicId, final int totalCount, final CommentList hotComments, final PositionListener callback) {
        this.topicId = topicId;
        this.totalCount2 = totalCount;
        this.commentList.clearAll();
        this.hotList.clearAll();
        this.hotList.insertAll(hotComments, -1);
        this.notifyDataSetChanged();
        this.resetCounters();
        this.pager.requestPage(0, callback);
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.TypeCount.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Labels sit at 0 and, only when hot comments exist, at hotCount + 1; with 3 hot comments
        // those are rows 0 and 4.
        if (position == 0 || (hotList.getCount() > 0 && position == hotList.getCount() + 1)) {
            return ItemType.LabelView.ordinal();
        }
        return ItemType.CommentView.ordinal();
    }
    
    /**
     * Rows 1..hotCount index the hot list; for later rows the second label and pageIndex *
     * PAGE_SIZE rows are subtracted. With 3 hot comments and pageIndex 0, row 5 becomes 4, then 4
     * - 4 = 0, the first latest comment. Rows that land before or past the loaded comments give
     * null.
     */
    public CommentList.CommentInfo getCommentAt(final int position) {
        int pos = position - 1;

        assert pos >= 0;
        
        CommentList.CommentInfo comment = null;

        if (pos < hotList.getCount()) {
            comment = hotList.getComment(pos);
        } else {
            if (hotList.getCount() > 0) {
              pos -= (hotList.getCount() + 1);
            }
            pos -= (pageIndex * PAGE_SIZE);
            if (pos >= 0) {
                // Each lookup into the loaded list lets the pager decide whether to fetch the next
                // page ahead of the scroll position.
                pager.checkPreload(pos);
                comment = commentList.getComment(pos);
            }
        }
        return comment;
    }
    
    @Override
    public int getCount() {
        // One label, or two with hot comments, plus offset, loaded and hot rows; 3 hot and 5
        // loaded with pageIndex 0 gives 2 + 0 + 5 + 3 = 10.
        return (hotList.getCount() > 0 ? 2 : 1) + pageIndex * PAGE_SIZE + commentList.getCount() + hotList.getCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // Label rows cannot be clicked, which is why areAllItemsEnabled returns false.
        return getItemViewType(position) != ItemType.LabelView.ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View result = null;
        if (position == 0 || (hotList.getCount() > 0 && position == hotList.getCount() + 1)) {
            // A recycled view is reused only if it was built as a label; anything else is dropped
            // and a new label inflated.
            if (convertView != null) {
                Object holder = convertView.getTag(R.id.view_holder);
                if (holder != null && holder instanceof LabelViewHolder) {
                    result = convertView;
                } else {
                    result = null;
                }
            }
            if (result == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                result = inflater.inflate(R.layout.comment_label, null);
                SkinBinder.applyTagStringTree(result);

                LabelViewHolder holder = new LabelViewHolder();
                holder.labelText = (TextView) result.findViewById(R.id.label_text);
                holder.labelIcon = result.findViewById(R.id.label_icon);
                result.setTag(R.id.view_holder, holder);
                // The skin mode at creation is stored on the view so that a later mode change can
                // be detected below.
                result.setTag(R.id.use_skin, SkinBinder.getMode());

                if (SkinBinder.getMode() == SkinMode.NIGHT_MODE) {
                    ScreenUtils.setAlpha(holder.labelIcon, 0.5f);
                }
            }
            
            LabelViewHolder holder = (LabelViewHolder) result.getTag(R.id.view_holder);
            // Position 0 reads latest when there is no hot section; otherwise it reads hot, and
            // row hotCount + 1 reads latest.
            if (position == 0 && hotList.getCount() == 0 || (position == hotList.getCount() + 1)) {
                holder.labelText.setText(latestLabelText);
                holder.labelIcon.setBackgroundColor(getContext().getResources().getColor(R.color.comment_label_recent_color));
            } else {
                holder.labelText.setText(hotLabelText);
                holder.labelIcon.setBackgroundColor(getContext().getResources().getColor(R.color.comment_label_hot_color));
            }

            SkinMode currentSkinMode = SkinBinder.getMode();
            // A reused label built under another skin mode is re-skinned, and its icon alpha is
            // set to 0.5 for night mode and 1 otherwise.
            if (currentSkinMode != (SkinMode)result.getTag(R.id.use_skin)) {
                result.setTag(R.id.use_skin, currentSkinMode);
                SkinBinder.reapplySkin(result);

                ScreenUtils.setAlpha(holder.labelIcon, currentSkinMode == SkinMode.NIGHT_MODE? 0.5f: 1f);
            }

        } else {
            final CommentList.CommentInfo comment = getCommentAt(position);
            if (comment != null) {
                // bindView builds or reuses the comment row; only the divider is adjusted here.
                result = bindView(comment, convertView, topicId, R.layout.comment_list_item, true);
                Object holder = result.getTag(R.id.view_holder);
                if (holder != null 
                    && holder instanceof CommentViewHolder
                    && ((CommentViewHolder)holder).dividerView != null) {
                    View dividerView = ((CommentViewHolder)holder).dividerView;
                    MarginLayoutParams mlp = (MarginLayoutParams) ((CommentViewHolder)holder).dividerView.getLayoutParams();
                    // The last row shows no divider. The row at hotCount, which is the last hot
                    // comment, gets a taller full-width divider to separate the sections, and any
                    // other row gets the normal inset divider. Both of those branches set the
                    // divider visible again when a row is reused.
                    if (position == getCount()-1) {
                        ((CommentViewHolder)holder).dividerView.setVisibility(View.GONE);
                    } else if (position == hotList.getCount()) {
                        mlp.leftMargin = 0;
                        mlp.rightMargin = 0;
                        mlp.height = getContext().getResources().getDimensionPixelSize(R.dimen.divider_bigger_height);
                        dividerView.setVisibility(View.VISIBLE);
                        dividerView.setBackgroundColor(getContext().getResources().getColor(R.color.divider_bigger_color));
                    } else {
                        mlp.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.comment_list_item_divider_margin_left);
                        mlp.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.comment_list_item_padding);
                        mlp.height = getContext().getResources().getDimensionPixelSize(R.dimen.comment_divider_normal_height);
                        dividerView.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.skin_color_COLOR_CONTENT_SPLIT));
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    
                }
            } else {
                // Rows without a loaded comment get a freshly inflated placeholder each time,
                // never a recycled view.
                LayoutInflater inflater = LayoutInflater.from(getContext());
                result = inflater.inflate(R.layout.comment_list_item_empty, null);
                SkinBinder.applyTagStringTree(result);
            }
        }
        assert(result != null);
        return result;
    }
    
    @Override
    public void clear() {
        // Empties both lists, the seen-id set and the pager before the base class clears its own
        // state.
        this.hotList.clearAll();
        this.commentList.clearAll();
        this.seenIds.clear();
        this.pager.reset();
        super.clear();
    }

    private static class LabelViewHolder {
        TextView labelText;
        View labelIcon;
    }

}
