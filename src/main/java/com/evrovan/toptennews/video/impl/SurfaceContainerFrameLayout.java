/*
 * Lays out its first child centred inside the container and scaled to the video's aspect ratio.
 * Once setVideoSize has supplied a nonzero size, the child first takes the full width, and if that
 * makes it too tall it takes the full height instead. Until then the child fills the whole
 * container. Only the first child is positioned here.
 */
package com.evrovan.toptennews.video.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.toptennews.common.log.Logger2;

public class SurfaceContainerFrameLayout extends FrameLayout {

    /**
     * Zero means the size is not known yet; if either value is zero, onLayout stretches the child
     * over the whole container.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public SurfaceContainerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SurfaceContainerFrameLayout(Context context) {
        this(context, null);
    }

    public SurfaceContainerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger2.d("VideoDebug", String.format("SurfaceContainerFrameLayoutonLayout"));

        if (getChildCount() > 0) {
            View v = getChildAt(0);
            if (v != null) {

                // The nonzero check also protects the divisions below from dividing by zero.
                if (mVideoHeight != 0 && mVideoWidth != 0) {

                    int cWidth = getWidth();
                    int cHeight = getHeight();

                    int targetWidth = cWidth;
                    // Fit to width first, using integer maths: a 1920x1080 video in a 1080x1920
                    // container gives 1080*1080/1920 = 607.
                    int targetHeight = mVideoHeight*cWidth/mVideoWidth;

                    // If fitting to width is too tall, fit to height: a 1080x1920 video in a
                    // 1080x1000 container gives a width of 1080*1000/1920 = 562 and a height of
                    // 1000.
                    if (targetHeight > cHeight) {
                        targetWidth = mVideoWidth*cHeight/mVideoHeight;
                        targetHeight = cHeight;
                    }
                    // Half the spare space goes on each side; in the first example marginV is
                    // (1920-607)/2 = 656, and integer division leaves any odd pixel on the bottom
                    // or right.
                    int marginH = (cWidth - targetWidth) / 2;
                    int marginV = (cHeight - targetHeight) / 2;
                    Logger2.d("VideoDebug", String.format("adjust player size : %d X %d", targetWidth, targetHeight));
                    v.layout(marginH, marginV, marginH + targetWidth, marginV + targetHeight);

                } else {
                    v.layout(0, 0, getWidth(), getHeight());
                }

            }
        }
    }

    public void setVideoSize(int width, int height) {

        Logger2.d("VideoDebug", String.format("setvideosize : %d X %d", width, height));

        // Only a real change triggers a new layout, and only when there is a child to resize.
        if (mVideoWidth != width || mVideoHeight != height) {
            mVideoHeight = height;
            mVideoWidth = width;

            if (getChildCount() > 0) {
                View v = getChildAt(0);
                if (v != null) {

                    Logger2.d("VideoDebug", String.format("setvideosizerequestlayout"));

                    requestLayout();
                }
            }
        }
    }

}
