/*
 * A started service whose message handling is inherited from BasePushReceiveService. It refuses
 * binding, so the push receivers reach it through startService.
 */
package com.evrovan.todayread.push;

import android.content.Intent;
import android.os.IBinder;

import com.evrovan.toptennews.push.BasePushReceiveService;

public class PushReceiveService extends BasePushReceiveService {

    public static String TAG = MessageReceiver.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // We don't support Bind Model.
        return null;
    }
}
