/*
 * A drag-to-reorder grid of category cards: initLayout fits the column count and side margins to
 * the window width, then onMeasure and onLayout place each child in a fixed cell, or at the Rect
 * stored in its item_rect tag while an animation is moving it. In delete mode a drag that starts
 * on a card's label hides the real card and floats a copy in a separate animation layer. After the
 * finger rests on a cell for 200 ms, moveItem slides the cards between the gap and that cell.
 * endDrag reinserts the card at the final index. Adding or removing a row animates this view's
 * height through one shared HeightAnimation, and isAnimating reports whether any of these
 * animations is still running.
 */
package com.evrovan.toptennews.category.categoryedit.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.common.log.Logger2;

import java.util.Date;

public class CardBoardView extends FrameLayout implements View.OnTouchListener {
    @SuppressWarnings("unused")
    private final static String TAG = CardBoardView.class.getSimpleName();
    /**
     * Extra drawable states merged in onCreateDrawableState, so drawables can style delete mode
     * and normal mode differently.
     */
    private static final int[] DELETE_MODE_STATE_SET = {R.attr.delete_mode};
    private static final int[] NON_DELETE_MODE_STATE_SET = {R.attr.non_delete_mode};
    /**
     * Grid margins kept in the view's own fields rather than in View padding; onLayout,
     * getCellRect and pointToPosition all offset cells by them.
     */
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;

    protected int itemWidth;
    protected int itemHeight;
    protected int horizontalSpacing;
    protected int verticalSpacing;
    private int columnCount;
    /**
     * A drag may begin only while this is true; setDeleteMode sets it, a started drag clears it,
     * and touch up, cancel or endDrag set it again.
     */
    private boolean interceptReady = false;
    private boolean deleteMode = false;
    /**
     * Floating copy of the card inside dragAnimLayer; onTouch handles the gesture only while this
     * and dragPosition are set.
     */
    private View dragView = null;
    private WindowManager windowManager = null;
    /**
     * Cell where the drag began; endDrag compares it with targetPosition to decide whether the
     * order changed.
     */
    private int dragPosition = -1;
    /**
     * Cell that the last completed reorder left empty, used as the source for the next moveItem
     * call.
     */
    private int lastPosition = -1;
    /**
     * Latest cell under the finger; endDrag reinserts the dragged card at this child index.
     */
    private int targetPosition = -1;
    /**
     * Offset from the touch point to the floating copy's top-left corner, kept constant while
     * dragging.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    private int rawOffsetX = 0;
    private int rawOffsetY = 0;

    /**
     * The real child being dragged, hidden while its floating copy is shown.
     */
    private View draggedView = null;
    private WindowManager.LayoutParams dragLayoutParams = null;
    /**
     * Pending delayed reorder; a newer target cancels it, so only the cell the finger rests on for
     * 200 ms triggers moveItem.
     */
    private Runnable reorderRunnable = null;
    private boolean orderChanged = false;
    private long lastDownTime = 0;
    private boolean hasMoved = false;

    private CardBoardAnimLayer dragAnimLayer = null;

    private OnHeightChangeListener heightChangeListener;

    public interface OnHeightChangeListener {
        void onHeightChanged(int height, int originalHeight, int targetHeight);
    }

    private static class GridLayoutInfo {
        int columns;
        int spacing;
        int sidePadding;
    }

    // Fits as many columns as possible and spreads the leftover width evenly over the gaps and side margins.
    private static GridLayoutInfo computeLayout(int layoutWidth, int minMargin, int minIntervalSpace,
                                                int itemWidth) {
        int columnNumber = (layoutWidth - minMargin * 2 + minIntervalSpace) /
                (itemWidth + minIntervalSpace);
        int widthToshare = layoutWidth - (minMargin * 2 +
                (columnNumber - 1) * minIntervalSpace + columnNumber * itemWidth);
        int widthPiece = widthToshare / (columnNumber + 1);
        GridLayoutInfo info = new GridLayoutInfo();
        info.columns = columnNumber;
        info.spacing = minIntervalSpace + widthPiece;
        info.sidePadding = minMargin + widthPiece + (widthToshare - widthPiece * (columnNumber + 1)) / 2;
        return info;
    }

