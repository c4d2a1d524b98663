/*
 * Holds the pieces of one share request: texts, links, bitmaps, thumbnail bytes, a launching
 * Activity and a content type. The factory fills only the fields a given platform needs, and the
 * dispatcher reads them back. Instances come only from the nested builder, whose chained setters
 * collect values and whose build() copies them into a new object. The class has getters and no
 * setters, so a built object's fields are never reassigned. Any field the builder never set stays
 * null, or 0 for the type.
 */
package com.evrovan.toptennews.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareContent2 {
    private String text;
    private String title;
    private String description;
    private String webpageUrl;
    private Bitmap imageBmp;
    private Bitmap thumbBmp;
    private String summary;
    /**
     * Needed by the Weibo and QQ paths; the factory leaves it null for WeChat content.
     */
    private Activity activity;
    private String targetUrl;
    private String imageUrl;
    /**
     * Encoded thumbnail produced by the factory's bitmap-to-bytes helpers; read by the WeChat
     * image and webpage paths.
     */
    private byte[] thumbByte;
    /**
     * Content kind that the dispatcher switches on for WeChat and QQ: 0 webpage, 1 image, 2 text.
     * A type that was never set reads as 0, so it is treated as a webpage.
     */
    private int type;

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public Bitmap getImageBmp() {
        return imageBmp;
    }

    public Bitmap getThumbBmp() {
        return thumbBmp;
    }

    public String getSummary() {
        return summary;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public byte[] getThumbByte() {
        return thumbByte;
    }

    public int getType() {
        return type;
    }

    /**
     * Private, so the builder is the only way to create an instance. It copies references as they
     * are, so the built object shares its bitmaps and byte array with the builder.
     */
    private ShareContent2(ShareContentBuilder builder) {
        text = builder.text;
        title = builder.title;
        description = builder.description;
        webpageUrl = builder.webpageUrl;
        imageBmp = builder.imageBmp;
        thumbBmp = builder.thumbBmp;
        summary = builder.summary;
        activity = builder.activity;
        targetUrl = builder.targetUrl;
        imageUrl = builder.imageUrl;
        thumbByte = builder.thumbByte;
        type = builder.type;
    }

    public static class ShareContentBuilder {
        private String text;
        private String title;
        private String description;
        private String webpageUrl;
        private Bitmap imageBmp;
        private Bitmap thumbBmp;
        private String summary;
        private Activity activity;
        private String targetUrl;
        private String imageUrl;
        private byte[] thumbByte;
        private int type;

        public ShareContentBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public ShareContentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareContentBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareContentBuilder setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
            return this;
        }

        public ShareContentBuilder setImageBmp(Bitmap imageBmp) {
            this.imageBmp = imageBmp;
            return this;
        }

        public ShareContentBuilder setThumbBmp(Bitmap thumbBmp) {
            this.thumbBmp = thumbBmp;
            return this;
        }

        public ShareContentBuilder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public ShareContentBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public ShareContentBuilder setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public ShareContentBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareContentBuilder setThumbByte(byte[] thumbByte) {
            this.thumbByte = thumbByte;
            return this;
        }

        public ShareContentBuilder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * May be called more than once; each call yields a separate object holding the builder's
         * values at that moment.
         */
        public ShareContent2 build() {
            return new ShareContent2(this);
        }
    }
}
