/*
 * Callback pair for status bar handling; both methods take no arguments and return nothing.
 */
package com.evrovan.toptennews.common.ui.skin;

public interface StatusBarOwner {
    public void onStatusBarChanged();

    public void applyStatusBar();
}
