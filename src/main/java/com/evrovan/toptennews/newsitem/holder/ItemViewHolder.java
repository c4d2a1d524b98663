/*
 * Holds the views of one feed row and binds a NewsItem into them. initViews finds the info bar and
 * wires its buttons, bindItem fills the publisher, elapsed time, comment count and tag label,
 * loadImages sets picture URIs, and recycle undoes the binding. The imagesLoaded flag links
 * loadImages and clearImages, so images load once per binding until they are cleared. Ad download
 * listeners go into a map that is created on first use and keyed by AdItemView, so they can be
 * unregistered from AppInstallManager when the row is recycled. Subclasses extend initViews and
 * bindItem and reuse the final helpers bindInfoBar and bindInfoBarData.
 */
package com.evrovan.toptennews.newsitem.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.network.NetworkStatusStore;
import com.evrovan.toptennews.base.ui.view.AdItemView;
import com.evrovan.toptennews.base.ui.view.StateTextView;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.common.ui.view.StateImageButton;
import com.evrovan.toptennews.net.download.AppInstallManager;
import com.evrovan.toptennews.newsitem.ui.ItemViewCache;

import java.util.HashMap;
import java.util.Map;

public class ItemViewHolder {
    /**
     * Three picture slots filled by code that inflates the layout; null slots are skipped when
     * images are cleared and end the loop when they are loaded.
     */
    public SimpleDraweeView[] pictureViews = new SimpleDraweeView[3];
    public TextView titleText;
    public TextView hintText;
    public ImageView iconView;
    public StateTextView stateText;
    /**
     * Created eagerly, so it is never null; its view fields stay null until bindInfoBar finds them
     * in the layout.
     */
    public ItemViewCache infoBar = new ItemViewCache();
    public View footerView;
    public boolean inited = false;

    /**
     * Null until the first putAdResponse, and set back to null by cancelAdRequests.
     */
    private HashMap<AdItemView, AppInstallManager.DownloadListener2> adResponses;

    public boolean visibleFlag;

    /** Set when a tap on the row (not on the ad's action button) is passed on to the action button. */
    public boolean clickedFromItem;

    /**
     * Set by loadImages once at least one URI is handed to a view, and cleared by clearImages;
     * while true, loadImages does nothing.
     */
    protected boolean imagesLoaded;

    public void onPreBind(NewsItem item) {

    }

    /**
     * Clears the images before unregistering ad listeners; both calls receive the same item that
     * was bound to the row.
     */
    public void recycle(NewsItem item) {
        clearImages(item);
        cancelAdRequests(item);
    }

