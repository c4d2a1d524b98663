// Stand-in for the Facebook Android SDK's ShareLinkContent (the SDK is not available here).
package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcel;

public final class ShareLinkContent extends ShareContent {
    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(String quote, Uri contentUrl) {
        this.quote = quote;
        this.contentUrl = contentUrl;
    }

    @Override
    public boolean isComplete() {
        return contentUrl != null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(quote);
        out.writeParcelable(contentUrl, flags);
    }

    public static final Creator<ShareLinkContent> CREATOR = new Creator<ShareLinkContent>() {
        @Override
        public ShareLinkContent createFromParcel(Parcel in) {
            String quote = in.readString();
            return new ShareLinkContent(quote, (Uri) in.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public ShareLinkContent[] newArray(int size) {
            return new ShareLinkContent[size];
        }
    };

    public static final class Builder {
        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(quote, contentUrl);
        }
    }
}
