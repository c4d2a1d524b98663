/*
 * Centered menu dialog built from the comment item menu layout, with copy, report and cancel
 * entries. bindMenuListener sends all three clicks to one caller-supplied listener, which tells
 * them apart by view id.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.content.Context;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.dialog.CenterDialog;

public class TextSelectDialog extends CenterDialog {

    @Override
    protected int getLayoutResId() {
        return R.layout.comment_list_item_menu;
    }

    public TextSelectDialog(Context context) {
        super(context);
    }

    /**
     * findViewById resolves the entries immediately, so the content view must already exist when
     * this is called.
     */
    public void bindMenuListener(View.OnClickListener clickListener) {
        findViewById(R.id.copy).setOnClickListener(clickListener);
        findViewById(R.id.report).setOnClickListener(clickListener);
        findViewById(R.id.cancle).setOnClickListener(clickListener);
    }

}
