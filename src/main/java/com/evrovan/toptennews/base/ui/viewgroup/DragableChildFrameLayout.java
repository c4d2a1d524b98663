/*
 * Lets the user drag a single child view along one axis, using a ViewDragHelper that is fed every
 * touch event through onInterceptTouchEvent and onTouchEvent. The edge flags choose the axis: left
 * or right flags give horizontal dragging, top or bottom flags give vertical dragging, and any mix
 * of the two captures nothing. DragCallback captures the child, limits its position and, on
 * release, settles it either back to where it was first captured or fully outside the layout.
 * computeScroll advances that settle one frame at a time. DragListener.onEdgeReached fires
 * whenever the child's reported position lies fully past either outer bound.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.toptennews.common.log.Logger2;

/**
 * Description: 可拖拽子view的FrameLayout
 */

public class DragableChildFrameLayout extends FrameLayout {

    private final static String TAG = DragableChildFrameLayout.class.getSimpleName();
    private ViewDragHelper mDragHelper;
    private View childView;

    /**
     * 表示拖动比例的阈值，当子view拖动距离大于阈值时，表示到达边界，松手后，会滑出边界
     */
    private float scrollThreshold = 0.3f;
    /**
     * Optional; checked for null before each call, so leaving it unset only silences edge
     * notifications.
     */
    private DragListener dragListener;
    /**
     * Read both by the drag helper's edge tracking and by DragCallback, which uses it to choose
     * the drag axis and to report each axis' drag range. Keep it in sync through
     * setEdgeTrackingEnabled.
     */
    private int edgeFlags = ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT;

    public DragableChildFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setDragListener(DragListener dragListener){
        this.dragListener = dragListener;
    }

    public DragableChildFrameLayout(Context context) {
        this(context, null);
    }

