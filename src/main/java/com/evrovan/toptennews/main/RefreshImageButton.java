/*
 * State image button that copies the normal and pressed alpha values from its StateImageButton
 * parent into its own fields during construction. The one- and two-argument constructors delegate
 * to the three-argument one, passing null attributes and a zero default style.
 */
package com.evrovan.toptennews.main;

import android.content.Context;
import android.util.AttributeSet;

import com.evrovan.toptennews.common.ui.view.StateImageButton;

public class RefreshImageButton extends StateImageButton {
    private float scale = 1f;
    private boolean pressed = false;
    private int alphaNormal;
    private int alphaPressed;

    public RefreshImageButton(Context context) {
        this(context, null);
    }

    public RefreshImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read only after the super constructor has returned, so the parent is fully built when
        // its getters run.
        alphaNormal = getAlphaNormal();
        alphaPressed = getAlphaPressed();
    }
}
