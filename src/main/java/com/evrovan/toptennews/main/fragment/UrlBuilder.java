/*
 * Builds and rewrites the query strings of in-app web page addresses. Every builder appends the
 * same block of user, device, app-version and channel parameters through Uri.Builder, which
 * percent-encodes each value and adds it after any query the input already has. The variants
 * differ only in the base address, an extra task_id, and whether a #fragment is set. Each method
 * catches any Throwable from the lookups and returns a fallback instead of throwing, so callers
 * get a string they can load. A null input that fails to parse comes back as null.
 */
package com.evrovan.toptennews.main.fragment;

import android.net.Uri;

import com.evrovan.toptennews.recycle.ApiConfig;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.passport.PassportUser;
import com.evrovan.toptennews.passport.SogouPassport;
import com.evrovan.toptennews.utils.DeviceIdentity;
import com.evrovan.toptennews.utils.ScreenUtils;

public class UrlBuilder {

    /**
     * Starts from the address configured under key 27 in DomainConfig and sets the given fragment
     * last. For example, buildWebUrl("income") yields that address, then the common query, then
     * #income. That is the pattern WebPageFragment checks for in onPageFinished.
     */
    public static String buildWebUrl(String fragment) {
        String url;
        try {
            // Any Throwable from one lookup, such as a null context, abandons the whole chain, so
            // a partly built address is never returned.
            url = Uri.parse(DomainConfig.getDomain(27))
                    .buildUpon()
                    .appendQueryParameter("user_id", UserDataManager.getUserId())
                    .appendQueryParameter("invite_code", UserDataManager.getInviteCode())
                    .appendQueryParameter("random_str", ScreenUtils.getUUID())
                    .appendQueryParameter("h", ScreenUtils.getHid(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("imei", ScreenUtils.getImei(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("aid", ScreenUtils.getAndroidId(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("v", ScreenUtils.getVersionName(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("r", ScreenUtils.getOriginalChannel())
                    .appendQueryParameter("r1", ScreenUtils.getChannel())
                    .appendQueryParameter("sn", ScreenUtils.getSerialNumber())
                    .appendQueryParameter("pn", ScreenUtils.getPhoneModel())
                    .appendQueryParameter("sys", "android")
                    .appendQueryParameter("pf", "android")
                    .appendQueryParameter("simplejson", "1")
                    .appendQueryParameter("pkg", SeNewsApplication.getAppContext().getPackageName())
                    .appendQueryParameter("phone", "1")
                    .appendQueryParameter("appid", "7748")
                    .appendQueryParameter("api", ApiConfig.MIN_LOAD_PAGES + "")
                    .fragment(fragment)
                    .build()
                    .toString();
        } catch (Throwable e) {
            // The fallback is the bare configured address with no parameters and no fragment.
            url = DomainConfig.getDomain(27);
        }
        return url;
    }

    /**
     * Same parameter block and fragment handling as buildWebUrl, but on a fixed task-page address
     * instead of a configured domain.
     */
    public static String buildTaskPageUrl(String fragment) {
        // Preset to the bare address, so when the chain below throws, the empty catch leaves this
        // value to be returned.
        String url = "https://sa.evrovan.com/weball/page/yk/task";
        try {
            url = Uri.parse("https://sa.evrovan.com/weball/page/yk/task")
                    .buildUpon()
                    .appendQueryParameter("user_id", UserDataManager.getUserId())
                    .appendQueryParameter("invite_code", UserDataManager.getInviteCode())
                    .appendQueryParameter("random_str", ScreenUtils.getUUID())
                    .appendQueryParameter("h", ScreenUtils.getHid(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("imei", ScreenUtils.getImei(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("aid", ScreenUtils.getAndroidId(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("v", ScreenUtils.getVersionName(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("r", ScreenUtils.getOriginalChannel())
                    .appendQueryParameter("r1", ScreenUtils.getChannel())
                    .appendQueryParameter("sn", ScreenUtils.getSerialNumber())
                    .appendQueryParameter("pn", ScreenUtils.getPhoneModel())
                    .appendQueryParameter("sys", "android")
                    .appendQueryParameter("pf", "android")
                    .appendQueryParameter("simplejson", "1")
                    .appendQueryParameter("pkg", SeNewsApplication.getAppContext().getPackageName())
                    .appendQueryParameter("phone", "1")
                    .appendQueryParameter("appid", "7748")
                    .appendQueryParameter("api", ApiConfig.MIN_LOAD_PAGES + "")
                    .fragment(fragment)
                    .build()
                    .toString();
        } catch (Throwable e) {
        }
        return url;
    }

    /**
     * Adds task_id between invite_code and random_str; otherwise the block matches
     * appendCommonParams. The input is returned unchanged if any lookup throws, and a null url
     * comes back as null.
     */
    public static String appendTaskParams(String url, String taskid) {
        try {
            url = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("user_id", UserDataManager.getUserId())
                    .appendQueryParameter("invite_code", UserDataManager.getInviteCode())
                    .appendQueryParameter("task_id", taskid)
                    .appendQueryParameter("random_str", ScreenUtils.getUUID())
                    .appendQueryParameter("h", ScreenUtils.getHid(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("imei", ScreenUtils.getImei(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("aid", ScreenUtils.getAndroidId(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("v", ScreenUtils.getVersionName(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("r", ScreenUtils.getOriginalChannel())
                    .appendQueryParameter("r1", ScreenUtils.getChannel())
                    .appendQueryParameter("sn", ScreenUtils.getSerialNumber())
                    .appendQueryParameter("pn", ScreenUtils.getPhoneModel())
                    .appendQueryParameter("sys", "android")
                    .appendQueryParameter("pf", "android")
                    .appendQueryParameter("simplejson", "1")
                    .appendQueryParameter("pkg", SeNewsApplication.getAppContext().getPackageName())
                    .appendQueryParameter("phone", "1")
                    .appendQueryParameter("appid", "7748")
                    .appendQueryParameter("api", ApiConfig.MIN_LOAD_PAGES + "")
                    .build()
                    .toString();
        } catch (Throwable e) {
        }
        return url;
    }

    /**
     * Appends the common block to an arbitrary address and leaves any fragment on it in place.
     * Existing keys are kept and not replaced, so an input ending in "?a=1" keeps a=1 first with
     * &user_id=... and the rest after it. Calling this twice on the same address sends every key
     * twice.
     */
    public static String appendCommonParams(String url) {
        try {
            url = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("user_id", UserDataManager.getUserId())
                    .appendQueryParameter("invite_code", UserDataManager.getInviteCode())
                    .appendQueryParameter("random_str", ScreenUtils.getUUID())
                    .appendQueryParameter("h", ScreenUtils.getHid(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("imei", ScreenUtils.getImei(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("aid", ScreenUtils.getAndroidId(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("v", ScreenUtils.getVersionName(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("r", ScreenUtils.getOriginalChannel())
                    .appendQueryParameter("r1", ScreenUtils.getChannel())
                    .appendQueryParameter("sn", ScreenUtils.getSerialNumber())
                    .appendQueryParameter("pn", ScreenUtils.getPhoneModel())
                    .appendQueryParameter("sys", "android")
                    .appendQueryParameter("pf", "android")
                    .appendQueryParameter("simplejson", "1")
                    .appendQueryParameter("pkg", SeNewsApplication.getAppContext().getPackageName())
                    .appendQueryParameter("phone", "1")
                    .appendQueryParameter("appid", "7748")
                    .appendQueryParameter("api", ApiConfig.MIN_LOAD_PAGES + "")
                    .build()
                    .toString();
        } catch (Throwable e) {
        }
        return url;
    }

    /**
     * Swaps the user_id value in an address for the current user's id by plain text replacement of
     * "user_id=<old>" with "user_id=<new>". This rewrites every occurrence of that exact text, not
     * just the query parameter. Example: "...?user_id=5&x=1" with current id 9 becomes
     * "...?user_id=9&x=1".
     */
    public static String replaceUserId(String url) {
        try {
            // The contains test is only a cheap pre-check. A null url throws here and is returned
            // as null by the catch.
            if (url.contains("user_id")) {
                Uri uri = Uri.parse(url);
                String usrid = uri.getQueryParameter("user_id");
                // With no decoded value, the replacement target becomes "user_id=" itself. So
                // "?user_id=&x=1" turns into "?user_id=9&x=1" for current id 9.
                if (usrid == null) {
                    usrid = "";
                }
                url = url.replace("user_id=" + usrid, "user_id=" + UserDataManager.getUserId());
            }
        } catch (Throwable e) {
        }
        return url;
    }

    /**
     * Appends a separate set of statistics parameters instead of the common block. logid stays
     * empty when the passport singleton has no logged-in user, so the key is still sent, just
     * blank.
     */
    public static String appendStatParams(String url) {
        try {

            PassportUser mLoginUser = SogouPassport.getInstance().getUserInfo();
            String logid = "";
            if (mLoginUser != null) {
                logid = mLoginUser.getUserId();
            }
            // os comes from the JVM system property os.version rather than from ScreenUtils. hid
            // is the same ScreenUtils.getHid value that the other builders send as h.
            url = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("channel", ScreenUtils.getChannel())
                    .appendQueryParameter("version", ScreenUtils.getVersionName(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("product", ScreenUtils.getPhoneModel())
                    .appendQueryParameter("logid", logid)
                    .appendQueryParameter("os", System.getProperty("os.version"))
                    .appendQueryParameter("manufacturer", ScreenUtils.getManufacturer())
                    .appendQueryParameter("src", "todayread")
                    .appendQueryParameter("xid", DeviceIdentity.getXid())
                    .appendQueryParameter("mid", DeviceIdentity.getDeviceIdHash())
                    .appendQueryParameter("hid", ScreenUtils.getHid(SeNewsApplication.getAppContext()))
                    .build()
                    .toString();
        } catch (Throwable e) {
        }
        return url;
    }


    /**
     * Matches appendCommonParams but also sets the given fragment. Uri.Builder.fragment overwrites
     * any fragment the input already had, so "page#old" with fragment "new" ends in "#new".
     */
    public static String appendCommonParamsWithFragment(String url, String fragment) {
        try {
            url = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("user_id", UserDataManager.getUserId())
                    .appendQueryParameter("invite_code", UserDataManager.getInviteCode())
                    .appendQueryParameter("random_str", ScreenUtils.getUUID())
                    .appendQueryParameter("h", ScreenUtils.getHid(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("imei", ScreenUtils.getImei(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("aid", ScreenUtils.getAndroidId(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("v", ScreenUtils.getVersionName(SeNewsApplication.getAppContext()))
                    .appendQueryParameter("r", ScreenUtils.getOriginalChannel())
                    .appendQueryParameter("r1", ScreenUtils.getChannel())
                    .appendQueryParameter("sn", ScreenUtils.getSerialNumber())
                    .appendQueryParameter("pn", ScreenUtils.getPhoneModel())
                    .appendQueryParameter("sys", "android")
                    .appendQueryParameter("pf", "android")
                    .appendQueryParameter("simplejson", "1")
                    .appendQueryParameter("pkg", SeNewsApplication.getAppContext().getPackageName())
                    .appendQueryParameter("phone", "1")
                    .appendQueryParameter("appid", "7748")
                    .appendQueryParameter("api", ApiConfig.MIN_LOAD_PAGES + "")
                    .fragment(fragment)
                    .build()
                    .toString();
        } catch (Throwable e) {
        }
        return url;
    }
}
