/*
 * Ignores the result and stamps the target pipeline's lastUpdate with the current elapsed time.
 */
package com.evrovan.map.loc;

final class TimestampCallback implements ResultCallback2 {
	private CachedPipeline target;
	
	TimestampCallback(CachedPipeline target) {
		this.target = target;
	}

	@Override
	public final void onResult(Object result) {
		target.lastUpdate = LocationUtils.elapsedTime();
	}

}
