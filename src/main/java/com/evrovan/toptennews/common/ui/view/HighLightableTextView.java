package com.evrovan.toptennews.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a highlighted state, shown through the selected drawable state (its colour state
 * list and compound drawables pick the highlighted look).
 */
public class HighLightableTextView extends TextView {
    private boolean highLighted;

    public HighLightableTextView(Context context) {
        super(context);
    }

    public HighLightableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
