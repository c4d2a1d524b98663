/*
 * Shrinks a view's height to zero over 300 ms and then hides it with GONE, using a custom
 * Animation whose per-frame step rewrites the layout height.
 */
package com.evrovan.toptennews.common.ui.b;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimator {

    public static void collapse(final View view, Animation.AnimationListener lis) {
        // The starting height is read once, so the view must already be measured; a height of 0
        // sets every frame to 0.
        final int height = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame sets GONE instead of a height, so the layout height keeps its
                // last value from the frame before.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    // Example: a height of 200 at interpolatedTime 0.25 gives 200 - 50 = 150.
                    lp.height = height - (int) (height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (lis != null) {
            a.setAnimationListener(lis);
        }
        a.setDuration(300);
        view.startAnimation(a);
    }

}
