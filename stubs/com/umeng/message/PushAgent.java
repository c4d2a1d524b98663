// Stand-in for the Umeng push SDK's PushAgent (the SDK and its servers are not available here).
// register gives the device a token of its own (a hash of the app's package and an id made once per
// installation and kept in preferences) and from then on takes pushed messages as broadcasts with
// action "<package>.umeng.MESSAGE" and the message JSON in the extra "body", handing each to the
// message handler.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler;
    private BroadcastReceiver receiver;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /** Counts the launches the push statistics are told of. */
    public void onAppStart() {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt("app_starts", prefs.getInt("app_starts", 0) + 1).apply();
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = prefs();
        String installationId = prefs.getString("installation_id", null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            prefs.edit().putString("installation_id", installationId).apply();
        }
        final String token;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest((context.getPackageName() + "/" + installationId).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            callback.onFailure("-1", e.toString());
            return;
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    String body = intent.getStringExtra("body");
                    if (messageHandler == null || body == null) {
                        return;
                    }
                    try {
                        messageHandler.handleMessage(c, new UMessage(new JSONObject(body)));
                    } catch (JSONException e) {
                        // A message that is not JSON is not a Umeng message; it is dropped.
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(context.getPackageName() + ".umeng.MESSAGE"),
                    Context.RECEIVER_NOT_EXPORTED);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }
}
