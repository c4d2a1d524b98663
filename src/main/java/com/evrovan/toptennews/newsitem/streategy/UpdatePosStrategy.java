/*
 * Builds the update-position row, showing how long ago the current channel was refreshed. A cloud
 * config value picks the layout in createView and, in bindView, whether the elapsed time is
 * hidden. The elapsed time comes from a JSON map in AppConfig keyed by channel name, compared with
 * the clock in seconds, and formatUpdateTime turns it into a minutes, hours or days string.
 */
package com.evrovan.toptennews.newsitem.streategy;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.channel.Channel;
import com.evrovan.toptennews.base.callback.ClickProvider;
import com.evrovan.toptennews.base.model.article.NewsItem;
import com.evrovan.toptennews.base.feed.WrapperType;
import com.evrovan.toptennews.category.CategoryManager2;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.ui.skin.SkinBinder;
import com.evrovan.toptennews.newsitem.holder.ItemViewHolder;
import com.evrovan.toptennews.newslist.NewsListAdapter;
import com.evrovan.toptennews.utils.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePosStrategy extends BaseItemStrategy {
    @Override
    public View createView(Activity activity, NewsItem item, WrapperType wrapperType, ClickProvider clickProvider) {
        Integer updatePos = CloudConfig.getIntValue(CloudConfigKey.UPDATE_POS_TYPE);
        int layoutId;
        // Value 0 selects the first layout; any other value, including 2, selects the second.
        if(updatePos.intValue() == 0){
             layoutId = R.layout.newslist_item_updatepos;
        }else {
             layoutId = R.layout.newslist_item_updatepos2;
        }
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        SkinBinder.applyTagStringTree(view);
        view.setOnClickListener((clickProvider == null ? null : clickProvider.getLikeClickListener()));
        return view;
    }

    @Override
    public ItemViewHolder createHolder() {
        // The row has no holder, and bindView does not call the base binding, so only views found
        // by id are touched.
        return null;
    }

    @Override
    public void bindView(View view, int position, NewsItem item, Channel channel, boolean showUrl, WrapperType wrapperType, ClickProvider clickProvider, NewsListAdapter.DataSource ds, Object... callerContexts) {
        Integer updatePos = CloudConfig.getIntValue(CloudConfigKey.UPDATE_POS_TYPE);
        // Value 2 hides the duration text and skips the timestamp lookup.
        if(updatePos.intValue() == 2){
            view.findViewById(R.id.tv_duration).setVisibility(View.GONE);
        }else {
            String channelMapTS = AppConfig.getInstance().getString(AppConfig.ConfigKey.Conf_News_LatestRefresh_Categoty_Timestamp);
            long lastRefreshTime = 0;
            if (!TextUtils.isEmpty(channelMapTS)) {
                try {
                    JSONObject channelMapTSJson = new JSONObject(channelMapTS);
                    // The value is read as seconds for the current channel; if that channel has no
                    // entry or the JSON cannot be parsed, lastRefreshTime stays 0.
                    lastRefreshTime = channelMapTSJson.getLong(CategoryManager2.getInstance().getCurrentName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            long now = System.currentTimeMillis() / 1000;
            // A zero timestamp gives duration 0, which formats as the short text.
            long duration = lastRefreshTime == 0 ? 0 : now - lastRefreshTime;
            TextView tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            tvDuration.setText(formatUpdateTime(view.getResources(), duration));
        }

    }

    private String formatUpdateTime(Resources resources, long duration) {
        String result;

        // Integer division truncates each unit. Example: 7500 seconds gives 125 minutes, which is
        // 60 or more and under a day, so 7500 / 3600 = 2 and the text uses "2小时"; 90000 seconds
        // gives "1天".
        if (duration < 60) {
            result = resources.getString(R.string.news_list_item_update_short);
        } else {
            long mins = duration / 60;
            String space_temp = "";
            if (mins < 60) {
                space_temp = mins + "分钟";
            } else if (duration < 60 * 60 * 24) {
                space_temp = duration / (60 * 60) + "小时";
            } else {
                space_temp = duration / (60 * 60 * 24) + "天";
            }
            result = String.format(resources.getString(R.string.news_list_item_update_long), space_temp);
        }

        return result;
    }
}
