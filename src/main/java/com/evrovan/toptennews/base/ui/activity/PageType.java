/*
 * Enumerates the kinds of page a screen can be identified as.
 */
package com.evrovan.toptennews.base.ui.activity;

public enum PageType {
	e_type_main,
	e_type_fav,
	e_type_sibi,
	e_type_offline,
	e_type_webview,
	e_type_tag_beauty,
	e_type_video,
	e_type_special_topic,
    e_type_category_content
}
