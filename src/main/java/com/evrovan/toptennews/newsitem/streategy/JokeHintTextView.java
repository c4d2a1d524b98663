/*
 * A TextView that keeps a PicLayout value and shows that value's toString() as its text.
 * setHintType changes the text only when a different value is set. JokeOnePicFrameLayout reads the
 * value back to decide whether the hint is visible.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrovan.toptennews.base.model.article.ArticleItem;

public class JokeHintTextView extends TextView {

	public static final String TAG = JokeHintTextView.class.getSimpleName();
	public ArticleItem.PicLayout hintType;

	public JokeHintTextView(Context context) {
		super(context);
	}

	public JokeHintTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JokeHintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setHintType(ArticleItem.PicLayout hintType) {
		// Compares by reference, so setting the current value again skips setText.
		if (this.hintType != hintType) {
			this.hintType = hintType;
			this.setText(this.hintType.toString());
		}
	}

	public ArticleItem.PicLayout getHintType() {
		return this.hintType;
	}
}
