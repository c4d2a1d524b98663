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

import com.facebook.common.b.i;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.g.f;

public class ImageLoader {

    /**
     * The callback reloads the same url and swaps in a circular copy once the first load is
     * reported.
     */
    public static void loadAvatar(final SimpleDraweeView imageView, final String url) {
        imageView.setController(com.facebook.drawee.backends.pipeline.c_2.dr()
                .l(Uri.parse(url))
                .b(new com.facebook.drawee.b.c_2<f>(){
                    @Override
                    public void a(String id, f imageInfo, Animatable animatable) {
                        super.a(id, imageInfo, animatable);
                        loadCircleBitmap(imageView, url);
                    }
                })
                .dZ());
    }

    /**
     * Only an image of the a_2 type gets the circular copy; any other result leaves the view
     * untouched.
     */
    private static void loadCircleBitmap(final SimpleDraweeView imageView, String url) {
        com.facebook.imagepipeline.k.a_2 request = com.facebook.imagepipeline.k.b_2.v(Uri.parse(url))
                .a(com.facebook.imagepipeline.c.a_2.gw().C(true).gE())
                .kr();
        com.facebook.c.c_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c_2>> dataSource =
                com.facebook.drawee.backends.pipeline.c_2.dt().d(request, null);
        dataSource.a(new com.facebook.c.b_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c_2>>(){

            @Override
            protected void e(com.facebook.c.c_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c_2>> dataSource) {
                com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c_2> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    com.facebook.imagepipeline.g.c_2 image = imageReference.get();
                    if (image != null && image instanceof com.facebook.imagepipeline.g.a_2) {
                        com.facebook.imagepipeline.g.a_2 imageAnimated = (com.facebook.imagepipeline.g.a_2) image;
                        Bitmap bitmap = imageAnimated.iq().fv().get();
                        if (bitmap != null) {
                            // Any failure while building the circle keeps whatever image the view
                            // already shows.
                            try {
                                Bitmap circleBitmap = makeCircle(bitmap);
                                imageView.setImageBitmap(circleBitmap);
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                }
            }

            @Override
            protected void f(com.facebook.c.c_2<com.facebook.common.h.a_2<com.facebook.imagepipeline.g.c_2>> dataSource) {

            }
        }, i.cz());
    }

    /**
     * Crops the centred square of the bitmap into a circle, on a transparent canvas the size of
     * the original.
     */
    public static Bitmap makeCircle(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        float roundPx = 0;
        Rect rect = null;
        int x = 0;
        int y = 0;
        // For 200x100, x = (200 - 100) / 2 = 50, rect = (50, 0, 150, 100), and the radius is 50.
        if (width > height) {
            x = (width - height) / 2;
            rect = new Rect(x, y, x + height, height);
            // This is integer division, so an odd side loses half a pixel; 101 gives a radius of
            // 50.
            roundPx = height / 2;
        } else if (height > width) {
            y = (height - width) / 2;
            rect = new Rect(x, y, width, y + width);
            roundPx = width / 2;
        } else {
            rect = new Rect(x, y, width, height);
            roundPx = width / 2;
        }
        // ARGB_8888 keeps an alpha channel, so the area outside the circle can stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        // Clear to fully transparent first, so only the circle drawn next counts as covered.
        canvas.drawARGB(0, 0, 0, 0);

        // Only the opaque alpha matters here; the colour never shows because SRC_IN replaces it.
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Set only after the mask is drawn. SRC_IN keeps bitmap pixels only where the circle is
        // opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The same rect as source and destination keeps the crop at its original position.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
