/*
 * Builds a full-screen, short toast that shows a gold amount in a string resource; the constructor
 * only sets view, gravity and duration, so the caller must call show().
 */
package com.evrovan.toptennews.gold;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.todayread.R;

public class GoldRewardDialog extends Toast {
    public GoldRewardDialog(Context context, int gold) {
        super(context);
        View toast = LayoutInflater.from(context).inflate(R.layout.toast_share_gold, null);
        TextView textView = (TextView) toast.findViewById(R.id.share_gold_text_view);
        String toastFmt = context.getResources().getString(R.string.effective_read_gold);
        // Gold is the only format argument, so the resource needs exactly one matching
        // placeholder.
        String toastText = String.format(toastFmt, gold);
        textView.setText(toastText);
        setView(toast);
        setGravity(Gravity.FILL, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
    }
}
