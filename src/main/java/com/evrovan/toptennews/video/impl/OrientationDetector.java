/*
 * Turns the raw rotation angles from OrientationEventListener into portrait or landscape calls on
 * one OrientationCallback. Nothing arrives until enableIfSupported starts listening, and
 * disableOrientation stops it.
 */
package com.evrovan.toptennews.video.impl;

import android.content.Context;
import android.view.OrientationEventListener;

import com.evrovan.toptennews.common.log.Logger2;

public class OrientationDetector extends OrientationEventListener {

    private static final String TAG = OrientationDetector.class.getSimpleName();

    public interface OrientationCallback {
        void onPortrait();

        void onLandscape();
    }

    private OrientationCallback listener;

    public OrientationDetector(Context context, OrientationCallback listener) {
        super(context);
        this.listener = listener;
    }

    public void disableOrientation(boolean enable) {
        disable();
    }

    public void enableIfSupported() {
        if (canDetectOrientation()) {
            enable();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Logger2.d(TAG, "orientation is " + orientation);

        // A band of 30 degrees either side of upright counts as portrait, and either side of a
        // side edge as landscape. The gaps (31–59, 121–239, 301–329) and the flat-device value -1
        // call nothing, so 45 keeps the last reported mode while 95 reports landscape.
        if ((orientation >= 0 && orientation <= 30) || (orientation >= 330
                && orientation <= 360)) {
            listener.onPortrait();
        } else if ((orientation >= 60 && orientation <= 120) || (orientation >= 240
                && orientation <= 300)) {
            listener.onLandscape();
        }
    }
}
