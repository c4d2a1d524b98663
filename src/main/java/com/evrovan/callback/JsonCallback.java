/*
 * Parses the whole response body text into an org.json JSONObject, which becomes the listener's
 * result; text that is not a JSON object makes the constructor throw JSONException.
 */
package com.evrovan.callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class JsonCallback extends ResultListener {

	@Override
	public Object parseResponse(Response response, Call call) throws Exception {
		return parseJson(response, call);
	}

	public JSONObject parseJson(Response response, Call call) throws Exception {
		String data = response.body().string();
		JSONObject json = new JSONObject(data);
		return  json;
	}
}
