/*
 * Runs as an unbound service that takes push events as start intents and passes them on to the
 * app. dispatchIntent sends each action to its handler. Notification display goes to
 * SGNotificationManager, clicks and payloads become message.CLICK and message.RECEIVE intents,
 * bind results store the client id, and connection state is rebroadcast. Each of these intents
 * goes through sendPushIntent, which tries the app's <package>.push.PushReceiveService first and
 * falls back to a broadcast.
 */
package com.evrovan.udp.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrovan.udp.push.db.MessageIdManager;
import com.evrovan.udp.push.notification.SGNotificationManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送内部服务
 * 
 */
public class SGPushMessageService extends Service {

	/**
	 * Returning null means the service cannot be bound; it only works through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start intent is fully handled by dispatchIntent before the default start mode from
		// Service is returned.
		dispatchIntent(this, intent);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 分发intent
	 * 
	 * @param context
	 * @param intent
	 */
	private void dispatchIntent(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		try {

			// When push is disabled, the service stops itself and drops the intent that started
			// it.
			if (!Utils.isPushEnabled(context)) {
				stopSelf();
				return;
			}
			String act = intent.getAction();
			//处理通知条展示
			if ("com.evrovan.pushservice.action.notification.SHOW".equals(act)) {
				handleNotificationShow(context, intent);
				// 通知条点击
			} else if ("com.evrovan.pushservice.action.notification.CLICK".equals(act)) {
				handleCommonMessageClick(context, intent);
				// 透传消息到达数据处理
			} else if ("com.evrovan.pushservice.action.message.RECEIVE".equals(act)) {
				handlePayloadMessage(context, intent);
			} else if ("com.evrovan.pushservice.action.bind.RECEIVE".equals(act)) {
				handlePushBind(context, intent);
				//获取长链接连接状态
			} else if ("com.evrovan.pushservice.action.pushstate.conn".equals(act)) {
				sendPushState(context, true);
			}else if ("com.evrovan.pushservice.action.pushstate.unconn".equals(act)) {
				sendPushState(context, false);
			}
			
		} catch (Exception e) {
			// Exceptions from any handler end here and are only printed, for example from a
			// missing extras bundle or a message key that is not a number.
			e.printStackTrace();
		}

	}

