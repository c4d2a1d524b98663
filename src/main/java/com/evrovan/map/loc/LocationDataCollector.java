/*
 * Uploads queued location records from files in Config.dataDir. Each file is read line by line,
 * and every line is decoded or parsed as JSON. The records are wrapped with device and app details
 * into one JSON payload per file, encrypted with text from a bundled resource, and posted as a GBK
 * form to Config.uploadUrl. A file is deleted only after its post goes through. The enabled and
 * sending flags are shared with CollectTask and keep at most one pass in flight.
 */
package com.evrovan.map.loc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocationDataCollector extends LocatorBase {
    private String versionName;
    /**
     * True from the moment setEnabled schedules a CollectTask until that task's finally block
     * clears it.
     */
    boolean sending;
    boolean enabled;
    private String version;
    private String packageName;
    
    public LocationDataCollector(final AppEnv env) {
        super(env);
        this.enabled = false;
        this.sending = false;
        this.version = "2.0";
        try {
            final Context context = env.getContext();
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionName = packageInfo.versionName;
            this.packageName = packageInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException ex) {}
    }
    
    public final void setEnabled(final boolean v) {
        this.enabled = v;
        // Schedules a pass only when none is running; calling again while sending is true just
        // updates enabled.
        if (this.enabled && !this.sending) {
            this.sending = true;
            this.execute(new CollectTask(this));
        }
    }
    
    final void uploadPending() {
        final List<File> pendingFiles = HttpUtils.listFiles(new File(Config.dataDir));
        if (pendingFiles != null && pendingFiles.size() > 0) {
            int n2 = 0;
            for (final File file : pendingFiles) {
                // Example: with six pending files that all build payloads, four are sent and two
                // wait for a later pass. Files with no payload do not count toward the four.
                if (n2 >= 4) {
                    break;
                }
                final String buildPayload = this.buildPayload(file);
                if (buildPayload != null) {
                    try {
                        final boolean sendPayload = this.sendPayload(buildPayload);
                        if (sendPayload) {
                            // A file is deleted only when sendPayload reports success; on failure
                            // it stays on disk and is tried again in a later pass.
                            HttpUtils.deleteFile(file);
                        }
                        // The counter advances once per attempted send, whether or not it
                        // succeeded.
                        LocLog.log(3, "collecter", sendPayload + ", " + ++n2);
                    }
                    catch (Exception ex) {}
                }
            }
        }
    }
    
    private String buildPayload(final File file) {
        String s = null;
        final List<String> lines = HttpUtils.readLines(file);
        if (lines != null && lines.size() != 0) {
            final JSONArray jsonArray = new JSONArray();
            for (final String line : lines) {
                JSONObject jsonObject;
                try {
                    // Each line is tried first as decoded text, then as plain JSON. If both parses
                    // fail, null is put in its place, so array positions still match line
                    // positions.
                    final String decodeText = HttpUtils.decodeText(line);
                    if (decodeText != null) {
                        jsonObject = new JSONObject(decodeText);
                    }
                    else {
                        jsonObject = new JSONObject(line);
                    }
                }
                catch (Exception ex) {
                    try {
                        jsonObject = new JSONObject(line);
                    }
                    catch (JSONException ex2) {
                        jsonObject = null;
                    }
                }
                jsonArray.put(jsonObject);
            }
            // Example of the result:
            // {"map_locationData":{"data":[...],"deviceId":...,"os":"android-28",...}} on API
            // level 28. Manufacturer and model come from Build.
            if (jsonArray.length() != 0) {
                final JSONObject jsonObject2 = new JSONObject();
                LocationUtils.putJson(jsonObject2, "data", jsonArray);
                LocationUtils.putJson(jsonObject2, "deviceId", LocationUtils.getDeviceId(this.getContext()));
                LocationUtils.putJson(jsonObject2, "manufacturer", Build.MANUFACTURER);
                LocationUtils.putJson(jsonObject2, "platform", Build.MODEL);
                LocationUtils.putJson(jsonObject2, "os", "android-" + Build.VERSION.SDK_INT);
                LocationUtils.putJson(jsonObject2, "version", this.version);
                LocationUtils.putJson(jsonObject2, "versionName", this.versionName);
                LocationUtils.putJson(jsonObject2, "packageName", this.packageName);
                final JSONObject jsonObject3 = new JSONObject();
                LocationUtils.putJson(jsonObject3, "map_locationData", jsonObject2);
                s = jsonObject3.toString();
            }
            return s;
        }
        // Returns null when the file is unreadable or empty, and uploadPending then skips it.
        return s;
    }
    
    // Reads the bundled key resource used to encrypt the upload.
    private String readResourceText() {
        String s = "";
        try {
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("sogouaes")));
            String s2 = "";
            while (true) {
                // s is updated before each read, so if reading throws, the method returns the
                // lines joined so far. If the resource cannot be opened, it returns an empty
                // string.
                s = s2;
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                s2 = new StringBuilder(String.valueOf(s2)).append(line).toString();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return s;
    }
    
    private boolean sendPayload(final String s) {
        boolean booleanValue = false;
        if (s != null) {
            LocLog.log(4, "SendData", "send data:" + s.length());
            try {
                // The key text is read again on every send.
                final String a = DataEncryptor.encrypt(this.readResourceText(), s);
                final ArrayList<BasicNameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("info", a));
                list.add(new BasicNameValuePair("pd", "1"));
                list.add(new BasicNameValuePair("pv", "2"));
                // The form is encoded as GBK and holds the encrypted payload under info plus the
                // fixed pd and pv fields.
                final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "GBK");
                try {
                    entity.setContentType("application/x-www-form-urlencoded");
                    HttpUtils.sendRequest(Config.uploadUrl, entity);
                    // Success means only that sendRequest returned without throwing; the response
                    // is not checked here.
                    booleanValue = true;
                }
                catch (Exception ex) {
                    LocLog.log(4, "SendData", "httpPost data exception:" + ex);
                    booleanValue = false;
                }
                LocLog.log(3, "SendData", "####################################");
                LocLog.log(3, "SendData", "doSendData,ordata:" + s.length());
                LocLog.log(3, "SendData", "####################################");
                LocLog.log(3, "SendData", "doSendData,encrypteddata:" + a.length());
                LocLog.log(3, "SendData", "####################################");
                LocLog.log(4, "SendData", "send data backStr:" + booleanValue);
            }
            catch (Throwable t) {
                LocLog.log(4, "SendData", "send data exception:" + t);
                booleanValue = false;
            }
        }
        return booleanValue;
    }
}
