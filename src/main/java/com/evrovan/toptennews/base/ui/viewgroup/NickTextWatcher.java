package com.evrovan.toptennews.base.ui.viewgroup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Description: 昵称是手机号时，隐藏中间四位（138****0000）
 */
public class NickTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only an 11-digit mobile number starting with 1 is masked. The replace runs this watcher
        // again, but the masked text no longer matches.
        if (isMobileNumber(editable)) {
            editable.replace(3, 7, "****");
        }
    }

    static boolean isMobileNumber(CharSequence s) {
        if (s == null || s.length() != 11 || s.charAt(0) != '1') {
            return false;
        }
        for (int i = 0; i < s.length(); ++i) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