    public CardBoardView(Context context) {
        super(context);
    }

    public CardBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(21)
    public CardBoardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run before the grid is used, because every cell computation divides by columnCount. The
     * context must be an Activity, because the width comes from its window's visible display frame
     * rather than from this view's width. If the view has no parent yet, dragAnimLayer stays null,
     * so no floating copy can be made and drags never start.
     */
    public void initLayout(int itemWidth, int itemHeight, int parentWidth, int parentHeight, int topPadding,
                           int maxColumnCount, int verticalSpacing) {
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.paddingTop = topPadding;
        this.verticalSpacing = verticalSpacing;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);


        int spacing = getResources().getDimensionPixelSize(R.dimen.category_edit_min_winterval);
        int margin = getResources().getDimensionPixelSize(R.dimen.category_edit_min_margin);

        Rect rect = new Rect();
        Window window = ((Activity) getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        GridLayoutInfo layoutInfo = computeLayout(rect.width(), margin, spacing, itemWidth);
        paddingLeft = layoutInfo.sidePadding;
        paddingRight = paddingLeft;
        horizontalSpacing = layoutInfo.spacing;
        columnCount = layoutInfo.columns;
        interceptReady = false;
        deleteMode = false;
        orderChanged = false;
        setOnTouchListener(this);

        View parent = (View) getParent();
        if (parent != null) {
            dragAnimLayer = (CardBoardAnimLayer) parent.findViewById(R.id.drag_animate_layer);
        }
    }

    public void setOnHeightChangeListener(OnHeightChangeListener listener) {
        heightChangeListener = listener;
    }

    /**
     * Row-major cell geometry. Example: with 4 columns, position 5 is row 1, column 1, so its left
     * edge is paddingLeft + itemWidth + horizontalSpacing.
     */
    private Rect getCellRect(int position) {
        int row = position / columnCount;
        int col = position % columnCount;
        int x = paddingLeft + col * (itemWidth + horizontalSpacing);
        int y = paddingTop + row * (itemHeight + verticalSpacing);
        Rect rect = new Rect(x, y, x + itemWidth, y + itemHeight);
        return rect;
    }

    public int getMarginLeft() {
        return paddingLeft;
    }

    public int getMarginRight() {
        return paddingRight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            // The item_rect tag is set by moveItem's animations, so cards that are mid-move keep
            // their animated place when other layout passes run; endDrag clears the tags so cards
            // snap back to their cells.
            Rect rect = (Rect) getChildAt(i).getTag(R.id.item_rect);
            if (rect == null) {
                rect = getCellRect(i);
            }

            if (getChildAt(i).getVisibility() == VISIBLE) {
                getChildAt(i).layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int count = getChildCount();
        // The column count is recomputed from the measured width using the margins and spacing
        // fixed by initLayout.
        int column = (width - paddingLeft - paddingRight + horizontalSpacing) /
                (itemWidth + horizontalSpacing);
        int row = count / column;
        if (count % column != 0) {
            ++row;
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int realHeight;
            if (row == 0) {
                realHeight = paddingTop;
            } else {
                realHeight = row * itemHeight + (row - 1) * verticalSpacing + paddingTop;
            }
            setMeasuredDimension(width, realHeight);
        } else {
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        }

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
            int itemHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            child.measure(itemWidthSpec, itemHeightSpec);
        }
    }

