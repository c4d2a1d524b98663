package com.evrovan.request.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import c.aa;
import c.e;

public abstract class BitmapCallback extends ResponseCallback {

    @Override
    public Object parseNetworkResponse(aa response, e request) throws Exception {
        return decodeBitmap(response, request);
    }

    public Bitmap decodeBitmap(aa response, e request) throws Exception {
        // Called for its main-thread check; a null from decodeStream is passed on as the result.
        super.parseNetworkResponse(response, request);
        return BitmapFactory.decodeStream(response.OU().byteStream());
    }

}
