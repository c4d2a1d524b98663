/*
 * Puts a comment bar at the bottom of a DetailCommentActivity's root layout and wires the
 * activity's top bar: back and more buttons and a daily read-task badge with a popup. attach must
 * come first. It inflates and binds the bar, using the showComment flag set earlier, then runs
 * setupTopBar, which finds the top bar views and fills the badge from AppConfig JSON.
 * setReadTaskNum later updates those same badge views, and showReadTaskPopup reuses one popup
 * instance. clearHandler drops the popup's delayed auto-dismiss callbacks, which sit on the
 * handler created in setupTopBar.
 */
package com.evrovan.toptennews.comment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.category.DailyTaskPopup;
import com.evrovan.toptennews.comment.ui.CommentBar;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarMode;
import com.evrovan.toptennews.common.ui.statusbar.StatusBarUtils;
import com.evrovan.toptennews.common.ui.view.StateImageButton;
import com.evrovan.toptennews.detail.DetailCommentActivity;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentBarController {
    private DetailCommentActivity activity;
    /**
     * Set only at the end of a successful attach, so repeated calls add no second bar; the early
     * returns leave it false, so a later call can try again.
     */
    private boolean attached;
    /**
     * Read only inside attach when the bar is bound, so it must be set before attach to have any
     * effect.
     */
    private boolean showComment;

    private CommentBar commentBar;
    private StateImageButton backButton;
    private ViewGroup topBar;
    private View moreButton;

    private View readTaskWrapper;
    private ImageView readTaskBackground;
    private TextView readTaskCountView;
    private DailyTaskPopup readTaskPopup;
    /**
     * Created in setupTopBar; holds the delayed popup dismissals that clearHandler removes.
     */
    private Handler mHandler;

    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
    }

    public CommentBar getCommentBar() {
        return commentBar;
    }

    public StateImageButton getBackButton() {
        return backButton;
    }

    public ViewGroup getTopBar() {
        return topBar;
    }

    public View getMoreButton() {
        return moreButton;
    }

    /**
     * Only the first child of android.R.id.content is used as the parent, and only a FrameLayout
     * or RelativeLayout gets the bar; a null or other parent, or a failed inflation, returns
     * without marking the controller attached.
     */
    public void attach(DetailCommentActivity hostActivity) {
        if (attached) return;
        activity = hostActivity;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getChildAt(0);
        if (parent != null && (parent instanceof FrameLayout || parent instanceof RelativeLayout)) {
            if (parent instanceof RelativeLayout) {
                // Both branches give the bar full width and wrapped height; they differ only in
                // how bottom placement is expressed: a RelativeLayout rule here, FrameLayout
                // gravity below.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ViewGroup v = (ViewGroup) LayoutInflater.from(activity)
                        .inflate(R.layout.comment_bar, null);
                if (v == null) return;
                ((RelativeLayout) parent).addView(v, layoutParams);
                commentBar = (CommentBar) v;
                if (commentBar == null) return;
            } else if (parent instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                ViewGroup v = (ViewGroup) LayoutInflater.from(activity)
                        .inflate(R.layout.comment_bar, null);
                if (v == null) return;
                ((FrameLayout) parent).addView(v, layoutParams);
                commentBar = (CommentBar) v;
                if (commentBar == null) return;
            } else {
                return;
            }
            // Binding and top bar setup run only after the bar is in the hierarchy, and attached
            // is set after both.
            commentBar.bindActions(activity, showComment);
            setupTopBar();
            attached = true;
        }
    }

    /**
     * A positive count shows the number, e.g. 3 shows "3". Zero swaps the badge to the finished
     * drawable and hides the count, but only once an activity is attached. Negative values change
     * nothing.
     */
    public void setReadTaskNum(int readTaskNum) {
        if (readTaskCountView != null && readTaskNum > 0) {
            readTaskCountView.setVisibility(View.VISIBLE);
            readTaskCountView.setText(String.valueOf(readTaskNum));
        }
        if (readTaskNum == 0 && readTaskBackground != null) {
            if (activity != null) {
                Drawable target = activity.getResources().getDrawable(R.drawable.read_task_finish);
                readTaskBackground.setBackground(target);
                readTaskBackground.setBackgroundResource(R.drawable.read_task_finish);
                readTaskBackground.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.read_task_finish));
                if(readTaskCountView != null){
                    readTaskCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies need_read_cnt from the config JSON the same way setReadTaskNum does. optInt yields 0
     * for a missing key, so the badge then shows as finished. A JSONException is only printed,
     * leaving the views unchanged. It depends on topBar and activity being set, which setupTopBar
     * ensures before calling it.
     */
    private void loadReadTaskCount() {
        readTaskBackground = (ImageView) topBar.findViewById(R.id.detail_read_task_bg);
        readTaskCountView = (TextView) topBar.findViewById(R.id.detail_read_task_tv);
        try {
            String logicData = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Daily_Read_Task_Info);
            final JSONObject jobj = new JSONObject(logicData);
            final int currentNum = jobj.optInt("need_read_cnt");
            if (currentNum == 0) {
                if(readTaskCountView != null){
                    readTaskCountView.setVisibility(View.GONE);
                }
                if(readTaskBackground != null){
                    Drawable target = activity.getResources().getDrawable(R.drawable.read_task_finish);
                    readTaskBackground.setBackground(target);
                    readTaskBackground.setBackgroundResource(R.drawable.read_task_finish);
                    readTaskBackground.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.read_task_finish));
                }
            } else if (currentNum > 0) {
                readTaskCountView.setText(String.valueOf(currentNum));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs activity to be set. If the activity has no top_bar view, nothing here is wired and the
     * button getters return null. In full-screen status-bar mode on KitKat and later, with
     * comments allowed, the top margin grows by the status bar height so the bar sits below it.
     * The height is added to the existing margin rather than replacing it.
     */
    private void setupTopBar() {
        mHandler = new Handler();
        topBar = (ViewGroup) activity.findViewById(R.id.top_bar);
        if (topBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    activity.getStatusBarStyle() == StatusBarMode.status_bar_color_full_screen) {
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
                if (layoutParams != null && activity.allowComments()) {
                    layoutParams.topMargin += StatusBarUtils.getStatusBarHeight(activity);
                }
            }
            backButton = (StateImageButton) topBar.findViewById(R.id.back_btn);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onCommentHidden();
                }
            });
            moreButton = topBar.findViewById(R.id.more_btn);
            moreButton.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    activity.showComposeOptions();
                }
            });
            readTaskWrapper = topBar.findViewById(R.id.detail_read_task_wrapper);
            readTaskWrapper.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    showReadTaskPopup();
                    // Auto-dismiss the popup after 20 seconds
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The popup may never have been created, or may already have been
                            // closed by the user, when the delay ends.
                            if(readTaskPopup != null && readTaskPopup.isShowing()){
                                readTaskPopup.dismiss();
                            }

                        }
                    },20000);
                }
            });
            loadReadTaskCount();
        }
    }

    /**
     * Creates the popup only on first use, from a freshly inflated layout. Later calls show the
     * existing instance again. Both paths anchor the popup to the top bar's root view and show it
     * near that view.
     */
    public void showReadTaskPopup(){
        final View view = LayoutInflater.from(activity)
                .inflate(R.layout.detail_popup_read_task_layout, null);
        if(readTaskPopup == null){
            readTaskPopup = new DailyTaskPopup(activity,view);
            readTaskPopup.anchorTo(topBar.getRootView()).showNearView(topBar.getRootView());
        }
        else{
            readTaskPopup.anchorTo(topBar.getRootView()).showNearView(topBar.getRootView());
        }
    }

    /**
     * Passing null removes every pending callback and message on this handler. Does nothing before
     * setupTopBar has created the handler.
     */
    public void clearHandler(){
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
