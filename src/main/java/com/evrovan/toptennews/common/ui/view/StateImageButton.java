package com.evrovan.toptennews.common.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button that shows its pressed and disabled states by alpha (full when normal, dimmed when
 * pressed), so one image serves every state. In night mode the image is tinted grey.
 */
public class StateImageButton extends ImageButton {
    private static final int ALPHA_NORMAL = 255;
    private static final int ALPHA_PRESSED = 127;
    private static final int NIGHT_TINT = Color.rgb(0x80, 0x80, 0x80);

    public StateImageButton(Context context) {
        super(context);
    }

    public StateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getAlphaNormal() {
        return ALPHA_NORMAL;
    }

    public int getAlphaPressed() {
        return ALPHA_PRESSED;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int alpha = isPressed() || !isEnabled() ? getAlphaPressed() : getAlphaNormal();
        setImageAlpha(alpha);
    }

    /** Tints the image grey in night mode; animate fades the change in. */
    public void setNightMode(boolean night, boolean animate) {
        if (night) {
            setColorFilter(NIGHT_TINT);
        } else {
            clearColorFilter();
        }
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        }
    }
}
