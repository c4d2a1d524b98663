// Stand-in for the Facebook Android SDK's ShareMedia (the SDK is not available here): a photo or a
// video inside shared content.
package com.facebook.share.model;

import android.os.Parcelable;

public abstract class ShareMedia implements Parcelable {

    /** Whether the item points at something to upload. */
    public abstract boolean isComplete();

    @Override
    public int describeContents() {
        return 0;
    }
}
