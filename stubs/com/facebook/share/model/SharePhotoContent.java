// Stand-in for the Facebook Android SDK's SharePhotoContent (the SDK is not available here).
package com.facebook.share.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public boolean isComplete() {
        if (photos.isEmpty()) {
            return false;
        }
        for (SharePhoto photo : photos) {
            if (!photo.isComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(photos);
    }

    public static final Creator<SharePhotoContent> CREATOR = new Creator<SharePhotoContent>() {
        @Override
        public SharePhotoContent createFromParcel(Parcel in) {
            return new SharePhotoContent(in.createTypedArrayList(SharePhoto.CREATOR));
        }

        @Override
        public SharePhotoContent[] newArray(int size) {
            return new SharePhotoContent[size];
        }
    };

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhotos(List<SharePhoto> photos) {
            this.photos.addAll(photos);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
        }
    }
}
