package com.evrovan.toptennews.newslist;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.ui.activity.PageType;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.newslist.view.page.NewsListBasePage;
import com.evrovan.toptennews.newslist.view.page.NewsListPageFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one list page per channel of a CategoryManager2 in a ViewPager. Swipes are reported to the
 * manager as drags (so the tab bar follows), tab clicks arrive as page selections, and the page
 * that becomes current is told through onPageInit/onRefresh while the old one gets onPageLeave.
 */
public class NewsContainerLayout extends FrameLayout implements NewsPagerAdapter.DataSource,
        CategoryManager2.ChannelListener {
    private final ViewPager viewPager;
    private final NewsPagerAdapter pagerAdapter;
    /** Live pages and the channel each one shows. */
    private final Map<NewsListBasePage, Channel> pages = new HashMap<>();
    private CategoryManager2 categoryManager;
    private PageType pageType = PageType.e_type_main;
    private String ownerFragmentId;
    private NewsListBasePage currentPage;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public NewsContainerLayout(Context context) {
        this(context, null);
    }

    public NewsContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pagerAdapter = new NewsPagerAdapter(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (categoryManager == null || scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }
                // The manager picks the target from the position it is given (see startDrag); a
                // scroll that lands beyond the next page in one step names its page itself.
                if (!categoryManager.isDragging()) {
                    categoryManager.startDrag(position > categoryManager.getCurrentIndex(), position, position, positionOffset);
                }
                categoryManager.updateDrag(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // A jump without scrolling brings no drag, so the selection is made here.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE && categoryManager != null
                        && position < categoryManager.getCount()) {
                    categoryManager.selectChannel(position);
                    switchToCurrentPage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE && categoryManager != null) {
                    // endDrag selects the settled channel and tells the listeners (onDragEnded).
                    if (!categoryManager.endDrag()) {
                        switchToCurrentPage();
                    }
                }
            }
        });
    }

    /** The tab ("home", "video") this container belongs to. */
    public void setOwnerFragmentId(String fragmentId) {
        ownerFragmentId = fragmentId;
    }

    public void bindCategoryManager(CategoryManager2 manager, PageType type) {
        categoryManager = manager;
        pageType = type;
        manager.addListener(this);
        viewPager.setAdapter(pagerAdapter);
    }

    /** The page shown now, or null before the first page was created. */
    public View getCurrentView() {
        return currentPage;
    }

    /** Rebuilds the pages after channels were added or removed and shows the selected one. */
    public void notifyCategoriesChanged() {
        pagerAdapter.notifyDataSetChanged();
        if (categoryManager != null) {
            int index = categoryManager.getCurrentIndex();
            if (index < categoryManager.getCount() && viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index, false);
            }
        }
    }

    /** Scrolls the current list to the top and pulls it to refresh, with the header animation. */
    public void refreshCurrentPage() {
        if (currentPage != null && isOwnerTabShown()) {
            currentPage.startRefresh();
        }
    }

    /** Reloads the current list from the network without a pull, for tabs without pull-refresh. */
    public void refresh() {
        if (currentPage != null && isOwnerTabShown()) {
            currentPage.scrollListToTop();
            currentPage.refreshFromNetwork();
        }
    }

    /** A container whose tab is in the background does not refresh; no tab set counts as "home". */
    private boolean isOwnerTabShown() {
        String currentTab = SeNewsApplication.getCurrentTab();
        if (TextUtils.isEmpty(currentTab)) {
            currentTab = "home";
        }
        return ownerFragmentId == null || ownerFragmentId.equals(currentTab);
    }

    private void switchToCurrentPage() {
        NewsListBasePage page = findPage(viewPager.getCurrentItem());
        if (page == currentPage) {
            return;
        }
        if (currentPage != null) {
            currentPage.onPageLeave();
        }
        currentPage = page;
        if (page != null) {
            page.onPageInit();
            page.onRefresh();
        }
    }

    private NewsListBasePage findPage(int position) {
        Channel channel = categoryManager != null ? categoryManager.getChannel(position) : null;
        for (Map.Entry<NewsListBasePage, Channel> entry : pages.entrySet()) {
            if (entry.getValue() == channel) {
                return entry.getKey();
            }
        }
        return null;
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    @Override
    public View createPage(ViewGroup container, int position) {
        Channel channel = categoryManager.getChannel(position);
        NewsListBasePage page = NewsListPageFactory.createPage(getContext(), channel.getName());
        container.addView(page);
        page.initPage(getActivity(), channel, pageType);
        pages.put(page, channel);
        if (currentPage == null && position == viewPager.getCurrentItem()) {
            switchToCurrentPage();
        }
        return page;
    }

    @Override
    public void destroyPage(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(object);
        if (object == currentPage) {
            currentPage.onPageLeave();
            currentPage = null;
        }
    }

    @Override
    public int countPages() {
        return categoryManager == null ? 0 : categoryManager.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        Channel channel = pages.get(object);
        if (channel != null && categoryManager != null) {
            for (int i = 0; i < categoryManager.getCount(); i++) {
                if (categoryManager.getChannel(i) == channel) {
                    return i;
                }
            }
        }
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void onPageSelected2(int position) {
        // A tab click on the page already shown refreshes it; any other selects that page.
        if (position == viewPager.getCurrentItem() && currentPage != null) {
            refreshCurrentPage();
        } else if (position >= 0 && position < countPages()) {
            viewPager.setCurrentItem(position, true);
        }
    }

    @Override
    public void onDragEnded() {
        switchToCurrentPage();
    }

    @Override
    public void onChannelsReset(boolean preserveFirstCategory) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChannelInserted(Channel channelInfo, int position) {
        // The pager must learn of every count change before its next layout.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDragStarted() {
        // The container starts drags itself; the tab bar is the one that reacts.
    }

    @Override
    public void onPageChanging(int oldPosition, int newPosition) {
        // Pages switch once the drag ends (onDragEnded).
    }

    @Override
    public void onDragProgress(int prevPosition, double deltaOffset) {
        // The pager already shows the drag; only the tab bar follows it.
    }

    @Override
    public void onChannelUpdated(String oldName, String newName, int position) {
        // Only the tab shows the display name; the page keeps its channel.
    }
}
