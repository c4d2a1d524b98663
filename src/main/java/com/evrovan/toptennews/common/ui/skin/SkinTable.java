/*
 * Static lookup tables for one skin. Each entry pairs a FontType key with an image, a color or a
 * drawable resource, plus an extra int. COLOR_TABLE mixes literal ARGB ints of the kind
 * android.graphics.Color uses with R.color ids in the same argument slot. DRAWABLE_TABLE holds
 * R.drawable ids. Each of the three tables opens with a marker entry whose key ends in BEGIN,
 * followed by the real entries.
 */
package com.evrovan.toptennews.common.ui.skin;

import android.graphics.Color;

import com.evrovan.todayread.R;

/**
 * Holds no instance state. All three arrays are filled by the static initializer when the class
 * first loads, and the R ids are compile-time constants, so no Context or Resources object is
 * needed to build the tables. Entries carry their FontType key explicitly, so the rows are grouped
 * by screen area under the section comments rather than ordered by enum position. Every entry is a
 * separate object created at load time.
 */
public class SkinTable {

    /**
     * Holds a single element, its marker keyed FontType.IAMGE_BEGIN, so the image table maps no
     * other key. Its length is 1, unlike the color and drawable tables, which list many keys after
     * their markers.
     */
    public static final ThemeBitmap[] IMAGE_TABLE = {new ThemeBitmap(FontType.IAMGE_BEGIN, "")};