    public DragableChildFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(){
        // The helper must exist before setEdgeTrackingEnabled runs, because that method forwards
        // the flags to it. A sensitivity of 1 keeps the platform's normal touch slop.
        mDragHelper = ViewDragHelper.create(this, 1, new DragCallback());
        setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT);
    }

    public void setScrollThresHold(float threshold){
        // Both ends are excluded. For example, 0.3 on a 400px-wide child means a slow release must
        // be more than 120px from the starting position before the child is thrown out.
        if (threshold >= 1.0f || threshold <= 0){
            throw new IllegalArgumentException("Threshold value should be between 0 and 1.0");
        }
        scrollThreshold = threshold;
    }

    /**
     * 设置可以拖动的边
     * @param edgeFlags {@link ViewDragHelper#EDGE_LEFT}.{@link ViewDragHelper#EDGE_RIGHT}.{@link ViewDragHelper#EDGE_BOTTOM}.{@link ViewDragHelper#EDGE_TOP}
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        // Changing the flags also changes the drag axis that DragCallback accepts on the next
        // capture.
        mDragHelper.setEdgeTrackingEnabled(this.edgeFlags);
    }

    public void addView(View child){
        // Each addView overload allows only one child and stores it in childView, which every
        // callback method compares against before acting.
        if (getChildCount() > 0){
            throw new IllegalStateException("DragableChildFrameLayout can host only one direct child");
        }
        super.addView(child);
        childView = child;
    }

    public void addView(View child, int index){
        if (getChildCount() > 0){
            throw new IllegalStateException("DragableChildFrameLayout can host only one direct child");
        }
        super.addView(child, index);
        childView = child;
    }

    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        if (getChildCount() > 0){
            throw new IllegalStateException("DragableChildFrameLayout can host only one direct child");
        }
        super.addView(child, params);
        childView = child;
    }

    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (getChildCount() > 0) {
            throw new IllegalStateException("DragableChildFrameLayout can host only one direct child");
        }
        super.addView(child, index, params);
        childView = child;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // mDragHelper is set in every constructor, so the helper decides interception: it takes
        // the gesture from the child once a drag is captured.
        return mDragHelper == null ? super.onInterceptTouchEvent(ev) : mDragHelper
                .shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        if (null == mDragHelper) {
            ret = super.onTouchEvent(event);
        } else {
            // The helper must see every event. The result is true on down and while a drag or
            // settle is active so the rest of the gesture keeps arriving here.
            mDragHelper.processTouchEvent(event);
            ret = super.onTouchEvent(event);
            ret |= event.getActionMasked() == MotionEvent.ACTION_DOWN
                    || mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling(true) moves the child one step toward the target set by
        // settleCapturedViewAt. Posting another invalidate repeats computeScroll until the settle
        // finishes.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends  ViewDragHelper.Callback{
        /**
         * The position at the first capture, with MAX_VALUE meaning not yet recorded. Later
         * captures keep this first value, so every release settles relative to the child's
         * original place.
         */
        private int initialLeft = Integer.MAX_VALUE, initialTop = Integer.MAX_VALUE;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean retVal = false;

            if (child == childView){
                if (initialLeft == Integer.MAX_VALUE || initialTop == Integer.MAX_VALUE) {
                    initialLeft = childView.getLeft();
                    initialTop = childView.getTop();
                }

                // Captures only once the pointer has passed touch slop along the enabled axis and
                // not along the other axis. For example, a diagonal swipe that crosses both slops
                // is ignored, so a vertical scroll inside the child still works in horizontal
                // mode.
                if (edgeFlags == ViewDragHelper.EDGE_LEFT || edgeFlags == ViewDragHelper.EDGE_RIGHT
                        || edgeFlags == (ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT)) {
                    retVal = mDragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_HORIZONTAL,
                            pointerId)
                            && !mDragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_VERTICAL,
                                    pointerId);
                } else if (edgeFlags == ViewDragHelper.EDGE_BOTTOM
                        || edgeFlags == ViewDragHelper.EDGE_TOP
                        || edgeFlags == (ViewDragHelper.EDGE_BOTTOM | ViewDragHelper.EDGE_TOP)) {
                    retVal = mDragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_VERTICAL,
                            pointerId)
                            && !mDragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_HORIZONTAL,
                                    pointerId);
                }
            }
            return retVal;
        }



        @Override
        public int getViewHorizontalDragRange(View child) {
            // Returns the masked flag bits rather than a pixel span. The rest of this class uses
            // the value only as a zero or nonzero switch for the axis.
            return edgeFlags & (ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return edgeFlags & (ViewDragHelper.EDGE_BOTTOM | ViewDragHelper.EDGE_TOP);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            Logger2.v(TAG, "clampViewPositionHorizontal left is " + left);
            final int leftBound = 0;
            final int newLeft;
            if (childView != child || null == childView){
                newLeft = left - dx;
                return newLeft;
            }
            // A zero range returns left - dx, which is the child's current left, so the disabled
            // axis stays still.
            if (getViewHorizontalDragRange(child) == 0) {
                newLeft = left - dx;
            } else {
                // Lets the child travel from fully off the left side to fully off the right side.
                // For example, with a parent and child both 1080px wide, left is limited to
                // -1080..1080.
                if (left < leftBound - childView.getWidth()) {
                    newLeft = leftBound - childView.getWidth();
                }else if (left > getWidth()) {
                    newLeft = getWidth();
                } else {
                    newLeft = left;
                }
            }
            return newLeft;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = 0;
            final int newTop;
            if (childView != child || null == childView){
                newTop = top - dy;
                return newTop;
            }
            // Same rule as the horizontal clamp: the top stays still when vertical dragging is
            // off, and otherwise ranges from -child height to the parent's height.
            if (getViewVerticalDragRange(child) == 0) {
                newTop = top - dy;
            } else {
                if (top < topBound - childView.getHeight()) {
                    newTop = topBound - childView.getHeight();
                } else if (top > getHeight()) {
                    newTop = getHeight();
                } else {
                    newTop = top;
                }
            }
            return newTop;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (childView != releasedChild || childView == null){
                return;
            }
            Logger2.v(TAG, "onViewReleased xvel is " + xvel);
            // These defaults apply when neither axis is enabled: the horizontal target is 0 and
            // the vertical target is initialTop.
            int left = 0;
            int top = initialTop;
            if (getViewHorizontalDragRange(releasedChild) != 0) {
                left = initialLeft;
                top = initialTop;
                // A fling faster than five times the helper's minimum velocity throws the child
                // out in the fling's direction, whatever the distance dragged.
                if (xvel > mDragHelper.getMinVelocity() * 5) {
                    left = getWidth();
                } else if (xvel < 0 - mDragHelper.getMinVelocity() * 5) {
                    left = -childView.getWidth();
                } else {
                    // For a slow release with child width 1000, threshold 0.3 and initialLeft 0,
                    // the bounds are -300 and 300. Released at left 350, the child slides out to
                    // getWidth(); released at 200, it returns to 0.
                    int leftBound = initialLeft - Math.round(childView.getWidth() * scrollThreshold);
                    int rightBound = initialLeft + Math.round(childView.getWidth() * scrollThreshold);
                    if (childView.getLeft() < leftBound) {
                        left = -childView.getWidth();
                    } else if (childView.getLeft() > rightBound) {
                        left = getWidth();
                    } else {
                        left = initialLeft;
                    }
                }
            } else if (getViewVerticalDragRange(releasedChild) != 0) {
                left = initialLeft;
                top = initialTop;
                if (yvel > mDragHelper.getMinVelocity() * 5) {
                    top = getHeight();
                } else if (yvel < 0 - mDragHelper.getMinVelocity() * 5) {
                    top = -childView.getHeight();
                } else {
                    int topBound = initialTop - Math.round(childView.getHeight() * scrollThreshold);
                    int bottomBound = initialTop + Math.round(childView.getHeight() * scrollThreshold);
                    if (childView.getTop() < topBound) {
                        top = -childView.getHeight();
                    } else if (childView.getTop() > bottomBound) {
                        top = getHeight();
                    } else {
                        top = initialTop;
                    }
                }
            }
            // Only starts the settle. Frames follow from the invalidate in onViewDragStateChanged
            // and from computeScroll.
            mDragHelper.settleCapturedViewAt(left, top);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_SETTLING) {
                // Starts the first computeScroll pass, which then keeps the settle animation
                // running.
                invalidate();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (childView != changedView || childView == null) {
                return;
            }
            // Only the enabled axis is checked, and horizontal is checked first. Both sides fire
            // the same callback, so the listener cannot tell which edge was reached.
            if (getViewHorizontalDragRange(changedView) != 0) {
                if (left <= -childView.getWidth()) {
                    if (null != dragListener){
                        dragListener.onEdgeReached();
                    }
                } else if (left >= getWidth()) {
                    if (null != dragListener){
                        dragListener.onEdgeReached();
                    }
                }
            } else if (getViewVerticalDragRange(changedView) != 0) {
                if (top <= -childView.getHeight()) {
                    if (null != dragListener){
                        dragListener.onEdgeReached();
                    }
                } else if (top >= getHeight()) {
                    if (null != dragListener){
                        dragListener.onEdgeReached();
                    }
                }
            }
        }
    }

    /**
     * Implemented by the owner to react when the child has been dragged or settled fully out of
     * the layout.
     */
    public interface DragListener {
        void onEdgeReached();
    }
}
