/*
 * Lists the kinds of feed item wrapper; only declaration order distinguishes them.
 */
package com.evrovan.toptennews.base.feed;

public enum WrapperType {
    wrapper_none,
    wrapper_fav,
    wrapper_top,
    wrapper_ad_no_action,
    wrapper_ad_with_action,
    wrapper_count,
}
