/*
 * Lays out a joke's pictures as JokeOnePicFrameLayout children. setPics computes one rect per
 * picture and binds the children, onMeasure measures each child exactly to its rect, and onLayout
 * places it there. The screen-based sizes are static, so they are computed once and shared by all
 * instances, with -1 meaning not computed yet. A single picture is scaled within a two-item width
 * and a three-row height, and several pictures form a grid of three columns, or two for four
 * pictures.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.ArticleItem;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.utils.ScreenUtils;

public class JokePicsViewGroup extends ViewGroup {

	public static final String TAG = JokePicsViewGroup.class.getSimpleName();
	/**
	 * Item edge in pixels; it is shrunk, and possibly recomputed, only the first time gap is
	 * computed, and the result is shared by all instances.
	 */
	private static int itemSize = 214;
	private static int containerWidth = -1;
	private static int screenHeight = -1;
	private static int gap = -1;

	/**
	 * Size computed by computeLayout and reported by onMeasure whatever the incoming specs are;
	 * both are 0 before the first setPics.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private Rect[] itemRects = null;

	public JokePicsViewGroup(Context context) {
		super(context);
	}

	public JokePicsViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JokePicsViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (this.itemRects != null) {
			// Every child is cast to JokeOnePicFrameLayout; children without a rect are not laid
			// out.
			for (int index = 0; index < getChildCount() && index < this.itemRects.length; ++index) {
				Rect rect = this.itemRects[index];
				JokeOnePicFrameLayout imgView = (JokeOnePicFrameLayout) getChildAt(index);
				imgView.layout(rect.left, rect.top, rect.right, rect.bottom);
				Logger2.d(TAG, String.format("Layout ImgView : %d x %d", rect.width(), rect.height()));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.itemRects != null) {
			for (int index = 0; index < this.itemRects.length; ++index) {
				if (null != getChildAt(index)) {
					getChildAt(index).measure(
							MeasureSpec.makeMeasureSpec(this.itemRects[index].width(), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(this.itemRects[index].height(), MeasureSpec.EXACTLY));
				}
			}
		}
		setMeasuredDimension(this.mWidth, this.mHeight);
	}

	public void setPics(ArticleItem joke) {
		// With no pictures, the rects are dropped and the view is set to GONE, while mWidth and
		// mHeight keep their last values.
		if (joke.getItemCount() <= 0) {
			this.clearRects();
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			this.computeLayout(joke);
			this.bindChildren(joke);
		}
	}

	private void computeLayout(ArticleItem joke) {
		int count = joke.getItemCount();
		// Error check
		if (count <= 0) {
			return;
		}
		if (containerWidth == -1) {
			containerWidth = ScreenUtils.getScreenWidth(getContext());
			// The compound assignment truncates the float sum of the two paddings back to an int
			// width.
			containerWidth -= (getResources().getDimension(R.dimen.news_list_item_padding_left)
					+ getResources().getDimension(R.dimen.news_list_item_padding_right));
		}

		if (screenHeight == -1) {
			screenHeight = ScreenUtils.getScreenHeight(getContext());
		}
		int gapLimit = ScreenUtils.dpToPx(getContext(), 1.5f);
		this.itemRects = new Rect[count];
		// Shrinks itemSize by 2 until three items plus 8 px fit, then splits the rest into two
		// gaps, capped at 1.5 dp. Example: width 660 keeps 214, so gap = round(18 / 2) = 9. If
		// gapLimit is 4, gap becomes 4 and itemSize = (660 - 8) / 3 = 217.
		if (gap == -1) {
			while (containerWidth < 3 * itemSize + 8) {
				// 最小边距为4
				itemSize -= 2;
			}

			gap = Math.round((containerWidth - 3 * itemSize) * 1.f / 2);
			if (2 * gap + 3 * itemSize > containerWidth) {
				--gap;
			}
			if (gap > gapLimit) {
				gap = gapLimit;
				itemSize = (int) ((containerWidth - 2 * gap) / 3.f);
			}
		}
		int maxRectWidth, maxRectHeight;
		// 只有一张图时，最大宽度为ContainerWidth
		if (count == 1) {
			ArticleItem.ArticleImage picInfo = joke.getItem(0);
			if (picInfo == null) {
				return;
			}
			maxRectWidth = containerWidth;
			maxRectHeight = (itemSize + gap) * 3 - gap;

			int rectWidth = itemSize * 2 + gap;
			rectWidth = (rectWidth > containerWidth ? containerWidth : rectWidth);
			int rectHeight = 0;

			// 长条只显示一部分，不再需要缩放
			if (picInfo.getType().getValue() == ArticleItem.PicLayout.PIC_LONG.getValue()) {
				rectHeight = (itemSize + gap) * 3 - gap;
			} else {
				// 图片宽度太大或太小都要按等比例缩放
				if (picInfo.getWidth() > containerWidth) {
					rectWidth = containerWidth;
					float multiplier = 1.f * picInfo.getHeight() / picInfo.getWidth();
					rectHeight = Math.round(multiplier * rectWidth);
				} else if (picInfo.getWidth() < rectWidth) {
					float multiplier = (rectWidth * 1.f / picInfo.getWidth());
					rectHeight = Math.round(picInfo.getHeight() * multiplier);
				} else {
					rectWidth = picInfo.getWidth();
					rectHeight = picInfo.getHeight();
				}
				rectHeight = rectHeight > maxRectHeight ? maxRectHeight : rectHeight;
			}

			this.itemRects[0] = new Rect(0, 0, rectWidth, rectHeight);
			// The reported height shrinks to the picture's height, while the width stays the full
			// container width.
			maxRectHeight = rectHeight;
		} else {
			// Example: 5 pictures use 3 columns, so rows = (5 + 2) / 3 = 2 and height = 2 *
			// itemSize + gap; index 4 sits at column 1, row 1.
			int columns = 3;
			if (count == 4) {
				columns = 2;
			}

			int rows = (count + columns - 1) / columns;

			maxRectWidth = containerWidth;

			maxRectHeight = (rows) * itemSize + gap * (rows - 1);

			for (int index = 0; index < count; ++index) {
				int top = (index / columns) * (itemSize + gap);
				int left = (index % columns) * (itemSize + gap);
				this.itemRects[index] = new Rect(left, top, left + itemSize, top + itemSize);
			}
		}

		this.mWidth = maxRectWidth;
		this.mHeight = maxRectHeight;
	}

	private void bindChildren(ArticleItem joke) {
		if (this.itemRects != null && joke.getItemCount() > 0) {
			// Binding is skipped when the rects came from a different picture count.
			if (this.itemRects.length != joke.getItemCount()) {
				return;
			}
			// Children past the rect count are hidden; pictures beyond the number of children are
			// never shown.
			for (int index = 0; index < getChildCount(); ++index) {
				JokeOnePicFrameLayout iv = (JokeOnePicFrameLayout) getChildAt(index);
				if (iv != null) {
					if (index >= this.itemRects.length) {
						iv.setVisibility(GONE);
					} else {
						iv.setVisibility(VISIBLE);
						iv.setLayoutParams(new LayoutParams(this.itemRects[index].width(), this.itemRects[index].height()));
						iv.bindPic(joke.getItem(index).getUrl(), joke.getItem(index).getType());
					}
				}
			}
		}
	}

	private void clearRects() {
		this.itemRects = null;
	}

}
