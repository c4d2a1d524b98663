/*
 * Pushes a fragment's top bar below the status bar when the host is a BaseActivity in full-screen
 * status-bar mode on KitKat or later. initView grows the bar's "up" view by the status bar height
 * and adds the same amount to the content view's top margin. Subclasses supply both views by
 * overriding the getters, and a null view skips its part. In every other case the height used is
 * 0, so nothing changes.
 */
package com.evrovan.toptennews.main.fragment;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrovan.toptennews.base.ui.activity.BaseActivity;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarUtils;

public class StatusBarFragment extends Fragment {
    /**
     * Set by subclasses in onCreateView; their top bar getters look views up in it.
     */
    protected View mContentView;

    /**
     * The inset is added to the current height and margin, so each call adds it again; call it
     * once per created view.
     */
    protected void initView() {
        applyTopInset();
    }


    // 全屏状态栏下，顶栏加高并下移状态栏的高度
    private void applyTopInset() {
        View topContentView = getTopBarContentView();
        View topBarUp = getTopBarUpView();
        int statusBarHeight = getStatusBarHeight();
        if (topBarUp != null) {
            // The up view's parent must be a LinearLayout, or this cast throws ClassCastException.
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) topBarUp.getLayoutParams();
            if (layoutparams != null) {
                layoutparams.height += statusBarHeight;
            }
        }
        if (topContentView != null) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) topContentView.getLayoutParams();
            if (marginParams != null) {
                marginParams.topMargin += statusBarHeight;
            }
        }
    }

    private int getStatusBarHeight() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            // For example, with a 24 px status bar, a 48 px up view becomes 72 px and a 0 top
            // margin becomes 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && baseActivity.getStatusBarStyle() == StatusBarMode.status_bar_color_full_screen) {
                return StatusBarUtils.getStatusBarHeight(baseActivity);
            }
        }
        return 0;
    }


    protected View getTopBarContentView() {
        return null;
    }

    protected View getTopBarUpView() {
        return null;
    }
}
