/*
 * A vertical comment bar that inflates its own layout during construction, shows a hint text and a
 * badge text, and forwards taps on its area, deploy and more views to a single listener. Both
 * constructors reach init, so the child views exist as soon as the object is built. hideActions
 * hides the deploy and more views.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.view.StateImageButton;

public class CommentComposeLayout extends LinearLayout implements View.OnClickListener {

    public interface OnComposeClickListener {
        void onAreaClicked();
        void onDeployClicked();
        void onMoreClicked();
    }

    private OnComposeClickListener composeClickListener;

    private StateImageButton moreButton;
    private TextView hintView;
    private TextView badgeView;
    private RelativeLayout deployLayout;

    public CommentComposeLayout(Context context) {
        this(context, null);
    }

    public CommentComposeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void setOnPerformClickListener(OnComposeClickListener listener) {
        composeClickListener = listener;
    }

    /**
     * A null hint leaves the current text in place. resetHint restores the default string
     * resource.
     */
    public void setHint(String hint) {
        if (hint != null) {
            hintView.setText(hint);
        }
    }

    public void resetHint() {
        hintView.setText(R.string.cmt_btn_text);
    }

    public void hideActions() {
        deployLayout.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
    }

    /**
     * A null count leaves the current badge text in place. Visibility is set separately through
     * setBadgeVisibility.
     */
    public void setBadgeCount(String count) {
        if(count != null) {
            badgeView.setText(count);
        }
    }

    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    /**
     * Without a listener, taps are dropped. Ids other than the three handled here are ignored.
     */
    @Override
    public void onClick(View v) {
        if (composeClickListener != null) {
            switch (v.getId()) {
                case R.id.btn_more:
                    composeClickListener.onMoreClicked();
                    break;
                case R.id.layout_deploy:
                    composeClickListener.onDeployClicked();
                    break;
                case R.id.layout_area:
                    composeClickListener.onAreaClicked();
                    break;
            }
        }
    }

    private void init() {
        setOrientation(VERTICAL);
        // With attachToRoot set to true, the inflated children are added directly to this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_compose, this, true);
        hintView = (TextView) findViewById(R.id.tv_hint);
        badgeView = (TextView) findViewById(R.id.tv_badge);
        deployLayout = (RelativeLayout) findViewById(R.id.layout_deploy);
        moreButton = (StateImageButton) findViewById(R.id.btn_more);
        resetHint();

        // This instance handles the clicks for all three views and routes them by id in onClick.
        findViewById(R.id.layout_area).setOnClickListener(this);
        deployLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }
}
