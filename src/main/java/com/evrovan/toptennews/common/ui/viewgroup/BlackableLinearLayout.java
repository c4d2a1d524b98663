package com.evrovan.toptennews.common.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout with a black mode (e.g. over a full-screen picture or video): the layout and the
 * children named by getChildBlackable() get a black background, and get their own backgrounds
 * back when black mode ends.
 */
public class BlackableLinearLayout extends LinearLayout {
    private boolean inBlack;
    private Drawable savedBackground;
    private final SparseArray<Drawable> savedChildBackgrounds = new SparseArray<Drawable>();

    public BlackableLinearLayout(Context context) {
        super(context);
    }

    public BlackableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlackableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BlackableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Ids of the children that turn black with the layout; none by default. */
    protected int[] getChildBlackable() {
        return new int[0];
    }

    public boolean getInBlack() {
        return inBlack;
    }

    public void setInBlack(boolean isInBlack) {
        if (inBlack == isInBlack) {
            return;
        }
        inBlack = isInBlack;
        if (isInBlack) {
            savedBackground = getBackground();
            setBackground(new ColorDrawable(Color.BLACK));
        } else {
            setBackground(savedBackground);
            savedBackground = null;
        }
        for (int id : getChildBlackable()) {
            View child = findViewById(id);
            if (child == null) {
                continue;
            }
            if (isInBlack) {
                savedChildBackgrounds.put(id, child.getBackground());
                child.setBackground(new ColorDrawable(Color.BLACK));
            } else {
                child.setBackground(savedChildBackgrounds.get(id));
            }
        }
        if (!isInBlack) {
            savedChildBackgrounds.clear();
        }
    }
}
