/*
 * Builds the query strings for analytics pingbacks. Each string has a per-event part and a shared
 * part. The per-event part pairs this instance's PingbackArg definitions, by position, with values
 * given at call time, then adds any extra event parameters. The shared part is built by the static
 * buildCommonParams and describes the device, app, user, network and configuration. Before
 * assembling the per-event part, build reserves the names the shared part uses, so a clash with an
 * event argument fails immediately instead of repeating a key. No state is kept between calls
 * beyond the event type and its argument list.
 */
package com.evrovan.toptennews.base.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evrovan.toptennews.base.level.LevelManager;
import com.evrovan.toptennews.base.network.NetworkStatusStore;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.common.pingback.arg.PingbackArg;
import com.evrovan.toptennews.common.pingback.arg.PingbackParam;
import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.utils.BaseStationHelper;
import com.evrovan.toptennews.utils.DeviceIdentity;
import com.evrovan.toptennews.utils.RomDetector;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.StringUtils;
import com.evrovan.toptennews.utils.config.AppConfig;
import com.evrovan.toptennews.utils.config.ItemStore;
import com.evrovan.toptennews.utils.defake.DeviceInfo;
import com.evrovan.toptennews.utils.network.NetworkUtils;

import java.net.Proxy;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * In the shown code, pingbackId is read only to label error messages by its ordinal.
 */
public class PingbackIndex {
    /**
     * Argument definitions in the order that build expects its values: values[i] is formatted by
     * items[i].
     */
    public final PingbackArg[] items;
    public EventType pingbackId = null;

    public PingbackIndex(EventType pingbackId, PingbackArg... items) {
        this.pingbackId = pingbackId;
        this.items = items;
    }

    /**
     * Records key in allKeys and throws if it is already present. A null set disables the check,
     * so nothing is recorded or thrown.
     */
    void checkDuplicate(String key, Set<String> allKeys) {
        if (allKeys != null) {
            if (allKeys.contains(key)) {
                throw new NullPointerException("PingbackIndex: " + pingbackId.ordinal() + ": Pingback参数重复");
            } else {
                allKeys.add(key);
            }
        }
    }

    /**
     * Produces the per-event fragment with no leading or trailing &. Items come first in
     * declaration order, then each non-null event parameter in the SparseArray's index order. It
     * throws before building anything unless there is exactly one value per item.
     */
    public String build(Object[] values, SparseArray<PingbackParam> eventParams) {
        if (values.length != items.length) {
            throw new RuntimeException("PingbackIndex: " + pingbackId.ordinal() +
                    ":Pingback的Key和Value的个数必须相同");
        }
        // Seed the set with the shared-parameter names so that any item or event parameter reusing
        // one of them throws. These names are all distinct, so seeding itself never throws.
        Set<String> combinedParams = new HashSet<>();
        checkDuplicate("hid", combinedParams);
        checkDuplicate("cid", combinedParams);
        checkDuplicate("v", combinedParams);
        checkDuplicate("r", combinedParams);
        checkDuplicate("r1", combinedParams);
        checkDuplicate("ts", combinedParams);
        checkDuplicate("src", combinedParams);
        checkDuplicate("currentLabel", combinedParams);
        checkDuplicate("imei", combinedParams);
        checkDuplicate("sn", combinedParams);
        checkDuplicate("mn", combinedParams);
        checkDuplicate("pn", combinedParams);
        checkDuplicate("aid", combinedParams);
        checkDuplicate("pf", combinedParams);
        checkDuplicate("sv", combinedParams);
        checkDuplicate("cv", combinedParams);
        checkDuplicate("sr", combinedParams);
        checkDuplicate("ds", combinedParams);
        checkDuplicate("dsv", combinedParams);
        checkDuplicate("exp", combinedParams);
        checkDuplicate("tt_proxy", combinedParams);
        checkDuplicate("simu", combinedParams);
        checkDuplicate("pg", combinedParams);
        checkDuplicate("expn", combinedParams);
        checkDuplicate("logname", combinedParams);
        checkDuplicate("logid", combinedParams);
        // Each item appends its formatted value followed by &. With two items the builder holds
        // "first&second&" before the final trim.
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < items.length; ++i) {
            checkDuplicate(items[i].argName, combinedParams);
            params.append(items[i].toString(values[i])).append("&");
        }