    /**
     * The network gate passes when dataUsageMode is nonzero, when the network is connected, or
     * when the item is commercial. Example: in mode 0, offline and non-commercial, the views are
     * made visible but get no URI, and imagesLoaded stays false so a later call tries again.
     */
    public void loadImages(NewsItem item) {
        int dataUsageMode = CloudConfig.getIntValue(CloudConfigKey.DATA_USAGE_MODE);
        if (imagesLoaded || (item == null)) { // If images already loaded or item is null
            return;
        } else {
            // One-small-picture layouts, on either side, take their single image from item.subject
            // and show it in slot 0.
            if ((item.displayType == DisplayType.DISPLAY_TYPE_ONESMALLPIC
                    || item.displayType == DisplayType.DISPLAY_TYPE_ONESMALLPIC_RIGHT)
                    && pictureViews.length > 0 && pictureViews[0] != null && item.subject != null
                    && !item.subject.isEmpty()) {
                // 单张小图时显示subject中的图片
                if (dataUsageMode != 0
                        || (dataUsageMode == 0 && NetworkStatusStore
                                .getInstance().isConnected())
                        || item.isCommercial()) {
                    pictureViews[0].setImageURI(Uri.parse(item.subject));
                    imagesLoaded = true;
                }
                pictureViews[0].setVisibility(View.VISIBLE);
            } else {
                // Other layouts map imageUrls to slots by index and stop at the first null or
                // empty URL or missing slot. Example: URLs [a, "", c] load only a, and slots 1 and
                // 2 are left untouched.
                for (int i = 0; i < item.imageUrls.length; i++) {
                    if (item.imageUrls[i] == null || (item.imageUrls[i].length() == 0)) {
                        return;
                    }
                    if (pictureViews[i] == null) {
                        return;
                    }
                    if (dataUsageMode != 0
                            || (dataUsageMode == 0 && NetworkStatusStore
                                    .getInstance().isConnected()) || item.isCommercial()) {
                        pictureViews[i].setImageURI(Uri.parse(item.imageUrls[i]));
                        imagesLoaded = true;
                    }
                    pictureViews[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Setting a null URI on each slot empties the picture without changing its visibility;
     * resetting the flag lets the next loadImages run again.
     */
    public void clearImages(NewsItem item) {
        for (int i = 0; i < pictureViews.length; ++i) {
            if (pictureViews[i] == null)
                continue;
            pictureViews[i].setImageURI((String) null);
        }
        imagesLoaded = false;
    }

    public void initViews(View convertView, NewsItem item, WrapperType type,
            ClickProvider clickProvider) {
        // Layouts without news_extra_info_bar leave infoBar's views null, which turns the setters
        // below into no-ops.
        View view = convertView.findViewById(R.id.news_extra_info_bar);
        if (null != view) {
            bindInfoBar(infoBar, view, type, clickProvider);
        }
    }

    /**
     * Finds the bar's child views. The ids do not match the field names: titleView is item_source,
     * sourceView is publish_time, timeView is comment_cnt and commentView is item_tag.
     */
    protected final void bindInfoBar(ItemViewCache holder, View view, WrapperType type,
            ClickProvider clickProvider) {
        if (null != holder) {
            holder.thumbnailView = view;
            holder.titleView = (TextView) view.findViewById(R.id.item_source);
            holder.sourceView = (TextView) view.findViewById(R.id.publish_time);
            holder.timeView = (TextView) view.findViewById(R.id.comment_cnt);
            holder.commentView = (TextView) view.findViewById(R.id.item_tag);
            // The tag view is also the divider, so the stroke set on its background in
            // bindInfoBarData frames the tag label itself.
            holder.divider = holder.commentView;
            holder.leftButton = (StateImageButton) view.findViewById(R.id.news_ban_btn);
            holder.rightButton = (StateImageButton) view.findViewById(R.id.extra_share);
            if (null != holder.leftButton) {
                // Passes true when the current skin mode is LIGHT_MODE.
                holder.leftButton.setNightMode(SkinBinder.getMode() == SkinBinder.SkinMode.LIGHT_MODE, false);
                // Both buttons get the provider's like listener, and a null provider clears any
                // listener they already had.
                holder.leftButton
                        .setOnClickListener(null == clickProvider ? null : clickProvider.getLikeClickListener());
            }
            if (null != holder.rightButton) {
                holder.rightButton.setNightMode(SkinBinder.getMode() == SkinBinder.SkinMode.LIGHT_MODE, false);
                holder.rightButton
                        .setOnClickListener(null == clickProvider ? null : clickProvider.getLikeClickListener());
            }
        }
    }

    public void bindItem(NewsItem item, View convertView, WrapperType type) {
        bindInfoBarData(item, convertView, infoBar, type);
    }

    public void setBanVisibility(int visibility) {
        if (null != infoBar && null != infoBar.leftButton) {
            infoBar.leftButton.setVisibility(visibility);
        }
    }

    public void setInfoBarVisible(boolean visible) {
        if (null != infoBar && null != infoBar.thumbnailView) {
            infoBar.thumbnailView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPublishTimeVisibility(int visibility) {
        if (null != infoBar && null != infoBar.sourceView) {
            infoBar.sourceView.setVisibility(visibility);
        }
    }

    /**
     * Fills one bar from the item: publisher into titleView, elapsed time into sourceView, comment
     * count into timeView, a tag label into commentView, and ban-button visibility.
     */
    protected final void bindInfoBarData(NewsItem item, View convertView, ItemViewCache holder,
            WrapperType type) {
        if (null != holder) {
            if (null != holder.titleView) {
                if (!TextUtils.isEmpty(item.publisher)) {
                    holder.titleView.setText(item.publisher);
                    holder.titleView.setVisibility(View.VISIBLE);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
            }
            if (null != holder.sourceView) {
                holder.sourceView.setText(item.getElapsedText());
                holder.sourceView.setVisibility(View.VISIBLE);
            }
            if (null != holder.timeView) {
                // Counts below 10 are hidden, and 10 or more are shown using getCommentCountText.
                if (item.commentCount < 10) {
                    holder.timeView.setVisibility(View.GONE);
                } else {
                    holder.timeView.setText(item.getCommentCountText());
                    holder.timeView.setVisibility(View.VISIBLE);
                }
            }

            // The tag's background is cast to GradientDrawable; its fill is cleared, and later it
            // gets a 1 px stroke in the same colour as the label text.
            GradientDrawable gd = (GradientDrawable) holder.divider.getBackground();
            gd.setColor(Color.TRANSPARENT);
            holder.commentView.setVisibility(View.VISIBLE);
            // Default colour, kept by tag 0 and by the default branch.
            int color = -9516431;
            // Tags 0 to 10 each pick a label and colour; tag 0 empties the label and hides the
            // view again, overriding the VISIBLE set just above. Tags 8 and 10 produce the same
            // label and colour.
            switch (item.tag) {
            case 0:
                holder.commentView.setText("");
                holder.divider.setVisibility(View.GONE);
                break;

            case 1:
                holder.commentView.setText("热门");
                color = -29060;
                break;

            case 2:
                holder.commentView.setText("推荐");
                color = -12139535;
                break;

            case 3:
                holder.commentView.setText("精选");
                color = -9450895;
                break;

            case 4:
                holder.commentView.setText("段子");
                color = -12139535;
                break;

            case 5:
                holder.commentView.setText("GIF");
                color = -12139535;
                break;

            case 6:
                holder.commentView.setText("多图");
                color = -12139535;
                break;

            case 7:
                holder.commentView.setText("视频");
                color = -12139535;
                break;

            case 8:
                holder.commentView.setText("置顶");
                color = -43691;
                break;

            case 9:
                holder.commentView.setText("广告");
                color = -5651227;
                break;

            case 10:
                holder.commentView.setText("置顶");
                color = -43691;
                break;

            default:
                assert (false);
                break;
            }
            gd.setStroke(1, color);
            holder.commentView.setTextColor(color);

            if (null != holder.leftButton) {
                // INVISIBLE rather than GONE keeps the button's space in the bar, so the
                // neighbouring views do not shift between flagged and unflagged items.
                holder.leftButton.setVisibility(item.flagged && type != WrapperType.wrapper_fav ? View.VISIBLE
                        : View.INVISIBLE);
            }
        }
    }

    public boolean hasAdResponse(AdItemView adItemView) {
        return adResponses != null && adResponses.containsKey(adItemView);
    }

    /**
     * One listener per AdItemView; putting again for the same view replaces the stored listener in
     * the map.
     */
    public void putAdResponse(AdItemView adItemView, AppInstallManager.DownloadListener2 listener2) {
        if (adResponses == null) {
            adResponses = new HashMap<>();
        }
        adResponses.put(adItemView, listener2);
    }

    /**
     * Each listener is unregistered under newsItem.secondaryIdText (the key AdItemStrategy
     * registers it under), so newsItem must be non-null whenever listeners are held. The map is
     * then dropped, so hasAdResponse returns false until the next put.
     */
    public void cancelAdRequests(NewsItem newsItem) {
        if (adResponses != null) {
            for (Map.Entry<AdItemView, AppInstallManager.DownloadListener2> item : adResponses.entrySet()) {
                if (item != null) {
                    AppInstallManager.DownloadListener2 listener2 = item.getValue();
                    if (listener2 == null) {
                        continue;
                    }
                    AppInstallManager.getInstance().unregisterListener(newsItem.secondaryIdText, listener2);
                }
            }
            adResponses.clear();
            adResponses = null;
        }
    }
}
