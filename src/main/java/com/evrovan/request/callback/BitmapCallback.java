/*
 * Decodes the whole response body into a Bitmap on the network thread.
 */
package com.evrovan.request.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BitmapCallback extends ResponseCallback {

    @Override
    public Object parseNetworkResponse(Response response, Call request) throws Exception {
        return decodeBitmap(response, request);
    }

    public Bitmap decodeBitmap(Response response, Call request) throws Exception {
        // Keeps the base check that throws on the main thread. Data that cannot be decoded makes
        // decodeStream return null, which is later logged as an empty result.
        super.parseNetworkResponse(response, request);
        return BitmapFactory.decodeStream(response.body().byteStream());
    }

}
