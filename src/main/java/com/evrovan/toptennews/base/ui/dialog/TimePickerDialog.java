/*
 * Centered dialog whose confirm and cancel buttons call onConfirm or onCancel on a
 * TimePickerListener, when one is set. The buttons are bound in onBeforeShow, and the class itself
 * reads no time value.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.content.Context;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.dialog.CenterDialog;

/**
 * Dialog to show time picker
 */
public class TimePickerDialog extends CenterDialog implements View.OnClickListener {

    /**
     * Null until setTimePickerListener is called; button clicks then do nothing.
     */
    private TimePickerListener timePickerListener;

    public TimePickerDialog(Context context) {
        super(context);
    }

    public void setTimePickerListener(TimePickerListener timePickerListener) {
        this.timePickerListener = timePickerListener;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.time_picker;
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        findViewById(R.id.confirm_time).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        // A view holds one click listener, so these anonymous listeners replace the ones set just
        // above. Clicks therefore reach timePickerListener rather than onClick below.
        findViewById(R.id.confirm_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timePickerListener !=null){
                    timePickerListener.onConfirm();
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timePickerListener !=null){
                    timePickerListener.onCancel();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                return;
        }
    }

    public interface  TimePickerListener{
        void onConfirm();
        void onCancel();
    }
}
