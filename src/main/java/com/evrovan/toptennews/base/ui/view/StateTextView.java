/*
 * Text view with a read drawable state: setRead toggles a flag and refreshes the drawable state,
 * and onCreateDrawableState merges the read attribute while the flag is set, so state-list colors
 * or backgrounds can mark items as read.
 */
package com.evrovan.toptennews.base.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrovan.todayread.R;

public class StateTextView extends TextView {

    private static final int[] readState = {R.attr.read};
    private boolean read = false;

    public StateTextView(Context context) {
        super(context);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateTextView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public StateTextView(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRead(boolean read) {
        // Skips the refresh when the value is unchanged.
        if (this.read != read) {
            this.read = read;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One slot is reserved even when read is false, so the array size does not depend on the
        // flag.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.read) {
            mergeDrawableStates(drawableState, readState);
        }
        return drawableState;
    }

}