        // Check and add Event Params
        if (eventParams != null) {
            for (int idx = 0; idx < eventParams.size(); ++idx) {
                PingbackParam param = eventParams.valueAt(idx);
                if (param != null) {
                    // The name is reserved before the text is checked, so an event parameter whose
                    // text turns out empty is skipped but can still cause a clash.
                    checkDuplicate(param.arg.argName, combinedParams);
                    String eventParam = param.toString();
                    if (!TextUtils.isEmpty(eventParam)) {
                        params.append(eventParam).append("&");
                    }
                }
            }
        }
        // Drops the trailing &. With no items and no usable event parameters the builder is empty,
        // and an empty string is returned without calling substring.
        return params.length() > 0 ? params.substring(0, params.length() - 1) : params.toString();
    }

    /**
     * Sends the literal wifi whenever the status store reports a connection. Only otherwise does
     * it send NetworkUtils' numeric type as a string.
     */
    private static String getNetworkType() {
        if (NetworkStatusStore.getInstance().isConnected()) {
            return "wifi";
        } else {
            return String.valueOf(NetworkUtils.getNetworkType(SeNewsApplication.getAppContext()));
        }
    }

    /**
     * Returns a fragment that already begins with &. It returns an empty string when there is no
     * location, when the location is flagged invalid, or when the lookup throws.
     */
    private static String getLocationParam() {
        String saveloc2 = "";
        try {
            LocationManager2.LocationInfo lc = LocationManager2.getInstance(SeNewsApplication.getAppContext()).getLocationInfo();
            if (lc == null) saveloc2 = "";
            else if (lc == null || !lc.valid) {
                saveloc2 = "";
            } else {
                // Coordinates are scaled by 100000 and truncated, so a latitude of 39.912345
                // becomes 3991234. loctype is 4 for GPS and 5 for any other type.
                saveloc2 = String.format(Locale.getDefault(),
                        "&loclat=%d&loclon=%d&loctype=%d", (long) (lc.latitude * 100000),
                        (long) (lc.longitude * 100000),
                        (byte) (lc.type == LocationManager2.LocationInfo.LocationType.GPS ? 4 : 5));
            }
        } catch (java.lang.Exception ex) {
            // location is optional, leave it out on failure
        }
        return saveloc2;
    }

    /**
     * Appends name=value& and returns the same builder for chaining. The value's toString is
     * URL-encoded as UTF-8. A null value still writes the key, so ("logid", null) adds logid=&.
     */
    public static StringBuilder appendParam(StringBuilder sb, String name, Object value) {
        String realValue = "";
        if (value != null) {
            realValue = StringUtils.urlEncode(value.toString(), "UTF-8");
        }
        return sb.append(name).append("=").append(realValue).append("&");
    }

    /**
     * Reads every value fresh on each call, so the result follows current configuration, login
     * state and device status. Most pairs go through appendParam. The location, base-station and
     * network fragments are appended as returned, and umid and xmid are formatted in without
     * encoding at the end.
     */
    public static String buildCommonParams() {
        Context context = SeNewsApplication.getAppContext().getApplicationContext();
        final String clientId = AppConfig.getInstance().getString(
                AppConfig.ConfigKey.Conf_Push_Client_ID);
        final String hashId = ScreenUtils.getHashId(context);
        String network = ScreenUtils.getNetworkParams(SeNewsApplication.getAppContext());
        String networkParam = !TextUtils.isEmpty(network) ? "&" + network : "";
        final int isSimulate = CloudConfig.getIntValue(CloudConfigKey.LAB_RES);
        final int dataSource = CloudConfig.getIntValue(CloudConfigKey.DataSource);
        String tt_proxy = "no";
        // When the proxy option is on, the value becomes host:port@TYPE, with the stored integer
        // selecting a Proxy.Type by ordinal (0 DIRECT, 1 HTTP, 2 SOCKS). For example, port 8080
        // with type 1 gives ...:8080@HTTP.
        if (ItemStore.getInstance().getBoolean(ItemStore.ItemKey.ToutiaoViaProxy)) {
            tt_proxy = String.format(Locale.getDefault(),
                    "%s:%d@%s", ItemStore.getInstance().getString(ItemStore.ItemKey.ToutiaoProxyAddr),
                    ItemStore.getInstance().getInt(ItemStore.ItemKey.ToutiaoProxyPort),
                    Proxy.Type.values()[ItemStore.getInstance().getInt(ItemStore.ItemKey.ToutiaoProxyType)].toString());
        }
        String logName = "", logId = "";
        // logname and logid stay empty strings when no passport user exists, so both keys are
        // still sent.
        PassportUser user = SogouPassport.getInstance().getUserInfo();
        if (user != null) {
            logName = user.getUniqueName();
            logId = user.getUserId();
        }

        String clientIdNew = AppConfig.getInstance().getString(
                AppConfig.ConfigKey.Conf_Push_XiaoMi_Id);

        String clientIdU = AppConfig.getInstance().getString(
                AppConfig.ConfigKey.Conf_Push_UMeng_Id);

        StringBuilder sb = new StringBuilder();
        appendParam(sb, "hid", hashId);
        appendParam(sb, "nhid", ScreenUtils.getHashId(context));
        appendParam(sb, "cid", clientId);
        appendParam(sb, "v", ScreenUtils.getVersionName(context));
        appendParam(sb, "r", ScreenUtils.getRParam());
        appendParam(sb, "r1", ScreenUtils.getR1Param());
        appendParam(sb, "src", "todayread");
        appendParam(sb, "imei", ScreenUtils.getImei(context));
        appendParam(sb, "sn", ScreenUtils.getSerialNumber());
        appendParam(sb, "mn", ScreenUtils.getManufacturer());
        appendParam(sb, "pn", ScreenUtils.getPhoneModel());
        appendParam(sb, "aid", ScreenUtils.getAndroidId(context));
        appendParam(sb, "nets", getNetworkType());
        appendParam(sb, "imsi", ScreenUtils.getImsi(context));
        appendParam(sb, "cpun", DeviceInfo.getCpuInfo());
        appendParam(sb, "memt", DeviceInfo.getTotalMemory(context));
        appendParam(sb, "board", DeviceInfo.getBoard());
        appendParam(sb,"refreshrb",CloudConfig.getBooleanValue(CloudConfigKey.REFRESH_BTN)?1:0);
        appendParam(sb,"btylevel", LevelManager.getLevel());
        appendParam(sb,"btytemp",LevelManager.getBaseLevel());
        appendParam(sb,"routermac", ScreenUtils.getRouterMac(context));
        appendParam(sb,"sigstrength", SeNewsApplication.getNetState());
        appendParam(sb, "pf", "android");
        appendParam(sb, "sv", Build.VERSION.RELEASE);
        appendParam(sb, "cv", System.getProperty("os.version"));
        appendParam(sb, "sr", String.format(Locale.getDefault(), "%d*%d",
                ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));
        appendParam(sb, "ds", dataSource);
        appendParam(sb, "dsv", 4);
        appendParam(sb, "exp", ItemStore.getInstance().getInt(ItemStore.ItemKey.ContentExpChannel));
        appendParam(sb, "tt_proxy", tt_proxy);
        appendParam(sb, "simu", isSimulate);
        appendParam(sb, "pg", CloudConfig.getIntValue(CloudConfigKey.PLAY_GROUP));
        appendParam(sb, "expn", CloudConfig.getStringValue(CloudConfigKey.GROUP_NAME));
        appendParam(sb, "logname", logName);
        appendParam(sb, "logid", logId);
        appendParam(sb, "processname", SeNewsApplication.getProcessName());
        appendParam(sb, "user_id", UserDataManager.getUserId());
        appendParam(sb, "mid", DeviceIdentity.getDeviceIdHash());
        appendParam(sb, "xid", DeviceIdentity.getXid());
        appendParam(sb, "ssn", ScreenUtils.getSimSerialNumber(SeNewsApplication.getAppContext()));
        appendParam(sb, "brand", ScreenUtils.getBrand());
        appendParam(sb, "dn", ScreenUtils.getDeviceName());
        appendParam(sb, "macaddr", ScreenUtils.getMacAddress());
        appendParam(sb, "cpunum", ScreenUtils.getCpuCount());
        appendParam(sb, "diskt", ScreenUtils.getTotalSpace());
        appendParam(sb, "diskrem", ScreenUtils.getAvailableSpace());
        appendParam(sb, "memrem", ScreenUtils.getAvailableMemory());
        appendParam(sb, "sysn", ScreenUtils.getSystemName());
        appendParam(sb, "aapi", ScreenUtils.getApiLevel());
        appendParam(sb, "tromn", RomDetector.getRom().toString());
        appendParam(sb, "tromv", RomDetector.getRom().getVersion());
        appendParam(sb, "root", ScreenUtils.isRooted() ? 1 : 0);
        appendParam(sb, "duid", AppConfig.getInstance().getString(AppConfig.ConfigKey.Config_Shumeng_Dev_Id));
        sb.append(getLocationParam());
        sb.append(BaseStationHelper.getBaseStationParams());
        sb.append("&");
        sb.append(networkParam);
        // Both ids are inserted with %s, so a null id appears as the text null.
        return sb.append(String.format(Locale.getDefault(),
                "&umid=%s&xmid=%s", clientIdU,
                clientIdNew)).toString();
    }

    /**
     * Delegates to the static builder, so the result does not depend on this instance's event or
     * items.
     */
    public String getCommonParams() {
        return buildCommonParams();
    }
}
