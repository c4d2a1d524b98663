/*
 * Adapts the banner library's image loader to Fresco by making each banner slot a SimpleDraweeView
 * and loading the given path as a URI.
 */
package com.evrovan.toptennews.main.fragment;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path must be a String, or the cast throws ClassCastException.
        imageView.setImageURI(Uri.parse((String) path));
    }

    @Override
    public ImageView createImageView(Context context) {
        return new SimpleDraweeView(context);
    }
}
