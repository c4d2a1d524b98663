/*
 * Runs startup work in two phases and can fetch one ad item. setCallback stores the listener,
 * creates a fresh Intent and dispatches ActionTask on it with a 15 second limit. When that phase
 * reports, the seven remaining tasks are dispatched with a 120 second limit, and their completed
 * flag and the same Intent go to the listener. fetchAd sends an asynchronous ad request and passes
 * the first parsed url_infos entry to the AdCallback.
 */
package com.evrovan.toptennews.welcome.startup;

import android.content.Intent;

import com.evrovan.request.callback.JsonCallback;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.toutiao.NewsParserRegistry;
import com.evrovan.toptennews.base.request.ContentRequest;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.common.base.task.BaseTask;
import com.evrovan.toptennews.common.base.task.WelcomeDispatcher;
import com.evrovan.toptennews.main.SeNewsApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

public class WelcomeManager implements WelcomeCallback {

    private Intent mIntent;
    private WelcomeCallback.OnFinishListener finishListener;

    @Override
    public void setCallback(OnFinishListener finishListener) {
        this.finishListener = finishListener;

        // A new Intent is made on each call, and runSecondPhase reads the field when it ends, so a
        // second setCallback replaces the Intent an earlier run reports.
        mIntent = new Intent();
        List<BaseTask> list = new ArrayList<>();
        list.add(new ActionTask(mIntent));
        // The onTime flag is ignored, so the second phase starts whether or not the first finished
        // within its limit.
        WelcomeDispatcher.getInstance().execute(list, 15 * 1000, new WelcomeDispatcher.ResultCallback() {
            @Override
            public void onResult(boolean onTime) {
                runSecondPhase();
            }
        });
    }

    private void runSecondPhase() {
        List<BaseTask> list = new ArrayList<>();
        list.add(new PreferencesTask());
        list.add(new ConfigFetchTask());
        list.add(new CategoryTask());
        list.add(new CacheInitTask());
        list.add(new TimestampTask());
        list.add(new PreloadTask());
        list.add(new SystemAppsTask());
        WelcomeDispatcher.getInstance().execute(list, 120 * 1000,
                new WelcomeDispatcher.ResultCallback() {
                    @Override
                    public void onResult(boolean completed) {
                        // The listener is read when the phase ends; if it is null, the result is
                        // dropped.
                        if (finishListener != null) {
                            finishListener.onFinished(completed, mIntent);
                        }
                    }
                });
    }

    @Override
    public void fetchAd(final AdCallback adCallback) {

        ContentRequest request = new ContentRequest().buildAdRequest(SeNewsApplication.getAppContext());
        new BaseRequest(request, new JsonCallback() {
            @Override
            public void onResponse(Object result, int action) {
                super.onResponse(result, action);
                // JsonCallback parses the body into a JSONObject.
                JSONObject jsonResults = (JSONObject) result;
                if (jsonResults != null) {
                    try {
                        if (jsonResults.optJSONArray("url_infos") != null) {
                            // Only the first element is used; an empty array makes get(0) throw
                            // JSONException, which is caught and printed, so no callback fires.
                            JSONObject jsonInfo = (JSONObject) jsonResults.optJSONArray("url_infos").get(0);
                            if (jsonInfo != null) {
                                // Parsed with the COMMON parser, the current category name and 2
                                // as given; whatever parseItem returns, null included, is handed
                                // to the callback.
                                NewsItem newsItem = NewsParserRegistry.getInstance().parseItem(
                                        "COMMON", jsonInfo, CategoryManager2.getInstance().getCurrentName(),
                                        2);

                                adCallback.onAdLoaded(newsItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call netRequest, Exception e) {
                super.onError(netRequest, e);
            }
        }).sendAsyncAutoWithPolicy(1);

    }
}
