// Stand-in for the Facebook Android SDK's ShareContent (the SDK is not available here): what a share
// posts; it travels to the share activity as a Parcelable extra.
package com.facebook.share.model;

import android.os.Parcelable;

public abstract class ShareContent implements Parcelable {

    /** Whether the content holds what a post of its kind needs. */
    public abstract boolean isComplete();

    @Override
    public int describeContents() {
        return 0;
    }
}
