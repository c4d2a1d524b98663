/*
 * Picture-gallery item holding lists of images, captions and notes. The constructor creates each
 * list empty, so they are not null unless reassigned. The entry classes are Serializable, so the
 * item can be serialized together with its lists.
 */
package com.evrovan.toptennews.base.model.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeautyItem extends NewsItem {

    public List<ImageEntry> images;
    public List<TagEntry> captions;
    public List<TagEntry> notes;

    public BeautyItem() {
        images = new ArrayList<ImageEntry>();
        captions = new ArrayList<TagEntry>();
        notes = new ArrayList<TagEntry>();
    }

    public static class ImageEntry implements Serializable {
        public String imageUrl;
        public String content;
    }

    public static class TagEntry implements Serializable {
        public String title;
        public String content;
    }
}
