/*
 * Emoji-capable text view whose size follows the user's font setting: the FontSizeType attribute
 * picks a FontType offset from FONT_BEGIN, and getAndSizeFontSize applies the size SkinBinder
 * holds for that type. The constructor only records the type, so the size takes effect once
 * getAndSizeFontSize or setFontType runs.
 */
package com.evrovan.toptennews.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evrovan.se.sogouhotspot.emoji.EmojiconTextView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.common.ui.skin.FontType;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

/**
 * 有两个功能
 * 1，支持表情
 * 2，根据用户选择的字号选择，显示合适的大小
 */
public class EmojiconSizeTextView extends EmojiconTextView implements FontConfigListener {


    private FontType fontType;

    public EmojiconSizeTextView(Context context) {
        this(context, null);
    }

    public EmojiconSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiconSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FontSizeType, 0, 0);

        if (a != null) {
            // The attribute's default is 0, which fails the range check, so every use in a layout
            // must set FontSizeType.
            int value = a.getInt(0, 0);
            // Valid values run from 1 up to one below the gap between FONT_END and FONT_BEGIN;
            // value 2 selects the FontType two places after FONT_BEGIN.
            if (value > 0 && value < FontType.FONT_END.ordinal() - FontType.FONT_BEGIN.ordinal()) {
                fontType = FontType.values()[FontType.FONT_BEGIN.ordinal() + value];
            } else {
                throw new RuntimeException("FontSizeType的值必须介于FontBegin和FontEnd之间");
            }
            a.recycle();
        }
    }


    @Override
    public void getAndSizeFontSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, SkinBinder.getFontRes(fontType).getSize());
    }

    @Override
    public void setFontType(FontType fontType) {
        // Re-sizes only when the type actually changes, avoiding a redundant setTextSize.
        if (this.fontType != fontType) {
            this.fontType = fontType;
            getAndSizeFontSize();
        }
    }

}
