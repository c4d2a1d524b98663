/*
 * Holds a cell's mcc, mnc and capture time and serialises them as a JSON string of type "cell",
 * writing the one gainTime value under both gainTime and recordTime.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

final class CellRecord {
	private String mcc;
    private String mnc;
    private long gainTime;

    public final void setCellId(String cellId) {
        // Splits after the third character, e.g. "12345" gives mcc "123" and mnc "45"; null or
        // shorter input leaves the previous values untouched.
        if (cellId != null && cellId.length() >= 5) {
            mcc = cellId.substring(0, 3);
            mnc = cellId.substring(3);
        }
    }

    public final void setGainTime(long gainTime) {
        this.gainTime = gainTime;
    }

    public final String toJson() {
        final JSONObject jsonObject = new JSONObject();
        LocationUtils.putJson(jsonObject, "type", "cell");
        LocationUtils.putJson(jsonObject, "mcc", mcc);
        LocationUtils.putJson(jsonObject, "mnc", mnc);
        LocationUtils.putJson(jsonObject, "gainTime", gainTime);
        LocationUtils.putJson(jsonObject, "recordTime", gainTime);
        return jsonObject.toString();
    }
}
