package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scrolling text panel at the bottom of the picture pages: at most a fixed height, and its
 * dragging can be switched off while the pictures above take the gesture.
 */
public class BottomScrollViewVertical extends ScrollView {
    private boolean enableDrag = true;
    private int fixedHeight = -1;

    public BottomScrollViewVertical(Context context) {
        super(context);
    }

    public BottomScrollViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No scroll bar and no over-scroll glow; starts at the top. */
    public void init() {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        scrollTo(0, 0);
    }

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    /** Caps the panel's height; a negative value removes the cap. */
    public void setFixedHeight(int height) {
        this.fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight >= 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int cap = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? fixedHeight : Math.min(size, fixedHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cap, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableDrag && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableDrag ? super.onTouchEvent(ev) : false;
    }
}