    @Override
    public void removeView(View child) {
        int index = 0;
        for (; index < getChildCount(); ++index) {
            if (getChildAt(index) == child) {
                break;
            }
        }
        if (index != getChildCount()) {
            // Checked before removal: a count such as 9 with 4 columns means the last row holds
            // only this card.
            if (getChildCount() % columnCount == 1) {
                shrinkHeight();
            }

            child.setVisibility(View.INVISIBLE);
            super.removeViewInLayout(child);

            // Slide each following card back into the cell before it.
            for (int i = index; i < getChildCount(); ++i) {
                final Rect nextRect = getCellRect(i + 1);
                final Rect currentRect = getCellRect(i);
                final View childView = getChildAt(i);
                Animation anim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        int left = (int) (nextRect.left + (currentRect.left - nextRect.left) * interpolatedTime + 0.5);
                        int top = (int) (nextRect.top + (currentRect.top - nextRect.top) * interpolatedTime + 0.5);
                        int right = left + nextRect.width();
                        int bottom = top + nextRect.height();
                        childView.layout(left, top, right, bottom);
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                anim.setDuration(CategoryEditActivity.ANIM_DURATION);
                anim.setFillAfter(true);
                childView.startAnimation(anim);
            }

            removeViewInLayout(child);
            setOrderChanged(true);
        }
    }

    /**
     * Grows the view by one row: itemHeight, plus verticalSpacing when there are already cards
     * above it. The animating flag stays set until the animation ends, so isAnimating reports true
     * meanwhile.
     */
    private void expandHeight() {
        int extra = itemHeight;
        if (getChildCount() > 0) {
            extra += verticalSpacing;
        }
        int originalHeight = this.getMeasuredHeight();
        int targetHeight = originalHeight + extra;
        if (heightAnimation == null) {
            heightAnimation = new HeightAnimation();
        }
        heightAnimation.reset();
        heightAnimation.setHeightRange(originalHeight, targetHeight);
        heightAnimation.setDuration(CategoryEditActivity.ANIM_DURATION);
        heightAnimation.setFillAfter(true);
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animating = true;
        this.startAnimation(heightAnimation);
    }

    /**
     * One instance shared by the expand and shrink paths; each run resets it and sets a new range
     * before starting.
     */
    HeightAnimation heightAnimation;

    /**
     * Mirror of expandHeight; it subtracts the same row height that
     * getHeightToRemoveWhenRemoveLastRow reports.
     */
    private void shrinkHeight() {
        int extra = itemHeight;
        if (getChildCount() > 0) {
            extra += verticalSpacing;
        }
        int originalHeight = this.getMeasuredHeight();
        int targetHeight = originalHeight - extra;
        if (heightAnimation == null) {
            heightAnimation = new HeightAnimation();
        }
        heightAnimation.reset();
        heightAnimation.setHeightRange(originalHeight, targetHeight);
        heightAnimation.setDuration(CategoryEditActivity.ANIM_DURATION);
        heightAnimation.setFillAfter(true);
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animating = true;
        this.startAnimation(heightAnimation);
    }

    private class HeightAnimation extends Animation {
        private int fromHeight;
        private int toHeight;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int height = (int) ((toHeight - fromHeight) * interpolatedTime + 0.5) + fromHeight;
            if (heightChangeListener != null) {
                heightChangeListener.onHeightChanged(height, fromHeight, toHeight);
            }
            getLayoutParams().height = height;
            requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        public void setHeightRange(int from, int to) {
            fromHeight = from;
            toHeight = to;
        }
    }

