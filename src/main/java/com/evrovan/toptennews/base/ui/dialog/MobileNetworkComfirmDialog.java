/*
 * Centered confirmation dialog with confirm and cancel buttons. onBeforeShow binds both buttons to
 * this dialog, and onClick routes by view id to onConfirm or onCancel on the ConfirmListener.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.content.Context;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.dialog.CenterDialog;

public class MobileNetworkComfirmDialog extends CenterDialog implements View.OnClickListener {

    private ConfirmListener confirmListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.mobile_network_confirm;
    }

    public MobileNetworkComfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        // The bindings are set again each time onBeforeShow runs, replacing any earlier listeners
        // on these buttons.
        findViewById(R.id.confirm_download).setOnClickListener(this);
        findViewById(R.id.cancel_download).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (confirmListener == null) {
            return;
        }
        // Neither branch dismisses the dialog here, and ids other than the two buttons are
        // ignored.
        switch (v.getId()) {
            case R.id.confirm_download:
                confirmListener.onConfirm();
                break;
            case R.id.cancel_download:
                confirmListener.onCancel();
                break;
            default:
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
