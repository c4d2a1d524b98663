/*
 * Turns a push message delivered as an Intent into a posted Android notification. init copies the
 * Intent extras and the JSON "data" payload into the singleton's fields and must run first,
 * because showNotification does nothing while no context is set. showNotification picks a style
 * from whichever fields are present. The big-picture, big-text-with-icon and custom styles first
 * fetch image URLs from a server, then download the images on AsyncTasks, and notificationType
 * carries the chosen style across those asynchronous steps. Each path ends in
 * showSpecialNotification or createNormalNotification, which build, configure and post the
 * notification and then send a show acknowledgement.
 */
package com.evrovan.udp.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.push.SGPushMessageService;
import com.evrovan.udp.push.db.MessageIdManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.NetworkUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.ResourceUtil;
import com.evrovan.udp.push.util.StringUtil;
import com.evrovan.udp.push.util.Utils;
import com.evrovan.udp.push.util.WebpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one message at a time in instance fields. Each init overwrites them, and the download
 * callbacks read them only when they finish, so they show whatever message was initialised last.
 */
public class SGNotificationManager {
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one instance and its
	 * per-message fields.
	 */
	private static SGNotificationManager instance;
	private Context context;
	private NotificationManager notificationManager;
	
	private String messageId,messageKey,appId,payload;
	private String title,content,tickerText,clickUrl;
	/**
	 * Each flag is only compared with "0": "0" turns off ring, vibrate or display, or makes the
	 * notification non-clearable; any other value, including the empty string for a missing key,
	 * keeps the default behaviour.
	 */
	private String ringFlag,vibrateFlag,clearableFlag,displayFlag,sound;
	private String iconId,bigPicId,bigText;
	private String iconUrl,bigPicUrl;
	private String sendTimes;
	/**
	 * Comma-separated entries from the custom_layout key; null when the key is absent or empty.
	 */
	private String[] customLayouts;
	/**
	 * Lower-cased in initDisplayInfo so matchesCustomLayout can do case-insensitive substring
	 * checks; it stays empty when no tag is available, so those checks can't throw.
	 */
	private String deviceTag = "";
	
	/**
	 * The code treats 0 as "no such drawable", both here and for smallIconId.
	 */
	private int defaultBigIconId;
	private int smallIconId;
	private Bitmap largeIcon;
	/**
	 * Keeps the downloaded big picture while the icon is still loading, so both can be posted
	 * together; init resets it to null.
	 */
	private Bitmap bigPicBitmap;
	
	private int sdkVersion;
	private int screenWidth,screenHeight;
	/**
	 * Only replaced when a message carries a numeric priority, so otherwise it keeps the last
	 * value set.
	 */
	private int priority = Notification.PRIORITY_DEFAULT;
	
	private enum NotificationType{
		NOTIFICATION_BIG_PIC,NOTIFICATION_BIG_TEXT,NOTIFICATION_CUSTOM,NOTIFICATION_NORMAL
	}
	
	/**
	 * Set by the show methods before the image-URL request, then read after each asynchronous step
	 * to choose which layout to build.
	 */
	private NotificationType notificationType = NotificationType.NOTIFICATION_NORMAL;
	
	/**
	 * -1 until createClickIntent assigns it. The same value then serves as the notify id, the
	 * PendingIntent request code and the acknowledgement's message_key.
	 */
	private int notificationId = -1;
	
	private SGNotificationManager() {
	}
	
	public synchronized static SGNotificationManager getInstance(){
		if (instance == null) {
			instance = new SGNotificationManager();
		}
		return instance;
	}
	
