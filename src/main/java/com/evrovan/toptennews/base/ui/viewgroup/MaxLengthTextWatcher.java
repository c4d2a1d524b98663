/*
 * Cuts any edit that would push the text past limit characters by deleting the overflow from the
 * end of the text just inserted, then shows a toast. onTextChanged stores where the change began
 * and how many characters were inserted. afterTextChanged then uses those values to place the
 * deletion.
 */
package com.evrovan.toptennews.base.ui.viewgroup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.evrovan.toptennews.common.ui.toast.ToastCustom;

/**
 * Description: 对于超过限制长度的输入，删除后面多余的字符,且不能被输入
 */
public class MaxLengthTextWatcher implements TextWatcher {

    int startIndex;
    int count;
    int afterCount;
    protected int limit;
    Context context;

    public MaxLengthTextWatcher(Context context, int limit) {
        this.limit = limit;
        this.context = context;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        startIndex = start;
        // Stores how many characters the change replaced; nothing in this class reads it.
        this.count = before;
        afterCount = count;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > limit) {
            int over = editable.length() - limit;
            // Removes the last over characters of the inserted run. For example, with limit 10, 8
            // existing characters and 5 pasted at index 8, the length becomes 13 and over is 3.
            // Deleting 10..13 keeps only the first 2 pasted characters.
            editable.delete(startIndex + afterCount - over, startIndex + afterCount);
            ToastCustom.makeText(context, "字数超出限制", 0).show();
        }
    }
}
