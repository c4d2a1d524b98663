/*
 * Font-size table. Each FontSizeOption pairs a FontType key with a size, and FONT_SIZE_TABLE
 * groups the options into three rows that list the same keys in the same order and differ only in
 * their sizes.
 */
package com.evrovan.toptennews.common.ui.skin;

public class FontSizeOption {
    /**
     * Set by the constructor but never read by the code here; only size is exposed.
     */
    private FontType fontType;
    /**
     * The 0 default is always overwritten by the only constructor.
     */
    private int size = 0;
    public int getSize() {
        return size;
    }

    public FontSizeOption(FontType f, int s) {
        fontType = f;
        size = s;
    }

    /**
     * After the FONT_BEGIN marker, which has 0 in every row, the rows give every key 16, 18 and 15
     * respectively. Because the rows are parallel, the same column holds the same key in each row,
     * so a new key added to one row goes at the same position in the others.
     */
    public static final  FontSizeOption[][] FONT_SIZE_TABLE = {
            {
                    new FontSizeOption(FontType.FONT_BEGIN, 0),

                    new FontSizeOption(FontType.FONT_NEWSLIST_TITLE, 16),

                    new FontSizeOption(FontType.FONT_MYCOMMENT_NEWS_TITLE, 16),
                    new FontSizeOption(FontType.FONT_MYCOMMENT_CONTENT, 16),
                    new FontSizeOption(FontType.FONT_JOKE_CONTENT, 16),
                    new FontSizeOption(FontType.FONT_RELATIVE_NEWSLIST_TITLE, 16)},

            {
                    new FontSizeOption(FontType.FONT_BEGIN, 0),

                    new FontSizeOption(FontType.FONT_NEWSLIST_TITLE, 18),

                    new FontSizeOption(FontType.FONT_MYCOMMENT_NEWS_TITLE, 18),
                    new FontSizeOption(FontType.FONT_MYCOMMENT_CONTENT, 18),
                    new FontSizeOption(FontType.FONT_JOKE_CONTENT, 18),
                    new FontSizeOption(FontType.FONT_RELATIVE_NEWSLIST_TITLE, 18)},

            {
                    new FontSizeOption(FontType.FONT_BEGIN, 0),

                    new FontSizeOption(FontType.FONT_NEWSLIST_TITLE, 15),

                    new FontSizeOption(FontType.FONT_MYCOMMENT_NEWS_TITLE, 15),
                    new FontSizeOption(FontType.FONT_MYCOMMENT_CONTENT, 15),
                    new FontSizeOption(FontType.FONT_JOKE_CONTENT, 15),
                    new FontSizeOption(FontType.FONT_RELATIVE_NEWSLIST_TITLE, 15)}
    };
}