	/**
	 * Resets the per-message state from msgIntent. A null context skips everything, leaving
	 * earlier field values in place.
	 */
	public void init(Context context,Intent msgIntent){
		if(context != null){
			this.context = context;
			
			initDisplayInfo(context);
			
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			bigPicBitmap = null;
			defaultBigIconId = ResourceUtil.getDrawableId(context,"sg_push_default_big_icon");
			// Without a default big icon resource, the app icon becomes the large icon when it is
			// a BitmapDrawable.
			if(defaultBigIconId == 0){
				try {
					final PackageManager pm = context.getPackageManager();  
					Drawable appDrawable = pm.getApplicationIcon(pm.getApplicationInfo( context.getPackageName(),0));
					
					if(appDrawable instanceof BitmapDrawable){
						Bitmap appBitmap = ((BitmapDrawable)appDrawable).getBitmap();
						if(appBitmap != null){
							largeIcon = appBitmap;
						}
					}
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				// With the resource present, the large icon is decoded from it instead of using
				// the app icon.
				largeIcon = BitmapFactory.decodeResource(context.getResources(), defaultBigIconId);
			}
			
			smallIconId = ResourceUtil.getDrawableId(context,"sg_push_default_small_icon");

			//获取消息id
			messageId = msgIntent.getStringExtra("message_id");
			messageKey = msgIntent.getStringExtra("message_key");
			appId = msgIntent.getStringExtra("app_id");
			payload = msgIntent.getStringExtra("payload");
			sendTimes = msgIntent.getStringExtra("send_times");
			
			//解析推送消息
			String msgStr = msgIntent.getStringExtra("data");
			// If parsing fails, jsonMsg stays null and every getJsonString call returns "". The
			// message then shows with empty texts, because displayFlag is not "0".
			JSONObject jsonMsg = null;
			try {
				jsonMsg = new JSONObject(msgStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//获取消息内容
			title = getJsonString(jsonMsg,"title");
			content = getJsonString(jsonMsg,"text");
			tickerText = getJsonString(jsonMsg,"tickerText");
			clickUrl = getJsonString(jsonMsg,"url");
			ringFlag = getJsonString(jsonMsg,"ring");
			vibrateFlag = getJsonString(jsonMsg,"vibrate");
			clearableFlag = getJsonString(jsonMsg,"clearable");
			displayFlag = getJsonString(jsonMsg,"display");
			sound = getJsonString(jsonMsg,"sound");
			iconId = getJsonString(jsonMsg,"iconId");
			bigPicId = getJsonString(jsonMsg,"bigPicId");
			bigText = getJsonString(jsonMsg,"bigText");
			String customLayoutStr = getJsonString(jsonMsg,"custom_layout");
			if(!TextUtils.isEmpty(customLayoutStr)){
				customLayouts = customLayoutStr.split(",");
			}else{
				customLayouts = null;
			}
			
			// Non-numeric or missing values leave priority unchanged.
			String priorityStr = getJsonString(jsonMsg,"priority");
			if(!TextUtils.isEmpty(priorityStr)){
				if(StringUtil.isNumeric(priorityStr)){
					priority = new Integer(priorityStr).intValue();
				}
			}
			LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "SGNotificationManager.init_succ "));
		}
	}
	
	private void initDisplayInfo(Context context){
		sdkVersion = Build.VERSION.SDK_INT;
		
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        String dataModel = Utils.getDeviceTag(context);
        if(!TextUtils.isEmpty(dataModel)){
        	deviceTag = dataModel.toLowerCase();
        }
	}
	
	
	/**
	 * Display is skipped when display is "0". Otherwise the style is tried in fixed order: big
	 * picture, big text, icon, plain.
	 */
	public void showNotification(){
		if(context != null){
			//显示消息
			if("0".equals(displayFlag)){
				LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "SGNotificationManager.showNotification_no display"));
			}else{
				// The notification is shown only when checkMessageId returns true for this id and
				// send count.
				boolean hasSent = MessageIdManager.getInstance(context).checkMessageId(messageId,sendTimes);
				if(hasSent){
					// On a slow mobile network the plain notification is posted at once, with no
					// image requests.
					if(NetworkUtil.isMobileNetworkSlow(context)){
						//二网状态
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "SGNotificationManager.showNotification_2G"));
						showNormalNotification();
					}else{
						//正常状态
						if(!TextUtils.isEmpty(bigPicId)){
							showBigPicNotification();
						}else if(!TextUtils.isEmpty(bigText)){
							//大文本
							showBigTextNotification();
						}else if(!TextUtils.isEmpty(iconId)){
							showCustomNotification();
						}else{
							showNormalNotification();
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Expanded big-picture views are only built on API 16 and above. Below that, the custom style
	 * is used when an icon id exists, otherwise the plain one.
	 */
	private void showBigPicNotification(){
		if(sdkVersion < 16){
			if(TextUtils.isEmpty(iconId)){
				showNormalNotification();
			}else{
				showCustomNotification();
			}
		}else{
			notificationType = NotificationType.NOTIFICATION_BIG_PIC;
			requestImageUrls("http://pull.push.example/pull/img/real-url");
		}
	}
	
	
	/**
	 * On API 16 and above with no icon id, nothing needs downloading, so the big-text notification
	 * is posted straight away with the default large icon.
	 */
	private void showBigTextNotification(){
		if(sdkVersion < 16){
			if(TextUtils.isEmpty(iconId)){
				showNormalNotification();
			}else{
				showCustomNotification();
			}
		}else{
			if(TextUtils.isEmpty(iconId)){
				showSpecialNotification(null,true,null);
			}else{
				notificationType = NotificationType.NOTIFICATION_BIG_TEXT;
				requestImageUrls("http://pull.push.example/pull/img/real-url");
			}
		}
	}
	
	private void showCustomNotification(){
		notificationType = NotificationType.NOTIFICATION_CUSTOM;
		requestImageUrls("http://pull.push.example/pull/img/real-url");
	}
	
	/**
	 * Without a small-icon resource the legacy Notification path is used. Otherwise the builder
	 * path runs with no images.
	 */
	private void showNormalNotification(){
		if(smallIconId == 0){
			createNormalNotification();
		}else{
			showSpecialNotification(null,false,null);
		}
	}
	
	
	/**
	 * Asks the server to resolve picture ids into image URLs for this screen size. Each failure
	 * branch (non-200 code, empty body, status other than "200") falls back to the plain
	 * notification.
	 */
	private void requestImageUrls(String url){
		HttpRequest request = new HttpRequest(0, 10, url, new HttpRequestCallback() {
			@Override
			public void onResponse(int errCode, String response) {
				if(errCode == 200){
					if(response != null && !TextUtils.isEmpty(response)){
						String status = "";
						JSONObject jsonObj = null;
						try {
							jsonObj =  new JSONObject(response);
							if(jsonObj != null && jsonObj.has("status")){
								status = jsonObj.getString("status");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This is the status field inside the JSON body, separate from the HTTP
						// errCode checked above.
						if("200".equals(status)){//获取图片url成功
							applyImageUrls(jsonObj);
							LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "SGNotificationManager.getResourceUrl_succ"));
						}else{
							LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "pic url status err = " + status));
							showNormalNotification();
						}
					}else{
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "pic url is null"));
						showNormalNotification();
					}
				}else{
					LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "request pic url fail, errCode= " + errCode));
					showNormalNotification();
				}
			}
		});

		// Big-picture and icon ids are joined with "-": bigPicId "p1" and iconId "i2" give picids
		// "p1-i2", while only iconId "i2" gives "i2".
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "" + appId);
		String picids = "";
		if(!TextUtils.isEmpty(bigPicId)){
			picids = bigPicId;
		}
		if(!TextUtils.isEmpty(iconId)){
			if(TextUtils.isEmpty(picids)){
				picids = iconId;
			}else{
				picids = picids + "-" + iconId;
			}
		}
		params.put("picids", picids);
		params.put("width", ""+ screenWidth);
		params.put("height", ""+ screenHeight);
		params.put("clientid",""+ PreferencesUtil.getClientId(context));
		
		request.setParams(params);
		request.execute();
	}
	
	/**
	 * Reads the URLs from response keys named after the picture ids, then starts the download that
	 * the current style needs first. Big picture comes before icon, and the big-text and custom
	 * styles need only the icon.
	 */
	private void applyImageUrls(JSONObject jsonObj){
		try {
			if(jsonObj.has(bigPicId)){
				bigPicUrl = jsonObj.getString(bigPicId);
			}
			if(jsonObj.has(iconId)){
				iconUrl = jsonObj.getString(iconId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(notificationType == NotificationType.NOTIFICATION_BIG_PIC){
			loadBigPicture(bigPicUrl);
		}else if(notificationType == NotificationType.NOTIFICATION_BIG_TEXT){
			loadIcon(iconUrl);
		}else if (notificationType == NotificationType.NOTIFICATION_CUSTOM){
			loadIcon(iconUrl);
		}
	}
	
	/**
	 * Downloads the big picture on an AsyncTask. Any failure posts the plain notification.
	 */
	private void loadBigPicture(final String url){
		// With an empty URL the plain notification is posted instead.
		if(TextUtils.isEmpty(url)){
			LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "big pic url = null"));
			showNormalNotification();
		}else{
			LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "big pic url = " + url));
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitmap = null;
					
					DefaultHttpClient mHttpClient = new DefaultHttpClient();
					HttpGet mHttpRequest = new HttpGet(url);
					HttpParams httpParameters = new BasicHttpParams();
					// Connection and read timeouts are 5000 ms each.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
					HttpConnectionParams.setSoTimeout(httpParameters, 5000);
					mHttpClient.setParams(httpParameters);

					try {

						HttpResponse mHttpResponse = mHttpClient.execute(mHttpRequest);

						if (mHttpResponse == null) {
							LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load big pic response = null"));
							showNormalNotification();
						} else if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
							
							// The decoder is chosen from the URL's file extension, not from the
							// response headers.
							int imgType = getImageType(url);
							
							InputStream response = mHttpResponse.getEntity().getContent();
							if (response != null) {
								switch (imgType) {
								case 0: //png
								case 1: //jpeg
									bitmap = BitmapFactory.decodeStream(response);
									break;
								case 2: //webp
									byte[] dataByte = WebpUtils.readBytes(response);
									if(dataByte.length > 0){
										bitmap = WebpUtils.decodeWebp(dataByte);
									}
									break;
								default:
									break;
								}
								// This also covers an unrecognised extension (type -1), where no
								// decoder runs.
								if(bitmap == null){
									LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "big pic data could not be decoded"));
									showNormalNotification();
								}
							} else {
								LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load big pic inputStream = null"));
								showNormalNotification();
							}
						} else {
							LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load big pic statusCode err = " + mHttpResponse.getStatusLine().getStatusCode()));
							showNormalNotification();
						}
					} catch (ConnectTimeoutException e) {
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load big pic ConnectTimeoutException"));
						showNormalNotification();
					} catch (SocketTimeoutException e) {
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load big pic SocketTimeoutException"));
						showNormalNotification();
					} catch (ClientProtocolException e) {
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load big pic ClientProtocolException"));
						showNormalNotification();
					} catch (Exception e) {
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load big pic IOException"));
						showNormalNotification();
					}
					
					// On every failure path the plain notification has already been posted and
					// null is returned, so onPostExecute posts nothing more.
					return bitmap;
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					if(result != null){
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "SGNotificationManager.loadBigPic_succ"));
						// Without an icon id the big picture is posted at once. Otherwise it is
						// stored in bigPicBitmap and the icon download follows, so both appear
						// together.
						if(TextUtils.isEmpty(iconId)){
							showSpecialNotification(result,false,null);
						}else{
							bigPicBitmap = result;
							loadIcon(iconUrl);
						}
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Downloads the icon with the same request, timeout and decode logic as loadBigPicture.
	 * Failures go to showFallbackNotification instead, so the chosen style and any loaded big
	 * picture are kept.
	 */
	private void loadIcon(final String url){
		// An empty icon URL shows the notification in its chosen style without the downloaded
		// icon, keeping a big picture that already loaded.
		if(TextUtils.isEmpty(url)){
			LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "icon url = null"));
			showFallbackNotification();
		}else{
			LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "icon url = " + url));
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitmap = null;
					
					DefaultHttpClient mHttpClient = new DefaultHttpClient();
					HttpGet mHttpRequest = new HttpGet(url);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
					HttpConnectionParams.setSoTimeout(httpParameters, 5000);
					mHttpClient.setParams(httpParameters);

					try {

						HttpResponse mHttpResponse = mHttpClient.execute(mHttpRequest);

						if (mHttpResponse == null) {
							LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load icon response = null"));
							showFallbackNotification();
						} else if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
							
							int imgType = getImageType(url);
							
							InputStream response = mHttpResponse.getEntity().getContent();
							if (response != null) {
								switch (imgType) {
								case 0: //png
								case 1: //jpeg
									bitmap = BitmapFactory.decodeStream(response);
									break;
								case 2: //webp
									byte[] dataByte = WebpUtils.readBytes(response);
									if(dataByte.length > 0){
										bitmap = WebpUtils.decodeWebp(dataByte);
									}
									break;
								default:
									break;
								}
								if(bitmap == null){
									LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "icon data could not be decoded"));
									showFallbackNotification();
								}
							} else {
								LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load icon inputStream = null"));
								showFallbackNotification();
							}
						} else {
							LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load icon statusCode err = " + mHttpResponse.getStatusLine().getStatusCode()));
							showFallbackNotification();
						}
					} catch (ConnectTimeoutException e) {
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load icon ConnectTimeoutException"));
						showFallbackNotification();
					} catch (SocketTimeoutException e) {
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load icon SocketTimeoutException"));
						showFallbackNotification();
					} catch (ClientProtocolException e) {
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load icon ClientProtocolException"));
						showFallbackNotification();
					} catch (Exception e) {
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "load icon IOException"));
						showFallbackNotification();
					}
					
					return bitmap;
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					// The icon becomes the smallIcon argument, which showSpecialNotification uses
					// as the large or custom-layout icon. The other arguments come from
					// notificationType.
					if(result != null){
						LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "SGNotificationManager.loadIcon_succ"));
						if(notificationType == NotificationType.NOTIFICATION_BIG_PIC){
							showSpecialNotification(bigPicBitmap,false,result);
						}else if (notificationType == NotificationType.NOTIFICATION_BIG_TEXT){
							showSpecialNotification(null,true,result);
						}else if (notificationType == NotificationType.NOTIFICATION_CUSTOM){
							showSpecialNotification(null,false,result);
						}
					}
				}
			}.execute();
		}
	}
	
	
	/**
	 * Posts the current style without a downloaded icon. Any other type drops to the plain
	 * notification.
	 */
	private void showFallbackNotification(){
		if(notificationType == NotificationType.NOTIFICATION_BIG_PIC){
			showSpecialNotification(bigPicBitmap,false,null);
		}else if (notificationType == NotificationType.NOTIFICATION_BIG_TEXT){
			showSpecialNotification(null,true,null);
		}else if (notificationType == NotificationType.NOTIFICATION_CUSTOM){
			showSpecialNotification(null,false,null);
		}else{
			showNormalNotification();
		}
	}
	
	
	/**
	 * Builds a compat notification. bigPic fills the expanded view, hasBigText adds BigTextStyle,
	 * and smallIcon replaces the default large icon when non-null.
	 */
	private void showSpecialNotification(Bitmap bigPic, boolean hasBigText, Bitmap smallIcon){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Must run before notify and sendShowAck, because createClickIntent is where
		// notificationId is assigned.
		PendingIntent intent = createClickIntent();
		
		// With no small-icon resource, the default big-icon resource id is used as the status-bar
		// icon.
		if(smallIconId == 0){
			builder.setSmallIcon(defaultBigIconId);
		}else{
			builder.setSmallIcon(smallIconId);
		}
		builder.setContentIntent(intent).setContentTitle(title).setContentText(content).setTicker(tickerText).setPriority(priority).setDefaults(4);
		
		// When this device matches a custom_layout entry, the custom RemoteViews replaces the
		// standard content layout.
		boolean hasCustomLayout = matchesCustomLayout();
		boolean needFlags = false;
		RemoteViews remoteCustomLayout = null;
		if(hasCustomLayout){
			remoteCustomLayout = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context,"sg_push_custom_notifition"));
			if(smallIcon != null){
				remoteCustomLayout.setImageViewBitmap(ResourceUtil.getId(context,"sg_push_big_icon"), smallIcon);
			}else{
				remoteCustomLayout.setImageViewBitmap(ResourceUtil.getId(context,"sg_push_big_icon"), largeIcon);
			}
			remoteCustomLayout.setCharSequence(ResourceUtil.getId(context,"sg_push_title"), "setText", title);
			remoteCustomLayout.setCharSequence(ResourceUtil.getId(context,"sg_push_content"), "setText", content);
			remoteCustomLayout.setCharSequence(ResourceUtil.getId(context,"sg_push_time"), "setText", getCurrentTime());
			
			// The small-icon slot of the custom layout is filled only when that resource exists.
			if(smallIconId != 0){
				Bitmap smallIconBit = BitmapFactory.decodeResource(context.getResources(), smallIconId);
				remoteCustomLayout.setImageViewBitmap(ResourceUtil.getId(context,"sg_push_small_icon"), smallIconBit);
			}
			builder.setContent(remoteCustomLayout);
			
			// Below API 14 the custom view is assigned to contentView again after build().
			if(sdkVersion < 14){
				needFlags = true;
			}
		}else{
			if(smallIcon != null){
				builder.setLargeIcon(smallIcon).setWhen(System.currentTimeMillis());
			}else{
				builder.setLargeIcon(largeIcon).setWhen(System.currentTimeMillis());
			}
		}
		
		
		// On API 16 and above, big text uses the downloaded icon as the large icon when present;
		// otherwise the icon set above is kept.
		if(sdkVersion >= 16 && hasBigText){
			if(smallIcon != null){
				builder.setLargeIcon(smallIcon);
			}
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(title).bigText(bigText);
			builder.setStyle(bigTextStyle);
		}
		
		Notification notification = builder. build();
		if(needFlags && remoteCustomLayout != null){
			notification.contentView = remoteCustomLayout;
		}
		
		// The expanded big-picture layout is set on bigContentView after build(), and only on API
		// 16 and above.
		if(sdkVersion >= 16){
			if(bigPic != null){
				RemoteViews remoteBigLayout = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context,"sg_push_bigpic_notification"));
				remoteBigLayout.setImageViewBitmap(ResourceUtil.getId(context,"sg_push_big_pic"), bigPic);
				notification.bigContentView = remoteBigLayout;
			}
		}
		
		// Runs after build() because it edits the built Notification's defaults, sound and flags
		// fields directly.
		applyAlertSettings(notification);
		notificationManager.notify(notificationId, notification);
		
		LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "SGNotificationManager.createSpecialNotification_succ "));
		sendShowAck();
	}
	
	/**
	 * Legacy path for when no small-icon resource exists. It uses the default big icon resource as
	 * the status-bar icon.
	 */
	private void createNormalNotification() {
		final Notification notification = new Notification();
		PendingIntent intent = createClickIntent();
		
		notification.icon = ResourceUtil.getDrawableId(context,"sg_push_default_big_icon");
		notification.when = System.currentTimeMillis();
		notification.tickerText = tickerText;
		
		applyAlertSettings(notification);
		
		notification.setLatestEventInfo(context, title, content, intent);
		
		// Set after setLatestEventInfo so the custom layout replaces the content view that call
		// installed.
		if(matchesCustomLayout()){
			RemoteViews remoteCustomLayout = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context,"sg_push_custom_notifition"));
			remoteCustomLayout.setImageViewBitmap(ResourceUtil.getId(context,"sg_push_big_icon"), largeIcon);
			remoteCustomLayout.setCharSequence(ResourceUtil.getId(context,"sg_push_title"), "setText", title);
			remoteCustomLayout.setCharSequence(ResourceUtil.getId(context,"sg_push_content"), "setText", content);
			remoteCustomLayout.setCharSequence(ResourceUtil.getId(context,"sg_push_time"), "setText", getCurrentTime());
			notification.contentView = remoteCustomLayout;
		}
		
		notificationManager.notify(notificationId, notification);
		
		LogUtil.logToFile(context, LogUtil.prefixWithLevel(0, "SGNotificationManager.createNormalNotification_succ "));
		sendShowAck();
	}
	
	
	
	/**
	 * Tells the host app's PushReceiveService that a notification was posted, passing
	 * notificationId as an int under message_key.
	 */
	private void sendShowAck(){
		if(context == null){
			LogUtil.logToFile(context, "SGNotificationManager.notifyApp_context==null");
		}else{
			try { 
				Intent intent=new Intent("com.evrovan.pushservice.action.notification.SHOW_ACK");
				String packageName = context.getPackageName();
				intent.putExtra("message_key", notificationId);
				
				LogUtil.logToFile(context, "SGNotificationManager.notifyApp.1");
				ComponentName myService = new ComponentName(packageName, packageName + ".push.PushReceiveService");
				// getServiceInfo throws when the app declares no such service. The catch then
				// skips startService.
				context.getPackageManager().getServiceInfo(myService,PackageManager.GET_META_DATA);
				
				LogUtil.logToFile(context, "SGNotificationManager.notifyApp.2");
				intent.setClassName(context,packageName + ".push.PushReceiveService");
				context.startService(intent);
			} catch (Exception e) {
				LogUtil.logToFile(context, "SGNotificationManager.notifyApp_exception");
			} 
		}
	}

	
	/**
	 * Sound and vibration need both the user preference and a message flag other than "0".
	 * clearable "0" adds FLAG_NO_CLEAR, while FLAG_AUTO_CANCEL is always added, so a tap dismisses
	 * the notification in either case.
	 */
	private void applyAlertSettings(Notification notification){
		// A sound value starting with digits, e.g. "3" or "12tone", matches and gets the default
		// sound. A name such as "chime" is looked up as a raw resource instead.
		Pattern integerPattern = Pattern.compile("^(\\d+)(.*)");
		if(PreferencesUtil.isNotiRing(context) && !"0".equals(ringFlag)){
			if(!TextUtils.isEmpty(sound)){
				Matcher matcher = integerPattern.matcher(sound);
				if( matcher.matches()){
					notification.defaults |= Notification.DEFAULT_SOUND;
				}else{
					boolean hasSound = false;
					String packageName = context.getApplicationContext().getPackageName();
					String resPath = "android.resource://" + packageName + "/"
						+ context.getResources().getIdentifier(sound, "raw", packageName);
					Uri soundUri = Uri.parse(resPath);
					if (soundUri != null) {
						notification.sound = soundUri;
						hasSound = true;
					}
					if(!hasSound){
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}
			}else{
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}
		
		if(PreferencesUtil.isNotiVibrate(context) && !"0".equals(vibrateFlag)){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		if("0".equals(clearableFlag)){
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}else{
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
	}
	
	/**
	 * Uses messageKey as the id when present; it must then parse as an int. A missing key or "-1"
	 * gives a random value from 0 up to Integer.MAX_VALUE - 1.
	 */
	private int generateNotificationId(){
		int messageKeyNum = -1;
		if(!TextUtils.isEmpty(messageKey)){
			messageKeyNum = Integer.parseInt(messageKey);
		}
		
		if(messageKeyNum == -1){
			messageKeyNum = (int) (Math.random() * Integer.MAX_VALUE);
		}
		return messageKeyNum;
	}

	/**
	 * Builds the tap action aimed at SGPushMessageService and assigns notificationId as a side
	 * effect. The message's url, ids, payload and texts travel as extras.
	 */
	private PendingIntent createClickIntent() {
		notificationId = generateNotificationId();
		
		Intent clickIntent = new Intent("com.evrovan.pushservice.action.notification.CLICK");
		clickIntent.setClassName(context.getPackageName(), SGPushMessageService.class.getName());
		// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, so it is set only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			clickIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		clickIntent.putExtra("url", clickUrl);
		clickIntent.putExtra("app_id", appId);
		clickIntent.putExtra("message_id", messageId);
		clickIntent.putExtra("message_key", notificationId + "");

		clickIntent.putExtra("payload", payload);

		clickIntent.putExtra("title", title);
		clickIntent.putExtra("text", content);
		// Using notificationId as the request code keeps different notifications' intents apart.
		// FLAG_UPDATE_CURRENT replaces the extras when an id repeats.
		PendingIntent pi = PendingIntent.getService(context, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * Returns "" for a null object, a missing key or a getString failure, so callers test with
	 * TextUtils.isEmpty rather than for null.
	 */
	private String getJsonString(JSONObject jsonObj,String key){
		String resultStr = "";
		if(jsonObj != null && key != null){
			if(jsonObj.has(key)){
				try {
					resultStr = jsonObj.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return resultStr;
	}
	
	/**
	 * Takes the extension of the last path segment: ".../a/b.webp" gives "b.webp", then
	 * ["b","webp"], then 2. Only exact lowercase png, jpeg and webp are recognised; "b.png?x=1" or
	 * a name with no dot returns -1.
	 */
	private int getImageType(String url){
		int imgType = -1;
		if(!TextUtils.isEmpty(url)){
			String[] urlSegment = url.split("/");
    		if(urlSegment.length > 0){
    			String[] nameSegment = urlSegment[urlSegment.length - 1].split("\\.");
    			if(nameSegment.length >= 2){
    				String type = nameSegment[nameSegment.length - 1];
    				if("png".equals(type)){
    					imgType = 0;
    				}
    				if("jpeg".equals(type)){
    					imgType = 1;
    				}
    				if("webp".equals(type)){
    					imgType = 2;
    				}
    			}
    		}
		}
		return imgType;
	}

	/**
	 * 24-hour hour and minute, e.g. "14:05", for the custom layout's time field. Returns null if
	 * formatting throws.
	 */
	private String getCurrentTime() {
		String strDate = null;
		try {
			Date date = new Date();
			SimpleDateFormat formatterDate = new SimpleDateFormat("HH:mm");
			strDate = formatterDate.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}
	
	// Entries look like "model_sdkVersion"; "all" matches any model or version
	private boolean matchesCustomLayout() {
		// Entries are trimmed and lower-cased. Example with sdkVersion 21: "all_21" matches any
		// model, while "abc_21" matches only when the model or deviceTag contains "abc". The first
		// matching entry returns true.
		boolean isMatched = false;
		String sysVersion = String.valueOf(sdkVersion);
		String dataType = getSystemProperty("ro.product.model");
		if(TextUtils.isEmpty(dataType)){
			dataType = "";
		}
		dataType = dataType.toLowerCase();
		
		if(customLayouts != null && customLayouts.length > 0){
			for(int i = 0;i< customLayouts.length;i++){
				String myData = customLayouts[i].trim().toLowerCase();
				String[] singleData = myData.split("_");
				// Entries without exactly one underscore, such as "abc" or "a_b_c", are skipped.
				if(singleData.length == 2){
					if("all".equals(singleData[0])&&"all".equals(singleData[1])){
						isMatched = true;
						return isMatched;
					}else if("all".equals(singleData[0])){
						if(sysVersion.equals(singleData[1])){
							isMatched = true;
							return isMatched;
						}
					}else if("all".equals(singleData[1])){
						if(dataType.contains(singleData[0]) || deviceTag.contains(singleData[0])){
							isMatched = true;
							return isMatched;
						}
					}else{
						boolean isDataMatch = false;
						if(dataType.contains(singleData[0]) || deviceTag.contains(singleData[0])){
							isDataMatch = true;
						}
						if(isDataMatch && sysVersion.equals(singleData[1])){
							isMatched = true;
							return isMatched;
						}
					}
				}
			}
		}
		return isMatched;
	}
	
	/**
	 * Runs the getprop shell command and returns its first output line, or null on IOException.
	 * The caller maps null or empty to "".
	 */
	private String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			java.lang.Process p = Runtime.getRuntime()
					.exec("getprop " + propName);
			input = new BufferedReader(
					new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}
}
