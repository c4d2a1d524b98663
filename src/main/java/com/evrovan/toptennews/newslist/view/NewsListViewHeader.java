package com.evrovan.toptennews.newslist.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.RoundRectProgressBar;

/**
 * Pull-to-refresh header (xlistview_header). Its height follows the pull; while refreshing, the
 * round-rect progress ring spins. Finishing shows the message, if any, in the label, and after
 * the tip duration the AnimFinishListener is told, so the container can close the header.
 */
public class NewsListViewHeader extends LinearLayout {
    public static final class State {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_REFRESHING = 1;

        private State() {
        }
    }

    public interface AnimFinishListener {
        void onAnimFinish();
    }

    private View contentView;
    private View progressView;
    private RoundRectProgressBar progressBar;
    private TextView tipView;
    private int contentHeight;
    private ValueAnimator spinAnimator;
    private AnimFinishListener animFinishListener;
    private final Runnable tipShownRunnable = new Runnable() {
        @Override
        public void run() {
            if (animFinishListener != null) {
                animFinishListener.onAnimFinish();
            }
        }
    };

    public NewsListViewHeader(Context context) {
        this(context, null);
    }

    public NewsListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, true);
        setOrientation(VERTICAL);
        contentView = findViewById(R.id.xlistview_header_content);
        progressBar = (RoundRectProgressBar) findViewById(R.id.progress_view);
        progressView = (View) progressBar.getParent();
        tipView = (TextView) findViewById(R.id.news_refresh);
        contentHeight = getResources().getDimensionPixelSize(R.dimen.list_view_header_height);
    }

    public void setAnimFinishCallback(AnimFinishListener listener) {
        animFinishListener = listener;
    }

    public void setState(int newState) {
        setState(newState, null);
    }

    /**
     * STATE_REFRESHING hides the label and spins the ring. STATE_NORMAL stops the ring, shows the
     * message if there is one and reports the finished animation after the tip duration.
     */
    public void setState(int newState, String message) {
        removeCallbacks(tipShownRunnable);
        if (newState == State.STATE_REFRESHING) {
            tipView.setVisibility(GONE);
            progressView.setVisibility(VISIBLE);
            startSpin();
        } else {
            stopSpin();
            if (!TextUtils.isEmpty(message)) {
                showTip(message);
            }
            postDelayed(tipShownRunnable,
                    getResources().getInteger(R.integer.news_list_header_tip_duration));
        }
    }

    /** Shows message in the label instead of the progress ring. */
    public void showTip(String message) {
        stopSpin();
        progressView.setVisibility(INVISIBLE);
        tipView.setText(message);
        tipView.setVisibility(VISIBLE);
    }

    /** Back to the idle look: ring shown and still, label hidden, nothing pending. */
    public void reset() {
        removeCallbacks(tipShownRunnable);
        stopSpin();
        tipView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    /** Gives the content its normal height again after pulls stretched or shrank it. */
    public void resetLayout() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = contentHeight;
        contentView.setLayoutParams(params);
    }

    /**
     * Makes visibleHeight pixels of the header show. The content follows the pull, below and
     * beyond the header height (headerHeight), so the progress container draws the pull progress
     * from its own size.
     */
    public void setVisibleHeight(int visibleHeight, int headerHeight) {
        int height = Math.max(visibleHeight, 0);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        contentParams.height = height;
        contentView.setLayoutParams(contentParams);
    }

    private void startSpin() {
        if (spinAnimator == null) {
            spinAnimator = ValueAnimator.ofInt(0, 100);
            spinAnimator.setDuration(1000);
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressBar.setGap((Integer) animation.getAnimatedValue(), 25, true);
                }
            });
        }
        if (!spinAnimator.isRunning()) {
            spinAnimator.start();
        }
    }

    private void stopSpin() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSpin();
        removeCallbacks(tipShownRunnable);
    }
}