    /**
     * The second argument is either a literal ARGB int or an R.color id, and the two kinds never
     * share a third argument here: every R.color entry carries 3 or 6, and every literal entry
     * carries 0, 1 or 2. 0x00000000 has alpha 0, so COLOR_NIGHT_MODE_MASK and
     * COLOR_NEWSLIST_BACKGROUND are fully transparent, while 0xffffffff for
     * COLOR_NEWSLIST_BACKGROUND_NO_TRANSPRENT is opaque white. The 0X and 0x prefixes mean the
     * same to Java, and the comma after the last entry is legal in an array initializer.
     */
    public static final SkinColorRes[] COLOR_TABLE = {
            new SkinColorRes(FontType._____COLOR_BEGIN_____,Color.BLACK, 1),

            new SkinColorRes(FontType.COLOR_COMMON_TOP_BAR_BK, Color.WHITE, 0),
            new SkinColorRes(FontType.COLOR_COMMON_TOP_BAR_TEXT,
                    0xFF757081, 1),

            new SkinColorRes(FontType.COLOR_COMMON_BOTTOM_BAR_BK, Color.WHITE, 0),

            new SkinColorRes(FontType.COLOR_COMMON_SPLIT, 0xffcccccc,
                    0),

            new SkinColorRes(FontType.COLOR_MAIN_TOP_BAR_BK, 0xfff9f9fa,
                    0),

            new SkinColorRes(FontType.COLOR_COMMENTBAR_TEXT_COLOR, R.color.skin_light_text_hint_color, 3),

            new SkinColorRes(FontType.COLOR_EDIT_HINT_COLOR, R.color.skin_light_edit_text_hint_color, 6),

            new SkinColorRes(FontType.COLOR_EDIT_COLOR, R.color.skin_light_edit_text_color, 3),

            new SkinColorRes(FontType.COLOR_SETTING_QUIT_TEXT_COLOR, 0xff818181, 1),

            new SkinColorRes(FontType.COLOR_SETTING_FONT_TEXT_COLOR, R.color.skin_light_setting_font_color, 3),

            new SkinColorRes(FontType.COLOR_COMMON_TITLE_TEXT, 0xff333333, 1),
            new SkinColorRes(FontType.COLOR_COMMON_TEXT, 0XFFCCCCCC, 1),
            new SkinColorRes(FontType.COLOR_NOTIFY_TEXT, 0XFFFF8E7F, 1),
            new SkinColorRes(FontType.COLOR_ALERT_CONFIRM, 0xFFFF6655, 1),

            new SkinColorRes(FontType.COLOR_ALERT_CANCEL, 0XFF999999, 1),

            new SkinColorRes(FontType.COLOR_BUTTON_TEXT, Color.WHITE, 1),
            new SkinColorRes(FontType.COLOR_BUTTON_TEXT_FLAT, 0XFF888888, 1),
            new SkinColorRes(FontType.COLOR_COMMON_POPUP_BK, Color.WHITE, 0),

            new SkinColorRes(FontType.COLOR_DOWNLOAD_PROGRESS_BG, 0xFFEEEEEE, 0),
            new SkinColorRes(FontType.COLOR_OFFLINE_LOADING, 0xFF9A9A9A, 1),
            new SkinColorRes(FontType.COLOR_NEWSLIST_ITEM_EXTRA_INFO_TEXT, 0XFFB9B9BA, 1),
            new SkinColorRes(FontType.COLOR_NEWSLIST_ITEM_JOKE_LIKE_NUM_TEXT, R.color.joke_like_num_text_light_color, 3),

            new SkinColorRes(FontType.COLOR_NEWSLIST_TITLE, R.color.skin_light_news_list_title_text_color, 3),
            new SkinColorRes(FontType.COLOR_RELATIVE_NEWSLIST_TITLE, R.color.skin_light_relative_news_list_title_text_color, 3),

            new SkinColorRes(FontType.COLOR_NEWSLIST_CARD_SPACE, 0xFFF5F5F5, 0),
            new SkinColorRes(FontType.COLOR_BEAUTY_RELATIVE_LINK, 0xFF9A9A9A, 1),
            new SkinColorRes(FontType.COLOR_COMMENT_USER_NAME_TEXT, 0XFFA9A9A9, 1),
            new SkinColorRes(FontType.COLOR_COMMENT_CONTENT_TEXT, 0XFF777777, 1),
            new SkinColorRes(FontType.COLOR_COMMENT_CONTENT_TEXT_REPLIED, 0XFF666666, 1),
            new SkinColorRes(FontType.COLOR_COMMENT_NUMBER_TEXT, R.color.skin_light_comment_number_text, 3),
            new SkinColorRes(FontType.COLOR_COMMENT_TIME_TEXT, 0XFFB9B9BA, 1),
            new SkinColorRes(FontType.COLOR_REPLIED_COMMENT_USER_NAME_TEXT, 0XFFA9A9A9, 1),
            new SkinColorRes(FontType.COLOR_REPLIED_COMMENT_TIME_TEXT, 0XFFCACBCE, 1),
            new SkinColorRes(FontType.COLOR_REPLIED_COMMENT_NUMBER_TEXT, R.color.skin_light_replied_comment_number_text, 3),
            new SkinColorRes(FontType.COLOR_PROFILE_TEXT, 0XFF555555, 1),

            new SkinColorRes(FontType.COLOR_CATE_CARD_TEXT, R.color.category_card_text_color, 3),
            new SkinColorRes(FontType.COLOR_CATE_CARD_TEXT_UNSELECTED, 0XFF9A9A9A, 1),
            new SkinColorRes(FontType.COLOR_CONTENT_SPLIT, 0xFFEBEBEB, 0),
            new SkinColorRes(FontType.COLOR_NIGHT_MODE_MASK, 0x00000000, 0),
            new SkinColorRes(FontType.COLOR_PROFILE_TIPTEXT, 0XFFA6A6A6, 1),
            new SkinColorRes(FontType.COLOR_GRAYABLE_BUTTON_TEXT, R.color.skin_light_grayable_button_text, 3),
            new SkinColorRes(FontType.COLOR_SELECTABLE_TEXT, R.color.skin_light_selectable_text_color, 3),
            new SkinColorRes(FontType.COLOR_NEWSLIST_TIP_TEXT, 0xFFFF6655, 1),
            new SkinColorRes(FontType.COLOR_REPLY_BACKGROUND, 0xFFF8F8FB, 0),
            new SkinColorRes(FontType.COLOR_NEWSLIST_BACKGROUND, 0x00000000, 0),
            new SkinColorRes(FontType.COLOR_NEWSLIST_BACKGROUND_NO_TRANSPRENT, 0xffffffff, 0),
            //新评论组件用颜色
            new SkinColorRes(FontType.COLOR_GRAYABLE_COMMON_TEXT, R.color.skin_light_grayable_text_color, 3),
            new SkinColorRes(FontType.COLOR_HILIGHTABLE_TEXT_COLOR, R.color.skin_light_hilightable_text_color, 3),
            new SkinColorRes(FontType.COLOR_FONT_SIZE_TEXT_COLOR, R.color.skin_light_font_size_text_color, 3),

            new SkinColorRes(FontType.COLOR_NEWS_DEFAULT_PIC, 0xffefefef, 0),
            new SkinColorRes(FontType.COLOR_NEWSLIST_LABLE_TEXT, 0xFF9A9A9A, 1),
            new SkinColorRes(FontType.COLOR_NEWSLIST_LABLE_BG, 0xFFFAFAFA, 0),

            //分类页面
            new SkinColorRes(FontType.COLOR_TITLE_BAR_BACKGROUND, 0xFFF5F5F5, 0),
            new SkinColorRes(FontType.COLOR_TITLE_BAR_TEXTCOLOR, 0xFFAFAFAF, 1),

            //笑话相关
            new SkinColorRes(FontType.COLOR_JOKE_CONTENT, R.color.skin_light_joke_item_content_color, 3),

            //城市页面
            new SkinColorRes(FontType.COLOR_COMMENT_BAR_EDIT_BK, 0xFFF5F5F5, 0),
            new SkinColorRes(FontType.COLOR_CITY_CLASSIFY_BK, 0xFFE1E1E1, 0),
            new SkinColorRes(FontType.COLOR_CITY_CLASSIFY, 0XFF808080, 1),
            new SkinColorRes(FontType.COLOR_CITY_NAME, 0XFF4D4D4D, 1),
            new SkinColorRes(FontType.COLOR_CITY_INDEXER_BK, 0XFFEBEBEB, 0),
            //用户中心页面
            new SkinColorRes(FontType.COLOR_PROFILE_ITEM_BG, 0xFFFAFAFA, 0),

            //评论
            new SkinColorRes(FontType.COLOR_COMMENT_MYCOMMENT_NEWS_TITLE_BG, 0xFFF0F0F0, 0),
            new SkinColorRes(FontType.COLOR_COMMENT_LIST_BG, 0xFFFAFAFA, 0),

            //不喜欢面板
            new SkinColorRes(FontType.COLOR_HATE_BTN_TEXT, Color.WHITE, 1),
            new SkinColorRes(FontType.COLOR_HATE_REASON_TEXT, R.color.skin_light_hate_reason_text_color, 3),

            //问题反馈页面
            new SkinColorRes(FontType.COLOR_FEED_BACK_HINT_TEXT, 0xFF666666, 1),
            new SkinColorRes(FontType.COLOR_FEED_BACK_EDIT_TEXT, 0XFF666666, 1),
            new SkinColorRes(FontType.COLOR_FEED_BACK_EDIT_HINT_TEXT, 0XFFCACBCE, 2),
            new SkinColorRes(FontType.COLOR_FEED_BACK_EDIT_BG, 0xFFF8F8FB, 0),

            //升级弹出框
            new SkinColorRes(FontType.COLOR_UPDATE_CHANGE_LOG_TEXT, 0xFF666666, 1),
            new SkinColorRes(FontType.COLOR_UPDATE_TITLE_TEXT, 0XFF333333, 1),

            //新闻源
            new SkinColorRes(FontType.COLOR_NEWS_ITEM_SOURCE_RIGHT_TEXT, 0XFFE0E0E0, 1),
            new SkinColorRes(FontType.COLOR_NEWS_ITEM_SOURCE_RIGHT_VIDEO_DETAIL_TEXT, R.color.skin_light_source_right_video_detail_text_color, 3),

            new SkinColorRes(FontType.COLOR_SEARCH_LABEL_TEXT, R.color.search_label_text_light, 3),
    };

