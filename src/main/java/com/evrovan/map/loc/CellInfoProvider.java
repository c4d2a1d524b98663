/*
 * Tracks the serving cell through the telephony service and keeps a short history of distinct
 * cells per radio type. Readings arrive either from the phone-state listener registered by
 * startListening or from an explicit read of the current cell location in getGsmCells,
 * getCdmaCells and buildCellInfo. Both paths go through recordCellLocation, which updates the cell
 * type, the validity flag and the history lists. A history list is replaced by a fresh copy
 * instead of being changed in place, so a read-only view handed out earlier keeps showing the list
 * it wrapped.
 */
package com.evrovan.map.loc;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 基站扫描器
 */
final class CellInfoProvider extends LocatorBase {
    /**
     * Newest GSM cell first, at most 10 entries; only the newest entry is compared against a new
     * reading, so an older cell can appear again further down.
     */
    private List gsmHistory;
    /**
     * Newest CDMA cell first, kept under the same 10-entry and newest-only comparison rules as the
     * GSM history.
     */
    private List cdmaHistory;
    /**
     * 0 unknown, 1 GSM, 2 CDMA, taken from the type of the last location passed to
     * recordCellLocation.
     */
    private int cellType;
    /**
     * True when the last reading parsed to a cell whose identifiers are all different from -1.
     */
    private boolean cellValid;
    /**
     * Prevents registering the phone listener twice; only changed inside the synchronized start
     * and stop methods.
     */
    private boolean listening;
    private final TelephonyManager telephonyManager;
    private final PhoneStateListener phoneListener = new CellStateListener(this);

    /**
     * 基站扫描器
     *
     * @param appEnv 应用环境
     */
    public CellInfoProvider(AppEnv appEnv) {
        super(appEnv);
        listening = false;
        gsmHistory = new LinkedList();
        cdmaHistory = new LinkedList();
        cellType = 0;
        cellValid = false;
        telephonyManager = LocationUtils.getTelephonyManager(appEnv.getContext());
    }

    /**
     * 开始监听基站情况
     */
    public final synchronized CellInfoProvider startListening() {
        if (telephonyManager != null && !listening) {
            // The flag is set before listen is called, so an exception from listen still leaves
            // the provider marked as listening.
            listening = true;
            try {
                // Signal strength events are requested as well, but CellStateListener's handler
                // for them does nothing.
                telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
            catch (Exception ex) {
            }
        }
        return this;
    }

    /**
     * 停止监听基站情况
     */
    public final synchronized CellInfoProvider stopListening() {
        // With no telephony manager or when not listening, the call does nothing and just returns
        // this provider.
        if (telephonyManager != null && listening) {
            listening = false;
            try {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
            catch (Exception ex) {
            }
        }
        return this;
    }

    /**
     * @return 电话管理器
     */
    public final TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * @return 基站类型：0未知，1 GSM，2 CDMA
     */
    public final int getCellType() {
        return cellType;
    }

    /**
     * @return 基站位置有效
     */
    public final boolean hasValidCell() {
        return cellValid;
    }

    /**
     * @return GSM基站列表（只读）
     */
    public final List getGsmCells() {
        // Reads the current cell first, so the returned view includes it whenever it differs from
        // the newest entry.
        recordCellLocation(LocationUtils.getCellLocation(telephonyManager));
        return Collections.unmodifiableList(gsmHistory);
    }

    /**
     * @return CDMA基站列表（只读）
     */
    public final List getCdmaCells() {
        recordCellLocation(LocationUtils.getCellLocation(telephonyManager));
        return Collections.unmodifiableList(cdmaHistory);
    }

    /**
     * 记录当前基站信息
     *
     * @param location 基站信息
     * @return 是否记录了新的基站
     */
    boolean recordCellLocation(CellLocation location) {
        // Returns true only when a new cell was put at the head; a repeated cell, an unparseable
        // location or an unknown location type returns false.
        boolean gotCell = true;
        if (location instanceof GsmCellLocation) {
            cellType = 1;
            GsmCell lastCell = gsmHistory.size() <= 0 ? null : (GsmCell) gsmHistory.get(0);
            GsmCell newCell = CellUtils.gsmCellOf((GsmCellLocation) location);
            // Validity is recomputed even when the cell matches the newest entry, so it always
            // reflects the latest reading.
            cellValid = newCell != null && newCell.cid != -1 && newCell.lac != -1;
            // Example: with cid 100 and lac 7 at the head, a reading of cid 100 and lac 7 adds
            // nothing, while cid 101 and lac 7 is prepended.
            if (newCell != null && (lastCell == null || lastCell.cid != newCell.cid || lastCell.lac != newCell.lac)) {
                // Changes go into a copy that is then swapped in, so readers holding the previous
                // list never see it change.
                List copy = new LinkedList(gsmHistory);
                copy.add(0, newCell);
                // Drops entries from the tail until 10 remain; with 10 stored and one new, the
                // oldest is removed.
                for (; copy.size() > 10; copy.remove(copy.size() - 1)) {
                }
                gsmHistory = copy;
                LocLog.info("history gsm: " + gsmHistory);
            }
            else {
                gotCell = false;
            }
        }
        else if (location instanceof CdmaCellLocation) {
            cellType = 2;
            CdmaCell lastCell = cdmaHistory.size() <= 0 ? null : (CdmaCell) cdmaHistory.get(0);
            CdmaCell newCell = CellUtils.cdmaCellOf((CdmaCellLocation) location);
            // All three CDMA identifiers must differ from -1 for the cell to count as valid.
            cellValid =
                newCell != null && newCell.baseStationId != -1
                    && newCell.systemId != -1 && newCell.networkId != -1;
            if (newCell != null
                && (lastCell == null || lastCell.baseStationId != newCell.baseStationId
                    || lastCell.systemId != newCell.systemId || lastCell.networkId != newCell.networkId)) {
                List copy = new LinkedList(cdmaHistory);
                copy.add(0, newCell);
                for (; copy.size() > 10; copy.remove(copy.size() - 1)) {
                }
                cdmaHistory = copy;
                LocLog.info("history cdma: " + cdmaHistory);
            }
            else {
                gotCell = false;
            }
        }
        else {
            // An unknown or null location resets the type and validity but leaves both histories
            // untouched.
            cellType = 0;
            cellValid = false;
            gotCell = false;
        }

        return gotCell;
    }

    /**
     * 生成基站信息简要描述对象
     *
     * @param timestamp 时间戳
     * @return 基站信息简要
     */
    public final CellRecord buildCellInfo(long timestamp) {
        // Stays null when no cell location can be read or when building the record throws.
        CellRecord cellRecord = null;
        CellLocation cellLoc = LocationUtils.getCellLocation(telephonyManager);
        if (cellLoc != null) {
            try {
                recordCellLocation(cellLoc);

                cellRecord = new CellRecord();
                cellRecord.setGainTime(timestamp);
                // The record's cell id is filled with the network operator code from the telephony
                // manager, not with the parsed cell identifiers.
                cellRecord.setCellId(telephonyManager.getNetworkOperator());
            } catch (Exception ex) {
                // ignore
            }
        }
        return cellRecord;
    }

}
