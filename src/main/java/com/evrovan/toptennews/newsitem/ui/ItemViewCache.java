package com.evrovan.toptennews.newsitem.ui;

import android.view.View;
import android.widget.TextView;

import com.evrovan.toptennews.common.ui.view.StateImageButton;

/**
 * Holds view references for one row; any field not assigned stays null.
 */
public class ItemViewCache {
    public TextView timeView;
    public TextView sourceView;
    public TextView titleView;
    public TextView commentView;
    public View thumbnailView;
    public View divider;
    public StateImageButton leftButton;
    public StateImageButton rightButton;
}
