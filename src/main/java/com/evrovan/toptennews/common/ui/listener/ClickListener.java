/*
 * Click listener that forwards a click to onThrottledClick only if the previous accepted click was
 * more than 500 ms earlier.
 */
package com.evrovan.toptennews.common.ui.listener;

import android.view.View;

/**
 * 防止点击多次触发的{@link View.OnClickListener}（只处理OnClick事件）
 */
public abstract class ClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Clicks at 1000, 1300 and 1600 ms: 1000 passes (the first difference is huge), 1300 is
        // dropped (300 ms), and 1600 passes (600 ms since 1000). Dropped clicks don't move the
        // timer, and a zero or negative gap from a same-millisecond click or a clock change is let
        // through.
        if (currentTime - lastClickTime > 500 || currentTime - lastClickTime <= 0) {
            lastClickTime = currentTime;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View view);


}
