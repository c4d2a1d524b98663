/*
 * Turns an update-check response into an UpdateInfo and reports the outcome to an
 * UpdateCheckListener. parseNetworkResponse produces the UpdateInfo or null. onResponse casts its
 * argument back to UpdateInfo and passes it to notifyResult, which calls onNoUpdate for null and
 * onUpdateAvailable otherwise. Errors reaching onError go to onFailure. Each override calls the
 * ResponseCallback superclass before its own work.
 */
package com.evrovan.toptennews.net.update;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;

import com.evrovan.request.callback.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckRequest extends ResponseCallback {
    private UpdateCheckListener listener = null;

    public UpdateCheckRequest(UpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public Object parseNetworkResponse(Response response, Call call) throws Exception {
        return parseUpdateInfo(response, call);
    }

    /**
     * An update is reported only when "update" and "bandwidth" are both positive and app_url,
     * app_version, app_md5 and summary are all present. Otherwise, as with an empty body or
     * malformed JSON, the result is null and later counts as no update. For example,
     * {"update":1,"bandwidth":0} yields null.
     */
    public UpdateInfo parseUpdateInfo(Response response, Call call) throws Exception {
        super.parseNetworkResponse(response, call);
        String responseText = response.body().string();
        UpdateInfo updateInfo = null;
        if (!TextUtils.isEmpty(responseText)) {
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                int versionNumber = jsonObject.optInt("update", 0);
                int gamefCanUpdate = jsonObject.optInt("bandwidth", 0);
                if (versionNumber > 0 && gamefCanUpdate > 0) {
                    // The null default makes a missing key come back as null instead of an empty
                    // string, which the presence check below relies on.
                    String updateUrl = jsonObject.optString("app_url", null);
                    String appVersion = jsonObject.optString("app_version", null);
                    String updateMd5 = jsonObject.optString("app_md5", null);
                    String summary = jsonObject.optString("summary", null);
                    if (updateUrl != null && appVersion != null && updateMd5 != null
                            && summary != null) {
                        updateInfo = new UpdateInfo(updateUrl, appVersion, summary, updateMd5);
                    }
                }
            } catch (JSONException ex) {
            } catch (NullPointerException ex) {
            }
        }
        return updateInfo;
    }

    @Override
    public void onError(Call call, Exception ex) {
        super.onError(call, ex);
        if (listener != null) {
            listener.onFailure(ex);
        }
    }

    public void notifyResult(UpdateInfo updateInfo, int id) {
        super.onResponse(updateInfo, id);
        if (updateInfo == null) {
            listener.onNoUpdate();
        } else {
            listener.onUpdateAvailable(updateInfo);
        }
    }

    @Override
    public void onResponse(Object response, int id) {
        notifyResult((UpdateInfo) response, id);
    }

    public interface UpdateCheckListener {
        void onNoUpdate();

        void onUpdateAvailable(UpdateInfo updateInfo);

        void onFailure(Exception e);
    }
}
