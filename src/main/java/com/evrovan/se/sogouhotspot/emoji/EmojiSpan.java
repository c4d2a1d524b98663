/*
 * Draws a drawable resource inline in text, scaled to a fixed height with its aspect ratio kept
 * and centred against a given line height. getDrawable loads and sizes the resource once and
 * stores it in mDrawable. draw reads it through getCachedDrawable and shifts the canvas to the
 * span's position before painting it.
 */
package com.evrovan.se.sogouhotspot.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

class EmojiSpan extends DynamicDrawableSpan {
    private final Context mContext;
    private final int drawableRes;
    private Drawable mDrawable;
    private final int mSize;
    private int verticalOffset;
    private int mWidth, mHeight;
    private final int lineHeight;

    private WeakReference<Drawable> cachedDrawable;

    public EmojiSpan(Context centext, int resourceId, int size, int verticalAlignment, int textHeight) {
        super(verticalAlignment);
        mContext = centext;
        drawableRes = resourceId;
        mSize = size;
        mHeight = size;
        mWidth = size;
        lineHeight = textHeight;
    }

    @Override
    public Drawable getDrawable () {
        if(mDrawable == null) {
            try {
                mDrawable = mContext.getResources().getDrawable(drawableRes);
                mHeight = mSize;
                // Width follows the resource's aspect ratio in integer arithmetic: with size 40
                // and an intrinsic 64x32 image, width = 40 * 64 / 32 = 80.
                mWidth = mHeight * mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();

                // Centres the emoji inside the line height: lineHeight 48 and height 40 give an
                // offset of 4. The offset goes negative when the emoji is taller than the line.
                verticalOffset = (lineHeight - mHeight) / 2;
                mDrawable.setBounds(0, verticalOffset, mWidth, verticalOffset + mHeight);
            } catch (Exception e) {
                //swallow
            }
        }

        return mDrawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        // The save/restore pair keeps this translation from moving whatever is drawn on the canvas
        // afterwards.
        canvas.save();
        // By default the drawable's bottom edge is lined up with the line bottom.
        int transY = bottom - drawable.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // Baseline mode centres the drawable between top and bottom. verticalOffset is
            // subtracted because the bounds already include it: top 0, bottom 60, bounds height 40
            // and offset 4 give 30 - 20 - 4 = 6.
            transY = (bottom - top) / 2 + top - (drawable.getBounds().bottom - drawable.getBounds().top) / 2 - verticalOffset;
        }
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * A Span can be used multi times, but Drawable only have single parent, each span should have own copy of drawable
     * Every span should have own drawable, so use WeakReference to chache it
     * @return cached {@link Drawable}
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable d = null;

        // When the reference is empty, it is refilled from getDrawable, which reuses mDrawable
        // once that has been loaded.
        if (wr == null || wr.get() == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        } else {
            d = wr.get();
        }

        return d;
    }
}
