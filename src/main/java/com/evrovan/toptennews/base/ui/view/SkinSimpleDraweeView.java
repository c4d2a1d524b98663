/*
 * Fresco drawee view that can add a night-mode drawable state and paint a color over its image.
 * setNightMode adds the night_mode attribute to the drawable state. On each draw where
 * overlayColor, read from the view's styleable, has a nonzero alpha, onDraw fills the canvas with
 * it. Views built without attributes keep overlayColor at 0 and never draw the overlay.
 */
package com.evrovan.toptennews.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;

public class SkinSimpleDraweeView extends SimpleDraweeView {
    /**
     * State merged into the drawable state while night mode is on.
     */
    private static int[] nightModeState = { R.attr.night_mode };
    private boolean nightMode = false;
    private boolean filterApplied = false;
    private int overlayColor;

    public SkinSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SkinSimpleDraweeView(Context context) {
        super(context);
    }

    public SkinSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SkinSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public void setNightMode(boolean nightMode) {
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            refreshDrawableState();
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        // One extra slot is requested so mergeDrawableStates has room for the night_mode entry.
        if (nightMode) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, nightModeState);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Color.alpha(overlayColor) != 0) {
            // Once per view, the first time a drawable exists, it is mutated so that clearing its
            // color filter does not change other drawables sharing its state.
            if (getDrawable() != null && !filterApplied) {
                getDrawable().mutate();
                getDrawable().setColorFilter(null);
                filterApplied = true;
            }
            // The overlay covers the whole canvas, on top of what super.onDraw drew.
            canvas.drawColor(overlayColor);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.SkinSimpleDraweeView);
        // Index 0 of the styleable; the default 0 is fully transparent, which turns the overlay
        // off.
        overlayColor = a.getColor(0, 0);
        a.recycle();
    }

}
