/*
 * Casts the settled value to a LocResult and hands it to the client's deliverResult.
 */
package com.evrovan.map.loc;

final class ResultCallback implements ResultCallback2 {
	private SGLocClient client;

	ResultCallback(SGLocClient client) {
		this.client = client;
	}

	@Override
	public final void onResult(Object value) {
		LocResult result = (LocResult) value;
		this.client.deliverResult(result);
	}
}
