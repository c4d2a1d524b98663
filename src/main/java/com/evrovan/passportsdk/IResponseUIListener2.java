/*
 * Result callback: success with a JSON payload, user cancellation, or coded failure.
 */
package com.evrovan.passportsdk;

import org.json.JSONObject;

public interface IResponseUIListener2 {

    public void onSuccess(JSONObject messageInfo);

    public void onCancel();

    public void onFail(int errCode, String errMsg);

}
