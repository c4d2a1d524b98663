/*
 * Sizes a Fresco drawee view's height from the final image's aspect ratio, treating baseSize as
 * the target width, then hides the view if either image side exceeds 4096 pixels.
 */
package com.evrovan.toptennews.base.callback;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;

public class AspectHeightListener extends BaseControllerListener<ImageInfo> {

    private SimpleDraweeView imageView;
    private float baseSize;

    public AspectHeightListener(SimpleDraweeView imageView, float baseSize) {
        this.imageView = imageView;
        this.baseSize = baseSize;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
        if (imageInfo != null) {
            QualityInfo qualityInfo = imageInfo.getQualityInfo();
            FLog.d(
                    "Final image received! Size %d x %d",
                    "Quality level %d, good enough: %s, full quality: %s",
                    imageInfo.getWidth(),
                    imageInfo.getHeight(),
                    qualityInfo.getQuality(),
                    qualityInfo.isOfGoodEnoughQuality(),
                    qualityInfo.isOfFullQuality());
            // Example: baseSize 720 and a 1080x1920 image give 720 / 1080 * 1920 = 1280; float
            // math keeps the ratio from being truncated to an integer.
            float height = baseSize / imageInfo.getWidth() * imageInfo.getHeight();
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Adding 0.5 before the cast rounds to the nearest pixel, and the vertical padding is
            // added so the content area itself keeps the image's ratio.
            lp.height = (int) (height + 0.5f + imageView.getPaddingBottom() + imageView.getPaddingTop());
            imageView.setLayoutParams(lp);
            // The height is already applied before this check, so an oversized image still resizes
            // the view that is then hidden.
            if (imageInfo.getHeight() > 4096 || imageInfo.getWidth() > 4096) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
