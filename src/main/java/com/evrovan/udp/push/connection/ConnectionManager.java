/*
 * Keeps one long-lived push connection for the app and runs the periodic HTTP reporting around it.
 * startConnect2 checks the network, stored timers and per-network retry counters, fires any due
 * reports, then picks a host list and opens a Connection. Connection callbacks and HTTP responses
 * are posted to mHandler. The Handler moves the Process state from isConnecting to Connected and
 * sends the queued login. A successful login result then moves the state to Logined and flushes
 * the outgoing packets built by sendBind, sendAck and similar methods. Those packets wait in
 * pendingPackets until Logined, and logins wait in pendingLogins until Connected.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.httprequest.params.HttpRequestHeaderParams;
import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.http.HttpTransaction;
import com.evrovan.udp.push.packet.Ack;
import com.evrovan.udp.push.packet.ActiveClientPacket;
import com.evrovan.udp.push.packet.BasicHttpMessage;
import com.evrovan.udp.push.packet.BindClientPacket;
import com.evrovan.udp.push.packet.ClickPacket;
import com.evrovan.udp.push.packet.HostEntity;
import com.evrovan.udp.push.packet.LogInfo;
import com.evrovan.udp.push.packet.LoginClientPacket;
import com.evrovan.udp.push.packet.Packet;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.packet.SortedServerPush;
import com.evrovan.udp.push.packet.UnBindClientPacket;
import com.evrovan.udp.push.packet.UploadMsg;
import com.evrovan.udp.push.parse.ParseJson;
import com.evrovan.udp.push.prefs.AssistPreferences;
import com.evrovan.udp.push.prefs.DynasticConfigPreferences;
import com.evrovan.udp.push.prefs.HostsPreferences;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.statistics.ActiveManager;
import com.evrovan.udp.push.statistics.LbsManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.NetworkUtil;
import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.SigUtil;
import com.evrovan.udp.push.util.UUIDUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接管理类
 * */

public class ConnectionManager {
	private static final String TAG = ConnectionManager.class.getSimpleName();
	/**
	 * Created once by the first getInstance call; the context passed to later calls is ignored.
	 */
	private static ConnectionManager instance;
	private Context mContext;

	/**
	 * Reads the default WebView user agent once, so every HTTP request below can send it; a null
	 * context leaves it empty.
	 */
	private ConnectionManager(Context context) {
		super();
		this.mContext = context;
		if (mContext == null)
			mUserAgent = "";
		else {
			WebView wv = new WebView(mContext);
			wv.layout(0, 0, 0, 0);
			WebSettings ws = wv.getSettings();
			mUserAgent = ws.getUserAgentString();
		}
	}
	
