/*
 * A vertical, centred LinearLayout, inflated from widget_element_view, that holds an icon and a
 * label. Both are set from XML attributes or through setIconAndName. onTouchEvent passes 0.5f to
 * ScreenUtils.setAlpha on touch down. It passes 1.0f on up or cancel, or when the finger moves
 * outside the view's bounds plus touch slop. It then always hands the event to LinearLayout so
 * normal click handling still happens.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.utils.ScreenUtils;

public class ElementView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private int mTouchSlop;

    public ElementView(Context context) {
        this(context, null);
    }

    public ElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void setIconAndName(int iconResId, int nameResId) {
        iconView.setImageResource(iconResId);
        nameView.setText(getContext().getResources().getString(nameResId));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ScreenUtils.setAlpha(this, 0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger leaves, alpha returns to 1.0f. Moving back inside does not dim
                // the view again until the next down.
                if (!isWithinSlop(event.getX(), event.getY(), mTouchSlop))
                    ScreenUtils.setAlpha(this, 1.0f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ScreenUtils.setAlpha(this, 1.0f);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void init(AttributeSet attrs) {
        // Scaled to the screen density and used as the margin around the view's bounds in
        // isWithinSlop.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        inflateLayout();
        // Must run after inflateLayout, because it writes into iconView and nameView.
        applyAttributes(attrs);
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.widget_element_view, this, true);

        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ElementView);

        // Indexes 0 to 3 follow the attribute order of the ElementView styleable, and -1 marks an
        // icon that was not set.
        int iconId = ta.getResourceId(0, -1);
        if (iconId != -1)
            iconView.setImageResource(iconId);

        // A value of 0, meaning not given, keeps the icon size from the inflated layout.
        int iconWidth = ta.getDimensionPixelOffset(1, 0);
        int iconHeight = ta.getDimensionPixelOffset(2, 0);
        // The cast requires iv_icon to sit directly in a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams iconLP = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        if (iconWidth > 0)
            iconLP.width = iconWidth;
        if (iconHeight > 0)
            iconLP.height = iconHeight;
        iconView.setLayoutParams(iconLP);

        String name = ta.getString(3);
        // A missing or empty name attribute clears the label.
        nameView.setText(TextUtils.isEmpty(name) ? "" : name);

        ta.recycle();
    }

    public boolean isWithinSlop(float x, float y, float slop) {
        // Uses coordinates local to the view. For a 200x100 view with slop 16, a point is inside
        // when x is in -16..<216 and y is in -16..<116.
        return x >= -slop && y >= -slop &&
                x < getRight() - getLeft() + slop &&
                y < getBottom() - getTop() + slop;
    }
}
