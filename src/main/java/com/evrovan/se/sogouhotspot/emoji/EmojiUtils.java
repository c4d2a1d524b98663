package com.evrovan.se.sogouhotspot.emoji;

import android.content.Context;
import android.text.Spannable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the emoji in a text and covers each with an EmojiSpan of its emoji_&lt;code point&gt;
 * drawable.
 */
public final class EmojiUtils {
    private static final Pattern CHARACTER_REFERENCE = Pattern.compile("&#(?:[xX]([0-9a-fA-F]{1,6})|([0-9]{1,7}));");
    private static Map<Integer, Integer> sEmojiDrawables;

    private EmojiUtils() {
    }

    private static synchronized int getEmojiDrawable(int codePoint) {
        if (sEmojiDrawables == null) {
            Map<Integer, Integer> drawables = new HashMap<>();
            for (Field field : R.drawable.class.getFields()) {
                if (field.getName().startsWith("emoji_")) {
                    try {
                        drawables.put(Integer.parseInt(field.getName().substring(6), 16), field.getInt(null));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            sEmojiDrawables = drawables;
        }
        Integer resId = sEmojiDrawables.get(codePoint);
        return resId == null ? 0 : resId;
    }

    /**
     * Emoji written as character references (&amp;#x1f600; or &amp;#128512;) become the emoji
     * themselves; any other text is kept as it is.
     */
    public static String toEmojiText(CharSequence text) {
        Matcher matcher = CHARACTER_REFERENCE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            int codePoint = matcher.group(1) != null ? Integer.parseInt(matcher.group(1), 16) : Integer.parseInt(matcher.group(2));
            String replacement = getEmojiDrawable(codePoint) != 0 ? new String(Character.toChars(codePoint)) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize, boolean useSystemDefault) {
        addEmojis(context, text, emojiSize, alignment, textSize, 0, -1, useSystemDefault);
    }

    /**
     * Replaces the EmojiSpans from start over length chars (-1: to the end); with
     * useSystemDefault the old spans are only removed, so the system draws the emoji.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize, int start, int length, boolean useSystemDefault) {
        int end = length < 0 || length >= text.length() - start ? text.length() : start + length;
        for (EmojiSpan span : text.getSpans(start, end, EmojiSpan.class)) {
            text.removeSpan(span);
        }
        if (useSystemDefault) {
            return;
        }
        for (int i = start; i < end; ) {
            int codePoint = Character.codePointAt(text, i);
            int charCount = Character.charCount(codePoint);
            int resId = getEmojiDrawable(codePoint);
            if (resId != 0) {
                text.setSpan(new EmojiSpan(context, resId, emojiSize, alignment, textSize), i, i + charCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += charCount;
        }
    }
}
