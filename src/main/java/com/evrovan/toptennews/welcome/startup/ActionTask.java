/*
 * Background startup task that first initializes DomainConfig and CloudConfig and loads the cached
 * dead-link rule string into RuleStore. It then lets each cloud-configured Action whose isValidNow
 * is true modify the Intent given to doInBackground. The start and finish hooks do nothing.
 */
package com.evrovan.toptennews.welcome.startup;

import android.content.Intent;

import com.evrovan.toptennews.action.Action;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigFetcher;
import com.evrovan.toptennews.common.base.task.BaseTask;
import com.evrovan.toptennews.e.RuleStore;
import com.evrovan.toptennews.utils.config.DeadLinkConfig;

import java.util.List;

public class ActionTask extends BaseTask<Intent, Void> {

    public ActionTask(Intent request) {
        super(request);
    }

    @Override
    protected Void doInBackground(Intent data) throws InterruptedException {
        DomainConfig.init();
        CloudConfig.init();
        RuleStore.loadCached(DeadLinkConfig.getInstance()
                .getString(DeadLinkConfig.DeadLinkKey.Conf_Dead_Link_Rule));

        List<Action> actions = CloudConfigFetcher.getInstance().getActions();
        // Nothing is applied when the list is null or empty or no Intent was given; each action is
        // checked on its own.
        if (actions != null && !actions.isEmpty() && data != null) {
            for (Action action : actions) {
                if (action.isValidNow()) {
                    action.applyToIntent(data);
                }
            }
            // Clears the list returned by getActions after use; if the fetcher shares that list,
            // later reads of it see no actions.
            actions.clear();
        }
        return null;
    }

    @Override
    protected void onFinish(Void result) {
    }

    @Override
    protected void onStart(Intent param) {
    }
}
