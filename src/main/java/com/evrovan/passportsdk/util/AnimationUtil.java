package com.evrovan.passportsdk.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** A fade from one alpha to another, set with setAlpha; duration and listener as on any Animation. */
public class AnimationUtil extends Animation {
    private float fromAlpha = 1.0f;
    private float toAlpha = 1.0f;

    public AnimationUtil() {
        setFillAfter(true);
    }

    public void setAlpha(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.setAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
