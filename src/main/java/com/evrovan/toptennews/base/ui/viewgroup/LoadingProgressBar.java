/*
 * Shows a loading indicator that loops forever. It inflates widget_loading_progress and plays two
 * repeating int animators together in an AnimatorSet. On every frame of fillAnimator, the listener
 * passes its wrapped value, together with sweepAnimator's current value, to
 * RoundRectProgressBar.setGap. start and cancel drive the set, and detaching from the window
 * cancels it.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.RoundRectProgressBar;

public class LoadingProgressBar extends FrameLayout {

    private RoundRectProgressBar progressBar;
    private ValueAnimator sweepAnimator;
    private ValueAnimator fillAnimator;
    private AnimatorSet animatorSet;

    public LoadingProgressBar(Context context) {
        this(context, null);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * All three durations are kept equal so that one sweep cycle and one fill cycle stay the same
     * length.
     */
    public void setAnimDuratin(int duration) {
        animatorSet.setDuration(duration);
        sweepAnimator.setDuration(duration);
        fillAnimator.setDuration(duration);
    }

    public void start() {
        if (animatorSet != null)
            animatorSet.start();
    }

    public void cancel() {
        if (animatorSet != null)
            animatorSet.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancel();
    }

    private void init() {
        initView();
        initAnimators();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.widget_loading_progress, this, true);

        progressBar = (RoundRectProgressBar) findViewById(R.id.rrpb);
        // A maximum of 100 matches the 1..100 range that the fill listener wraps its values into.
        progressBar.setMaxProgress(100, false);
        progressBar.setGap(13, 5, true);
    }

    private void initAnimators() {
        // Rises from 5 to 40 and falls back to 5 within each cycle. It has no listener of its own
        // and is only read from the fill listener.
        sweepAnimator = ValueAnimator.ofInt(5, 40, 5);
        sweepAnimator.setDuration(1000L);
        sweepAnimator.setRepeatCount(-1);

        // Covers 100 units starting at 13, so after wrapping, one cycle goes once around the full
        // 0..100 range.
        fillAnimator = ValueAnimator.ofInt(13, 113);
        fillAnimator.setDuration(1000L);
        fillAnimator.setRepeatCount(-1);
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int jumpTo = (Integer) animation.getAnimatedValue();
                // Wraps values above 100 back into range. For example, 101 becomes 1 and 113
                // becomes 13.
                if (jumpTo > 100)
                    jumpTo -= 100;
                // Both animators are started together by the set, so the sweep value is current by
                // the time this frame runs.
                progressBar.setGap(jumpTo, (Integer) sweepAnimator.getAnimatedValue(), true);
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000L);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(sweepAnimator, fillAnimator);
    }
}
