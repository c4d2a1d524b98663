/*
 * Horizontal scroller for a picture-collection row that can size its height from its width and
 * that turns scrolling into periodic reports. The XML constructors read a width-to-height ratio
 * into scale, and onMeasure applies it. onScrollChanged forwards each change to the registered
 * ScrollListener and then, at most once per 20 seconds, reports the article that listener holds.
 * The listener is cast to PicCollectionStrategy.PicScrollListener to read that article.
 */
package com.evrovan.toptennews.detail.pickcollection;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newsitem.streategy.PicCollectionStrategy;
import com.evrovan.toptennews.stats.PbiReporter;
import com.evrovan.toptennews.timing.DisplayInfo;
import com.evrovan.toptennews.utils.ScreenUtils;

public class PicCollectionScrollView extends HorizontalScrollView {
    /**
     * Receives every scroll change after the superclass has handled it, with the same new and old
     * offsets.
     */
    public interface ScrollListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    private static final String TAG = PicCollectionScrollView.class.getSimpleName();
    private ScrollListener scrollListener;
    /**
     * Time in milliseconds of the last report; starting at 0 makes the first scroll report at
     * once.
     */
    private long lastScrollTime = 0;
    /**
     * Width divided by height, read from styleable index 0. A value of 0 (the default, and what
     * the one-argument constructor leaves) turns the ratio off.
     */
    private float scale = 0;
    
    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public PicCollectionScrollView(Context context) {
        super(context);
    }

    public PicCollectionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
    
    public PicCollectionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PicCollectionScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Only the first styleable entry is read, and the array is recycled before returning.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PicCollectionScrollView);
        a.getIndexCount();
        scale = a.getFloat(0, 0);
        a.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a ratio set, the height spec is rebuilt from the width and rounded to nearest:
        // width 1080 and scale 1.5 give 720.5, cast to 720. The width's mode is reused for the
        // height, and the incoming height size is ignored.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        @SuppressWarnings("unused")
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 设置了比例时按宽度计算高度
        super.onMeasure(widthMeasureSpec, scale > 0 ? MeasureSpec.makeMeasureSpec((int) ((widthSize / scale) + 0.5), widthMode) : heightMeasureSpec);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollListener != null) {
            this.scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        long now = System.currentTimeMillis();
        // Reports only after more than 20000 ms. lastScrollTime is reset even when there is no
        // listener or data, so that window restarts as well.
        if (now - lastScrollTime > 20000) {
            // 上报20s
            PicCollectionStrategy.PicScrollListener scrollListener = (PicCollectionStrategy.PicScrollListener) this.getScrollListener();
            if (scrollListener != null && scrollListener.data != null) {
                PbiReporter.pingArticleView(scrollListener.data, NewsItem.ItemType.PictureCollectionList,
                        DisplayInfo.getLastX(), DisplayInfo.getLastY());
                PbiReporter.pingListPicScroll(scrollListener.data);
                
                ScreenUtils.sendRequest(getContext(), scrollListener.data.url, "图集", "default", "", 
                        scrollListener.data.getPrimaryIdText(), scrollListener.data.getSecondaryIdText(), scrollListener.data.getLeftLabel(), scrollListener.data.getRightLabel(), scrollListener.data);
            }
            lastScrollTime = now;
        }
    }
}
