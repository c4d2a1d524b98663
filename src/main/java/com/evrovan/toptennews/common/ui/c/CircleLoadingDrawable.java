/*
 * Draws a round loading indicator centered in its bounds: a filled disc, a black ring inset from
 * it, and an arc on the ring that grows clockwise from the top as the level rises from 0 to 100.
 * The level arrives through the Drawable level mechanism, which calls onLevelChange to store it
 * and redraw. Alpha and the color filter reach only the background paint. Each draw recomputes
 * every oval from the current bounds and radius.
 */
package com.evrovan.toptennews.common.ui.c;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.DrawableUtils;

/** A circular progress drawable */
public class CircleLoadingDrawable extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBackgroundColor = 0x7f424449; // default background color
    private int mColor = 0x7fffffff;     // default progress color

    private int padding = 10;
    private int radius = 70;
    private int level = 0;   // max = 100
    private int strokeWidth = 2;
    /**
     * When true, a level of 0 draws nothing at all.
     */
    private boolean hideAtZero = false;

    @Override
    public boolean getPadding(Rect padding) {
        // Reports the same padding on all four sides and returns true unless it is zero.
        padding.set(this.padding, this.padding, this.padding, this.padding);
        return this.padding != 0;
    }

    public void setRadius(int radius) {
        // Invalidates only when the radius actually changes.
        if (this.radius != radius) {
            this.radius = radius;
            invalidateSelf();
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        backgroundPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Opacity follows the background paint's current color, which drawBackground sets to
        // mBackgroundColor on each draw.
        return DrawableUtils.getOpacityFromColor(backgroundPaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
    	if (!hideAtZero || level != 0) {
	        drawBackground(canvas);
	        drawRing(canvas);
	        drawProgress(canvas);
    	}
    }

    private void drawBackground(Canvas canvas) {
        Rect center = getBounds();
        backgroundPaint.setColor(mBackgroundColor);
        float radius = (float) (this.radius);
        RectF oval = new RectF();
        oval.left = center.centerX() - radius;
        oval.top = center.centerY() - radius;
        // The oval is a square of side 2*radius centered on the bounds' center; for example,
        // center (100,100) and radius 70 span 30 to 170.
        oval.right = oval.left + radius * 2;
        oval.bottom = oval.top + radius * 2;
        canvas.drawArc(oval, 0, 360, true, backgroundPaint);
    }

    private void drawRing(Canvas canvas) {
        Rect center = getBounds();
        ringPaint.setColor(0xff000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        // Example: radius 70 and stroke 2 give a ring radius of 70 - 2 - 8 = 60, leaving a band of
        // background outside the ring.
        float radius = (float) (this.radius - strokeWidth - 8);
        RectF oval = new RectF();
        oval.left = center.centerX() - radius;
        oval.top = center.centerY() - radius;
        oval.right = oval.left + radius * 2;
        oval.bottom = oval.top + radius * 2;
        canvas.drawArc(oval, 0, 360, false, ringPaint);
    }

    private void drawProgress(Canvas canvas) {
        Rect center = getBounds();
        // Example: level 25 gives 360*25/100 = 90 degrees; the float divisor keeps fractions, so
        // level 1 gives 3.6 degrees.
        float progress = 360 * level / 100.0F;
        progressPaint.setColor(mColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Uses the same inset radius as drawRing, so the progress arc lies on the ring.
        float radius = (float) (this.radius - strokeWidth - 8);
        RectF oval = new RectF();
        oval.left = center.centerX() - radius;
        oval.top = center.centerY() - radius;
        oval.right = oval.left + radius * 2;
        oval.bottom = oval.top + radius * 2;
        // Android measures angles from three o'clock clockwise, so a start of -90 begins the arc
        // at the top and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, progress, false, progressPaint);
    }

}
