/*
 * A title bar that paints itself white, inflates layout_title, and shows a title taken from the
 * TitleLayout XML attribute or from setTitle. Clicks on the iv_back view are forwarded to an
 * optional OnBackClickListener.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;

public class TitleLayout extends FrameLayout {

    private TextView mTitleTextView;
    private OnBackClickListener backClickListener;

    public interface OnBackClickListener {
        public void onBackClick();
    }

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void setOnPerformClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    public void setTitle(int resId) {
        mTitleTextView.setText(resId);
    }

    private void init(AttributeSet attrs) {
        setBackgroundColor(Color.WHITE);
        // Gives the view a fixed string tag, in addition to the white background.
        setTag("COLOR_COMMON_TOP_BAR_BK");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_title, this, true);

        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        if (attrs != null) {
            TypedArray types = getResources().obtainAttributes(attrs, R.styleable.TitleLayout);
            // Index 0 of the TitleLayout styleable. An absent attribute gives null, which TextView
            // shows as empty text.
            mTitleTextView.setText(types.getString(0));
            types.recycle();
        }

        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is looked up on each click, so it can be set or replaced after
                // construction.
                if (backClickListener != null)
                    backClickListener.onBackClick();
            }
        });
    }
}
