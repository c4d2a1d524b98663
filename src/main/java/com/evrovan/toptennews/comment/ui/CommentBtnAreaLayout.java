/*
 * Shows a reply count next to a reply icon and highlights both with one flag; the two children are
 * looked up once, after inflation.
 */
package com.evrovan.toptennews.comment.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.common.ui.view.HighLightStateImageButton;
import com.evrovan.toptennews.common.ui.view.HighLightableTextView;

public class CommentBtnAreaLayout extends LinearLayout {

    private HighLightStateImageButton replyIconButton;
    private HighLightableTextView replyCountView;

    public CommentBtnAreaLayout(Context context) {
        super(context);
    }

    public CommentBtnAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentBtnAreaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        replyIconButton = (HighLightStateImageButton) findViewById(R.id.comment_reply_icon);
        replyCountView = (HighLightableTextView) findViewById(R.id.comment_reply_count);
    }

    /**
     * Does nothing until onFinishInflate has found the count view. The count is formatted by
     * NewsItem.formatCount with a null second argument, and the single flag sets the highlight of
     * both the text and the icon. The icon is assumed present whenever the count view is.
     */
    public void setReplyCount(long count, boolean isHightlight) {
        if (replyCountView != null) {
            replyCountView.setText(NewsItem.formatCount(count, null));
            replyCountView.setHighLighted(isHightlight);
            replyIconButton.setHighLighted(isHightlight);
        }
    }
}
