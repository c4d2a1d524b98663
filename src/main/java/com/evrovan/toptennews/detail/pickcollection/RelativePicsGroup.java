/*
 * Lays out up to as many RelativePicView tiles as there are items, in a two-column grid centred
 * vertically, or one tile centred on both axes. setNewsPics binds items to children, hides the
 * spare children and allocates one Rect per item. onMeasure sizes the visible children and fills
 * those rects, and onLayout copies them onto the children. A click plays the tile's animation, and
 * only when it ends is the click reported and the pictures activity opened. The animating flag
 * blocks further clicks meanwhile.
 */
package com.evrovan.toptennews.detail.pickcollection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.BeautyItem;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.common.ui.listener.ClickListener;
import com.evrovan.toptennews.newslist.NewsListCallback;
import com.evrovan.toptennews.stats.PbiReporter;

public class RelativePicsGroup extends ViewGroup {
    /**
     * One slot per item, written by onMeasure and read by onLayout. It stays null until
     * setNewsPics gets a non-empty array, and then nothing is laid out.
     */
    private Rect[] rects;

    /**
     * Shared by every tile's listener, so one running animation blocks clicks on all tiles.
     */
    private boolean animating;

    public RelativePicsGroup(Context context) {
        super(context);
    }

    public RelativePicsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativePicsGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Depends on onMeasure having filled the rects for the current size. Extra children beyond the
     * rects are not positioned.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (rects == null) {
            return;
        }
        int count = Math.min(rects.length, getChildCount());

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) {
                return;
            }
            int cl, ct, cr, cb;
            cl = rects[i].left;
            ct = rects[i].top;
            cr = rects[i].right;
            cb = rects[i].bottom;
            child.layout(cl, ct, cr, cb);
        }

    }

    /**
     * Every visible child gets the same cell size: half the width left after the gap dimension,
     * with a 4:3 width-to-height ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (rects == null) {
            return;
        }

        int count = Math.min(rects.length, getChildCount());
        final int gw, gh;
        final int pw, ph;

        pw = getMeasuredWidth();
        ph = getMeasuredHeight();

        gw = (pw - getResources().getDimensionPixelOffset(R.dimen.reative_pic_gap)) / 2;
        // With pw=720 and a 20px gap dimension, gw=350 and gh=round(262.5)=263.
        gh = Math.round(gw * 3 / 4.0f);

        // Recomputed from pw rather than reused from the dimension, so odd pixels go into the gap.
        // For pw=721, gw=350 and gap=21.
        final int gap = pw - gw * 2;
        int l, t, r, b;


        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                int childWidthSpec;
                int childHeightSpec;

                childWidthSpec = MeasureSpec.makeMeasureSpec(gw, MeasureSpec.EXACTLY);
                childHeightSpec = MeasureSpec.makeMeasureSpec(gh, MeasureSpec.EXACTLY);

                child.measure(childWidthSpec, childHeightSpec);
            }

        }

        // A single item is centred both horizontally and vertically.
        if (count == 1) {
            rects[0].left = (pw - gw) / 2;
            rects[0].top =  (ph - gh) / 2;
            rects[0].right = rects[0].left + gw;
            rects[0].bottom = rects[0].top + gh;

        } else if (count >= 2) {
            // Two-column grid, vertically centred
            int row = (count + 1) >> 1;
            // Half the space the rows don't fill. With 3 items, gh=263, gap=20 and ph=800: row=2,
            // startY=(800-526-20)>>1=127.
            int startY = (ph - row * gh - gap * (row - 1)) >> 1;
            int actualRow = 0;
            for (int i = 0; i < count; i++) {
                // Each even index after 0 starts a new row, so indices 0,1 share row 0 and 2,3 row
                // 1.
                if (i > 0 && (i & 1) == 0) {
                    actualRow++;
                }
                // Even indices go in the left column at x=0, odd ones at gw+gap. In the example
                // the third item lands at (0, 127+283=410).
                l = ((i & 1) == 0) ? 0 : gw + gap;
                t = startY + actualRow * (gh + gap);
                r = l + gw;
                b = t + gh;

                rects[i].left = l;
                rects[i].top = t;
                rects[i].right = r;
                rects[i].bottom = b;
            }
        }
    }

    /**
     * A null or empty array returns early and keeps the previous binding and rects. Every child
     * must be a RelativePicView, or the cast fails.
     */
    public void setNewsPics(BeautyItem[] newsInfos, String fromTag) {
        if (newsInfos == null || newsInfos.length == 0) {
            return;
        }

        rects = new Rect[newsInfos.length];

        for (int i = 0; i < rects.length; i++) {
            rects[i] = new Rect();
        }

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            RelativePicView child = (RelativePicView)getChildAt(i);
            // Children with a matching item are bound and shown. The rest become GONE, so
            // onMeasure skips measuring them.
            if (i <= rects.length - 1) {
                BeautyItem newsInfo = newsInfos[i];
                child.setNewsPicInfo(newsInfo);
                child.setOnClickListener(new PicClickListener(newsInfo, fromTag));
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Keeps the item and source tag for its tile, so the later activity launch opens the right
     * item.
     */
    private class PicClickListener extends ClickListener {
        BeautyItem newsInfo;
        String fromTag;

        public PicClickListener(BeautyItem newsInfo, String fromTag) {
            this.newsInfo = newsInfo;
            this.fromTag = fromTag;
        }

        @Override
        public void onThrottledClick(View view) {
            // Ignores the click while any tile's animation is under way.
            if (animating) {
                return;
            }

            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Set when the animation starts, not when the click arrives.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PbiReporter.pingClickRelativeNews(newsInfo);
                    // The group's context must be an Activity, or this cast fails when the
                    // animation ends.
                    NewsListCallback.startPicturesActivity((Activity) RelativePicsGroup.this.getContext(), newsInfo, 0, PageType.e_type_main, fromTag);
                    // Cleared only here, so the next click is accepted once the launch has been
                    // issued.
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            ((RelativePicView)view).startClickAnimation(listener);
        }
    }

}
