/*
 * An edit field that re-adds emoji spans to its own editable text on every text change through
 * EmojiUtils.addEmojis. The size, alignment and system-default flag come from XML attributes or
 * from defaults.
 */
package com.evrovan.se.sogouhotspot.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Widget that shows Emojicons
 */
public class EmojiconEditText extends EditText {
    private int emojiSize;
    private int emojiAlignment;
    private int defaultTextSize;
    private boolean useSystemDefault = false;

    public EmojiconEditText(Context context) {
        super(context);
        // Without attributes, emojiAlignment keeps the field default 0, whereas the XML path
        // defaults to 1.
        emojiSize = (int) getTextSize();
        defaultTextSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        emojiSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        emojiAlignment = a.getInt(R.styleable.Emojicon_emojiconAlignment, 1);
        useSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
        a.recycle();
        defaultTextSize = (int) getTextSize();

        // Setting the current text again fires onTextChanged now that the attributes are loaded,
        // so existing text gets spans at the configured size.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Spans are added in place to the editable buffer on every change.
        applyEmoji();
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels) {
        emojiSize = pixels;
        // Reapplies to the current text so the new size takes effect at once.
        applyEmoji();
    }

    private void applyEmoji() {
        EmojiUtils.addEmojis(getContext(), getText(), emojiSize, emojiAlignment, defaultTextSize, useSystemDefault);
    }

    public void setUseSystemDefault(boolean use) {
        // Only the next text change uses the new flag, because nothing is reapplied here.
        useSystemDefault = use;
    }
}
