/*
 * A frame that, after normal layout, moves its arrow child to sit on the frame's bottom edge,
 * horizontally centered under the reply icon child.
 */
package com.evrovan.toptennews.comment.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.todayread.R;

public class CommentRepliedItem extends FrameLayout {

    private View replyIconView;
    private View arrowView;

    public CommentRepliedItem(Context context) {
        super(context);
    }

    public CommentRepliedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentRepliedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        replyIconView = findViewById(R.id.comment_reply_icon);
        arrowView = findViewById(R.id.arrow);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (replyIconView != null && arrowView != null) {
            // Place the arrow at the bottom edge, horizontally centered under the reply icon.
            int[] parentPos = new int[]{0, 0};
            // Both positions are taken in window coordinates, so their difference gives the icon's
            // x offset inside this frame even when the icon is nested deeper. Example: a frame at
            // x 100, an icon at x 160 that is 40 wide, and an arrow 20 wide give left = 160 - 100
            // + 20 - 10 = 70 and right = 90.
            getLocationInWindow(parentPos);
            int[] iconPos = new int[]{0, 0};
            replyIconView.getLocationInWindow(iconPos);
            int myBottom = getHeight();
            int myTop = myBottom - arrowView.getMeasuredHeight();
            int left1 = iconPos[0] - parentPos[0] + replyIconView.getWidth() / 2 - arrowView.getMeasuredWidth() / 2;
            int right1 = left1 + arrowView.getMeasuredWidth();
            arrowView.layout(left1, myTop, right1, myBottom);
        }
    }
}
