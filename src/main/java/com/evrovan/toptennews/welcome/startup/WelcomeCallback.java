/*
 * Contract for the startup sequence: register a listener that receives a success flag and an
 * Intent, and fetch an ad.
 */
package com.evrovan.toptennews.welcome.startup;

import android.content.Intent;

public interface WelcomeCallback {
    void setCallback(OnFinishListener finishListener);

    void fetchAd(AdCallback callback);

    interface OnFinishListener {

        void onFinished(boolean success, Intent intent);

    }
}
