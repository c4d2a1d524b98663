package com.evrovan.toptennews.utils;

import android.content.Context;
import android.content.Intent;

import com.evrovan.toptennews.Services.MsgPullService;
import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.config.AppConfig;

/**
 * Start-up work of the main process: starts the location requests, and the background pull of push
 * content (MsgPullService) when the user has push or the top-news notification on.
 */
public final class StartupHelper {
    private StartupHelper() {
    }

    public static void init() {
        AppConfig config = AppConfig.getInstance();
        // On the main thread: the location client needs its looper.
        LocationManager2.getInstance(SeNewsApplication.getAppContext());
        if (config.getBoolean(AppConfig.ConfigKey.Conf_Push_Enable)
                || config.getBoolean(AppConfig.ConfigKey.Conf_Top_Notify)) {
            Context context = SeNewsApplication.getAppContext();
            Intent intent = new Intent(context, MsgPullService.class);
            intent.setAction("com.evrovan.todayread.pullservice.start");
            context.startService(intent);
        }
    }
}