    /**
     * Returns the visible child whose hit rect matches cell position exactly. During a drag, child
     * indices no longer match cells, so it tries the given view first, then the neighbouring
     * indices, then every child, and returns null if none match. The hidden dragged card is never
     * returned.
     */
    public View findViewForCell(View view, int position) {
        Rect rect1 = new Rect();
        Rect rect2 = getCellRect(position);
        view.getHitRect(rect1);
        if (view.getVisibility() != VISIBLE || !rect1.equals(rect2)) {
            // At position 0 this starts at index -1; getChildAt returns null for an out-of-range
            // index, and the null check skips it.
            for (int i = position - 1; i <= position + 1; ++i) {
                if (i >= getChildCount()) {
                    break;
                }

                view = getChildAt(i);
                if (view == null) {
                    continue;
                }

                view.getHitRect(rect1);
                if (view.getVisibility() == VISIBLE && rect1.equals(rect2)) {
                    return view;
                }
            }
            for (int i = 0; i < getChildCount(); ++i) {
                view = getChildAt(i);
                if (view == null) {
                    continue;
                }

                view.getHitRect(rect1);
                if (view.getVisibility() == VISIBLE && rect1.equals(rect2)) {
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    /**
     * Shifts the cards between the empty cell src and dst by one cell and returns dst's cell rect.
     * With src -1, a card is being inserted at dst: the grid grows by a row when every row is
     * full, and cards from dst to the end move right. If dst is past the last card, only the cell
     * after the last card is returned and nothing moves.
     */
    public Rect moveItem(int dst, final int src) {
        if (getChildCount() % columnCount == 0 && src == -1) {
            expandHeight();
        }
        Rect retRect = null;
        if (dst >= getChildCount()) {
            retRect = getCellRect(getChildCount());
        } else {
            {
                boolean rightDirection = true;
                int min = dst;
                int max = src;
                if (src >= 0) {
                    // Moving forward, for example src 2 to dst 5, cards 3, 4 and 5 each step back
                    // one cell to fill the gap. Moving backward, for example src 5 to dst 2, cards
                    // 2, 3 and 4 each step forward one cell.
                    if (dst > src) {
                        min = src + 1;
                        max = dst + 1;
                        rightDirection = false;
                    } else {
                        min = dst;
                        max = src;
                    }
                } else {
                    min = dst;
                    max = getChildCount();
                }
                Logger2.d(TAG, String.format("move from %d to %d", min, max));
                retRect = getCellRect(dst);

                // Counts the animations still to finish; it drops as each one ends, or at once for
                // a cell with no matching view, so isAnimating stays true until all have settled.
                pendingAnimationCount = Math.abs(max - min);

                for (int i = min; i < max; ++i) {
                    final Rect nextRect = getCellRect(rightDirection ? i + 1 : i - 1);
                    final Rect currentRect = getCellRect(i);
                    final View childView = findViewForCell(getChildAt(i), i);

                    if (childView == null) {
                        Logger2.d(TAG, String.format("couldn't find view at :%d", i));
                        pendingAnimationCount--;
                        continue;
                    }

                    final Channel channelInfo = (Channel) childView.getTag(R.id.category_info);
                    Animation anim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            int left = (int) (currentRect.left + (nextRect.left - currentRect.left) * interpolatedTime + 0.5);
                            int top = (int) (currentRect.top + (nextRect.top - currentRect.top) * interpolatedTime + 0.5);
                            if (childView.getVisibility() == View.VISIBLE) {
                                // The rect is stored in the tag as well as applied, so a layout
                                // pass during or after the move keeps the card in its new cell.
                                childView.setTag(R.id.item_rect, new Rect(left, top, left + currentRect.width(), top + currentRect.height()));
                                childView.layout(left, top, left + currentRect.width(), top + currentRect.height());
                            }
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };

                    anim.setDuration(CategoryEditActivity.ANIM_DURATION);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            childView.clearAnimation();
                            pendingAnimationCount--;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    childView.startAnimation(anim);
                }
            }
        }

        return retRect;
    }

    int pendingAnimationCount = 0;
    boolean animating = false;

    public boolean isOnlyItemInLastRow() {
        return getChildCount() % columnCount == 1;
    }

    /**
     * Same row height that shrinkHeight removes, so callers can match its result.
     */
    public int getHeightToRemoveWhenRemoveLastRow() {
        int ret = itemHeight;
        if (getChildCount() > 0) {
            ret += verticalSpacing;
        }
        return ret;
    }

    /**
     * Entering delete mode also arms dragging; leaving it disarms dragging.
     */
    public void setDeleteMode(boolean delete) {
        deleteMode = delete;
        interceptReady = delete;
    }

    private void setInterceptEnabled(boolean enabled) {
        interceptReady = enabled;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    int downX = 0;
    int downY = 0;
    int downPosition = 0;
    boolean downOnCard = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downOnCard = false;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downPosition = pointToPosition(downX, downY);
                final int childCount = getChildCount();

                // A touch below the last card leaves downOnCard false, so no drag can start from
                // empty space.
                if (downPosition < childCount) {
                    View targetView = getChildAt(downPosition);
                    View targetLabelView = targetView.findViewById(R.id.card_lable);
                    int xOffset = downX - targetView.getLeft();
                    int yOffset = downY - targetView.getTop();
                    Rect labelRect = new Rect();
                    targetLabelView.getHitRect(labelRect);
                    if (!labelRect.contains(xOffset, yOffset)) {
                        break;
                    }
                    downOnCard = true;
                }
                lastDownTime = new Date().getTime();
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!downOnCard) break;
                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();
                if (Math.abs(currentX - downX) > 10 || Math.abs(currentY - downY) > 10) {
                    hasMoved = true;
                    if (!interceptReady || !deleteMode)
                        break;
                    setInterceptEnabled(false);
                    // Stops the scrolling parent from taking over the gesture once a drag begins;
                    // up, cancel and onTouch's end release it again.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return beginDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setInterceptEnabled(true);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (dragPosition == -1 || dragView == null) {
            return false;
        }

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            case MotionEvent.ACTION_MOVE:
                rawOffsetX = (int) (ev.getRawX() - x);
                rawOffsetY = (int) (ev.getRawY() - y);
                updateDrag(x, y);
                break;
        }
        return true;
    }


    /**
     * Position 0 is refused, and updateDrag never targets it, so the first card stays fixed in
     * place.
     */
    private boolean beginDrag(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        targetPosition = dragPosition = lastPosition = pointToPosition(x, y);

        if (lastPosition < 1 || dragPosition == -1) {
            return false;
        }
        rawOffsetX = (int) (ev.getRawX() - x);
        rawOffsetY = (int) (ev.getRawY() - y);
        startDragging(x, y);
        return true;
    }

    /**
     * Any previous floating copy is cleared first; the real card is then hidden so that only the
     * copy shows under the finger.
     */
    private void startDragging(int x, int y) {
        draggedView = getChildAt(dragPosition);

        clearDragLayer();
        dragView = createDragView(draggedView, x, y);
        if (draggedView != null) {
            draggedView.setVisibility(View.INVISIBLE);
            draggedView.invalidate();
        }
        requestLayout();
    }

    /**
     * Maps a point to a cell index without bounds checks against the child count. Points in a gap
     * count toward the cell before it. Example: paddingTop 20, item height 100, spacing 10, y 135
     * becomes 115, and 115 / 110 gives row 1. Negative coordinates fall into row or column 0, so
     * the result is never -1.
     */
    public int pointToPosition(int x, int y) {
        int position = -1;
        y -= paddingTop;

        int row = -1;

        if (y < itemHeight) {
            row = 0;
        } else {
            row = y / (itemHeight + verticalSpacing);
        }

        if (row != -1) {
            x -= paddingLeft;
            int col;
            if (x < itemWidth) {
                col = 0;
            } else {
                col = x / (itemWidth + horizontalSpacing);
            }
            if (col != -1) {
                position = row * columnCount + col;
            }
        }

        return position;
    }

    private void clearDragLayer() {
        if (dragAnimLayer != null) {
            dragAnimLayer.removeAllViews();
            dragView = null;
        }
    }

    // Builds a floating copy of the card, centered on the source card, inside the drag layer.
    private View createDragView(View srcView, int x, int y) {
        View result = null;
        if (dragAnimLayer != null && srcView != null) {
            TextView srcLabelView = (TextView) srcView.findViewById(R.id.card_lable);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.drag_card, null);
            TextView labelView = (TextView) layout.findViewById(R.id.card_lable);
            labelView.setText(srcLabelView.getText());

            int srcLeft = srcView.getLeft();
            int srcTop = srcView.getTop();
            int srcWidth = srcView.getWidth();
            int srcHeight = srcView.getHeight();

            layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int destWidth = layout.getMeasuredWidth();
            int destHeight = layout.getMeasuredHeight();

            int destLeft = srcLeft - (destWidth - srcWidth) / 2;
            int destTop = srcTop - (destHeight - srcHeight) / 2;

            dragOffsetX = x - destLeft;
            dragOffsetY = y - destTop;

            dragAnimLayer.setBounds(destLeft, destTop, destLeft + destWidth, destTop + destHeight);
            dragAnimLayer.addView(layout);
            layout.layout(destLeft, destTop, destLeft + destWidth, destTop + destHeight);
            result = layout;
        }
        return result;
    }


