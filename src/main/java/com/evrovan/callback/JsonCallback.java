package com.evrovan.callback;

import c.aa;
import c.e;

import org.json.JSONObject;

public class JsonCallback extends ResultListener {

	@Override
	public Object parseResponse(aa response, e call) throws Exception {
		return parseJson(response, call);
	}

	/**
	 * Reads the whole body as text; text that is not a JSON object makes the constructor throw.
	 */
	public JSONObject parseJson(aa response, e call) throws Exception {
		String data = response.OU().string();
		JSONObject json = new JSONObject(data);
		return  json;
	}
}
