/*
 * A progress dialog shown while an update downloads, with its own downloading text. Outside
 * touches do not close it, but it never calls setCancelable(false), unlike CacheCleanDialog.
 */
package com.evrovan.toptennews.profile;

import android.content.Context;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.dialog.CenterProgressDialog;

public class UpdateDownloadingDialog extends CenterProgressDialog {

    public UpdateDownloadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getCheckingTextResId() {
        return R.string.downloading_update;
    }

    @Override
    protected int getUpToDateTextResId() {
        // The finished state reuses the up_to_date string that UpdateCheckDialog also uses.
        return R.string.up_to_date;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        setCanceledOnTouchOutside(false);
    }
}
