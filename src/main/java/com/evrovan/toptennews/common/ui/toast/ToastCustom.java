package com.evrovan.toptennews.common.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The app's toast: one Toast at a time, so a new message replaces the one still showing instead
 * of queueing behind it. May be called from any thread; it is shown on the main thread.
 */
public final class ToastCustom {
    private static Toast current;

    private final Context context;
    private final CharSequence text;
    private final int duration;

    private ToastCustom(Context context, CharSequence text, int duration) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.text = text;
        this.duration = duration;
    }

    public static ToastCustom makeText(Context context, CharSequence text, int duration) {
        return new ToastCustom(context, text, duration);
    }

    public static ToastCustom makeText(Context context, int resId, int duration) {
        return new ToastCustom(context, context.getResources().getText(resId), duration);
    }

    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow();
                }
            });
        }
    }

    private void showNow() {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, duration);
        current.show();
    }
}
