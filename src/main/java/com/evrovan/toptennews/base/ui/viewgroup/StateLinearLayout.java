/*
 * A LinearLayout that passes pressedAlpha to ScreenUtils.setAlpha on touch down and normalAlpha on
 * up or cancel. It then always hands the event to LinearLayout, so click handling is unchanged.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evrovan.toptennews.utils.ScreenUtils;

public class StateLinearLayout extends LinearLayout {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.5f;

    public StateLinearLayout(Context context) {
        super(context);
    }

    public StateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaNormal(float alpha) {
        // Applied at once, but only when the value changes. The default of 1.0f is never pushed
        // unless the value is set to something else.
        if (normalAlpha != alpha) {
            normalAlpha = alpha;
            ScreenUtils.setAlpha(this, normalAlpha);
        }
    }

    public void setAlphaPressed(float alphaPressed) {
        // Stored only; it takes effect on the next touch down.
        pressedAlpha = alphaPressed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ScreenUtils.setAlpha(this, pressedAlpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ScreenUtils.setAlpha(this, normalAlpha);
                break;
        }
        return super.onTouchEvent(event);
    }
}
