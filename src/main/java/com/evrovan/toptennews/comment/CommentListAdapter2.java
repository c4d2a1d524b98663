/*
 * Shows a list of comments, each with the title of the news item it shares, and opens that news in
 * a web view on tap. init must be called before anything else. It creates the seen-id set and a
 * Paginator whose page requests go to loadComments. Every item access goes through getComment,
 * which passes the position to the paginator's preload check. loadComments fetches a page via
 * SocialLoginLauncher, appends the new comments, and reports the result back to the paginator.
 */
package com.evrovan.toptennews.comment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.view.StateTextView;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.detail.web.WebLauncher;
import com.evrovan.toptennews.recycle.RecycleNewsManager;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.util.HashSet;
import java.util.Set;

public class CommentListAdapter2 extends ArrayAdapter{

    /**
     * Ids of comments already added; filters out any comment that an earlier page already
     * supplied.
     */
    Set<Long> shownIds;
    Paginator loader;

    /**
     * Routed through getComment so that every item lookup, including the list view's own, also
     * runs the paginator's preload check.
     */
    @Override
    public Object getItem(int position) {
        return getComment(position);
    }


    public CommentListAdapter2(Context context, int resource) {
        super(context, resource);
    }

    public void init() {
        shownIds = new HashSet<>();
        loader = new Paginator(20, 1, new Paginator.PageRequestListener() {
            @Override
            public void onPageRequested(int page, CommentAdapter.PositionListener listener) {
                loadComments(page);
            }
        });
    }

    /**
     * Requires init. Asks the paginator for page 0, which reaches loadComments through the
     * listener set in init.
     */
    public void addComment(final CommentAdapter.PositionListener positionListener) {
        loader.requestPage(0, positionListener);
    }



    public CommentList.CommentInfo getComment(final int position) {
        final CommentList.CommentInfo item = (CommentList.CommentInfo) super.getItem(position);
        loader.checkPreload(position);
        return item;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * A recycled row reuses the holder stored in its tag; a new row, or one without a holder, gets
     * a fresh holder. The bound comment is stored as a view tag, so the click handler reads the
     * comment from the tapped view rather than capturing the position.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.commented_news_list_item, null);
        }
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (StateTextView) view.findViewById(R.id.news_title);
            viewHolder.contentView = (TextView) view.findViewById(R.id.comment_content);
            viewHolder.nickView = (TextView) view.findViewById(R.id.user_nick);
            viewHolder.timeView = (TextView) view.findViewById(R.id.comment_time);
            viewHolder.iconView = (SimpleDraweeView) view.findViewById(R.id.user_icon);
            viewHolder.titleView.setRead(false);
            view.setTag(R.id.view_holder, viewHolder);
        }
        final CommentList.CommentInfo comment = getComment(position);
        final NewsItem shareInfo = comment.getShareInfo();
        if (shareInfo != null) {
            // A news URL that RecycleNewsManager reports as recycled makes the row invalid: a
            // fixed placeholder replaces the title, and the row gets no launch listener.
            final boolean isValid = !RecycleNewsManager.getInstance().isRecycled(shareInfo.url, false);
            if (!isValid) {
                viewHolder.titleView.setText("文章已删除");
            } else {
                viewHolder.titleView.setText(shareInfo.title);
            }
            if (viewHolder.titleView instanceof FontConfigListener) {
                ((FontConfigListener)viewHolder.titleView).getAndSizeFontSize();
            }
            viewHolder.contentView.setText(comment.getCommentContent());
            if (viewHolder.contentView instanceof FontConfigListener) {
                ((FontConfigListener)viewHolder.contentView).getAndSizeFontSize();
            }
            viewHolder.nickView.setText(comment.getUserName());
            // Creation time in milliseconds, formatted relative to now by ScreenUtils.
            viewHolder.timeView.setText(ScreenUtils.timeAgo(comment.getCreateTime().getTime()));
            viewHolder.iconView.setImageURI(Uri.parse(comment.getProfileImageUrl()));
            view.setTag(R.id.comment_info, comment);
            if (!isValid) {
                view.setClickable(false);
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the comment back from the tag set during binding, so a recycled
                        // row opens the news it currently shows.
                        final CommentList.CommentInfo comment = (CommentList.CommentInfo) v.getTag(R.id.comment_info);
                        final NewsItem news = comment.getShareInfo();
                        new WebLauncher()
                                .setUrl(news.url)
                                .setTitle("我评论过的新闻")
                                .setSubject(news.title)
                                .setSourceId(news.sourceId)
                                .launch(getContext());
                    }
                });
            }
        }
        // Runs on every bind, including recycled rows and rows without share info.
        SkinBinder.applyTagStringTree(view);
        return view;
    }

    /**
     * Needs an Activity as the adapter's context and fetches 50 comments per page. Comments
     * already shown, or missing share info, a title or a URL, are skipped. The paginator hears
     * back only if at least one comment was added. For example, page 2 returning 50 items with 48
     * new adds 48 and reports (50, 3), while a page of only duplicates or an empty page reports
     * nothing.
     */
    public void loadComments(final int page) {
        SocialLoginLauncher.fetchList((Activity) getContext(), page, 50, new CommentLoginHelper.CommentListCallback() {
            @Override
            public void onCommentsLoaded(String sid, CommentList commentList, int pageNo) {
                int fetchedCount = 0;
                int addedCount = 0;
                int pageNext = page;
                if (commentList != null && commentList.getCount() > 0) {
                    fetchedCount = commentList.getCount();
                    pageNext ++;
                    for (int i = 0; i < fetchedCount ; i++) {
                        final CommentList.CommentInfo comment = commentList.getComment(i);
                        if (!shownIds.contains(comment.getId())) {
                            final NewsItem shareInfo = comment.getShareInfo();
                            if (shareInfo == null || TextUtils.isEmpty(shareInfo.title) || TextUtils.isEmpty(shareInfo.url)) {
                                continue;
                            }
                            shownIds.add(comment.getId());
                            CommentListAdapter2.this.add(comment);
                            ++addedCount;
                        }
                    }
                }
                if (addedCount > 0) {
                    CommentListAdapter2.this.notifyDataSetChanged();
                    loader.onPageLoaded(fetchedCount, pageNext);
                }
            }
        });
    }

    /**
     * Cached child views, stored under the view_holder tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        StateTextView titleView;
        TextView contentView;
        SimpleDraweeView iconView;
        TextView nickView;
        TextView timeView;
    }
}
