/*
 * Callback pair for font changes: one receives a new FontType, and the other takes no arguments.
 */
package com.evrovan.toptennews.common.ui.skin;

public interface FontConfigListener {
    public void setFontType(FontType newFontType);

    public void getAndSizeFontSize();
}
