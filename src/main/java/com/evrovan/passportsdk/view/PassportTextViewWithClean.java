package com.evrovan.passportsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input field with a clear button at its end, shown while the field holds text. The hint and
 * input type given to the view in a layout go to its field.
 */
public class PassportTextViewWithClean extends LinearLayout {
    private static final int[] FIELD_ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;
    private final TextView cleanButton;

    public PassportTextViewWithClean(Context context) {
        this(context, null);
    }

    public PassportTextViewWithClean(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        TypedArray a = context.obtainStyledAttributes(attrs, FIELD_ATTRS);
        editText.setHint(a.getText(0));
        editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        cleanButton = new TextView(context);
        cleanButton.setText("\u00d7");
        cleanButton.setVisibility(View.GONE);
        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        addView(cleanButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cleanButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getEditString() {
        return editText.getText().toString();
    }

    public void setEditString(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }
}