    /**
     * Pairs each key with an R.drawable id and a third int. In this table that int is 0 for most
     * rows, 5 for DRAW_DEFAULT_USER_ICON and DRAW_DEFAULT_NEWS_PIC, and 7 for
     * DRAW_ADD_OFFLINE_TIMER, DRAW_TOPBAR_SPLIT, DRAW_REPLIED_COMMENT_ITEM_ARROW and
     * DRAW_HATE_ARROW_IMAGE. The DRAWABLE_BEGIN marker row uses 0 for both numbers, and 0 is never
     * a valid Android resource id.
     */
    public static final ThemeDrawable[] DRAWABLE_TABLE = {
            new ThemeDrawable(FontType.DRAWABLE_BEGIN, 0, 0),
            new ThemeDrawable(FontType.DRAW_COMMENTBAR_BK,
                    R.drawable.skin_light_comment_bar_bg,
                    0),
            new ThemeDrawable(FontType.DRAW_COMMENT_EDIT_TEXT_BK,
                    R.drawable.skin_light_comment_edit_text_bg,
                    0),
            new ThemeDrawable(FontType.DRAW_COMMON_DIALOG_BK,
                    R.drawable.skin_light_common_dialog_bg,
                    0),
            new ThemeDrawable(FontType.DRAW_DIALOG_BUTTON_BK, R.drawable.skin_light_dialog_btn_bg, 0),
            new ThemeDrawable(FontType.DRAW_NEWSLIST_ITEM_BK, R.drawable.skin_light_news_list_item_bg, 0),
            new ThemeDrawable(FontType.DRAW_CAT_EDIT_DELFINISH_BTN,
                    R.drawable.skin_light_category_edit_card_bg,
                    0),
            new ThemeDrawable(FontType.DRAW_SELECTABLE_ITEM_BG, R.drawable.skin_light_selectable_item_bg, 0),
            //个人中心页面
            new ThemeDrawable(FontType.DRAW_DEFAULT_USER_ICON, R.drawable.skin_default_user_icon, 5),
            new ThemeDrawable(FontType.DRAW_ADD_OFFLINE_TIMER, R.drawable.add_time_icon, 7),
            new ThemeDrawable(FontType.DRAW_CITY_ITEM_BK, R.drawable.skin_light_city_item_bg, 0),
            new ThemeDrawable(FontType.DRAW_COMMENT_LIST_ITEM_BK, R.drawable.skin_light_comment_list_item_bg, 0),
            new ThemeDrawable(FontType.DRAW_COMMENT_LIST_ITEM_REPLIED_BK, R.drawable.skin_light_comment_list_replied_item_bg, 0),

            new ThemeDrawable(FontType.DRAW_DEFAULT_NEWS_PIC, R.drawable.default_news_pic, 5),

            new ThemeDrawable(FontType.DRAW_CATEGORY_BAR_LEFT_EDGE, R.drawable.skin_light_category_gardient_left_edge, 0),
            new ThemeDrawable(FontType.DRAW_CATEGORY_BAR_RIGHT_EDGE, R.drawable.skin_light_category_gardient_right_edge, 0),

            new ThemeDrawable(FontType.DRAW_TOPBAR_SPLIT, R.drawable.top_bar_divider_bg, 7),
            new ThemeDrawable(FontType.DRAW_PROFILE_BUTTON_BK, R.drawable.profile_button_bg, 0),
            new ThemeDrawable(FontType.DRAW_CATE_DEL_ICON, R.drawable.category_delete_btn_bg, 0),
            new ThemeDrawable(FontType.DRAW_DIALOG_BTN_BG, R.drawable.dialog_btn_bg, 0),

            new ThemeDrawable(FontType.DRAW_REPLIED_COMMENT_ITEM_ARROW, R.drawable.arrow_light, 7),

            //不喜欢面板
            new ThemeDrawable(FontType.DRAW_HATE_PANEL_BG, R.drawable.skin_light_hate_panel_bg, 0),
            new ThemeDrawable(FontType.DRAW_HATE_BTN_BG, R.drawable.skin_light_hate_btn_bg, 0),
            new ThemeDrawable(FontType.DRAW_HATE_REASON_BG, R.drawable.skin_light_hate_reason_bg, 0),
            new ThemeDrawable(FontType.DRAW_HATE_ARROW_IMAGE, R.drawable.hate_arrow_light, 7),

            new ThemeDrawable(FontType.DRAW_SEARCH_LABEL_BG, R.drawable.search_label_bg_light, 0),

            new ThemeDrawable(FontType.DRAW_SHORTCUT_POP_BG, R.drawable.bg_shortcut_pop_light, 0),
            new ThemeDrawable(FontType.DRAW_SHORTCUT_POP_CANCEL_BG, R.drawable.bg_shortcut_pop_cancel_light, 0),
            new ThemeDrawable(FontType.DRAW_SHORTCUT_POP_CONFIRM_BG, R.drawable.bg_shortcut_pop_confirm_light, 0),
    };
}
