/*
 * Turns JSON text from the push server into packet objects. Each public method builds a JSONObject
 * from the string and copies named fields through three private readers. Those readers put an
 * empty string or zero in place of missing, null or unconvertible values. parseServerPacket and
 * parseMessage return null for empty input and let malformed JSON escape as JSONException.
 * parseBasicHttpMessage and parseHostEntity catch that error and return a partly filled object
 * instead.
 */
package com.evrovan.udp.push.parse;

import android.text.TextUtils;

import com.evrovan.udp.push.packet.BasicHttpMessage;
import com.evrovan.udp.push.packet.HostEntity;
import com.evrovan.udp.push.packet.Message;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {

	/**
	 * 解析服务端返回的报文
	 */
	public static ServerPacket parseServerPacket(String jsonStr)
			throws JSONException {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		ServerPacket packet = new ServerPacket();
		// Malformed text throws here before any field is set, so the caller gets the exception
		// rather than a half-built packet.
		JSONObject jsonObject = new JSONObject(jsonStr);
		packet.setOp(getStringOrEmpty(jsonObject, "op"));
		packet.setClientId(getStringOrEmpty(jsonObject, "clientid"));
		// A missing, null or non-numeric code becomes 0, the same as a stored 0.
		packet.setCode(getInt(jsonObject, "code"));
		packet.setMsg(getStringOrEmpty(jsonObject, "msg"));
		packet.setUdid(getStringOrEmpty(jsonObject, "udid"));
		packet.setAppId(getLong(jsonObject, "appid"));
		packet.setPushId(getStringOrEmpty(jsonObject, "heartbeat_time"));
		packet.setExtra(getStringOrEmpty(jsonObject, "sleep_time"));
		return packet;
	}


	/**
	 * 解析服务器返回的HTTP消息
	 */
	public static BasicHttpMessage parseBasicHttpMessage(String str) {
		if (Utils.isEmpty(str)) {
			return null;
		}
		BasicHttpMessage msg = new BasicHttpMessage();
		JSONObject json = null;
		// On malformed JSON the exception is only printed and the empty message is still returned,
		// so callers cannot tell failure from success by a null check.
		try {
			json = new JSONObject(str);
			// getString coerces non-string values, so a numeric 200 comes back as the text "200".
			msg.setCode(getStringOrEmpty(json, "code"));
			msg.setMsg(getStringOrEmpty(json, "msg"));
			msg.setData(getStringOrEmpty(json, "data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	public static HostEntity parseHostEntity(String str) {
		if (Utils.isEmpty(str)) {
			return null;
		}
		HostEntity host = new HostEntity();
		JSONObject json = null;
		try {
			json = new JSONObject(str);
			host.setDomain(getStringOrEmpty(json, "time_interval"));
			// The array is read as text and parsed again. A missing key gives "", which makes
			// JSONArray throw into the catch below, leaving the domain set but no pushes.
			JSONArray jsonArray = new JSONArray(getStringOrEmpty(json, "array"));
			ServerPush[] hosts = new ServerPush[jsonArray.length()];
			for (int i = 0; i < hosts.length; i++) {
				// Each element is turned back into JSON text and handed to ServerPush.parse.
				hosts[i] = ServerPush.parse(jsonArray.get(i).toString());
			}
			host.setPushes(hosts);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return host;
	}


	/**
	 * 解析收到的消息的主体;
	 */
	public static Message parseMessage(String jsonStr) throws JSONException {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}

		final Message message = new Message();
		JSONObject jsonObject = new JSONObject(jsonStr);

		message.setClientId(getStringOrEmpty(jsonObject, "clientid"));
		message.setAppid(getStringOrEmpty(jsonObject, "appid"));
		message.setId(getStringOrEmpty(jsonObject, "id"));
		message.setData(getStringOrEmpty(jsonObject, "data"));
		message.setPack(getStringOrEmpty(jsonObject, "payload"));
		message.setType(getStringOrEmpty(jsonObject, "stamp"));
		message.setUrl(getStringOrEmpty(jsonObject, "message_type"));
		message.setTitle(getStringOrEmpty(jsonObject, "msg_key"));
		message.setContent(getStringOrEmpty(jsonObject, "st"));
		return message;
	}

	/**
	 * isNull is true for both an absent key and a JSON null, so getString is reached only for
	 * present values, and "" is the fallback for every other case.
	 */
	private static String getStringOrEmpty(JSONObject o, String key) {
		if (o == null) {
			return "";
		}
		if (!o.isNull(key)) {
			try {
				return o.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Falls back to 0 for a null object, an absent or null key, or a value getInt cannot convert.
	 * For example, {"code":"abc"} yields 0 after the exception is printed.
	 */
	private static int getInt(JSONObject o, String key) {
		int i = 0;
		if (o == null) {
			return i;
		}
		if (!o.isNull(key)) {
			try {
				i = o.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	/**
	 * Same fallbacks as getInt, returning 0L.
	 */
	private static long getLong(JSONObject o, String key) {
		long l = 0;
		if (o == null) {
			return l;
		}
		if (!o.isNull(key)) {
			try {
				l = o.getLong(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return l;
	}
}
