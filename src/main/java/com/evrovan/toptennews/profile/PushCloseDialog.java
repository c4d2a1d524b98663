/*
 * A confirmation dialog for turning push notifications off. The dialog itself handles the ok and
 * cancel buttons and forwards each click to a CloseListener set by the caller. onClick never
 * dismisses the dialog, so closing it is left to the listener or the caller.
 */
package com.evrovan.toptennews.profile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.dialog.CenterDialog;

public class PushCloseDialog extends CenterDialog implements View.OnClickListener {

    public interface CloseListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Stays null until setListener is called. Until then, clicks on both buttons are ignored.
     */
    private CloseListener listener;

    public PushCloseDialog(Context context) {
        super(context);
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the warning text with the given string resource. The view is looked up on every
     * call.
     */
    public void setWarningText(int resId) {
        ((TextView) findViewById(R.id.warning_text)).setText(resId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dlg_close_push_layout;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
    }
}
