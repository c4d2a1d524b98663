/*
 * Downloads the server's config JSON and spreads it over CloudConfig, domain settings, proxy
 * settings and dead-link rules, then returns the startup actions it lists. getActions drives
 * everything through fetchConfig, which runs the apply steps in a fixed order on one parsed
 * object; the requests return their bodies directly, so they block the calling thread.
 * applyDataSource confirms device and install IDs with a second request and may downgrade the data
 * source to Hotspot, which forces LAB_RES to 1000 after applyMainConfig has set it. The singleton
 * keeps no state of its own; all results land in shared stores.
 */
package com.evrovan.toptennews.cloudconfig;

import android.text.TextUtils;

import com.evrovan.toptennews.base.feed.DataSource;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.e.RuleStore;
import com.evrovan.toptennews.detail.wap.ToutiaoNormalWebActivity;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.net.newslist.ConfigRequest;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoClient;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoPrefs;
import com.evrovan.toptennews.net.toutiaobase.log.LogRequest;
import com.evrovan.toptennews.net.toutiaobase.log.LogSettingsRequest;
import com.evrovan.toptennews.action.Action;
import com.evrovan.toptennews.action.ActionParser;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.DeadLinkConfig;
import com.evrovan.toptennews.utils.config.ItemStore;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 云控相关：包括读取base config和main config
public class CloudConfigFetcher {
    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and the class loader makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static CloudConfigFetcher INSTANCE = new CloudConfigFetcher();
    }

    public static CloudConfigFetcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Never returns null: a failed request, a parse error or a config with no startup actions all
     * yield an empty list. Each call does a full fetch and reapplies every setting.
     */
    public List<Action> getActions() {
        List<Action> actions = new ArrayList<Action>();
        StartupActions result = fetchConfig();
        if (result != null && result.actions != null && !result.actions.isEmpty()) {
            actions.addAll(result.actions);
        }
        return actions;
    }

    private class StartupActions {
        private List<Action> actions;

        public StartupActions(List<Action> actions) {
            this.actions = actions;
        }
    }

    // 是否预加载邻居
    private void applyPreloadNeighbours(JSONObject json) {
        CloudConfig.loadFromJson(json, CloudConfigKey.PreloadNeighbours);
    }

    // 数据源
    private void applyDataSource(JSONObject json) {
        CloudConfig.loadFromJson(json, CloudConfigKey.DataSource);
        applyDeviceIds(json);
    }

    // 主动拉取，获得服务器最新的device id和install id
    private void applyDeviceIds(JSONObject json) {
        // The result is checked for null further down, and in that case it becomes Hotspot.
        DataSource oriSource = DataSource.fromValue(CloudConfig.getIntValue(CloudConfigKey.DataSource));
        DataSource dataSource = oriSource;

        // Only a Toutiao source needs the IDs. A server pair is used and persisted; without both
        // fields the saved pair is reused. Either ID being 0, or an empty response, switches to
        // Hotspot. Example: {"device_id":123,"install_id":0} saves both IDs, then falls to
        // Hotspot, sets LAB_RES to 1000 and skips the proxy and script steps.
        if (DataSource.isToutiao(dataSource)) {
            LogSettingsRequest request = new LogSettingsRequest.Builder(SeNewsApplication.getAppContext()).build();
            String response = request.requestSync(String.class);
            if (!TextUtils.isEmpty(response)) { // Request success
                try {
                    // A malformed response throws JSONException, which is swallowed and leaves
                    // dataSource at its original value, so no downgrade happens.
                    JSONObject jsonObject = new JSONObject(response);
                    boolean fromServer = false;
                    long device_id, install_id;
                    if (jsonObject.has("device_id") && jsonObject.has("install_id")) { // Get device id and install id from server
                        fromServer = true;

                        device_id = jsonObject.getLong("device_id");
                        install_id = jsonObject.getLong("install_id");
                    } else { // Get device id and install id from preference
                        device_id = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID);
                        install_id = ToutiaoPrefs.getInstance().getLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID);
                    }

                    if (fromServer) {
                        ToutiaoPrefs.getInstance().setLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Device_ID, device_id);
                        ToutiaoPrefs.getInstance().setLong(ToutiaoPrefs.ToutiaoPrefKey.Conf_Toutiao_Install_ID, install_id);
                    }

                    if (device_id == 0 || install_id == 0) {
                        dataSource = DataSource.Hotspot;
                    } else if (jsonObject.has("server_time")) {
                        long server_time = jsonObject.optLong("server_time");
                        LogRequest.setServerTime(server_time);
                    }
                } catch (JSONException e) {}
            } else { // Request fail
                dataSource = DataSource.Hotspot;
            }

            // LAB_RES is forced only on this downgrade path; the null-to-Hotspot case below does
            // not touch it.
            if (dataSource == DataSource.Hotspot) { // Get server data failed
                CloudConfig.setValue(CloudConfigKey.LAB_RES, 1000);
            }
        }

        if (dataSource == null) {
            dataSource = DataSource.Hotspot;
        }
        // The value is written back only when it changed. DataSource has no store, so the change
        // lasts only for the running process.
        if (dataSource != oriSource) {
            CloudConfig.setValue(CloudConfigKey.DataSource, dataSource.getValue());
        }

        // Re-checks the possibly downgraded source, so the proxy and the page script are applied
        // only while Toutiao stays in use.
        if (DataSource.isToutiao(dataSource)) {
            applyProxy(json);

            // Fetch the script used by the Toutiao web page
            BaseRequest jsScriptRequest = new BaseRequest(DomainConfig.getDomain(10) + "/script.js");
            String jsScript = jsScriptRequest.fetch(String.class, 1);
            // An empty result keeps whatever script was injected before.
            if (!TextUtils.isEmpty(jsScript)) {
                ToutiaoNormalWebActivity.injectedScript = jsScript;
            }
        }
    }

    /**
     * ToutiaoViaProxy is written even when no proxy list is present. Only the first "proxied"
     * entry is used, and only when addr is non-empty and port is positive; otherwise the saved
     * proxy stays as it was and the client is not reloaded.
     */
    private void applyProxy(JSONObject json) {
        if (json != null) {
            // Get tt proxy switch
            boolean ttProxy = json.optBoolean("tt_proxy", false);
            ItemStore.getInstance().setBoolean(ItemStore.ItemKey.ToutiaoViaProxy, ttProxy);

            // Get proxy info
            JSONArray proxied = json.optJSONArray("proxied");
            if (proxied != null && proxied.length() > 0) {
                JSONObject elem = proxied.optJSONObject(0);
                String type = "";
                int port = 0;
                String addr = "";
                boolean success = false;
                try {
                    addr = elem.getString("addr");
                    port = elem.getInt("port");
                    type = elem.optString("type");
                    if (!TextUtils.isEmpty(addr) && port > 0) {
                        success =  true;
                    }
                } catch (JSONException e) {}

                if (success) {
                    ItemStore.getInstance().setString(ItemStore.ItemKey.ToutiaoProxyAddr, addr);
                    ItemStore.getInstance().setInt(ItemStore.ItemKey.ToutiaoProxyPort, port);

                    // Any type other than exactly "socks" means HTTP. The type is persisted as the
                    // Proxy.Type ordinal, so readers must map it back with the same enum order.
                    Proxy.Type proxyType = Proxy.Type.HTTP;
                    if ("socks".equals(type)) {
                        proxyType = Proxy.Type.SOCKS;
                    }
                    ItemStore.getInstance().setInt(ItemStore.ItemKey.ToutiaoProxyType, proxyType.ordinal());

                    // Runs after all three proxy values are saved, so the reload sees the complete
                    // new setting.
                    ToutiaoClient.getInstance().reloadProxy();
                }
            }
        }
    }

    // 取宿主基本信息
    private void applyBaseConfig(JSONObject json) {
        DomainConfig.applyServerConfig(json);
    }

    // 播放控制
    private void applyPlayConfig(JSONObject json) throws JSONException {
        if (json != null) {
            CloudConfig.loadFromJson(json, CloudConfigKey.AUTO_PLAY);
            CloudConfig.loadFromJson(json, CloudConfigKey.PLAY_GROUP);
            CloudConfig.loadFromJson(json, CloudConfigKey.PLAY_IN_DETAIL);

            // 视频描述
            CloudConfig.loadFromJson(json, CloudConfigKey.SHOW_VIDEO_SOURCE);

            // 是否使用ijk播放器
            CloudConfig.loadFromJson(json, CloudConfigKey.USE_IJKPLAYER);
        }
    }

    private void applyDataUsageMode(JSONObject json) throws JSONException {
        // While this AppConfig flag is true, the server value is ignored and DATA_USAGE_MODE keeps
        // its current value.
        if (!AppConfig.getInstance().getBoolean(AppConfig.ConfigKey.Conf_Data_Usage_Mode_Changed)) {
            CloudConfig.loadFromJson(json, CloudConfigKey.DATA_USAGE_MODE);
        }
    }

    // 点一点刷新的时长
    private void applyRefreshTipDuration(JSONObject json) throws JSONException {
        if (json != null) {
            CloudConfig.loadFromJson(json, CloudConfigKey.REFRESH_TIP_DURATION);
        }
    }

    // 信息流静止顶部栏背景图的URL
    private void applyTopbarBgUrl(JSONObject json) throws JSONException {
        if (json != null) {
            CloudConfig.loadFromJson(json, CloudConfigKey.TOPBAR_BG_URL);
        }
    }

    // Share appid
    private void applyShareAppid(JSONObject json) throws JSONException {
        if (json != null) {
            CloudConfig.loadFromJson(json, CloudConfigKey.SHARE_APPID);
        }
    }

    // Share redirect uri
    private void applyShareRedirectUri(JSONObject json) throws JSONException {
        if (json != null) {
            CloudConfig.loadFromJson(json, CloudConfigKey.SHARE_REDIRECT_URI);
        }
    }

    // 是否显示点开红包提示
    private void applyRedPacketTip(JSONObject json) throws JSONException {
        if (json != null) {
            CloudConfig.loadFromJson(json, CloudConfigKey.SHOW_RED_PACKET_TIP);
        }
    }

    // 启动和顶部刷新间隔
    private void applyRefreshNewsListInterval(JSONObject json) throws JSONException {
        if (json != null) {
            CloudConfig.loadFromJson(json, CloudConfigKey.REFRESH_NEWS_LIST_INTERVAL);
        }
    }

    private void applyMainConfig(JSONObject json) throws JSONException {
        if (json != null) {
            // 临时变量配置号
            CloudConfig.loadFromJson(json, CloudConfigKey.LAB_RES);

            // 配置的名称
            CloudConfig.loadFromJson(json, CloudConfigKey.GROUP_NAME);

            // 刷新按钮
            CloudConfig.loadFromJson(json, CloudConfigKey.REFRESH_BTN);

            // 冷热启动间隔
            CloudConfig.loadFromJson(json, CloudConfigKey.REACTIVIE_INTERVAL);

            // 心跳使用protocol buffer还是json格式接口
            CloudConfig.loadFromJson(json, CloudConfigKey.HEART_BEAT_PB);

            // 心跳间隔
            CloudConfig.loadFromJson(json, CloudConfigKey.HEART_BEAT_INTERVAL);

            // 头条商业广告
            CloudConfig.loadFromJson(json, CloudConfigKey.TT_COMMERCIAL);

            // 插入快闪策略
            CloudConfig.loadFromJson(json, CloudConfigKey.UPDATE_POS_TYPE);

            // 相关资讯默认是否无图模式
            CloudConfig.loadFromJson(json, CloudConfigKey.RelativeNewNoPic);

            // 顶部通知的样式的策略
            CloudConfig.loadFromJson(json, CloudConfigKey.TopNotificationType);

            // 位于底部的视频搜索结果提示是否需要显示
            CloudConfig.loadFromJson(json, CloudConfigKey.ShowVideoTip);

            // 视频搜索结果提示的间隔时间
            CloudConfig.loadFromJson(json, CloudConfigKey.VideoTipInterval);

            // 检查通知的间隔
            CloudConfig.loadFromJson(json, CloudConfigKey.NotificationCheckInterval);
        }
    }

    /**
     * Returns null when there is no "startup" array or the array is empty, and drops entries that
     * ActionParser rejects. A "startup" value that is not an array, or an element that is not an
     * object, throws JSONException. fetchConfig then returns null even though every setting has
     * already been applied.
     */
    private List<Action> parseStartupActions(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        List<Action> actions = null;
        JSONArray startupActions = null;
        if (json.has("startup")) {
            startupActions = json.getJSONArray("startup");
        }

        if (startupActions != null) {
            int actionCount = startupActions.length();
            if (actionCount > 0) {
                actions = new ArrayList<Action>();
                for (int i = 0; i < actionCount; i++) {
                    JSONObject actionJson = startupActions.getJSONObject(i);
                    Action action = ActionParser.parse(actionJson);
                    if (action != null) {
                        actions.add(action);
                    }
                }
            }
        }
        return actions;
    }

    private void applyDeadLinks(JSONObject json) {
        // A present "deadlink" array replaces the live rules and is persisted as its JSON text. An
        // absent key clears both the live rules and the saved copy, so a config without it removes
        // earlier rules.
        if (json != null && json.has("deadlink")) {
            JSONArray rules = json.optJSONArray("deadlink");
            RuleStore.refresh(rules);
            DeadLinkConfig.getInstance().setString(DeadLinkConfig.DeadLinkKey.Conf_Dead_Link_Rule, rules.toString());
        } else {
            RuleStore.clear();
            DeadLinkConfig.getInstance().setString(DeadLinkConfig.DeadLinkKey.Conf_Dead_Link_Rule, "");
        }
    }

    // returns null when the request or the parsing fails
    private StartupActions fetchConfig() {
        String res = new ConfigRequest().url(DomainConfig.getConfigUrl()).configure().build().fetch(String.class, 3);
        // On an empty response only LAB_RES is reset; every other setting keeps its last value.
        if (res == null || TextUtils.isEmpty(res)) {
            // 配置文件请求失败，将主体云控配置重置
            CloudConfig.resetValue(CloudConfigKey.LAB_RES);
        } else {
            try {
                // Steps run in order on one object; an exception in any of them stops the rest and
                // returns null, while earlier steps stay applied. applyBaseConfig comes first,
                // before applyDataSource reads DomainConfig.getDomain for the script request.
                JSONObject json = new JSONObject(res);
                applyBaseConfig(json);
                applyPlayConfig(json);
                applyMainConfig(json);
                applyPreloadNeighbours(json);
                applyDataSource(json);
                applyDeadLinks(json);
                applyDataUsageMode(json);
                applyRefreshTipDuration(json);
                applyRefreshNewsListInterval(json);
                applyTopbarBgUrl(json);
                applyShareAppid(json);
                applyShareRedirectUri(json);
                applyRedPacketTip(json);
                return new StartupActions(parseStartupActions(json));
            } catch (Exception e) {
                // if json parse fails, just leave it
            }
        }
        return null;
    }
}
