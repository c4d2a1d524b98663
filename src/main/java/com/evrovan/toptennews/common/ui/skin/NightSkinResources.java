/*
 * Supplies the night-mode skin tables that SkinBinder reads instead of the SkinTable light tables
 * whenever the current mode is not LIGHT_MODE. Each array is looked up purely by position: the
 * index is the key's ordinal minus the ordinal of that category's begin marker. So the marker
 * fills slot 0 and every later row must sit at the offset of its own key. setMode2 turns
 * nightImages into bitmaps when the mode switches to night. nightColors and nightDrawables are
 * read row by row from applySkinKey each time a key is applied.
 */
package com.evrovan.toptennews.common.ui.skin;

import android.graphics.Color;

import com.evrovan.todayread.R;

/**
 * Holds only static tables, so nothing here depends on instance state.
 */
public class NightSkinResources {
    /**
     * The night image table holds a single row, the IAMGE_BEGIN marker, so setMode2's copy loop
     * rewrites only bitmaps[0] in night mode and higher slots keep whatever the light table last
     * produced. getImageRes resolves image keys here at offset key.ordinal() minus
     * IAMGE_BEGIN.ordinal(). Any image key placed after the marker therefore needs a matching row
     * at that offset before it can be looked up in night mode.
     */
    public static final ThemeBitmap[] nightImages = {
            new ThemeBitmap(FontType.IAMGE_BEGIN, "")
    };

