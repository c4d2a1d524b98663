/*
 * A bound service that answers each Messenger message by reading the stored user info and sending
 * it back, encrypted, to the sender's replyTo Messenger. The handler reads context, which onCreate
 * sets before any client can bind.
 */
package com.evrovan.passportsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evrovan.passportsdk.codec.EncryptTool;
import com.evrovan.passportsdk.util.PreferenceUtil;

public class PassportService extends Service {

    private Context context;

    private Messenger messenger = new Messenger(new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String userinfo = PreferenceUtil.getUserinfo(context);
            Message reply = Message.obtain();
            // When no user info is stored, the reply carries no data and keeps what at 0, which
            // tells the client that no user is stored.
            if(!TextUtils.isEmpty(userinfo)) {
                Bundle bundle = new Bundle();
                bundle.putString("userinfo", EncryptTool.encrypt(userinfo));
                reply.setData(bundle);
                reply.what = 1;
            }
            try {
                // The client must set replyTo on its request, because the reply is sent only
                // there.
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
