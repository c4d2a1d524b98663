/*
 * Lets one content child be dragged to the right and snapped either back (page 0) or fully off the
 * screen (page 1). A gesture is intercepted once a mostly horizontal, rightward move passes the
 * slop inside an optional dragging area. Moves clamp the scroll between minus the content width
 * and 0. On release, a page is chosen from the fling or from the distance moved, and a Scroller
 * animates there through computeScroll. Each scrollTo reports the position and offset to the page
 * listener and to the shadow listener, whose values drive the shade and shadow drawn over the
 * children.
 */
package com.evrovan.toptennews.common.ui.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.log.Logger2;

public class SlidingView extends FrameLayout {

	private static final String TAG = SlidingView.class.getSimpleName();
	private class ShadowListener implements
			OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// These values only change while drawing is on; with it off they keep their last
			// values, which isWithinBounds and setEnable also read.
			if (shouldDraw) {
				SlidingView.this.positionOffset = positionOffset;
				SlidingView.this.shadowOffset = positionOffsetPixels;
				invalidate();
			}
		}

		@Override
		public void onPageSelected(int position) {

		}

	}

	/**
	 * Quintic ease-out, (t-1)^5+1: t=0.5 gives 1-0.03125=0.96875, so most of the distance is
	 * covered early.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	protected int mActivePointerId = -1;

	private View content;
	private boolean isEnable = true;
	private boolean freeDrag = false;
	private int mTouchSlop;
	private float mInitialMotionX;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mCurItem = 0;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private int mFlingDistance;
	private boolean isAnimating;
	private boolean mIsBeingDragged;
	private boolean mIsUnableToDrag;
	private Scroller mScroller;
	private int shadowOffset;
	private Paint mShadowPaint;
	private float positionOffset;
	private Drawable shadowDrawable;
	private final int shadowWidthDp = 6;
	private ShadowListener shadowListener;
	private OnPageChangeListener pageListener;
	private int shadowWidth;
	protected VelocityTracker mVelocityTracker;
	private boolean shouldDraw = true;
	private boolean drawBackground = false;
	/**
	 * Region in raw screen coordinates where a gesture may start; null allows the whole screen.
	 */
	private Rect draggingArea;

	public interface OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels);

		public void onPageSelected(int position);
	}

	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlidingView(Context context) {
		this(context, null);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		mScroller = new Scroller(context, sInterpolator);
		shadowListener = new ShadowListener();
		mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowDrawable = getResources().getDrawable(R.drawable.left_shadow);
		mShadowPaint.setColor(Color.BLACK);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		// Doubled paging slop; isHorizontalDrag halves it again when free drag is on.
		mTouchSlop = ViewConfigurationCompat
				.getScaledPagingTouchSlop(configuration) * 2;
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		final float density = context.getResources().getDisplayMetrics().density;
		mFlingDistance = (int) (25 * density);
		shadowWidth = (int) (shadowWidthDp * density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnable) {
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Up or cancel ends the gesture, and once a gesture is ruled out, later events pass
		// through until the next down. The unable flag survives the reset only in that second
		// case.
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP
				|| (action != MotionEvent.ACTION_DOWN && mIsUnableToDrag)) {
			final boolean unableToDrag = mIsUnableToDrag;
			resetTouch();
			mIsUnableToDrag = unableToDrag && action != MotionEvent.ACTION_CANCEL
					&& action != MotionEvent.ACTION_UP;
			return false;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_DOWN:
			int index = MotionEventCompat.getActionIndex(ev);
			mActivePointerId = MotionEventCompat.getPointerId(ev, index);
			if (mActivePointerId == -1) {
				break;
			}
			mLastMotionX = mInitialMotionX = MotionEventCompat.getX(ev, index);
			mLastMotionY = MotionEventCompat.getY(ev, index);
			// Outside the dragging area, the rest of the gesture is left to the children.
			if (isTouchAllowed(ev)) {
				mIsBeingDragged = false;
				mIsUnableToDrag = false;
			} else {
				mIsUnableToDrag = true;
			}
			// A down during a running animation grabs the content at once if it lands on the moved
			// content; otherwise the gesture is dropped.
			if (!mScroller.isFinished()) {
				if (isWithinBounds((int) mLastMotionX)) {
					startDrag();
				} else {
					resetTouch();
					return false;
				}
			}
			break;
		case MotionEventCompat.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		if (!mIsBeingDragged) {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnable) {
			return false;
		}
		if (!mIsBeingDragged && !isTouchAllowed(ev)) {
			return false;
		}
		final int action = ev.getAction();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			int index = MotionEventCompat.getActionIndex(ev);
			mActivePointerId = MotionEventCompat.getPointerId(ev, index);
			mLastMotionX = mInitialMotionX = ev.getX();
			if (!mScroller.isFinished()) {
				// Touching the moved content stops the animation where it is, so the drag
				// continues from there. Touching the uncovered strip to its left abandons the
				// gesture.
				if (isWithinBounds(mLastMotionX)) {
					stopScroll();
				} else {
					resetTouch();
					mIsUnableToDrag = true;
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(ev);
				if (mIsUnableToDrag) {
					return false;
				}
			}
			if (mIsBeingDragged) {
				final int activePointerIndex = getActivePointerIndex(ev,
						mActivePointerId);
				if (mActivePointerId == -1) {
					break;
				}
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				// A finger moving right lowers scrollX: from x 100 to 130 the delta is -30, so
				// scrollX goes from 0 to -30 and the content shifts 30 px right. The clamp keeps
				// scrollX between -contentWidth and 0.
				final float deltaX = mLastMotionX - x;
				mLastMotionX = x;
				float oldScrollX = getScrollX();
				float scrollX = oldScrollX + deltaX;
				final float leftBound = getLeftBound();
				final float rightBound = getRightBound();
				if (scrollX < leftBound) {
					scrollX = leftBound;
				} else if (scrollX > rightBound) {
					scrollX = rightBound;
				}
				// Don't lose the rounded component
				mLastMotionX += scrollX - (int) scrollX;
				// Example: scrollX -30.4 is drawn as -30 and mLastMotionX drops by 0.4, so the
				// next delta carries the lost fraction.
				scrollTo((int) scrollX, getScrollY());
			}
			break;
		case MotionEventCompat.ACTION_POINTER_DOWN: {
			final int pointerIndex = MotionEventCompat.getActionIndex(ev);
			mLastMotionX = MotionEventCompat.getX(ev, pointerIndex);
			mActivePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
			// A second finger landing left of the moved content ends the drag as if released.
			if (!isWithinBounds(mLastMotionX)) {
				finishTouch(ev);
			}
		}
			break;
		case MotionEventCompat.ACTION_POINTER_UP: {
			onSecondaryPointerUp(ev);
			final int activePointerIndex = getActivePointerIndex(ev,
					mActivePointerId);
			if (mActivePointerId != -1) {
				mLastMotionX = MotionEventCompat.getX(ev, activePointerIndex);
			}
		}
			break;
		case MotionEvent.ACTION_UP:
			finishTouch(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// A cancelled drag animates back to the current page without velocity.
				setCurrentItem(mCurItem, true, 0);
			}
			resetTouch();
			break;
		}
		return true;
	}

	/**
	 * Velocity is in pixels per second, capped at the maximum fling velocity. scrollXPos is the
	 * fraction of the content width moved right: scrollX -540 with width 1080 gives 0.5. If the
	 * active pointer is gone, the current page is kept.
	 */
	private void finishTouch(MotionEvent ev) {
		if (mIsBeingDragged) {
			mIsBeingDragged = false;
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			final int velocity = (int) VelocityTrackerCompat.getXVelocity(
					velocityTracker, mActivePointerId);
			final float scrollXPos = (float) -getScrollX() / getContentWidth();
			final int activePointerIndex = getActivePointerIndex(ev,
					mActivePointerId);
			int targetPage = 0;
			if (mActivePointerId != -1) {
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				final float xffset = x - mInitialMotionX;
				targetPage = computeTargetPage(scrollXPos, velocity,
						(int) xffset);
				setCurrentItem(targetPage, true, velocity);
			} else {
				targetPage = mCurItem;
				setCurrentItem(targetPage, true, velocity);
			}
			mActivePointerId = -1;
			resetTouch();
		} else {
			scrollTo(getScrollX(), getScrollY());
			resetTouch();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageListener = listener;
	}

	private float getLeftBound() {
		return -content.getWidth();
	}

	private float getRightBound() {
		return 0f;
	}

	private int getContentWidth() {
		return content.getWidth();
	}

	public void setEnable(boolean enable) {
		this.isEnable = enable;
		if (!enable) {
			if (shadowOffset != 0) {
				stopScroll();
				scrollTo(0, getScrollY());
			}
		}
	}

	public void setFreeDrag(boolean freeDrag){
		this.freeDrag = freeDrag;
	}
	
	/**
	 * When the pointer is missing, this also clears mActivePointerId, and callers test that field
	 * afterwards rather than the returned index.
	 */
	private int getActivePointerIndex(MotionEvent ev, int id) {
		final int activePointerId = MotionEventCompat
				.findPointerIndex(ev, id);
		if (activePointerId == -1) {
			mActivePointerId = -1;
		}
		return activePointerId;
	}

	private void resetTouch() {
		mIsBeingDragged = false;
		mIsUnableToDrag = false;
		mActivePointerId = -1;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void startDrag() {
		mIsBeingDragged = true;
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
		if (pointerId == mActivePointerId) {
			// Tracking moves to index 1 if index 0 lifted, otherwise to index 0. The velocity
			// history is cleared because it belonged to the lifted pointer.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			mLastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
			mActivePointerId = MotionEventCompat.getPointerId(ev,
					newPointerIndex);
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}
		}
	}

	/**
	 * Compares the pointer at the event's action index with the last recorded position. A
	 * qualifying move starts the drag and rebases the position. A move past the slop horizontally
	 * that doesn't qualify (leftward, or mostly vertical) rules out dragging for the rest of the
	 * gesture.
	 */
	private void checkStartDrag(MotionEvent ev) {
		final int activePointerIndex = MotionEventCompat.getActionIndex(ev);
		final int activePointerId = MotionEventCompat.getPointerId(ev,
				activePointerIndex);
		if (activePointerId == -1) {
			return;
		}
		final float x = MotionEventCompat.getX(ev, activePointerIndex);
		final float y = MotionEventCompat.getY(ev, activePointerIndex);
		final float dx = x - mLastMotionX;
		final float dy = y - mLastMotionY;
		final float xDiff = Math.abs(dx);
		final float yDiff = Math.abs(dy);
		if (isHorizontalDrag(dx, dy)) {
			startDrag();
			mLastMotionX = x;
			mLastMotionY = y;
		} else if (xDiff > mTouchSlop) {
			mIsUnableToDrag = true;
		}
	}

	private boolean isTouchAllowed(final MotionEvent ev) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		Logger2.d(TAG,
				String.format("Check Touch Allowed: arae : %s, pt : (%d, %d)",
						draggingArea == null ? "all" : draggingArea
								.toShortString(), x, y));
		return draggingArea == null || draggingArea.contains(x, y);
	}

	private boolean isHorizontalDrag(float dx, float dy) {
		float withX = Math.abs(dx);
		float withY = Math.abs(dy);
		// && binds tighter than ||, so this reads (normal and |dx| > slop) or (free and |dx| >
		// slop/2). With slop 32: dx 40, dy 10 passes; dx -40 passes only in free drag; dx 20
		// passes only in free drag, since 20 > 16.
		return (!freeDrag && withX > mTouchSlop || freeDrag && withX > mTouchSlop / 2) && withX > withY && (freeDrag || dx > 0 );
	}

	@Override
	public void computeScroll() {
		// Runs each frame while the Scroller is active, and invalidate schedules the next frame.
		// Once the Scroller has finished, the animating flag is cleared.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}

			invalidate();
		} else {
			stopScroll();
		}
	}

	private void notifyScrollPosition(int scrollX) {
		final int width = getWidth();
		// With width 1080, scrollX -540 gives position 0 and offset 540 (0.5), while -1080 gives
		// position 1 and offset 0. During a drag the position is forced to 0, so page 1 only
		// appears after release.
		final int position = Math.abs(scrollX) / width;
		final int offset = Math.abs(scrollX) % width;
		final float offsets = (float) offset / width;
		onPageScrolled(mIsBeingDragged ? 0 : position, offsets, offset);
	}

	protected void onPageScrolled(int position, float offsets, int offset) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, offsets, offset);
		}
		shadowListener.onPageScrolled(position, offsets, offset);
	}

	private void setCurrentItem(int item, boolean smoothScroll, int velocity) {
		mCurItem = item;
		int dest = getPageOffset(mCurItem);
		if (pageListener != null) {
			pageListener.onPageSelected(mCurItem);
		}
		shadowListener.onPageSelected(mCurItem);
		if (smoothScroll) {
			smoothScrollTo(dest, 0, velocity);
		} else {
			stopScroll();
			scrollTo(dest, 0);
		}
	}

	/**
	 * Page 0 rests the content at its own left edge. Page 1 scrolls by minus its right edge,
	 * pushing the content fully off to the right.
	 */
	public int getPageOffset(int index) {
		switch (index) {
		case 0:
			return content.getLeft();
		case 1:
			return -content.getRight();
		default:
			return 0;
		}
	}

	/**
	 * The base page is fixed at 0. A fling (travel over 25 dp and speed over the minimum) goes to
	 * page 1 only when both travel and velocity point right, and to page 0 otherwise. A slow
	 * release rounds the moved fraction, so 0.55 gives page 1 and 0.45 gives page 0.
	 */
	private int computeTargetPage(float scrollXpos, int velocity, int xdiff) {
		int targetPage = 0;
		int oldCurPage = 0;
		if (Math.abs(xdiff) > mFlingDistance
				&& Math.abs(velocity) > minFlingVelocity) {
			if (velocity > 0 && xdiff > 0) {
				targetPage = oldCurPage + 1;
			} else {
				targetPage = oldCurPage;
			}
		} else {
			final int truncator = 0;
			targetPage = Math.round(oldCurPage + scrollXpos + truncator);
		}
		return targetPage;
	}

	private void stopScroll() {
		// Only an animation started by smoothScrollTo is aborted; the view stays where
		// computeScroll last put it.
		if (isAnimating) {
			mScroller.abortAnimation();
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
		}
		isAnimating = false;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Drags, animation frames and snaps all pass through here, so listeners see each new
		// position.
		super.scrollTo(x, y);
		notifyScrollPosition(x);
	}

	private void smoothScrollTo(int x, int y, int velocity) {
		if (getChildCount() == 0) {
			return;
		}
		int oldX = getScrollX();
		int oldY = getScrollY();

		int dx = x - oldX;
		int dy = y - oldY;
		// Nothing to animate, but scrollTo still reports the position.
		if (dx == 0 && dy == 0) {
			stopScroll();
			scrollTo(oldX, oldY);
			return;
		}
		isAnimating = true;
		int contentWidth = getContentWidth();
		int halfWidth = contentWidth / 2;
		float pageDelta = (float) Math.abs(dx) / contentWidth;
		// distance runs from about 0.38 to 0.62 of the content width. Example: width 1080 and dx
		// 540 give pageDelta 0.5, sin(0)=0 and distance 540. At 5000 px/s the duration is 4 x 108
		// = 432 ms; at 3000 px/s it would be 720 ms and is capped to 600. Without velocity the
		// duration is 600 ms.
		float distance = halfWidth
				* distanceInfluenceForSnapDuration(Math.min(1.0f, pageDelta))
				+ halfWidth;
		int duration;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			duration = (int) ((pageDelta + 1) * 100);
			final int MAX_DURATION = 600;
			duration = MAX_DURATION;
		}
		duration = Math.min(duration, 600);
		mScroller.startScroll(oldX, oldY, dx, dy, duration);
		invalidate();
	}

	/**
	 * Maps f in 0..1 to sin((f - 0.5) * 0.15π), about -0.23 to 0.23.
	 */
	float distanceInfluenceForSnapDuration(float f) {
		f -= 0.5f;
		f *= 0.3f * Math.PI / 2.0f;
		return (float) Math.sin(f);
	}

	/**
	 * Replaces any earlier content child. The bounds and page offsets read this child, so it must
	 * be set before touches or scrolls arrive.
	 */
	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		addView(content);
	}

	public View getContentView() {
		return content;
	}

	public void setShouldDraw(boolean shouldDraw) {
		this.shouldDraw = shouldDraw;
	}

	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
	}

	/**
	 * Children draw first, so the shade and shadow sit on top, in scrolled coordinates where x 0
	 * is the content's left edge.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shouldDraw) {
			drawBackgroundShade(canvas);
			drawShadow(canvas);
		}
	}

	private void drawBackgroundShade(Canvas canvas) {
		if (drawBackground) {
			// Alpha fades from 180 at rest to 0 at full width; an offset of 0.25 gives 135. The
			// rect covers the uncovered strip from the screen's left edge to the content.
			mShadowPaint.setAlpha((int) (180 * (1 - positionOffset)));
			canvas.drawRect(-shadowOffset, 0, 0, getHeight(), mShadowPaint);
		}
	}

	private boolean isWithinBounds(float xpos) {
		// True when nothing has moved, or when x lies at or to the right of the content's current
		// left edge, shadowOffset pixels in.
		return (shadowOffset <= 0 || !(xpos < shadowOffset));
	}

	private void drawShadow(Canvas canvas) {
		canvas.save();
		// The 6 dp drawable is placed just left of the content's left edge.
		shadowDrawable.setBounds(0, 0, shadowWidth, getHeight());
		canvas.translate(-shadowWidth, 0);
		shadowDrawable.draw(canvas);
		canvas.restore();
	}

	public void setDraggingArea(Rect r) {
		draggingArea = r;
	}

}
