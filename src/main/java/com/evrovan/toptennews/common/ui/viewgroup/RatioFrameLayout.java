/*
 * Sizes a FrameLayout so that one side follows the other through a width-to-height ratio read from
 * XML, then lets FrameLayout measure its children with the rewritten spec. The derived side is
 * capped by the window's visible display frame, and a subclass can turn the behaviour off through
 * isRatioEnabled.
 */
package com.evrovan.toptennews.common.ui.viewgroup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrovan.todayread.R;

/**
 * FrameLayout with a width/height ratio, capped by the visible display frame.
 */
public class RatioFrameLayout extends FrameLayout {
    /**
     * Width divided by height; zero, the default when the attribute is absent, or anything below
     * leaves measuring untouched.
     */
    private float aspectRatio;
    /**
     * True when width is given and height derived, false for the reverse; defaults to true.
     */
    private boolean widthDriven;

    /**
     * Built from code with no attributes, so the ratio stays 0 and measuring passes straight
     * through.
     */
    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    @TargetApi(21)
    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Index 0 of the RatioFrameLayout styleable is the ratio and index 1 the width-driven
        // flag; the array is recycled once both are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        ta.getIndexCount();
        aspectRatio = ta.getFloat(0, 0.f);
        widthDriven = ta.getBoolean(1, true);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fills r with the window's visible area, whatever kind of context inflated the view.
        Rect r = new Rect();
        try {
            getWindowVisibleDisplayFrame(r);
        }
        catch (ClassCastException e) {
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio > 0 && isRatioEnabled()) {
            if (widthDriven) {
                // Rounds to nearest: width 1080 with ratio 1.5 gives 1080 / 1.5 + 0.5 = 720.5,
                // truncated to 720, then capped to the visible frame height.
                int height = (int)(widthSize / aspectRatio + 0.5);
                if (height > r.height()) {
                    height = r.height();
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, widthMode);
            } else {
                // Height 600 with ratio 1.5 gives 900.5, truncated to 900, then capped to the
                // visible frame width.
                int width = (int)(heightSize * aspectRatio + 0.5);
                if (width > r.width()) {
                    width = r.width();
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, heightMode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Subclasses switch the ratio off (e.g. in full screen); on by default. */
    protected boolean isRatioEnabled() {
        return true;
    }

}
