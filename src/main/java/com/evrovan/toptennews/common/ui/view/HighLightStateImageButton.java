package com.evrovan.toptennews.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * StateImageButton with a highlighted state (for example a marked favourite), shown through the
 * selected drawable state.
 */
public class HighLightStateImageButton extends StateImageButton {
    private boolean highLighted;

    public HighLightStateImageButton(Context context) {
        super(context);
    }

    public HighLightStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightStateImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isHighLighted() {
        return highLighted;
    }

    public void setHighLighted(boolean highLighted) {
        this.highLighted = highLighted;
        setSelected(highLighted);
    }
}
