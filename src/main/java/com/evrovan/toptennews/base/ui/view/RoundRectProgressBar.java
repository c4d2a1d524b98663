/*
 * Draws a rounded-rectangle outline and erases one stretch of it, so the outline shows a
 * transparent gap whose start and length are given in units of maxProgress. init reads the color,
 * stroke width and corner radius from attributes. onSizeChanged splits the outline into eight
 * segments and sums them into perimeter. onDraw paints the whole ring into an offscreen layer and
 * then erases the gap with the CLEAR transfer mode; getGapPosition turns the gap into start and
 * end segments plus fractions within them, and drawSegment sends each piece to one corner or edge
 * method. The segment table must be built by onSizeChanged before the first draw.
 */
package com.evrovan.toptennews.base.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.utils.ScreenUtils;

public class RoundRectProgressBar extends View {
    /**
     * Color and width in pixels of the ring; init replaces both defaults, so they hold only until
     * the constructor finishes.
     */
    int strokeColor = Color.RED;
    int strokeWidth = 5;
    Paint paint;
    private int radius;
    /**
     * Gap start and gap length, both in units of maxProgress; setGap sets them and getGapPosition
     * scales them by perimeter.
     */
    private int gapPosition;
    private int gapLength;
    /**
     * Inset equal to the stroke width on every side, so a stroke centered on the outline stays
     * inside the view bounds.
     */
    private int padding;
    /**
     * Outline size inside the padding, set in onSizeChanged.
     */
    private int width;
    private int height;
    private float halfStrokeWidth;
    private Xfermode xfermode;
    /**
     * Full scale for gap values; it must not be 0, because getGapPosition divides by it.
     */
    private int maxProgress = 100;
    /**
     * Lengths of the eight outline segments in pixels and their sum; null and 0 until
     * onSizeChanged runs.
     */
    int[] segmentLengths;
    int perimeter;

    private static final String TAG = RoundRectProgressBar.class.getSimpleName();

