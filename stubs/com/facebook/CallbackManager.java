// Stand-in for the Facebook Android SDK's CallbackManager (the SDK is not available here): the
// activity hands its results to it, and it routes each to the callback registered for its code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
