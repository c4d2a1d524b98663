/*
 * Shows the reading-task text as a non-focusable popup at the top-left of a parent view, with its
 * own offsets and list-side report events. Tapping the content dismisses it and reports a close;
 * showNearView refreshes the text from configuration, reapplies the skin, fades in and reports the
 * show. anchorTo only records a view's screen bounds and showing does not depend on it.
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

public class ReadTaskPopup extends PopupWindow {
    Rect anchorRect = new Rect();
    private Context mContext;
    private View contentView;
    private TextView taskText;

    /**
     * Created focusable, then switched to non-focusable; outside-touchable with a non-null
     * background lets a tap elsewhere close it.
     */
    public ReadTaskPopup(Context context, View view) {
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
                ReadTaskPopup.this.dismiss();
                PbiReporter.pingListReadTask("close");
            }
        });
    }

    /**
     * Stores the view's screen rectangle and returns this: a view at (100, 200) sized 50x30 gives
     * right 150, bottom 230.
     */
    public ReadTaskPopup anchorTo(View view) {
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
        int xOffset = mContext.getResources().getDimensionPixelSize(R.dimen.read_task_popup_left_offset);
        int yOffset = mContext.getResources().getDimensionPixelSize(R.dimen.read_task_pop_top_offset);
        if (contentView != null) {
            SkinBinder.reapplySkin(contentView);
            setContentView(contentView);
            Animation loadAni = AnimationUtils.loadAnimation(mContext, R.anim.popup_alpha_in);
            loadAni.setInterpolator(new DecelerateInterpolator(3));
            contentView.startAnimation(loadAni);
            // With TOP | LEFT gravity both offsets are measured from the parent window's top-left
            // corner.
            super.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, xOffset, yOffset);
            PbiReporter.pingListReadTask("click");
        }
    }

}
