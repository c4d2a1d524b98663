package com.evrovan.map.loc;

/**
 * The SDK's shared log printer and HTTP client.
 */
final class NetworkHolder {
	static LogPrinter logPrinter;
	static LocHttpClient httpClient = new LocHttpClient();
}
