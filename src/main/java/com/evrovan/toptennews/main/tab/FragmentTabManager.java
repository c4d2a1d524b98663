/*
 * Drives a TabHost whose tabs show fragments in one container, while the TabHost itself gets only
 * empty placeholder views. addTab records each tab in a map keyed by tag and routes indicator
 * clicks through reselect handling and an optional interceptor. initialize, called after all tabs
 * are added, selects the starting tab and then adds preload tabs hidden. Switches land in
 * onTabChanged, which hides the current fragment, then creates, re-adds or shows the new one and
 * notifies the TabChangingListener and any MainTabCallback fragment. currentTab and currentTabTag
 * are shared between the click handler and onTabChanged.
 */
package com.evrovan.toptennews.main.tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import com.evrovan.toptennews.stats.PbiReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FragmentTabManager implements TabHost.OnTabChangeListener {

    private final TabHost tabHost;
    private final int mContainerId;
    /**
     * HashMap iteration order is unspecified, so the scan for the first-added tab uses the order
     * field, not map order.
     */
    private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
    private final FragmentActivity activity;

    private TabInfo currentTab;
    private String currentTabTag;
    private TabChangingListener listener;
    private TabSwitchInterceptor tabSwitchInterceptor;


    public FragmentTabManager(FragmentActivity activity, TabHost tabHost, int containerId, TabChangingListener listener) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.mContainerId = containerId;
        this.tabHost.setOnTabChangedListener(this);
        this.listener = listener;
    }

    public void addTab(final String tabTag, View tabIndicator, Class<?> clss, boolean isDefault, boolean preload, Bundle args) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag).setIndicator(tabIndicator);
        // The TabHost gets a zero-sized empty view; the visible content is the fragment added to
        // mContainerId.
        tabSpec.setContent(new EmptyTabContentFactory(activity));
        String tag = tabSpec.getTag();
        // order is the map size before insertion, so the first tab gets 0 and the second 1.
        TabInfo tabInfo = new TabInfo(tag, clss, isDefault, preload, tabs.size(), args);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Drops a fragment the manager already holds under this tag, so onTabChanged creates a new
        // instance instead of pairing a stale one with this TabInfo.
        if (fragment != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
        // Registered before tabHost.addTab so onTabChanged can find this TabInfo if TabHost
        // selects the tab while adding it.
        tabs.put(tag, tabInfo);
        tabHost.addTab(tabSpec);
        tabIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tab) {
                // Clicking the current tab does not switch; the listener and fragment hear
                // onTabReselected, and the fragment hears it only when a listener is set.
                if (tabTag.equals(currentTabTag)) {
                    if (listener != null) {
                        listener.onTabReselected(tabTag);

                        TabInfo newTab = tabs.get(tabTag);
                        if (newTab.fragment instanceof MainTabCallback) {
                            ((MainTabCallback) newTab.fragment).onTabReselected(tabTag);
                        }
                    }
                } else if (tabSwitchInterceptor == null || !tabSwitchInterceptor.interceptTabSwitch(tabTag)){
                    // Without an interceptor, or when it declines, the switch goes through
                    // TabHost, which calls onTabChanged.
                    tabHost.setCurrentTabByTag(tabTag);
                }
            }
        });
    }

    /**
     * Call after all addTab calls. Selection runs first so onTabChanged creates the shown
     * fragment, and then preload tabs without a fragment are added hidden.
     */
    public void initialize() {
        selectInitialTab();
        attachPreloadedFragments();
    }

    private void selectInitialTab() {
        String defaultTabTag = "", firstOrderTabTag = "";
        TabInfo firstOrderTabInfo = null;
        // Stops at the first default tab met in map order; an order-0 tab reached before or at
        // that stop is remembered.
        Iterator<Map.Entry<String, TabInfo>> it = tabs.entrySet().iterator();
        while (true) {
            // no default tab was found
            if (!it.hasNext()) {
                defaultTabTag = "";
                break;
            }
            Map.Entry<String, TabInfo> keyValuePair = it.next();
            defaultTabTag = keyValuePair.getKey();
            TabInfo tabInfo = keyValuePair.getValue();

            if (TextUtils.isEmpty(firstOrderTabTag) && tabInfo.order == 0) {
                firstOrderTabTag = defaultTabTag;
                firstOrderTabInfo = tabInfo;
            }

            if (tabInfo != null && tabInfo.isDefault) {
                tabHost.setCurrentTabByTag(defaultTabTag);
                break;
            }
        }

        // With no default tab, this falls back to the first-added tab and sends onTabSelected
        // here, since onTabChanged sends it for a first tab only when that tab is default.
        if (TextUtils.isEmpty(defaultTabTag) && !TextUtils.isEmpty(firstOrderTabTag)) {
            tabHost.setCurrentTabByTag(firstOrderTabTag);
            if (listener != null) {
                listener.onTabSelected(firstOrderTabTag);
            }
            if (firstOrderTabInfo != null && firstOrderTabInfo.fragment instanceof MainTabCallback) {
                ((MainTabCallback) firstOrderTabInfo.fragment).onTabSelected(firstOrderTabTag);
            }
        }
    }

    public String getCurrentTabTag() {
        return tabHost.getCurrentTabTag();
    }

    public void refreshCurrentTab() {
        TabInfo tabInfo = tabs.get(getCurrentTabTag());
        if (tabInfo.fragment instanceof MainPageListener) {
            ((MainPageListener) tabInfo.fragment).refresh();
        }
    }

    public void scrollCurrentTabToTop() {
        TabInfo tabInfo = tabs.get(getCurrentTabTag());
        if (tabInfo.fragment instanceof MainPageVisibilityListener) {
            ((MainPageVisibilityListener) tabInfo.fragment).scrollToTop();
        }
    }

    public void setCurrentTab(String tabTag) {
        // Goes straight to TabHost, skipping the reselect check and the interceptor used for
        // clicks.
        tabHost.setCurrentTabByTag(tabTag);
    }

    private void attachPreloadedFragments() {
        Iterator<Map.Entry<String, TabInfo>> it = tabs.entrySet().iterator();
        // One transaction adds and hides all preload fragments, so they are created without being
        // shown; executePendingTransactions runs it at once.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        while (it.hasNext()) {
            Map.Entry<String, TabInfo> keyValuePair = it.next();
            TabInfo tabInfo = keyValuePair.getValue();
            if (tabInfo.preload && tabInfo.fragment == null) {
                tabInfo.fragment = Fragment.instantiate(activity, tabInfo.fragmentClass.getName(), tabInfo.args);
                ft.add(mContainerId, tabInfo.fragment, tabInfo.tag);
                ft.hide(tabInfo.fragment);
            }
        }
        ft.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onTabChanged(String tabTag) {
        if (listener != null) {
            // Told first, before the tag is checked or any fragment changes.
            listener.onTabChanging(tabTag);
        }

        currentTabTag = tabTag;

        TabInfo newTab = tabs.get(tabTag);
        if (newTab != null) {
            // Re-selecting the same TabInfo skips all fragment work but still reaches the ping
            // below.
            if (currentTab != newTab) {
                boolean switchingTab = (currentTab != null);
                boolean isFirstTab = (currentTab == null);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                if (currentTab != null && currentTab.fragment != null) {
                    ft.hide(currentTab.fragment);

                    if (currentTab.fragment instanceof MainTabCallback) {
                        ((MainTabCallback) currentTab.fragment).onTabHidden();
                    }
                }
                if (newTab.fragment == null) {
                    newTab.fragment = Fragment.instantiate(activity, newTab.fragmentClass.getName(), newTab.args);
                    ft.add(mContainerId, newTab.fragment, newTab.tag);
                } else {
                    // add the fragment again if the fragment manager no longer has it
                    if (activity.getSupportFragmentManager().findFragmentByTag(newTab.tag) == null) {
                        ft.add(mContainerId, newTab.fragment, newTab.tag);
                    } else {
                        ft.show(newTab.fragment);
                    }
                }

                currentTab = newTab;
                ft.commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();

                // Example: at startup currentTab is null, so a first change to a non-default tab
                // gets no onTabSelected here, while any later switch does.
                if (switchingTab || (isFirstTab && newTab.isDefault)) {
                    if (listener != null) {
                        listener.onTabSelected(tabTag);

                    }
                    if (newTab.fragment instanceof MainTabCallback) {
                        ((MainTabCallback) newTab.fragment).onTabSelected(tabTag);
                    }
                }
            }

            // Sent for every known tag that reaches here, including repeats of the current tab.
            PbiReporter.pingBottomTabClicked(tabTag);
        }
    }

    public String getSelectedTabTag() {
        return currentTab != null ? currentTab.tag : "";
    }

    public void setTabSwitchInterceptor(TabSwitchInterceptor interceptor) {
        this.tabSwitchInterceptor = interceptor;
    }

    /**
     * tag, class and args are fixed; fragment starts null and is filled by onTabChanged or
     * attachPreloadedFragments.
     */
    private final class TabInfo {
        private final String tag;
        private final Class<?> fragmentClass;
        private final Bundle args;
        private Fragment fragment;
        private boolean isDefault;
        private boolean preload;
        private int order;

        TabInfo(String _tag, Class<?> _class, boolean _default, boolean _preload, int _order, Bundle _args) {
            tag = _tag;
            fragmentClass = _class;
            args = _args;
            isDefault = _default;
            preload = _preload;
            order = _order;
        }
    }

    private class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        EmptyTabContentFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
