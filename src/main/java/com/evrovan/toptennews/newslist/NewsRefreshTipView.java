package com.evrovan.toptennews.newslist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.evrovan.todayread.R;

/**
 * Floating "new content, tap to refresh" tip over the recommend list. show slides it in;
 * dismiss fades it out and then tells the OnDismissEndListener whether the dismiss was for a
 * refresh (true) or just to hide it (false).
 */
public class NewsRefreshTipView extends TextView {
    public interface OnDismissEndListener {
        void onDismissEnd(boolean isLoading);
    }

    private static final long ANIM_DURATION = 200;
    private OnDismissEndListener dismissEndListener;
    private boolean showing;

    public NewsRefreshTipView(Context context) {
        this(context, null);
    }

    public NewsRefreshTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.news_list_refresh_tip);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(getResources().getColor(R.color.accent));
        setBackgroundColor(getResources().getColor(R.color.label_bg));
        int padding = getResources().getDimensionPixelSize(R.dimen.news_list_item_padding_left);
        setPadding(padding, 0, padding, 0);
    }

    public void setOnDismissEndListener(OnDismissEndListener listener) {
        dismissEndListener = listener;
    }

    public void show() {
        showing = true;
        animate().cancel();
        setAlpha(0f);
        setTranslationY(-getResources().getDimension(R.dimen.news_refresh_tip_height));
        animate().alpha(1f).translationY(0f).setDuration(ANIM_DURATION).setListener(null).start();
    }

    /**
     * Fades the tip out and then reports isLoading to the listener. A tip that is not showing is
     * left alone and reports nothing.
     */
    public void dismiss(final boolean isLoading) {
        if (!showing) {
            return;
        }
        showing = false;
        animate().cancel();
        animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                if (dismissEndListener != null) {
                    dismissEndListener.onDismissEnd(isLoading);
                }
            }
        }).start();
    }
}
