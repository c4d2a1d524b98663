package com.evrovan.passportsdk;

import org.json.JSONObject;

/**
 * Result of a passport request, login or share: the data object of the server's reply (or of the
 * platform's answer) on success, or an error code (a server status, an HTTP status or one of
 * PassportConstant's codes) with its message.
 */
public interface IResponseUIListener {

    public void onSuccess(JSONObject result);

    public void onFail(int errCode, String errMsg);

}
