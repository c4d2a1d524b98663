/*
 * A FrameLayout that can pin its first child to an explicit rectangle in place of normal frame
 * layout, and that records where each touch release lands on screen. setBounds stores the
 * rectangle, turns the override on and requests a layout pass. onMeasure then measures child 0
 * exactly to that size, and onLayout places it at those coordinates, which are relative to this
 * layout. While the override is on, super.onLayout is skipped, so only child 0 is positioned.
 * setLayoutOverride only flips the flag and does not request layout itself.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.timing.DisplayInfo;

public class AbsolutePosFrameLayoutWrapper extends FrameLayout {
    private final static String TAG = AbsolutePosFrameLayoutWrapper.class.getSimpleName();

    /**
     * All four stay -1 until setBounds runs, so turning the override on before that measures child
     * 0 at 0 by 0.
     */
    private int left = -1;
    private int top = -1;
    private int right = -1;
    private int bottom = -1;

    private boolean layoutOverride = false;

    public AbsolutePosFrameLayoutWrapper(Context context) {
        super(context);
    }

    public AbsolutePosFrameLayoutWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsolutePosFrameLayoutWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger2.d(TAG, String.format("onMeasure : %d, %d",
                getMeasuredWidth(), getMeasuredHeight()));
        if (layoutOverride) {
            View child = getChildAt(0);
            // super.onMeasure has already measured every child. This re-measures child 0 exactly,
            // so setBounds(10, 20, 110, 80) makes it 100 by 60 pixels.
            child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger2.d("VideoDebug PlayerPos", String.format("onLayout : %d, %d, %d, %d",
                                                                left, top, right, bottom));
        if (layoutOverride) {
            layoutChild();
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    private void layoutChild() {
        if (layoutOverride) {
            Logger2.d("VideoDebug PlayerPos",
                    String.format("visibility : %d, layoutChild : %d, %d, %d, %d",
                                  getVisibility(), left, top, right, bottom));
            getChildAt(0).layout(left, top, right, bottom);
        }
    }

    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        layoutOverride = true;
        // Requests a new layout pass so the new bounds take effect on the next measure and layout.
        requestLayout();
    }

    public void setLayoutOverride(boolean override) {
        layoutOverride = override;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is recorded, as whole raw screen pixels. Every event is still dispatched
        // normally afterwards.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                DisplayInfo.setLast((int)ev.getRawX(), (int)ev.getRawY());
        }
        return super.dispatchTouchEvent(ev);
    }
}
