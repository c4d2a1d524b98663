package com.evrovan.toptennews.video.view;

import com.evrovan.toptennews.base.callback.ItemViewClickListener;
import com.evrovan.toptennews.base.callback.PageListener;

/**
 * Registers page and item-click listeners.
 */
public interface ListenerRegistrar {
    void registerListener(PageListener listener);

    void registerCallback(ItemViewClickListener callback);
}