    public RoundRectProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public RoundRectProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Values are read by index within the RoundRectProgressBar styleable: index 2 gives the color
     * (default 0xff808080), 1 the stroke width (default 1dp) and 0 the corner radius (default
     * 5dp).
     */
    void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectProgressBar);
        strokeColor = typedArray.getColor(2, 0xff808080);
        paint.setColor(strokeColor);
        strokeWidth = typedArray.getDimensionPixelSize(1, ScreenUtils.dp2px(context, 1));
        paint.setStrokeWidth(strokeWidth);
        radius = typedArray.getDimensionPixelSize(0, ScreenUtils.dp2px(context, 5));
        typedArray.recycle();

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        halfStrokeWidth = strokeWidth / 2;
        padding = strokeWidth;
        // Starts with a zero-length gap, so the ring is drawn whole until setGap is called.
        gapLength = 0;
        gapPosition = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w=100, h=40 and stroke 2 give padding 2, width 96 and height 36.
        width = w - padding * 2;
        height = h - padding * 2;

        // Segments run clockwise from the top-left corner: corners at even indices, edges at odd ones.
        segmentLengths = new int[8];
        // Each corner is a quarter circle of the corner radius, rounded to the nearest pixel:
        // radius 5 gives 31.42 / 4 + 0.5 = 8.35, stored as 8.
        double circumference = Math.PI * 2 * radius;
        segmentLengths[0] = segmentLengths[2] = segmentLengths[4] = segmentLengths[6] = (int)((double)circumference / 4 + 0.5);
        // Straight edges are the side length minus both corner radii; with the numbers above, top
        // and bottom are 96 - 10 = 86 and the sides 36 - 10 = 26, so perimeter is 4*8 + 2*86 +
        // 2*26 = 256.
        segmentLengths[1] = segmentLengths[5] = width - radius * 2;
        segmentLengths[3] = segmentLengths[7] = height - radius * 2;
        perimeter = 0;
        for (int i = 0; i < 8; ++i) {
            perimeter += segmentLengths[i];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring is drawn into an offscreen layer so the CLEAR pass erases only ring pixels in
        // that layer; restoreToCount then composites the layer, and whatever lies behind the view
        // shows through the gap.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        drawFullRing(canvas);
        paint.setXfermode(xfermode);
        drawProgress(canvas);
        canvas.restoreToCount(count);
        // The transfer mode is reset after the restore so the next frame's full ring draws
        // normally instead of erasing.
        paint.setXfermode(null);
    }

    /**
     * Gap location as segment indices (0-7, clockwise from the top-left corner) and fractions 0..1
     * along those segments; unset fields stay 0.
     */
    static class GapPosition {
        int startSegment;
        int endSegment;
        double startFraction;
        double endFraction;
    }

    /**
     * Converts gap start and length to pixels along the perimeter and walks the running sum of
     * segment lengths to find the start segment. It then keeps walking, wrapping past index 7,
     * until the sum passes the end. Example with perimeter 256 and maxProgress 100: setGap(0, 25)
     * gives gapStart 0 and a 64 px gap. Segment 0 brings the sum to 8 > 0, so the gap starts at
     * fraction (8 - 8) / 8 = 0; segment 1 brings it to 94 > 64, so the gap ends in segment 1 at
     * (86 - 30) / 86 ≈ 0.65.
     */
    private GapPosition getGapPosition() {
        int gapCircumference = gapLength * perimeter / maxProgress;
        int gapStart = perimeter * gapPosition / maxProgress;
        int cumulativeLength = 0;
        GapPosition ret = new GapPosition();
        int i = 0;
        for (i = 0; i < 8; ++i) {
            cumulativeLength += segmentLengths[i];
            if (cumulativeLength > gapStart) {
                ret.startSegment = i;
                // Share of segment i lying before gapStart: its length minus the overshoot of the
                // running sum past gapStart, divided by its length.
                ret.startFraction = (double)(segmentLengths[i]  - (cumulativeLength - gapStart)) / segmentLengths[i];
                break;
            }
        }

        int gapEnd = gapStart + gapCircumference;
        // The end may fall in the start segment itself, and then no further walking is needed.
        if (cumulativeLength > gapEnd) {
            ret.endSegment = i;
            ret.endFraction = (double)(segmentLengths[i] - (cumulativeLength - gapEnd)) / segmentLengths[i];
            return ret;
        }
        // Step past the start segment, whose length is already in cumulativeLength, before adding
        // more lengths.
        if (i < 8) {
            ++i;
        }
        // Indices 8 to 15 are a second lap taken modulo 8, so a gap can run past the top-left
        // corner and end in a lower-numbered segment than it starts in.
        for (; i < 16; ++i) {
            cumulativeLength += segmentLengths[i % 8];
            if (cumulativeLength > gapEnd) {
                ret.endSegment = i % 8;
                ret.endFraction = (double)(segmentLengths[i % 8] - (cumulativeLength - gapEnd)) / segmentLengths[i % 8];
                return ret;
            }
        }
        return ret;
    }

    /**
     * Canvas arc angles start at 3 o'clock and grow clockwise, so this corner spans 180 to 270
     * degrees; fractions 0.5 to 1 start at 225 degrees with a 45 degree sweep.
     */
    protected void drawTopLeftCorner(Canvas canvas, double startFraction, double stopFraction, int color) {
        paint.setColor(color);
        RectF rect = new RectF(padding, padding, padding + radius * 2, padding + radius * 2);
        canvas.drawArc(rect, (float)(180 + 90 * startFraction), (float)((stopFraction - startFraction) * 90), false, paint);
    }

    /**
     * Spans 270 to 360 degrees, from the top of the arc round to its right side.
     */
    protected void drawTopRightCorner(Canvas canvas, double startFraction, double stopFraction, int color) {
        paint.setColor(color);
        RectF rect = new RectF(padding + width - radius * 2, padding, padding + width, padding + radius * 2);
        canvas.drawArc(rect, (float)(270 + 90 * startFraction), (float)((stopFraction - startFraction) * 90), false, paint);
    }

    /**
     * Spans 0 to 90 degrees, from the right side down to the bottom.
     */
    protected void drawBottomRightCorner(Canvas canvas, double startFraction, double stopFraction, int color) {
        paint.setColor(color);
        RectF rect = new RectF(padding + width - radius * 2, padding + height - radius * 2, padding + width, padding + height);
        canvas.drawArc(rect, (float)(90 * startFraction), (float)((stopFraction - startFraction) * 90), false, paint);
    }

    /**
     * Spans 90 to 180 degrees, from the bottom round to the left side.
     */
    protected void drawBottomLeftCorner(Canvas canvas, double startFraction, double stopFraction, int color) {
        paint.setColor(color);
        RectF rect = new RectF(padding, padding + height - radius * 2, padding + radius * 2, padding + height);
        canvas.drawArc(rect, (float)(90 + 90 * startFraction), (float)((stopFraction - startFraction) * 90), false, paint);
    }

    /**
     * Runs left to right along y = padding, starting after the top-left corner; adding 0.5 before
     * the cast rounds to the nearest pixel.
     */
    protected void drawTopEdge(Canvas canvas, double startFraction, double stopFraction, int color) {
        paint.setColor(color);
        int edgeLength = segmentLengths[1];
        int start = (int)(padding + radius + edgeLength * startFraction + 0.5);
        int stop = (int)(padding + radius + edgeLength * stopFraction + 0.5);
        canvas.drawLine(start, padding, stop, padding, paint);
    }

    /**
     * Runs top to bottom along the right side, starting below the top-right corner.
     */
    protected void drawRightEdge(Canvas canvas, double startFraction, double stopFraction, int color) {
        paint.setColor(color);
        int edgeLength = segmentLengths[3];
        int start = (int)(padding + radius + edgeLength * startFraction + 0.5);
        int stop = (int)(padding + radius + edgeLength * stopFraction + 0.5);
        canvas.drawLine(padding + width, start, padding + width, stop, paint);
    }

    /**
     * Runs right to left, so fraction 0 lies at the end of the bottom-right corner.
     */
    protected void drawBottomEdge(Canvas canvas, double startFraction, double stopFraction, int color) {
        paint.setColor(color);
        int edgeLength = segmentLengths[5];
        int start = (int)(padding + width - radius - edgeLength * startFraction + 0.5);
        int stop = (int)(padding + width - radius - edgeLength * stopFraction + 0.5);
        canvas.drawLine(start, padding + height, stop, padding + height, paint);
    }

    /**
     * Runs bottom to top, so fraction 0 lies just above the bottom-left corner.
     */
    protected void drawLeftEdge(Canvas canvas, double startFraction, double stopFraction, int color) {
        paint.setColor(color);
        int edgeLength = segmentLengths[7];
        int start = (int)(padding + height - radius - edgeLength * startFraction + 0.5);
        int stop = (int)(padding + height - radius - edgeLength * stopFraction + 0.5);
        canvas.drawLine(padding, start, padding, stop, paint);
    }

    /**
     * Index follows the segmentLengths order; an index outside 0-7 draws nothing.
     */
    protected void drawSegment(Canvas canvas, int index, double startFraction, double stopFraction, int color) {
        switch (index) {
            case 0:
                drawTopLeftCorner(canvas, startFraction, stopFraction, color);
                break;
            case 1:
                drawTopEdge(canvas, startFraction, stopFraction, color);
                break;
            case 2:
                drawTopRightCorner(canvas, startFraction, stopFraction, color);
                break;
            case 3:
                drawRightEdge(canvas, startFraction, stopFraction, color);
                break;
            case 4:
                drawBottomRightCorner(canvas, startFraction, stopFraction, color);
                break;
            case 5:
                drawBottomEdge(canvas, startFraction, stopFraction, color);
                break;
            case 6:
                drawBottomLeftCorner(canvas, startFraction, stopFraction, color);
                break;
            case 7:
                drawLeftEdge(canvas, startFraction, stopFraction, color);
                break;
        }
    }

    protected void drawFullRing(Canvas canvas) {
        for (int i = 0; i < 8; ++i) {
            drawSegment(canvas, i, 0, 1, strokeColor);
        }
    }

    /**
     * Erases the gap under the CLEAR mode that onDraw sets. Only the start and end segments use
     * partial fractions; every segment between them is erased whole.
     */
    protected void drawProgress(Canvas canvas) {
        GapPosition gapPosition = getGapPosition();

        // One pixel wider than the ring, so the erasing stroke also covers the ring's anti-aliased
        // edge pixels.
        paint.setStrokeWidth(strokeWidth + 1);
        if (gapPosition.startSegment <= gapPosition.endSegment) {
            for (int i = gapPosition.startSegment; i <= gapPosition.endSegment; ++i) {
                double startFraction = 0;
                double endFraction = 1;
                if (gapPosition.startSegment == i) {
                    startFraction = gapPosition.startFraction;
                }
                if (gapPosition.endSegment == i) {
                    endFraction = gapPosition.endFraction;
                }
                drawSegment(canvas, i, startFraction, endFraction, 0);
            }
        } else {
            for (int i = gapPosition.startSegment; i < 8; ++i) {
                double startFraction = 0;
                double endFraction = 1;
                if (gapPosition.startSegment == i) {
                    startFraction = gapPosition.startFraction;
                }
                if (gapPosition.endSegment == i) {
                    endFraction = gapPosition.endFraction;
                }
                drawSegment(canvas, i, startFraction, endFraction, 0);
            }
            for (int i = 0; i <= gapPosition.endSegment; ++i) {
                double startFraction = 0;
                double endFraction = 1;
                if (gapPosition.startSegment == i) {
                    startFraction = gapPosition.startFraction;
                }
                if (gapPosition.endSegment == i) {
                    endFraction = gapPosition.endFraction;
                }
                drawSegment(canvas, i, startFraction, endFraction, 0);
            }
        }
        // Restores the normal width for the next full-ring pass.
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Changes the scale of gap values; pass invalidate as true to redraw at once.
     */
    public void setMaxProgress(int maxProgress, boolean invalidate) {
        this.maxProgress = maxProgress;
        if (invalidate) {
            invalidate();
        }
    }

    public void setGap(int position, int length, boolean invalidate) {
        Logger2.d(TAG, String.format("gap position: %d, length : %d", position, length));
        // Redraws only when the caller asks for it and a value actually changed.
        invalidate &= (gapPosition != position || gapLength != length);
        gapPosition = position;
        gapLength = length;
        if (invalidate) {
            invalidate();
        }
    }
}
