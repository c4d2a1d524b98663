/*
 * Lazily created singleton whose resetFirstRun clears the stored first-start flag, so FirstRun
 * actions fail isValidNow from then on.
 */
package com.evrovan.toptennews.action;

import com.evrovan.toptennews.utils.config.ItemStore;

public class ActionManager {
    private static ActionManager instance = null;

    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    public void resetFirstRun() {
        ItemStore.getInstance().setBoolean(ItemStore.ItemKey.DuringFirstStart, false);
    }
}
