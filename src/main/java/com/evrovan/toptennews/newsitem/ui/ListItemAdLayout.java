/*
 * Wraps an existing list row in a vertical LinearLayout that becomes the list's row view. Below
 * the row it stacks an AdItemView of fixed height inside a padded frame, then a divider. The
 * original row's own footer is hidden, and the holder's footerView is repointed to the new
 * divider. Tags on the wrapper expose the holder, the ad view and the original row to later code.
 */
package com.evrovan.toptennews.newsitem.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.AdItemView;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;

public class ListItemAdLayout extends LinearLayout {

    public ListItemAdLayout(Context context) {
        super(context);
    }

    public void bindLayout(ListItemLayout listItemLayout) {
        ItemViewHolder holder = null;
        if (listItemLayout != null) {
            Object object = listItemLayout.getTag(R.id.view_holder);
            if (object != null && object instanceof ItemViewHolder) {
                holder = (ItemViewHolder) object;
            }
        }
        // Copies the holder tag onto the wrapper, so code that reads R.id.view_holder from the row
        // view finds the same holder.
        setTag(R.id.view_holder, listItemLayout.getTag(R.id.view_holder));
        setOrientation(LinearLayout.VERTICAL);
        // AbsListView.LayoutParams are used because this wrapper, not listItemLayout, is the view
        // handed to the list.
        AbsListView.LayoutParams listLayoutParam = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(listLayoutParam);
        addView(listItemLayout);
        listItemLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        int padding = getResources().getDimensionPixelOffset(
                R.dimen.news_list_item_padding_left);
        // The inner row's footer is hidden so that only the divider added at the bottom of the
        // wrapper is shown.
        if(holder != null && holder.footerView != null) {
            holder.footerView.setVisibility(View.GONE);
        }
        // The ad frame gets side margins equal to the item's left padding and bottom padding from
        // item_wrapper_ad_padding_bottom. The AdItemView inside it has the fixed height
        // item_wrapper_ad_action_height.
        FrameLayout adLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        adParam.setMargins(padding, 0, padding, 0);
        adLayout.setPadding(0, 0, 0,
                getResources()
                        .getDimensionPixelOffset(
                                R.dimen.item_wrapper_ad_padding_bottom));
        AdItemView ad = new AdItemView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(
                        R.dimen.item_wrapper_ad_action_height));
        ad.setLayoutParams(layoutParams);
        ad.setId(R.id.item_wrapper_ad);
        adLayout.addView(ad);
        addView(adLayout, adParam);
        setBackgroundResource(R.drawable.skin_light_news_list_item_bg);
        setClickable(true);
        View divider = LayoutInflater.from(getContext()).inflate(
                R.layout.newslist_item_divider, this, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getContext().getResources()
                        .getDimensionPixelSize(
                                R.dimen.news_list_item_split_height));
        params.setMargins(padding, 0, padding, 0);
        addView(divider, params);
        // After this, code that shows or hides holder.footerView acts on the divider under the ad
        // rather than on the inner row's original footer.
        if(holder != null) {
            holder.footerView = divider;
        }
        // The ad view and the original row are stored as tags so callers can reach them later
        // without searching the children.
        setTag(R.id.item_wrapper_ad, ad);
        setTag(R.id.orgin_list_item_layout, listItemLayout);
    }
}
