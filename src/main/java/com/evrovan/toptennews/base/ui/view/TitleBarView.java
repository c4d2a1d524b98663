/*
 * Title bar with a back button, a title and an optional right-hand action. The constructor
 * inflates layout_title_bar into this view and finds its children. It grows the status bar spacer
 * when the host activity uses the full-screen status bar style, then wires the back button to
 * finish the activity. setTitle, setRightOperation and setRightOperationEnable change the children
 * afterwards.
 */
package com.evrovan.toptennews.base.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarUtils;

public class TitleBarView extends LinearLayout {
    private ImageButton backButton;
    private TextView mTitleTextView;
    private TextView rightOperationTextView;
    private View statusBarView;

    public TitleBarView(Context context) {
        // Delegates with null attributes.
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the inflated views its descendants, which the findViewById
        // calls in initView depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        initView();
        bindBackButton();
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_image_button);
        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        rightOperationTextView = (TextView) findViewById(R.id.right_operation_text_view);
        statusBarView = findViewById(R.id.system_status_bar_view);
        adjustStatusBarPadding();
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void adjustStatusBarPadding() {
        Context context = getContext();
        // Applies only when the view's context is itself a BaseActivity using
        // status_bar_color_full_screen; the spacer then grows by the status bar height, so the
        // bar's content starts below the status bar.
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)context;
            if (baseActivity.getStatusBarStyle() == StatusBarMode.status_bar_color_full_screen) {
                LinearLayout.LayoutParams params = (LayoutParams) statusBarView.getLayoutParams();
                if (params != null) {
                    params.height += computeStatusBarHeight(baseActivity);
                }
            }
        }
    }

    private int computeStatusBarHeight(BaseActivity context) {
        // Below API 19 no height is added.
        if (Build.VERSION.SDK_INT < 19) {
            return 0;
        } else if (context.getStatusBarStyle() == StatusBarMode.status_bar_color_full_screen) {
            return StatusBarUtils.getStatusBarHeight(getContext());
        } else {
            return 0;
        }
    }

    private void back() {
        Context context = getContext();
        // Acts only when the context is an Activity; the transition is set right after finish so
        // the closing uses the slide animations.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setRightOperation(String text, OnClickListener clickListener) {
        rightOperationTextView.setText(text);
        // Empty or null text hides the action, but the listener is still replaced.
        rightOperationTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightOperationTextView.setOnClickListener(null);
        rightOperationTextView.setOnClickListener(clickListener);
    }

    public void setRightOperationEnable(boolean enable) {
        rightOperationTextView.setEnabled(enable);
    }
}
