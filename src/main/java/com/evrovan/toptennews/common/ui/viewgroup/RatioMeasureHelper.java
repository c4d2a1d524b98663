/*
 * Holds ratio settings for a view and rewrites its measure specs so that one side follows the
 * other, without extending any view class. The owning view calls initAttributes once, may change
 * things with setRatio or setDisabled, and passes its specs through measure, which returns them
 * unchanged when disabled or when the ratio is zero or less. In width-driven mode the derived
 * height is clamped between bounds taken from the minimum and maximum ratios.
 */
package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.todayread.R;

public class RatioMeasureHelper {
    private static final String TAG = RatioMeasureHelper.class.getSimpleName();

    private float aspectRatio;
    private float minRatio;
    private float maxRatio;
    private boolean widthDriven;
    private boolean disabled;
    private int cachedSize;

    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        ta.getIndexCount();
        aspectRatio = ta.getFloat(0, 0.f);
        widthDriven = ta.getBoolean(1, true);
        // The min and max ratio attributes default to the ratio read just above, so without them
        // both bounds give the same height.
        minRatio = ta.getFloat(2, aspectRatio);
        maxRatio = ta.getFloat(3, aspectRatio);
        ta.recycle();

        disabled = false;
        // A negative cached size means none, so measure computes the height from the ratio.
        cachedSize = -1;
    }

    public void setRatio(float ratio) {
        // Only the base ratio changes; minRatio and maxRatio keep the values read from the
        // attributes and still bound the height.
        aspectRatio = ratio;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Pair<Integer, Integer> measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        Logger2.d(TAG, String.format(
                "Measure spec: AT_MOST : 0x%08X, EXACTLY: 0x%08X, UNSPECIFIED: 0x%08X, hmode : 0x%08X, wmode: 0x%08X, height : %d, width : %d",
                View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY, View.MeasureSpec.UNSPECIFIED,
                heightMode, widthMode,
                heightSize, widthSize));

        if (!disabled && aspectRatio > 0) {
            if (widthDriven) {
                // A larger ratio gives a smaller height. Example: width 1000 with ratio 1.6, min
                // 1.2 and max 2.0 gives minHeight 500, maxHeight 833 and a computed height of 625,
                // which lies inside the range and is kept.
                float lowRatio = minRatio > 0 ? minRatio : aspectRatio;
                float highRatio = maxRatio > 0 ? maxRatio : aspectRatio;
                int minHeight = (int)(widthSize / highRatio + 0.5);
                int maxHeight = (int)(widthSize / lowRatio + 0.5);
                int height;
                if (cachedSize >= 0) {
                    height = cachedSize;
                } else {
                    height = (int)(widthSize / aspectRatio + 0.5);
                }

                if (height > maxHeight) {
                    height = maxHeight;
                } else if (height < minHeight) {
                    height = minHeight;
                }
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, widthMode);
            } else {
                // Height-driven mode applies no min/max clamp.
                int width = (int)(heightSize * aspectRatio + 0.5);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, heightMode);
            }
        }

        return new Pair<Integer, Integer>(widthMeasureSpec, heightMeasureSpec);
    }
}
