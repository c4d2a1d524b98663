/*
 * Phone-state listener that forwards each cell location change to its CellInfoProvider's
 * recordCellLocation, printing any exception instead of letting it escape the callback. Signal
 * strength changes are received but ignored.
 */
package com.evrovan.map.loc;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * 基站变化监听器
 */
final class CellStateListener extends PhoneStateListener {
    private CellInfoProvider owner;

    CellStateListener(CellInfoProvider provider) {
        super();
        owner = provider;
    }

    /**
     * 电信基站更新回调
     */
    @Override
    public final void onCellLocationChanged(CellLocation location) {
        try {
            owner.recordCellLocation(location);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 信号电平更新回调
     */
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalstrength) {
    }
}
