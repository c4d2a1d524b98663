/*
 * Loads a bitmap from a resource id or from an asset path, using the application context's
 * resources, and can recolor every pixel that is not fully transparent to a fill color while
 * keeping that pixel's alpha. The constructor sets id to -1 and fillColor to a sentinel value.
 * With those values createBitmap takes the asset path and skips recoloring, unless the fields hold
 * other values.
 */
package com.evrovan.toptennews.common.ui.skin;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evrovan.toptennews.main.SeNewsApplication;

import java.io.IOException;
import java.io.InputStream;

public class ThemeBitmap {
    private String path;
    private int id;
    private int fillColor;
    private FontType key;

    public ThemeBitmap(FontType key, String path) {
        id = -1;
        fillColor = 0xFFFF00AA;
        this.key = key;
        this.path = path;
    }

    /**
     * Returns null in several cases: resources are unavailable, a decoded resource has no config,
     * the id is -1 and the path is empty, or the asset fails to open. An IOException from the
     * asset is swallowed.
     */
    public Bitmap createBitmap() {
        Bitmap bitmap = null;
        Resources res = SeNewsApplication.getAppContext().getResources();
        if (res != null) {
            if (id != -1) {
                Bitmap tmpBitmap = BitmapFactory.decodeResource(res, id);
                if (tmpBitmap != null) {
                    Config bitmapCfg = tmpBitmap.getConfig();
                    if (bitmapCfg == null) {
                        return bitmap;
                    }
                    // The copy is made mutable because setPixel below only works on a mutable
                    // bitmap. A bitmap decoded from a resource is immutable by default.
                    bitmap = tmpBitmap.copy(bitmapCfg, true);
                }
            } else if (path.length() > 0) {
                try {
                    AssetManager am = res.getAssets();
                    InputStream is = am.open(path);
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                }
            }

            // Recoloring runs only when fillColor differs from the sentinel set in the
            // constructor.
            if (fillColor != 0xFFFF00AA && bitmap != null) {
                for (int h = 0; h < bitmap.getHeight(); ++h) {
                    for (int w = 0; w < bitmap.getWidth(); ++w) {
                        int pixel = bitmap.getPixel(w, h);

                        // Fully transparent pixels stay as they are. Any other pixel keeps its
                        // alpha and takes the fill's RGB, so alpha 0x80 with fill 0xFF336699
                        // becomes 0x80336699.
                        if (Color.alpha(pixel) > 0) {
                            int newColor = Color.argb(Color.alpha(pixel), Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));
                            bitmap.setPixel(w, h, newColor);
                        }
                    }
                }
            }
        }

        return bitmap;
    }

    public int getId() {
        return id;
    }


}
