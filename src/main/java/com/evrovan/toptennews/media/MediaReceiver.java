/*
 * Shows the confirmation toast after an image save finishes by listening on the default EventBus
 * for SaveSuccessEvent, which MediaScanner posts once a scan completes. Each receiver registers
 * itself when constructed, and createInstance keeps one in a static field.
 */
package com.evrovan.toptennews.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evrovan.toptennews.common.ui.toast.ToastCustom;
import com.evrovan.toptennews.main.SeNewsApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaReceiver extends BroadcastReceiver {
    private static final String TAG = MediaReceiver.class.getSimpleName();

    private static MediaReceiver instance = null;

    /**
     * Empty marker event; its type alone routes it to onSaveImageSuccess.
     */
    public static class SaveSuccessEvent {

    }

    public static void createInstance() {
        instance = new MediaReceiver();
    }

    public MediaReceiver() {
        init();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public void init() {
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN delivery runs the toast on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveImageSuccess(SaveSuccessEvent event) {
        ToastCustom.makeText(SeNewsApplication.getAppContext(), "已保存至手机", Toast.LENGTH_SHORT).show();
    }
}
