/*
 * Supplies apply with the bar colors and the id of the view to pad.
 */
package com.evrovan.toptennews.common.ui.statusbar;

public interface StatusBarProvider {
    int getColor();//通知栏颜色
    int getFullScreenColor();//全屏非通知栏颜色
    int getPaddingViewId();//透明通知栏的时候通知栏高度的padding的view的id
}
