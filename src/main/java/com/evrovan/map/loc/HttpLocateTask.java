/*
 * Builds one network location request from telephony, Wi-Fi and sensor readings, sends it as a GBK
 * form through HttpUtils.sendRequest, and turns the JSON reply into a LocResult that goes to
 * netTask.submitResult. NetTaskCallback creates it after the Wi-Fi scan and runs it on the
 * executor. Between phases it checks the volatile netTask.aborted flag, so a stop from NetStrategy
 * can end the task before anything is sent. The static LocationCore.state is sent with each
 * request and refreshed from each successful reply, which links successive requests.
 */
package com.evrovan.map.loc;

import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 实际定位网络操作执行过程封装
 */
final class HttpLocateTask implements Runnable {

	private final NetLocateTask netTask;
	private LocationCore locCore;
	private volatile HttpPost httpPost;
	private final LocRequest request;

	HttpLocateTask(LocationCore locCore, NetLocateTask netTask,
			LocRequest request) {
		this.locCore = locCore;
		this.httpPost = null;
		this.netTask = netTask;
		this.request = request;
	}

	/**
	 * 组装请求数据并发送网络定位请求，结果通过netTask提交。
	 * 被取消时直接返回，不提交结果。
	 */
	@Override
	public final void run() {
		// Any Throwable that escapes the steps below is swallowed here, so the executor thread
		// ends quietly.
		try {

			LocLog.info("NetTask.run()");

			// 当取消时中止并直接返回
			if (netTask.aborted) {
				LocLog.info("aborted: B");
				return;
			}

			// ===== 填充基础信息 =====
			try {
				// A Throwable from any of these steps, such as a missing telephony service, skips
				// the rest of this block. The request is still encoded with whatever fields were
				// already set.
				request.setWifiList(locCore.telephonyCollector.getGsmCells());
				request.setCellList(locCore.telephonyCollector.getCdmaCells());
				locCore.telephonyCollector.getCellType();
				TelephonyManager telManager = locCore.telephonyCollector
						.getTelephonyManager();
				request.primaryId = LocationUtils.toBytes(telManager
						.getDeviceId());
				request.secondaryId = LocationUtils.toBytes(telManager
						.getSubscriberId());
				request.tertiaryId = LocationUtils.toBytes(Build.MODEL);
				request.extraId = locCore.deviceUuid;
				request.parseCodes(telManager.getNetworkOperator());
				request.version = (byte) telManager.getNetworkType();
				request.payload = LocationUtils.toBytes(telManager
						.getSimOperator());
				request.flag = (byte) (telManager.isNetworkRoaming() ? 1 : 0);
				// The app key, version name and package name are copied only when non-empty, so a
				// missing package info leaves those request fields untouched.
				if (LocationUtils.isEmpty(locCore.appKey) == false) {
					request.jsonKey = LocationUtils.toBytes(locCore.appKey);
				}
				if (LocationUtils.isEmpty(locCore.versionName) == false) {
					request.extraKeyA = LocationUtils.toBytes(locCore.versionName);
				}
				if (LocationUtils.isEmpty(locCore.packageName) == false) {
					request.extraKeyB = LocationUtils.toBytes(locCore.packageName);
				}

				WifiManager wifiManager = locCore.wifiCollector.wifiManager;
				// ===== 填充基站和wifi信息 =====
				request.setTrackData(CellUtils.collectCellInfo(telManager));
				request.setFix(CellUtils
						.connectedWifiOf(
								wifiManager,
								LocationUtils
										.currentTime()));

				// ===== 获取GPS和网络位置 =====
				request.primaryCell = locCore.sensorCollector
						.getGpsLocation();
				request.secondaryCell = locCore.sensorCollector
						.getNetworkLocation();

				// ====== 坐标系类型
				request.coordType = locCore.coordType;
				// ====== 设置精度级别
				request.mode = locCore.accuracyLevel;

			} catch (Throwable e) {
			}
			LocLog.info("prepareBasis() is done!");

			// Checked again because gathering the readings above can take time.
			if (netTask.aborted) {
				LocLog.info("aborted: C");
				return;
			}

			// 计算接口
			String urlPath = Config.serverUrl
					+ (LocationUtils.isEmpty((String) null) == true ? "" : "?" + null);

			// ===== 填充post数据 =====
			List valuePairs = new LinkedList();
			// A null encoding is rejected through submitResult with code 2 and the request is
			// never sent.
			String data = new RequestBuilder(request).encode();

			if (data == null) {
				// error build data
				LocLog.info("build data error");
				LocResult resultError = new LocResult(2, "ERROR_BUILD_DATA");
				netTask.submitResult(request, resultError);
				return;
			}

			try {
				 // state is the value the server last returned in "s", or the initial value if no
				 // success has carried one yet.
				 valuePairs.add(new BasicNameValuePair("ver", "1.3"));
				 valuePairs.add(new BasicNameValuePair("data", data));
				 valuePairs.add(new BasicNameValuePair("state", LocationCore.state));

				LocLog.info("url=" + urlPath);
				LocLog.info("data=" + data + "&" + "ver=1.3" + "&" + "state" + "=" + LocationCore.state);

			} catch (Exception e) {
				LocLog.info("error: " + e.getMessage());
			}
			

			// ===== 构建entity =====
			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(valuePairs, "GBK");
				entity.setContentType("application/x-www-form-urlencoded");
			} catch (UnsupportedEncodingException e1) {
			}

			// This is the last abort check. Once the request is sent, a result is submitted even
			// if the task is aborted meanwhile.
			if (netTask.aborted) {
				LocLog.info("aborted: D");
				return;
			} else {
				// 发送位置请求
				LocLog.info("Starting HttpUtils.httpPost()");
				HttpResult hr = HttpUtils.sendRequest(urlPath, entity);
				LocLog.info("Finished HttpUtils.httpPost()");

				LocResult result;
				try {
					try {
						int statusCode = hr.getStatusCode();
						// Only HTTP 200 bodies are parsed; any other status gives code 2
						// ERROR_SERVER_CODE.
						if (statusCode == HttpStatus.SC_OK) {
							String rtn = hr.getBody();

							LocLog.info("rtn: " + rtn);

							JSONObject obj = null;
							try {
								// A body that is not a JSON object leaves obj null, which maps to
								// ERROR_SERVER_RETURN.
								obj = new JSONObject(rtn);
							} catch (Exception e1) {
							}

							if (obj == null) {
								result = new LocResult(2, "ERROR_SERVER_RETURN");
							} else {
								// The reply code "e" defaults to 0, so a reply without it is
								// treated as success. A value of 2 maps to code 1
								// ERROR_SERVER_DENY, and any other value maps to code 2
								// ERROR_SERVER_FAIL.
								int e2 = obj.optInt("e", 0);
								LocLog.info("e: " + e2);
								switch (e2) {
								case 0: {// success

									LocResult succResult = new LocResult((byte) 5);

									succResult.extras = obj;

									// Missing x or y read as 0 and are stored under the core's
									// current coordinate type.
									double x = obj.optDouble("x", 0);
									double y = obj.optDouble("y", 0);
									succResult.setCoordinates(x, y, locCore.coordType);

									succResult.accuracy = (float) obj.optDouble("r", 0);
									succResult.province = obj.optString("r1", "");
									succResult.city = obj.optString("r2", "");
									succResult.district = obj.optString("r3", "");
									succResult.address = obj.optString("a", "");
									// Only 2 and 3 are kept; any other value, including a missing
									// "l", becomes 1. For example, l=7 gives locType 1.
									int locType = obj.optInt("l", 1);
									if (locType == 2 || locType == 3) {
										succResult.locType = (byte) locType;
									} else {
										succResult.locType = 1;
									}
									// A blank "s" keeps the previous state, so the next request
									// sends the old value again.
									String s = obj.optString("s", "");
									if (!s.trim().equals("")) {
										LocationCore.state = s;
									}

									succResult.wifiState = locCore.wifiCollector.getState();
									result = succResult;
									break;
								}
								case 2:// deny
									result = new LocResult(1, "ERROR_SERVER_DENY");
									break;
								default:// server error
									result = new LocResult(2, "ERROR_SERVER_FAIL");
									break;
								}
							}
						} else {
							// status error
							LocLog.info("statusCode: " + statusCode);
							result = new LocResult(2, "ERROR_SERVER_CODE");
						}
					} catch (Exception e1) {
						LocLog.info(e1.getMessage());
						LocLog.info(e1.getLocalizedMessage());
						e1.printStackTrace();
						result = new LocResult(2, "ERROR_NET_CONNECT");
					}
				} catch (Throwable t) {
					// 异常时仍提交空结果后再抛出
					LocLog.info("task.submitResult()");
					netTask.submitResult(request, null);
					throw t;
				}
				LocLog.info("task.submitResult()");
				// Each path that sends the request submits one result, either here or in the
				// Throwable branch above.
				netTask.submitResult(request, result);
			}

		} catch (Throwable e) {
		}
	}
}
