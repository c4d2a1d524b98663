/*
 * Wraps a list row in a RelativeLayout and overlays a delete image on its right edge, centred
 * vertically, with the caller's click listener attached. The holder tag is copied from the row,
 * and the delete view and original row are stored as tags on the wrapper.
 */
package com.evrovan.toptennews.newsitem.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.utils.ScreenUtils;

public class ListItemFavLayout extends RelativeLayout {

    public ListItemFavLayout(Context context) {
        super(context);
    }

    public void addDeleteButton(ListItemLayout listItemLayout,
            View.OnClickListener listener) {
        // The holder tag is copied so code reading R.id.view_holder from the wrapper finds the
        // row's holder.
        setTag(R.id.view_holder, listItemLayout.getTag(R.id.view_holder));
        AbsListView.LayoutParams listLayoutParam = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(listLayoutParam);
        addView(listItemLayout);
        listItemLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;

        ImageView deleteButton = new ImageView(getContext());
        ImageView imgView = deleteButton;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The delete image is added after the row, so it draws on top of it at the right edge. Its
        // right margin comes from ScreenUtils.px2dp of 30.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0,
                (int) ScreenUtils.px2dp(getContext(), 30.0F), 0);
        imgView.setLayoutParams(params);
        imgView.setImageDrawable(getResources().getDrawable(
                R.drawable.delfavnews));
        imgView.setId(R.id.del_news_image);
        imgView.setOnClickListener(listener);

        addView(imgView);
        // The delete view and original row are kept as tags for later lookup by the code that
        // handles the click.
        setTag(R.id.del_news_image, imgView);
        setTag(R.id.orgin_list_item_layout, listItemLayout);
    }
}
