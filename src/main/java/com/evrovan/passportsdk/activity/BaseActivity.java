package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.Utils4UI;

/**
 * Base of the SDK's screens: setContentView puts the screen's layout under a title bar (back icon
 * on the left, title in the middle, an action on the right) and over a loading indicator. The
 * left and right views carry the ids passport_activity_base_title_left_iv and
 * passport_activity_base_title_right_tv, so screens tell their clicks apart by those names.
 */
public class BaseActivity extends Activity {
    private static final int TITLE_HEIGHT_DP = 48;

    private ImageView titleLeftView;
    private TextView titleView;
    private TextView titleRightView;
    private View loadingView;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(createTitleBar(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Utils4UI.dip2px(this, TITLE_HEIGHT_DP)));

        FrameLayout body = new FrameLayout(this);
        LayoutInflater.from(this).inflate(layoutResID, body, true);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        body.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = progressBar;
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    private View createTitleBar() {
        FrameLayout bar = new FrameLayout(this);
        int padding = Utils4UI.dip2px(this, 12);

        titleLeftView = new ImageView(this);
        titleLeftView.setId(idOf("passport_activity_base_title_left_iv"));
        titleLeftView.setPadding(padding, padding, padding, padding);
        titleLeftView.setVisibility(View.INVISIBLE);
        bar.addView(titleLeftView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));

        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        bar.addView(titleView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleRightView = new TextView(this);
        titleRightView.setId(idOf("passport_activity_base_title_right_tv"));
        titleRightView.setGravity(Gravity.CENTER_VERTICAL);
        titleRightView.setPadding(padding, 0, padding, 0);
        titleRightView.setVisibility(View.INVISIBLE);
        bar.addView(titleRightView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
        return bar;
    }

    /** The named id of the app's resources, or a fresh one when the app declares none. */
    private int idOf(String name) {
        int id = ResourceUtil.getId(this, name);
        return id != 0 ? id : View.generateViewId();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setTitleLeftIcon(int drawableId, View.OnClickListener listener) {
        if (drawableId != 0) {
            titleLeftView.setImageResource(drawableId);
        }
        titleLeftView.setOnClickListener(listener);
        titleLeftView.setVisibility(View.VISIBLE);
    }

    public void setTitleRight(String text, int drawableId, View.OnClickListener listener) {
        titleRightView.setText(text);
        titleRightView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        titleRightView.setOnClickListener(listener);
        titleRightView.setVisibility(View.VISIBLE);
    }

    public View getTitleLeftView() {
        return titleLeftView;
    }

    public View getTitleRightView() {
        return titleRightView;
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
