/*
 * Background startup task that downloads a tab configuration as text from DomainConfig's domain 30
 * and stores the raw text in AppConfig. It then parses the text with Gson into a StartupConfig.
 * When activity data is present, its image URL is passed to ScreenUtils.loadImage.
 */
package com.evrovan.toptennews.welcome.startup;

import com.google.gson.Gson;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.base.task.BaseTask;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.config.AppConfig;

public class ConfigFetchTask extends BaseTask<Void, Void> {

    public ConfigFetchTask() {
        super(null);
    }

    @Override
    protected Void doInBackground(Void param) throws InterruptedException {
        loadTabConfig();
        return null;
    }

    @Override
    protected void onFinish(Void result) {

    }

    @Override
    protected void onStart(Void param) {

    }

    private void loadTabConfig() {

        RequestBuilder builder = new RequestBuilder()
                .setUrl(DomainConfig.getDomain(30));
        BaseRequest request = new BaseRequest(builder);
        // A null result ends the task here, so nothing is stored and any previously saved config
        // stays in place.
        String obj = request.fetch(String.class, 1);
        if (obj == null) {
            return;
        }
        // The raw text is saved before parsing, so it is kept even if parsing then throws.
        AppConfig.getInstance().setString(AppConfig.ConfigKey.Conf_Tab_Data_Info, obj);

        parseAndApplyConfig(obj);
    }

    private void parseAndApplyConfig(String result) {
        Gson gson = new Gson();
        // Malformed JSON throws from Gson.
        StartupConfig data = gson.fromJson(result.toString(), StartupConfig.class);
        // Gson yields null for an empty body; in that case, or when activityData is absent, no
        // image is loaded.
        if (data != null) {
            if (data.getActivityData() != null) {
                ScreenUtils.loadImage(data.getActivityData().getImageUrl(), null, null);
            }
        }
    }
}
