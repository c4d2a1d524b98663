/*
 * A list row that drops a touch-down landing on the video play area while playback is enabled and
 * that area is not clickable. Dropping the event keeps the row from receiving the gesture start
 * there.
 */
package com.evrovan.toptennews.newsitem.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.newsitem.streategy.VideoStrategy;

public class ListItemBigVideo extends ListItemLayout {
    private RectF touchBounds = new RectF();

    public ListItemBigVideo(Context context) {
        super(context);
    }

    public ListItemBigVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemBigVideo(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListItemBigVideo(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        boolean ret = super.onFilterTouchEventForSecurity(event);
        // Only events the superclass has already accepted are checked, so the superclass's own
        // rejections still apply.
        if (ret) {
            try {
                // The row's view_holder tag must be a VideoStrategy.VideoHolder. Any exception,
                // such as a failed cast or a null holder, leaves ret as the superclass returned
                // it.
                VideoStrategy.VideoHolder videoHolder = (VideoStrategy.VideoHolder) getTag(R.id.view_holder);
                if (videoHolder.playEnabled
                        && !videoHolder.playArea.isClickable()
                        && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Both the play area's location and getRawX/getRawY are in screen coordinates,
                    // so the bounds check is not affected by scrolling or nesting.
                    int[] localtion = { 0, 0 };
                    videoHolder.playArea.getLocationOnScreen(localtion);
                    touchBounds.left = localtion[0];
                    touchBounds.top = localtion[1];
                    touchBounds.right = touchBounds.left
                            + videoHolder.playArea.getWidth();
                    touchBounds.bottom = touchBounds.top
                            + videoHolder.playArea.getHeight();
                    // For example, a play area at (0, 300) sized 720x400 covers raw y from 300 to
                    // 700. A down at raw (100, 500) makes ret false, and the event is dropped.
                    ret = !touchBounds.contains(event.getRawX(),
                            event.getRawY());
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }
}
