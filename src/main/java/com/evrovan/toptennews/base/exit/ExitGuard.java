/*
 * Implements a press-twice-to-exit check: a press more than intervalMillis after the last recorded
 * one shows a toast, records the time and returns false, while a quicker press returns true
 * without updating the time.
 */
package com.evrovan.toptennews.base.exit;

import android.content.Context;
import android.widget.Toast;

import com.evrovan.toptennews.common.ui.toast.ToastCustom;

public class ExitGuard {

    private long lastBackTime = 0;
    private final long intervalMillis;

    public ExitGuard(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public boolean checkExit(Context context){
        long currentTime = System.currentTimeMillis();

        if(currentTime - lastBackTime > intervalMillis){
            ToastCustom.makeText(context, "再次点击退出", Toast.LENGTH_SHORT).show();
            lastBackTime = currentTime;
            return false;
        } else {
            return true;
        }

    }
}