    /**
     * Night colours, indexed in getColorRes by key.ordinal() minus
     * _____COLOR_BEGIN_____.ordinal(). The marker row is index 0, so the third row,
     * COLOR_COMMON_TOP_BAR_TEXT, is found only for a key exactly two places after the marker. The
     * third argument is the SkinColorRes type code: 0 sets the background of any view, 1 sets
     * TextView text colour and 2 sets an EditText hint colour. For codes 3 and 6 the middle value
     * is not ARGB but an R.color id, which getColorStateList2 resolves into a state list for text
     * or hint. Literal colours carry alpha in the top byte; for example, the mask's 0x66 is 102 of
     * 255, about 40 percent opaque.
     */
    public static final SkinColorRes[] nightColors = {
            new SkinColorRes(FontType._____COLOR_BEGIN_____, Color.BLACK, 1),
            new SkinColorRes(FontType.COLOR_COMMON_TOP_BAR_BK, 0xff373940, 0),
            new SkinColorRes(FontType.COLOR_COMMON_TOP_BAR_TEXT, 0xffa19da8, 1),
            new SkinColorRes(FontType.COLOR_COMMON_BOTTOM_BAR_BK, 0xff3c3e43, 0),
            new SkinColorRes(FontType.COLOR_COMMON_SPLIT, 0xff2f2f2f, 0),
            new SkinColorRes(FontType.COLOR_MAIN_TOP_BAR_BK, 0xff373940, 0),
            new SkinColorRes(FontType.COLOR_COMMENTBAR_TEXT_COLOR, R.color.skin_night_text_hint_color, 3),
            new SkinColorRes(FontType.COLOR_EDIT_HINT_COLOR, R.color.skin_night_edit_text_hint_color, 6),
            new SkinColorRes(FontType.COLOR_EDIT_COLOR, R.color.skin_night_edit_text_color, 3),
            new SkinColorRes(FontType.COLOR_SETTING_QUIT_TEXT_COLOR, 0x7f818181, 1),
            new SkinColorRes(FontType.COLOR_SETTING_FONT_TEXT_COLOR, R.color.skin_night_setting_font_color, 3),
            new SkinColorRes(FontType.COLOR_COMMON_TITLE_TEXT, 0xffb2b2b2, 1),
            new SkinColorRes(FontType.COLOR_COMMON_TEXT, 0xffb2b2b2, 1),
            new SkinColorRes(FontType.COLOR_NOTIFY_TEXT, 0xffff8e7f, 1),
            new SkinColorRes(FontType.COLOR_ALERT_CONFIRM, 0xffff8e7f, 1),
            new SkinColorRes(FontType.COLOR_ALERT_CANCEL, 0xffb2b2b2, 1),
            new SkinColorRes(FontType.COLOR_BUTTON_TEXT, 0xffffffff, 1),
            new SkinColorRes(FontType.COLOR_BUTTON_TEXT_FLAT, 0xffb2b2b2, 1),
            new SkinColorRes(FontType.COLOR_COMMON_POPUP_BK, 0xff424449, 0),
            new SkinColorRes(FontType.COLOR_DOWNLOAD_PROGRESS_BG, 0xff666666, 0),
            new SkinColorRes(FontType.COLOR_OFFLINE_LOADING, 0xffb2b2b2, 1),
            new SkinColorRes(FontType.COLOR_NEWSLIST_ITEM_EXTRA_INFO_TEXT, 0xff5a5a5a, 1),
            new SkinColorRes(FontType.COLOR_NEWSLIST_ITEM_JOKE_LIKE_NUM_TEXT, R.color.joke_like_num_text_night_color, 3),
            new SkinColorRes(FontType.COLOR_NEWSLIST_TITLE, R.color.skin_night_news_list_title_text_color, 3),
            new SkinColorRes(FontType.COLOR_RELATIVE_NEWSLIST_TITLE, R.color.skin_night_relative_news_list_title_text_color, 3),
            new SkinColorRes(FontType.COLOR_NEWSLIST_CARD_SPACE, 0xff2e3237, 0),
            new SkinColorRes(FontType.COLOR_BEAUTY_RELATIVE_LINK, 0xff737373, 1),
            new SkinColorRes(FontType.COLOR_COMMENT_USER_NAME_TEXT, 0xffa9a9a9, 1),
            new SkinColorRes(FontType.COLOR_COMMENT_CONTENT_TEXT, 0xff90908f, 1),
            new SkinColorRes(FontType.COLOR_COMMENT_CONTENT_TEXT_REPLIED, 0xff90908f, 1),
            new SkinColorRes(FontType.COLOR_COMMENT_NUMBER_TEXT, R.color.skin_night_comment_number_text, 3),
            new SkinColorRes(FontType.COLOR_COMMENT_TIME_TEXT, 0xff5a5a5a, 1),

            new SkinColorRes(FontType.COLOR_REPLIED_COMMENT_USER_NAME_TEXT, 0xff90908f, 1),
            new SkinColorRes(FontType.COLOR_REPLIED_COMMENT_TIME_TEXT, 0xff5f5f5f, 1),
            new SkinColorRes(FontType.COLOR_REPLIED_COMMENT_NUMBER_TEXT, R.color.skin_night_replied_comment_number_text, 3),
            new SkinColorRes(FontType.COLOR_PROFILE_TEXT, 0xffb2b2b2, 1),
            new SkinColorRes(FontType.COLOR_CATE_CARD_TEXT, R.color.category_card_text_color_night, 3),
            new SkinColorRes(FontType.COLOR_CATE_CARD_TEXT_UNSELECTED, 0xff909090, 1),
            new SkinColorRes(FontType.COLOR_CONTENT_SPLIT, 0xff393c44, 0),
            new SkinColorRes(FontType.COLOR_NIGHT_MODE_MASK, 0x66000000, 0),
            new SkinColorRes(FontType.COLOR_PROFILE_TIPTEXT, 0xff585858, 1),
            new SkinColorRes(FontType.COLOR_GRAYABLE_BUTTON_TEXT, R.color.skin_night_grayable_button_text, 3),
            new SkinColorRes(FontType.COLOR_SELECTABLE_TEXT, R.color.skin_night_selectable_text_color, 3),
            new SkinColorRes(FontType.COLOR_NEWSLIST_TIP_TEXT, 0xff737373, 1),
            new SkinColorRes(FontType.COLOR_REPLY_BACKGROUND, 0xff2d2e32, 0),
            new SkinColorRes(FontType.COLOR_NEWSLIST_BACKGROUND, 0x00000000, 0),  // 透明背景
            new SkinColorRes(FontType.COLOR_NEWSLIST_BACKGROUND_NO_TRANSPRENT, 0xff2d2e32, 0),  // 不透明背景
            new SkinColorRes(FontType.COLOR_GRAYABLE_COMMON_TEXT, R.color.skin_night_grayable_text_color, 3),
            new SkinColorRes(FontType.COLOR_HILIGHTABLE_TEXT_COLOR, R.color.skin_night_hilightable_text_color, 3),
            new SkinColorRes(FontType.COLOR_FONT_SIZE_TEXT_COLOR, R.color.skin_night_font_size_text_color, 3),
            new SkinColorRes(FontType.COLOR_NEWS_DEFAULT_PIC, 0xff383b40, 0),
            new SkinColorRes(FontType.COLOR_NEWSLIST_LABLE_TEXT, 0xff9a9a9a, 1),
            new SkinColorRes(FontType.COLOR_NEWSLIST_LABLE_BG, 0xff25262a, 0),
            new SkinColorRes(FontType.COLOR_TITLE_BAR_BACKGROUND, 0xff494b4f, 0),
            new SkinColorRes(FontType.COLOR_TITLE_BAR_TEXTCOLOR, Color.WHITE, 1),
            new SkinColorRes(FontType.COLOR_JOKE_CONTENT, R.color.skin_night_news_list_title_text_color, 3),
            new SkinColorRes(FontType.COLOR_COMMENT_BAR_EDIT_BK, 0xff2d2f34, 0),
            new SkinColorRes(FontType.COLOR_CITY_CLASSIFY_BK, 0xff34373c, 0),
            new SkinColorRes(FontType.COLOR_CITY_CLASSIFY, 0xff6a6b6f, 1),
            new SkinColorRes(FontType.COLOR_CITY_NAME, 0xffb0b0b2, 1),
            new SkinColorRes(FontType.COLOR_CITY_INDEXER_BK, 0xff34373c, 0),
            new SkinColorRes(FontType.COLOR_PROFILE_ITEM_BG, 0xff3b3e43, 0),
            new SkinColorRes(FontType.COLOR_COMMENT_MYCOMMENT_NEWS_TITLE_BG, 0xff323539, 0),
            new SkinColorRes(FontType.COLOR_COMMENT_LIST_BG, 0xff2d2e32, 0),
            new SkinColorRes(FontType.COLOR_HATE_BTN_TEXT, 0xffffffff, 1),
            new SkinColorRes(FontType.COLOR_HATE_REASON_TEXT, R.color.skin_night_hate_reason_text_color, 3),
            new SkinColorRes(FontType.COLOR_FEED_BACK_HINT_TEXT, 0xff90908f, 1),
            new SkinColorRes(FontType.COLOR_FEED_BACK_EDIT_TEXT, 0xff999999, 1),
            new SkinColorRes(FontType.COLOR_FEED_BACK_EDIT_HINT_TEXT, 0xff5a5a5a, 2),
            new SkinColorRes(FontType.COLOR_FEED_BACK_EDIT_BG, 0xff25262a, 0),
            new SkinColorRes(FontType.COLOR_UPDATE_CHANGE_LOG_TEXT, 0xffb2b2b2, 1),
            new SkinColorRes(FontType.COLOR_UPDATE_TITLE_TEXT, 0xffb2b2b2, 1),
            new SkinColorRes(FontType.COLOR_NEWS_ITEM_SOURCE_RIGHT_TEXT, 0xff5a5a5a, 1),
            new SkinColorRes(FontType.COLOR_NEWS_ITEM_SOURCE_RIGHT_VIDEO_DETAIL_TEXT, R.color.skin_night_source_right_video_detail_text_color, 3),
            new SkinColorRes(FontType.COLOR_SEARCH_LABEL_TEXT, R.color.search_label_text_night, 3)
    };