    /**
     * The target is clamped to the range 1 to the last card index. Each change of target cancels
     * the pending reorder and schedules a new one 200 ms later. That reorder moves the gap from
     * lastPosition to the target and records the target as the new gap.
     */
    private void updateDrag(int x, int y) {
        int newPosition = pointToPosition(x, y);
        if (newPosition >= getChildCount()) {
            newPosition = getChildCount() - 1;
        }
        if (newPosition < 1) {
            newPosition = 1;
        }
        if (targetPosition != newPosition && newPosition != -1) {
            if (reorderRunnable != null) {
                removeCallbacks(reorderRunnable);
            }
            targetPosition = newPosition;
            final int capturedPosition = targetPosition;
            reorderRunnable = new Runnable() {
                @Override
                public void run() {
                    moveItem(capturedPosition, lastPosition);
                    lastPosition = capturedPosition;
                }
            };
            postDelayed(reorderRunnable, 200);
        }

        // The floating copy follows the finger, keeping the offset measured when the drag began.
        if (dragView != null) {

            int destLeft = x - dragOffsetX;
            int destTop = y - dragOffsetY;

            dragAnimLayer.setBounds(destLeft, destTop, destLeft + dragView.getWidth(),
                    destTop + dragView.getHeight());
            dragView.layout(destLeft, destTop,
                    destLeft + dragView.getWidth(), destTop + dragView.getHeight());
        }
    }

