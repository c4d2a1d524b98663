/*
 * Shows a non-focusable popup near the top-right of a parent view with the daily reading task,
 * whose figures are read from app configuration on every show. The constructor makes a tap on the
 * content dismiss the popup and report a close; showNearView fills the text, reapplies the skin,
 * fades the content in and reports the show. anchorTo only records a view's screen bounds.
 */
package com.evrovan.toptennews.category;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskPopup extends PopupWindow {
    Rect anchorRect = new Rect();
    private Context mContext;
    private View contentView;
    private TextView taskText;

    /**
     * Created focusable, then switched to non-focusable; outside-touchable with a non-null
     * background lets a tap elsewhere close it.
     */
    public DailyTaskPopup(Context context, View view) {
        super(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        contentView = view;
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        bindCloseClick();
    }

    /**
     * Missing keys read as 0 through optInt; malformed JSON leaves the previous text. Arguments
     * must match the string resource's order: showGold, needReadCnt, totalCount, extraGold.
     */
    private void initView(){
        taskText = (TextView) contentView.findViewById(R.id.daily_task_tv);
        String taskInfo = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_Daily_Read_Task_Info);
        try {
            JSONObject taskJson = new JSONObject(taskInfo);
            int totalCount = taskJson.optInt("total_cnt");
            int needReadCnt = taskJson.optInt("need_read_cnt");
            int showGold = taskJson.optInt("show_gold");
            int extraGold = taskJson.optInt("extra_gold");
            taskText.setText(String.format(mContext.getString(R.string.daily_task_info),showGold,needReadCnt,totalCount,extraGold));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindCloseClick() {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyTaskPopup.this.dismiss();
                PbiReporter.pingDetailReadTask("close", "none");
            }
        });
    }

    /**
     * Stores the view's screen rectangle and returns this for chaining: a view at (100, 200) sized
     * 50x30 gives right 150, bottom 230. A null view keeps the old rectangle.
     */
    public DailyTaskPopup anchorTo(View view) {
        if (view != null) {
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            anchorRect.left = pos[0];
            anchorRect.top = pos[1];
            anchorRect.right = anchorRect.left + view.getWidth();
            anchorRect.bottom = anchorRect.top + view.getHeight();
        }
        return this;
    }

    public void showNearView(View parent) {
        initView();
        int xOffset = mContext.getResources().getDimensionPixelSize(R.dimen.detail_read_task_popup_right_offset);
        int yOffset = mContext.getResources().getDimensionPixelSize(R.dimen.detail_read_task_pop_top_offset);
        if (contentView != null) {
            SkinBinder.reapplySkin(contentView);
            setContentView(contentView);
            Animation loadAni = AnimationUtils.loadAnimation(mContext, R.anim.popup_alpha_in);
            loadAni.setInterpolator(new DecelerateInterpolator(3));
            contentView.startAnimation(loadAni);
            // With TOP | RIGHT gravity the x offset is measured inward from the right edge, y down
            // from the top.
            super.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
            PbiReporter.pingDetailReadTask("click", "none");
        }
    }
}
