/*
 * StateTextView, with its read state, plus a font size chosen by FontType. Every constructor runs
 * the parent constructor first and then parseFontType, which reads the FontSizeType attribute and
 * throws unless the value lies strictly between FONT_BEGIN and FONT_END. The size is applied only
 * when getAndSizeFontSize is called, and setFontType applies it again only on a change.
 */
package com.evrovan.toptennews.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.FontType;

public class StateSizeTextView extends StateTextView implements FontConfigListener {
    private FontType fontType;

    /**
     * With null attributes and no value from the theme, the type reads as 0 and parseFontType
     * throws.
     */
    public StateSizeTextView(Context context) {
        super(context);
        parseFontType(context, null);
    }

    public StateSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseFontType(context, attrs);
    }

    public StateSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseFontType(context, attrs);
    }

    /**
     * Relies on the four-argument constructor, which StateTextView marks as API 21.
     */
    public StateSizeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseFontType(context, attrs);
    }

    protected void parseFontType(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontSizeType, 0, 0);
        if (typedArray != null) {
            int type = typedArray.getInt(0, 0);
            // Type t maps to ordinal FONT_BEGIN + t, so 1 selects the first constant after
            // FONT_BEGIN.
            if (type > 0 && type < FontType.FONT_END.ordinal() - FontType.FONT_BEGIN.ordinal()) {
                fontType = FontType.values()[type + FontType.FONT_BEGIN.ordinal()];
            } else {
                throw new RuntimeException("FontSizeType的值必须介于FontBegin和FontEnd之间");
            }
            typedArray.recycle();
        }
    }

    @Override
    public void getAndSizeFontSize() {
        // Looks up the size for the current type and applies it in dip units.
        float fontSize = SkinBinder.getFontRes(fontType).getSize();
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }

    @Override
    public void setFontType(FontType type) {
        if (fontType != type) {
            fontType = type;
            getAndSizeFontSize();
        }
    }
}