    public void setOrderChanged(boolean changed) {
        orderChanged = changed;
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    /**
     * Writes the current visual order into each card's Channel, starting at initOrder, so the
     * third card gets initOrder + 2. Every child needs a Channel in its category_info tag.
     */
    public void setOrderToData(int initOrder) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View childView = getChildAt(i);
            Channel category = (Channel) childView.getTag(R.id.category_info);
            category.setOrder(i + initOrder);
        }
    }

    /**
     * Cancels any reorder that has not yet run and puts the real card back at targetPosition among
     * the remaining children. All item_rect tags are cleared, so every card lays out in its cell
     * by child index, even if the last scheduled reorder never ran. Example: with 8 cards,
     * dragging card 2 to 5 removes it, leaving 7, then inserts it at index 5.
     */
    private void endDrag() {
        clearDragLayer();

        removeCallbacks(reorderRunnable);

        draggedView.clearAnimation();

        removeViewInLayout(draggedView);
        draggedView.setVisibility(VISIBLE);
        draggedView.setTag(R.id.item_rect, null);
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).setTag(R.id.item_rect, null);
        }

        addView(draggedView, targetPosition);
        if (dragPosition != targetPosition) {
            orderChanged = true;
        }
        lastPosition = -1;
        targetPosition = -1;
        dragPosition = -1;
        setInterceptEnabled(true);
        requestLayout();
        draggedView.invalidate();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (deleteMode) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, DELETE_MODE_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, NON_DELETE_MODE_STATE_SET);
        }
        return drawableState;
    }

    /**
     * True while any moveItem card animation or the height animation is still running.
     */
    public boolean isAnimating() {
        return pendingAnimationCount != 0 || animating;
    }

}
