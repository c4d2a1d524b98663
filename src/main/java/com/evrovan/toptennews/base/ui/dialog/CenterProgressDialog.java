/*
 * A centered dialog built on the check_update layout that switches between a "checking" state and
 * an "up to date" state. Subclasses supply the text resource shown in each state.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.dialog.CenterDialog;

public abstract class CenterProgressDialog extends CenterDialog {

    public CenterProgressDialog(Context context) {
        super(context);
    }

    /**
     * The layout views must already be inflated. onFinish reverses these visibilities and swaps in
     * the up-to-date text.
     */
    public void showChecking() {
        findViewById(R.id.checking).setVisibility(View.VISIBLE);
        findViewById(R.id.uptodate_sign).setVisibility(View.GONE);
        TextView txt = (TextView) findViewById(R.id.update_info);
        txt.setText(getCheckingTextResId());
    }

    public void onFinish() {
        findViewById(R.id.checking).setVisibility(View.GONE);
        findViewById(R.id.uptodate_sign).setVisibility(View.VISIBLE);
        TextView txt = (TextView) findViewById(R.id.update_info);
        txt.setText(getUpToDateTextResId());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.check_update;
    }

    protected abstract int getCheckingTextResId();

    protected abstract int getUpToDateTextResId();
}
