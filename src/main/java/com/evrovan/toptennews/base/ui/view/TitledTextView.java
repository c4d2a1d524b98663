/*
 * Shows a title and a content string as one line of text, joined by a single space, with each part
 * given its own text color, background color and text size through spans. Values come from XML
 * attributes, read by initAttributes in the attribute-taking constructors, or from the setters.
 * The setters only store values, so nothing changes on screen until refresh() or
 * setTitleAndContents() rebuilds the spannable and hands it to setText. Title and content must
 * both be non-null before either of those runs.
 */
package com.evrovan.toptennews.base.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrovan.todayread.R;

public class TitledTextView extends TextView {

  // Until set, both parts take the view's own text color and size, which TextView's constructor has
  // applied by the time these initialisers run.
  private int titleBackgroundColor = 0;
  private int titleTextColor = getCurrentTextColor();
  private int contentBackgroundColor = 0;
  private int contentTextColor = getCurrentTextColor();

  private int titleFontSize = (int) getTextSize();
  private int contentFontSize = (int) getTextSize();

  /**
   * Both stay null until set; refresh() calls length() on each, so a null here makes it throw.
   */
  private String title;
  private String content;

  /**
   * Reads no XML attributes, so every part keeps the view's own text color and size and no title
   * or content is shown until set from code.
   */
  public TitledTextView(Context context) {
    super(context);
  }

  public TitledTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public TitledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  @TargetApi(21)
  public TitledTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initAttributes(context, attrs);
  }

  // Indices refer to the attributes of R.styleable.TitledTextView
  private void initAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitledTextView);
    // A default of 0 means an attribute that is absent and a color written as 0 in XML look the
    // same, so both leave the field at its initial value.
    int titleBackgroundColor = a.getColor(0, 0);
    if (titleBackgroundColor != 0) {
      setTitleBackgroundColor(titleBackgroundColor);
    }
    int titleTextColor = a.getColor(1, 0);
    if (titleTextColor != 0) {
      setTitleTextColor(titleTextColor);
    }
    int contentBackgroundColor = a.getColor(3, 0);
    if (contentBackgroundColor != 0) {
      setContentBackgroundColor(contentBackgroundColor);
    }
    int contentTextColor = a.getColor(4, 0);
    if (contentTextColor != 0) {
      setContentTextColor(contentTextColor);
    }
    String title = a.getString(6);
    if (title != null) {
      setTitle(title);
    }
    String contents = a.getString(7);
    if (contents != null) {
      setContents(contents);
    }
    // getDimensionPixelSize converts the XML dimension (for example 16sp) into whole pixels.
    // AbsoluteSizeSpan(int) also takes pixels, so the value passes through unchanged.
    int titleFontSize = a.getDimensionPixelSize(2, 0);
    if (titleFontSize != 0) {
      setTitleFontSize(titleFontSize);
    }
    int contentFontSize = a.getDimensionPixelSize(5, 0);
    if (contentFontSize != 0) {
      setContentFontSize(contentFontSize);
    }

    // refresh() calls length() on both title and content, so it runs only when both are set.
    if (title != null && contents != null) {
      refresh();
    }
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setContents(String contents) {
    this.content = contents;
  }

  public void setTitleFontSize(int sp) {
    this.titleFontSize = sp;
  }

  public void setContentFontSize(int sp) {
    this.contentFontSize = sp;
  }

  public void setTitleTextColor(int color) {
    this.titleTextColor = color;
  }

  public void setTitleBackgroundColor(int color) {
    this.titleBackgroundColor = color;
  }

  public void setContentTextColor(int color) {
    this.contentTextColor = color;
  }

  public void setContentBackgroundColor(int color) {
    this.contentBackgroundColor = color;
  }

  /**
   * Rebuilds the whole text from the current fields. For title "Top" and content "News" the text
   * is "Top News": the title spans cover indices 0 to 3, and the content spans cover 4 to 8. The
   * space at index 3 lies outside both ranges and keeps the view's default style.
   */
  public void refresh() {
    SpannableStringBuilder ssb = new SpannableStringBuilder(title + " " + content);
    ForegroundColorSpan titleTextColorSpan = new ForegroundColorSpan(titleTextColor);
    BackgroundColorSpan titleBackgroundColorSpan1 = new BackgroundColorSpan(titleBackgroundColor);
    AbsoluteSizeSpan titleTextSizeSpan = new AbsoluteSizeSpan(titleFontSize);
    ssb.setSpan(titleTextColorSpan, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    ssb.setSpan(titleBackgroundColorSpan1, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    ssb.setSpan(titleTextSizeSpan, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

    ForegroundColorSpan contentTextColorSpan = new ForegroundColorSpan(contentTextColor);
    BackgroundColorSpan contentBackgroundColorSpan = new BackgroundColorSpan(contentBackgroundColor);
    AbsoluteSizeSpan contentTextSizeSpan = new AbsoluteSizeSpan(contentFontSize);
    ssb.setSpan(contentTextColorSpan, title.length() + 1, title.length() + 1 + content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    ssb.setSpan(contentBackgroundColorSpan, title.length() + 1, title.length() + 1 + content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    ssb.setSpan(contentTextSizeSpan, title.length() + 1 , title.length() + 1 + content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

    setText(ssb);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text, type);
  }

  /**
   * Sets both strings and redraws in one call, so both arguments must be non-null.
   */
  public void setTitleAndContents(String title, String contents) {
    setTitle(title);
    setContents(contents);

    refresh();
  }
}
