/*
 * A dialog for choosing the text size: small, normal or large. The current size is read from
 * SkinBinder, and the new size is written back to it. checkSavedFontSize checks the button for the
 * current size. The group listener applies the picked size and then closes the dialog. Cancel
 * closes it without changing anything. Unlike the data usage dialog, it posts no event and sets no
 * flag.
 */
package com.evrovan.toptennews.profile;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.dialog.CenterDialog;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

public class FontSizeSelectDialog extends CenterDialog {

    public FontSizeSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.font_size_selector;
    }

    public void checkSavedFontSize() {
        RadioButton checkedBtn = null;
        // Small and large check their own buttons. Normal, and any other FontSize constant, checks
        // the normal button.
        switch (SkinBinder.getFont()) {
            case FONT_SMALL:
                checkedBtn = (RadioButton) findViewById(R.id.font_mode_small);
                break;
            case FONT_NORMAL:
                checkedBtn = (RadioButton) findViewById(R.id.font_mode_normal);
                break;
            case FONT_LARGE:
                checkedBtn = (RadioButton) findViewById(R.id.font_mode_large);
                break;
            default:
                checkedBtn = (RadioButton) findViewById(R.id.font_mode_normal);
                break;
        }

        if (checkedBtn != null) {
            checkedBtn.setChecked(true);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        RadioGroup fontSelector = (RadioGroup) findViewById(R.id.font_mode_selector);
        fontSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the checked button's id. An unknown id leaves the font unchanged, but the
                // dialog still closes.
                switch (i) {
                    case R.id.font_mode_small:
                        SkinBinder.setFont(SkinBinder.FontSize.FONT_SMALL);
                        break;
                    case R.id.font_mode_normal:
                        SkinBinder.setFont(SkinBinder.FontSize.FONT_NORMAL);
                        break;
                    case R.id.font_mode_large:
                        SkinBinder.setFont(SkinBinder.FontSize.FONT_LARGE);
                        break;
                    default:
                        break;
                }

                dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
