package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RatioFrameLayout whose ratio can be switched off for full screen, where the frame takes all the
 * space its parent gives (the video container).
 */
public class AspectRatioFrameLayout extends RatioFrameLayout {
    private boolean fullScreenMode;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        if (this.fullScreenMode != fullScreenMode) {
            this.fullScreenMode = fullScreenMode;
            requestLayout();
        }
    }

    @Override
    protected boolean isRatioEnabled() {
        return !fullScreenMode;
    }
}
