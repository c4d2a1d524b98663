/*
 * A frame layout that places its first child at a rectangle supplied through setBounds, ignoring
 * the bounds it receives from its parent. Until setBounds is called, the four edges are 0, so the
 * child gets an empty frame at the origin.
 */
package com.evrovan.toptennews.category.categoryedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardBoardAnimLayer extends FrameLayout {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public CardBoardAnimLayer(Context context) {
        super(context);
    }

    public CardBoardAnimLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardBoardAnimLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardBoardAnimLayer(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the edges; the child moves at the next layout pass.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children after the first are never laid out.
        if (getChildCount() > 0) getChildAt(0).layout(left, top, right, bottom);
    }
}
