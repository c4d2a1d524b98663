/*
 * A started service that runs an hourly daemon Timer. Each tick posts message 1 to a main-looper
 * handler, which calls LocationManager2.stopLocation on the application context. The START action
 * creates the timer if none exists, and the STOP action cancels it and clears the field. The
 * service returns START_STICKY and does not support binding.
 */
package com.evrovan.toptennews.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.main.SeNewsApplication;

import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {
    private Timer timer;

    /**
     * Static, so pending messages keep no reference to the service.
     */
    private static class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LocationManager2.getInstance(SeNewsApplication.getAppContext()).stopLocation();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static as well, and it creates its handler lazily on the timer thread.
     */
    private static class LocationTimerTask extends TimerTask {
        private LocationHandler handler;

        @Override
        public void run() {

            if (handler == null) {
                // Created on the timer thread but bound to the main looper, so handleMessage runs
                // on the main thread.
                handler = new LocationHandler(Looper.getMainLooper());
            }
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                handleAction(action);
            }
        }
        // A sticky restart delivers a null intent, which the check above ignores. The new instance
        // has no timer until START is sent again.
        return Service.START_STICKY;
    }

    private void handleAction(String action) {
        switch (action) {
            case "com.evrovan.se.sogouhotspot.START_LOCATION":
                // hourly, starting immediately
                if (timer == null) {
                    // A daemon timer thread does not keep the process alive by itself.
                    timer = new Timer(true);
                    // First run immediately, then every 1 * 60 * 60 * 1000 = 3,600,000 ms.
                    timer.schedule(new LocationTimerTask(), 0, 1 * 60 * 60 * 1000);
                }
                break;
            case "com.evrovan.se.sogouhotspot.STOP_LOCATION":
                if (timer != null) {
                    timer.cancel();
                    // A cancelled Timer cannot be scheduled again, so the field is cleared and a
                    // later START builds a new one.
                    timer = null;
                }
                break;
            default:
                break;
        }
    }
}
