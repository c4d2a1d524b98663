/*
 * Sizes a Fresco drawee view's width from the final image's aspect ratio once it loads, treating
 * baseSize as the fixed height; a null image info leaves the view untouched.
 */
package com.evrovan.toptennews.base.callback;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;

public class AspectWidthListener extends BaseControllerListener<ImageInfo> {

    private SimpleDraweeView imageView;
    private float baseSize;

    public AspectWidthListener(SimpleDraweeView imageView, float baseSize) {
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
            // Example: baseSize 300 and a 1920x1080 image give 300 / 1080 * 1920, about 533.3
            // pixels.
            float width = baseSize / imageInfo.getHeight() * imageInfo.getWidth();
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Adding 0.5 before the int cast rounds the computed size to the nearest pixel instead
            // of truncating it.
            lp.width = (int) (width + 0.5f + imageView.getPaddingBottom() + imageView.getPaddingTop());
            imageView.setLayoutParams(lp);
        }
    }
}
