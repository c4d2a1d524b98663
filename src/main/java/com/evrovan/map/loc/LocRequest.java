/*
 * Mutable container for one location request: identifier and key byte fields, a coordinate type,
 * version, flag and mode bytes, two location samples, network and cell lists, a scan result, a
 * connected network and track data. RequestBuilder reads these fields and accessors to serialize
 * the request, so they must be filled in before encode runs. Most byte fields are public and
 * assigned directly; the lists, scan result, connected network and track store go through setters.
 * Any field left null is simply left out of the serialized request.
 */
package com.evrovan.map.loc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class LocRequest {

    static {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    }

    /**
     * Set only by parseCodes, to the whole codes string as converted by LocationUtils.toBytes.
     */
    private byte[] key;
    public byte version;
    public byte flag;
    public CoordType coordType;
    public byte mode;
    public byte[] primaryId;
    public byte[] secondaryId;
    public byte[] tertiaryId;
    public byte[] extraId;
    public byte[] payload;
    public LocationSample primaryCell;
    public LocationSample secondaryCell;
    private List wifiList;
    private List cellList;
    private CellSampleStore trackData;
    public byte[] jsonKey;
    public byte[] extraKeyA;
    public byte[] extraKeyB;
    private ScanResult locData;
    private WifiNetwork fix;


    LocRequest() {
        this.wifiList = null;
        this.cellList = null;
        this.trackData = null;
        this.locData = null;
        this.fix = null;
        CoordType defaultCoordType = CoordType.SG;
    }

    public final byte[] getKey() {
        return this.key;
    }

    /**
     * Each comma-separated entry that, once trimmed, has five or six digits is split into a
     * 3-digit prefix and the remaining digits; for example, "46000" gives prefix 460 and suffix 0.
     * Pairs that LocationUtils.isValidCode accepts are encoded and collected into a TreeSet, which
     * sorts them and drops duplicates. A null codes string still sets key, from toBytes(null).
     */
    public final void parseCodes(String codes) {
        this.key = LocationUtils.toBytes(codes);
        if (codes != null) {
            Set codeSet = new TreeSet();
            String[] parts = codes.split(",");

            for (String part : parts) {
                String code = part.trim();
                if (code.matches("\\d{5,6}")) {
                    int prefix = Integer.parseInt(code.substring(0, 3));
                    int suffix = Integer.parseInt(code.substring(3));
                    if (LocationUtils.isValidCode(prefix, suffix)) {
                        codeSet.add(LocationUtils.encodeCode(prefix, suffix));
                    }
                }
            }

            Collections.unmodifiableList(new ArrayList(codeSet));
        }

    }

    public final void setFix(WifiNetwork fix) {
        this.fix = fix;
    }

    public final WifiNetwork getFix() {
        return this.fix;
    }

    public final void setLocData(ScanResult locData) {
        this.locData = locData;
    }

    /**
     * Returns the wifis list of the stored scan result, or null when no scan result has been set.
     */
    public final List getLocItems() {
        return this.locData == null ? null : this.locData.wifis;
    }

    /**
     * The flag argument is ignored; the stored list is returned as is and may be null.
     */
    public final List getWifiList(boolean flag) {
        return this.wifiList;
    }

    public final List getCellList(boolean flag) {
        return this.cellList;
    }

    public final void setWifiList(List wifiList) {
        this.wifiList = wifiList;
    }

    public final void setCellList(List cellList) {
        this.cellList = cellList;
    }

    public final CellSampleStore getTrackData() {
        return this.trackData;
    }

    public final void setTrackData(CellSampleStore trackData) {
        this.trackData = trackData;
    }
}
