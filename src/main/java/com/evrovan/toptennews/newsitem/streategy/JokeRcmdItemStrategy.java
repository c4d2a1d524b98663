/*
 * Renders a recommended joke row that holds three alternative sub-layouts, for items with no
 * picture, one or two pictures, or three or more. createView asks StrategyManager for the strategy
 * of each display type to attach a holder to each sub-layout; bindView picks the sub-layout for
 * the item's image count, hands binding to that same strategy and hides the other two.
 * JokeRcmdHolder forwards image loading, clearing and visibility calls to the sub-layout holders.
 * A shared listener stored as a tag decides from the item's URL whether the view-more link
 * appears.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.feed.DisplayType;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.newslist.NewsListAdapter;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newsitem.ui.ListItemLayout;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;

public class JokeRcmdItemStrategy extends BaseItemStrategy {

    /**
     * One instance shared by every row this class creates outside favorites, so a URL set through
     * setCurrentUrl applies to all of them at their next bind.
     */
    private static MoreStateListener defaultMoreState
            = new UrlMoreStateListener();

    @Override
    public ItemViewHolder createHolder() {
        return new JokeRcmdHolder();
    }

    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        JokeRcmdHolder holder;
        View view;
        view = LayoutInflater.from(activity).inflate(R.layout.joke_rcmd_list_item, null);

        SkinBinder.applyTagStringTree(view);

        // The holder is built directly rather than through attachHolder, and is stored on the view
        // only at the end, after the sub-layouts have their own holders.
        holder = (JokeRcmdHolder) createHolder();
        holder.newItemFrame = (FrameLayout) view.findViewById(R.id.joke_item_new);

        holder.noPicLayout = (ListItemLayout) view.findViewById(R.id.joke_item_nopic);
        // Sub-layouts are made non-clickable so they don't take taps themselves.
        holder.noPicLayout.setClickable(false);

        holder.onePicLayout = (ListItemLayout) view.findViewById(R.id.joke_item_onepic);
        holder.onePicLayout.setClickable(false);

        holder.threePicLayout = (ListItemLayout) view.findViewById(R.id.joke_item_threepic);
        holder.threePicLayout.setClickable(false);

        holder.viewMoreLayout = (LinearLayout) view.findViewById(R.id.view_more_joke);
        holder.seeMoreText = (TextView) view.findViewById(R.id.see_more_text);

        holder.footerView = view.findViewById(R.id.newslist_item_split_joke_top);
        holder.splitView = view.findViewById(R.id.newslist_item_split_joke);

        // subItem holder bind
        WrapperType subWrapperType = WrapperType.wrapper_none;
        // Sub-items use wrapper_none here, and bindView looks strategies up with the same wrapper
        // type, so each sub-layout is bound by the strategy that attached its holder.
        bindSubItem(holder.noPicLayout, item, DisplayType.DISPLAY_TYPE_NOPIC, subWrapperType, clickProvider);
        bindSubItem(holder.onePicLayout, item, DisplayType.DISPLAY_TYPE_ONESMALLPIC, subWrapperType, clickProvider);
        bindSubItem(holder.threePicLayout, item, DisplayType.DISPLAY_TYPE_TREEPIC, subWrapperType, clickProvider);

        holder.viewMoreLayout.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());
        holder.newItemFrame.setOnClickListener(clickProvider == null ? null : clickProvider.getLikeClickListener());
        // Favorites rows get no listener, which keeps the view-more link hidden for them in
        // bindView.
        holder.newItemFrame.setTag(R.id.joke_rcmd_more_state_listener,
                wrapperType == WrapperType.wrapper_fav ? null : defaultMoreState);

        view.setTag(R.id.view_holder, holder);
        return view;
    }

    /**
     * Attaches the display type's holder to one sub-layout and hides its footer with INVISIBLE,
     * which keeps the footer's space in the layout; a null holder or footer is skipped.
     */
    private void bindSubItem(View view, NewsItem item, DisplayType displayType, WrapperType wrapperType, ClickProvider clickProvider) {
        BaseItemStrategy strategy = (BaseItemStrategy) StrategyManager.getInstance().getStrategy(displayType, wrapperType);
        ItemViewHolder holder = strategy.attachHolder(view, item, wrapperType, clickProvider);
        if (holder != null && holder.footerView != null) {
            holder.footerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean isCtrOpen, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource dataSource, Object[] objects) {
        JokeRcmdHolder holder = (JokeRcmdHolder) view.getTag(R.id.view_holder);

        // Chooses by image count: zero or less gives the no-picture layout, 1 or 2 the one-picture
        // layout (2 images gives DISPLAY_TYPE_ONESMALLPIC), 3 or more the three-picture layout.
        DisplayType displayType = DisplayType.DISPLAY_TYPE_NOPIC;
        if (item.countImages() <= 0) {
            holder.currentPicLayout = holder.noPicLayout;
        } else if (item.countImages() < 3) {
            holder.currentPicLayout = holder.onePicLayout;
            displayType = DisplayType.DISPLAY_TYPE_ONESMALLPIC;
        } else {
            holder.currentPicLayout = holder.threePicLayout;
            displayType = DisplayType.DISPLAY_TYPE_TREEPIC;
        }

        BaseItemStrategy strategy = (BaseItemStrategy) StrategyManager.getInstance().getStrategy(displayType, WrapperType.wrapper_none);
        strategy.bindView(holder.currentPicLayout, position, item, channel, isCtrOpen, WrapperType.wrapper_none, clickProvider, dataSource, objects);

        // Tags 4 and 5 choose between the joke and GIF wording of the see-more text; any other tag
        // leaves whatever text the reused row already had.
        switch(item.tag) {
            case 4:
                holder.seeMoreText.setText(R.string.view_more_joke);
                break;
            case 5:
                holder.seeMoreText.setText(R.string.view_more_gif);
                break;
            default:
        }

        // Called for all three sections so exactly one stays visible; only the visible one
        // receives the parent's tag info.
        setSectionVisibility(holder.currentPicLayout, holder.noPicLayout, view, holder);
        setSectionVisibility(holder.currentPicLayout, holder.onePicLayout, view, holder);
        setSectionVisibility(holder.currentPicLayout, holder.threePicLayout, view, holder);

        holder.splitView.setVisibility(View.GONE);

        // The link shows only when the shared listener's current URL equals this item's URL; with
        // no listener, as in favorites, it stays hidden.
        MoreStateListener listener = (MoreStateListener) holder.newItemFrame.getTag(R.id.joke_rcmd_more_state_listener);
        if (listener != null) {
            holder.viewMoreLayout.setVisibility(listener.matchesUrl(item.url) ? View.VISIBLE : View.GONE);
        } else {
            holder.viewMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the section only if it is the chosen target, and copies R.id.news_list_item_tag_info
     * from the parent row onto it when it carries an ItemViewHolder.
     */
    private void setSectionVisibility(View target, View section, View parent, JokeRcmdHolder holder) {
        section.setVisibility(target == section ? View.VISIBLE : View.GONE);
        if (target == section && section.getTag(R.id.view_holder) instanceof ItemViewHolder) {
            target.setTag(R.id.news_list_item_tag_info, parent.getTag(R.id.news_list_item_tag_info));
        }
    }

    public class JokeRcmdHolder extends ItemViewHolder {
        ListItemLayout noPicLayout;
        ListItemLayout onePicLayout;
        ListItemLayout threePicLayout;
        ListItemLayout currentPicLayout;
        TextView seeMoreText;
        public LinearLayout viewMoreLayout;
        FrameLayout newItemFrame;
        public View splitView;

        /**
         * Clears images in all three sub-layouts, since any of them may have been shown for the
         * previous item, while loadImages touches only the current one.
         */
        @Override
        public void clearImages(NewsItem item) {
            super.clearImages(item);
            bindLayoutData(noPicLayout, item);
            bindLayoutData(onePicLayout, item);
            bindLayoutData(threePicLayout, item);
        }

        @Override
        public void loadImages(NewsItem item) {
            super.loadImages(item);
            refreshLayoutData(currentPicLayout, item);
        }

        private void bindLayoutData(ListItemLayout view, NewsItem data) {
            if (view != null) {
                Object holder =  view.getTag(R.id.view_holder);
                if (holder instanceof ItemViewHolder) {
                    ((ItemViewHolder) holder).clearImages(data);
                }
            }
        }

        private void refreshLayoutData(ListItemLayout view, NewsItem data) {
            if (view != null) {
                Object holder = view.getTag(R.id.view_holder);
                if (holder instanceof ItemViewHolder) {
                    ((ItemViewHolder) holder).loadImages(data);
                }
            }
        }

        @Override
        public void setBanVisibility(int visibility) {
            super.setBanVisibility(visibility);

            // Forwarding is skipped before the first bind, while currentPicLayout is still null.
            if (currentPicLayout != null) {
                Object holder = currentPicLayout.getTag(R.id.view_holder);
                if (holder instanceof ItemViewHolder) {
                    ((ItemViewHolder) holder).setBanVisibility(visibility);
                }
            }
        }

        @Override
        public void setPublishTimeVisibility(int visibility) {
            super.setPublishTimeVisibility(visibility);

            if (currentPicLayout != null) {
                Object holder = currentPicLayout.getTag(R.id.view_holder);
                if (holder instanceof ItemViewHolder) {
                    ((ItemViewHolder) holder).setPublishTimeVisibility(visibility);
                }
            }
        }
    }

    /**
     * Matches only a non-null current URL equal to the given one, so a null current URL or a null
     * item URL never shows the link.
     */
    private static class UrlMoreStateListener implements MoreStateListener {
        protected String currentUrl;

        @Override
        public void setCurrentUrl(String currentUrl) {
            this.currentUrl = currentUrl;
        }

        @Override
        public boolean matchesUrl(String url) {
            return currentUrl != null && currentUrl.equals(url);
        }
    }

    public interface MoreStateListener {
        void setCurrentUrl(String url);
        boolean matchesUrl(String url);
    }
}
