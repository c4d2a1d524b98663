// Stand-in for Shuzilm's device-fingerprint SDK (cn.shuzilm.core.Main; the SDK and its servers are
// not available here). init computes the device's fingerprint from the key, the app, the build and
// an id made once per installation, and keeps it in preferences.
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.MessageDigest;
import java.util.UUID;

public class Main {

    public static void init(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("shuzilm", Context.MODE_PRIVATE);
        String installationId = prefs.getString("installation_id", null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((key + "|" + context.getPackageName() + "|" + Build.FINGERPRINT + "|"
                    + installationId).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            prefs.edit().putString("installation_id", installationId).putString("fingerprint", hex.toString()).apply();
        } catch (Exception e) {
            // Without a digest no fingerprint is made; the app goes on without one.
        }
    }
}
