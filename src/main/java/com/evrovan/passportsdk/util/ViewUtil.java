package com.evrovan.passportsdk.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtil {

    /**
     * A watcher for the field self: it cuts self's text to maxLen characters (0 for no limit) and
     * enables the buttons only while every field of the group holds text.
     */
    public static TextWatcher getNewEditTextListener(final EditText self, final EditText[] group,
                                                     final TextView[] buttonsToEnable, final int maxLen) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (maxLen > 0 && s.length() > maxLen) {
                    s.delete(maxLen, s.length());
                    self.setSelection(maxLen);
                }
                boolean allFilled = true;
                for (EditText edit : group) {
                    if (TextUtils.isEmpty(edit.getText())) {
                        allFilled = false;
                        break;
                    }
                }
                for (TextView button : buttonsToEnable) {
                    button.setEnabled(allFilled);
                }
            }
        };
    }
}
