package com.evrovan.toptennews.welcome.startup;

import com.evrovan.toptennews.base.channel.ChannelManager;
import com.evrovan.toptennews.category.CategoryManager;
import com.evrovan.toptennews.common.core.task.BaseTask;

public class CategoryTask extends BaseTask<Void, Void> {
    public CategoryTask() {
        super(null);
    }

    @Override
    protected Void runInBackground(Void param) throws InterruptedException {
        // The fetch must finish before channels are built, because the display list comes from
        // what was fetched.
        CategoryManager.fetchCategoriesFromServer();
        ChannelManager.getInstance().setChannels(CategoryManager.getCategoriesForDisplay());
        return null;
    }

    @Override
    protected void onSucceeded(Void result) {
    }

    @Override
    protected void onCancelled(Void param) {
    }
}
