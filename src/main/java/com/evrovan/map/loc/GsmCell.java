/*
 * Immutable GSM cell reading; values below -1 are clamped to -1, so lac -5 becomes -1.
 */
package com.evrovan.map.loc;

final class GsmCell {
	public final int lac;
	public final int cid;
	public final long gainTime;
	
	 public GsmCell(int lac, int cid, long gainTime) {
        this.lac = Math.max(lac, -1);
        this.cid = Math.max(cid, -1);
        this.gainTime = gainTime;
    }
	
}
