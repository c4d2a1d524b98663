/*
 * Selects apply's behavior: no change, a colored bar, or a colored bar over the content.
 */
package com.evrovan.toptennews.common.ui.statusbar;

public enum StatusBarMode {
    normal, status_bar_color, status_bar_color_full_screen
}
