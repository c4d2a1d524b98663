/*
 * Dialog base centered on the screen. It fixes the window gravity and loads the center show and
 * dismiss animations from resources, so subclasses supply only the layout. The hooks run during
 * BaseDialog's construction, once the dialog's context is already set.
 */
package com.evrovan.toptennews.common.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrovan.todayread.R;

/**
 * 中间的Dialog
 */
public abstract class CenterDialog extends BaseDialog {
    public CenterDialog(Context context) {
        super(context);
    }

    @Override
    protected int getGravity() {
        // CENTER centers the window on both axes and leaves its size as the content view decides.
        return Gravity.CENTER;
    }

    @Override
    protected Animation createShowAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.dialog_center_show);
    }

    @Override
    protected Animation createDismissAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.dialog_center_dismiss);
    }
}
