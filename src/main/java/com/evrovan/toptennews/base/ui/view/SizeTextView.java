/*
 * Text view whose size comes from a FontType, looked up through SkinBinder and applied in dip
 * units. The constructor reads the type from the FontSizeType attribute and throws if it falls
 * outside the range between FONT_BEGIN and FONT_END. No size is applied until getAndSizeFontSize
 * is called, and setFontType applies the size again only when the type changes.
 */
package com.evrovan.toptennews.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.ui.skin.FontConfigListener;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.skin.FontType;

public class SizeTextView extends TextView implements FontConfigListener {
    private FontType fontType;

    public SizeTextView(Context context) {
        this(context, null);
    }

    public SizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontSizeType, 0, 0);
        if (typedArray != null) {
            int type = typedArray.getInt(0, 0);
            // Accepted values run from 1 to FONT_END - FONT_BEGIN - 1 and are added to
            // FONT_BEGIN's ordinal, so type 1 picks the constant just after FONT_BEGIN and neither
            // marker can be chosen; a value of 0, the default, throws.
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
