/*
 * A progress dialog for cache cleaning. It gives CenterProgressDialog the texts for the
 * in-progress and finished states, and it cannot be closed by the back key or by an outside touch.
 */
package com.evrovan.toptennews.profile;

import android.content.Context;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.dialog.CenterProgressDialog;

public class CacheCleanDialog extends CenterProgressDialog {

    public CacheCleanDialog(Context context) {
        super(context);
    }

    @Override
    protected int getCheckingTextResId() {
        return R.string.cache_cleaning;
    }

    @Override
    protected int getUpToDateTextResId() {
        return R.string.cache_cleaned;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // With both ways to cancel turned off, the dialog stays up until code dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
