// Stand-in for the Weibo SDK's ImageObject (the SDK is not available here): an image given as a
// local file or as the bytes of a bitmap.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageObject {
    public String imagePath;
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    public boolean checkArgs() {
        return (imageData != null && imageData.length > 0) || (imagePath != null && new File(imagePath).exists());
    }
}
