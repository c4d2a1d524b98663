/*
 * Rounds the corners of a RelativeLayout's drawing with a radius read from attributes, in one of
 * two ways chosen once at construction. By default, draw clips the canvas to a rounded rectangle
 * before drawing normally. Otherwise the layout is drawn into an offscreen bitmap whose corners
 * are erased with a cached alpha mask, and that bitmap is then copied to the real canvas.
 */
package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evrovan.todayread.R;

public class RoundedCornerLayout extends RelativeLayout {

    private float mCornerRadius;

    private Paint mPaint;
    private Bitmap cornerMask;
    private Paint maskPaint;

    private Path clipPath;
    private boolean useClipPath;

    public RoundedCornerLayout(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);

    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.rounded_corner_relative_layout, 0,
                R.style.default_rounded_corner_relative_layout);
        if (a != null) {
            try {
                // Index 0 is the radius in pixels and index 1 the clip-path switch; the default
                // style resource supplies any value the XML leaves out.
                mCornerRadius = a.getDimensionPixelSize(0, 0);
                useClipPath = a.getBoolean(1, true);
            } finally {
                a.recycle();
            }
        }

        if (useClipPath) {
            clipPath = new Path();
        } else {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Keeps drawing on a software layer, since hardware-accelerated canvases on older API
            // levels do not support clipPath.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // A ViewGroup marked as not drawing can have draw skipped entirely, which would bypass the
        // rounding below.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!useClipPath) {
            // A full-size bitmap is allocated on each draw, and the background and children are
            // rendered into it instead of the real canvas.
            Bitmap bm = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            super.draw(c);
            // The mask is built for the current canvas size and reused while that size holds.
            if (cornerMask == null || cornerMask.getWidth() != canvas.getWidth()
                    || cornerMask.getHeight() != canvas.getHeight()) {
                cornerMask = createMask(canvas.getWidth(), canvas.getHeight());
            }
            // maskPaint uses CLEAR, so every pixel where the mask has alpha, namely the corners
            // outside the rounded rectangle, becomes transparent in bm.
            c.drawBitmap(cornerMask, 0, 0, maskPaint);
            canvas.drawBitmap(bm, 0, 0, mPaint);
        } else {
            RectF rect = new RectF(canvas.getClipBounds());
            // The path is built from the current clip bounds on each frame and reset afterwards,
            // so rounded rectangles do not accumulate across frames.
            clipPath.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.draw(canvas);
            clipPath.reset();
        }
    }

    private Bitmap createMask(int width, int height) {
        // ALPHA_8 keeps only alpha: the white fill makes every pixel opaque, and the CLEAR round
        // rect then wipes the inside, leaving only the four corners opaque.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), mCornerRadius, mCornerRadius, paint);

        return mask;
    }

}
