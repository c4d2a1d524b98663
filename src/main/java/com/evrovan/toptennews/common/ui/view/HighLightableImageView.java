package com.evrovan.toptennews.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a highlighted state, shown through the selected drawable state.
 */
public class HighLightableImageView extends ImageView {
    private boolean highLighted;

    public HighLightableImageView(Context context) {
        super(context);
    }

    public HighLightableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
