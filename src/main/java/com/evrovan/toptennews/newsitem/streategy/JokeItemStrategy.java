/*
 * Builds and fills joke rows with text, a group of pictures, an approve control, a reply counter
 * and the publisher name. createView inflates the layout, lets the base class attach a JokeHolder
 * and points the row, each picture and the comment area at the same like listener. bindView then
 * reads that holder back from the view tag and copies the article's fields into it.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.ui.viewgroup.ApproveView;
import com.evrovan.toptennews.comment.ui.CommentBtnAreaLayout;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.newslist.NewsListAdapter;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;

public class JokeItemStrategy extends BaseItemStrategy {

    public static class JokeHolder extends ItemViewHolder {
        public JokePicsViewGroup picsView;
        public ApproveView approveView;
        public CommentBtnAreaLayout commentArea;
    }

    private static final String TAG = JokeItemStrategy.class.getSimpleName();

    @Override
    public ItemViewHolder createHolder() {
        return new JokeHolder();
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        View view = LayoutInflater.from(activity).inflate(R.layout.joke_list_item, null);

        // The cast requires attachHolder to return a JokeHolder; createHolder is overridden to
        // build one.
        JokeHolder holder = (JokeHolder) attachHolder(view, item, wrapperType, clickProvider);
        holder.picsView = (JokePicsViewGroup) view.findViewById(R.id.joke_item_pics);
        holder.approveView = (ApproveView)view.findViewById(R.id.approve_erea);
        holder.commentArea = (CommentBtnAreaLayout)view.findViewById(R.id.comment_area);

        View.OnClickListener listener = (clickProvider == null ? null : clickProvider.getLikeClickListener());
        view.setOnClickListener(listener);

        // Every picture slot gets the row's listener and is initialised with its own index, 0 for
        // the first child.
        for (int i = 0; i < holder.picsView.getChildCount(); ++i) {
            JokeOnePicFrameLayout child = (JokeOnePicFrameLayout) holder.picsView.getChildAt(i);
            if (child != null) {
                child.setOnClickListener(listener);
                child.init(i);
            }
        }

        holder.commentArea.setOnClickListener(listener);

        // A null provider leaves the approve control with no state callback.
        ApproveView.ApproveState approveListener = (clickProvider == null ? null : clickProvider.getApproveState());
        holder.approveView.setApproveCheckedListener(approveListener);

        return view;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean isCtrOpen, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource dataSource, Object[] objects) {
        Logger2.d(TAG, String.format("Create Joke View : %s", item.title));
        // Joke rows are assumed to carry ArticleItem data; any other NewsItem fails this cast.
        ArticleItem itemArticle = (ArticleItem) item;
        JokeHolder holder = (JokeHolder) view.getTag(R.id.view_holder);
        String content = itemArticle.getContent();
        // An article with no body falls back to its title; if both are empty the text view is
        // hidden rather than left as a blank line.
        if (TextUtils.isEmpty(content)) {
            content = itemArticle.title;
        }
        holder.stateText.setText(content);
        if (TextUtils.isEmpty(content)) {
            holder.stateText.setVisibility(View.GONE);
        } else {
            holder.stateText.setVisibility(View.VISIBLE);
        }
        holder.picsView.setPics(itemArticle);
        holder.approveView.setApprovedState(itemArticle.isCommentable(), itemArticle.getApprovedCnt());
        // The approve view may settle on a count different from the one passed in, so the item is
        // updated to match what is shown: item 10 and view 11 leaves the item at 11.
        if (holder.approveView.getApprovedCnt() != itemArticle.getApprovedCnt())
            itemArticle.setApprovedCnt(holder.approveView.getApprovedCnt());
        holder.infoBar.titleView.setText(itemArticle.publisher);
        holder.commentArea.setReplyCount(itemArticle.commentCount, false);
        applyReadState(holder.stateText, item.topped);
    }
}
