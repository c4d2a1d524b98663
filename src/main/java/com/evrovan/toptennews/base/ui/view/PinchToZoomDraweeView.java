/*
 * Fresco drawee view that zooms with a two-finger pinch, pans with one finger while zoomed, and
 * reports a tap as a click. A single Matrix holds both zoom and pan; onDraw applies it around the
 * normal drawing, onTouchEvent adds translations to it, and the scale gesture listener adds
 * scaling or resets it. The scale field mirrors the matrix's zoom, and reset() returns both to
 * scale 1 with only the vertical offset applied.
 */
package com.evrovan.toptennews.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view supports pinch to zoom gesture.
 */
public class PinchToZoomDraweeView extends SimpleDraweeView {
    public interface ZoomChangeListener {
        void onZoomChanged(float scale);
    }

    private PointF lastTouchPoint = new PointF();
    private PointF downTouchPoint = new PointF();

    /**
     * True from a single-finger down until a second finger, a pointer-down or an up; it gates both
     * click detection and panning.
     */
    private boolean isTapCandidate = false;

    private float pivotX;
    private float pivotY;
    private float scale;
    private ZoomChangeListener zoomListener;
    private float touchSlop;
    private Matrix matrix;

    private int verticalOffset;

    /**
     * Set through setPTDOnClickListener; called from onTouchEvent only for a release within touch
     * slop of the press.
     */
    private View.OnClickListener clickListener;

    public PinchToZoomDraweeView(Context context) {
        this(context, null);
    }

    public void setPTDOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PinchToZoomDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchToZoomDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Returns the translation that keeps the image covering the parent: an axis where the image
     * fits gets 0, and a move that would open a gap is shortened to meet the edge, e.g. left -30
     * with dx 50 gives 30.
     */
    PointF clampTranslation(RectF imageBound, RectF parentBound, float dx, float dy) {
        PointF translation = new PointF(dx, dy);
        float imageWidth = imageBound.width();
        float parentWidth = parentBound.width();
        if (parentWidth >= imageWidth) {
            translation.x = 0;
        } else {
            if (dx > 0 && imageBound.left + dx > parentBound.left) {
                translation.x = parentBound.left - imageBound.left;
            } else if (dx < 0 && imageBound.right + dx < parentBound.right) {
                translation.x = parentBound.right - imageBound.right;
            }
        }

        float imageHeight = imageBound.height();
        float parentHeight = parentBound.height();
        if (parentHeight >= imageHeight) {
            translation.y = 0;
        } else {
            if (dy > 0 && imageBound.top + dy > parentBound.top) {
                translation.y = parentBound.top - imageBound.top;
            } else if (dy < 0 && imageBound.bottom + dy < parentBound.bottom) {
                translation.y = parentBound.bottom - imageBound.bottom;
            }
        }

        return translation;
    }

    public void setOnZoomChangeListener(ZoomChangeListener listener) {
        zoomListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the zoom listener on detach, so a view that is reattached must be given its
        // listener again.
        setOnZoomChangeListener(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;

        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchPoint.set(event.getX(), event.getY());
            downTouchPoint.set(event.getX(), event.getY());
            isTapCandidate = true;
        }

        if (isTapCandidate && event.getAction() == MotionEvent.ACTION_UP) {
            if (Math.abs(event.getX() - downTouchPoint.x) < touchSlop &&
                    Math.abs(event.getY() - downTouchPoint.y) < touchSlop && clickListener != null) {
                clickListener.onClick(this);
            }
        }
        if (event.getPointerCount() != 1 || event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            isTapCandidate = false;
        }
        // Panning applies only while zoomed above 1; during it the parent may not intercept, so it
        // cannot steal the drag.
        if (event.getPointerCount() == 1 && scale > 1.f && isTapCandidate) {
            getParent().requestDisallowInterceptTouchEvent(true);
            RectF boundingBox = new RectF();
            RectF parentBound = new RectF();
            getHierarchy().getActualImageBounds(boundingBox);
            parentBound.set(0, 0, getWidth(), getHeight());
            matrix.mapRect(boundingBox);
            float dx = event.getX() - lastTouchPoint.x;

            // Dragging further past an edge the image already touches hands the gesture back to
            // the parent, for example to let a pager swipe.
            if (dx > 0f && boundingBox.left == 0) {
                getParent().requestDisallowInterceptTouchEvent(false);
                handled = false;
            } else if (dx < 0f && boundingBox.right == parentBound.right) {
                getParent().requestDisallowInterceptTouchEvent(false);
                handled = false;
            } else {
                PointF translation = clampTranslation(boundingBox, parentBound, dx, event.getY() - lastTouchPoint.y);
                matrix.postTranslate(translation.x, translation.y);
                // The reference point moves by the applied, clamped amount rather than to the
                // finger, so motion blocked at an edge is not lost on the next event.
                lastTouchPoint.x += translation.x;
                lastTouchPoint.y += translation.y;

                invalidate();

                handled = true;
            }
        } else {
            // Multi-touch, and single touch when not zoomed, go to the scale detector first and
            // then to the default handling.
            handled = scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }

        return handled;
    }

    /**
     * Zooms about a pivot fixed on the first zoom at the view centre, shifted by verticalOffset;
     * later gestures reuse it. Shrinking to 1 or below resets instead.
     */
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float newScale = scale * scaleFactor;
            if (newScale > 1.f) {
                if (pivotX == 0.f) {
                    pivotX = getWidth() / 2f;
                }

                if (pivotY == 0.f) {
                    pivotY = getHeight() / 2f + verticalOffset;
                }
                scale = newScale;
                matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
                invalidate();
            } else {
                // Records the effective factor back to 1: from scale 1.5 it is about 0.67, so the
                // listener hears 1; from scale 1 it is exactly 1 and nothing is reported.
                scaleFactor = 1.f / scale;
                reset();
            }
            if (zoomListener != null && scaleFactor != 1.f) {
                zoomListener.onZoomChanged(scale);
            }

            return true;
        }
    };

    /**
     * Declared after scaleListener because field initializers run in order, so the listener
     * already exists when the detector is built.
     */
    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);


    /**
     * Clears zoom and pan but re-applies verticalOffset, so the image keeps its vertical shift at
     * scale 1.
     */
    public void reset() {
        matrix.reset();
        matrix.postTranslate(0, verticalOffset);
        scale = 1.f;
        invalidate();
    }

    public void setVerticalOffset(int offset) {
        // Does nothing when the offset is unchanged; otherwise the new offset is added to the
        // matrix as it stands.
        if (matrix == null || verticalOffset == offset) {
            return;
        }
        verticalOffset = offset;
        matrix.postTranslate(0, verticalOffset);
    }

}
