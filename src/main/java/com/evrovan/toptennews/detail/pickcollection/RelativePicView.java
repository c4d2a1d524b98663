/*
 * Shows one related-picture tile: an image, a title and a cover view. The three children are
 * looked up by id once inflation finishes, so setNewsPicInfo and startClickAnimation rely on that
 * having happened. onMeasure resizes the cover to the tile's full width and 60% of its height. A
 * click animation plays on the image, and the caller's listener learns when it ends.
 */
package com.evrovan.toptennews.detail.pickcollection;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.model.article.BeautyItem;

public class RelativePicView extends FrameLayout {
    private SimpleDraweeView imageView;
    private TextView titleView;
    private View coverView;

    public RelativePicView(Context context) {
        super(context);
    }

    public RelativePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativePicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Measures the cover on its own, after the normal pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (coverView != null) {
            int widthMode = MeasureSpec.EXACTLY;
            int widthSize = getMeasuredWidth();

            int heightMode = MeasureSpec.EXACTLY;
            // The cover gets 60% of the measured height; for a 300px tile that is (int)(0.6f *
            // 300) = 180px, at full width.
            int heightSize = (int)(0.6f * getMeasuredHeight());

            int eqWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            int eqHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

            coverView.measure(eqWidthMeasureSpec, eqHeightMeasureSpec);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = findViewById(R.id.cover);
        titleView = (TextView)findViewById(com.evrovan.todayread.R.id.text);
        imageView = (SimpleDraweeView) findViewById(R.id.img);
    }

    /**
     * A null item is ignored. An empty first URL or empty title leaves whatever the view showed
     * before, so reused tiles may keep old content.
     */
    public void setNewsPicInfo(BeautyItem newsInfo) {
        if (newsInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(newsInfo.imageUrls[0])) {
            imageView.setImageURI(Uri.parse(newsInfo.imageUrls[0]));
        }

        if (!TextUtils.isEmpty(newsInfo.title)) {
            titleView.setText(newsInfo.title);
        }
    }

    /**
     * The animation runs on the image only. If no img child was found, nothing runs and the
     * listener is never called.
     */
    public void startClickAnimation(Animation.AnimationListener listener) {
        if (imageView != null) {
            Animation pushOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.relative_pic_click_anim);
            pushOutAnim.setAnimationListener(listener);
            imageView.startAnimation(pushOutAnim);
        }
    }
}
