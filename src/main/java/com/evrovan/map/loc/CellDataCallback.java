package com.evrovan.map.loc;

/**
 * Lets the collector's sampler upload its recorded samples while WiFi is connected.
 */
final class CellDataCallback implements WifiConnectionCallback {
	private final LocationCollector collector;

	CellDataCallback(LocationCollector collector) {
		this.collector = collector;
	}

	@Override
	public void onWifiConnected() {
		collector.sampler.setEnabled(true);
	}

	@Override
	public void onWifiDisconnected() {
		collector.sampler.setEnabled(false);
	}
}
