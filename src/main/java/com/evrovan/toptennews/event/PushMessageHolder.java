/*
 * Groups a push message, its delivery channel and an Intent in public fields, each null until
 * assigned.
 */
package com.evrovan.toptennews.event;

import android.content.Intent;

import com.evrovan.toptennews.push.PushMsgData;

public class PushMessageHolder {
    public PushMsgData pushMsg;
    public com.evrovan.toptennews.push.PushStatistics.PushChannel pushSource;
    public Intent intent;
}
