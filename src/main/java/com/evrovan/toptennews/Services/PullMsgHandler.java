package com.evrovan.toptennews.Services;

import android.text.TextUtils;

import com.evrovan.request.callback.StringCallback;
import com.evrovan.toptennews.common.log.Logger2;
import com.evrovan.toptennews.localdata.PushRecordStore;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.push.PushMsgData;
import com.evrovan.toptennews.push.PushStatistics;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a pull response on a background thread and posts the results as events to MsgPullService.
 * Fields persist on this instance, so each request needs a new handler.
 */
public class PullMsgHandler extends StringCallback {

    private String pushNews;
    private List<String> topNewsTitles;
    private int mIndex;

    @Override
    public void onResponseBackground(Object response, int id) {
        handleResponse((String)response, id);
    }

    public void handleResponse(String results, int requestID) {
        super.onResponseBackground(results, requestID);
        parsePullMessage(results);
    }

    private boolean parsePullMessage(String responseData) {
        boolean success = false;
        if(!TextUtils.isEmpty(responseData)) {
            try {
                JSONObject object = new JSONObject(responseData);
                // The stored int is used as an ordinal; a value outside the enum throws
                // ArrayIndexOutOfBoundsException, which this catch does not handle.
                PushStatistics.PushChannel channel = PushStatistics.PushChannel.values()[ItemStore.getInstance().getInt(ItemStore.ItemKey.PushChannel)];
                // Pulled pushes are skipped when MiPush is the active channel.
                if(object.has("push_news") && channel != PushStatistics.PushChannel.MiPush) {
                    pushNews = object.getString("push_news");
                    if (!TextUtils.isEmpty(pushNews)) {
                        try {
                            JSONObject pushNewsObject = new JSONObject(pushNews);
                            String pushUrl = pushNewsObject.optString("url_detail");
                            // A push whose detail url was already recorded is dropped; unparsable
                            // push_news is dropped too.
                            if (PushRecordStore.hasPushId(pushUrl)) {
                                pushNews = null;
                            }
                         } catch (JSONException e) {
                            pushNews = null;
                        }
                    }
                }

                if(object.has("top_news") && AppConfig.getInstance().getBoolean(AppConfig.ConfigKey.Conf_Top_Notify)) {
                    JSONArray array = object.getJSONArray("top_news");
                    for(int i = 0; i < array.length(); i++) {
                        String topNews = array.getString(i);
                        if(!TextUtils.isEmpty(topNews)) {
                            if(topNewsTitles == null) {
                                topNewsTitles = new ArrayList<String>();
                            }
                            topNewsTitles.add(topNews);
                            // Capped at ten titles to match the ten rank icons used by the
                            // notification.
                            if(topNewsTitles.size() >= 10) {
                                break;
                            }
                        }
                    }
                }

                if(object.has("window_new")) {
                    try {
                        JSONObject windowObject = object.getJSONObject("window_new");
                        String content = windowObject.getString("content");
                        long index = windowObject.getLong("index");
                        float ratio = (float) windowObject.optDouble("ratio", 1D);
                        String url = windowObject.getString("url");
                        String filter = windowObject.optString("filter");
                        boolean allowed = true;
                        String suffix = ScreenUtils.getDeviceSuffix(SeNewsApplication.getAppContext());
                        // The filter is a "|"-separated list of suffixes. The window is allowed
                        // only if the device suffix ends with one of them. An empty filter or an
                        // empty suffix allows it.
                        if(!TextUtils.isEmpty(filter) && !TextUtils.isEmpty(suffix)) {
                            String[] filters = filter.split("\\|");
                            if(filters != null) {
                                allowed = false;
                                for (String item : filters) {
                                    if (suffix.endsWith(item)) {
                                        allowed = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(allowed) {
                            PushMsgData newsData = PushMsgData.create(2, "", "", content);
                            // The index is remembered so the same window message is not shown
                            // twice. It is stored before the event is posted, so it counts as seen
                            // even if the popup never shows.
                            if(newsData != null && !TextUtils.isEmpty(url) && index != AppConfig.getInstance().getLong(AppConfig.ConfigKey.Conf_Last_Window_Msg_Index)) {
                                AppConfig.getInstance().setLong(AppConfig.ConfigKey.Conf_Last_Window_Msg_Index, index);
                                MsgPullService.WindowMsgEvent event = new MsgPullService.WindowMsgEvent(newsData, ratio, url);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }catch (JSONException e) {
                        //Ignore
                    }
                }
                // Not reached when a required field earlier throws; in that case mIndex keeps its
                // previous value.
                mIndex = object.optInt("top_index", 0);
                success = true;
            } catch (JSONException e) {
                // A top-level parse failure discards both outputs, so nothing is posted.
                topNewsTitles = null;
                pushNews = null;
            }
            if(!TextUtils.isEmpty(pushNews)) {
                //Only Handle One Message Each Time
                Logger2.debug("pullMsgDownloader", "Pulled Message : " + pushNews);

                MsgPullService.PushMsgEvent pushEvent = new MsgPullService.PushMsgEvent();
                pushEvent.payload = pushNews;
                EventBus.getDefault().post(pushEvent);
            }
            // The setting is checked again in case it changed while the request was running.
            if(topNewsTitles != null && !topNewsTitles.isEmpty() && AppConfig.getInstance().getBoolean(AppConfig.ConfigKey.Conf_Top_Notify)) {
                //Handle Top News
                MsgPullService.TopNewsEvent topEvent = new MsgPullService.TopNewsEvent();
                topEvent.titles = topNewsTitles;
                topEvent.mIndex = mIndex;
                EventBus.getDefault().post(topEvent);
            }
        }
        return success;
    }
}
