package com.evrovan.toptennews.net.update;

import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.main.SeNewsApplication;

/**
 * Asks the upgrade service whether a newer version exists and reports the answer to a Callback.
 */
public class UpdateChecker {

    public interface Callback {
        /**
         * The available update; not called when there is none (the settings screen takes any
         * call as an offer to show).
         */
        void onUpdateInfo(UpdateInfo info);

        /**
         * The check is over, whatever its outcome; called after onUpdateInfo.
         */
        void onCheckFinished();
    }

    /**
     * Sends the check to the app_upgrade endpoint with the common client parameters. No update and
     * a failed request report only onCheckFinished.
     */
    public static void check(final Callback callback) {
        ContentRequest request = new ContentRequest().setDomain(DomainConfig.getDomain(0))
                .addCommonParams(SeNewsApplication.getAppContext());
        new BaseRequest(request, new UpdateCheckRequest(new UpdateCheckRequest.UpdateCheckListener() {
            @Override
            public void onNoUpdate() {
                callback.onCheckFinished();
            }

            @Override
            public void onUpdateAvailable(UpdateInfo updateInfo) {
                callback.onUpdateInfo(updateInfo);
                callback.onCheckFinished();
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCheckFinished();
            }
        })).sendAsyncAutoWithPolicy(1);
    }
}
