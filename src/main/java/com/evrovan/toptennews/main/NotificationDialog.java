/*
 * Keeps all of ShortcutDialog's behaviour and only swaps the layout it inflates for the
 * notification dialog layout.
 */
package com.evrovan.toptennews.main;

import android.content.Context;

import com.evrovan.todayread.R;

public class NotificationDialog extends ShortcutDialog {
    public NotificationDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_notification;
    }
}
