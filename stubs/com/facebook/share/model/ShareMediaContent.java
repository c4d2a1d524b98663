// Stand-in for the Facebook Android SDK's ShareMediaContent (the SDK is not available here): photos
// and videos in one post, at most MAX_MEDIA of them.
package com.facebook.share.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent extends ShareContent {
    public static final int MAX_MEDIA = 6;

    private final List<ShareMedia> media;

    private ShareMediaContent(List<ShareMedia> media) {
        this.media = media;
    }

    @Override
    public boolean isComplete() {
        if (media.isEmpty() || media.size() > MAX_MEDIA) {
            return false;
        }
        for (ShareMedia item : media) {
            if (!item.isComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(media.size());
        for (ShareMedia item : media) {
            out.writeParcelable(item, flags);
        }
    }

    public static final Creator<ShareMediaContent> CREATOR = new Creator<ShareMediaContent>() {
        @Override
        public ShareMediaContent createFromParcel(Parcel in) {
            int size = in.readInt();
            List<ShareMedia> media = new ArrayList<ShareMedia>(size);
            for (int i = 0; i < size; i++) {
                media.add((ShareMedia) in.readParcelable(ShareMedia.class.getClassLoader()));
            }
            return new ShareMediaContent(media);
        }

        @Override
        public ShareMediaContent[] newArray(int size) {
            return new ShareMediaContent[size];
        }
    };

    public static final class Builder {
        private final List<ShareMedia> media = new ArrayList<ShareMedia>();

        public Builder addMedia(List<ShareMedia> media) {
            this.media.addAll(media);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(new ArrayList<ShareMedia>(media));
        }
    }
}
