/*
 * A list row with one small picture beside the title. After the normal measure, it reads measured
 * sizes from the ExtraInfoHolder tag. It then either moves the extra-info bar below a long title
 * or aligns it with the picture's bottom, and measures again with the new margins.
 */
package com.evrovan.toptennews.newsitem.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.newsitem.holder.ExtraInfoHolder;

public class ListItemOneSmallLayout extends ListItemLayout {
    public ListItemOneSmallLayout(Context context) {
        super(context);
    }

    public ListItemOneSmallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemOneSmallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /*
     * Depending on the title's line count, shows one of the two extra info bars,
     * adjusts the margins and measures again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A zero measured size, or a holder of another type or with missing views, leaves the
        // first measure as the final result.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return ;
        }

        Object object = getTag(R.id.view_holder);
        if (!(object instanceof ExtraInfoHolder)) {
            return ;
        }

        ExtraInfoHolder extraInfoHolder = (ExtraInfoHolder) object;
        if (extraInfoHolder.infoBar == null ||
                extraInfoHolder.secondInfoBar == null ||
                extraInfoHolder.secondInfoBar.thumbnailView == null ||
                extraInfoHolder.infoBar.thumbnailView == null) {
            return ;
        }

        View extraInfoThumbnail = extraInfoHolder.infoBar.thumbnailView;
        View secondExtraInfoThumbnail = extraInfoHolder.secondInfoBar.thumbnailView;
        View imageView = extraInfoHolder.pictureViews[0];
        TextView titleView = extraInfoHolder.stateText;
        View titleWrapperView = extraInfoHolder.contentWrapper;

        if (extraInfoThumbnail == null ||
                secondExtraInfoThumbnail == null ||
                imageView == null ||
                titleView == null ||
                titleWrapperView == null) {
            return ;
        }

        // Heights are read from the first pass. They feed the margin arithmetic below and the log
        // line, even after the second pass changes them.
        int titleMeasuredHeight = titleView.getMeasuredHeight();
        int imageViewMeasureHeight = imageView.getMeasuredHeight();
        int extraInfoMeausreHeight = extraInfoThumbnail.getMeasuredHeight();
        // A zero picture or extra-bar height means that view is not measured yet, so no alignment
        // is attempted.
        if (extraInfoMeausreHeight == 0 || imageViewMeasureHeight == 0) {
            return ;
        }

        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) titleWrapperView.getLayoutParams();
        ViewGroup.MarginLayoutParams extraInfoLayoutParams = (ViewGroup.MarginLayoutParams) extraInfoThumbnail.getLayoutParams();
        if (titleLayoutParams == null || extraInfoLayoutParams == null) {
            return ;
        }
        int illustratedNewsWrapperMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.news_list_item_one_small_extra_top_margin);

        // A title of three or more lines leaves no room beside the picture. The second info bar is
        // shown instead, and the title wrapper gets the smaller bottom margin.
        if (titleView.getLineCount() >= 3) {
            extraInfoThumbnail.setVisibility(View.GONE);
            secondExtraInfoThumbnail.setVisibility(View.VISIBLE);
            titleLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.news_list_item_one_small_content_bottom_small);
            // Measuring again is required because visibility and margins were changed after the
            // first pass. Without it the stale sizes would be laid out.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            extraInfoThumbnail.setVisibility(View.VISIBLE);
            secondExtraInfoThumbnail.setVisibility(View.GONE);
            titleLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.news_list_item_one_small_content_bottom_big);
            // If title, extra bar and the fixed margin fit within the picture, the top margin
            // fills the gap. For example, picture 200, title 120 and extra bar 40 give a topMargin
            // of 40, which aligns the bar's bottom with the picture's bottom.
            if (titleMeasuredHeight + extraInfoMeausreHeight + illustratedNewsWrapperMargin <= imageViewMeasureHeight) {
                extraInfoLayoutParams.topMargin = imageViewMeasureHeight - titleMeasuredHeight - extraInfoMeausreHeight;
            } else {
                int extraImageViewTopMargin = imageViewMeasureHeight - titleMeasuredHeight - extraInfoMeausreHeight;
                // Otherwise the same difference is used but is never below 4 px. For example,
                // picture 200, title 170 and extra bar 40 give -10, which is raised to 4.
                extraInfoLayoutParams.topMargin = (extraImageViewTopMargin > 4) ? extraImageViewTopMargin : 4;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        Logger2.d("ListItemOneSmallLayout", String.format("title mh is %d, image mh is %d, extra mh is %d", titleMeasuredHeight, imageViewMeasureHeight, extraInfoMeausreHeight));
    }
}
