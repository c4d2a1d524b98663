/*
 * GPS status listener that records when the first fix happened on its LocationProvider; every
 * other status event is ignored.
 */
package com.evrovan.map.loc;

import android.location.GpsStatus;

/**
 * GPS状态监听器
 */
final class GpsStatusCallback implements GpsStatus.Listener {
    private LocationProvider owner;

    GpsStatusCallback(LocationProvider provider) {
        owner = provider;
    }

    /**
     * 当GPS状态变化时
     *
     * @param event GPS状态
     */
    @Override
    public final void onGpsStatusChanged(int event) {
        // 首次定位成功时记录时间
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                // Stored as elapsed time, not wall-clock time, in lastGpsFixTime.
                owner.lastGpsFixTime = LocationUtils.elapsedTime();
                break;
            default:
                break;
        }
    }
}
