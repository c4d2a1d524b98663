// Stand-in for the Facebook Android SDK's ShareVideoContent (the SDK is not available here).
package com.facebook.share.model;

import android.os.Parcel;

public final class ShareVideoContent extends ShareContent {
    private final String contentDescription;
    private final String contentTitle;
    private final ShareVideo video;

    private ShareVideoContent(String contentDescription, String contentTitle, ShareVideo video) {
        this.contentDescription = contentDescription;
        this.contentTitle = contentTitle;
        this.video = video;
    }

    @Override
    public boolean isComplete() {
        return video != null && video.isComplete();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(contentDescription);
        out.writeString(contentTitle);
        out.writeParcelable(video, flags);
    }

    public static final Creator<ShareVideoContent> CREATOR = new Creator<ShareVideoContent>() {
        @Override
        public ShareVideoContent createFromParcel(Parcel in) {
            String description = in.readString();
            String title = in.readString();
            ShareVideo video = in.readParcelable(ShareVideo.class.getClassLoader());
            return new ShareVideoContent(description, title, video);
        }

        @Override
        public ShareVideoContent[] newArray(int size) {
            return new ShareVideoContent[size];
        }
    };

    public static final class Builder {
        private String contentDescription;
        private String contentTitle;
        private ShareVideo video;

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(contentDescription, contentTitle, video);
        }
    }
}