    /**
     * Night drawables, indexed like the colours but counted from DRAWABLE_BEGIN, whose zero
     * resource id only fills slot 0. The third argument picks the branch in applySkinKey: 1 reads
     * the resource as colour state list XML for a TextView, 5 only toggles night mode on a
     * SkinSimpleDraweeView and does not apply the resource, and 7 sets an ImageView's content.
     * Code 0, or any code other than 1, 5 or 7, sets the view background. A ProgressBar receives
     * the drawable as its indeterminate drawable whatever the code. Apart from that case, type-5
     * rows such as default_news_pic affect views only through the night flag.
     */
    public static final ThemeDrawable[] nightDrawables = {
            new ThemeDrawable(FontType.DRAWABLE_BEGIN, 0x0, 0),
            new ThemeDrawable(FontType.DRAW_COMMENTBAR_BK, R.drawable.skin_night_comment_bar_bg, 0),
            new ThemeDrawable(FontType.DRAW_COMMENT_EDIT_TEXT_BK, R.drawable.skin_night_comment_edit_text_bg, 0),
            new ThemeDrawable(FontType.DRAW_COMMON_DIALOG_BK, R.drawable.skin_night_common_dialog_bg, 0),
            new ThemeDrawable(FontType.DRAW_DIALOG_BUTTON_BK, R.drawable.skin_night_dialog_btn_bg, 0),
            new ThemeDrawable(FontType.DRAW_NEWSLIST_ITEM_BK, R.drawable.skin_night_news_list_item_bg, 0),
            new ThemeDrawable(FontType.DRAW_CAT_EDIT_DELFINISH_BTN, R.drawable.skin_night_category_edit_card_bg, 0),
            new ThemeDrawable(FontType.DRAW_SELECTABLE_ITEM_BG, R.drawable.skin_night_selectable_item_bg, 0),
            new ThemeDrawable(FontType.DRAW_DEFAULT_USER_ICON, R.drawable.default_user_icon_night, 5),
            new ThemeDrawable(FontType.DRAW_ADD_OFFLINE_TIMER, R.drawable.add_time_icon_night, 7),
            new ThemeDrawable(FontType.DRAW_CITY_ITEM_BK, R.drawable.skin_night_city_item_bg, 0),
            new ThemeDrawable(FontType.DRAW_COMMENT_LIST_ITEM_BK, R.drawable.skin_night_comment_list_item_bg, 0),
            new ThemeDrawable(FontType.DRAW_COMMENT_LIST_ITEM_REPLIED_BK, R.drawable.skin_night_comment_list_replied_item_bg, 0),
            new ThemeDrawable(FontType.DRAW_DEFAULT_NEWS_PIC, R.drawable.default_news_pic, 5),
            new ThemeDrawable(FontType.DRAW_CATEGORY_BAR_LEFT_EDGE, R.drawable.skin_night_category_gardient_left_edge, 0),
            new ThemeDrawable(FontType.DRAW_CATEGORY_BAR_RIGHT_EDGE, R.drawable.skin_night_category_gardient_right_edge, 0),
            new ThemeDrawable(FontType.DRAW_TOPBAR_SPLIT, R.drawable.skin_night_cate_bar_split2, 7),
            new ThemeDrawable(FontType.DRAW_PROFILE_BUTTON_BK, R.drawable.profile_button_bg_night, 0),
            new ThemeDrawable(FontType.DRAW_CATE_DEL_ICON, R.drawable.category_delete_btn_bg_night, 0),
            new ThemeDrawable(FontType.DRAW_DIALOG_BTN_BG, R.drawable.dialog_btn_bg_night, 0),
            new ThemeDrawable(FontType.DRAW_REPLIED_COMMENT_ITEM_ARROW, R.drawable.arrow_night, 7),
            new ThemeDrawable(FontType.DRAW_HATE_PANEL_BG, R.drawable.skin_night_hate_panel_bg, 0),
            new ThemeDrawable(FontType.DRAW_HATE_BTN_BG, R.drawable.skin_night_hate_btn_bg, 0),
            new ThemeDrawable(FontType.DRAW_HATE_REASON_BG, R.drawable.skin_night_hate_reason_bg, 0),
            new ThemeDrawable(FontType.DRAW_HATE_ARROW_IMAGE, R.drawable.hate_arrow_night, 7),
            new ThemeDrawable(FontType.DRAW_SEARCH_LABEL_BG, R.drawable.search_label_bg_night, 0),
            new ThemeDrawable(FontType.DRAW_SHORTCUT_POP_BG, R.drawable.bg_shortcut_pop_night, 0),
            new ThemeDrawable(FontType.DRAW_SHORTCUT_POP_CANCEL_BG, R.drawable.bg_shortcut_pop_cancel_night, 0),
            new ThemeDrawable(FontType.DRAW_SHORTCUT_POP_CONFIRM_BG, R.drawable.bg_shortcut_pop_confirm_night, 0)
    };
}
