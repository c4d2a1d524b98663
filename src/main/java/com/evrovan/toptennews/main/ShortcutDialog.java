/*
 * Centered dialog with confirm and cancel buttons that forwards their clicks to an optional
 * ShortcutListener. Each touch on either button first records its raw screen coordinates in
 * DisplayInfo. The touch handler returns false, so normal click handling still follows. Subclasses
 * change only the inflated layout through getLayoutResId.
 */
package com.evrovan.toptennews.main;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.dialog.CenterDialog;
import com.evrovan.toptennews.timing.DisplayInfo;

public class ShortcutDialog extends CenterDialog implements View.OnClickListener, View.OnTouchListener {
    private ShortcutListener listener;

    public interface ShortcutListener {
        void onConfirm();

        void onCancel();
    }

    public ShortcutDialog(Context context) {
        super(context);
    }

    public void setListener(ShortcutListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_shortcut;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Neither the back key nor a touch outside the dialog dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        findViewById(R.id.confirm).setOnTouchListener(this);
        findViewById(R.id.cancel).setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks on either button do nothing.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.confirm:
                    listener.onConfirm();
                    break;
                case R.id.cancel:
                    listener.onCancel();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are relative to the screen, not to the view, and are truncated to int.
        DisplayInfo.setLast((int)event.getRawX(), (int) event.getRawY());

        return false;
    }
}
