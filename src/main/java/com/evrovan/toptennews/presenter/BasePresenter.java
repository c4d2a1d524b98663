/*
 * Base presenter whose constructor and lifecycle hooks all do nothing; subclasses override only
 * the hooks they need, and the PageLifecycle argument is not stored.
 */
package com.evrovan.toptennews.presenter;

import android.content.Intent;

public class BasePresenter {

    public BasePresenter(PageLifecycle pageLifecycle) {
    }

    public void handleIntent(Intent intent) {

    }

    public void onReset() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }
}
