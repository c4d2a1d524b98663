/*
 * Receives push broadcasts and acts on them. It forwards control intents to PushService,
 * acknowledges payload clicks, posts notifications, and opens a URL or the app when a notification
 * is tapped. showNotification draws a notification.SHOW message, and its PendingIntent sends a
 * notification.CLICK broadcast back to this same receiver, so the two branches form one round
 * trip. The extras written into that PendingIntent (url, app_id, message_id, payload, title, text)
 * are the ones the CLICK branch reads. Nothing happens while Utils.isPushEnabled reports push as
 * off.
 */
package com.evrovan.udp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceReceiver extends BroadcastReceiver
{

    /**
     * 通过intent接收第三方传递过来的推送消息
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            if (context == null || intent == null)
            {
                return;
            }
            // This check covers every action, so turning push off stops forwarding, notifications
            // and click handling alike.
            if (!Utils.isPushEnabled(context))
            {
                return;
            }
            String action = intent.getAction();

            if ("com.evrovan.pushservice.action.METHOD".equals(action))
            {
                // The original intent is reused with its action and extras intact; only its target
                // is rewritten to this app's PushService.
                intent.setClass(context, PushService.class);
                context.startService(intent);
            }
            else if ("com.evrovan.pushservice.action.payload.CLICK".equals(action))
            {
                // A payload click only produces an acknowledgement carrying app_id and message_id;
                // no UI is opened here.
                Intent i = new Intent("com.evrovan.pushservice.action.payload.CLICK_ACK");
                i.putExtra("app_id", intent.getStringExtra("app_id"));
                i.putExtra("message_id", intent.getStringExtra("message_id"));
                // When Utils names a push host package, the ack goes to PushService inside that
                // package; with an empty or null name it goes to the PushService in this app.
                if (!TextUtils.isEmpty(Utils.getPushPackageName(context)))
                {
                    i.setClassName(Utils.getPushPackageName(context), PushService.class.getName());
                }
                else
                {
                    i.setClass(context, PushService.class);
                }
                context.startService(i);
            }
            else if ("com.evrovan.pushservice.action.notification.SHOW".equals(action))
            {
                // The display preference is read before any extra is touched, so when the setting
                // is off the message is dropped silently.
                boolean notiDisplay = PreferencesUtil.isNotiDisplay(context);
                if (!notiDisplay)
                {
                    return;
                }

                String messageId = intent.getStringExtra("message_id");
                String messageKey = intent.getStringExtra("message_key");
                String appId = intent.getStringExtra("app_id");
                String data = intent.getStringExtra("data");
                String payload = intent.getStringExtra("payload");
                showNotification(context, data, appId, messageId, payload, messageKey);
            }
            else if ("com.evrovan.pushservice.action.notification.CLICK".equals(action))
            {
                //应用id
                String appId = intent.getStringExtra("app_id");
                //消息id
                String messageId = intent.getStringExtra("message_id");
                //点击跳转到的url
                String url = intent.getStringExtra("url");
                String payload = intent.getStringExtra("payload");

                String title = intent.getStringExtra("title");
                String notiText = intent.getStringExtra("text");

                // The click is first rebroadcast, limited to this app's package, so the app's own
                // receiver gets payload, url, title and text before any activity is started below.
                Intent i = new Intent("com.evrovan.pushservice.action.message.CLICK");
                i.setPackage(context.getPackageName());
                i.putExtra("payload", payload);
                i.putExtra("url", url);
                i.putExtra("title", title);
                i.putExtra("text", notiText);
                // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12; without it a force-stopped app
                // would not receive the broadcast. setFlags replaces any flags already on the
                // intent.
                if (Build.VERSION.SDK_INT >= 12)
                {
                    i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                context.sendBroadcast(i);

                // The notification click is acknowledged the same way as a payload click, with the
                // same choice between the push host package and this app.
                Intent in = new Intent("com.evrovan.pushservice.action.notification.CLICK_ACK");
                in.putExtra("app_id", appId);
                in.putExtra("message_id", messageId);
                if (!TextUtils.isEmpty(Utils.getPushPackageName(context)))
                {
                    in.setClassName(Utils.getPushPackageName(context), PushService.class.getName());
                }
                else
                {
                    in.setClass(context, PushService.class);
                }
                context.startService(in);

                if (!TextUtils.isEmpty(url))
                {
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                    {
                        url = "http://" + url;
                    }
                    Intent startI = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The activity query guards startActivity: when nothing can handle the VIEW
                    // intent, the click ends quietly instead of throwing
                    // ActivityNotFoundException.
                    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(startI, 1);
                    if (null != list && list.size() > 0)
                    {
                        context.startActivity(startI);
                    }
                }
                else
                {
                    // With no url, the app is launched only if it has no receiver of its own for
                    // message.CLICK; the scan walks every registered receiver and stops at the
                    // first one from this package.
                    boolean hasReceiver = false;

                    Intent startI = new Intent("com.evrovan.pushservice.action.message.CLICK");
                    List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(startI, 0);
                    if (list != null && list.size() > 0)
                    {
                        for (ResolveInfo info : list)
                        {
                            String packageName = info.activityInfo.packageName;
                            if (context.getPackageName().equals(packageName))
                            {
                                hasReceiver = true;
                                break;
                            }
                        }
                    }

                    if (!hasReceiver)//未注册接收push消息点击的广播，自动启动应用
                    {
                        // getLaunchIntentForPackage returns null for a package without a launcher
                        // activity, and then nothing is opened.
                        Intent launchIntentForPackage = context.getPackageManager()
                                .getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
                        if (launchIntentForPackage != null)
                        {
                            context.startActivity(launchIntentForPackage);
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            // Any exception from the branches above is written both to the local log file and to
            // the upload log at level 0, and is not rethrown.
            LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, LogUtil.formatException(e)));
            LogUtil.appendUploadLog(context, LogUtil.prefixWithLevel(0, LogUtil.formatException(e)));
        }

    }

    /**
     * Builds and posts one notification from the JSON text in data. The message key sets the
     * notification id and the PendingIntent request code, and decides which earlier notification
     * is replaced. Any exception, such as data that is not valid JSON, is printed and the
     * notification is skipped.
     */
    private void showNotification(Context context, String data, String appId, String messageId, String payload,
                                 String messageKey)
    {
        if (context == null)
        {
            return;
        }
        try
        {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The intent is addressed to this receiver by class, so the tap comes back to the
            // notification.CLICK branch of onReceive.
            Intent intent = new Intent();
            intent.setAction("com.evrovan.pushservice.action.notification.CLICK");
            intent.setClassName(context.getPackageName(), PushServiceReceiver.class.getName());
            if (Build.VERSION.SDK_INT >= 12)
            {
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            // Every field is read through getJsonString, so an absent or JSON-null field becomes
            // an empty string. The "0" comparisons below therefore treat a missing ring, vibrate
            // or display as on, and a missing clearable as clearable.
            JSONObject jobj = new JSONObject(data);
            String title = getJsonString(jobj, "title");
            String text = getJsonString(jobj, "text");
            String url = getJsonString(jobj, "url");
            String logo = getJsonString(jobj, "logo");
            String ring = getJsonString(jobj, "ring");
            String vibrate = getJsonString(jobj, "vibrate");
            String clearable = getJsonString(jobj, "clearable");
            String display = getJsonString(jobj, "display");

            String sound = getJsonString(jobj, "sound");

            intent.putExtra("url", url);
            intent.putExtra("app_id", appId);
            intent.putExtra("message_id", messageId);
            intent.putExtra("clearable", clearable);
            intent.putExtra("payload", payload);
            //增加tilte和notiText
            intent.putExtra("title", title);
            intent.putExtra("text", text);

            String packageName = context.getPackageName();
            // For example, key "42" gives id 42, while an empty or null key keeps -1. A
            // non-numeric key makes parseInt throw, and the catch drops the whole notification.
            int messageKeyTmp = -1;
            if (!TextUtils.isEmpty(messageKey))
            {
                messageKeyTmp = Integer.parseInt(messageKey);
            }
            // A literal key of "-1" also lands here. In both cases a random id in [0,
            // Integer.MAX_VALUE) is used, so such messages replace one another only if two random
            // ids happen to match.
            if (messageKeyTmp == -1)
            {
                messageKeyTmp = (int) (Math.random() * Integer.MAX_VALUE);
            }
            //取消具有相同tag和Id的notification, 不区分packageName（若包名不同，tag也不同）
            notificationManager.cancel(packageName, messageKeyTmp);

            // Using the message key as the request code keeps the PendingIntents of different
            // notifications apart. FLAG_UPDATE_CURRENT lets a repeat of the same key overwrite the
            // stored extras with the newest ones.
            PendingIntent pintent = PendingIntent.getBroadcast(context, messageKeyTmp, intent,
                                                               PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification();
            //logo选用顺序：配置的手机本地的图片 -> 默认的图片
            int iconInt = context.getResources().getIdentifier("sg_push_default_big_icon", "drawable",
                                                               context.getPackageName());
            // The pattern matches any string that starts with one or more digits, such as "123" or
            // "12abc"; such logo or sound values are not looked up as resource names, while "bell"
            // would be.
            Pattern d_pattern = Pattern.compile("^(\\d+)(.*)");
            if (!TextUtils.isEmpty(logo) && !d_pattern.matcher(logo).matches())
            {
                // A named drawable in the application package replaces the default icon only when
                // getIdentifier finds it; it returns 0 when the name does not exist.
                int exist_icon = context.getResources().getIdentifier(logo, "drawable",
                                                                      context.getApplicationContext().getPackageName());
                if (exist_icon > 0)
                {
                    iconInt = exist_icon;
                }
            }

            notification.icon = iconInt;
            notification.defaults |= Notification.DEFAULT_LIGHTS;

            // When ring is "0" no sound is set. Otherwise a named raw resource becomes the sound,
            // as an android.resource URI built from the package and resource id, and a blank or
            // digit-leading sound falls back to the system default.
            if (!"0".equals(ring))
            {
                if (!TextUtils.isEmpty(sound))
                {
                    //铃声选用顺序： 服务器设置的其他铃声 -》系统默认的铃声
                    if (!d_pattern.matcher(sound).matches())
                    {
                        int existRaw = context.getResources().getIdentifier(sound, "raw",
                                                                            context.getApplicationContext()
                                                                                    .getPackageName());
                        Uri soundUri = Uri.parse("android.resource://"
                                + context.getApplicationContext().getPackageName() + "/" + existRaw);
                        if (soundUri != null)
                        {
                            notification.sound = soundUri;
                        }
                        else
                        {
                            notification.defaults |= Notification.DEFAULT_SOUND;
                        }
                    }
                    else
                    {//若服务器配置的是资源的id，则使用系统的默认铃声
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                }
                else
                {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }

            }
            if (!"0".equals(vibrate))
            {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            // A clearable value of "0" lets the notification survive "clear all" while it still
            // disappears when tapped. Any other value, including empty, gives a normal auto-cancel
            // notification.
            if ("0".equals(clearable))
            {
                notification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL);
            }
            else
            {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }

            // A display value of "0" posts nothing, but the cancel above has already removed any
            // notification with the same key.
            if (!"0".equals(display))
            {
                notification.setLatestEventInfo(context, title, text, pintent);
                notification.tickerText = title;
                notification.when = System.currentTimeMillis();
                // notify uses the package name as its tag, the same tag as the earlier cancel, so
                // both reach the same entry.
                notificationManager.notify(packageName, messageKeyTmp, notification);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the value under key as text, or an empty string when the object or key is null, the
     * key is absent, or its value is JSON null. Numbers and booleans come back through toString,
     * so a numeric 0 yields "0" just like the string "0".
     */
    private String getJsonString(JSONObject jsonObj, String key)
    {
        String result = "";
        if (null == jsonObj || null == key)
        {
            return result;
        }
        if (!jsonObj.isNull(key))
        {
            try
            {
                result = jsonObj.get(key).toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

}
