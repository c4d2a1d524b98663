/*
 * Same single small picture row as its parent, inflated from newslist_item_onesmallpic_right
 * instead.
 */
package com.evrovan.toptennews.newsitem.streategy;

import com.evrovan.todayread.R;

public class OneSmallPicRightStrategy extends OneSmallPicStrategy {
    @Override
    protected int getLayoutId() {
        return R.layout.newslist_item_onesmallpic_right;
    }
}
