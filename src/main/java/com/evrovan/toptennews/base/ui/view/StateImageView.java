/*
 * Plain view that adds delete_mode or non_delete_mode to its drawable state, so a state-list
 * background can switch between two looks. setDeleteMode reads the Channel stored as a tag on the
 * view's grandparent and changes the flag only for channels that are not fixed.
 */
package com.evrovan.toptennews.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;

public class StateImageView extends View {

    private static final int[] deleteModeState = {R.attr.delete_mode};
    private static final int[] nonDeleteModeState = {R.attr.non_delete_mode};
    private boolean deleteMode = false;

    public StateImageView(Context context) {
        super(context);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateImageView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public StateImageView(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDeleteMode(boolean deleteMode) {
        // Needs a grandparent view tagged with a Channel under category_info, or this throws; the
        // new flag shows only when the drawable state is next rebuilt.
        Channel channel = (Channel)((View)getParent().getParent()).getTag(R.id.category_info);
        if (!channel.isFixed()) {
            this.deleteMode = deleteMode;
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved, while exactly one of the two states is merged.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (this.deleteMode) {
            mergeDrawableStates(drawableState, deleteModeState);
        } else {
            mergeDrawableStates(drawableState, nonDeleteModeState);
        }
        return drawableState;
    }

}
