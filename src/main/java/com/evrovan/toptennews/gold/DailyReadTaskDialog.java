/*
 * Builds a full-screen, short toast that shows the gold earned for a read and the daily read
 * progress, each filled into a string resource from a custom layout; the caller must still call
 * show().
 */
package com.evrovan.toptennews.gold;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.todayread.R;

public class DailyReadTaskDialog extends Toast {
    public DailyReadTaskDialog(final Context context, int gold, int total, int remaining) {
        super(context);
        View toast = LayoutInflater.from(context).inflate(R.layout.toast_effective_read, null);
        TextView textView = (TextView) toast.findViewById(R.id.effective_read_gold_text_view);
        String toastFmt = context.getResources().getString(R.string.effective_read_gold_toast);
        String toastText = String.format(toastFmt, gold);
        textView.setText(toastText);
        TextView readNumText = (TextView) toast.findViewById(R.id.daily_read_num_tv);
        String dailyFmt = context.getResources().getString(R.string.effective_read_text);
        // The progress number is total - remaining + 1: with total 5 and remaining 3, the format
        // receives 3 and 5.
        String dailyReadText = String.format(dailyFmt, total - remaining + 1, total);
        readNumText.setText(dailyReadText);
        setView(toast);
        // FILL gravity with zero offsets stretches the toast's view over the screen.
        setGravity(Gravity.FILL, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
    }
}