	/** ConnectionManager的对象 */
	public static synchronized ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager(context);
		}
		return instance;
	}
	
	/**
	 * Cleared after a heartbeat timeout or a network change forces a disconnect, so each of those
	 * checks in startConnect2 fires once; only a successful login sets it back to true.
	 */
	private boolean reconnectEnabled = true;
	
	/**
	 * The constructor assigns this. Java runs field initializers before the constructor body, so
	 * this null does not overwrite that value.
	 */
	private String mUserAgent = null;
	
	/** 启动连接（默认延迟连接） */
	public void startConnect2(boolean directConnect) {
		try {
			// Only wifi or mobile counts as a network; without one the connection is torn down and
			// state returns to none.
			if(!isNetworkAvailable()) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +".startConnect().netDisable_"));
				disconnect();
				return;
			}
			final long nowTime = System.currentTimeMillis();
			String netType = NetworkUtil.getNetType(mContext);
			SharedPreferences settings = PreferencesUtil.getPreferences(mContext, "push_service_setting");
			// Reloaded from preferences, so reports sent before the next login still carry the
			// last known client id.
			clientId = settings.getString("client_id", "");
			long lastConnectTime = PreferencesUtil.getLastConnectTime(mContext);
			long nextConnectTime = PreferencesUtil.getNextConnectTime(mContext);
			// Despite its name, this holds the absolute time when dynamic config is next due,
			// because handleConfigResponse stores now plus the cycle.
			long lastRequestTime = DynasticConfigPreferences.getInstance(mContext).getRequestCycle();
			long sleepCycle = DynasticConfigPreferences.getInstance(mContext).getSleepCycle(); 
			int wifiSleepLimit = DynasticConfigPreferences.getInstance(mContext).getSleepWifiLimit();
			int mobileSleepLimit = DynasticConfigPreferences.getInstance(mContext).getSleepMobileLimit();
			int wifiConnectNum = PreferencesUtil.getWifiNums(mContext);
			int mobileConnectNum = PreferencesUtil.getMobileNums(mContext);
			long nextReportLbsTime = settings.getLong("next_lbs_report_time", 0);
			long nextUploadLogTime = settings.getLong("next_log_time", 0);
			String lastNetType = settings.getString("last_net_type", "");
			//针对不连接PushServer功能,采集lbs信息和应用列表信息的处理
			//1.lbs操作
			if(PreferencesUtil.isMapSdkState(mContext)) {
				if(nextReportLbsTime == 0) {
					// On the first run the report is scheduled 300000 ms ahead instead of running
					// at once.
					nextReportLbsTime = nowTime + 1000*60*5;//第一次5分钟后启动
					settings.edit().putLong("next_lbs_report_time", nextReportLbsTime).commit();
				}
				
				// A due time already passed, or more than 7 days (604800000 ms) in the future,
				// both count as due. The second case treats a far-future value, such as one left
				// after the clock was set back, as invalid. Example: a due time 10 days ahead
				// triggers an immediate report.
				if(nowTime > nextReportLbsTime || nowTime+1000*60*60*24*7 < nextReportLbsTime) {
					reportLbs();
				}
				// Started on every pass where the flag is set, whether or not a report was due.
				LbsManager.getInstance().start();
			}
			//2.app应用列表
			if(PreferencesUtil.isActiveEnable(mContext)) {
				ActiveManager.getInstance(mContext).onStart();
			}
			
			//3.错误日志采集
			if(PreferencesUtil.isErrologUploadFlag(mContext) && (nowTime > nextUploadLogTime || nowTime+1000*60*60*24*7 < nextUploadLogTime) && "wifi".equals(netType)) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(2, TAG +".startConnect().sendErrorLogInfo!"));
				sendErrorLog();
			}
			
			//4.历史日志文件上传
			if(PreferencesUtil.isCommlogUploadFlag(mContext) && (nowTime > PreferencesUtil.getCommlogUploadNextTime(mContext) || nowTime+1000*60*60*24*7 < PreferencesUtil.getCommlogUploadNextTime(mContext))&& "wifi".equals(netType)) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(2, TAG +".startConnect().sendErrorLogInfo!"));
				uploadLogFile();
			}
			//心跳超时
			if (lastHeartbeatTime != 0 && nowTime - lastHeartbeatTime > heartbeatInterval * 1.5 && reconnectEnabled) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(2, TAG +".startConnect().heartTimeOut!"));
				disconnect();
				reconnectEnabled = false;
			}
			//网络切换
			if(!netType.equals(lastNetType) && reconnectEnabled) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(2, TAG +".startConnect().netChanged!"));
				disconnect();
				reconnectEnabled = false;
			}
			// Three reasons to skip connecting: an attempt or login already under way, a live
			// connection, or a server-imposed wait. A wait that ends more than 24 hours from now
			// is treated as invalid and ignored. A disconnect just above has already reset state
			// to none.
			if (state != Process.none) {
				LogUtil.logToFile(mContext,LogUtil.prefixWithLevel(1, TAG + ".startConnect().processNotNone!!"+state));
			} else if (connection != null && connection.isAlive()) {
				LogUtil.logToFile(mContext,LogUtil.prefixWithLevel(1, TAG + ".startConnect().isConnected!!"));
			} else if (nowTime < nextConnectTime && nowTime + 1000 * 60 * 60 * 24 > nextConnectTime){
				LogUtil.logToFile(mContext,LogUtil.prefixWithLevel(1, "ConnManager.startConnect()_nowTime<nextConnectTime!!!"));
			}else {
				//动态配置信息过期时重新请求
				if( lastRequestTime == 0|| (nowTime > lastRequestTime || nowTime+1000*60*60*24*7 < lastRequestTime) ) {
					requestDynamicConfig();
				}
				if(directConnect) {
					LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG + ".startConnect().directConnect!"));
					connectToServer(netType, true);
				} else {
					//1.改过时间（change）
					if(nowTime<lastConnectTime) {
						LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(2, "ConnManager.startConnect()_changeTime!"));
						PreferencesUtil.setLastConnectTime(mContext, nowTime);
					}
					//2.修改休眠周期（newSleepCycle）
					if(nowTime>lastConnectTime+sleepCycle) {
						PreferencesUtil.setLastConnectTime(mContext, nowTime);
						LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(2, "ConnManager.startConnect()_newSleepCycle!"));
						//根据网络情况置为WIFI或Mobile网络连接次数为1，另一种网络为0
						int wifiNum = 0;
						int mobileNum = 0;
						if("wifi".equals(netType)) {
							wifiNum = 1;
						}else {
							mobileNum = 1;
						}
						PreferencesUtil.setWifiNums(mContext, wifiNum);
						PreferencesUtil.setMobileNums(mContext, mobileNum);
					}else {
						//3.连接过程累加和对比（sleepCounter）
						if("wifi".equals(netType)) {
							//WIFI连接限制
							if(wifiConnectNum >1000) {
								wifiConnectNum = 1000;
							}else {
								wifiConnectNum++;
							}
							PreferencesUtil.setWifiNums(mContext, wifiConnectNum);
							if(wifiConnectNum>wifiSleepLimit) {
								LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, "ConnManager.startConnect()_wifiConnectNum="+wifiConnectNum));
								return;
							}
						}else {
							//Mobile连接限制
							if(mobileConnectNum > 1000) {
								mobileConnectNum = 1000;
							}else {
								mobileConnectNum++;
							}
							PreferencesUtil.setMobileNums(mContext, mobileConnectNum);
							if(mobileConnectNum>mobileSleepLimit) {
								LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, "ConnManager.startConnect()_mobileConnectNum="+mobileConnectNum));
								return;
							}
						} 
					}
					connectToServer(netType, true);
				}
			}
		} catch (Exception ex) {
			// Any exception drops the connection, so the next call starts from state none.
			LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG +".startConnect()-"+LogUtil.formatException(ex)));
			disconnect();
		}
	}
		
	/** 断开连接 */
	public void disconnect() {
		state = Process.none;
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		PreferencesUtil.setConnected(mContext, false);
	}
	
	/** 取消发送消息 */
	public void cancelHandlerMessages() {
		if(mHandler!=null) {
			mHandler.removeMessages(5);//disconnected
			mHandler.removeMessages(4);//connected
			mHandler.removeMessages(2);//server
			mHandler.removeMessages(1);//receiver
			mHandler.removeMessages(3);
			mHandler.removeMessages(6);
			mHandler.removeMessages(7);
		}
	}
	
	/** 是否已登录 */
	public boolean isLogined() {
		return state == Process.Logined;
	}
	
	/** 连接服务器 */
	private void connectToServer(String netType, boolean isDelay) {
		if (connection == null) {
			state = Process.isConnecting;
			
			if(isDelay){
				PreferencesUtil.setLastNetType(mContext, NetworkUtil.getNetType(mContext));
			}
			
			// The MSG_SERVER branch of the Handler calls back here after a successful fetch, or
			// resets state to none on failure.
			if(!hasValidServers()) {
				requestServerList();
				return;
			}
			
			ServerPush[] sortedHosts = null;
			// Uses the latency-sorted list for the current network type. If there is none, a
			// background measurement is started for later attempts, and this attempt uses the
			// stored order. Any other network type leaves sortedHosts null.
			if("wifi".equals(netType)) {
				sortedHosts = HostsPreferences.getInstance(mContext).getSortedHosts(true);
				if(sortedHosts == null || sortedHosts.length == 0) {
					//启动异步任务计算服务器响应时间和延迟
					(new CalculateNetSpeedTask(true)).execute();
				}
			}else if("mobile".equals(netType)) {
				sortedHosts = HostsPreferences.getInstance(mContext).getSortedHosts(false);
				if(sortedHosts == null || sortedHosts.length == 0) {
					//启动异步任务计算服务器响应时间和延迟
					(new CalculateNetSpeedTask(false)).execute();
				}
			}
			ServerPush[] hosts = null;
			if(sortedHosts == null || sortedHosts.length == 0) {
				//如果没有排好序的顺序列表，就用原始顺序列表（未排序）
				hosts = HostsPreferences.getInstance(mContext).getHosts();
			}else {
				hosts = sortedHosts;
			}
			
			startConnection(hosts);
		}
	}
	
	/**
	 * Valid when the stored expiry lies between now and now plus 7 days and at least one host is
	 * stored. Both callers run inside a try block, so a non-numeric expiry that makes parseLong
	 * throw is caught there.
	 */
	private boolean hasValidServers() {
		return Long.parseLong(HostsPreferences.getInstance(mContext).getNextTime())>=System.currentTimeMillis() 
				&& Long.parseLong(HostsPreferences.getInstance(mContext).getNextTime()) <= System.currentTimeMillis()+1000*60*60*24*7
				&& HostsPreferences.getInstance(mContext).getHosts() != null
				&& HostsPreferences.getInstance(mContext).getHosts().length != 0;
	}

	/**
	 * The listener is bound before start, so callbacks from the new Connection find it set.
	 */
	private void startConnection(ServerPush[] hosts) {
		connection = new Connection(hosts, mContext);
		bindConnectListener();
		connection.start();
	}
	
	/** 连接监听器 */
	private void bindConnectListener() {
		if (connection != null)
			connection.setListener(new ConnectListener() {
				@Override
				public void onConnected() {
					mHandler.sendEmptyMessage(MSG_CONNECTED);
				}

				@Override
				public void onReceive(byte[] msg) {
					Message.obtain(mHandler, MSG_RECEIVE, msg).sendToTarget();
				}

				@Override
				public void onDisconnected() {
					mHandler.sendEmptyMessage(MSG_DISCONNECTED);
				}
			});
	}
	
	/**
	 * login
	 * @param udid:设备标识
	 * @param uid:用户标识
	 * @param appId:意为应用的ID
	 * @param key:密钥
	 */
	public void sendLogin(String udid, String uid, long appId, String key) {
        // The message id carries the last id stored in AssistPreferences into the login.
        LoginClientPacket loginClientPacket = new LoginClientPacket();
        loginClientPacket.setAppId(appId);
		loginClientPacket.setUdid(udid);
		loginClientPacket.setUid(uid);
		loginClientPacket.setKey(key);
		loginClientPacket.setSdkVersion("3.9");
		loginClientPacket.setMac(NetworkUtil.getMacAddress(mContext));
		loginClientPacket.setMsgId(AssistPreferences.getInstance(mContext).getLastMsgId());
		// At most one login waits. A call made while one is queued discards its new packet and
		// keeps the older one. The send below happens only in Connected state; otherwise
		// MSG_CONNECTED sends it later.
		if (pendingLogins.isEmpty()) {
			pendingLogins.offer(loginClientPacket);
		}
		sendPendingLogin();
	}
	
	/**绑定别名*/
	public void sendBind(long appId, String msgVer, String sdkVer, String alias, String channel, String key) {
		if (pendingPackets != null) {
			Iterator<Packet> it = pendingPackets.iterator();
			while (it.hasNext()) {
				Packet packet = it.next();
				String tagStr = appId + "-" + msgVer + "-" + sdkVer + "-" + alias + "-" + channel + "-" + key;
				if (tagStr.equals(packet.getTag())) {
					return;
				}
			}
		}
		BindClientPacket bindClientPacket = new BindClientPacket();
		bindClientPacket.setAppVersion(msgVer);
		bindClientPacket.setAppId(appId);
		bindClientPacket.setPack(alias);
		bindClientPacket.setSdkVersion(sdkVer);
		bindClientPacket.setChannel(channel);
		// The signature is computed over the signed-JSON form with the given key. If that JSON
		// fails to parse, sig stays null and the packet is still queued.
		String content = bindClientPacket.toSignedJson();
		String sig = null;
		try {
			JSONObject object = new JSONObject(content);
			sig = SigUtil.sign(object, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bindClientPacket.setSig(sig);
		Packet bindPacket = new Packet();
		bindPacket.setType(12);
		bindPacket.setBody(bindClientPacket.toJson());
		// Uses the same tag format as the duplicate check above, so later identical calls find
		// this packet.
		bindPacket.setTag(appId + "-" + msgVer + "-" + sdkVer + "-" + alias + "-" + channel + "-" + key);
		enqueuePacket(bindPacket);
	}
	
	/** 解绑 */
	public void sendUnbind(long appId,String secretKey,String alias){
		UnBindClientPacket packet = new UnBindClientPacket();
		packet.setAppId(appId);
		packet.setPack(alias);
		String content = packet.toSignedJson();
		String sig = null;
		try {
			JSONObject object = new JSONObject(content);
			sig = SigUtil.sign(object, secretKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setSig(sig);
		Packet packetP = new Packet();
		packetP.setType(18);
		packetP.setBody(packet.toJson());
		enqueuePacket(packetP);
	}
	
	/**激活Push服务*/
	public void sendActive(long appId,String secretKey,String appKey){
		ActiveClientPacket packet = new ActiveClientPacket();
		packet.setAppId(appId);
		packet.setPack(appKey);
		String content = packet.toSignedJson();
		String sig = null;
		try {
			JSONObject object = new JSONObject(content);
			sig = SigUtil.sign(object, secretKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setSig(sig);
		Packet packetP = new Packet();
		packetP.setType(13);
		packetP.setBody(packet.toJson());
		// The logged size is four plus the body's byte length in the default charset.
		debugLog("Active : " + appKey + " : " + (4+packetP.getBody().getBytes().length));
		enqueuePacket(packetP);
	}
		
	/**停用Push服务*/
	public void sendInactive(long appId,String secretKey,String appKey){
		ActiveClientPacket packet = new ActiveClientPacket();
		packet.setAppId(appId);
		packet.setPack(appKey);
		String content = packet.toSignedJson();
		String sig = null;
		try {
			JSONObject object = new JSONObject(content);
			sig = SigUtil.sign(object, secretKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		packet.setSig(sig);
		Packet packetP = new Packet();
		packetP.setType(17);
		packetP.setBody(packet.toJson());
		debugLog("InActive : " + appKey+ " : " + (4+packetP.getBody().getBytes().length));
		enqueuePacket(packetP);
	}
	
	/** 发送心跳 */
	public void sendHeartbeat() {
		// Carries no body. It is queued like any other packet, so it is sent only once the state
		// is Logined.
		Packet heartbeatPacket = new Packet();
		heartbeatPacket.setType(1);
		enqueuePacket(heartbeatPacket);
	}

	/** 点击反馈包 */
	public void sendClick(long appid, String messageId) {
		ClickPacket clickPacket = new ClickPacket();
		clickPacket.setAppId(appid);
		clickPacket.setMessageId(messageId);
		Packet ack = new Packet();
		ack.setType(16);
		ack.setBody(clickPacket.toJson());
		enqueuePacket(ack);
	}
	
	/** ACK消息反馈 */
	public void sendAck(String msgids) {
		// All message ids are passed as one string in a single acknowledgement.
		Ack ack = new Ack();
		ack.setMsgIds(msgids);
		Packet packet = new Packet();
		packet.setBody(ack.toJson());
		packet.setType(15);
		enqueuePacket(packet);
	}
	
	/**
	 * 发送上行消息
	 *  @param appId
	 *  @param data
	 * */
	public void sendUpload(int appId,String data){
		UploadMsg upload = new UploadMsg();
		upload.setAppId(appId);
		upload.setData(data);
		Packet packetMsg = new Packet();
		packetMsg.setType(21);
		packetMsg.setBody(upload.toJson());
		enqueuePacket(packetMsg);
	}
	
	/** Connection process state */
	private enum Process {
		none, isConnecting, Connected, isLogining, Logined
	}
	/**
	 * cancelHandlerMessages removes these by their literal values 1 to 7.
	 */
	private static final int MSG_GETDYNAMIC_CONFIG = 7;
	private static final int MSG_SERVER = 2;
	private static final int MSG_RECEIVE = 1;
	private static final int MSG_SENDLBSINFO = 3;
	private static final int MSG_SENDLOGINFO = 6;
	private static final int MSG_DISCONNECTED = 5;
	private static final int MSG_CONNECTED = 4;

	private String clientId;
	/**
	 * Updated on every received frame, not only heartbeat replies. startConnect2's timeout check
	 * reads it.
	 */
	private long lastHeartbeatTime = 0;
	/**
	 * In milliseconds. A successful login replaces it with the server's value in seconds times
	 * 1000.
	 */
	private int heartbeatInterval = 300000;
	private Process state = Process.none;
	private Connection connection;
	/**
	 * enqueuePacket keeps this at no more than 201 entries, dropping the oldest first. A 1018
	 * result code clears it.
	 */
	private LinkedList<Packet> pendingPackets = new LinkedList<Packet>();
	private LinkedList<LoginClientPacket> pendingLogins = new LinkedList<LoginClientPacket>();

	/** 处理servers列表和其他返回结果的handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case MSG_RECEIVE:
				// save the packet
				byte[] buf = (byte[]) msg.obj;
				// Each frame is a 4-byte header followed by the body; the packet type is the
				// header's fourth byte.
				byte[] header = new byte[4];
				byte[] body = new byte[buf.length - 4];
				System.arraycopy(buf, 0, header, 0, header.length);
				System.arraycopy(buf, 4, body, 0, body.length);
				int msgType = header[3];
				// process the msg
				if (14 == msgType) {
					handlePushMessage(body);
				} else if (20 == msgType) {
					handleResult2(body);
				}
				// update heart time
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +".handler.updateHeartTime!"));
				// Any frame counts as proof that the link is alive.
				lastHeartbeatTime = System.currentTimeMillis();
				//touch netflow info
				NetFlowManager.getInstance(mContext).recordTcpDownload(buf);
				break;
			case MSG_SERVER:
				// Every failure path throws a bare Exception into the catch. The catch sets state
				// back to none, so the next startConnect2 can try again.
				int code = msg.arg1;
				String entity = (String) msg.obj;
				try {
					if (code == 200) {
						if (entity == null) {
							LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +".handler.getPushServer()_entity_server=null!"));
							throw new Exception();
						}
						BasicHttpMessage basicMessage = ParseJson.parseBasicHttpMessage(entity);
						if(basicMessage==null||!"200".equals(basicMessage.getCode())){
							LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +".handler.getPushServer()_messageCode_error!"));
							throw new Exception();
						}
						// parse the server list
						HostEntity server = ParseJson.parseHostEntity(basicMessage.getData());
						// save the server list
						if (server != null && server.getPushes() != null && server.getPushes().length != 0) {
							HostsPreferences.getInstance(mContext).clear();
							HostsPreferences.getInstance(mContext).setHosts(server.getPushes());
							// The domain field is read as a lifetime in milliseconds and added to
							// now. Example: "3600000" keeps the list valid for one hour. A
							// lifetime over 7 days fails hasValidServers right away, so the list
							// is fetched again.
							HostsPreferences.getInstance(mContext).setNextTime("" + (Long.parseLong(server.getDomain()) + System.currentTimeMillis()));
						} else {
							LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +".handler.getPushServer()_array_error!"));
							throw new Exception();
						}
					} else {
						LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +".handler.getPushServer()_!=SUCC!"));
						throw new Exception();
					}
					// Passes isDelay false, so the stored net type is not rewritten by this retry.
					connectToServer(NetworkUtil.getNetType(mContext), false);
					LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +".handler.getPushServer()_succ!"));
				} catch (Exception ex) {
					state = Process.none;
					LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +".handler.getPushServer()_fail!"));
				}
				break;
			case MSG_SENDLBSINFO:
				int responseCode = msg.arg1;
				String resContent = (String) msg.obj;
				SharedPreferences setting = PreferencesUtil.getPreferences(mContext, "push_service_setting");
				if(responseCode==200) {
					BasicHttpMessage message = ParseJson.parseBasicHttpMessage(resContent);
					if(message!=null&&"200".equals(message.getCode())) {
						// On success the next report is due in 300000 ms and the counters it sent
						// are removed, so they start again from zero. On failure, the 3-minute
						// retry set by reportLbs stays in place.
						setting.edit().putLong("next_lbs_report_time", 1000*60*5+System.currentTimeMillis()).commit();
						//清空数据
						SharedPreferences.Editor editor = setting.edit();
						editor.remove("collect_data_sum");
						editor.remove("collect_counter");
						editor.remove("upload_data_sum");
						editor.remove("upload_counter");
						editor.remove("upload_data_by_3g");
						editor.remove("exceed_counter");
						editor.commit();
					}
				}else {
					LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG+"handler.sendLbsReportInfo()_fail!"));
				}
				break;
				
			// The error-log response is not inspected.
			case MSG_SENDLOGINFO:
				break;
			case MSG_CONNECTED:
				state = Process.Connected;
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG+".handler.connectSucceed!"));
				// The login queued by sendLogin goes out as soon as the socket is up.
				sendPendingLogin();
				break;
			case MSG_DISCONNECTED:
				// Clears the connection and state and tells PushSDK with 0. Queued packets stay
				// for the next login.
				disconnect();
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG+".handler.connectfailed!"));
				PushSDK.getInstance(mContext).updateConnectionProperties(new Integer[]{0});
				break;
			case MSG_GETDYNAMIC_CONFIG:
				handleConfigResponse(msg);
				break;
			default:
				break;
			}
		}
	};
	
	/**处理动态配置信息返回结果*/
	private void handleConfigResponse(Message msg) {
		int statusCode = msg.arg1;
		String resContent = (String) msg.obj;
		if(statusCode != 200) {//request failed
			LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +"handler.getDynamicConfig()_fail_http_error!"));
			return;
		}
		try {
			JSONObject json = new JSONObject(resContent);
			//parse config info
			if(json.has("code")&& json.getInt("code") != 200 ) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG +"handler.getDynamicConfig()_code_err!"));
				return;
			}
			DynasticConfigPreferences dynasticPreference = DynasticConfigPreferences.getInstance(mContext);
			//请求第二次动态配置信息的时间戳:单位毫秒
			if(json.has("request_cycle")) {
				long requestCycle = json.getLong("request_cycle");
				// request_cycle is in milliseconds and becomes an absolute due time.
				long nextRequestTime = System.currentTimeMillis() + requestCycle;//单位：毫秒
				dynasticPreference.setRequestCycle(nextRequestTime);
			}else {
				// The cast makes the one-day default (86400000 ms) long arithmetic.
				long nextRequestTime = System.currentTimeMillis() + (long)1000*60*60*24;//默认1天请求一次
				dynasticPreference.setRequestCycle(nextRequestTime);
			}
			//休眠周期:单位毫秒
			if(json.has("sleep_cycle")) {
				int sleepCycle = json.getInt("sleep_cycle");
				// sleep_cycle arrives in minutes; for example, 30 is stored as 1800000 ms.
				dynasticPreference.setSleepCycle(sleepCycle*60*1000);
			}
			//休眠限制
			if(json.has("sleep_mobile_limit")) {
				int mobileLimit = json.getInt("sleep_mobile_limit");
				dynasticPreference.setSleepMobileLimit(mobileLimit);
			}
			if(json.has("sleep_wifi_limit")) {
				int wifiLimit = json.getInt("sleep_wifi_limit");
				dynasticPreference.setSleepWifiLimit(wifiLimit);
			}
			
			//request network traffic
			if(json.has("netflow_http_mobile_limit")) {
				int mobileLimit = json.getInt("netflow_http_mobile_limit");
				dynasticPreference.setNetflowHttpMobileLimit(mobileLimit);
			}
			if(json.has("netflow_http_wifi_limit")) {
				int wifiLimit = json.getInt("netflow_http_wifi_limit");
				dynasticPreference.setNetflowHttpWifiLimit(wifiLimit);
			}
			
			// long connection
			if(json.has("netflow_tcp_mobile_limit")) {
				int mobileLimit = json.getInt("netflow_tcp_mobile_limit");
				dynasticPreference.setNetflowTcpMobileLimit(mobileLimit);
			}
			if(json.has("netflow_tcp_wifi_limit")) {
				int wifiLimit = json.getInt("netflow_tcp_wifi_limit");
				dynasticPreference.setNetflowTcpWifiLimit(wifiLimit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/** 检查是否有pending的Packet */
	private void flushPackets() {
		// Sends only when logged in over a live connection; otherwise packets stay queued until
		// the login result calls this again. Packets are drained in the order they were queued.
		if (isNetworkAvailable() && state == Process.Logined && !pendingPackets.isEmpty() && connection != null && connection.isAlive()) {
			while (true) {
				Packet p = pendingPackets.poll();
				if (p == null) {
					pendingPackets.clear();
					break;
				} else {
					writePacket(p);
				}
			}
		}
	}

	/** 检查是否有pending的登录包 */
	private void sendPendingLogin() {
		// Sends at most one login, and only in Connected state. Setting isLogining afterwards
		// stops a second MSG_CONNECTED or a later sendLogin from sending another login before the
		// result arrives.
		if (isNetworkAvailable() && (state == Process.Connected) && !pendingLogins.isEmpty() && connection != null && connection.isAlive()) {
			LoginClientPacket loginClientPacket = pendingLogins.poll();
			// The network name is read when the login is sent, so it reflects the current network
			// rather than the one at sendLogin time.
			loginClientPacket.setApn(NetworkUtil.getNetworkName(mContext));
			String content = loginClientPacket.toSignedJson();
			String sig = null;
			try {
				JSONObject object = new JSONObject(content);
				sig = SigUtil.sign(object, loginClientPacket.getKey());
			} catch (JSONException e) {
				String exception = LogUtil.formatException(e);
				LogUtil.logToFile(mContext, TAG+".checkLoginList()-jsonException:"+ exception);
				LogUtil.appendUploadLog(mContext, TAG+".checkLoginList()-jsonException:"+ exception);
				e.printStackTrace();
			}
			loginClientPacket.setSig(sig);
			String outPacket = loginClientPacket.toJson();
			Packet loginPacket = new Packet();
			loginPacket.setBody(outPacket);
			loginPacket.setType(11);
			writePacket(loginPacket);
			state = Process.isLogining;
		}
	}

	private void enqueuePacket(Packet packet) {
		// Drops the oldest packet once more than 200 wait. Example: at 201 entries one is removed
		// and the new one added, leaving 201.
		if(pendingPackets.size()>200) {
			pendingPackets.poll();//删除头节点的成员
		}
		
		pendingPackets.offer(packet);
		flushPackets();
	}

	/** 将packet内容写到服务器 */
	private synchronized void writePacket(Packet packet) {
		// Writes only to a live connection. Otherwise the packet is not sent, and because
		// flushPackets has already removed it, it is not queued again.
		if (connection != null && connection.isAlive()) {
			connection.sendPacket2(packet);
		}
	}

	private boolean isNetworkAvailable() {
		String netType = NetworkUtil.getNetType(mContext);
		if("wifi".equals(netType)||"mobile".equals(netType)) {
			return true;
		}else {
			return false;
		}
	}

	/** 处理服务器push消息 */
	private void handlePushMessage(byte[] body) {
		if (body != null) {
			try {
				// The body is decoded as UTF-8 JSON. Any parsing or dispatch exception drops the
				// connection.
				String json = new String(body, "UTF-8");
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, "handleMessage_"+json));
				com.evrovan.udp.push.packet.Message message = ParseJson.parseMessage(json);
				dispatchMessage(message);
			} catch (Exception e) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG+".handleMsg().Exception."+LogUtil.formatException(e)));
				e.printStackTrace();
				disconnect();
			}
		}
	}

	private void dispatchMessage(com.evrovan.udp.push.packet.Message m) {
		PushSDK.getInstance(mContext).onMessageReceived(m);
		// Any delivered push message also marks the connection as up in preferences.
		PreferencesUtil.setConnected(mContext, true);
	}

	/** 处理服务器响应消息（包括注册和登录） */
	private void handleResult2(byte[] body) {
		if (body != null) {
			try {
				String json = new String(body, "UTF-8");
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, "handleResult_"+json));
				ServerPacket serverPacket = ParseJson.parseServerPacket(json);
				if(serverPacket!=null) {
					// The numeric code is compared as text, so only exactly 200 counts as success;
					// the op field selects the handling below.
					if("200".equals(serverPacket.getCode()+"")) {
						handleResultDetail2(true, serverPacket.getOp(), serverPacket);
					}else {
						handleResultDetail2(false, serverPacket.getOp(), serverPacket);
					}
				}
			}  catch (Exception e) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG+".handleResult().Exception."+LogUtil.formatException(e)));
				e.printStackTrace();
				disconnect();
			}
		}

	}
	
	private void handleResultDetail2(boolean isSuccess, String type, ServerPacket serverPacket) {
		if (isSuccess) {
			if ("login".equals(type)) {
				// A successful login moves the state to Logined, re-enables the reconnect checks
				// in startConnect2, stores the client id and flushes queued packets.
				state = Process.Logined;
				reconnectEnabled = true;
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1,TAG+".handleResultDetail().loginsucceed!"));
				// set preference
				PreferencesUtil.setConnected(mContext, true);
				//uppdate Connection Properties
				PushSDK.getInstance(mContext).updateConnectionProperties(new Integer[]{1});
				
				clientId = serverPacket.getClientId();
				PreferencesUtil.setClientId(mContext, clientId);
				String freq = serverPacket.getPushId();
				// The pushId field carries the heartbeat interval in seconds; for example, "240"
				// becomes 240000 ms. The regex also accepts an empty string, which the isEmpty
				// check rejects. A value too large for int makes parseInt throw, which
				// handleResult2 catches and answers with a disconnect.
				if (Pattern.compile("[0-9]*").matcher(freq).matches() && !TextUtils.isEmpty(freq) && Integer.parseInt(freq) > 0) {
					this.heartbeatInterval = Integer.parseInt(freq) * 1000;
					PushSDK.getInstance(mContext).setHeartInterval(Integer.parseInt(freq) * 1000);
				}
				// flush packets
				flushPackets();
			} else if ("bind".equals(type)) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(1, TAG+".handleResultDetail()_bindsucceed!"));
				PushSDK.getInstance(mContext).onBindSuccess(serverPacket);
			} else if ("unbind".equals(type)) {
				//目前不处理
			}
		} else {
			if ("login".equals(type)) {
				// A failed login moves the state back to Connected, so sendPendingLogin can run
				// again.
				state = Process.Connected;
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG+".handleResultDetail().loginfailed!"));
				if (serverPacket == null) {
					disconnect();
					return;
				} else {
					LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG+".handleResultDetail()_loginfailed!-"+serverPacket.toString()));
					switch (serverPacket.getCode()) {
					// Extra holds a wait in minutes; for example, "10" forbids connecting for the
					// next 600000 ms. A zero or non-numeric extra leaves the connection open with
					// no wait.
					case 1017:
						if(Pattern.compile("[0-9]*").matcher(serverPacket.getExtra()).matches()) {
							long sleepTime = Long.parseLong(serverPacket.getExtra());
							if(sleepTime > 0) {
								PreferencesUtil.setNextConnectTime(mContext, sleepTime*1000*60 + System.currentTimeMillis());
								disconnect();
							}
						}
						break;
					// Resets the device id and bind preferences and drops both queues before
					// disconnecting, so the next login is built fresh.
					case 1018:
						UUIDUtil.resetUdid(mContext);
						PushSDKUtil.clearBindPreferences(mContext);
						//清除操作
						pendingPackets.clear();//清除packets
						pendingLogins.clear();
						disconnect();
						break;
					default:
						// Sends another login only if one was queued after this one, because the
						// queue was emptied when this login went out.
						sendPendingLogin();
						break;
					}
				}
			} else if ("bind".equals(type)) {
				LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG+".handleResultDetail()_bindfailed!"));
				if (serverPacket == null) {
					disconnect();
					return;
				} else {
					LogUtil.logToFile(mContext, LogUtil.prefixWithLevel(0, TAG+".handleResultDetail()_bindfailed!-"+serverPacket.toString()));
					int code = serverPacket.getCode();
					// Of the failed bind results, only 1018 has an effect; it clears the same
					// state as a failed login with that code.
					switch (code) {
					case 1018:
						UUIDUtil.resetUdid(mContext);
						PushSDKUtil.clearBindPreferences(mContext);
						//清除操作
						pendingPackets.clear();//清除packets
						pendingLogins.clear();
						disconnect();
						break;

					default:
						break;
					}
				}
			} else if ("unbind".equals(type)) {
				//目前不处理
			}
		}
	}
	
	/** 请求服务器列表 */
	private void requestServerList() {
		// The response is posted as MSG_SERVER with the status in arg1. Until it arrives, state
		// stays isConnecting and startConnect2 will not start another attempt.
		HttpTransaction trans = new HttpTransaction(mContext, "http://config.push.example/config/pushserver.do", 10, new HttpRequestCallback() {
            @Override
            public void onResponse(int statusCode, String result) {
                Message.obtain(mHandler, MSG_SERVER, statusCode, 0, result).sendToTarget();
            }
        });
        trans.addHeader("user-agent", mUserAgent);
		trans.addParam("udid", UUIDUtil.getUdid(mContext));
		trans.addParam("conn-type", "array");
		trans.execute();
	}
	
	/**将日志文件file_log.txt上传到服务器*/
	private void uploadLogFile() {
        // The next upload is due one day later whether or not the request succeeds; no callback is
        // registered.
        File file = new File(mContext.getFilesDir(),"file_log.txt");
        if(file.exists()) {
        	HttpRequest request = new HttpRequest(0, 11, "http://pull.push.example/report/push_operation.do", null);
        	request.addFile("upload", file);
        	request.execute();
        	PreferencesUtil.setCommlogUploadNextTime(mContext, System.currentTimeMillis()+1000*60*60*24);
        }
	}
	
	private void sendErrorLog() {
		LogInfo logInfo = new LogInfo();
		String udid = UUIDUtil.getUdid(mContext);
		// A udid with this prefix also sends the push device id as uid; every other udid is sent
		// alone.
		if(!TextUtils.isEmpty(udid) && udid.startsWith("SOGOU")) {
			logInfo.setUid(PhoneUtil.getPushDeviceId(mContext));
			logInfo.setUdid(udid);
		}else {
			logInfo.setUdid(udid);
		}
		logInfo.setClientId(clientId);
		logInfo.setLogs(LogUtil.readUploadLog(mContext));
		HttpTransaction trans = new HttpTransaction(mContext, "http://pull.push.example/report/log.do", 11, new HttpRequestCallback() {
            @Override
            public void onResponse(int statusCode, String result) {
                Message.obtain(mHandler, MSG_SENDLOGINFO, statusCode, 0, result).sendToTarget();
            }
        });
        trans.addHeader("user-agent", mUserAgent);
		trans.addParam("data", logInfo.toJson());
		trans.addParam("netFlow", NetFlowManager.getInstance(mContext).getTrafficStats().toString());
		String data = PushSDKUtil.getPushPackageNames(mContext);
		if(!TextUtils.isEmpty(data)) {
			// Package names are wrapped in an object that also carries an encryptVersion field.
			JSONObject appJson = new JSONObject();
			try {
				appJson.put("encryptVersion", "1.0");
				appJson.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			trans.addParam("pushApps", appJson.toString());
		}
		trans.execute();
		// The one-day wait starts when the request is sent, because the Handler ignores the
		// response.
		PreferencesUtil.setNextLogTime(mContext, System.currentTimeMillis()+1000*60*60*24);
	}
	
	private void reportLbs() {
		SharedPreferences setting =  PreferencesUtil.getPreferences(mContext, "push_service_setting");
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("UUID", UUIDUtil.getUdid(mContext));
			dataJson.put("clientId", clientId);
			dataJson.put("appId", CommonInfo.getInstance().getAppId());
			
			// The counters are read from the same preferences that a successful MSG_SENDLBSINFO
			// response clears.
			int collectSum = setting.getInt("collect_data_sum", 0);
			int collectCounter = setting.getInt("collect_counter", 0);
			int uploadSum = setting.getInt("upload_data_sum", 0);
			int uploadCounter = setting.getInt("upload_counter", 0);
			int exceedCounter = setting.getInt("exceed_counter", 0);
			dataJson.put("collect_data_sum", collectSum);
			dataJson.put("collect_counter",collectCounter);
			dataJson.put("upload_data_sum",uploadSum);
			dataJson.put("upload_counter",uploadCounter);
			dataJson.put("exceed_counter",exceedCounter);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		HttpRequest request = new HttpRequest(0,
				11, "http://pull.push.example/report/consumption",
				new HttpRequestCallback() {
					@Override
					public void onResponse(int responseCode, String responseContent) {
						Message.obtain(mHandler, MSG_SENDLBSINFO, responseCode, 0, responseContent).sendToTarget();
					}
				});
		HttpRequestHeaderParams header = request.getHeaderParams();
		HttpRequestContentParams body = request.getContentParams();
		
		header.put("user-agent", mUserAgent);
		body.put("data", dataJson.toString());
		
		request.execute();
		// Sets a 3-minute retry. A successful response replaces it with 5 minutes and clears the
		// counters.
		setting.edit().putLong("next_lbs_report_time", System.currentTimeMillis() + 1000*60*3).commit();
	}
	
	/**请求动态配置信息*/
	private void requestDynamicConfig() {
		// The one-hour due time is set before sending, so a failed or missing response leads to
		// another request after an hour; a success replaces it with request_cycle.
		DynasticConfigPreferences.getInstance(mContext).setRequestCycle(System.currentTimeMillis()+1000*60*60);
		
		JSONObject json = new JSONObject();
		try {
			json.put("udid", UUIDUtil.getUdid(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpRequest request = new HttpRequest(0, 
				10, 
				"http://config.push.example/config/sdk", 
				new HttpRequestCallback() {
					
					@Override
					public void onResponse(int responseCode, String responseContent) {
						Message.obtain(mHandler, MSG_GETDYNAMIC_CONFIG, responseCode, 0, responseContent).sendToTarget();
					}
				});
		HttpRequestHeaderParams header = request.getHeaderParams();
		HttpRequestContentParams body = request.getContentParams();
		
		header.put("user-agent", mUserAgent);
		body.put("data", json.toString());
		
		//send request
		request.execute();
	}
	
	/**
	 * Measures how long a TCP connect takes to each stored host and saves the hosts in sorted
	 * order for the given network type.
	 */
	class CalculateNetSpeedTask extends AsyncTask<Object, Object, Object> {
		private boolean isWifi;
		public CalculateNetSpeedTask(boolean isWifi) {
			this.isWifi = isWifi;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			//对服务列表排序
			ServerPush[] hosts = HostsPreferences.getInstance(mContext).getHosts();
			if(hosts != null && hosts.length != 0 ) {
				long beginTime = 0;
				long endTime = 0;
				SortedServerPush[] sortedServers = new SortedServerPush[hosts.length];
				for(int i=0; i<hosts.length; i++) {
					String host = hosts[i].getHost();
					int port = Integer.parseInt(hosts[i].getPort());
					try {
						// The start time is taken before the address is resolved, so the measured
						// time includes DNS lookup.
						beginTime = System.currentTimeMillis();//响应时间和修正时间
						Socket socket = new Socket();
						SocketAddress socketAddress = new InetSocketAddress(host, port);
						socket.connect(socketAddress,1000*10);
						endTime = System.currentTimeMillis();
					} catch (Exception e) {
						// A failed connect scores its time until failure plus a 10000 ms penalty.
						// A host that hits the 10 s timeout scores about 20000 ms, ranking it
						// after any host that connected.
						endTime = System.currentTimeMillis()+1000*10;
					} 
					SortedServerPush itemHost = new SortedServerPush();
					itemHost.setHost(hosts[i].getHost());
					itemHost.setPort(hosts[i].getPort());
					itemHost.setTimeout(endTime-beginTime);
					LogUtil.logToFile(mContext, "itemHost:"+ itemHost.getHost()+",itemPort:"+itemHost.getPort()+",itemTime:"+itemHost.getTimeout());
					sortedServers[i] = itemHost;
				}
				// Ordered by SortedServerPush's natural ordering.
				Arrays.sort(sortedServers);//排序
				// Saved per network type; the next connectToServer on that network uses this
				// order.
				HostsPreferences.getInstance(mContext).setSortedHosts(isWifi, sortedServers);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
		
	}

	private void debugLog(String msg) {}
}
