package com.evrovan.toptennews.main.tab;

/**
 * Can intercept a click on another tab; returning true keeps the current tab.
 */
public interface TabSwitchInterceptor {
    /**
     * Not consulted when the clicked tab is already the current one.
     */
    boolean interceptTabSwitch(String tabTag);
}
