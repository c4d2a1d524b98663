/*
 * Empties the owning strategy's set of active request ids whenever it is called, ignoring the
 * value.
 */
package com.evrovan.map.loc;

final class ClearSetCallback implements ResultCallback2 {
	private LocStrategy owner;
	ClearSetCallback(LocStrategy owner) {
		this.owner = owner;
	}
	@Override
	public final void onResult(Object value) {
		owner.activeIds.clear();
	}
}
