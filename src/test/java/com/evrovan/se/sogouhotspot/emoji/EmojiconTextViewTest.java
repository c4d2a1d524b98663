package com.evrovan.se.sogouhotspot.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiconTextViewTest {

    @Test
    public void emojiAndEmojiCodesBecomeSpansOfTheirDrawables() {
        EmojiconTextView view = new EmojiconTextView(RuntimeEnvironment.getApplication());
        view.setText("Hi \uD83D\uDE00 and &#x1f602; &#65;");

        Spanned text = (Spanned) view.getText();
        assertEquals("Hi \uD83D\uDE00 and \uD83D\uDE02 &#65;", text.toString());
        EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
        assertEquals(2, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(10, text.getSpanStart(spans[1]));
        assertNotNull(spans[0].getDrawable());
        assertEquals((int) view.getTextSize(), spans[1].getDrawable().getBounds().height());
    }

    @Test
    public void systemEmojiAreKeptWhenAsked() {
        EmojiconTextView view = new EmojiconTextView(RuntimeEnvironment.getApplication());
        view.setUseSystemDefault(true);
        view.setText("\u2600 sun");

        Spanned text = (Spanned) view.getText();
        assertEquals(0, text.getSpans(0, text.length(), EmojiSpan.class).length);
    }
}
