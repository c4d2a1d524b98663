/*
 * A progress dialog for checking for updates, showing a checking text and an up-to-date text.
 * Outside touches do not close it, but unlike CacheCleanDialog it never calls
 * setCancelable(false).
 */
package com.evrovan.toptennews.profile;

import android.content.Context;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.dialog.CenterProgressDialog;

public class UpdateCheckDialog extends CenterProgressDialog {

    public UpdateCheckDialog(Context context) {
        super(context);
    }

    @Override
    protected int getCheckingTextResId() {
        return R.string.checking_update;
    }

    @Override
    protected int getUpToDateTextResId() {
        return R.string.up_to_date;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        setCanceledOnTouchOutside(false);
    }
}
