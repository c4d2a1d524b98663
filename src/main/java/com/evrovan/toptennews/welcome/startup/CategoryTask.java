/*
 * Background startup task that calls CategoryManager's server fetch and then gives its display
 * list to ChannelManager as the channel set. The display list is read only after the fetch call
 * returns, and the start and finish hooks are empty.
 */
package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.category.CategoryManager;
import com.evrovan.toptennews.common.base.task.BaseTask;

public class CategoryTask extends BaseTask<Void, Void> {
    public CategoryTask() {
        super(null);
    }

    @Override
    protected Void doInBackground(Void param) throws InterruptedException {
        CategoryManager.fetchCategoriesFromServer();
        ChannelManager.getInstance().setChannels(CategoryManager.getCategoriesForDisplay());
        return null;
    }

    @Override
    protected void onFinish(Void result) {
    }

    @Override
    protected void onStart(Void param) {
    }
}
