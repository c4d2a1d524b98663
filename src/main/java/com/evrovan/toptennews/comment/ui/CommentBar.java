/*
 * Bottom action bar for an article comment screen that wires share, WeChat share, compose and
 * favorite buttons to a StateCallback and tints their icons white in black mode. bindActions must
 * run first, because it caches the compose text view and installs the listeners. Click handlers
 * fetch the NewsItem from the hosting DetailCommentActivity at click time, and they do nothing
 * when the host is another context or the item is null. Favorite state is read from ApiConfig and
 * mirrored into the fav button by setAlreadyFav.
 */
package com.evrovan.toptennews.comment.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.StateCallback;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.view.HighLightStateImageButton;
import com.evrovan.toptennews.common.ui.view.StateImageButton;
import com.evrovan.toptennews.common.ui.viewgroup.BlackableLinearLayout;
import com.evrovan.toptennews.detail.DetailCommentActivity;
import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.stats.PbiReporter;

public class CommentBar extends BlackableLinearLayout {

    /**
     * Each id must resolve to a StateImageButton, or the cast in applyBlackFilter fails.
     */
    private static final int shareButtonIds[] = {R.id.btn_jump_to_comment, R.id.compose_btn, R.id.share_btn, R.id.wechat_share_btn};
    private StateCallback actionListener;
    private TextView composeTextView;

    public CommentBar(Context context) {
        super(context);
    }

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommentBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int[] getChildBlackable() {
        return new int[]{R.id.btn_compose};
    }

    @Override
    public void setInBlack(boolean isInBlack) {
        // The old state is read before delegating, so the filters are reapplied only when the mode
        // actually changes.
        boolean oldState = getInBlack();
        super.setInBlack(isInBlack);

        if (oldState != getInBlack()) {
            applyBlackFilter();
        }
    }

    /**
     * Requires bindActions to have run first, since composeTextView is assigned there. Null or
     * empty text shows the default string resource instead.
     */
    public void setComposeText(String text) {
        if (text == null || text.isEmpty()) {
            composeTextView.setText(getContext().getResources().getText(R.string.cmt_btn_text));
        } else {
            composeTextView.setText(text);
        }
    }

    /**
     * Acts only in black mode: every icon in shareButtonIds turns white. The favorite button also
     * turns white unless it is highlighted, in which case its filter is cleared instead.
     */
    public void applyBlackFilter() {
        for (int i : shareButtonIds) {
            StateImageButton btn = (StateImageButton) findViewById(i);
            if (getInBlack()) {
                btn.setColorFilter(Color.WHITE);
            }
        }
        HighLightStateImageButton btn = (HighLightStateImageButton) findViewById(R.id.fav_btn);
        if (getInBlack()) {
            if (btn.isHighLighted()) {
                btn.clearColorFilter();
            } else {
                btn.setColorFilter(Color.WHITE);
            }
        }
    }

    public void bindActions(StateCallback callback, boolean favInited) {
        actionListener = callback;

        composeTextView = (TextView) findViewById(R.id.btn_compose_text);
        // This item is read once, only to set the initial favorite highlight. The listeners below
        // re-read the item from the activity on each click.
        NewsItem tempNewsItem = null;
        if (getContext() instanceof DetailCommentActivity) {
            tempNewsItem = ((DetailCommentActivity) getContext()).getNewsItem();
        }
        final NewsItem newsItem = tempNewsItem;
        // Share sends the item with code 1 to onItemChanged. The WeChat button below instead uses
        // onItemRangeChanged with the WeChat button id and 2.
        findViewById(R.id.share_btn_wapper).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                NewsItem tempNewsItem = null;
                if (getContext() instanceof DetailCommentActivity) {
                    tempNewsItem = ((DetailCommentActivity) getContext()).getNewsItem();
                }
                if (actionListener != null && tempNewsItem != null) {
                    actionListener.onItemChanged(tempNewsItem, 1);
                }
            }
        });

        findViewById(R.id.wechat_share_btn).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                NewsItem tempNewsItem = null;
                if (getContext() instanceof DetailCommentActivity) {
                    tempNewsItem = ((DetailCommentActivity) getContext()).getNewsItem();
                }
                if (actionListener != null && tempNewsItem != null) {
                    actionListener.onItemRangeChanged(tempNewsItem, R.id.btn_weixinpengyou, 2);
                }
            }
        });

        findViewById(R.id.btn_compose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onHide();
                }
            }
        });

        if (newsItem != null) {
            setAlreadyFav(ApiConfig.getInstance().isFavorite(newsItem));
        }
        findViewById(R.id.fav_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItem tempNewsItem = null;
                if (getContext() instanceof DetailCommentActivity) {
                    tempNewsItem = ((DetailCommentActivity) getContext()).getNewsItem();
                }
                if (tempNewsItem != null && actionListener != null) {
                    // Toggle: the stored state is negated and sent to both setExpanded and
                    // PbiReporter, then shown on the button; for example, an unsaved article sends
                    // true and lights the button. ApiConfig is not written here, so the next click
                    // reads whatever the callback stored.
                    boolean isFav = ApiConfig.getInstance().isFavorite(tempNewsItem);
                    actionListener.setExpanded(!isFav);
                    PbiReporter.pingArticleAddFav(!isFav, tempNewsItem);
                    setAlreadyFav(!isFav);
                }
            }
        });

        SkinBinder.applyTagStringTree(this);
    }

    /**
     * After setting the highlight, this applies the same black-mode rule as applyBlackFilter. In
     * black mode, true clears the filter and false tints the button white.
     */
    public void setAlreadyFav(boolean isAlreadyFav) {
        HighLightStateImageButton btn = (HighLightStateImageButton) findViewById(R.id.fav_btn);
        btn.setHighLighted(isAlreadyFav);
        if (getInBlack()) {
            if (btn.isHighLighted()) {
                btn.clearColorFilter();
            } else {
                btn.setColorFilter(Color.WHITE);
            }
        }
    }
}
