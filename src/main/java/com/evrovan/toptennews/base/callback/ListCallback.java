/*
 * Callback that receives a loaded list of strings.
 */
package com.evrovan.toptennews.base.callback;

import java.util.List;

public interface ListCallback {
    void onItemsLoaded(List<String> els);
}
