// Stand-in for the Facebook Android SDK's SharePhoto (the SDK is not available here).
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;

public final class SharePhoto extends ShareMedia {
    private final Bitmap bitmap;
    private final Uri imageUrl;

    private SharePhoto(Bitmap bitmap, Uri imageUrl) {
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean isComplete() {
        return bitmap != null || imageUrl != null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(bitmap, flags);
        out.writeParcelable(imageUrl, flags);
    }

    public static final Creator<SharePhoto> CREATOR = new Creator<SharePhoto>() {
        @Override
        public SharePhoto createFromParcel(Parcel in) {
            Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            return new SharePhoto(bitmap, (Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public SharePhoto[] newArray(int size) {
            return new SharePhoto[size];
        }
    };

    public static final class Builder {
        private Bitmap bitmap;
        private Uri imageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap, imageUrl);
        }
    }
}
