/*
 * A frame layout that slides child views in straight lines between two rectangles, for a set
 * duration. Callers run init, register each view with its start and end rectangle through
 * addAnimatedView, then call startAnimation. Measuring and layout pin every registered child to
 * the size and position of its start rectangle. A timer then repositions the children on the UI
 * thread until every duration has elapsed, and finally calls the optional end listener once. The
 * view's context must be an Activity, because each timer tick is posted through runOnUiThread.
 */
package com.evrovan.toptennews.category.categoryedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AnimLayer extends FrameLayout {
    public AnimLayer(Context context) {
        super(context);
    }

    public AnimLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimLayer(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called on the UI thread once no registered child is still inside its duration.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Per-view animation state; only the view's position is interpolated, while its size stays
     * that of fromRect.
     */
    private class AnimInfo {
        public long start;
        public long duration = CategoryEditActivity.ANIM_DURATION;
        public Rect fromRect;
        public Rect toRect;
        public View view;

        public AnimInfo(View view, Rect fromRect, Rect toRect) {
            this.view = view;
            this.fromRect = fromRect;
            this.toRect = toRect;
            // Elapsed time counts from registration, not from startAnimation, so a delay between
            // the two shortens the visible motion.
            this.start = new Date().getTime();
        }
    }

    /**
     * Keyed by the child view itself, so lookups during measure, layout and the timer use the View
     * returned by getChildAt. Null until init runs.
     */
    Map<Object, AnimInfo> animInfos;

    /**
     * Must run before addAnimatedView, onMeasure or onLayout, since each of them reads animInfos.
     */
    public void init() {
        this.animInfos = new HashMap<>();
    }

    /**
     * Adding the view triggers measure and layout, which place it at fromRect.
     */
    public void addAnimatedView(View view, Rect fromRect, Rect toRect) {
        animInfos.put(view, new AnimInfo(view, fromRect, toRect));
        addView(view);
    }

    public void startAnimation(final AnimationEndListener listener) {
        // Every 10 ms, moves each animated child on the UI thread from its start rect toward its end rect
        new Timer().schedule(new TimerTask() {

            // Runnables already posted to the UI thread can still run after cancel(), so this flag
            // keeps the listener from firing twice.
            private boolean endNotified = false;

            @Override
            public void run() {
                ((Activity)(AnimLayer.this.getContext())).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long now = new Date().getTime();
                        boolean unfinishedAnimation = false;
                        for (int i = 0; i < AnimLayer.this.getChildCount(); ++i) {
                            View child = AnimLayer.this.getChildAt(i);
                            AnimInfo animInfo = animInfos.get(child);
                            if (animInfo != null) {
                                // Children whose time is up are no longer moved this tick; if none
                                // remain in progress, the task ends below.
                                if (now - animInfo.start < animInfo.duration) {
                                    unfinishedAnimation = true;
                                    // Multiplying before dividing keeps integer precision. For
                                    // example, with a duration of 300 ms, moving from left 0 to
                                    // left 200, at 150 ms elapsed: 0 + 200 * 150 / 300 = 100.
                                    int newLeft =
                                            animInfo.fromRect.left +
                                                    (animInfo.toRect.left - animInfo.fromRect.left) *
                                                            (int)(now - animInfo.start) /
                                                            (int)animInfo.duration;
                                    int newTop =
                                            animInfo.fromRect.top +
                                                    (animInfo.toRect.top - animInfo.fromRect.top) *
                                                            (int)(now - animInfo.start) /
                                                            (int)animInfo.duration;
                                    // Width and height come from fromRect, so the view keeps its
                                    // original size while it moves.
                                    child.layout(
                                            newLeft,
                                            newTop,
                                            newLeft + animInfo.fromRect.width(),
                                            newTop + animInfo.fromRect.height()
                                    );
                                }
                            }
                        }
                        if (!unfinishedAnimation) {
                            if (listener != null && !endNotified) {
                                listener.onAnimationEnd();
                                endNotified = true;
                            }
                            // Stops the timer so that no further ticks are scheduled.
                            cancel();
                        }
                    }
                });
            }
        }, 0, 10);
    }

    /**
     * Ignores the layer's own bounds; registered children sit at their start rectangles until the
     * timer moves them, and unregistered children are not placed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            AnimInfo animInfo = animInfos.get(child);
            if (animInfo != null) {
                child.layout(
                        animInfo.fromRect.left,
                        animInfo.fromRect.top,
                        animInfo.fromRect.right,
                        animInfo.fromRect.bottom
                );
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            AnimInfo animInfo = animInfos.get(child);
            if (animInfo != null) {
                // EXACTLY specs force each registered child to the dimensions of its start
                // rectangle, whatever the parent spec allows.
                child.measure(
                        MeasureSpec.makeMeasureSpec(
                                animInfo.fromRect.width(),
                                MeasureSpec.EXACTLY
                        ),
                        MeasureSpec.makeMeasureSpec(
                                animInfo.fromRect.height(),
                                MeasureSpec.EXACTLY
                        )
                );
            }
        }
    }
}
