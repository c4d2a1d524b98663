/*
 * A text view that rewrites every non-empty text it is given. The text first goes through
 * EmojiUtils.toEmojiText, then emoji spans are added to a SpannableStringBuilder before the result
 * reaches TextView. The span settings come from XML attributes or from the text size, and
 * textStart and textLength are passed along to addEmojis. Changing the size or the flag takes
 * effect only through a later setText.
 */
package com.evrovan.se.sogouhotspot.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Widget that shows emojicons
 */
public class EmojiconTextView extends TextView {
    private int emojiSize;
    private int emojiAlignment;
    private int textStart = 0;
    private int textLength = -1;
    private int defaultTextSize;
    private boolean useSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        defaultTextSize = (int) getTextSize();

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            emojiAlignment = a.getInt(R.styleable.Emojicon_emojiconAlignment, 1);
            // textStart and textLength are read only from attributes. Without attributes they stay
            // 0 and -1.
            textStart = a.getInteger(R.styleable.Emojicon_emojiconTextStart, 0);
            textLength = a.getInteger(R.styleable.Emojicon_emojiconTextLength, -1);
            useSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
            a.recycle();

        } else {
            emojiSize = (int) getTextSize();
        }

        // Re-setting the current text runs the override below with the loaded settings, so the
        // initial text gets its spans.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text skips the conversion and goes straight to TextView.
        if (!TextUtils.isEmpty(text)) {
            String emojiText = EmojiUtils.toEmojiText(text);
            SpannableStringBuilder builder = new SpannableStringBuilder(emojiText);
            text = builder;
            EmojiUtils.addEmojis(getContext(), builder, emojiSize, emojiAlignment, defaultTextSize, textStart, textLength, useSystemDefault);
        }
        super.setText(text, type);
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels) {
        emojiSize = pixels;
        // TextView's one-argument setText calls the two-argument overload, so this goes through
        // the override above and rebuilds the spans with the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean use) {
        // Has no visible effect until text is set again.
        useSystemDefault = use;
    }
}
