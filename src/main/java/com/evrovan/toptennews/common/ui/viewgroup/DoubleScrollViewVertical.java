/*
 * Stacks an optional header, a first scrollable child, an optional gap view and a second
 * scrollable child vertically, and turns one continuous vertical gesture into a hand-off between
 * scrolling this container and scrolling the two inner views. Every touch or fling delta enters
 * dispatchScrollDelta, which routes it by the current ScrollState to scrollHeader, scrollFirst,
 * scrollInner or scrollSecond. Each handler consumes what it can and, at a boundary, calls
 * setState, which passes the leftover delta straight on to the next handler. Two Scrollers drive
 * computeScroll: a linear one for finger flings, and a decelerating one for the jumpToSecondView
 * and flingBackToTop moves, which shouldCancelScroll ends at their targets. initViews must run
 * after the children are added and before measuring, and dragging stays off until
 * setDragEnabled(true).
 */
package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

import com.evrovan.toptennews.common.log.Logger2;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class DoubleScrollViewVertical extends ViewGroup {

    private static final String TAG = DoubleScrollViewVertical.class.getSimpleName();
    /**
     * Read by initViews only; when false, initViews creates no glow, so a later pull or draw finds
     * mEdgeGlowTop null and does nothing.
     */
    private boolean mUseEdgeGlow = true;
    private EdgeEffectCompat mEdgeGlowTop;
    /**
     * -1 means no pointer is tracked, and MOVE events are then ignored in both touch paths.
     */
    protected int mActivePointerId = -1;
    private boolean mIsBeingDragged = false;
    /**
     * True while the finger drags and false during scroller frames, so only a real finger pull can
     * stretch the top glow.
     */
    private boolean mCanPullEdge;
    /**
     * Set once a drag passes the mostly-vertical test in onTouchEvent; at ACTION_UP it decides
     * between a vertical fling and a horizontal callback.
     */
    private boolean mIsVerticalDrag = false;
    /**
     * Last pointer positions, kept in screen coordinates by adding this view's on-screen origin.
     */
    private float mLastMotionY;
    private float mLastMotionX;

    private View mHeaderView;
    /**
     * Zero when the header is GONE, so every offset sum below then ignores the header.
     */
    private int mHeaderHeight;
    private int mHeaderMeasuredHeight;

    private View mFirstChild;
    private int mFirstChildMeasuredHeight;
    /**
     * Full scrollable height of the first scroll view; it is re-read before scroll decisions
     * because content such as a WebView page can change height.
     */
    private int mFirstScrollContentHeight;
    /**
     * Height the first child is laid out with: its measured height capped at this view's height,
     * or at least this view's height when mFirstFullParent is set.
     */
    private int mFirstVisibleHeight;
    /**
     * View whose own scroll position moves in Scroll_First; initViews sets it to the first child,
     * and setFirstScrollView may replace it with a nested scrollable.
     */
    private View mFirstScrollView;
    private boolean mListAtTop; // set while a ListView is being scrolled back to its top
    private boolean mFirstFullParent;

    private View mSecondChild;
    private int mSecondChildMeasuredHeight;
    /**
     * Laid-out height of the second child, capped at this view's measured height.
     */
    private int mSecondVisibleHeight;
    private int mSecondContentHeight;
    private View mSecondScrollView;

    private View mGapView;
    /**
     * Zero when there is no gap view or it is GONE.
     */
    private int mGapHeight;
    private boolean mHasGapView;
    private int mGapMeasuredHeight;
    /**
     * Progress in pixels of the decelerate animation beyond which shouldCancelScroll snaps a
     * scroll view; flingBackToTop sets it and a cancelled animation resets it to 0.
     */
    private float mSmoothThreshold = 200;

    /**
     * Which part currently takes scroll deltas: the header via the container offset, the first
     * view internally, the container between the two children, or the second view internally.
     */
    private ScrollState mCurState = ScrollState.Scroll_Header;
    /**
     * Kept as the negative of this container's scrollY by setHeaderOffset and clampHeaderOffset; 0
     * shows the header fully, -mHeaderHeight has it scrolled off, and it is clamped so it never
     * goes above 0.
     */
    private int mHeaderOffset;
    /**
     * The linear scroller runs finger flings; the decelerate scroller runs programmatic jumps.
     * computeScroll advances only the linear one while it is running.
     */
    private Scroller mLinearScroller;
    private Scroller mDecelerateScroller;
    /**
     * Previous scroller Y values, subtracted from the current one so each frame dispatches only
     * the increment.
     */
    private float mLastFlingY;
    private float mLastSmoothY;
    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * Speed used for programmatic moves; with the ratio of 1.0 set in initViews it equals the
     * maximum fling velocity.
     */
    private int mFlingVelocity;
    private float mTouchSlop;
    boolean mIsFlinging = false;
    /**
     * initViews and onDestroy turn this off, and while it is off touches are not intercepted or
     * handled and switchPage does nothing.
     */
    boolean mDragEnabled = true;
    /**
     * When false, a drag still calls onPreScroll and pulls the glow, but no handler runs and no
     * fling starts on release.
     */
    boolean mScrollEnabled = true;

    /**
     * True only while onDetachedFromWindow runs onDestroy, so any delta dispatched during teardown
     * is ignored.
     */
    private boolean mDetached;
    /**
     * When true, onMeasure only sets its own size and keeps the child heights from the last full
     * pass; initViews clears it.
     */
    boolean mMeasured;
    public static enum ScrollState {
        Scroll_Header,
        Scroll_First,
        Scroll_Inner,
        Scroll_Second
    }
    /**
     * Plain copy of the state and saved scroll positions, which restoreState takes back later.
     */
    public static class ScrollSnapshot {
        public ScrollState state;
        public int headerScrollY;
        public int firstScrollY;
    }

    private OnScrollVerticalListener mOnScrollVerticalListener;
    private OnScrollHorizonListener mOnScrollHorizonListener;

    /**
     * mIsScrollingToTarget marks a flingBackToTop animation and mIsJumping a jumpToSecondView
     * animation; while either is set, new jumps are refused and realignment is skipped.
     */
    private boolean mIsScrollingToTarget;
    private boolean mIsJumping;
    /**
     * Target of the running animation; scrollHeader and scrollFirst stop at mHeaderTargetY or
     * mFirstTargetY instead of passing them.
     */
    private ScrollState mTargetState;
    private int mHeaderTargetY;
    private int mFirstTargetY;
    /**
     * Updated as the header or first view moves, and copied into mPrevious* by jumpToSecondView so
     * flingBackToTop can return there.
     */
    private int mSavedFirstScrollY;
    private int mSavedHeaderScrollY;
    private Timer mRefreshTimer;
    /**
     * Set by any handler that moved something; dispatchScrollDelta stops the fling when it stays
     * false.
     */
    private boolean mHasScrolled;

    /**
     * State the current animation started from; shouldCancelScroll uses it to choose its stop
     * rule.
     */
    private ScrollState mFromState;
    private float mJumpThreshold;
    private ScrollState mPreviousState;
    private int mPreviousFirstScrollY;
    private int mPreviousHeaderScrollY;

    /**
     * Returns a fresh snapshot; later scrolling does not change it.
     */
    public ScrollSnapshot getCurState() {
        ScrollSnapshot ss = new ScrollSnapshot();
        ss.state = mCurState;
        ss.headerScrollY = mSavedHeaderScrollY;
        ss.firstScrollY = mSavedFirstScrollY;
        return ss;
    }

    public DoubleScrollViewVertical(Context context) {
        super(context);
    }

    public DoubleScrollViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollVerticalListener(OnScrollVerticalListener onScrollListener) {
        mOnScrollVerticalListener = onScrollListener;
    }

    public void setOnScrollHorizonListener(OnScrollHorizonListener onScrollHorizonListener) {
        this.mOnScrollHorizonListener = onScrollHorizonListener;
    }

    /**
     * Child order is fixed: [header], first, [gap], second, so the flags must match the children
     * actually added. The scrollers, touch slop and glow are created here too, which is why no
     * touch or measure can work before this call.
     */
    public void initViews(boolean hasHeader, boolean hasGapView, boolean useEdgeGlow) {
        mHasGapView = hasGapView;
        // Running child index, moved past each optional child that is present.
        int i = 0;
        if (hasHeader) {
            mHeaderView = getChildAt(0);
            i += 1;
        }
        mFirstChild = getChildAt(i++);
        if (mHasGapView) {
            mGapView = getChildAt(i++);
        }
        mSecondChild = getChildAt(i++);

        // By default the children scroll themselves; setFirstScrollView and setSecondScrollView
        // can point at nested scrollables instead.
        mFirstScrollView = mFirstChild;
        mSecondScrollView = mSecondChild;

        mLinearScroller = new Scroller(getContext(), new LinearInterpolator());
        mDecelerateScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        float ratio = 1.0f;
        // Interpolates between the minimum and maximum fling speeds; with ratio 1.0, for example
        // min 150 and max 24000 give 150 + 23850 = 24000.
        mFlingVelocity = Math.round(mMinimumVelocity + (mMaximumVelocity - mMinimumVelocity) * ratio);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Dragging starts off; the caller must enable it with setDragEnabled(true) once the layout
        // is ready.
        mDragEnabled = false;
        mUseEdgeGlow = useEdgeGlow;
        if (mUseEdgeGlow && mEdgeGlowTop == null) {
            Context context = getContext();
            mEdgeGlowTop = new EdgeEffectCompat(context);
        }
        // Without this, a ViewGroup skips draw() and the edge glow would never be painted.
        setWillNotDraw(false);
        // Forces the next onMeasure to measure the children again and recompute every height.
        mMeasured = false;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderViewVisible(int visibility) {
        if (mHeaderView != null) mHeaderView.setVisibility(visibility);
    }

    public void hideGapView() {
        if (mGapView != null) mGapView.setVisibility(GONE);
    }

    /**
     * Takes effect only in a later full onMeasure pass, that is while mMeasured is false.
     */
    public void setFirstFullParent(boolean isFirstFillParent) {
        mFirstFullParent = isFirstFillParent;
    }

    public void setDragEnabled(boolean enable) {
        mDragEnabled = enable;
    }

    public void setScrollEnabled(boolean enable) {
        mScrollEnabled = enable;
    }

    public void setScrollViewVisible(int visibility) {
        if (mFirstChild != null) mFirstChild.setVisibility(visibility);
        if (mSecondChild != null) mSecondChild.setVisibility(visibility);
    }

    public void setFirstScrollView(View view) {
        mFirstScrollView = view;
    }

    public void setSecondScrollView(View view) {
        mSecondScrollView = view;
    }

    /**
     * Keeps an existing tracker and its samples; initOrResetVelocityTracker instead clears it at
     * the start of a gesture.
     */
    protected void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    protected void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Draws the glow sized to the whole view, inside a save/restore so the canvas state of later
     * drawing is untouched.
     */
    private void drawEdgeGlow(Canvas canvas) {
        if (mEdgeGlowTop != null && !mEdgeGlowTop.isFinished()) {
            final int width = getWidth();
            final int height = getHeight();
            int count = canvas.save();
            mEdgeGlowTop.setSize(width, height);
            if (mEdgeGlowTop.draw(canvas)) {
                Logger2.v(TAG, "edge effect draw need");
                // draw returns true while the glow animation still runs, so another frame is
                // requested until it fades.
                invalidate();
            } else {
                Logger2.v(TAG, "edge effect draw no need");
            }
            canvas.restoreToCount(count);
        }
    }

    private void releaseEdgeGlow() {
        if (mEdgeGlowTop != null) {
            mEdgeGlowTop.onRelease();
            Logger2.v(TAG, "edge effect release");
        }
    }

    /**
     * The glow is drawn after super.draw so it lies over the children.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawEdgeGlow(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int height = b - t;
        if (height > 0) {
            layoutChildren();
            realignIfNeeded();
        }
    }

    /**
     * Fixes mHeaderOffset before layout. In Scroll_Second, with the first view not at its top, the
     * first child and gap are forced fully above the top; the content bottom may not rise above
     * the view bottom; and the offset never goes above 0. Example: height 1200, header 300, first
     * 800, gap 0, second 1200 gives 2300 of content, so an offset of -1200 leaves 1100 < 1200 and
     * becomes 1200 - 2300 = -1100.
     */
    private void clampHeaderOffset() {
        final int curHeight = this.getHeight();
        int top = mHeaderOffset;
        if (mCurState == ScrollState.Scroll_Second && !isViewAtTop(mFirstScrollView)) {
            if (mFirstVisibleHeight + top + mHeaderHeight + mGapHeight > 0) {
                top = -(mFirstVisibleHeight + mHeaderHeight + mGapHeight);
            }
        }
        if (mFirstVisibleHeight + top + mSecondVisibleHeight + mHeaderHeight + mGapHeight < curHeight) {
            top = curHeight - mFirstVisibleHeight - mSecondVisibleHeight - mHeaderHeight - mGapHeight;
        }
        if (top > 0) {
            top = 0;
        }
        if (top != mHeaderOffset) {
            mHeaderOffset = top;
            scrollTo(this.getScrollX(), -top);
        }
    }

    /**
     * Lays out the children at fixed positions from y 0 using the visible heights; the header
     * offset is applied only through this container's scrollTo, not by moving the children.
     */
    private void layoutChildren() {
        clampHeaderOffset();
        final int width = this.getWidth();

        int top = 0;
        if (mHeaderView != null) {
            top += mHeaderHeight;
            mHeaderView.layout(0, 0, width, top);
        }
        int bottom = top + mFirstVisibleHeight;

        if (mFirstChild != null) {
            mFirstChild.layout(0, top, width, bottom);
        }

        if (mGapHeight > 0 && mHasGapView && mGapView != null) {
            mGapView.layout(0, bottom, width, bottom + mGapHeight);
            bottom += mGapHeight;
        }

        // mSecondChild is used without a null check, so initViews must have found a second child.
        mSecondChild.layout(0, bottom, this.getWidth(), bottom + mSecondVisibleHeight);

        Logger2.v(TAG, "onLayout Header top is " + mHeaderOffset + " first top is " + top + " gap top is "
                + (top + mFirstVisibleHeight) + " second top is " + bottom);
    }

    /**
     * If the lifted pointer was the active one, tracking moves to the other of the first two
     * pointers, and velocity samples are cleared so the switch makes no false speed.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) event.getY(newPointerIndex);
            mActivePointerId = event.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            recycleVelocityTracker();
            disallowIntercept = false;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With dragging disabled, interception falls back to the default ViewGroup behaviour.
        if (!mDragEnabled) {
            return super.onInterceptTouchEvent(e);
        } else if (mDetached) {
            return false;
        } else if (!ViewCompat.isAttachedToWindow(DoubleScrollViewVertical.this)) {
            return false;
        }

        // Once dragging, every further MOVE goes to onTouchEvent with no recomputation.
        if (e.getAction() == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            return true;
        }
        // Gets the screen coordinate of the current view
        int[] originalLocation = new int[] { 0, 0 };
        // Positions are converted to screen coordinates so deltas stay comparable even if this
        // view itself moves on screen between events.
        DoubleScrollViewVertical.this.getLocationOnScreen(originalLocation);
        int y, x;
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            final int activePointerId = mActivePointerId;
            if (activePointerId == -1) {
                break;
            }

            final int pointerIndex = e.findPointerIndex(activePointerId);
            if (pointerIndex == -1) {
                Logger2.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                break;
            }

            Logger2.v(TAG, "DoubleScrollView: P onInterceptTouchEvent : ACTION_MOVE");
            y = originalLocation[1] + (int) e.getY(pointerIndex);
            x = originalLocation[0] + (int) e.getX(pointerIndex);
            final int yDiff = Math.abs((int) (y - mLastMotionY));
            final int xDiff = Math.abs((int) (x - mLastMotionX));
            // Only the vertical distance from the last recorded point counts; x is stored but not
            // tested here.
            if (yDiff > mTouchSlop) {
                // Scrolling vertically
                mIsBeingDragged = true;
                Logger2.v(TAG, "onInterceptTouchEvent : ACTION_MOVE_INTERCEPT");
                mLastMotionY = y;
                mLastMotionX = x;
                initVelocityTrackerIfNotExists();
                mVelocityTracker.addMovement(e);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            Logger2.v(TAG, "DoubleScrollView: P onInterceptTouchEvent : ACTION_DOWN");
            // Down event to initialize the position of x and y
            mActivePointerId = e.getPointerId(0);
            mLastMotionX = originalLocation[0] + e.getX();
            mLastMotionY = originalLocation[1] + e.getY();
            mIsBeingDragged = false;
            mIsVerticalDrag = false;
            initOrResetVelocityTracker();
            mVelocityTracker.addMovement(e);
            // A new touch catches any running fling or programmatic jump, and also cancels its
            // target flags.
            stopFling();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            Logger2.v(TAG, "DoubleScrollView: P onInterceptTouchEvent : ACTION_UP");
            mIsBeingDragged = false;
            mIsVerticalDrag = false;
            mActivePointerId = -1;
            recycleVelocityTracker();
            // Lets a glow stretched by the gesture start to fade.
            releaseEdgeGlow();
            break;
        // A new finger becomes the active pointer, and motion is measured from where it touched
        // down.
        case MotionEvent.ACTION_POINTER_DOWN: {
            final int index = e.getActionIndex();
            y = originalLocation[1] + (int) e.getY(index);
            x = originalLocation[0] + (int) e.getX(index);
            mLastMotionY = y;
            mLastMotionX = x;
            mActivePointerId = e.getPointerId(index);
            Logger2.v(TAG, "DoubleScrollView: P onTouchEvent : ACTION_POINTER_DOWN");
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(e);
            break;
        }
        Logger2.v(TAG, "DoubleScrollView: P onInterceptTouchEvent : Return is " + mIsBeingDragged);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mDragEnabled) {
            return false;
        } else if (mDetached) {
            return false;
        } else if (!ViewCompat.isAttachedToWindow(DoubleScrollViewVertical.this)) {
            return false;
        }

        int[] originalLocation = new int[] { 0, 0 };
        DoubleScrollViewVertical.this.getLocationOnScreen(originalLocation);
        int x, y;
        initVelocityTrackerIfNotExists();
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            Logger2.v(TAG, "DoubleScrollView: P onTouchEvent : ACTION_MOVE");
            final int activePointerId = mActivePointerId;
            if (activePointerId == -1) {
                break;
            }

            final int pointerIndex = e.findPointerIndex(activePointerId);
            if (pointerIndex == -1) {
                Logger2.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                break;
            }

            y = originalLocation[1] + (int) e.getY(pointerIndex);
            x = originalLocation[0] + (int) e.getX(pointerIndex);
            final int deltaY = (int) (y - mLastMotionY);
            final int deltaX = (int) (x - mLastMotionX);
            final int absDy = Math.abs(deltaY);
            final int absDx = Math.abs(deltaX);
            if (!mIsBeingDragged && absDy >= mTouchSlop) {
                mIsBeingDragged = true;
            }
            // A drag counts as vertical when |dy| is more than half of |dx|; for example dy 10 and
            // dx 18 pass because 10 > 9.
            if (mIsBeingDragged && (absDy > absDx * 0.5)) {
                // Mostly vertical drag
                mIsVerticalDrag = true;
                // The reference point moves only on accepted vertical steps, so rejected diagonal
                // motion adds up toward the next step.
                mLastMotionY = y;
                mLastMotionX = x;
                // Marks that this delta comes from a finger, so dispatchScrollDelta may pull the
                // edge glow.
                mCanPullEdge = true;
                dispatchScrollDelta(0, deltaY);
                if (mOnScrollVerticalListener != null) {
                    mOnScrollVerticalListener.onDragging();
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
            Logger2.v(TAG, "DoubleScrollView: P onTouchEvent : ACTION_DOWN");
            // With no children there is nothing to scroll, so the gesture is refused.
            if (getChildCount() == 0) {
                return false;
            }
            mActivePointerId = e.getPointerId(0);
            mLastMotionY = originalLocation[1] + e.getY();
            mLastMotionX = originalLocation[0] + e.getX();
            break;
        case MotionEvent.ACTION_POINTER_DOWN: {
            final int index = e.getActionIndex();
            y = originalLocation[1] + (int) e.getY(index);
            x = originalLocation[0] + (int) e.getX(index);
            mLastMotionY = y;
            mLastMotionX = x;
            mActivePointerId = e.getPointerId(index);
            Logger2.v(TAG, "DoubleScrollView: P onTouchEvent : ACTION_POINTER_DOWN");
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(e);
            // The position of the pointer that stays active after the lift becomes the new
            // reference, so the next MOVE has no jump.
            y = originalLocation[1] + (int) e.getY(e.findPointerIndex(mActivePointerId));
            x = originalLocation[0] + (int) e.getX(e.findPointerIndex(mActivePointerId));
            mLastMotionY = y;
            mLastMotionX = x;
            Logger2.v(TAG, "DoubleScrollView: P onTouchEvent : ACTION_POINTER_UP");
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            Logger2.v(TAG, "DoubleScrollView: P onTouchEvent : ACTION_UP");
            if (mVelocityTracker != null) {
                // Velocity in pixels per second, capped at the system maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                int velocityX = (int) mVelocityTracker.getXVelocity(mActivePointerId);
                if (mIsVerticalDrag) {
                    // A fast vertical release starts a linear fling whose range is five view
                    // heights.
                    if (mScrollEnabled && Math.abs(velocityY) > mMinimumVelocity) {
                        flingLinear(velocityY, 5.0f);
                    }
                    mActivePointerId = -1;
                    endDrag();
                    releaseEdgeGlow();
                } else if (Math.abs(velocityX) > mMinimumVelocity) {
                    if (mOnScrollHorizonListener != null) {
                        mOnScrollHorizonListener.onHorizonFling(mMinimumVelocity, velocityX);
                    }
                } else if (mOnScrollVerticalListener != null) {
                    mOnScrollVerticalListener.onFlingEnd();
                }
                // Every release reports onTouchEnd, whatever branch ran above.
                if (mOnScrollVerticalListener != null) {
                    mOnScrollVerticalListener.onTouchEnd();
                }
            }
            break;
        }

        // Runs after the switch, so at ACTION_UP the velocity is computed before the release event
        // itself is added.
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(e);
        }
        return true;
    }

    /**
     * Single entry point for scroll deltas from both drags and scroller frames; a positive deltaY
     * follows a finger moving down, which brings earlier content back into view.
     */
    protected void dispatchScrollDelta(int deltaX, int deltaY) {
        try {
            if (mDetached) {
                return;
            } else if (!ViewCompat.isAttachedToWindow(DoubleScrollViewVertical.this)) {
                return;
            }

            int scrollY = deltaY;
            // When the container sits at its top, a finger drag is reported to onPreScroll and
            // pulls the top glow.
            if (mHeaderOffset >= 0 && mCanPullEdge) {
                if(mOnScrollVerticalListener != null) {
                    mOnScrollVerticalListener.onPreScroll(scrollY);
                }
                if (mEdgeGlowTop!= null) {
                    final int w = getWidth();
                    final int h = getHeight();
                    if (w != 0 && h != 0) {
                        // The pull is a fraction of the view height and the glow centre a fraction
                        // of the width; for example a delta of 60 in a 1200-pixel-high view pulls
                        // 0.05.
                        float d = 1.0f * scrollY / h;
                        float x = 1.0f * mLastMotionX / w;
                        Logger2.v(TAG, "edge effect deltaY is " + d + " deltaX is " + x);
                        boolean b = mEdgeGlowTop.onPull(d, x);
                        if (b) {
                            Logger2.v(TAG, "edge effect on pull true");
                            this.invalidate();
                        } else {
                            Logger2.v(TAG, "edge effect on pull false");
                        }
                    }
                }
            }
            // With scrolling disabled, the pull feedback above still happens but nothing moves.
            if (!mScrollEnabled) {
                return;
            }
            // Reset here so that only the handler chain below can report movement.
            mHasScrolled = false;
            switch (mCurState) {
            case Scroll_Header:
                scrollHeader(deltaX, deltaY);
                break;
            case Scroll_First:
                scrollFirst(deltaX, deltaY);
                break;
            case Scroll_Inner:
                scrollInner(deltaX, deltaY);
                break;
            case Scroll_Second:
                scrollSecond(deltaX, deltaY);
                break;
            }
            // A delta that moved nothing means an edge was reached, so any running fling is ended
            // at once.
            if (!mHasScrolled) {
                Logger2.v(TAG, "====== computeScroll：stop fling");
                stopFling();
            } else {
                if (mOnScrollVerticalListener != null) {
                    mOnScrollVerticalListener.onScrolled(scrollY);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Moves the container by changing its scroll position and flags movement only when the offset
     * really changes.
     */
    private void setHeaderOffset(int top) {
        if (top != mHeaderOffset) {
            mHeaderOffset = top;
            scrollTo(this.getScrollX(), -mHeaderOffset);
            mHasScrolled = true;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (mCurState == ScrollState.Scroll_Header && mHeaderView != null) {
            mSavedHeaderScrollY = getScrollY();
        }
    }

    /**
     * Switching state notifies the listener first and then sends the unused remainder to the new
     * state's handler. That call may switch state again, so one delta can cross several parts.
     */
    private void setState(ScrollState newState, int deltaX, int remainedDeltaY) {
        if (newState != mCurState) {
            final ScrollState oldState = mCurState;
            if (mOnScrollVerticalListener != null) {
                mOnScrollVerticalListener.onStateChanged(oldState, newState);
            }
            mCurState = newState;

            dispatchScrollDelta(deltaX, remainedDeltaY);
            // Set after the nested dispatch, which reset it, so the outer caller does not stop a
            // fling that did move.
            mHasScrolled = true;
        }
    }

    /**
     * True when header, first, gap and second together are taller than this view.
     */
    private boolean isContentOverflow() {
        final int height = this.getHeight();
        final int contentHeight = mHeaderHeight + mFirstVisibleHeight + mSecondVisibleHeight + mGapHeight;
        return (contentHeight > height);
    }

    /**
     * Moves the header by changing the container offset. Downward deltas stop at offset 0, or at
     * the target during flingBackToTop; upward deltas stop at -mHeaderHeight and pass the rest to
     * Scroll_First.
     */
    protected void scrollHeader(int deltaX, int deltaY) {
        int remainedDeltaY = 0;
        ScrollState newState = ScrollState.Scroll_Header;
        // A zero delta counts as movement, so it never stops a fling.
        if (deltaY == 0) {
            mHasScrolled = true;
            return;
        }
        final int top0 = mHeaderOffset;
        int top = 0;
        if (deltaY > 0) {
            top = top0 + deltaY;
            if (top > 0) {
                top = 0;
            }

            // While returning to a header target, the offset may not rise above -mHeaderTargetY,
            // which keeps the header at the saved position.
            if (mIsScrollingToTarget && mTargetState == ScrollState.Scroll_Header) {
                final int target = -mHeaderTargetY;
                if (top > target) {
                    top = target;
                }
            }
        } else {
            // If all content fits in the view, the header is pinned at offset 0 and cannot scroll
            // up.
            boolean enableScroll = isContentOverflow();
            if (!enableScroll) {
                top = 0;
            } else {
                top = top0 + deltaY;
                final int minTop = -mHeaderHeight;
                if (top < minTop) {
                    // Example: header 300, offset -250, delta -80 gives -330, so -30 passes to
                    // Scroll_First and the offset stops at -300.
                    remainedDeltaY = top - minTop;
                    newState = ScrollState.Scroll_First;
                    top = minTop;
                }
            }
        }

        // Reports the new offset with the header height passed as both the content and visible
        // height.
        if (top != mHeaderOffset) {
            if (mOnScrollVerticalListener != null) {
                mOnScrollVerticalListener.onScrollChanged(ScrollState.Scroll_Header, top, mHeaderHeight, mHeaderHeight);
            }
        }
        setHeaderOffset(top);
        setState(newState, deltaX, remainedDeltaY);
    }

    /**
     * Scrolls the first view's own content. Downward deltas go back toward scroll 0 and pass the
     * rest to the header; upward deltas go on until the content end and then switch to
     * Scroll_Inner.
     */
    protected void scrollFirst(int deltaX, int deltaY) {
        if (mFirstChild == null) return;
        int remainedDeltaY = 0;
        ScrollState newState = ScrollState.Scroll_First;
        final int top0 = mHeaderOffset;
        int curScrollY = getViewScrollY(mFirstScrollView);
        if (deltaY > 0) {
            // Example: scrollY 50, delta 80 gives -30, so the view returns to 0 and the remaining
            // 30 goes to the header.
            int scrollY = curScrollY - deltaY;
            if (scrollY < 0) {
                remainedDeltaY = deltaY - curScrollY;
                scrollY = 0;
                newState = ScrollState.Scroll_Header;
            }
            // Stop at the target position while scrolling back to it
            if (mIsScrollingToTarget && mTargetState == ScrollState.Scroll_First) {
                // The target wins over the header hand-off, so the animation stops on the first
                // view at the saved position.
                if (scrollY < mFirstTargetY) {
                    scrollY = mFirstTargetY;
                    if (newState == ScrollState.Scroll_Header) {
                        newState = ScrollState.Scroll_First;
                        remainedDeltaY = 0;
                    }
                }
            }
            if (scrollY != curScrollY) {
                scrollViewBy(mFirstScrollView, deltaX, scrollY - curScrollY);
                if (mOnScrollVerticalListener != null) {
                    mOnScrollVerticalListener.onScrollChanged(ScrollState.Scroll_First, scrollY, mFirstScrollContentHeight, mFirstVisibleHeight);
                }
            }
        } else if (deltaY < 0) {
            // By default the whole upward delta scrolls the first view.
            int maxScrollY = -deltaY;
            mFirstScrollContentHeight = getViewContentHeight(mFirstScrollView);
            // canScrollView is true when this step would reach the content end. Example: content
            // 2000, visible 800, scrollY 1150, delta -100 gives 2050 >= 2000, so only 2000 - 1150
            // - 800 = 50 is scrolled and the state becomes Scroll_Inner.
            if (canScrollView(mFirstScrollView, mFirstScrollContentHeight, mFirstVisibleHeight, deltaY)) {
                maxScrollY = mFirstScrollContentHeight - curScrollY - mFirstVisibleHeight;
                newState = ScrollState.Scroll_Inner;
            }
            if (getViewScrollY(mFirstScrollView) != maxScrollY) {
                scrollViewBy(mFirstScrollView, 0, maxScrollY);
                if (mOnScrollVerticalListener != null) {
                    mOnScrollVerticalListener.onScrollChanged(ScrollState.Scroll_First, maxScrollY, mFirstScrollContentHeight, mFirstVisibleHeight);
                }
            }
        }
        // Marks movement even if the view did not move, so staying in this state never stops a
        // fling here.
        mHasScrolled = true;
        setHeaderOffset(top0);
        setState(newState, 0, remainedDeltaY);
    }

    /**
     * Moves the container between the first and second children while the first view stays at its
     * end. Downward deltas go back into Scroll_First once the offset passes -mHeaderHeight; upward
     * deltas switch to Scroll_Second once the first child and gap have left the top.
     */
    protected void scrollInner(int deltaX, int deltaY) {
        // Makes sure the first view shows its end, since only that part is visible above the
        // second child in this state.
        alignInnerScroll();
        if (deltaY == 0) {
            mHasScrolled = true;
            return;
        }
        ScrollState newState = ScrollState.Scroll_Inner;
        int remainedDeltaY = 0;
        int newHeaderOffset;
        newHeaderOffset = mHeaderOffset + deltaY;
        final int curHeight = this.getHeight();
        if (deltaY > 0) {
            final int minOffset = -mHeaderHeight;
            if (newHeaderOffset > minOffset) {
                newState = ScrollState.Scroll_First;
                // Remainder is the amount past -mHeaderHeight. Example: header 300, offset -320,
                // delta 50 gives -270, so 50 + 300 - 320 = 30 goes to Scroll_First.
                remainedDeltaY = deltaY + mHeaderHeight;
                remainedDeltaY += mHeaderOffset;
                newHeaderOffset = minOffset;
            }
        } else if (deltaY < 0) {
            // The lowest offset puts the bottom of the second child's measured height at this
            // view's bottom.
            final int minOffset = curHeight - mFirstVisibleHeight - mSecondChildMeasuredHeight - mHeaderHeight - mGapHeight;
            newHeaderOffset = Math.max(newHeaderOffset, minOffset);
            // Example: header 300, first 1000, gap 20, offset -1300, delta -40 gives -1340; 1000 -
            // 1340 + 300 + 20 = -20 <= 0, so the offset snaps to -1320 and Scroll_Second begins.
            if (mFirstVisibleHeight + newHeaderOffset + mHeaderHeight + mGapHeight <= 0) {
                newHeaderOffset = -mFirstVisibleHeight - mHeaderHeight - mGapHeight;
                newState = ScrollState.Scroll_Second;
            } else if (newHeaderOffset > 0) {
                newHeaderOffset = 0;
            }
        }

        if (newHeaderOffset != mHeaderOffset) {
            if (mOnScrollVerticalListener != null) {
                mOnScrollVerticalListener.onScrollChanged(ScrollState.Scroll_Inner, newHeaderOffset, 0, 0);
            }
        }
        setHeaderOffset(newHeaderOffset);
        setState(newState, deltaX, remainedDeltaY);
    }

    /**
     * All of the delta goes to the second scroll view; a downward delta that leaves it at its top
     * hands control back to Scroll_Inner, and no remainder is passed on.
     */
    protected void scrollSecond(int deltaX, int deltaY) {
        alignInnerScroll();
        ScrollState newState = ScrollState.Scroll_Second;
        mHasScrolled = true;
        int remainedDeltaY = 0;
        if (deltaY < 0) { // User scrolled up
            scrollViewBy(mSecondScrollView, deltaX, deltaY);
        } else if (deltaY > 0) { // User scrolled down
            scrollViewBy(mSecondScrollView, deltaX, deltaY);

            // Checked after the scroll, so the step that reaches the top is still applied to the
            // second view.
            if (isViewAtTop(mSecondScrollView)) {
                newState = ScrollState.Scroll_Inner;
            }
        }
        setState(newState, deltaX, remainedDeltaY);
    }

    /**
     * Stop the current fling.
     */
    protected void stopFling() {
        if (mLinearScroller != null && !mLinearScroller.isFinished()) {
            mLinearScroller.abortAnimation();
            Logger2.v(TAG, "====== computeScroll：stop fling internal");
            if (mOnScrollVerticalListener != null) {
                mOnScrollVerticalListener.onFlingEnd();
            }
        }
        if (mDecelerateScroller != null && !mDecelerateScroller.isFinished()) {
            mDecelerateScroller.abortAnimation();
        }
        // Aborting the scrollers stops computeScroll from feeding deltas, and clearing both flags
        // lets a new jump or return start.
        mIsScrollingToTarget = false;
        mIsJumping = false;
    }

    /**
     * Starts a fling with the given velocity.
     * @param velocityY in pixels per second that the fling should start with
     * @param ratioH fling range as a multiple of the view height
     */
    protected void flingLinear(int velocityY, float ratioH) {
        if (mLinearScroller != null) {
            float scrollDy = 0;
            mLastFlingY = scrollDy;
            mIsFlinging = true;
            // Range is ratioH view heights; for example a 1000-pixel view and ratio 5 bound the
            // fling to 5000 pixels in the velocity's direction.
            int height = Math.round(getHeight() * ratioH);
            if (velocityY > 0) {
                mLinearScroller.fling(0, 0, 0, velocityY, 0, 0, 0, height);
            } else {
                mLinearScroller.fling(0, 0, 0, velocityY, 0, 0, -height, 0);
            }
            this.invalidate();
        }
    }

    /**
     * Starts a programmatic move of about the given distance, its sign taken from velocityY. The
     * distance is scaled up first, and shouldCancelScroll, checked each frame in computeScroll,
     * ends the animation at the real target.
     */
    protected void flingDecelerate(int velocityY, int distance) {
        if (mDecelerateScroller != null) {
            distance *= 6;
            float scrollDy = 0.0f;
            mLastSmoothY = scrollDy;
            // Speed is capped at six times the scaled distance; for example distance 500 becomes
            // 3000 and the cap 18000, so a velocity of 24000 is cut to 18000.
            int destY = Math.round(distance * 6.0f);
            if (velocityY > 0 && (velocityY > destY)) {
                velocityY = destY;
            } else if (velocityY < 0 && (velocityY < -destY)) {
                velocityY = -destY;
            }
            if (velocityY > 0) {
                mDecelerateScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
                // The fling is started with no bound, and the end point is then forced to the
                // scaled distance in the velocity's direction.
                mDecelerateScroller.setFinalY(distance);
            } else {
                mDecelerateScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE, 0);
                mDecelerateScroller.setFinalY(-distance);
            }
            this.invalidate();
        }
    }

    /**
     * Only ends the vertical drag; the pointer id and glow are reset by the caller.
     */
    private void endDrag() {
        mIsBeingDragged = false;
        mIsVerticalDrag = false;
        recycleVelocityTracker();
    }

    /**
     * Toggles between the parts: from the header or first view it jumps to the second and returns
     * 1; from Scroll_Inner or the second view it flings back and returns 0. With dragging disabled
     * it does nothing and returns 0.
     */
    public int switchPage() {
        int result = 0;
        if (!mDragEnabled) return result;
        if (mCurState == ScrollState.Scroll_Header || mCurState == ScrollState.Scroll_First) {
            jumpToSecondView();
            result = 1;
        } else if (mCurState == ScrollState.Scroll_Second || mCurState == ScrollState.Scroll_Inner) {
            flingBackToTop();
        }
        return result;
    }

    @Override
    public void computeScroll() {
        if (mLinearScroller != null && mLinearScroller.computeScrollOffset()) {
            final ScrollState curState = mCurState;
            float currY = mLinearScroller.getCurrY();
            float scrollDy = currY - mLastFlingY;
            int scrollY = (int)scrollDy;
            // Scroller frames must not pull the edge glow.
            mCanPullEdge = false;
            dispatchScrollDelta(0, scrollY);
            mLastFlingY = currY;
            this.invalidate();
        } else if (mDecelerateScroller != null && mDecelerateScroller.computeScrollOffset()) {
            final ScrollState curState = mCurState;
            // Cleared so a later linear fling starts from zero.
            mLastFlingY = 0;
            float currY = mDecelerateScroller.getCurrY();
            float scrollDy = currY - mLastSmoothY;
            int scrollY = (int)scrollDy;
            mCanPullEdge = false;
            dispatchScrollDelta(0, scrollY);
            mLastSmoothY = currY;
            this.invalidate();
            // Checked after each frame; once the target is reached or passed, the animation and
            // its flags are dropped.
            if (shouldCancelScroll()) {
                mDecelerateScroller.abortAnimation();
                mIsScrollingToTarget = false;
                mIsJumping = false;
                mSmoothThreshold = 0;
                mListAtTop = false;
            }
        } else {
            // No scroller is running: all animation bookkeeping is reset and onFlingEnd is sent
            // once for a finished finger fling.
            mCanPullEdge = true;
            mLastFlingY = 0;
            mLastSmoothY = 0;
            mIsScrollingToTarget = false;
            mIsJumping = false;
            mListAtTop = false;
            if (mIsFlinging) {
                if (mOnScrollVerticalListener != null) {
                    mOnScrollVerticalListener.onFlingEnd();
                }
                mIsFlinging = false;
            }
        }
    }

    /**
     * Replays a snapshot through the normal handlers. A header snapshot scrolls the header up by
     * at most its height; any other state collapses the header and then scrolls the first view by
     * its saved position.
     */
    public void restoreState(ScrollSnapshot ss) {
        if (ss != null) {
            if (ss.state == ScrollState.Scroll_Header) {
                if (mHeaderHeight > 0) {
                    scrollHeader(0, -Math.min(mHeaderHeight, ss.headerScrollY));
                }
            } else {
                // Exactly -mHeaderHeight lands on the limit without passing it, so the state stays
                // Scroll_Header and it is then forced to Scroll_First without a listener call.
                scrollHeader(0, -mHeaderHeight);
                mCurState = ScrollState.Scroll_First;
                scrollFirst(0, -ss.firstScrollY);
            }
        }
    }

    /**
     * Animates back toward where jumpToSecondView started. The distance covers whatever lies
     * between the current part and the top, plus extra quarter heights, and shouldCancelScroll
     * stops the animation at the chosen target.
     */
    public void flingBackToTop() {
        // Does nothing while another jump or return is running.
        if (mIsScrollingToTarget || mIsJumping) {
            return;
        }
        stopFling();

        mIsScrollingToTarget = true;
        // Picks the stop point from the state saved before the jump: the saved header position,
        // the saved first view position, or the very top.
        if (mPreviousState == ScrollState.Scroll_Header && mHeaderView != null) {
            mTargetState = ScrollState.Scroll_Header;
            mHeaderTargetY = mPreviousHeaderScrollY;
        } else if (mPreviousState == ScrollState.Scroll_First || mPreviousState == ScrollState.Scroll_Inner) {
            mTargetState = ScrollState.Scroll_First;
            mFirstTargetY = mPreviousFirstScrollY;
        } else {
            mTargetState = ScrollState.Scroll_Header;
            mHeaderTargetY = 0;
        }
        mFromState = mCurState;
        // The container is already at its top, so there is nothing to animate.
        if (mHeaderOffset >= 0) {
            mIsScrollingToTarget = false;
            return;
        }
        int scrollY = getViewScrollY(mFirstScrollView);
        int deltaY = 0;
        // From the header state only the header height remains; with no header nothing is
        // animated.
        if (mFromState == ScrollState.Scroll_Header) {
            if (mHeaderHeight > 0) {
                deltaY = mHeaderHeight;
            } else {
                mIsScrollingToTarget = false;
            }
        } else if (mFromState == ScrollState.Scroll_First) {
            // If the first view is scrolled more than one visible height, it is moved back to
            // exactly one visible height at once, so the animation covers at most that plus the
            // header.
            if (scrollY > mFirstVisibleHeight) {
                scrollViewBy(mFirstScrollView,0, (mFirstVisibleHeight - scrollY));
                deltaY = mFirstVisibleHeight + mHeaderHeight;
            } else {
                deltaY = scrollY + mHeaderHeight;
            }
        } else if (mFromState == ScrollState.Scroll_Inner) {
            // Any empty space below the first child and gap is added to the distance first.
            if (mHeaderOffset + mHeaderHeight + mFirstVisibleHeight + mGapHeight < this.getHeight()) {
                deltaY = this.getHeight() - (mHeaderOffset + mHeaderHeight + mFirstVisibleHeight + mGapHeight);
            }
            if (scrollY > mFirstVisibleHeight) {
                deltaY += mFirstVisibleHeight + mHeaderHeight + mGapHeight;
            } else {
                deltaY += scrollY + mHeaderHeight + mGapHeight;
            }
        } else if (mFromState == ScrollState.Scroll_Second) {
            // The second view's scroll becomes the threshold; shouldCancelScroll snaps that view
            // to its top once the animation passes it. A ListView counts as one fifth of this
            // view's height when it is not at its top.
            mSmoothThreshold = getViewScrollY(mSecondScrollView);
            deltaY = 0 + (int) mSmoothThreshold;
            if (mHeaderOffset + mHeaderHeight + mFirstVisibleHeight + mGapHeight < this.getHeight()) {
                deltaY += this.getHeight() - (mHeaderOffset + mHeaderHeight + mFirstVisibleHeight + mGapHeight);
            }
            if (scrollY > mFirstVisibleHeight) {
                deltaY += mFirstVisibleHeight + mHeaderHeight + mGapHeight;
            } else {
                deltaY += scrollY + mHeaderHeight + mGapHeight;
            }
            // Extra quarter of the view height
            deltaY += this.getHeight() / 4;
        }

        // Example from Scroll_Header: header 300 in a 1200-pixel view gives 300 + 1200 / 4 = 600
        // pixels at the fixed fling velocity.
        if (mIsScrollingToTarget && deltaY > 0) {
            deltaY += this.getHeight() / 4;
            flingDecelerate(mFlingVelocity, deltaY);
        }
    }

    /**
     * Animates upward past the first child into the second child, after first saving the current
     * state and positions for flingBackToTop.
     */
    public void jumpToSecondView() {
        if (mIsScrollingToTarget || mIsJumping)
            return;
        int extraDelta = 200;
        // Saved before stopFling or the animation changes anything.
        mPreviousState = mCurState;
        mPreviousFirstScrollY = mSavedFirstScrollY;
        mPreviousHeaderScrollY = mSavedHeaderScrollY;
        Logger2.d(TAG, String.format("Jump to second view : state is %s, firstscrolly BeforeJump is %d", mPreviousState.toString(), mPreviousFirstScrollY));
        stopFling();
        mIsJumping = true;
        mTargetState = ScrollState.Scroll_Second;
        mFromState = mCurState;
        final int viewHeight = this.getHeight();
        int deltaY = 0;
        // Already in the second view: a ListView is smoothly scrolled to its top, and no jump
        // animation runs.
        if (mCurState == ScrollState.Scroll_Second) { // User has scrolled the second view
            if (mSecondScrollView instanceof ListView) {
                scrollViewToTop(mSecondScrollView);
            }
            mIsJumping = false;
            deltaY = 0;
        } else if (mCurState == ScrollState.Scroll_Inner) {
            // From Scroll_Inner, one view height plus the gap is enough to reach the second child.
            deltaY = viewHeight + mGapHeight;
        } else if (mCurState == ScrollState.Scroll_First) {
            mFirstScrollContentHeight = getViewContentHeight(mFirstScrollView);
            int scrollY = getViewScrollY(mFirstScrollView);
            // Content still below the first view's visible part is added, at most 200. Example:
            // content 3000, scrollY 500, visible 1000 leave 1500, so 200 + 1200 + 20 = 1420 for a
            // 1200 view with a 20 gap.
            int deltaContent = mFirstScrollContentHeight - scrollY - mFirstVisibleHeight;
            if (deltaContent > 200) {
                mJumpThreshold = 200;
            } else {
                extraDelta = Math.max(deltaContent, 0);
            }
            deltaY = extraDelta;
            deltaY += viewHeight + mGapHeight;
        } else if (mCurState == ScrollState.Scroll_Header) {
            mFirstScrollContentHeight = getViewContentHeight(mFirstScrollView);
            int scrollY = getViewScrollY(mFirstScrollView);
            int deltaContent = mFirstScrollContentHeight - scrollY - mFirstVisibleHeight;
            if (deltaContent > 200) {
                mJumpThreshold = mHeaderHeight + 200;
            } else {
                extraDelta = Math.max(deltaContent, 0);
            }
            deltaY = extraDelta;
            deltaY += mHeaderHeight + viewHeight + mGapHeight;
        }
        // The refresh timer re-aligns the first view if its content height changes during or after
        // the jump.
        if (mIsJumping && deltaY > 0) {
            startRefreshTimer();
            // Negative velocity gives negative deltas, the same direction as a finger moving up.
            flingDecelerate(-mFlingVelocity, deltaY);
        }
    }

    /**
     * Called each frame of the decelerate animation. It returns true once the target part is
     * reached, and along the way it may snap or trim inner scroll views so the remaining distance
     * is enough.
     */
    public boolean shouldCancelScroll() {
        boolean cancel = false;
        if (mIsScrollingToTarget || mIsJumping) {
            switch (mTargetState) {
            case Scroll_Header:
                // The header target is reached when the container is at its top, and also needs
                // the first view at its top when there is no header.
                if (mHeaderOffset >= 0) {
                    if (mHeaderHeight > 0) {
                        cancel = true;
                    } else {
                        if (isViewAtTop(mFirstScrollView)) {
                            cancel = true;
                        }
                    }
                }
                if (cancel) {
                    break;
                }
                // Back in the first view from below: its scroll is trimmed to one visible height
                // so the rest of the animation can bring it up.
                if (mCurState == ScrollState.Scroll_First && (mFromState == ScrollState.Scroll_Inner|| mFromState == ScrollState.Scroll_Second)) {
                    int scrollY = getViewScrollY(mFirstScrollView);
                    if (scrollY > mFirstVisibleHeight) {
                        scrollViewBy(mFirstScrollView,0, (mFirstVisibleHeight - scrollY));
                    }
                } else if (mCurState == ScrollState.Scroll_Second && mFromState == ScrollState.Scroll_Second) {
                    // Still in the second view: once the animation has gone past its scroll, the
                    // second view snaps to its top so the hand-off can go on.
                    if (mLastSmoothY > mSmoothThreshold && !isViewAtTop(mSecondScrollView)) {
                        scrollViewToTop(mSecondScrollView);
                    }
                } else if (mHeaderHeight > 0 && mCurState == ScrollState.Scroll_Header) {
                    // The header has come down to the saved header scroll position.
                    if (-mHeaderOffset <= mHeaderTargetY) {
                        cancel = true;
                    }
                }
                break;
            case Scroll_First:
                // Stops once the first view reaches the saved position; otherwise the distance
                // still to go is trimmed to at most one visible height.
                if (mCurState == ScrollState.Scroll_First && (mFromState == ScrollState.Scroll_Inner|| mFromState == ScrollState.Scroll_Second)) {
                    int scrollY = getViewScrollY(mFirstScrollView);
                    if (scrollY <= mFirstTargetY) {
                        Logger2.d(TAG, String.format("shouldCancel return true scrollfirst CurFirstScrooY is %d, FirstScrollYEnd is %d", scrollY, mFirstTargetY));
                        cancel = true;
                    } else {
                        if (scrollY - mFirstTargetY > mFirstVisibleHeight) {
                            scrollViewBy(mFirstScrollView,0, (mFirstVisibleHeight - (scrollY - mFirstTargetY)));
                        }
                        Logger2.d(TAG, String.format("shouldCancel scrollfirst CurFirstScrooY is %d, FirstScrollYEnd is %d, realscrolly is %d", scrollY, mFirstTargetY, getViewScrollY(mFirstScrollView)));
                    }
                } else if (mCurState == ScrollState.Scroll_Second && mFromState == ScrollState.Scroll_Second) {
                    if (mLastSmoothY > mSmoothThreshold && !isViewAtTop(mSecondScrollView)) {
                        scrollViewToTop(mSecondScrollView);
                    }
                }
                break;
            // Jump target: done on arrival in Scroll_Second. Before that, once the upward progress
            // passes the threshold, the first view is moved to its end so the container can move
            // on to Scroll_Inner.
            case Scroll_Second:
                cancel = true;
                if (mCurState != ScrollState.Scroll_Second) {
                    cancel = false;
                    if (mCurState == ScrollState.Scroll_First && (mFromState == ScrollState.Scroll_First || mFromState == ScrollState.Scroll_Header)) {
                        if (-mLastSmoothY > mSmoothThreshold) {
                            alignInnerScroll();
                        }
                    }
                }
                break;
            }
        }
        return cancel;
    }

    /**
     * Starts one repeating check, first after one second and then every second; it is created only
     * once until cancelRefreshTimer.
     */
    public void startRefreshTimer() {
        if (mRefreshTimer == null) {
            mRefreshTimer = new Timer();
            mRefreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The check runs on the UI thread through post, since the Timer thread
                            // must not touch views. A changed content height, for example a page
                            // still loading, triggers realignIfNeeded.
                            if (mDragEnabled && mFirstScrollContentHeight != getViewContentHeight(mFirstScrollView)) {
                                mFirstScrollContentHeight = getViewContentHeight(mFirstScrollView);
                                realignIfNeeded();
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag makes dispatchScrollDelta ignore anything that teardown triggers, and it is
        // cleared again afterward.
        mDetached = true;
        onDestroy();
        mDetached = false;
    }

    /**
     * Tears down scrolling: no more drags, timer checks or animations. Scrollers are nulled, so
     * flings and computeScroll do nothing until initViews runs again.
     */
    public void onDestroy() {
        mDragEnabled = false;
        cancelRefreshTimer();
        // Runs before the listeners are cleared, so a running fling can still report onFlingEnd.
        stopFling();
        mLinearScroller = null;
        mDecelerateScroller = null;
        setOnScrollVerticalListener(null);
        setOnScrollHorizonListener(null);
        // A WebView first scroll view is detached from its parent and destroyed, and the
        // references are dropped so nothing uses it afterward.
        if (mFirstScrollView != null && mFirstScrollView instanceof WebView) {
            WebView webView = (WebView) mFirstScrollView;
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            if (mFirstChild == mFirstScrollView) {
                mFirstChild = null;
            }
            mFirstScrollView = null;
        }
    }

    public void cancelRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer.purge();
            mRefreshTimer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int wmode = MeasureSpec.getMode(widthMeasureSpec);
        final int hmode = MeasureSpec.getMode(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        Logger2.v(TAG, String.format("onMeasure : wmode: 0X%08X width: %d, hmode: 0X%08x height: %d", wmode,
                width, hmode, height));
        setMeasuredDimension(width, height);

        if (mMeasured) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                final LayoutParams lp = child.getLayoutParams();
                int childHeightMeasureSpec;
                // WRAP_CONTENT children are measured without a height limit, so they can be taller
                // than this view; their visible height is capped below.
                if (lp.height == LayoutParams.WRAP_CONTENT) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
                } else if (lp.height == LayoutParams.MATCH_PARENT) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                } else if (lp.height >= 0) {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                } else {
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                }
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                if (mHeaderView == child) {
                    // A GONE header takes no space, so every later offset sum treats it as zero
                    // height.
                    mHeaderMeasuredHeight = child.getVisibility() == GONE ? 0 : child.getMeasuredHeight();
                    mHeaderHeight = mHeaderMeasuredHeight;
                } else if (mFirstChild == child) {
                    mFirstChildMeasuredHeight = child.getMeasuredHeight();
                    // Capped at this view's height; anything taller has to scroll inside the
                    // child.
                    mFirstVisibleHeight = clampToMeasuredHeight(mFirstChildMeasuredHeight);
                    mFirstScrollContentHeight = getViewContentHeight(child);
                    // Raises the first child to the full height even if its content is shorter.
                    if (mFirstFullParent) {
                        mFirstVisibleHeight = Math.max(mFirstVisibleHeight, height);
                    }
                } else if (mSecondChild == child) {
                    mSecondChildMeasuredHeight = child.getMeasuredHeight();
                    mSecondVisibleHeight = clampToMeasuredHeight(mSecondChildMeasuredHeight);
                    mSecondContentHeight = getViewContentHeight(child);
                } else if (mGapView == child) {
                    mGapMeasuredHeight = child.getVisibility() == GONE ? 0 : child.getMeasuredHeight();
                    mGapHeight = mGapMeasuredHeight;
                }
            }
        }
    }

    /**
     * Uses this view's measured height, so it must be called after setMeasuredDimension.
     */
    private int clampToMeasuredHeight(int requestHeight) {
        return Math.min(requestHeight, getMeasuredHeight());
    }

    /**
     * A ListView has no usable pixel scroll, so it reports 0 at its top and otherwise one fifth of
     * this view's height; for example a 1000-pixel view gives 200.
     */
    private int getViewScrollY(View view) {
        int curScrollY = 0;
        if (view != null) {
            if (view instanceof ListView) {
                if (!isViewAtTop(view)) {
                    curScrollY = getHeight() / 5;
                }
            } else {
                curScrollY = view.getScrollY();
            }
        }
        return curScrollY;
    }

    /**
     * Only the first scroll view's position is saved for snapshots.
     */
    private void saveFirstScrollY(View view) {
        if (view != null && view == mFirstScrollView) {
            mSavedFirstScrollY = getViewScrollY(view);
        }
    }

    /**
     * A ListView scrolls smoothly to item 0, and mListAtTop makes isViewAtTop report true
     * meanwhile; other views jump to 0 at once.
     */
    private void scrollViewToTop(View view) {
        if (view != null) {
            if (view instanceof ListView) {
                mListAtTop = true;
                ((ListView)view).smoothScrollToPosition(0);
            } else {
                view.scrollTo(0, 0);
            }
            saveFirstScrollY(view);
        }
    }

    /**
     * A ListView gets scrollListBy with the opposite sign; other views get scrollBy with the delta
     * as given.
     */
    private void scrollViewBy(View view, int deltaX, int deltaY) {
        if (view != null) {
            if (view instanceof ListView) {
                final ListView lv = (ListView)view;
                // scrollListBy exists only from KitKat on, so older systems call AbsListView's
                // declared trackMotionScroll by reflection; any failure is ignored and the list
                // does not move.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lv.scrollListBy(-deltaY);
                } else {
                    try {
                        Method m = AbsListView.class.getDeclaredMethod("trackMotionScroll", int.class, int.class);
                        m.setAccessible(true);
                        m.invoke(lv, deltaY, deltaY);
                    } catch (Exception e) {
                    }
                }
            } else {
                view.scrollBy(deltaX, deltaY);
            }
            saveFirstScrollY(view);
        }
    }

    /**
     * Content height in pixels: a WebView's content height times its scale, or the measured height
     * for other views; null gives 0.
     */
    protected int getViewContentHeight(View view) {
        int contentH = 0;
        if (view == null) {
        } else if (view instanceof WebView) {
            final WebView wv = (WebView) view;
            // getContentHeight is in unscaled units, so the zoom scale converts it to pixels.
            final int virtualH = (int) (wv.getContentHeight() * wv.getScale());
            contentH = virtualH;
        } else {
            contentH = view.getMeasuredHeight();
        }
        return contentH;
    }

    /**
     * True when scrolling by deltaY would reach or pass the content end; with deltaY 0 it tells
     * whether the view already shows its end. A null view counts as already at its end.
     */
    protected boolean canScrollView(View view, int contentHeight, int visibleHeight, int deltaY) {
        if (view == null)
            return true;
        return (view.getScrollY() - deltaY + visibleHeight >= contentHeight);
    }

    /**
     * Scrolls the first view so its end is shown. Example: content 2000, visible 800, scrollY 900
     * gives 1700 < 2000, so it scrolls 300 more to 1200.
     */
    protected void alignInnerScroll() {
        mFirstScrollContentHeight = getViewContentHeight(mFirstScrollView);
        if (!canScrollView(mFirstScrollView, mFirstScrollContentHeight, mFirstVisibleHeight, 0)) {
            int scrollY = getViewScrollY(mFirstScrollView);
            int deltaY = mFirstScrollContentHeight - mFirstVisibleHeight - scrollY;
            scrollViewBy(mFirstScrollView, 0, deltaY);
        }
    }

    /**
     * Re-aligns only when the first view is above the second child's area, and not during an
     * animation, whose own steps would fight the correction.
     */
    protected void realignIfNeeded() {
        if ((mCurState == ScrollState.Scroll_Inner || mCurState == ScrollState.Scroll_Second)) {
            if (mIsScrollingToTarget || mIsJumping) return;
            alignInnerScroll();
        }
    }

    /**
     * A ListView is at its top when it is empty, or its first item is visible at offset 0, or a
     * scroll-to-top is in progress; other views are at their top when scrollY <= 0.
     */
    protected boolean isViewAtTop(View view) {
        boolean atTop = false;
        if (view != null) {
            if (view instanceof ListView) {
                if (mListAtTop) {
                    atTop = true;
                } else {
                    ListView lv = (ListView) view;
                    if (lv.getChildCount() <= 0) {
                        atTop = true;
                    } else {
                        View child0 = lv.getChildAt(0);
                        if (child0 == null) {
                            atTop = true;
                        } else if (lv.getFirstVisiblePosition() == 0 && child0.getTop() == 0) {
                            atTop = true;
                        }
                    }
                }
            } else {
                if (view.getScrollY() <= 0) {
                    atTop = true;
                }
            }
        }
        return atTop;
    }

    /**
     * Receives fast sideways releases that this view does not use itself.
     */
    public interface OnScrollHorizonListener {
        void onHorizonFling(int fixedVelocity, int velocityX);
    }

    /**
     * Vertical callbacks: state changes, per-part position changes, every moving delta, pre-scroll
     * pulls at the top, and drag, fling-end and touch-end events.
     */
    public interface OnScrollVerticalListener {
        void onScrollChanged(ScrollState state, int position, int contentHeight, int visibleHeight);

        void onStateChanged(ScrollState oldState, ScrollState newState);

        void onScrolled(int deltaY);

        void onPreScroll(int deltaY);

        void onDragging();

        void onFlingEnd();

        void onTouchEnd();
    }

    /**
     * Empty implementation, so a listener can override only the callbacks it needs.
     */
    public static class ScrollVerticalListenerAdapter implements OnScrollVerticalListener {

        @Override
        public void onStateChanged(ScrollState oldState, ScrollState newState) {
        }

        @Override
        public void onScrollChanged(ScrollState state, int position, int contentHeight, int visibleHeight) {
        }

        @Override
        public void onDragging() {
        }

        @Override
        public void onFlingEnd() {
        }

        @Override
        public void onScrolled(int deltaY) {
        }

        @Override
        public void onPreScroll(int deltaY) {
        }

        @Override
        public void onTouchEnd() {
        }

    }

}
