package com.evrovan.toptennews.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.evrovan.toptennews.main.SeNewsApplication;

/**
 * The serving cell of the phone: its id for the "jcid" request parameter, and the cell
 * parameters appended to the pingbacks.
 */
public final class BaseStationHelper {
    private BaseStationHelper() {
    }

    private static CellLocation cellLocation() {
        Context context = SeNewsApplication.getAppContext();
        if (context == null || context.getPackageManager().checkPermission(
                "android.permission.ACCESS_COARSE_LOCATION", context.getPackageName())
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The GSM cell id or CDMA base station id; -1 when unknown. */
    public static int getBaseStationId() {
        CellLocation location = cellLocation();
        if (location instanceof GsmCellLocation) {
            return ((GsmCellLocation) location).getCid();
        } else if (location instanceof CdmaCellLocation) {
            return ((CdmaCellLocation) location).getBaseStationId();
        }
        return -1;
    }

    /** "&lac=..&cid=.." (GSM) or "&sid=..&nid=..&bid=.." (CDMA); empty when unknown. */
    public static String getBaseStationParams() {
        CellLocation location = cellLocation();
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            return "&lac=" + gsm.getLac() + "&cid=" + gsm.getCid();
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            return "&sid=" + cdma.getSystemId() + "&nid=" + cdma.getNetworkId()
                    + "&bid=" + cdma.getBaseStationId();
        }
        return "";
    }
}