	/**
	 * 发送推送长链接状态
	 * @param context
	 * @param isConn
	 */
	private void sendPushState(Context context,boolean isConn) {
		if(context == null){
			return;
		}		
		// The state intent carries no package, so it goes as a plain broadcast to every receiver
		// for that action rather than through sendPushIntent.
		Intent data = new Intent();
		if(isConn){
			data.setAction("com.evrovan.pushservice.action.pushstate.conn");
		}else{
			data.setAction("com.evrovan.pushservice.action.pushstate.unconn");
		}		
		if (Build.VERSION.SDK_INT >= 12) {
			data.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		context.sendBroadcast(data);
	}

	/**
	 * 推送初始化消息回调
	 * 
	 * @param context
	 * @param intent
	 */
	private void handlePushBind(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealPushBind()-tag1"));

		// The SDK version string and the priority from PushSDKUtil are saved first, so they are
		// stored even if reading the extras below throws.
		PreferencesUtil.setSdkVersion(context, "3.9");
		PreferencesUtil.setPriority(context, PushSDKUtil.getPriority(context));

		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealPushBind()-tag2"));

		//根据短链接消息，拿到clinetid,并且发送给第三方
		Bundle extras = intent.getExtras();
		// The client id from the bind result is saved before it is passed on, so it is kept even
		// when the app has no listener.
		String clientId = extras.getString("clientid");
		PreferencesUtil.setClientIdWithEditor(context, clientId);
		String msg = extras.getString("msg");
		Intent data = new Intent("com.evrovan.pushservice.action.bind.RECEIVE");
		
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealPushBind()-tag3"));
		// Setting this app as the target package makes sendPushIntent try its PushReceiveService
		// first.
		data.setPackage(context.getPackageName());
		data.putExtra("clientid", clientId);
		data.putExtra("msg", msg);
		
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealPushBind()-tag4"));
		if (Build.VERSION.SDK_INT >= 12) {
			LogUtil.logToFile(
					this,
					LogUtil.prefixWithLevel(2,
							"SGPushMessageService.dealPushBind()-tag5"));
			data.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealPushBind()-tag6"));
		sendPushIntent(context, data);

	}

	/**
	 * 处理透传消息
	 * 
	 * @param context
	 * @param intent
	 */
	private void handlePayloadMessage(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealPayloadMsgReceive()-tag1"));
		//收到推送消息，发送给第三方
		Bundle extras = intent.getExtras();
		String payload = extras.getString("payload");
		String messageId = extras.getString("message_id");
		String sendTimes = extras.getString("send_times");
		// The payload is passed on only when MessageIdManager's check on message_id and send_times
		// returns true; otherwise the message is dropped with no further log entry.
		if (MessageIdManager.getInstance(this).checkMessageId(messageId,
				sendTimes)) {
			String appId = extras.getString("app_id");
			Intent data = new Intent("com.evrovan.pushservice.action.message.RECEIVE");
			LogUtil.logToFile(
					this,
					LogUtil.prefixWithLevel(2,
							"SGPushMessageService.dealPayloadMsgReceive()-tag2"));
			data.setPackage(context.getPackageName());
			data.putExtra("payload", payload);
			data.putExtra("app_id", appId);
			data.putExtra("message_id", messageId);
			LogUtil.logToFile(
					this,
					LogUtil.prefixWithLevel(2,
							"SGPushMessageService.dealPayloadMsgReceive()-tag3"));
			if (android.os.Build.VERSION.SDK_INT >= 12) {
				LogUtil.logToFile(
						this,
						LogUtil.prefixWithLevel(2,
								"SGPushMessageService.dealPayloadMsgReceive()-tag4"));
				data.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			LogUtil.logToFile(
					this,
					LogUtil.prefixWithLevel(2,
							"SGPushMessageService.dealPayloadMsgReceive()-tag5"));
			sendPushIntent(context, data);
			LogUtil.logToFile(
					this,
					LogUtil.prefixWithLevel(2,
							"SGPushMessageService.dealPayloadMsgReceive()-tag6"));
		}
	}

	/**
	 * 处理通知条展示
	 * 
	 * @param context
	 */
	private void handleNotificationShow(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		// The display preference is the only filter here; SGNotificationManager gets init with
		// this intent and then showNotification, in that order, on the same instance.
		if (!PreferencesUtil.isNotiDisplay(context)) {
			return;
		}
		SGNotificationManager.getInstance().init(context, intent);
		SGNotificationManager.getInstance().showNotification();
	}

	/**
	 * 通知条点击
	 * 
	 * @param context
	 * @param intent
	 */
	private void handleCommonMessageClick(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag1"));

		String appId = intent.getStringExtra("app_id");
		String messageId = intent.getStringExtra("message_id");
		String messageKey = intent.getStringExtra("message_key");
		String url = intent.getStringExtra("url");
		String payload = intent.getStringExtra("payload");
		String title = intent.getStringExtra("title");
		String notiText = intent.getStringExtra("text");
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag2"));
		//发送给开发者具体的消息内容
		Intent data = new Intent("com.evrovan.pushservice.action.message.CLICK");
		data.setPackage(context.getPackageName());
		data.putExtra("payload", payload);
		data.putExtra("url", url);
		data.putExtra("title", title);
		data.putExtra("text", notiText);
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag3"));
		if (Build.VERSION.SDK_INT >= 12) {
			LogUtil.logToFile(
					this,
					LogUtil.prefixWithLevel(2,
							"SGPushMessageService.dealCommonMsgClick()-tag4"));
			data.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag5"));
		sendPushIntent(context, data);
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag6"));

		// One ack intent is reused. setComponent points it at PushService in each package from
		// Utils.getPushPackageNames, so every push host gets app_id and message_id. A null list
		// sends no ack.
		Intent in = new Intent("com.evrovan.pushservice.action.notification.CLICK_ACK");
		in.putExtra("app_id", appId);
		in.putExtra("message_id", messageId);
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag7"));
		// 发送到服务端
		ArrayList<String> list = Utils.getPushPackageNames(context);
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag8"));
		if (list != null) {
			LogUtil.logToFile(
					this,
					LogUtil.prefixWithLevel(2,
							"SGPushMessageService.dealCommonMsgClick()-tag9"));
			//将ACK回传到所有安装了推送服务的app上
			for (int i = 0; i < list.size(); i++) {
				LogUtil.logToFile(
						this,
						LogUtil.prefixWithLevel(2,
								"SGPushMessageService.dealCommonMsgClick()-tag10"));
				in.setComponent(new ComponentName(list.get(i),
						PushService.class.getName()));
				context.startService(in);
			}
			LogUtil.logToFile(
					this,
					LogUtil.prefixWithLevel(2,
							"SGPushMessageService.dealCommonMsgClick()-tag11"));
		}
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag12"));
		// 将当前消息通知栏删除
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String packageName = context.getPackageName();
		// The notification is removed by tag (this package name) and id (the parsed message key).
		// A null or non-numeric key throws here, which skips the url and fallback steps below.
		notificationManager.cancel(packageName, Integer.parseInt(messageKey));
		LogUtil.logToFile(
				this,
				LogUtil.prefixWithLevel(2,
						"SGPushMessageService.dealCommonMsgClick()-tag13"));
		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			Intent startI = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//判断能否启动目标页面
			List<ResolveInfo> list1 = context.getPackageManager()
					.queryIntentActivities(startI, 1);
			// Starting only when some activity resolves the VIEW intent avoids
			// ActivityNotFoundException for urls that nothing can open.
			if (null != list1 && list1.size() > 0) {
				context.startActivity(startI);
			}
		} else {//若无url链接，则根据是否设置了推送接收器决定是否打开APP的首页
			openAppFallback(context);
		}

	}

	/**
	 * 根据是否配置了PushReceiveService决定是否打开APP的首页
	 * @param context
	 */
	private void openAppFallback(Context context) {
		try {
			// If the app declares <package>.push.PushReceiveService, getServiceInfo succeeds and
			// nothing is opened, since sendPushIntent has already given the click to that service.
			// Only a failed lookup leads to the receiver check in the catch.
			ComponentName comp = new ComponentName(context.getPackageName(),
					context.getPackageName() + ".push.PushReceiveService");
			context.getPackageManager().getServiceInfo(comp,
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			// 兼容原来版本，没有配置渠道包类名的广播处理时，默认打开应用主界面
			boolean hasReceiver = false;
			Intent startI = new Intent("com.evrovan.pushservice.action.message.CLICK");
			List<ResolveInfo> list = context.getPackageManager()
					.queryBroadcastReceivers(startI, 0);
			if (list != null && list.size() > 0) {
				for (ResolveInfo info : list) {
					String packageName = info.activityInfo.packageName;
					if (context.getPackageName().equals(packageName)) {
						// 已经注册广播接收
						hasReceiver = true;
						break;
					}
				}
			}

			if (!hasReceiver)// 未注册接收push消息点击的广播，自动启动应用
			{
				// 准备要启动的应用的intent
				Intent launchIntent = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				if (launchIntent != null) {
					context.startActivity(launchIntent);
				}
			}
		}
		 
	}

	/**
	 * Sends an intent on to the app. Without a package it is broadcast as is. With package "a.b"
	 * it looks up the service a.b.push.PushReceiveService. If found, the intent starts that
	 * service; if the lookup throws, it is broadcast, still limited to that package.
	 */
	private void sendPushIntent(Context context, Intent data) {
		if (data == null || context == null) {
			return;
		}

		if (data.getPackage() == null) {
			LogUtil.logToFile(context,
					"SGPushMessageService.sendIntent.1");
			context.sendBroadcast(data);
			return;
		}

		try {
			LogUtil.logToFile(context,
					"SGPushMessageService.sendIntent.2");
			ComponentName comp = new ComponentName(data.getPackage(),
					data.getPackage() + ".push.PushReceiveService");
			context.getPackageManager().getServiceInfo(comp,
					PackageManager.GET_META_DATA);

			LogUtil.logToFile(context,
					"SGPushMessageService.sendIntent.3");
			// setClassName(context, ...) takes the package from the context. That matches the
			// package on data for every caller here, since they all set it to
			// context.getPackageName().
			data.setClassName(
					context,
					data.getPackage() + ".push.PushReceiveService");
			context.startService(data);
		} catch (Exception e) {
			// 兼容原来的版本
			LogUtil.logToFile(context,
					"SGPushMessageService.sendIntent.4");
			context.sendBroadcast(data);

		}

	}

}
