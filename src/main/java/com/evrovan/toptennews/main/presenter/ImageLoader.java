/*
 * Shows an avatar in a Fresco SimpleDraweeView, then fetches the same URL again as a decoded image
 * so a circular copy can replace it. loadAvatar's controller listener starts loadCircleBitmap
 * after the final image is set. That method subscribes on the UI thread, takes an animated
 * result's preview frame and hands it to makeCircle, which crops a centred square into a circle.
 */
package com.evrovan.toptennews.main.presenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class ImageLoader {

    public static void loadAvatar(final SimpleDraweeView imageView, final String url) {
        imageView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>(){
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Runs only after the normal load has set its final image, so the circular
                        // copy lands after Fresco's own display.
                        loadCircleBitmap(imageView, url);
                    }
                })
                .build());
    }

    /**
     * Only an animated image (CloseableAnimatedImage) gets the circular copy; any other result leaves the view
     * untouched.
     */
    private static void loadCircleBitmap(final SimpleDraweeView imageView, String url) {
        com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setImageDecodeOptions(com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                .build();
        com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource =
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // This executor runs the callbacks on the UI thread, which setImageBitmap needs because it
        // touches the view.
        dataSource.subscribe(new com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>(){

            @Override
            protected void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    try {
                        com.facebook.imagepipeline.image.CloseableImage image = imageReference.get();
                        if (image != null && image instanceof com.facebook.imagepipeline.image.CloseableAnimatedImage) {
                            com.facebook.imagepipeline.image.CloseableAnimatedImage imageAnimated = (com.facebook.imagepipeline.image.CloseableAnimatedImage) image;
                            Bitmap bitmap = imageAnimated.getImageResult().getPreviewBitmap().get();
                            if (bitmap != null) {
                                // Any failure while making or setting the circle is swallowed,
                                // leaving the first image in place.
                                try {
                                    Bitmap circleBitmap = makeCircle(bitmap);
                                    imageView.setImageBitmap(circleBitmap);
                                } catch (Throwable ignore) {
                                }
                            }
                        }
                    } finally {
                        // Closing in finally releases the decoded image whether or not the copy
                        // was made; makeCircle draws into a new bitmap, so the view does not
                        // depend on this reference.
                        com.facebook.common.references.CloseableReference.closeSafely(imageReference);
                    }
                }
            }

            // Fetch failures are ignored; the view keeps the image from loadAvatar.
            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Clips the largest centred square to a circle whose radius is half its side; the output keeps
     * the source's full size, with everything outside the circle transparent.
     */
    public static Bitmap makeCircle(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        float roundPx = 0;
        Rect rect = null;
        int x = 0;
        int y = 0;
        if (width > height) {
            // Wider than tall: for 200x100, x = 50, rect = (50,0,150,100) and roundPx = 50.
            x = (width - height) / 2;
            rect = new Rect(x, y, x + height, height);
            roundPx = height / 2;
        } else if (height > width) {
            // Taller than wide: for 100x160, y = 30, rect = (0,30,100,130) and roundPx = 50.
            y = (height - width) / 2;
            rect = new Rect(x, y, width, y + width);
            roundPx = width / 2;
        } else {
            rect = new Rect(x, y, width, height);
            roundPx = width / 2;
        }
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);

        // On a square, a rounded rectangle with radius half its side is a circle; only its alpha
        // matters, because the grey is replaced below.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
