package com.evrovan.udp.push.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a WebP picture fully and decodes it with the platform decoder. */
public class WebpUtils {

    /** All bytes of the stream; those read before an error when reading fails. */
    public static byte[] readBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /** The decoded picture, or null when the bytes are not one. */
    public static Bitmap decodeWebp(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
