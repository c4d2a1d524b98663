/*
 * Draws a tab label, cut to a length set in resources, in the normal color, then paints the
 * selected color over only a horizontal band of that text, so a tab can look partly highlighted
 * during a page drag. The highlight methods set the band's left edge and width from a drag
 * fraction and from whether the active index equals this tab's number. An optional dot is drawn to
 * the right of the text, and a separate current flag adds a custom drawable state.
 */
package com.evrovan.toptennews.category.categorybar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;

/**
 * Category tab text.
 * Supports two states: normal and current.
 *
 */
public class CategoryTabItem extends TextView {
	/**
	 * Shared by all tabs and read from resources on the first draw.
	 */
	private static int maxTextLength = -1;
	/**
	 * Computed once, on the first draw, from the view height at that moment.
	 */
	private float textBaseline = 0.0f;
	/**
	 * Compared with the active index in both highlight methods.
	 */
	private int number;
	private String categoryName;
	private boolean current = false;
	private double highlightLeft = 0.0;
	private double highlightWidth = 0.0;
	
	private Paint circlePaint;
	private boolean drawCircle = false;
		
	public CategoryTabItem(final Context context) {
		super(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	public CategoryTabItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	public CategoryTabItem(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}
	
	// 设置是否画一个红点
	public void setDrawCircle(boolean draw){
		if(drawCircle != draw){
			drawCircle = draw;
			invalidate();
		}
	}

	public void init(boolean first) {
		if(first) {
			// Measuring with unspecified specs gives the full text width before layout, so the
			// highlight can cover the whole tab.
			this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			highlightLeft = 0;
			highlightWidth = this.getMeasuredWidth();
		}
	}
	
	public void setNumber(int num) {
		this.number = num;		
	}
	
	public int getNumber() {
		return this.number;
	}
	
	public void setCategoryName(String name) {
		this.categoryName = name;
	}
	
	public String getCategoryName() {
		return this.categoryName;
	}
	
	public void setIsCurrent(boolean current) {
		if (current != this.current) {
			this.current = current;

			this.refreshDrawableState();
			this.invalidate();
		}
	}
	
	public boolean isCurrent() {
		return this.current;
	}

	/**
	 * Drains the tab being left. Moving right with the active index equal to this number, the band
	 * shrinks away from the left edge: alpha 0.25 on width 80 leaves 60 wide starting at 20.
	 * Moving left, the band grows from the left edge as alpha rises.
	 */
	public void updateScrollHighlight(boolean toRight, int activeIndex, float alpha) {
		// from left to right
		if (toRight) {
			if (activeIndex == number) {
				highlightWidth = (1 - alpha) * getWidth();
				highlightLeft = getWidth() - highlightWidth;
			} else {
				highlightLeft = highlightWidth = 0;
			}
		} else { // from right to left
			highlightWidth = alpha * getWidth();
			highlightLeft = 0;
		}
		invalidate();
	}

	/**
	 * Fills the target tab only during half of the drag. Moving right, it grows from the left once
	 * alpha passes 0.5 (alpha 0.75 on width 80 gives 40), and is full when the active index equals
	 * this number. Moving left, it is full at alpha 0 and shrinks toward the right edge, vanishing
	 * at 0.5.
	 */
	public void updateSelectHighlight(boolean toRight, int activeIndex, float alpha) {
		// from left to right
		if (toRight) {
			if (activeIndex == number) { // finished
				highlightWidth = getWidth();
				highlightLeft = 0;
			} else if (alpha < 0.5) {
				// start
				highlightLeft = 0;
				highlightWidth = 0;
			} else { // 0.5 - 1
				highlightLeft = 0;
				highlightWidth = (alpha - 0.5f) / 0.5f * getWidth();
			}
		} else {
			if (alpha > 0.5) { // 0.5 - 1
				highlightWidth = 0;
				highlightLeft = 0;
			} else { // start
				highlightWidth = (1 - alpha / 0.5f) * getWidth();
				highlightLeft = getWidth() - highlightWidth;
			}
		}
		invalidate();
	}

	public void clearHighlight() {
		highlightWidth = 0;
		highlightLeft = 0;
		invalidate();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for the custom current state.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (current) {
			mergeDrawableStates(drawableState, STATE_CURRENT_SET);
		}
		return drawableState;
	}

	private static final int[] STATE_CURRENT_SET = {R.attr.state_current};

	@Override
	protected void onDraw(Canvas canvas) {
		
		final TextPaint paint = this.getPaint();
		// Text and band go into an offscreen layer, so that SRC_ATOP colors only the pixels the
		// text already covers and leaves the background untouched.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		String text = this.getText().toString();
		if(maxTextLength == -1){
			maxTextLength = getResources().getInteger(R.integer.max_category_text_show);
		}

		if(!TextUtils.isEmpty(text) && text.length() > maxTextLength){
			text = text.substring(0, maxTextLength);
		}
		paint.setColor(getResources().getColor(R.color.category_card_text_normal));
		RectF textRect = new RectF(0, 0, getWidth(), getHeight());
		float textLength = paint.measureText(text);
		float textStartPoint = (textRect.width() - textLength)/2f;
		// Centers the text vertically from the font metrics, then raises it by a fixed 4 pixels.
		if(textBaseline == 0){
			int height = getHeight();
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			float centerOffset = (height - fontMetrics.bottom - fontMetrics.top)/2f;
			float textPadding = 4f;
			textBaseline = fontMetrics.descent/2f + centerOffset - textPadding;
		}
		canvas.drawText(text, textStartPoint, textBaseline , paint); 


		paint.setFilterBitmap(false);
		paint.setShader(null);
		// The shared TextPaint gets the transfer mode only for the band and is reset below, so
		// later text draws are not masked.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		paint.setColor(getResources().getColor(R.color.category_card_text_selected));
		// Band edges are rounded half up to whole pixels.
		canvas.drawRect((int)(highlightLeft + 0.5), 0, (int)(highlightLeft + highlightWidth + 0.5), getHeight(), paint);
		paint.setXfermode(null);
		canvas.restoreToCount(saveCount);
		
		// draw red dot
		if(drawCircle){
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			float radius = getResources().getDimension(R.dimen.category_tab_item_circle_radius);
			float textRight = textStartPoint + textLength;
			float cx = textRight + radius + radius/2;
			float cy = textBaseline + fontMetrics.ascent + radius/2;
			drawReadDot(canvas, cx, cy, radius);
		}
	}
	private void drawReadDot(Canvas canvas, float cx, float cy, float radius){
		 // Created on the first dot and reused after that.
		 if(circlePaint == null){
			 circlePaint = new Paint();
			 circlePaint.setAntiAlias(true);
			 circlePaint.setColor(getResources().getColor(R.color.category_card_text_selected));
			 circlePaint.setStyle(Paint.Style.FILL);
		 }
		 canvas.drawCircle(cx, cy, radius, circlePaint);
	}
}
