// Stand-in for the Facebook Android SDK's ShareVideo (the SDK is not available here).
package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcel;

public final class ShareVideo extends ShareMedia {
    private final Uri localUrl;

    private ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public boolean isComplete() {
        return localUrl != null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(localUrl, flags);
    }

    public static final Creator<ShareVideo> CREATOR = new Creator<ShareVideo>() {
        @Override
        public ShareVideo createFromParcel(Parcel in) {
            return new ShareVideo((Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public ShareVideo[] newArray(int size) {
            return new ShareVideo[size];
        }
    };

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
