/*
 * Records the raw screen position of every touch dispatched to this aspect-ratio frame layout in
 * DisplayInfo, then dispatches the touch as usual, so the last touch point can be read elsewhere;
 * measuring and layout come unchanged from AspectRatioFrameLayout.
 */
package com.evrovan.toptennews.video.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrovan.toptennews.common.ui.viewgroup.AspectRatioFrameLayout;
import com.evrovan.toptennews.timing.DisplayInfo;

public class AspectRatioVideoFrameLayout extends AspectRatioFrameLayout {

    public AspectRatioVideoFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioVideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRatioVideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A null event is still passed to the superclass, but nothing is recorded for it.
        if (null != ev) {
            // Raw coordinates are relative to the screen, not to this view, and the int casts drop
            // the fractional part.
            DisplayInfo.setLast((int) ev.getRawX(), (int) ev.getRawY());
        }

        return super.dispatchTouchEvent(ev);
    }
}
