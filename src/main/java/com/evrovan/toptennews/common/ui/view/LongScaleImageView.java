package com.evrovan.toptennews.common.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Shows a long picture (taller than the screen) scaled to the view's width, scrolled vertically by
 * dragging. The picture is loaded from a URL with progress reports.
 */
public class LongScaleImageView extends ImageView {
    public interface LoadingProgressListener {
        /** progress: 0..100. */
        void onProgress(int progress);

        void onLoadFinished();
    }

    private LoadingProgressListener progressListener;
    private float scale = 1f;
    private float offsetY;
    private float lastY;

    public LongScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public LongScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public LongScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setLoadingProgressListener(LoadingProgressListener listener) {
        this.progressListener = listener;
    }

    public void setImageUrl(String url) {
        ImageLoader.getInstance().loadImage(url, (ImageSize) null, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressListener != null) {
                    progressListener.onProgress(0);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressListener != null) {
                    progressListener.onLoadFinished();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setImageBitmap(loadedImage);
                if (progressListener != null) {
                    progressListener.onLoadFinished();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                if (progressListener != null && total > 0) {
                    progressListener.onProgress(current * 100 / total);
                }
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        offsetY = 0;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private float contentHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() * scale;
    }

    private void updateMatrix() {
        if (getDrawable() == null || getWidth() == 0 || getDrawable().getIntrinsicWidth() <= 0) {
            return;
        }
        scale = (float) getWidth() / getDrawable().getIntrinsicWidth();
        float minOffset = Math.min(0, getHeight() - contentHeight());
        offsetY = Math.max(minOffset, Math.min(0, offsetY));
        float top = contentHeight() < getHeight() ? (getHeight() - contentHeight()) / 2 : offsetY;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, top);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                updateMatrix();
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }
}
