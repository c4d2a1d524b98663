/*
 * Drives a pull-to-refresh indicator, a RoundRectProgressBar, from the container's height as it is
 * resized. init reads the header height and the animation length from dimension resources.
 * onFinishInflate finds the progress_view child and sets its maximum to 100. onSizeChanged then
 * maps each new height to setGap values or hides the bar, but only while the container is visible.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.RoundRectProgressBar;

public class PullLoadingAnimContainer extends FrameLayout {

    RoundRectProgressBar progressView;
    int headerHeight;
    int animLength;

    public PullLoadingAnimContainer(Context context) {
        super(context);
        init(context);
    }

    public PullLoadingAnimContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullLoadingAnimContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullLoadingAnimContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    void init(Context context) {
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.list_view_header_height);
        animLength = context.getResources().getDimensionPixelSize(R.dimen.news_refresh_animation_length);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = (RoundRectProgressBar) findViewById(R.id.progress_view);
        progressView.setMaxProgress(100, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getVisibility() == View.VISIBLE) {
            // Between the animation length and twice the header height, the gap follows the
            // fraction pulled. For example, with headerHeight 100 and animLength 40, h = 130 gives
            // persent 90/160 = 0.5625. That makes endPos 0.61875 (61) and startPos 0.4375 × 0.825
            // + 0.05 ≈ 0.411 (41).
            if (h < 2 * headerHeight && h > animLength) {
                double persent = (h - animLength) / (double) (headerHeight * 2 - animLength);
                double endPos = persent * 1.1;
                double startPos = (1 - persent) * 0.825 + 0.05;
                // endPos passes 1 once persent is above about 0.91, and it is wrapped back to the
                // start of the 0..100 range.
                if (endPos > 1) {
                    endPos = endPos - 1;
                }
                progressView.setVisibility(VISIBLE);
                progressView.setGap((int) (endPos * 100), (int) (startPos * 100), true);
            } else if (h < animLength) {
                progressView.setVisibility(INVISIBLE);
            } else if (h >= 2 * headerHeight) {
                // At or beyond twice the header height the gap is fixed at 10 and 5, and the last
                // argument is false.
                progressView.setVisibility(VISIBLE);
                progressView.setGap(10, 5, false);
            }
        }
    }
}
