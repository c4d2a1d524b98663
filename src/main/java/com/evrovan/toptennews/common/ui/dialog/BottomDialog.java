/*
 * Dialog base anchored to the bottom of the screen. It fixes the window gravity and loads the
 * bottom show and dismiss animations from resources, leaving only the layout to subclasses. These
 * hooks run from BaseDialog's constructor, after Dialog's constructor has set the context they
 * read.
 */
package com.evrovan.toptennews.common.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrovan.todayread.R;

/**
 * 底部对齐的Dialog
 */
public abstract class BottomDialog extends BaseDialog {
    public BottomDialog(Context context) {
        super(context);
    }

    @Override
    protected int getGravity() {
        // FILL_HORIZONTAL stretches the window across the available width, and BOTTOM pins it to
        // the lower edge.
        return Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
    }

    @Override
    protected Animation createShowAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_show);
    }

    @Override
    protected Animation createDismissAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_dismiss);
    }
}
